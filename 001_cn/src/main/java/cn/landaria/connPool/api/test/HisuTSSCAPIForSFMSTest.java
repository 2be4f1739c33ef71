/*
 * Starts one thread that builds an SFMS client whose host and port come from the hsm.ip and
 * hsm.port system properties, falling back to defaults. The thread asks for online IC card
 * personalisation data for a card BIN and an initial data string. It prints the personal data when
 * the error code is zero or more, and then prints the average time per pass.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.tssc.HisuTSSCAPIForSFMS;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIForSFMSResult;
import cn.landaria.connPool.commons.HisuLog;

public class HisuTSSCAPIForSFMSTest implements Runnable {
	private static HisuLog logger = new HisuLog("HisuTSSCSignAPITest");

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
			new Thread(new HisuTSSCAPIForSFMSTest()).start();
		}

	}

	public void run() {
		// Integer.getInteger falls back to 28000 when hsm.port is unset or is not a valid integer.
		HisuTSSCAPIForSFMS tsscObj = new HisuTSSCAPIForSFMS(
				System.getProperty("hsm.ip", "203.0.113.126"), Integer.getInteger("hsm.port", 28000), 10, 0, 20, 0, "PBNK");
		HisuTSSCAPIForSFMSResult tsscRet = new HisuTSSCAPIForSFMSResult();

		String threadId = "";
		Object mylock = new Object();

		int i = 0;
		int cnt = 1;
		long l1 = System.currentTimeMillis();
		int idx = 0;
		for (i = 0; i < cnt; i++) {
			try {
				String cardBin = "32222207";
				// initData is a series of name=value pairs, each one ended by '|', including the
				// last.
				String initData = "card_no=3222220715356000001|card_no_seq=01|extend3=A000000632010105|card_aid=A000000632010106|depCode=00010001FFFFFFFF|oneCardStat=02|modi_user=00|schNo=03222220715356000001|bornTime=20131016|expireDate=20231016|nation=0000|sex=00|people=00|customer_name_zh=D5C5C8FD2020202020202020202020202020202020202020202020202020202020202020202020202020202020|extend1=1301241990102533242020202020202020202020202020202020202020202020|idType_id=00|baseFileKey=00000342|statFileKey=1200|extFile1Key=1270|extFile2Key=0000|cardType=01|extend2=26123456FFFFFFFFFFFFFFFFFFFFFFFF|";
				HisuTSSCAPIForSFMSResult online = tsscObj.getICCardPersonalDataOnline(cardBin, initData);
				// A negative error code prints nothing, so a failed request shows only through the
				// missing output.
				if (online.getErrCode() >= 0) {
					System.out.println("联机个人化接口（2100）" + " personalData :: "
							+ online.getPersonalData());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		long l2 = System.currentTimeMillis();

		// With cnt at 1 this average is simply the elapsed time of the single request.
		System.out.println("线程号:" + Thread.currentThread().getId()
				+ "每笔交易消耗的平均时间(毫秒):" + (l2 * 1.0 - l1 * 1.0) / cnt * 1.0);
	}

}
