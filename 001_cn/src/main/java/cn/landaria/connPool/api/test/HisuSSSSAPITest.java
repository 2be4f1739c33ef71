/*
 * Starts one thread that builds an SSSS client and then converts the bytes of a Chinese text to a
 * hex string with HisuStrFunGrp, printing the result. The loop returns after its first successful
 * pass.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.ssss.HisuSSSSAPI;
import cn.landaria.connPool.api.ssss.HisuSSSSAPIResult;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuStrFunGrp;

public class HisuSSSSAPITest implements Runnable {
	private static HisuLog logger = new HisuLog(HisuSSSSAPITest.class);

	@SuppressWarnings("unused")
	public static void main(String[] args) {
		System.out.println("开始了哦。。。。。。。");
		for (int i = 0; i < 1; i++) {
			new Thread(new HisuSSSSAPITest()).start();
		}

	}

	public void run() {
		HisuSSSSAPI apiObj = new HisuSSSSAPI("server.conf", "SSSS");
		HisuSSSSAPIResult retObj = new HisuSSSSAPIResult();

		int i = 0;
		int cnt = 1;
		long t1 = System.currentTimeMillis();
		for (i = 0; i < cnt; i++) {
			try {
				String bitStr = "广州市天河区";
				
				// getBytes() uses the platform default charset, so the hex output changes with it;
				// this is why the catch block prints file.encoding.
				String bcdStr = HisuStrFunGrp.bcdhex_to_aschex(bitStr.getBytes());
				System.out.println("bcdStr=" + bcdStr);
				// the timing summary is only reached when every attempt failed
				return;
			} catch (Exception e) {
				logger.error(e.getMessage());
				System.out.println(e.getMessage());
				System.out.println("encoding=" + System.getProperty("file.encoding"));
			}
		}
		// With cnt at 1 the average printed below equals the total elapsed time.
		long t2 = System.currentTimeMillis();

		System.out.println("线程号 = [" + Thread.currentThread().getId() + "] 总的用时时间(毫秒) = [" + (t2 - t1)
				+ "] 循环次数 = [" + cnt + "] 每笔交易消耗的平均时间(毫秒) = [" + (t2 * 1.0 - t1 * 1.0) / cnt * 1.0 + "]");
	}

}
