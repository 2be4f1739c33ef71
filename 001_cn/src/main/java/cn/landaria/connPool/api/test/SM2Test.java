/*
 * Runs one encrypt-then-decrypt round trip through HisuTSSCAPI and times it. main starts one
 * worker thread per loop pass. Each worker builds its own HisuTSSCAPI from system properties and
 * encrypts a list of two hex strings with faceRecognitionEncryptData. It prints the returned key
 * value and each ciphertext, then passes that ciphertext list and key value to
 * faceRecognitionDecryptData and prints the recovered plaintexts.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.tssc.HisuTSSCAPI;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.commons.HisuLog;

import java.util.ArrayList;
import java.util.List;

public class SM2Test  implements Runnable  {

	private static HisuLog logger = new HisuLog(SM2Test.class);
	static int threadCnt=0;
	
	public static void main(String[] args) throws Exception {
		String myThreadId="";
		// With the bound at 1 only one thread starts and the label is "11"; a larger bound would
		// give i=3 "10", i=4 "9", i=5 "12".
		for (int i=0; i<1; i++) {
			if (i == 0) myThreadId = "11";
			else if (i%3 == 0) myThreadId = "10";
			else if (i%3 == 1) myThreadId = "9";
			else myThreadId = "12";
			new Thread(new SM2Test()).start();
		}
	}

	public SM2Test() {
	}

	public void run() {
		
		// Host and port can be overridden with -Dhsm.ip and -Dhsm.port; Integer.getInteger uses
		// the default when the property is absent or not a valid integer.
		String ip = System.getProperty("hsm.ip", "203.0.113.121");
		int port = Integer.getInteger("hsm.port", 29105);
		int connTimeOut = 8;
		int hsmMsgLen = 0;
		int connNum = 20;//连接池达到指定大小后，每次只从里面取用已经建立的连接
		int connType = 0;//0:长连接方式，1:短连接方式
		String appID  = "MOBS";
		
		HisuTSSCAPI tsscObj = new HisuTSSCAPI(ip, port, connTimeOut, hsmMsgLen, connNum, connType, appID);
		
		
		HisuTSSCAPIResult rs = new HisuTSSCAPIResult();
		String threadId = "";
		Object waitUtilBeReady = new Object();
		int i = 0, cnt = 1;
		long l1 = System.currentTimeMillis();
		int idx = 0;
		for (i=0; i<cnt; i++) {
			try {				
				String designID="designID";
				String nodeID="nodeID";
				String keyModelID="keyModelID";
				String clearText= "7CB358A035013781779A1B12EA002041E7ADE40731895DB2D451CF041444ADE6";
				String clearText1= "7CB358A035013781779A1B12EA002041E7ADE40731895DB2D451CF041444ADE6";
			    List<String> list  = new ArrayList<String>();
			    list.add(clearText);
			    list.add(clearText1);
			    String keyIndex="keyIndex";
			    
			    rs=tsscObj.faceRecognitionEncryptData(designID, nodeID, keyModelID, list);
			    System.out.println("PK加密的密钥值，Base64编码::key ="+rs.getKeyValue());
			    
			    String ciphertext = rs.getCipherText() ;
				
				List<String> cipherTextList =  rs.getCipherTextList();
				for(int j = 0 ;j < cipherTextList.size() ; j++){
			        System.out.println("数据密文，Base64编码，每组数据之间采用,分割::clearText="+cipherTextList.get(j));
				}
				// The key value must be read before rs is replaced on the next line, because
				// decryption needs both it and the ciphertext list from the encryption result.
				String keyValue = rs.getKeyValue();
			    rs= tsscObj.faceRecognitionDecryptData(designID, nodeID, keyModelID, keyIndex, cipherTextList, keyValue);
			    List<String> clearTextList =  rs.getClearTextList();
				for(int j = 0 ;j < clearTextList.size() ; j++){
			        System.out.println("数据明文，每组数据之间采用,分割::clearText="+clearTextList.get(j));
				}
				
				
			} catch(Exception e) {
				// Any failure, including a NullPointerException from a null list in the result, is
				// printed and the loop goes on to the next pass.
				e.printStackTrace();
			}
		}
		long l2 = System.currentTimeMillis();
		// Elapsed wall time divided by cnt; for example, 40 ms with cnt = 1 prints 40.0.
		System.out.println("线程号:" + Thread.currentThread().getId() + "每笔交易消耗的平均时间(毫秒):" + (1.0*l2-1.0*l1)/(cnt*1.0));
		

	}

}
