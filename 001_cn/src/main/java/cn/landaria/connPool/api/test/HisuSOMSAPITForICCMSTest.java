/*
 * Exercises the SOMS API client for the ICCMS side with one pass of card-security calls run on
 * worker threads. main starts the threads, and each one builds its own client from "server.conf",
 * takes a label from a shared counter, then calls TC verification, ARQC verification with ARPC
 * generation, script encryption, script MAC generation and card-file data encryption, in that
 * order. A null result is reported on stdout and the pass moves on to the next call.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.soms.HisuSOMSAPIForICCMS;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;

public class HisuSOMSAPITForICCMSTest implements Runnable {
	private static HisuLog logger = new HisuLog(HisuSOMSAPITForICCMSTest.class);

	/**
	 * Shared by every thread and incremented under a lock in run, so numbering starts at 1 and the
	 * first thread gets "11"; after that thread 2 gives 2 % 3 = 2, so "12", thread 3 gives "10"
	 * and thread 4 gives "9".
	 */
	static int threadCnt = 0;

	public static void main(String[] args) throws Exception {

		String myThreadId = "";
		// The bound of 1 starts one thread; raising it starts more, each with its own client but
		// all sharing threadCnt.
		for (int i = 0; i < 1; i++) {
			if (i == 0)
				myThreadId = "11";
			else if (i % 3 == 0)
				myThreadId = "10";
			else if (i % 3 == 1)
				myThreadId = "9";
			else
				myThreadId = "12";
			new Thread(new HisuSOMSAPITForICCMSTest()).start();
		}

	}

	public void run() {


		HisuSOMSAPIForICCMS apiObj = new HisuSOMSAPIForICCMS("server.conf", "JAVA");


		HisuTSSCAPIResult retObj = new HisuTSSCAPIResult();


		HisuServiceFldPack servFldPack = new HisuServiceFldPack();

		String threadId = "";
		Object mylock = new Object();
		synchronized (mylock) {
			threadCnt++;
			if (threadCnt == 1)
				threadId = "11";
			else if (threadCnt % 3 == 0)
				threadId = "10";
			else if (threadCnt % 3 == 1)
				threadId = "9";
			else
				threadId = "12";
		}

		int i = 0;
		int cnt = 1;
		long t1 = System.currentTimeMillis();
		int index = 0;
		// cnt sets the number of passes, and index wraps back to 0 every 20000 passes.
		for (i = 0; i < cnt; i++) {
			index = i % 20000;

			try {
				String designID = "621437";
				String nodeID = "密钥管理中心";
				String keyModelID = "MDK-Ac-Seed";
				String keyIndex = "1";
				String UDKGene = "0011002213763700";
				String SKGene = "0004";
				String dataToARQC = "00000000000100000000000001560000048000015609072800AD3B99AF7C00000403A02002";
				String ARQC = "29859AE2B156C4C5";
				String ARC = "00";
				String dataToTC = "00000000000100000000000001560000048000015609072800AD3B99AF7C00000403A02002";
				String TC = "29859AE2B156C4C5";

				// retObj is overwritten by each call, and the TC result is only checked for null,
				// never printed.
				if ((retObj = apiObj.HisuVerifyTCSOMS(designID, nodeID, keyModelID, keyIndex, UDKGene, SKGene, dataToTC, TC)) == null) {
					System.out.println("调用API [HisuVerifyTCSOMS]出错！！");
				}

				if ((retObj = apiObj.HisuVerifyARQCThenGenARPCSOMS(designID, nodeID, keyModelID, keyIndex, UDKGene, SKGene, dataToARQC, ARQC, ARC)) == null) {
					System.out.println("调用API [HisuVerifyARQCThenGenARPCSOMS]出错！！");
				} else {
					System.out.println("ARPC = [" + retObj.getMAC() + "]");
				}

				// Only keyModelID changes between call families here; designID, nodeID, keyIndex,
				// UDKGene and SKGene stay as set above.
				keyModelID = "MDK-Enc-Seed";
				String plainText = "03A0200280000000";
				if ((retObj = apiObj.HisuEncryptICCScriptSOMS(designID, nodeID, keyModelID, keyIndex, UDKGene, SKGene, 0, null, plainText)) == null) {
					System.out.println("调用API [HisuEncryptICCScriptSOMS]出错！！");
				} else {
					System.out.println("cipherText = [" + retObj.getRetDataStr() + "]");
				}

				keyModelID = "MDK-Mac-Seed";
				String dataToMAC = "00000000000100000000000001560000048000015609072800AD3B99AF7C00000403A02002";
				if ((retObj = apiObj.HisuGenICCScriptMACSOMS(designID, nodeID, keyModelID, keyIndex, UDKGene, SKGene, 0, null, dataToMAC)) == null) {
					System.out.println("调用API [HisuGenICCScriptMACSOMS]出错！！");
				} else {
					System.out.println("MAC = [" + retObj.getMAC() + "]");
				}
				
				// The last call switches node and key model and takes no UDKGene or SKGene, only
				// key index, the same 0 and null arguments, and the plain text.
				nodeID = "数据准备系统";
				keyModelID = "dpZEK";
				plainText = "0123456789123456";
				if ((retObj = apiObj.HisuEncryptDataOfOriCardFileSOMS(designID, nodeID, keyModelID, keyIndex, 0, null, plainText)) == null) {
					System.out.println("调用API [HisuEncryptDataOfOriCardFileSOMS]出错！！");
				} else {
					System.out.println("cipherText = [" + retObj.getRetDataStr() + "]");
				}

			} catch (Exception e) {
				// An exception skips the remaining calls of this pass, and its message goes both
				// to the log and to stdout.
				logger.error(e.getMessage());
				System.out.println(e.getMessage());
			}
		}
		long t2 = System.currentTimeMillis();
	}

}
