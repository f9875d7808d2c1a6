/*
 * Aggregates encrypted heart-beat readings per user into day, week, month and year buckets and
 * serves weekly per-user totals over a socket. execute adds each reading to the four maps under
 * keys built from the current calendar. On each tick tuple it emits one summary per period
 * instead. prepare starts a Listener thread that accepts connections on port 6789 and hands each
 * one to a ServiceClient in a fixed pool. A ServiceClient answers 'w' queries from weeklyTotal
 * with the user's encrypted sum and count. register is shared with the load tester so both ends
 * encode the same classes alike.
 */
package edu.gallavan.cs.hb;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import edu.gallavan.cs.applications.util.TupleHelpers;
import edu.gallavan.cs.lrb.EncAvgSpeedEntry;
import edu.gallavan.cs.lrb.EncLRTuple;
import edu.gallavan.cs.lrb.EncSpeedEntry;
import edu.gallavan.cs.lrb.EncTSWindowElem;
import edu.gallavan.cs.lrb.EncVehicleEntry;
import edu.gallavan.cs.lrb.LRTuple;
import edu.gallavan.cs.lrb.SpeedEntry;
import edu.gallavan.cs.lrb.TSWindowElem;
import edu.gallavan.cs.lrb.VehicleEntry;
import edu.gallavan.cs.lrb.serializer.EncLRTupleSerializer;
import edu.gallavan.cs.lrb.serializer.LRTupleSerializer;
import edu.gallavan.cs.type.Additive;
import edu.gallavan.cs.type.DET;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.storm.Config;
import org.apache.storm.task.OutputCollector;
import org.apache.storm.task.TopologyContext;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.topology.base.BaseRichBolt;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.Values;

public class EncHeartBeatBolt extends BaseRichBolt {
	/**
	 * Pool size; each connected client holds one pool thread until it disconnects, so at most this
	 * many clients are served at once and the rest wait in the queue.
	 */
	private static int NO_OF_THREADS = 100;
	private static final long serialVersionUID = -640873563717491463L;
	AtomicInteger conCount;
	private OutputCollector collector;
	/**
	 * Tick intervals in seconds; tickTupleFreq takes the one-minute value, which
	 * getComponentConfiguration passes to Storm.
	 */
	static int tickTupleFreqDay = 86400;
	static int tickTupleFreqMin = 60;
	static int tickTupleFreq = tickTupleFreqMin;

	/**
	 * Shared by all ServiceClient threads as a count of replies written, used only to log progress
	 * every 1000 replies.
	 */
	static AtomicLong count = new AtomicLong();

	/**
	 * The only map that ServiceClient threads read while execute writes it, hence the concurrent
	 * map; the other three are touched only from execute.
	 */
	Map<String,EncAllUserData> weeklyTotal = new ConcurrentHashMap<String,EncAllUserData>();
	HashMap<String,EncAllUserData> dailyTotal = new HashMap<String,EncAllUserData>();
	HashMap<String,EncAllUserData> monthlyTotal = new HashMap<String,EncAllUserData>();
	HashMap<String,EncAllUserData> yearlyTotal = new HashMap<String,EncAllUserData>();


