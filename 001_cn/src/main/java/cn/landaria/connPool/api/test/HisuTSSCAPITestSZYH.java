/*
 * Calls a character-PIN translation and then a matching verification through one HisuTSSCAPI
 * client built from the hsm.ip and hsm.port system properties. It prints the translated PIN from
 * the first call and the error code from the second.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.tssc.HisuTSSCAPI;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.commons.HisuLog;

public class HisuTSSCAPITestSZYH {

	
	private static HisuLog  logger = new HisuLog(HisuTSSCAPITestSZYH.class);
	static int threadCnt = 0 ; 
	

	public static void main(String[] args) throws Exception
	{
		HisuTSSCAPI tsscObj = new HisuTSSCAPI(System.getProperty("hsm.ip", "203.0.113.21"), Integer.getInteger("hsm.port", 29002),  8, 0, 20, 0, "SZYH");
 		HisuTSSCAPIResult tsscRet = new HisuTSSCAPIResult();

		String  designID =  "TSSP";
		String  nodeID = "tssp331002"; 
		String  keyModelID ="RSA"; 
		
		
		String KeyValue="0000000009810AD4273CA6C6A2384EE326133AC4E3AEAD0CA0F3085C62F93881C52A7D3AF1AD1CB2F8A7C2A4053E2A6A5319F2931B70CA30791DF34E53DA81B5";
		String data="{ \"name\":\"Bill Gate\", \"age\":\"62\", \"city\":\"Seattle\" }";
		String  signData = "hello test data";

		{
			// Both calls pass the same nine leading arguments. The verify call adds a tenth
			// literal value and does not take the translation's output, so neither call's result
			// feeds into the other.
			tsscRet= tsscObj.transSZBANKCharsPinFromZPKToDigest("ATM", "atm011","RZPK","1234567890123456","62D341A5B6DDD2C9070BFE3C5B9FA9DE3B7932098C42498004C27E69E3D30851","01","testuser","0000","1111") ;
			System.out.println("transSZBANKCharsPinFromZPKToDigest ret::"+tsscRet.getCiperPin());
			tsscRet= tsscObj.verifySZBANKCharsPinFromZPKToDigest("ATM", "atm011","RZPK","1234567890123456","62D341A5B6DDD2C9070BFE3C5B9FA9DE3B7932098C42498004C27E69E3D30851","01","testuser","0000","1111","156B75B54D7BF723473916DE06E569C673ADA3633") ;
			System.out.println("transSZBANKCharsPinFromZPKToDigest ret::"+tsscRet.getErrCode());
		
		}
		
	}
 
	
}
