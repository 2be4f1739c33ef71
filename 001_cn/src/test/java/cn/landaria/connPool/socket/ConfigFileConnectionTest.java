/*
 * Builds HisuTSSCAPIForSFMS from a config file path. A missing path must throw, with the path
 * named in the message. Then a temporary file gives the server address, port, timeout=5,
 * connType=0 and connNum=2. Two personal-data requests for different cards must succeed, return 64
 * hex characters and differ. The instance from MyCommWithTcpSvr.getInstance() must then report
 * connType 0.
 */
package cn.landaria.connPool.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import cn.landaria.connPool.StandIn;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIForSFMS;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIForSFMSResult;

/**
 * Job V4 of HisuTSSCAPIForSFMS through a config file that asks for short connections (connType 0),
 * and the refusal of a config file that does not exist.
 */
public class ConfigFileConnectionTest {

	@Test
	public void v4PersonalDataOverConfigFileWithShortConnections() throws Exception {
		try {
			new HisuTSSCAPIForSFMS("no-such-file.conf", "PBNK").getICCardPersonalDataOnline("32222207", "card_no=1|");
			fail("a missing config file must be refused");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("no-such-file.conf"));
		}

		File conf = File.createTempFile("server", ".conf");
		// The temporary file is removed when the JVM exits.
		conf.deleteOnExit();
		FileWriter w = new FileWriter(conf);
		// One key=value per line.
		w.write("hsmip=" + StandIn.IP + "\nhsmport=" + StandIn.PORT + "\ntimeout=5\nconnType=0\nconnNum=2\n");
		w.close();
		HisuTSSCAPIForSFMS api = new HisuTSSCAPIForSFMS(conf.getPath(), "PBNK");
		HisuTSSCAPIForSFMSResult a = api.getICCardPersonalDataOnline("32222207", "card_no=3222220715356000001|");
		HisuTSSCAPIForSFMSResult b = api.getICCardPersonalDataOnline("32222208", "card_no=3222220815356000001|");
		assertTrue(a.getErrMsg(), a.getErrCode() > 0);
		assertTrue(a.getPersonalData().matches("[0-9A-F]{64}"));
		assertTrue(!a.getPersonalData().equals(b.getPersonalData()));
		// The connType from the file shows up in the instance that getInstance() returns.
		assertEquals(0, MyCommWithTcpSvr.getInstance().getConnType());
	}
}
