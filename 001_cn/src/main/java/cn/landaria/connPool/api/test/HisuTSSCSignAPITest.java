/*
 * Runs a timed check of a fixed signature against fixed data through a signing service reached by
 * host and port. main starts a set number of threads (one as written), and each thread runs run()
 * on its own instance. run builds its own API client, then loops cnt times: it prepares test
 * inputs and calls detachVerifySign, and prints the certificate DN and SN when the returned error
 * code is positive. At the end it prints the thread id and the average elapsed milliseconds per
 * iteration. Client and result are locals of run, so threads never share one client.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.tssc.HisuTSSCSignAPI;
import cn.landaria.connPool.api.tssc.HisuTSSCSignAPIResult;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuStrFunGrp;

/**
 * Implements Runnable so each instance can be handed to a Thread. The class has no instance
 * fields, so every piece of per-thread work lives in the locals of run and nothing carries over
 * between instances.
 */
public class HisuTSSCSignAPITest implements Runnable{
	/**
	 * A static logger, created once when the class loads and shared by every thread that runs an
	 * instance of this class.
	 */
	private static HisuLog logger = new HisuLog("HisuTSSCSignAPITest");
	
	static int  threadCnt = 0;
	/**
	 * Only starts the worker threads and returns. The JVM keeps running until those threads
	 * finish, because threads created from the main thread are non-daemon by default.
	 */
	public static void main(String[] args) throws Exception
	{
		
		String myThreadId = "";
		// The bound of 1 means only i == 0 runs, so exactly one worker thread starts. Raising the
		// bound to N starts N threads, each making cnt calls, for N * cnt calls in all.
		for(int i = 0; i < 1; i++)
		{
			// The first thread takes "11". Later indices cycle by i % 3: i = 1 gives "9", i = 2
			// gives "12", i = 3 gives "10", i = 4 gives "9" again.
			if(i==0)
				myThreadId = "11";
			else
			{
				if(i%3 == 0)
					myThreadId = "10";
				else if(i%3 == 1)
					myThreadId = "9";
				else
					myThreadId = "12";
			}
			
			new Thread(new HisuTSSCSignAPITest()).start();
			
		}
	}

