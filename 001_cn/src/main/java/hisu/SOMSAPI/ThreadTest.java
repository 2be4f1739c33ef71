/*
 * Starts one thread that checks a card verification value ten times through an ICCMS API client
 * and prints the average milliseconds per call. Host and port come from the hsm.ip and hsm.port
 * system properties, with fallbacks.
 */
package hisu.SOMSAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThreadTest implements Runnable{
	private static Log logger=LogFactory.getLog(ThreadTest.class); 
	public static void main(String[] args) {
		System.out.println("开始了哦。。。。。。。");
		for(int i =0 ; i <1; i++){
			new Thread(new ThreadTest()).start();
		}
	}
	public void run(){
		//==公共
		HisuSOMSAPIForICCMS apiObj = new HisuSOMSAPIForICCMS(System.getProperty("hsm.ip", "203.0.113.23"), Integer.getInteger("hsm.port", 29003), 5, "TEST");
		HisuSOMSAPIResultForICCMS retObj = new HisuSOMSAPIResultForICCMS();

		int ret = -1;
		int i = 0;
		int count = 10;
		long l1 = System.currentTimeMillis();
		for(i = 0; i < count; i++){
			String designID="622138";
			String nodeID="KMS";
			String keyModelID="icCardCVK";
			String keyIndex="1";
			
			String accNo="6102143104143";
			String certExpires="0000";
			String serviceCode="120";
			String cardVerifyValue = "248";
			
			try {
				//验证密文CVV
				if ( (retObj = apiObj.HisuCheckICCardVerifyValue(designID, nodeID, keyModelID, keyIndex, accNo, certExpires, serviceCode, cardVerifyValue)) == null) {
					logger.error("调用API [UnionConvertEncryptWithKeyVersion 3]出错！！");
				}
				
			}catch(Exception e){
				logger.error(e.getMessage());
			}
		}
		long l2 = System.currentTimeMillis();
		// Elapsed time divided by count. For example, 500 ms over 10 calls prints 50.0.
		System.out.println("线程号:" + Thread.currentThread().getId() + "每笔交易消耗的平均时间(毫秒):" + ((l2 * 1.0 - l1 * 1.0)/count * 1.0));
	}
}
