/*
 * Sends one PIN decryption request through decryptPinByZPK_sdns, using a HisuTSSCAPI built from
 * system properties or defaults, and prints the returned error code, message and plaintext. run is
 * empty, so all the work happens in main.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.tssc.HisuTSSCAPI;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.commons.HisuLog;

public class StrTest  implements Runnable  {

	private static HisuLog logger = new HisuLog(StrTest.class);
	static int threadCnt=0;
	
	public static void main(String[] args) throws Exception {
		
		String ip = System.getProperty("hsm.ip", "192.168.1.207");
		int port = Integer.getInteger("hsm.port", 29002);
		int connTimeOut = 1;
		int hsmMsgLen = 0;
		int connNum = 10;//连接池达到指定大小后，每次只从里面取用已经建立的连接
		int connType = 0;//0:长连接方式，1:短连接方式
		String appID = "1309";
		HisuTSSCAPI api  = new HisuTSSCAPI(ip ,port ,connTimeOut,hsmMsgLen ,connNum ,connType ,appID);
		String designID = "ATM";
		String nodeID = "atm010";
		String keyModelID = "XZPK";
		String ciperPin = "A2BC22D5EC9B2573";
		// All three values are printed whatever errCode holds, so check the code before relying on
		// the plaintext.
		HisuTSSCAPIResult rs = api.decryptPinByZPK_sdns(designID, nodeID, keyModelID, ciperPin);
		System.out.println("rs:"+rs.getErrCode()+","+rs.getErrMsg()+","+rs.getPlainText());
			
	}

	public StrTest() {
	}

	public void run() {
		
		

	}

}
