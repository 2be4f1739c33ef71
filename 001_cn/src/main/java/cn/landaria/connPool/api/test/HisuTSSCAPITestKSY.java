/*
 * Load test that starts threadNum threads. Each thread builds its own HisuTSSCAPI client from the
 * hsm.ip and hsm.port system properties, falling back to built-in defaults. It then signs a fixed
 * payload runCntNum times, waits 20 seconds, and prints its start, end, total and per-call average
 * times. Threads share no state, and main only starts them and returns without joining, so the JVM
 * stays up until every thread finishes its sleep.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.tssc.HisuTSSCAPI;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.commons.HisuLog;

public class HisuTSSCAPITestKSY implements Runnable{

	
	private static HisuLog  logger = new HisuLog(HisuTSSCAPITestKSY.class);
	static int threadCnt = 0 ; 
	

	public static void main(String[] args) throws Exception
	{
		int  i = 0 ; 
		int  threadNum = 1;
		String  myThreadId = "" ; 
		
 		 for(i=0;i<threadNum;i++) {
			if (i==0)
			{
				myThreadId  =  "11" ; 
			} 
			else if (i%3 ==0)
			{
				myThreadId  =  "10" ; 
			}
			else if (i%3 ==1)
			{
				myThreadId  =  "9" ; 
			}
			else {
				myThreadId  = "12"; 
			}
 
			new Thread(new HisuTSSCAPITestKSY()).start();
		 }
	}
	
	/**
	 * Each thread builds its own client and result objects here, so no client object is shared
	 * between threads.
	 */
	public void run()
	{
		 
		HisuTSSCAPI tsscObj = new HisuTSSCAPI(System.getProperty("hsm.ip", "10.0.112.80"), Integer.getInteger("hsm.port", 29003),  5, 0, 30, 1, "TASS");
 		HisuTSSCAPIResult tsscRet = new HisuTSSCAPIResult();

		String  threadId ="" ;
		Object lock = new Object(); 
		int  i = 0 ;
		int  runCntNum = 1 ; //测试次数
		long lStartTime = System.currentTimeMillis();

		int idx = 0;

		for(i=0;i<runCntNum;i++)
		{
			// Failures are caught per iteration, so one exception neither stops the remaining
			// iterations nor skips the timing output below.
			try
			{
				String  designID =  "HOST";
				String  nodeID = "myself"; 
				String  keyModelID ="sm2"; 
				int  digestMode = 2; 
				int  base64Mode = 0 ; 
				int  preDealMode = 0 ; 
				String  userID = "";
 				
				byte[]  signData =  "testdata12345678testdata12345678testdata12345678testdata12345678testdata12345678testdata12345678testdata12345678testdata12345678testdata12345678testdata12345678testdata12345678".getBytes();
				int  lenOfSignData = signData.length ;
				tsscRet = tsscObj.universallyGenSignBySpecVK(designID, nodeID, keyModelID, digestMode, base64Mode, preDealMode, userID, signData, lenOfSignData);
				if (tsscRet.getErrCode() >= 0 )
				{
					System.out.println("sign="+tsscRet.getSign()  );
				}
 			}
			catch(Exception e)
			{
				
				e.printStackTrace();;
			} 			

			
		} //for 
		

		
		//模拟长期占用连接	
		{
			try {
				Thread.sleep(20000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
		}
		
		long lEndTime = System.currentTimeMillis();

		System.out.println("线程号:"+ Thread.currentThread().getId()+ "开始时间"+ lStartTime);
		System.out.println("线程号:"+ Thread.currentThread().getId()+ "结束时间"+ lEndTime );
		System.out.println("线程号:"+ Thread.currentThread().getId()+ "总的用时时间(毫秒)"+ (lEndTime - lStartTime));
		System.out.println("线程号:"+ Thread.currentThread().getId()+ "循环次数:"+ runCntNum);
		// The average divides the whole span, including the 20000 ms sleep, by runCntNum. With one
		// iteration and a 150 ms sign call it prints about 20150.0.
		System.out.println("线程号:"+ Thread.currentThread().getId()+ "每笔交易消耗的平均时间(毫秒):"+ (lEndTime*1.0 - lStartTime*1.0)/runCntNum*1.0);
		
	}	

}
