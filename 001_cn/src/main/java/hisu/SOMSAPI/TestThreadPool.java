/*
 * Load-tests a key-management API from a thread pool. main submits 60 ThreadPoolTask instances and
 * then shuts the pool down. Each task builds its own HisuSOMSAPIForKEYOU client and runs 1000
 * iterations of a secure-file request followed by three cipher conversions, then prints its
 * timing. Account number and output file name are derived from the running thread's id, so tasks
 * on different threads use distinct files.
 */
package hisu.SOMSAPI;

import java.io.Serializable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import cn.landaria.connPool.commons.HisuStrFunGrp;

public class TestThreadPool {
	private static int produceTaskMaxNumber = 60;// 生成的任务数量

	private static Log logger=LogFactory.getLog(TestThreadPool.class); 

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void main(String[] args) {

		// The first 50 of the 60 tasks start the 50 core threads, and the other 10 wait in the
		// 1000-slot queue. Extra threads up to 100, and the discard-oldest policy, only come into
		// play once the queue is full.
		ThreadPoolExecutor threadPool = new ThreadPoolExecutor(50, 100, 300, TimeUnit.SECONDS, new ArrayBlockingQueue(1000),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		for(int i = 1 ; i <= produceTaskMaxNumber ; i ++){
			try{
				String task = "task@ " + (i);
				logger.info("put " + task);
				// The pool is shut down once all tasks are submitted, so its core threads do not keep
				// the JVM running after main returns.
				threadPool.execute(new ThreadPoolTask(task));
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// shutdown refuses new tasks but lets running and queued tasks finish.
		threadPool.shutdown();
	}

	/**
	 * 在构造对象时把任务数据传入，在run方法中做处理
	 */
	public static class ThreadPoolTask implements Runnable, Serializable {
		// 保存任务所需要的数据
		private Object threadPoolTaskData;
		private static final long serialVersionUID = 0L;
		/**
		 * The payload is kept only for getTask; run does not read it.
		 */
		ThreadPoolTask(Object tasks) {
			this.threadPoolTaskData = tasks;
		}

		public void run() {
			//==公共
			HisuSOMSAPIForKEYOU apiObj = new HisuSOMSAPIForKEYOU(System.getProperty("hsm.ip", "10.1.120.210"), Integer.getInteger("hsm.port", 18002), 20, "DEMO");
			int ret = -1;
			int i = 0;
			int count = 1000;
			long l1 = System.currentTimeMillis();
			for(i = 0; i < count; i++){
				String designID="621463";
				String nodeID="NODEID=密钥管理中心;NODEID01=数据准备系统;";
				String keyModelID="MDK_AC=MDK-Ac-Seed;MDK_ENC=MDK-Enc-Seed;MDK_MAC=MDK-Mac-Seed;KMU=KMU;HoldBank=bankCert1408;";
				String keyIndex="1";
				String keyModelID01="dpZEK";
				
				// The thread id is zero-padded to four digits, so ids below 10000 yield a 16-digit
				// account number. The same value is used for the EF04, EF06 and EF08 fields.
				String accNo = "232200000000" + HisuStrFunGrp.LeftAddZero(String.valueOf(Thread.currentThread().getId()),4);
				String ef04 = accNo;
				String ef06 = accNo;
				String ef08 = accNo;
				String ef10 = "";
				String bankCertSerial = "000203";
				
				String ICCData1 = "5F24031911305A0A6223220000000094FFFF5F3401009F0702FF008E0C000000000000000002031F009F0D05D86004A8009F0E0500109800009F0F05D86804F8009F280201567C00"; //脚本中传
				String ICCFormat01 = "04";
				String ICCExpires01="1219";
				String dataVerificationCode01="6223";
				String ICCData2 = "5F24031911305A0A6223220000000094FFFF5F3401009F0702FF008E0C00000000000000005E031F009F0D05D8603CA8009F0E0500108000009F0F05D8683CF8009F280201567C00";
				String ICCFormat02 = "04";
				String ICCExpires02="1219";
				String dataVerificationCode02="6223";
				
				String ICCData3 = "5F24031911305A0A6223220000000094FFFF5F3401009F0702FF008E0C00000000000000005E031F009F0D05D8603CA8009F0E0500108000009F0F05D8683CF8009F280201567C11";
				String ICCFormat03 = "04";
				
				String ICCExpires03="1219";
				String dataVerificationCode03="6223";
				// Request payload made of name=value pairs, each ended by '|'. Its character count
				// is passed along with it.
				String testStr = "lengthOfRSA=1408|EF04=" + ef04 + "|EF06=" + ef06 + "|EF08=" + ef08 + "|EF10=" + ef10 + "|IssuingBankCertSN=" + bankCertSerial + "|" +
						"iccPAN=6223220000000094FFFF|9301=" + ICCData1 + "|ICCFormat01=" + ICCFormat01 + "|ICCExpires01=" + ICCExpires01 + "|dataVerificationCode01=" + dataVerificationCode01 +"|" +
						"9302=" + ICCData2 + "|ICCFormat02=" + ICCFormat02 + "|ICCExpires02=" + ICCExpires02 + "|dataVerificationCode02=" + dataVerificationCode02 +"|" +
						"9303=" + ICCData3 + "|ICCFormat03=" + ICCFormat03 + "|ICCExpires03=" + ICCExpires03 + "|dataVerificationCode03=" + dataVerificationCode03 +"|";
				// One output file per pool thread; tasks that run on the same thread write to the
				// same name.
				String filename = "D:\\card." + String.valueOf(Thread.currentThread().getId()) + ".txt";
				logger.debug("filename = [" + filename +"]");
				try {
					// A negative return is logged, and the iteration still goes on to the
					// conversion calls.
					if ( (ret = apiObj.UnionReqSecuFileFromKMS(designID, nodeID, keyIndex, keyModelID01, keyModelID, null, testStr, testStr.length(), filename)) < 0) {
						logger.error("调用API [UnionReqSecuFileFromKMS]出错！！ ret = [" + ret + "]");
					}
					String srcKeyName = "621463.数据准备系统.dpZEK";
					int oriKeyVersion =1;
					String dstKeyName = "621463.个人化系统.TK";
					int destKeyVersion = 1;
					
					String srcCipherText = "240E05F25FDDE7BB2304544C0E0E8B8A327228C15CE50A7D7E6E22D5E9507B6BCF5E87886CA2D6A4D6FCC15E5E244BADFB55139BA7966052B61D3B4E634E8CE6F1FBCF2A56D19BA7";
					String strCipherText2 = "AFF2E1EF664249BB6C8F72403308C2CD";
					String strCipherText3 = "00A283F455B0A7E8DD48C44ED550C6D0";
					//调用组件API1
					String dstCipherText = "";
					if ( (dstCipherText = apiObj.UnionConvertEncryptWithKeyVersion(srcKeyName,oriKeyVersion, srcCipherText.length(), srcCipherText, "0", null, dstKeyName, destKeyVersion, "0")) == null) {
						logger.error("调用API [UnionConvertEncryptWithKeyVersion 1]出错！！");
					}
					if ( (dstCipherText = apiObj.UnionConvertEncryptWithKeyVersion(srcKeyName,oriKeyVersion, srcCipherText.length(), strCipherText2, "0", null, dstKeyName, destKeyVersion, "0")) == null) {
						logger.error("调用API [UnionConvertEncryptWithKeyVersion 2]出错！！");
					}
					
					if ( (dstCipherText = apiObj.UnionConvertEncryptWithKeyVersion(srcKeyName,oriKeyVersion, srcCipherText.length(), strCipherText3, "0", null, dstKeyName, destKeyVersion, "0")) == null) {
						logger.error("调用API [UnionConvertEncryptWithKeyVersion 3]出错！！");
					}
					// dstCipherText holds only the third conversion's result, or null if that call
					// returned null.
					System.out.println("dstCipherText = [" + dstCipherText + "]");
					
				}catch(Exception e){
					logger.error(e.getMessage());
					System.out.println(e.getMessage());
				}
			}
			long l2 = System.currentTimeMillis();
			System.out.println("线程号:" + Thread.currentThread().getId() + "开始时间" + l1);
			System.out.println("线程号:" + Thread.currentThread().getId() + "结束时间" + l2);
			System.out.println("线程号:" + Thread.currentThread().getId() + "总的用时时间(毫秒)" + (l2-l1));
			System.out.println("线程号:" + Thread.currentThread().getId() + "循环次数:" + (count));
			// The average per iteration is elapsed milliseconds divided by count. For example,
			// 25000 ms over 1000 iterations prints 25.0.
			System.out.println("线程号:" + Thread.currentThread().getId() + "每笔交易消耗的平均时间(毫秒):" + ((l2 * 1.0 - l1 * 1.0)/count * 1.0));
			// Clearing the payload makes getTask return null once run has finished.
			threadPoolTaskData = null;
		}

		public Object getTask() {
			return this.threadPoolTaskData;
		}
		
	}
}
