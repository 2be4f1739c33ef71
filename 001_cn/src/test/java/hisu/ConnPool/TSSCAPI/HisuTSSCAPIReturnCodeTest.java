package hisu.ConnPool.TSSCAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import hisu.FixedCodeServer;

/** The old HisuTSSCAPI takes any non-zero return code as an error, a positive one too. */
@SuppressWarnings("deprecation")
public class HisuTSSCAPIReturnCodeTest {

	@Test
	public void nonZeroCodesAreErrors() throws Exception {
		int port = FixedCodeServer.start("0010003mac00161A2B3C4D5E6F7081", "00000005", "-0000035", "00000000");
		File conf = File.createTempFile("server", ".conf");
		conf.deleteOnExit();
		FileWriter w = new FileWriter(conf);
		w.write("hsmip=127.0.0.1\nhsmport=" + port + "\ntimeout=5\nconnType=0\n");
		w.close();
		HisuTSSCAPI api = new HisuTSSCAPI(conf.getPath(), "TSSC");

		HisuTSSCAPIResult positive = api.calculateDataMACBySpecKey("POS", "pos01", "ZAK", 1, "0123456789ABCDEF");
		assertEquals(-5, positive.getErrCode());
		assertNull(positive.getMAC());
		assertEquals(-35, api.calculateDataMACBySpecKey("POS", "pos01", "ZAK", 1, "0123456789ABCDEF").getErrCode());
		HisuTSSCAPIResult zero = api.calculateDataMACBySpecKey("POS", "pos01", "ZAK", 1, "0123456789ABCDEF");
		assertEquals(30, zero.getErrCode());
		assertEquals("1A2B3C4D5E6F7081", zero.getMAC());
		// the bytes path takes the split reply too (the codes start again at 00000005)
		assertEquals(-5, api.calculateDataMACBySpecKeyBytes("POS", "pos01", "ZAK", 1, "0123456789ABCDEF".getBytes(), 16).getErrCode());
	}
}
