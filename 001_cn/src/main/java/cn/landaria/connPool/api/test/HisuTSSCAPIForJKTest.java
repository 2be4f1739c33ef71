/*
 * Starts one thread that builds a JK client from "server.conf" and runs ten passes, each calling
 * encryptDataBySpecKeyJK and then calculateCVVBySpecKeyJK. A negative error code from either call
 * is logged, and any other result prints the cipher text or CVV. After the loop the thread prints
 * its start and end times, the total time, the pass count and the average per pass.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.tssc.HisuTSSCAPIForJK;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResultForJK;
import cn.landaria.connPool.commons.HisuLog;

public class HisuTSSCAPIForJKTest implements Runnable {
	private static HisuLog logger = new HisuLog(HisuTSSCAPIForJKTest.class);

	static int threadCnt = 0;

	public static void main(String[] args) throws Exception {
		String myThreadId = "";
		for (int i = 0; i < 1; i++) {
			if (i == 0)
				myThreadId = "11";
			else if (i % 3 == 0)
				myThreadId = "10";
			else if (i % 3 == 1)
				myThreadId = "9";
			else
				myThreadId = "12";
			new Thread(new HisuTSSCAPIForJKTest()).start();
		}

	}

	public void run() {
		HisuTSSCAPIForJK tsscObj = new HisuTSSCAPIForJK("server.conf", "JAVA");
		HisuTSSCAPIResultForJK tsscRet = new HisuTSSCAPIResultForJK();

		String threadId = "";
		Object mylock = new Object();

		int i = 0;
		// The average below is (l2 - l1) / cnt; for example, 500 ms over 10 passes prints 50.0.
		int cnt = 10;
		long l1 = System.currentTimeMillis();
		int idx = 0;
		for (i = 0; i < cnt; i++) {
			try {
				String nodeID="test001",
						keyModelID="zak";
				String clearText = "000000000000000";
				int dectype=32;

				String PAN = "1234567891234560";
				String VD = "1906";
				String Password = "1234";
				int len = 16;
				
				// The encryption call gets nodeID, the length, the clear text and dectype;
				// keyModelID is not passed to either call.
				tsscRet = tsscObj.encryptDataBySpecKeyJK(nodeID,
						len,
						clearText,
						dectype
						);
				// Only a negative error code counts as failure; zero or above is taken as success.
				if (tsscRet.getErrCode() < 0) {
					logger.error("TSSC JK 调用API[encryptDataBySpecKeyJK]出错！！ ret = [" + tsscRet.getErrCode() + "]");
				} else {
					System.out.println("TSSC JK cipherText = [" + tsscRet.getCipherText() + "]");
				}
				
				// The CVV call reuses the same nodeID and dectype, with the PAN, the VD value and
				// the password.
				tsscRet = tsscObj.calculateCVVBySpecKeyJK(nodeID,
						PAN,
						VD,
						Password,
						dectype
						);
				if (tsscRet.getErrCode() < 0) {
					logger.error("TSSC JK 调用API[calculateCVVBySpecKeyJK]出错！！ ret = [" + tsscRet.getErrCode() + "]");
				} else {
					System.out.println("TSSC JK CVV = [" + tsscRet.getCVV() + "]");
				}
				
			} catch (Exception e) {
				// An exception in the first call skips the CVV call for that pass, but the loop
				// carries on with the next pass.
				logger.error("TSSC JK 调用API出错！！ i = [" + i + "] e = [" + e + "]");
				e.printStackTrace();
			}
		}
		long l2 = System.currentTimeMillis();

		System.out.println("线程号:" + Thread.currentThread().getId() + "开始时间" + l1);
		System.out.println("线程号:" + Thread.currentThread().getId() + "结束时间" + l2);
		System.out.println("线程号:" + Thread.currentThread().getId() + "总的用时时间(毫秒)" + (l2 - l1));
		System.out.println("线程号:" + Thread.currentThread().getId() + "循环次数:" + cnt);
		// Multiplying by 1.0 makes the division floating point, so fractions of a millisecond are
		// kept.
		System.out.println("线程号:" + Thread.currentThread().getId() + "每笔交易消耗的平均时间(毫秒):" + (l2 * 1.0 - l1 * 1.0) / cnt * 1.0);
	}

}
