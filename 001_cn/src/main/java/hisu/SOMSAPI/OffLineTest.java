/*
 * Starts one thread that calls an ICCMS API client twice: once to check a card verification value,
 * then once to encrypt under a derived session key. Negative error codes are logged. Host and port
 * come from the hsm.ip and hsm.port system properties, with fallbacks.
 */
package hisu.SOMSAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OffLineTest implements Runnable{

	/**
	 * Log output from this class goes under HisuCommWithHsm's category.
	 */
	private static Log logger=LogFactory.getLog(HisuCommWithHsm.class); 
	String hsmIp = "203.0.113.11";
	int hsmPort = 18003;
	int hsmTimeout = 5000;
	private String UDKGene; 
	public static void main(String[] args) {
		System.out.println("开始了哦。。。。。。。");
		for(int i =0 ; i <1; i++){
			new Thread(new OffLineTest()).start();
		}
	}

	@Override
	public void run() {
		//==公共
		int ret = -1;
		int i = 0;
		int count = 1000;
		long l1 = System.currentTimeMillis();
		HisuSOMSAPIForICCMS apiObj = new HisuSOMSAPIForICCMS(System.getProperty("hsm.ip", "203.0.113.14"), Integer.getInteger("hsm.port", 29104), 5, "JAVA");
		HisuSOMSAPIResultForICCMS retObj = new HisuSOMSAPIResultForICCMS();
		String designID="HOST";
		String nodeID="001";
		String keyModelID="cvk32";
		String keyIndex="1";
		
		String UDKGene="7680200058373300"; //脚本中传 
		String SKGene = "01F7";
		
		String IV= "";
		String plainText = "";
		int encMode = 0;
		
		
		String accNo="6288881234567890123";
		String certExpires="1501";
		String serviceCode="201";
		String cardVerifyValue = "761";
		
		try{
			retObj = apiObj.HisuCheckICCardVerifyValue(designID, nodeID, keyModelID,keyIndex, accNo, certExpires, serviceCode,cardVerifyValue);
			if (retObj.GetErrCode() < 0)
			{
				logger.error("TSSC 调用API[HisuCheckICCardVerifyValue ]出错！！ ret = [" + retObj.GetErrCode() + "]");
			}
			// The encrypt call overwrites retObj, so only its error code reaches the check after
			// the try.
			retObj = apiObj.HisuEncryptICCPINSOMS(designID, nodeID, keyModelID, keyIndex, UDKGene, SKGene, encMode, IV, plainText);
		}catch(Exception e){
			e.printStackTrace();
		}
		// If the first call throws, retObj still holds the object created before the try, and that
		// object's code is checked here.
		if (retObj.GetErrCode() < 0)
        {
            logger.error("TSSC 调用API[HisuCheckICCardVerifyValue ]出错！！ ret = [" + retObj.GetErrCode() + "]");
        }
	}

}
