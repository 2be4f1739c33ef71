/*
 * Makes a single RSA sign call through one HisuTSSCAPI client built from the hsm.ip and hsm.port
 * system properties and prints the returned error code.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.tssc.HisuTSSCAPI;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.commons.HisuLog;

public class HisuTSSCAPITestSZT {

	
	private static HisuLog  logger = new HisuLog(HisuTSSCAPITestSZT.class);
	static int threadCnt = 0 ; 
	

	public static void main(String[] args) throws Exception
	{
		HisuTSSCAPI tsscObj = new HisuTSSCAPI(System.getProperty("hsm.ip", "192.168.1.207"), Integer.getInteger("hsm.port", 49102),  8, 0, 20, 0, "ABCD");
 		HisuTSSCAPIResult tsscRet = new HisuTSSCAPIResult();

		String  designID =  "TSSC";
		String  nodeID = "TSSC-0001"; 
		String  keyModelID ="RZEK"; 
		int  index = 3; 
		int  digestMode = 2; 
		String  signData = "1234";
		// The length is the character count of the string. For the four ASCII characters of "1234"
		// that is 4, which equals the byte count only because the data is ASCII.
		int  lenOfsignDtat = signData.length(); 
		System.out.println("=====2.6.4 私钥签名(EW)(1503)=======");
		{
			tsscRet = tsscObj.rsaGenSignBySpecVK(designID, nodeID, keyModelID, index, digestMode, lenOfsignDtat, signData);
			System.out.println("getErrCode="+tsscRet.getErrCode() );
		}	
		
	}
 
	
}
