/*
 * Starts one thread that computes PIN blocks through the TSSC API. run builds a client and, on
 * each pass, asks for a PIN encrypted under a ZPK for two node and key-model pairs with the same
 * card number and PIN. Each result prints the PIN block or logs the negative error code, and the
 * thread then reports its average time per pass.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.tssc.HisuTSSCAPI;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.commons.HisuLog;

public class HisuTSSCAPITest implements Runnable {

	private static HisuLog logger = new HisuLog(HisuTSSCAPITest.class);

	// 从 0 开始计数
	static int threadCnt = 0; 
	
	public static void main(String[] args) throws Exception {

		
		String myThreadId = "";
		
		// Picks an id by index: 0 gives "11", and later indexes cycle by i%3 through "10", "9" and
		// "12", e.g. i=4 gives "9".
		for( int i=0; i<1; i++ ){
			// 按序号选取线程标识
			if( i == 0 ){
				myThreadId = "11";
			} else if( i%3 == 0 ){
				myThreadId = "10";
			} else if( i%3 == 1 ){
				myThreadId = "9";
			} else {
				myThreadId = "12";
			}
            new Thread(new HisuTSSCAPITest()).start();
        }
	}

	public void run() {
		// Host and port come from the hsm.ip and hsm.port system properties, with defaults used
		// when they are unset.
		HisuTSSCAPI tsscObj = new HisuTSSCAPI(System.getProperty("hsm.ip", "192.168.1.111"), Integer.getInteger("hsm.port", 29107), 5, 0,
				20, 1, "CUPS");
		
		HisuTSSCAPIResult tsscRet = new HisuTSSCAPIResult();
		
		String threadId = "";
		Object obj = new Object();
		
		int i=0;
		int cnt = 1; // 默认为 1
		
		// 时间度量
		long l1 = System.currentTimeMillis();
		
		int idx = 0; // 索引计数器
        for( i = 0; i<cnt; i++ ){
			try {
				String mystr = "测试测试测试测";
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The first call uses node "0098A0001" with key model "RZPK", and the second uses
				// node "soft" with "ZPK".
				tsscRet = tsscObj.calculateCipherPinByZPK("JCBAMAS", "0098A0001", "RZPK", "6288888888888888888", "123456");
				if( tsscRet.getErrCode() < 0 ) {
					logger.error("TSSC 调用API[calculateCipherPinByZPK]出错！！ ret = ["+tsscRet.getErrCode()+"]");
				} else {
					System.out.println("TSSC PINBLOCK = ["+tsscRet.getPinBlock()+"]");
				}
				
				// Both calls share one try, so an exception in the first skips the second for that
				// pass.
				tsscRet = tsscObj.calculateCipherPinByZPK("JCBAMAS", "soft", "ZPK", "6288888888888888888", "123456");
				if( tsscRet.getErrCode() < 0 ) {
					logger.error("TSSC 调用API[calculateCipherPinByZPK]出错！！ ret = ["+tsscRet.getErrCode()+"]");
				} else {
					System.out.println("TSSC PINBLOCK = ["+tsscRet.getPinBlock()+"]");
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
        
		// Average per pass is the elapsed milliseconds divided by cnt as a double, e.g. 40 ms over
		// 1 pass prints 40.0.
		long l2 = System.currentTimeMillis();
		System.out.println("线程号:" + Thread.currentThread().getId() + "每笔交易消耗的平均时间(毫秒):"
				+ ((l2 * 1.0 - l1 * 1.0) / cnt * 1.0));

	}

}
