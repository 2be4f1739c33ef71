/*
 * Starts one or more worker threads that each build an instance of HisuTSSCAPIForSecondPayment,
 * time a loop, and print the average milliseconds per iteration. The loop body assembles a large
 * XML message whose MainBody holds one MsgId and a long run of TrdrInfElmt records, then encodes
 * it and a short prefix to UTF-8 bytes. Control flows from main, which only creates and starts
 * threads, into run, which does all the work on the new thread. The only state that could be
 * shared between threads is the static fields; everything run uses is local, so threads time
 * themselves independently.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.api.tssc.secondpayment.HisuTSSCAPIForSecondPayment;
import cn.landaria.connPool.commons.HisuLog;

/**
 * Implements Runnable so main can hand a fresh instance to each Thread; run holds no instance
 * fields, so one instance per thread is not required for correctness but keeps each run
 * self-contained.
 */
public class HisuTSSCAPIForSecondPaymentTest implements Runnable{
	private static HisuLog logger = new HisuLog(HisuTSSCAPIForSecondPaymentTest.class);
	static int threadCnt = 0;
	/**
	 * Returns right after starting the threads; the work and the timing output happen on those
	 * threads, not on the main thread.
	 */
	public static void main(String[] args) throws Exception {
		String myThreadId = "";
		// The bound sets how many worker threads start; at 1 exactly one thread runs, and raising
		// it to N starts N independent threads that each print their own average.
		for (int i = 0; i < 1; i++) {
			// Picks a label from the loop index: index 0 always gets "11", and later indexes cycle
			// by i % 3, so i=3 gives "10", i=4 gives "9" and i=5 gives "12"; with the current
			// bound of 1 only the first branch is ever reached.
			if(i==0){
				myThreadId = "11";
			}else if(i%3==0){
				myThreadId = "10";
			}else if(i%3==1){
				myThreadId = "9";
			}else{
				myThreadId = "12";
			}
			// start() returns at once without waiting; because threads created from the main
			// thread are non-daemon by default, the JVM keeps running until each worker finishes
			// its run method.
			new Thread(new HisuTSSCAPIForSecondPaymentTest()).start();
		}
	}

