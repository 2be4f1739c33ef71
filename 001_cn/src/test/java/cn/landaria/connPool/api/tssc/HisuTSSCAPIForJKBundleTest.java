package cn.landaria.connPool.api.tssc;

import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.PropertyResourceBundle;

import org.junit.Test;

import cn.landaria.connPool.StandIn;

/**
 * HisuTSSCAPIForJK built from a ResourceBundle (second constructor): its calls reach the server the
 * bundle names. A JVM of its own, as the bundle must be the first configuration the pool reads.
 */
public class HisuTSSCAPIForJKBundleTest {

	@Test
	public void callsUseTheResourceBundle() throws Exception {
		PropertyResourceBundle rb = new PropertyResourceBundle(new StringReader("hsmip=" + StandIn.IP + "\nhsmport="
				+ StandIn.PORT + "\nhsmmesslen=0\ntimeout=5\nconnType=1\nconnNum=2\n"));
		HisuTSSCAPIForJK api = new HisuTSSCAPIForJK(rb, "JKAP");
		HisuTSSCAPIResultForJK text = api.calculateMacByKeyByZmkJK("0001", "0123456789ABCDEF", 8, "00112233", 16);
		assertTrue(text.getErrMsg(), text.getErrCode() > 0 && text.getMAC().matches("[0-9A-F]{16}"));
		HisuTSSCAPIResultForJK bytes = api.encryptDataBySpecKeyJK("0001", 8, "00112233", 64);
		assertTrue(bytes.getErrMsg(), bytes.getErrCode() > 0 && bytes.getCipherText().matches("[0-9A-F]{32}"));
	}
}
