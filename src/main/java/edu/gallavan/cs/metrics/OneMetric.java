/*
 * Reads metric values out of a saved text log of Storm UI replies: getMetric finds the first line
 * holding a "Topology Summary " title, takes the JSON two lines below it and hands it to
 * parseJSONTopologyDetails, which maps each bolt id to the named field. The static flags are
 * shared by all instances; printheader decides whether printHeaders writes anything.
 */
package edu.gallavan.cs.metrics;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class OneMetric {

    static boolean printToSysout = true;
    static boolean executorstats = false;
    static boolean printheader = false;
    static boolean allcomponents = false;
    
    /**
     * @param jsonStrFile File name containing the topology details
     * @param metric name of the bolt metric to read
     * @return HashMap<String,String> with bolt id and its metric value, or null
     */
    public HashMap<String,String> getMetric(String jsonStrFile, String metric){
        
        Scanner scanner = null;
        
        try {
            // Splitting on newline makes each token one line; the trailing space in the marker
            // matches titles like "Topology Summary for <id>" but not a bare "Topology Summary"
            // line.
            scanner = new Scanner(new File(jsonStrFile)).useDelimiter("\\n");
            String jsonStr;
            
            do{
                if(scanner.hasNext())
                    jsonStr = scanner.next();
                else
                    return null;
            }while(!jsonStr.contains("Topology Summary "));
            
            // The first call skips the line right after the title (the HTTP status line in
            // LogMetrics-style output); the second takes the JSON body.
            jsonStr = scanner.next();
            jsonStr = scanner.next();
            return parseJSONTopologyDetails(jsonStr, metric);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(scanner != null)
                scanner.close();
        }
        return null ;
    }
    
    public HashMap<String, String> parseJSONTopologyDetails(String componentJson, String param ){
        HashMap<String,String> compValue = new HashMap<String,String>();
        
        JSONParser parser = new JSONParser();
        new ArrayList<String>();
        try {
            Object obj = parser.parse(componentJson);
            JSONObject jsonObject = (JSONObject) obj;
            
            JSONArray msg = (JSONArray) jsonObject.get("bolts");
            
            Iterator<JSONObject> execStasIter = msg.iterator();
            while ( execStasIter.hasNext() ) {
                 int ctr=0;
                 JSONObject execJsonObj = execStasIter.next();
                 // A later bolt with the same id overwrites the earlier entry, and a bolt lacking
                 // the field is stored with a null value.
                 compValue.put((String)execJsonObj.get("boltId"),(String)execJsonObj.get(param));
            }
        }catch (ParseException e) {
                e.printStackTrace(System.out);
            }
        return compValue;
    }
    
    public void printHeaders(String[] header){
        if( ! printheader) 
            return;
        
        for(int i=0; i<header.length; i++)
            System.out.print(header[i]+"\t");
        System.out.println();
    }
}