	/**
	 * Runs on the worker thread started in main; everything it touches is a local variable, so
	 * several such threads do not interfere with each other's timing values.
	 */
	@Override
	public void run() {
		// Each run call builds its own instance from the host, port and numeric settings given
		// here, and this happens before startTime is read, so whatever the constructor costs is
		// not counted in the reported average.
		HisuTSSCAPIForSecondPayment tsscAPI = new HisuTSSCAPIForSecondPayment("203.0.113.121", 19003, 5, 0, 20,
				0, "TASS");
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		String threadId = "";
		Object obj = new Object();
		int i = 0;
		int cnt = 1;
		// Wall-clock start of the measured section, taken after setup so only the loop iterations
		// are timed.
		long startTime = System.currentTimeMillis();
		int idx = 0;
		// The same cnt drives both the number of iterations and the divisor in the average below,
		// so changing it keeps the two in step.
		for(i=0;i<cnt;i++){
			// The try sits inside the loop, so a failure in one iteration is reported and the next
			// iteration still runs.
			try {
				// The message is one MainBody with a single MsgId (Id and CreDtTm) followed by
				// many TrdrInfElmt records; each record carries AltrnTp, AltrnTm, MbrId, BrId,
				// UsrId, UsrTp, UsrRole, UsrNm and UsrSts, and some add optional Tel, CelPubMk,
				// Cel, Addr, Note1 or Note2 elements. In one record the Java escape \t puts a real
				// tab character into Note1, and the <br/> beside it is an empty child element, so
				// that Note1 has mixed content rather than plain text.
				String MainBodyStr = "<MainBody><MsgId><Id>000000000000000201809301000007832</Id><CreDtTm>2018-09-30T22:00:02</CreDtTm></MsgId>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004822</BrId><UsrId>AS2527350</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户01</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004822</BrId><UsrId>AS3728130</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户02</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004822</BrId><UsrId>AS5444144</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户03</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>201629</MbrId><BrId>000041492</BrId><UsrId>BAICFC01</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>全权限操作员</UsrNm><UsrSts>US01</UsrSts><Cel>13900000001</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004824</BrId><UsrId>BJ2259620</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户04</UsrNm><UsrSts>US01</UsrSts><Cel>13900000002</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014682</BrId><UsrId>BJJ3870771</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>网点甲用户05</UsrNm><UsrSts>US01</UsrSts><CelPubMk>1</CelPubMk><Cel>13900000003</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014682</BrId><UsrId>BJJ6226273</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>网点甲用户06</UsrNm><UsrSts>US01</UsrSts><Cel>13900000004</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000001519</BrId><UsrId>BOCNBSZX01</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户07</UsrNm><UsrSts>US01</UsrSts><Cel>13900000005</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000001519</BrId><UsrId>BOCNBSZX02</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户08</UsrNm><UsrSts>US01</UsrSts><Cel>13900000006</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>202532</MbrId><BrId>000088465</BrId><UsrId>Uabc</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>Uabc</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014684</BrId><UsrId>CBS0235310</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户09</UsrNm><UsrSts>US01</UsrSts><Cel>13900000007</Cel><Note1>承兑业务经办</Note1></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>102182</MbrId><BrId>000046325</BrId><UsrId>CC96568</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户10</UsrNm><UsrSts>US01</UsrSts><Cel>13900000008</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004520</BrId><UsrId>CDG0254707</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户11</UsrNm><UsrSts>US01</UsrSts><Cel>13900000009</Cel><Note1>承兑业务经办</Note1></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004520</BrId><UsrId>CDG0254708</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户12</UsrNm><UsrSts>US01</UsrSts><Cel>13900000010</Cel><Note1>承兑业务复核</Note1></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>101438</MbrId><BrId>000036410</BrId><UsrId>CQFH002</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户13</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000011</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>101438</MbrId><BrId>000036436</BrId><UsrId>CQYYB002</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户14</UsrNm><UsrSts>US01</UsrSts><Cel>13900000012</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>101438</MbrId><BrId>000036436</BrId><UsrId>CQYYB003</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户15</UsrNm><UsrSts>US01</UsrSts><Cel>13900000013</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100272</MbrId><BrId>000039236</BrId><UsrId>CX04002001</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>示例机构甲操作员01</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100272</MbrId><BrId>000039236</BrId><UsrId>CX04002002</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>示例机构甲操作员02</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100272</MbrId><BrId>000039238</BrId><UsrId>CZ04004001</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>示例机构乙操作员01</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100272</MbrId><BrId>000039238</BrId><UsrId>CZ04004002</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>示例机构乙操作员02</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>101647</MbrId><BrId>000044094</BrId><UsrId>DG20729479</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户16</UsrNm><UsrSts>US01</UsrSts><Tel>0000-00000001</Tel><CelPubMk>0</CelPubMk><Cel>13900000014</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100011</MbrId><BrId>000003621</BrId><UsrId>DGFH0002</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>金融市场2</UsrNm><UsrSts>US01</UsrSts><Cel>13900000015</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100100</MbrId><BrId>000009046</BrId><UsrId>DL32T00002</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户17</UsrNm><UsrSts>US01</UsrSts><Cel>13900000016</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004820</BrId><UsrId>DY7732072</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户18</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000017</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100011</MbrId><BrId>000000074</BrId><UsrId>Dd123</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户19</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100019</MbrId><BrId>000003498</BrId><UsrId>E2902</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户20</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>102626</MbrId><BrId>000092977</BrId><UsrId>F00003</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户21</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100272</MbrId><BrId>000039237</BrId><UsrId>FC04003001</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>示例机构丙操作员01</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100272</MbrId><BrId>000039237</BrId><UsrId>FC04003002</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>示例机构丙操作员02</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>101647</MbrId><BrId>000044098</BrId><UsrId>Fs11245265</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户22</UsrNm><UsrSts>US01</UsrSts><Cel>13900000018</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022999</BrId><UsrId>GD0015919</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户23</UsrNm><UsrSts>US01</UsrSts><Cel>13900000019</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000055984</BrId><UsrId>GD0264870</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户24</UsrNm><UsrSts>US01</UsrSts><Cel>13900000020</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023015</BrId><UsrId>GD0291817</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户25</UsrNm><UsrSts>US01</UsrSts><Cel>13900000021</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026519</BrId><UsrId>GD0338925</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户26</UsrNm><UsrSts>US01</UsrSts><Cel>13900000022</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026516</BrId><UsrId>GD0423865</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户27</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000023</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023008</BrId><UsrId>GD0551523</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户28</UsrNm><UsrSts>US01</UsrSts><Cel>13900000024</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023000</BrId><UsrId>GD0646177</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户29</UsrNm><UsrSts>US01</UsrSts><Tel>0000-00000002</Tel><Cel>13900000025</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023015</BrId><UsrId>GD0711554</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户30</UsrNm><UsrSts>US01</UsrSts><Cel>13900000026</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026524</BrId><UsrId>GD0871460</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户31</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000027</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023023</BrId><UsrId>GD0887794</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户32</UsrNm><UsrSts>US01</UsrSts><Tel>00000003</Tel><Cel>13900000028</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000055984</BrId><UsrId>GD1184341</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户33</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000029</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023029</BrId><UsrId>GD1264317</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户34</UsrNm><UsrSts>US01</UsrSts><Cel>13900000030</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000055984</BrId><UsrId>GD1316310</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户35</UsrNm><UsrSts>US01</UsrSts><Cel>13900000031</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026519</BrId><UsrId>GD13173111</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户26</UsrNm><UsrSts>US02</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023021</BrId><UsrId>GD1718854</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户36</UsrNm><UsrSts>US01</UsrSts><Cel>13900000032</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022999</BrId><UsrId>GD1993716</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户37</UsrNm><UsrSts>US01</UsrSts><Cel>13900000033</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000002800</BrId><UsrId>GD1994754</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户38</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014568</BrId><UsrId>GD2007017</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户39</UsrNm><UsrSts>US01</UsrSts><Cel>13900000034</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022999</BrId><UsrId>GD2119842</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户40</UsrNm><UsrSts>US01</UsrSts><Cel>13900000035</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026529</BrId><UsrId>GD2276383</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户41</UsrNm><UsrSts>US01</UsrSts><Cel>13900000036</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026516</BrId><UsrId>GD2319753</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户42</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000037</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023003</BrId><UsrId>GD2550025</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户43</UsrNm><UsrSts>US01</UsrSts><Cel>13900000038</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000001557</BrId><UsrId>GD2563396</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户44</UsrNm><UsrSts>US01</UsrSts><Cel>13900000039</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026516</BrId><UsrId>GD2709395</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户45</UsrNm><UsrSts>US01</UsrSts><Addr>示例地址</Addr><Cel>13900000040</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022999</BrId><UsrId>GD2943740</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户46</UsrNm><UsrSts>US01</UsrSts><Tel>0000-00000004</Tel><CelPubMk>1</CelPubMk><Cel>13900000041</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026515</BrId><UsrId>GD2959064</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户47</UsrNm><UsrSts>US01</UsrSts><Cel>13900000042</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014577</BrId><UsrId>GD2965795</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户48</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000043</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023024</BrId><UsrId>GD3083156</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户49</UsrNm><UsrSts>US01</UsrSts><Tel>0000-00000005</Tel><CelPubMk>1</CelPubMk><Cel>13900000044</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000001556</BrId><UsrId>GD33532106</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户50</UsrNm><UsrSts>US01</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000001563</BrId><UsrId>GD33749201</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户51</UsrNm><UsrSts>US01</UsrSts><Cel>13900000045</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023011</BrId><UsrId>GD3418824</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户52</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000046</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014571</BrId><UsrId>GD3657697</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户53</UsrNm><UsrSts>US01</UsrSts><CelPubMk>1</CelPubMk><Cel>13900000047</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023016</BrId><UsrId>GD3690961</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户54</UsrNm><UsrSts>US01</UsrSts><Cel>13900000048</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000055984</BrId><UsrId>GD3761726</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户55</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000049</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023000</BrId><UsrId>GD4151836</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户56</UsrNm><UsrSts>US01</UsrSts><Cel>13900000050</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026515</BrId><UsrId>GD4282321</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户57</UsrNm><UsrSts>US01</UsrSts><Cel>13900000051</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022998</BrId><UsrId>GD4839771</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户58</UsrNm><UsrSts>US01</UsrSts><Cel>13900000052</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026524</BrId><UsrId>GD4891005</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户59</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000053</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026514</BrId><UsrId>GD5038078</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户60</UsrNm><UsrSts>US01</UsrSts><Cel>13900000054</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022998</BrId><UsrId>GD5048911</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户61</UsrNm><UsrSts>US01</UsrSts><Tel>0000-00000006</Tel><CelPubMk>0</CelPubMk><Cel>13900000055</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026516</BrId><UsrId>GD5174285</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户62</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000056</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023009</BrId><UsrId>GD5507849</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户63</UsrNm><UsrSts>US01</UsrSts><Cel>13900000057</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023009</BrId><UsrId>GD5507949</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户63</UsrNm><UsrSts>US02</UsrSts></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026529</BrId><UsrId>GD5519570</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户64</UsrNm><UsrSts>US01</UsrSts><Cel>13900000058</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014578</BrId><UsrId>GD5746069</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户65</UsrNm><UsrSts>US01</UsrSts><Cel>13900000059</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023024</BrId><UsrId>GD5818918</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户66</UsrNm><UsrSts>US01</UsrSts><Tel>0000-00000007</Tel><CelPubMk>1</CelPubMk><Cel>13900000060</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026530</BrId><UsrId>GD6218716</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户67</UsrNm><UsrSts>US01</UsrSts><Cel>13900000061</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000002800</BrId><UsrId>GD6316249</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户68</UsrNm><UsrSts>US01</UsrSts><Tel>00000008</Tel><Cel>13900000062</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014578</BrId><UsrId>GD6366622</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户69</UsrNm><UsrSts>US01</UsrSts><Cel>13900000063</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026529</BrId><UsrId>GD6429461</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户70</UsrNm><UsrSts>US01</UsrSts><Cel>13900000064</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023024</BrId><UsrId>GD7130679</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户71</UsrNm><UsrSts>US01</UsrSts><Tel>0000-00000005</Tel><CelPubMk>1</CelPubMk><Cel>13900000065</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014577</BrId><UsrId>GD7297168</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户72</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000066</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026514</BrId><UsrId>GD7414101</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户73</UsrNm><UsrSts>US01</UsrSts><Cel>13900000067</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000014594</BrId><UsrId>GD7486306</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户74</UsrNm><UsrSts>US01</UsrSts><Cel>13900000068</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022998</BrId><UsrId>GD7773589</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户75</UsrNm><UsrSts>US01</UsrSts><Cel>13900000069</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026529</BrId><UsrId>GD7888698</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户76</UsrNm><UsrSts>US01</UsrSts><Cel>13900000070</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023023</BrId><UsrId>GD8378253</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户77</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000071</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000002800</BrId><UsrId>GD8491661</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户78</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000072</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000023004</BrId><UsrId>GD8618901</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户79</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000073</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000001560</BrId><UsrId>GD8759714</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户80</UsrNm><UsrSts>US01</UsrSts><Cel>13900000074</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT01</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>101771</MbrId><BrId>000041979</BrId><UsrId>TESTUSER01</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户81</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000075</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004798</BrId><UsrId>GSL1611494</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户82</UsrNm><UsrSts>US02</UsrSts><Tel>0000-00000009</Tel><Cel>13900000076</Cel><Note1>0000-00000010\t<br/></Note1><Note2>13900000076</Note2></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004726</BrId><UsrId>GSL5356329</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户83</UsrNm><UsrSts>US01</UsrSts><Cel>13900000077</Cel><Note1>13900000077</Note1><Note2>0000-00000011</Note2></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000004827</BrId><UsrId>GZG4821305</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户84</UsrNm><UsrSts>US02</UsrSts><Cel>13900000078</Cel></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022964</BrId><UsrId>HB8694229</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户85</UsrNm><UsrSts>US01</UsrSts><Cel>13900000079</Cel><Note1>贴现经办柜员</Note1></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022971</BrId><UsrId>HBE1101330</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户86</UsrNm><UsrSts>US01</UsrSts><CelPubMk>0</CelPubMk><Cel>13900000080</Cel><Note1>贴现经办柜员</Note1></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000026482</BrId><UsrId>HBE4568624</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户87</UsrNm><UsrSts>US01</UsrSts><Cel>13900000081</Cel><Note1>贴现复核柜员</Note1></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>100003</MbrId><BrId>000022971</BrId><UsrId>HBE6075788</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户88</UsrNm><UsrSts>US01</UsrSts><Cel>13900000082</Cel><Note1>贴现复核柜员</Note1></TrdrInfElmt>"
						+ "<TrdrInfElmt><AltrnTp>AT02</AltrnTp><AltrnTm>2018-09-30T22:00:01</AltrnTm><MbrId>101103</MbrId><BrId>000034135</BrId><UsrId>HL0003</UsrId><UsrTp>UT04</UsrTp><UsrRole>UR01</UsrRole><UsrNm>用户89</UsrNm><UsrSts>US01</UsrSts><Cel>13900000083</Cel></TrdrInfElmt>"
						+ "</MainBody>";
				// Many values hold Chinese characters, which take three bytes each in UTF-8, so
				// the byte array is longer than the string; for example the name text "用户01" is 4
				// characters but 3+3+1+1 = 8 bytes. The checked UnsupportedEncodingException that
				// getBytes declares is caught by the catch below, though every Java platform is
				// required to support UTF-8.
				byte[] mainbody = MainBodyStr.getBytes("UTF-8");
				// This text is the same leading characters as MainBodyStr up to the middle of the
				// Id value, with no closing tags, so on its own it is not a complete XML document;
				// it is all ASCII, so its byte count equals its character count.
				byte[] mainbody2 = "<MainBody><MsgId><Id>000000000000000201809301000007832".getBytes("UTF-8");
				String PK = "04CFBF476A34902E8BB69242FA9F6EA908A91C29C6C74D647A31B02B450AEE598F960E2C8F8516982D4E16E9DF300530D3392E93E5D0AD48D641C5E6F9AA879E35";
				
				String s = "";
				
			} catch (Exception e) {
				// Prints the failure and lets the loop continue with the next iteration, so the
				// timing below still covers failed iterations as well as successful ones.
				e.printStackTrace();
			}
		}
		
		// Separator line that marks where one thread's timing output begins when several threads
		// print to the same console.
		System.out.println("================================");
		// End of the measured section, read after the loop so every iteration, including any that
		// threw, falls inside the interval.
		long endTime = System.currentTimeMillis();
		// Multiplying by 1.0 makes the division floating point so fractions survive: a 250 ms run
		// with cnt 4 prints 62.5 rather than 62, and with cnt 1 the value is simply the whole
		// elapsed time. If cnt were 0, the division would not throw but give Infinity, or NaN when
		// no time elapsed. The thread id tells apart lines from different workers; the label reads
		// "thread id" and "average time per transaction (ms)".
		System.out.println("线程号:"+Thread.currentThread().getId()+"每笔交易消耗的平均时间(毫秒):"+((endTime*1.0-startTime*1.0)/(1.0*cnt)));
	}

}
