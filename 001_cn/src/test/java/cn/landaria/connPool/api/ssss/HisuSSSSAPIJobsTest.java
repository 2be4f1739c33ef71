/*
 * Runs one chain of HisuSSSSAPI key jobs against a server named in a temporary config file. Each
 * step's output feeds the next: the key and check value from applyKeyByZMK are stored back with
 * storeKeyByZMK, and the batch-made key is stored under the same batch number and key names.
 */
package cn.landaria.connPool.api.ssss;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cn.landaria.connPool.StandIn;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;

/** Job K1 of HisuSSSSAPI against the stand-in, built with its config-file constructor. */
public class HisuSSSSAPIJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fails the test with the server's error text unless the code is positive, and returns the
	 * result so calls can be wrapped inline.
	 */
	private static HisuTSSCAPIResult ok(HisuTSSCAPIResult r) {
		assertTrue(r.getErrMsg(), r.getErrCode() > 0);
		return r;
	}

	@Test
	public void k1KeysAreAppliedStoredAndMadeByBatch() throws Exception {
		File conf = tmp.newFile("server.conf");
		FileWriter w = new FileWriter(conf);
		// The constructor is given newline-separated key=value lines: hsmip, hsmport, timeout and
		// connNum.
		w.write("hsmip=" + StandIn.IP + "\nhsmport=" + StandIn.PORT + "\ntimeout=5\nconnNum=5\n");
		w.close();
		HisuSSSSAPI api = new HisuSSSSAPI(conf.getPath(), "SSSS");

		HisuTSSCAPIResult key = ok(api.applyKeyByZMK("621437", "DP", "ZAK", "PS", "ZMK"));
		// The key value may be any hex length; the check value must be exactly 16 hex digits.
		assertTrue(key.getKeyValue().matches("[0-9A-F]+") && key.getCheckValue().matches("[0-9A-F]{16}"));
		ok(api.storeKeyByZMK("621437", "DP", "ZAK", "621437", "PS", "ZMK", key.getKeyValue(), key.getCheckValue()));
		ok(api.applyZMKByZMK("621437", "DP", "ZMK"));
		HisuTSSCAPIResult batch = ok(api.createKeyInstanceWithBatchNoThenExpZMKByZMK("20250101", "621437", "DP", "ZMK", "M1", "621437", "PS", "ZMK"));
		ok(api.createKeyInstanceWithBatchNoThenStoreZMKByZMK("20250101", "621437", "DP", "ZMK", "M1", "621437", "PS", "ZMK", batch.getKeyValue(), batch.getCheckValue()));
	}
}
