/*
 * JUnit tests for the second-payment crypto API. The constructor builds the client and prepares
 * sample data and key model ids, and the SM2 test generates a detached PKCS7 signature and prints
 * its PKCS7Msg property.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.api.tssc.secondpayment.HisuTSSCAPIForSecondPayment;

import org.junit.Test;

public class HisuTSSCAPIForSecondPaymentTest {
	
	private HisuTSSCAPIForSecondPayment tsscObj = null;
	private String designID = "CPS";
	
	private byte[] signData1 = null;
	private byte[] signData2 = null;
	private String keyModelID1 = null;
	private String keyModelID2 = null;
	
	public HisuTSSCAPIForSecondPaymentTest() {
		// Host and port come from the hsm.ip and hsm.port system properties, so a run can target
		// another device without code changes.
		tsscObj = new HisuTSSCAPIForSecondPayment(System.getProperty("hsm.ip", "192.168.1.111"), Integer.getInteger("hsm.port", 29107), 5, 0, 20, 1, "TSSC");
		
		signData1 = new byte[]{70,70,70,70,70,70,70,70,70,70,70,70,70,70,70,70};
		signData2 = new byte[2048];
		
		keyModelID1 = "RSA";
		keyModelID2 = "SM2";
	}

	/**
	 * 测试  通用金融加密机运算接口 生成 分离PKCS7 格式数据签名-SM2
	 * @throws Exception
	 */
	@Test
	public void testHisuUniveralGenAndVerifyDetachedPKCS7SM2() throws Exception{
		// Design id, node id and key model are passed as literals rather than taken from the
		// fields.
		HisuTSSCAPIResult ret = tsscObj.hisuUniveralGenDetachedPKCS7("CPS", "demoNodePJ", "SM2", signData1);
		System.out.println(ret.getProperties("PKCS7Msg"));
	}
	
	/**
	 * 测试  通用金融加密机运算接口 生成 数据签名-SM2
	 * @throws Exception
	 */
	@Test
	public void testHisuUniveralGenAndVerifyDataSignSM2() throws Exception{
	}
	

}
