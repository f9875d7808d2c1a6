package edu.gallavan.cs.metrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Prints Storm UI REST replies to stdout, then prints one summary line per spout gathered from
 * every topology's details.
 */
public class LogMetrics {

    static String fileName = "/home/ec2-user/phestorm/scripts/nimbus";
    
    /**
     * Shared and never cleared: every parseJSONTopologyDetails call appends to it, so it holds the
     * spout lines of all topologies when main prints it.
     */
    static StringBuffer summaryString = new StringBuffer();
    
    /**
     * 
     * 1. Get the nimbus hostname from the file named by the FULL_NIMBUS_FILEPATH
     * environment variable, or from the default file if it is not set
     * 2. Make a request to storm.UI to get the list of topology ids
     * 3. If not list, exit
     * 4. For each topology, get its component ids
     * 5. Print the metrics for each of them and exit
     */
    public static void main(String[] args) {
        BufferedReader br = null;
        String envFileName = System.getenv("FULL_NIMBUS_FILEPATH");
        String nimbusHost ="";
        
        System.out.println("Nimbus path from var " + envFileName);
        // An unset or empty variable falls back to the default path.
        if (envFileName == null || envFileName.length() <= 0) {
            envFileName = fileName;
        }
        try {
            br = new BufferedReader(new FileReader(envFileName));
            // Only the first line is used, unchanged, as the host name. On an empty file it is
            // null and the host becomes "null:8772". On a read failure it stays "" and the host
            // becomes ":8772".
            nimbusHost = br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        CloseableHttpClient httpclient = HttpClients.createDefault();
        String hostport = nimbusHost + ":8772";
        List<String> topologyids = null;
        String[] queryparams = new String[] { //
                "/api/v1/cluster/configuration", //
                "/api/v1/cluster/summary", //
                "/api/v1/supervisor/summary",
                "/api/v1/topology/summary", // use this for getting topo
                                            // summary
        };
        String topologyprefix = "/api/v1/topology/";
        String componentprefix = "/component/";

        // Must stay index-aligned with queryparams, since each title labels the reply at the same
        // index.
        String[] paramName = new String[] { //
                "Cluster Configuration", //
                "Cluster Summary", //
                "Supervisor Summary", "Topology Summary" };
        
        printDoubleLine();
        System.out.println("Connecting to " + hostport);
        printDoubleLine();
        
        for (int i = 0; i < queryparams.length; i++) {
            String url = "http://" + hostport + queryparams[i];
            String reply = logFromURL(httpclient, url, paramName[i]);

            // Index 3 must remain the topology summary endpoint, because only that reply is parsed
            // for topology ids.
            if (i == 3) {
                topologyids = parseJSONTopologySummary(reply);
            }
        }

        if ( topologyids != null ){
            for(String id : topologyids){
                printDoubleLine();
                StringBuffer url = new StringBuffer("http")
                                      .append("://").append(hostport)
                                      .append(topologyprefix).append(id)
                                      .append("?sys=1");
                String reply = logFromURL(httpclient, url.toString(), 
                        "Topology Summary for "+id);
                // An unparsable reply yields an empty list, so no component requests are made for
                // that topology.
                List<String> componentIds = parseJSONTopologyDetails(reply);
                System.out.println(componentIds);
                for(String componentId : componentIds){
                    printLine();
                    StringBuffer compurl = new StringBuffer("http")
                            .append("://").append(hostport)
                            .append(topologyprefix).append(id)
                            .append(componentprefix).append(componentId)
                            .append("?sys=1");
                    logFromURL(httpclient, compurl.toString(), "Component Summary for "+componentId);
                }
            }
            
            // Printed only when the topology summary was fetched, once, after all topologies.
            System.out.println(summaryString);
        }
        
        try {
            httpclient.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes an HTTP REST call and logs it to stdout
     * @param httpclient
     * @param url
     * @param title
     */
    private static String logFromURL(CloseableHttpClient httpclient, String url, String title){
        // Returns the body with its line breaks dropped, since readLine strips them. After a
        // protocol or I/O failure it returns whatever was read, possibly "".
        StringBuffer reply = new StringBuffer();
        HttpGet httpGet = new HttpGet(url);
        CloseableHttpResponse response1 = null;

        System.out.println(title);

        try {
            response1 = httpclient.execute(httpGet);

            // The underlying HTTP connection is still held by the response
            // object
            // to allow the response content to be streamed directly from the
            // network socket.
            // In order to ensure correct deallocation of system resources
            // the user MUST call CloseableHttpResponse#close() from a finally
            // clause.
            // Please note that if response content is not fully consumed the
            // underlying connection cannot be safely re-used and will be shut
            // down
            // and discarded by the connection manager.
            System.out.println(response1.getStatusLine());
            HttpEntity entity1 = response1.getEntity();

            // No charset is given, so the body is decoded with the platform default charset.
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    entity1.getContent()));

            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                reply.append(inputLine);
                System.out.println(inputLine);
            }
            in.close();

            // ensure the response body is fully consumed
            EntityUtils.consume(entity1);

        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // Closing here releases the connection even when reading the body failed.
            if (response1 != null) {
                try {
                    response1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return reply.toString();
    }

    
    /**
     * Parses the input JSON stream and returns the list of componentId
     * @param jsonStr The input string in json format
     * @return A list of component ids
     */
    public static List<String> parseJSONTopologyDetails(String jsonStr ){
        // Ids are returned spouts first, then bolts, each in reply order. Each spout also appends
        // a line to summaryString. A ParseException is printed to stdout and the ids collected so
        // far are returned.
        JSONParser parser = new JSONParser();
        List<String> componentIds = new ArrayList<String>();
        try {
            Object obj = parser.parse(jsonStr);
            JSONObject jsonObject = (JSONObject) obj;

            JSONArray msg = (JSONArray) jsonObject.get("spouts");

            Iterator<JSONObject> iterator = msg.iterator();
            while (iterator.hasNext()) {
                JSONObject spout = iterator.next();
                String spoutId = (String)spout.get("spoutId");
                componentIds.add(spoutId);
                summaryString.append("\nspoutId ").append(spoutId)
                             .append(", executors ").append(spout.get("executors"))
                             .append(", combined_emitted ").append(spout.get("emitted"))
                             .append(", completeLatency ").append(spout.get("completeLatency"));
            }

            msg = (JSONArray) jsonObject.get("bolts");
            iterator = msg.iterator();
            while (iterator.hasNext()) {
                JSONObject bolt = iterator.next();
                componentIds.add((String)bolt.get("boltId"));
            }

        } catch (ParseException e) {
            e.printStackTrace(System.out);
        }
        
        return componentIds;
    }
    
    /**
     * Parses the topoology string and returns the list of topology names
     * @param jsonStr Input topology string in json format
     * @return The list of topology ids
     */
    private static List<String> parseJSONTopologySummary(String jsonStr){
        // Expects a "topologies" array whose entries carry an "id". If the input does not parse,
        // an empty list is returned.
        JSONParser parser = new JSONParser();
        List<String> topologyIds = new ArrayList<String>();
        try {
            Object obj = parser.parse(jsonStr);
            JSONObject jsonObject = (JSONObject) obj;

            JSONArray msg = (JSONArray) jsonObject.get("topologies");

            Iterator<JSONObject> iterator = msg.iterator();
            while (iterator.hasNext()) {
                JSONObject topology = iterator.next();
                topologyIds.add((String)topology.get("id"));
            }

        } catch (ParseException e) {
            e.printStackTrace(System.out);
        }
        
        return topologyIds;
    }
    
    /**
     * Prints a nice line for a nice formatted output
     */
    private static void printDoubleLine(){
        System.out
                .println("============================================");
    }

    /**
     * Prints a nice line for a nice formatted output
     */
    private static void printLine(){
        System.out.println("---------------------------------------------");
    }

}