	/**
	 * Per-thread body. It builds one client, times a loop of cnt verification calls, and prints
	 * the average time per call. Any exception inside an iteration is printed and the loop goes
	 * on, so the timing line is always reached.
	 */
	@Override
	public void run() 
	{
		// Host and port come from system properties. System.getProperty returns the default when
		// hsm.ip is not set. Integer.getInteger returns 22003 when hsm.port is missing or not a
		// valid integer: -Dhsm.port=23000 gives 23000, but -Dhsm.port=abc gives 22003. The client
		// is built before startTime is taken, so the cost of building it is not counted in the
		// printed average.
		HisuTSSCSignAPI tsscObj = new HisuTSSCSignAPI(System.getProperty("hsm.ip", "203.0.113.121"), Integer.getInteger("hsm.port", 22003), 5, 0, 20, 0, "SIGN");		
		// Only a starting value. It is replaced by the result of detachVerifySign before it is
		// read, and it is never read at all in an iteration where that call throws.
		HisuTSSCSignAPIResult tsscRet = new HisuTSSCSignAPIResult();
		
		String myThreadId = "";
		
		Object lock = new Object();
		
		int i=0;
		int cnt = 1;
		
		// The timed window opens here, after the client exists. It covers every iteration,
		// including building the input strings, encoding them, printing, and any exceptions that
		// are caught.
		long startTime = System.currentTimeMillis();
		int idx = 0;

		for(i = 0; i < cnt; i++)
		{
			// The try sits inside the loop, so an exception ends only the current iteration; the
			// next i still runs.
			try
			{
						String designID = "CNAPS2";
						String nodeID = "myself";
						String keyModelID = "SM2";
						
						int digestMode = 11;
						int derCodeMode = 22;
						int base64CodeMode = 33;
						
						byte[] dataToSign = new byte[]{'d','a','t','a'};
						String strData = "<MainBody><MsgId><Id>000000000000000201809301000007832";
						
						String bigData = "<MainBody><MsgId><Id>000000000000000201809301000007832</Id><CreDtTm>2018-09-30T22:00:02</CreDtTm></MsgId>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004822</BrId><UsrId>AS2527350</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户01</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004822</BrId><UsrId>AS3728130</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户02</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004822</BrId><UsrId>AS5444144</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户03</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>201629</MbrId><BrId>000041492</BrId><UsrId>BAICFC01</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>全权限操作员</UsrNm><UsrSts>US01</UsrSts><Cel>13800000001</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004824</BrId><UsrId>BJ2259620</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户04</UsrNm><UsrSts>US01</UsrSts><Cel>13800000002</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014682</BrId><UsrId>BJJ3870771</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>大兴营业部测试用户05</UsrNm><UsrSts>US01</UsrSts><CelPubMk>1</CelPubMk><Cel>13800000003</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014682</BrId><UsrId>BJJ6226273</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>大兴营业部测试用户06</UsrNm><UsrSts>US01</UsrSts><Cel>13800000004</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000001519</BrId><UsrId>BOCNBSZX01</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户07</UsrNm><UsrSts>US01</UsrSts><Cel>13800000005</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000001519</BrId><UsrId>BOCNBSZX02</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户08</UsrNm><UsrSts>US01</UsrSts><Cel>13800000006</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>202532</MbrId><BrId>000088465</BrId><UsrId>TestUsr</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>TestUsr</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014684</BrId><UsrId>CBS0235310</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户09</UsrNm><UsrSts>US01</UsrSts><Cel>13800000007</Cel><Note1>承兑业务经办</Note1></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>102182</MbrId><BrId>000046325</BrId><UsrId>CC96568</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户10</UsrNm><UsrSts>US01</UsrSts><Cel>13800000008</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004520</BrId><UsrId>CDG0254707</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户11</UsrNm><UsrSts>US01</UsrSts><Cel>13800000009</Cel><Note1>承兑业务经办</Note1></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004520</BrId><UsrId>CDG0254708</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户12</UsrNm><UsrSts>US01</UsrSts><Cel>13800000010</Cel><Note1>承兑业务复核</Note1></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>101438</MbrId><BrId>000036410</BrId><UsrId>CQFH002</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户13</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000011</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>101438</MbrId><BrId>000036436</BrId><UsrId>CQYYB002</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户14</UsrNm><UsrSts>US01</UsrSts><Cel>13800000012</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>101438</MbrId><BrId>000036436</BrId><UsrId>CQYYB003</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户15</UsrNm><UsrSts>US01</UsrSts><Cel>13800000013</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100272</MbrId><BrId>000039236</BrId><UsrId>CX04002001</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>桂林银行贺州城西支行交易员01</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100272</MbrId><BrId>000039236</BrId><UsrId>CX04002002</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>桂林银行贺州城西支行交易员02</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100272</MbrId><BrId>000039238</BrId><UsrId>CZ04004001</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>桂林银行贺州城中支行交易员01</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100272</MbrId><BrId>000039238</BrId><UsrId>CZ04004002</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>桂林银行贺州城中支行交易员02</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>101647</MbrId><BrId>000044094</BrId><UsrId>DG20729479</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户16</UsrNm><UsrSts>US01</UsrSts><Tel>0000-00000001</Tel><CelPubMk>0</CelPubMk><Cel>13800000014</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100011</MbrId><BrId>000003621</BrId><UsrId>DGFH0002</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>金融市场2</UsrNm><UsrSts>US01</UsrSts><Cel>13800000015</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100100</MbrId><BrId>000009046</BrId><UsrId>DL32T00002</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户17</UsrNm><UsrSts>US01</UsrSts><Cel>13800000016</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004820</BrId><UsrId>DY7732072</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户18</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000017</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100011</MbrId><BrId>000000074</BrId><UsrId>Dd123</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户19</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100019</MbrId><BrId>000003498</BrId><UsrId>E2902</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户20</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>102626</MbrId><BrId>000092977</BrId><UsrId>F00003</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户21</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100272</MbrId><BrId>000039237</BrId><UsrId>FC04003001</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>桂林银行富川支行交易员01</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100272</MbrId><BrId>000039237</BrId><UsrId>FC04003002</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>桂林银行富川支行交易员02</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>101647</MbrId><BrId>000044098</BrId><UsrId>Fs11245265</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户22</UsrNm><UsrSts>US01</UsrSts><Cel>13800000018</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022999</BrId><UsrId>GD0015919</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户23</UsrNm><UsrSts>US01</UsrSts><Cel>13800000019</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000055984</BrId><UsrId>GD0264870</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户24</UsrNm><UsrSts>US01</UsrSts><Cel>13800000020</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023015</BrId><UsrId>GD0291817</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户25</UsrNm><UsrSts>US01</UsrSts><Cel>13800000021</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026519</BrId><UsrId>GD0338925</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户26</UsrNm><UsrSts>US01</UsrSts><Cel>13800000022</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026516</BrId><UsrId>GD0423865</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户27</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000023</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023008</BrId><UsrId>GD0551523</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户28</UsrNm><UsrSts>US01</UsrSts><Cel>13800000024</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023000</BrId><UsrId>GD0646177</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户29</UsrNm><UsrSts>US01</UsrSts><Tel>0000-00000002</Tel><Cel>13800000025</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023015</BrId><UsrId>GD0711554</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户30</UsrNm><UsrSts>US01</UsrSts><Cel>13800000026</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026524</BrId><UsrId>GD0871460</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户31</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000027</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023023</BrId><UsrId>GD0887794</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户32</UsrNm><UsrSts>US01</UsrSts><Tel>00000003</Tel><Cel>13800000028</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000055984</BrId><UsrId>GD1184341</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户33</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000029</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023029</BrId><UsrId>GD1264317</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户34</UsrNm><UsrSts>US01</UsrSts><Cel>13800000030</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000055984</BrId><UsrId>GD1316310</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户35</UsrNm><UsrSts>US01</UsrSts><Cel>13800000031</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026519</BrId><UsrId>GD13173111</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户26</UsrNm><UsrSts>US02</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023021</BrId><UsrId>GD1718854</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户36</UsrNm><UsrSts>US01</UsrSts><Cel>13800000032</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022999</BrId><UsrId>GD1993716</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户37</UsrNm><UsrSts>US01</UsrSts><Cel>13800000033</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000002800</BrId><UsrId>GD1994754</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户38</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014568</BrId><UsrId>GD2007017</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户39</UsrNm><UsrSts>US01</UsrSts><Cel>13800000034</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022999</BrId><UsrId>GD2119842</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户40</UsrNm><UsrSts>US01</UsrSts><Cel>13800000035</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026529</BrId><UsrId>GD2276383</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户41</UsrNm><UsrSts>US01</UsrSts><Cel>13800000036</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026516</BrId><UsrId>GD2319753</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户42</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000037</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023003</BrId><UsrId>GD2550025</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户43</UsrNm><UsrSts>US01</UsrSts><Cel>13800000038</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000001557</BrId><UsrId>GD2563396</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户44</UsrNm><UsrSts>US01</UsrSts><Cel>13800000039</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026516</BrId><UsrId>GD2709395</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户45</UsrNm><UsrSts>US01</UsrSts><Addr>珠海横琴新区</Addr><Cel>13800000040</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022999</BrId><UsrId>GD2943740</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户46</UsrNm><UsrSts>US01</UsrSts><Tel>0000-00000004</Tel><CelPubMk>1</CelPubMk><Cel>13800000041</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026515</BrId><UsrId>GD2959064</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户47</UsrNm><UsrSts>US01</UsrSts><Cel>13800000042</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014577</BrId><UsrId>GD2965795</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户48</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000043</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023024</BrId><UsrId>GD3083156</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户49</UsrNm><UsrSts>US01</UsrSts><Tel>0000-00000005</Tel><CelPubMk>1</CelPubMk><Cel>13800000044</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000001556</BrId><UsrId>GD33532106</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户50</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000001563</BrId><UsrId>GD33749201</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户51</UsrNm><UsrSts>US01</UsrSts><Cel>13800000045</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023011</BrId><UsrId>GD3418824</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户52</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000046</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014571</BrId><UsrId>GD3657697</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户53</UsrNm><UsrSts>US01</UsrSts><CelPubMk>1</CelPubMk><Cel>13800000047</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023016</BrId><UsrId>GD3690961</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户54</UsrNm><UsrSts>US01</UsrSts><Cel>13800000048</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000055984</BrId><UsrId>GD3761726</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户55</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000049</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023000</BrId><UsrId>GD4151836</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户56</UsrNm><UsrSts>US01</UsrSts><Cel>13800000050</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026515</BrId><UsrId>GD4282321</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户57</UsrNm><UsrSts>US01</UsrSts><Cel>13800000051</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022998</BrId><UsrId>GD4839771</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户58</UsrNm><UsrSts>US01</UsrSts><Cel>13800000052</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026524</BrId><UsrId>GD4891005</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户59</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000053</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026514</BrId><UsrId>GD5038078</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户60</UsrNm><UsrSts>US01</UsrSts><Cel>13800000054</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022998</BrId><UsrId>GD5048911</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户61</UsrNm><UsrSts>US01</UsrSts><Tel>0000-00000006</Tel><CelPubMk>0</CelPubMk><Cel>13800000055</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026516</BrId><UsrId>GD5174285</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户62</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000056</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023009</BrId><UsrId>GD5507849</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户63</UsrNm><UsrSts>US01</UsrSts><Cel>13800000057</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023009</BrId><UsrId>GD5507949</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户63</UsrNm><UsrSts>US02</UsrSts></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026529</BrId><UsrId>GD5519570</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户64</UsrNm><UsrSts>US01</UsrSts><Cel>13800000058</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014578</BrId><UsrId>GD5746069</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户65</UsrNm><UsrSts>US01</UsrSts><Cel>13800000059</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023024</BrId><UsrId>GD5818918</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户66</UsrNm><UsrSts>US01</UsrSts><Tel>0000-00000007</Tel><CelPubMk>1</CelPubMk><Cel>13800000060</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026530</BrId><UsrId>GD6218716</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户67</UsrNm><UsrSts>US01</UsrSts><Cel>13800000061</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000002800</BrId><UsrId>GD6316249</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户68</UsrNm><UsrSts>US01</UsrSts><Tel>00000008</Tel><Cel>13800000062</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014578</BrId><UsrId>GD6366622</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户69</UsrNm><UsrSts>US01</UsrSts><Cel>13800000063</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026529</BrId><UsrId>GD6429461</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户70</UsrNm><UsrSts>US01</UsrSts><Cel>13800000064</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023024</BrId><UsrId>GD7130679</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户71</UsrNm><UsrSts>US01</UsrSts><Tel>0000-00000005</Tel><CelPubMk>1</CelPubMk><Cel>13800000065</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014577</BrId><UsrId>GD7297168</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户72</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000066</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026514</BrId><UsrId>GD7414101</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户73</UsrNm><UsrSts>US01</UsrSts><Cel>13800000067</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014594</BrId><UsrId>GD7486306</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户74</UsrNm><UsrSts>US01</UsrSts><Cel>13800000068</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022998</BrId><UsrId>GD7773589</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户75</UsrNm><UsrSts>US01</UsrSts><Cel>13800000069</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026529</BrId><UsrId>GD7888698</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户76</UsrNm><UsrSts>US01</UsrSts><Cel>13800000070</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023023</BrId><UsrId>GD8378253</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户77</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000071</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000002800</BrId><UsrId>GD8491661</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户78</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000072</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023004</BrId><UsrId>GD8618901</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户79</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000073</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000001560</BrId><UsrId>GD8759714</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户80</UsrNm><UsrSts>US01</UsrSts><Cel>13800000074</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>101771</MbrId><BrId>000041979</BrId><UsrId>TESTUSER01</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户81</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000075</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004798</BrId><UsrId>GSL1611494</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户82</UsrNm><UsrSts>US02</UsrSts><Tel>0000-00000009</Tel><Cel>13800000076</Cel><Note1>0000-00000010\t<br/></Note1><Note2>13800000076</Note2></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004726</BrId><UsrId>GSL5356329</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户83</UsrNm><UsrSts>US01</UsrSts><Cel>13800000077</Cel><Note1>13800000077</Note1><Note2>0000-00000011</Note2></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004827</BrId><UsrId>GZG4821305</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户84</UsrNm><UsrSts>US02</UsrSts><Cel>13800000078</Cel></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022964</BrId><UsrId>HB8694229</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户85</UsrNm><UsrSts>US01</UsrSts><Cel>13800000079</Cel><Note1>贴现经办柜员</Note1></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022971</BrId><UsrId>HBE1101330</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户86</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13800000080</Cel><Note1>贴现经办柜员</Note1></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026482</BrId><UsrId>HBE4568624</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户87</UsrNm><UsrSts>US01</UsrSts><Cel>13800000081</Cel><Note1>贴现复核柜员</Note1></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022971</BrId><UsrId>HBE6075788</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户88</UsrNm><UsrSts>US01</UsrSts><Cel>13800000082</Cel><Note1>贴现复核柜员</Note1></TrdrInfElmt>"
								+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>101103</MbrId><BrId>000034135</BrId><UsrId>HL0003</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>测试用户89</UsrNm><UsrSts>US01</UsrSts><Cel>13800000083</Cel></TrdrInfElmt>"
								+ "</MainBody>";
						
						// The return value is not kept. If this call throws, control jumps to the
						// catch, and the verification call for this iteration is skipped.
						HisuStrFunGrp.aschex_to_bcdhex(strData);
						
						int lenOfSignData = 4;
						String derPK = "derPK";
						String sign = "sign";
						String PKCS7Msg = "PKCS7Msg";
						String operID = "operID";
						// operID is reassigned here, so the value sent to the verification call is
						// "0000", not the literal from the line above.
						operID = "0000";
						
						// The XML holds Chinese labels and values. What is sent is its UTF-8
						// encoding, so any edit to this text, including spacing or punctuation,
						// changes the bytes the call receives alongside the fixed signature on the
						// next line. Change the two together.
						strData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><T><D><M><k>付款账号：</k><v>9200000043578888</v></M><M><k>转账金额：</k><v>123.00</v></M><M><k>收款账号：</k><v>6230851009000000693</v></M><M><k>收款户名：</k><v>测试收款人</v></M><M><k>转账类型：</k><v>行内转账</v></M><M><k>附言：</k><v>bdhdhd</v></M></D></T>";
						sign = "MIIFCAYJKoZIhvcNAQcCoIIE+TCCBPUCAQExCzAJBgUrDgMCGgUAMAsGCSqGSIb3DQEHAaCCA8kwggPFMIICraADAgECAgUQNANWVjANBgkqhkiG9w0BAQUFADBYMQswCQYDVQQGEwJDTjEwMC4GA1UEChMnQ2hpbmEgRmluYW5jaWFsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MRcwFQYDVQQDEw5DRkNBIFRFU1QgT0NBMTAeFw0xODA4MTQwMjE5MTJaFw0yMzA4MTQwMjE5MTJaMH0xCzAJBgNVBAYTAkNOMRAwDgYDVQQKEwdPQ0ExUlNBMRUwEwYDVQQLEwxVQVNlcnZlclRlc3QxGTAXBgNVBAsTEE9yZ2FuaXphdGlvbmFsLTExKjAoBgNVBAMMIVVBU1RA5LyB5Lia54K554K55ru05ru0QFoxMTExMTFAMTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA1nlZxUFbgMpcB5aTdCcpd4FX4/O4N7Oqovdo+6mq4C6QdPWM/CnA63WZ85xp/sDp6EQ6904zFKiJXcBsLSX2FsaBbuNbgjxJAmQnAaMI9kq+/ZS1RhKrMdIVujp2XrUbhopy+5K0P9uANJndpWErQpRPvfOGbLwB6G8F+trPxfMCAwEAAaOB9DCB8TAfBgNVHSMEGDAWgBTPcJ1h6518Lrj3ywJA9wmd/jN0gDBIBgNVHSAEQTA/MD0GCGCBHIbvKgEBMDEwLwYIKwYBBQUHAgEWI2h0dHA6Ly93d3cuY2ZjYS5jb20uY24vdXMvdXMtMTQuaHRtMDkGA1UdHwQyMDAwLqAsoCqGKGh0dHA6Ly91Y3JsLmNmY2EuY29tLmNuL1JTQS9jcmw2NTU5Mi5jcmwwCwYDVR0PBAQDAgPoMB0GA1UdDgQWBBQvAt0MXH6Xpj/8IbL7jofncznwuDAdBgNVHSUEFjAUBggrBgEFBQcDAgYIKwYBBQUHAwQwDQYJKoZIhvcNAQEFBQADggEBADuCvOxl0gLRTb0t2lhPYTTS2BrlOHyIURcy7T8nn7ntjPd72HoyhDzF6cz0Icx79nPz0DixTohPYuMz1gaB0Gv+o+cerU5+Gvhw6wExN7Ee2AbNJAWIi7eLgkq+8W+yJbKC2iJQor3IuG+rv1LaMNIkZy1JK5tWclzQXJzrYq2GTzoOhQG0iyqqER7bgyHCqcVahLqI2kIPVienHdQhsgQ8HjfuoSb17q4GZZM/+yrHGmpd9tX/M9Rf1zKLOyHtNM+LlQpJyz+6zLmH8qMz7JRXBMKWgVsxei8xpNWkrZ35ht+aoVADCXx0a1j+xUXNwMQtHhXoTGnoaVJrCuACc5oxggEHMIIBAwIBATBhMFgxCzAJBgNVBAYTAkNOMTAwLgYDVQQKEydDaGluYSBGaW5hbmNpYWwgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkxFzAVBgNVBAMTDkNGQ0EgVEVTVCBPQ0ExAgUQNANWVjAJBgUrDgMCGgUAMA0GCSqGSIb3DQEBAQUABIGAwGqCV3hsUb/bcb5Q4tWParj2BNcZdF71+QKjEarHoX+iJtBU1NejvxNJax2bEG3mrSDy6YP3aaBs24kPg6CYZWgrWXJka+nueSrqHzKsTk6D2vTT3FO0x1wvknDb4jWWn7MwYYzLngrXFmnZ1zJ8eajsZ3SKJ7blEL5HyEOMwMk=";
						// The arguments are the data bytes, their length, the signature text, the
						// operator id, "YQTS", and two empty strings. The length is taken from the
						// UTF-8 bytes, not from strData.length(): each Chinese character here
						// takes three bytes, so "付款账号：" is 5 chars but 15 bytes. Both getBytes
						// calls use the same charset, so the array and the length always agree.
						// getBytes with a charset name declares UnsupportedEncodingException, and
						// the catch below handles it.
						tsscRet = tsscObj.detachVerifySign(strData.getBytes("UTF-8"), strData.getBytes("UTF-8").length, sign, operID, "YQTS", "", "");
						// Output is printed only for a positive error code. A result of zero or
						// below prints nothing, and there is no else branch, so such an outcome
						// leaves no trace on the console.
						if(tsscRet.getErrCode() > 0)
						{
							// The DN and SN come from the returned result object, so they reflect
							// this call only, not any earlier iteration.
							System.out.println("TSSCAPI detachVerifySign OK! DN=[" +  tsscRet.getCertDN() + "]");		
							System.out.println("TSSCAPI detachVerifySign OK! SN=[" +  tsscRet.getCertSN() + "]");	
						}
							
			}catch(Exception e){
				// The stack trace goes to standard error, then the loop moves on to the next i.
				// Time spent in the failed attempt stays inside the measured window.
				e.printStackTrace();
			}
		}
		
		// Taken after the loop, so the window covers all cnt iterations, whether they succeeded,
		// printed nothing, or threw.
		long endTime = System.currentTimeMillis();
		// Prints the thread id and the elapsed time divided by cnt. Multiplying by 1.0 makes the
		// division floating point: with startTime 1000, endTime 1375 and cnt 4, it prints 93.75,
		// where long division would give 93. With cnt 1 the figure is the time of the single call.
		// If cnt were 0 the loop would not run, and the double division would give NaN or Infinity
		// instead of throwing.
		System.out.println("线程号:" + Thread.currentThread().getId() + "每笔交易消耗的平均时间(毫秒):" + (endTime * 1.0 - startTime * 1.0) / cnt * 1.0);
	}

}
