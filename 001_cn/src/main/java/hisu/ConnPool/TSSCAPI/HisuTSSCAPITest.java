/*
 * Starts five threads that each build their own HisuTSSCAPI from "server.conf" with "TSSC", then
 * call calculateDataMACBySpecKeyBytes five times. Each thread logs negative error codes and
 * exceptions, then prints its elapsed and average time per call.
 */
package hisu.ConnPool.TSSCAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import cn.landaria.connPool.commons.HisuStrFunGrp;


public class HisuTSSCAPITest  implements Runnable{

	private static Log logger = LogFactory.getLog("HisuTSSCAPITest.java");
	@SuppressWarnings("static-access")
	public static void main(String[] args) {
		
		System.out.println("开始了哦。。。。。。。");

		
		// main returns right after starting the threads; the JVM keeps running until all of them
		// finish.
		for(int i=0;i<5;i++)
		{
			HisuTSSCAPITest obj = new HisuTSSCAPITest();
			new Thread(obj).start();
		}
		
		
	}

	@SuppressWarnings("static-access")
	public void run() {
		
		int i=0;
		// Each thread creates its own API object, so no HisuTSSCAPI instance is shared between
		// threads.
		HisuTSSCAPI tsscObj = new HisuTSSCAPI("server.conf", "TSSC");
		HisuTSSCAPIResult tsscRet = new HisuTSSCAPIResult();
		int cnt = 5;
		
		long t1=System.currentTimeMillis();
		for(i=0;i <cnt;i++)
		{
			try {
				// An exception in one iteration is logged and printed, and the loop goes on to the
				// next call.
				String designID = "ATM-TEST";			
				String nodeID = "atm011";						
				String keyModelID = "XZAK";
				byte[] dataToMAC = HisuStrFunGrp.aschex_to_bcdhex("012345678ABCDEF");
				tsscRet = tsscObj.calculateDataMACBySpecKeyBytes(designID, nodeID, keyModelID, 1, dataToMAC,dataToMAC.length);
				if(tsscRet.getErrCode()<0)
				{
					logger.error("TSSC 调用API[HisuVerifyDataMACBySpecKeyBytes]出错！！ ret = ["+tsscRet.getErrCode()+"]");
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
				System.out.println(e.getMessage());
			}
		}
		
		long t2=System.currentTimeMillis();
		// The average is elapsed time divided by cnt; for example, 250 ms over 5 calls prints
		// 50.0.
		System.out.println("线程号 = ["+Thread.currentThread().getId()+"] 总的用时时间(毫秒) = ["+(t2-t1)+"] 循环次数 = ["+cnt
				+"] 每笔交易消耗的平均时间(毫秒) = ["+((double)(t2*1.0-t1*1.0)/(double)cnt*1.0)+"]");		
		
	}

}