	@Override
	public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
		this.collector = collector;
		conCount = new AtomicInteger(0);
		new Thread(new Listener()).start();
	}

	@Override
	public void execute(Tuple input) {

        Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
		int currentYear = localCalendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to give months 1 to 12.
		int currentMonth = localCalendar.get(Calendar.MONTH) + 1;
		int weekOfYear = localCalendar.get(Calendar.WEEK_OF_YEAR);
		int currentDayOfYear = localCalendar.get(Calendar.DAY_OF_YEAR);
		// Each key is the period number followed by the year digits with no separator, so week 7
		// becomes "7" then the year; the load tester builds its weekly key the same way.
		String dailyKey = ""+currentDayOfYear+currentYear;
		String weeklyKey = ""+weekOfYear+currentYear;
		String monthlyKey = ""+currentMonth+currentYear;
		String yearlyKey = ""+currentYear;

 		if (TupleHelpers.isTickTuple(input)) {
 			// A period with no entry reports the plaintext minus one, which the all-users bolts
 			// skip instead of storing.
 			Additive minusOne = Additive.PT_MINUSONE;
			EncAllUserData aud = dailyTotal.get(dailyKey);
			Additive dailySummary = minusOne;
			if(aud!=null){
				dailySummary = aud.getSummary();
			}
			Additive weeklySummary = minusOne;
			aud = weeklyTotal.get(weeklyKey);
			if(aud!=null){
				weeklySummary = aud.getSummary();
			}

			Additive monthlySummary = minusOne;
			aud = monthlyTotal.get(monthlyKey);
			if(aud!=null){
				monthlySummary = aud.getSummary();
			}

		    Additive yearlySummary = minusOne;
			aud = yearlyTotal.get(yearlyKey);
			if(aud!=null){
				yearlySummary = aud.getSummary();
			}

			System.out.println("TickTuple received Emitting");
			// Field order matches declareOutputFields: key then summary for day, week, month and
			// year.
			collector.emit(new Values(dailyKey,dailySummary,weeklyKey,weeklySummary,monthlyKey,monthlySummary,yearlyKey,yearlySummary));
		    return;
		}


		DET userId = (DET)input.getValue(0);
		Additive hb = (Additive)input.getValue(1);

		// Each reading goes into all four periods, so the yearly entry also holds every reading
		// counted in the daily one.
		addToMap(dailyKey,userId,hb,dailyTotal);
		addToMap(weeklyKey,userId,hb,weeklyTotal);
		addToMap(monthlyKey,userId,hb,monthlyTotal);
		addToMap(yearlyKey,userId,hb,yearlyTotal);

		collector.ack(input);

	}

	private void addToMap(String timePeriod, DET userId,Additive hb, Map<String, EncAllUserData> map) {

		// Creates the period's entry on first use; later readings for the same key update that
		// entry through updateUserTotal.
		EncAllUserData allDataForTimePeriod = map.get(timePeriod);
		if(allDataForTimePeriod==null){
			allDataForTimePeriod = new EncAllUserData();
			map.put(timePeriod, allDataForTimePeriod);
		}

		allDataForTimePeriod.updateUserTotal(userId,hb);
	}



	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {

		declarer.declare( new Fields("dailyKey","dailyVal","weeklyKey","weeklyVal","monthlyKey","monthlyVal","yearlyKey","yearlyVal") );
	}


	@Override
     public Map<String, Object> getComponentConfiguration() {
        Config conf = new Config();
        // Asks Storm to send this bolt a tick tuple every tickTupleFreq seconds, which drives the
        // summary emission in execute.
        conf.put(Config.TOPOLOGY_TICK_TUPLE_FREQ_SECS, tickTupleFreq);
        return conf;
     }

	class Listener implements Runnable{

		/**
		 * Holds up to 100000 waiting connections beyond the running ones; core and maximum size
		 * are equal, so the pool never grows and core threads do not time out after the 500-second
		 * keep-alive.
		 */
		BlockingQueue<Runnable> tqueue = new LinkedBlockingQueue<Runnable>(100000);
		ExecutorService threadPool = new ThreadPoolExecutor(NO_OF_THREADS, NO_OF_THREADS, 500, TimeUnit.SECONDS, tqueue);
		@Override
		public void run() {
			ServerSocket welcomeSocket=null;
			try {
				welcomeSocket = new ServerSocket(6789);
				while(true)
				{
					Socket connectionSocket = welcomeSocket.accept();
					// Counts connections accepted since prepare and is never decremented, so it is
					// a running total, not a live count.
					int connectionCount = conCount.incrementAndGet();
					System.out.println("Client connection accepted"+connectionCount);
					threadPool.execute(new ServiceClient(connectionSocket));
				}
			} catch (IOException ioe) {
				if (welcomeSocket!=null){
					try {
						welcomeSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	class ServiceClient implements Runnable{
		Input input;
		Output output;
		Kryo kryo;
		Socket connectionSocket;

		private ServiceClient(Socket connectionSocket) throws IOException{

			OutputStream objectOut = connectionSocket.getOutputStream();
			InputStream objectIn = connectionSocket.getInputStream();
			input = new Input(objectIn);
			output = new Output(objectOut);
			// Each connection gets its own Kryo, since a Kryo instance is not meant to be shared
			// across threads.
			kryo = new Kryo();
			EncHeartBeatBolt.register(kryo);

			this.connectionSocket = connectionSocket;

		}
		public void run(){
			try {
				while(true){
					TransferDTO request = null;
					try{
						request = (TransferDTO) kryo.readObjectOrNull( input, TransferDTO.class );
					}
					catch(KryoException ex){
						ex.printStackTrace(System.err);
						break;
					}

					char type = request.type;
					switch(type){

					case 'w':
						String week = request.week;
						DET userId = request.userId;
						EncAllUserData weeklyAll = weeklyTotal.get(week);
						if(weeklyAll==null){
							System.out.println("Weeklyall is null");
						}

						// A missing week and a missing user both lead to the zero reply below.
						EncAllUserData.UserEntry avg = weeklyAll == null ? null : weeklyAll.get(userId);
						if(avg==null){
							System.out.println("Avg is null");
						}
						// A user with no heart beats that week has a sum of 0 over 0 beats.
						kryo.writeObjectOrNull(output, avg == null ? Additive.PT_ZERO.encrypt() : avg.sum, Additive.class);
						// The count follows the sum on the stream, and the client reads both in
						// this order.
						output.writeInt(avg == null ? 0 : avg.count);

						output.flush();
						if(count.incrementAndGet()%1000==0){
							System.out.println("Output written. Count = "+count);
						}

					break;
					// Any other request type is read and gets no reply.
					default:
					break;
					}
				}
				connectionSocket.close();
			} catch (Exception e) {
				e.printStackTrace(System.err);
				try {
					connectionSocket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

	}
	/**
	 * Kryo numbers registered classes in registration order, so client and server must both call
	 * this method to agree on the IDs written to the stream.
	 */
	public static void register(Kryo kryo) {

		kryo.register(LRTuple.class, new LRTupleSerializer());
		kryo.register(EncLRTuple.class, new EncLRTupleSerializer());
		kryo.register(TSWindowElem.class);
		kryo.register(VehicleEntry.class);
		kryo.register(SpeedEntry.class);
		kryo.register(DET.class);
		kryo.register(Additive.class);
		kryo.register(EncTSWindowElem.class);
		kryo.register(EncVehicleEntry.class);
		kryo.register(EncSpeedEntry.class);
		kryo.register(EncAvgSpeedEntry.class);
		kryo.register(TransferDTO.class);

	}



}
