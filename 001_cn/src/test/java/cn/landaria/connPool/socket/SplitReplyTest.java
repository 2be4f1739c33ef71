/*
 * Checks that HisuCommWithHsm, on a pooled connection to a FixedCodeServer that writes each reply
 * in two pieces split inside its 2-byte length header, reads the whole reply on both its String
 * and byte[] paths.
 */
package cn.landaria.connPool.socket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.MyTcpIPResult;
import hisu.FixedCodeServer;

/** A reply that arrives in pieces, over the pooled connection (connType 1). */
public class SplitReplyTest {

	@Test
	public void aReplyInPiecesIsReadWhole() throws Exception {
		String payload = "0010003mac00161A2B3C4D5E6F7081";
		HisuCommWithHsm comm = new HisuCommWithHsm("127.0.0.1", FixedCodeServer.start(payload, "00000000"), 0, 5, 1, 1);
		String req = "TSSC000013011001" + new HisuServiceFldPack().putFldIntoStr("macData", "00112233", 8);
		MyTcpIPResult text = comm.commWithHsmIn2BytesLen(req);
		assertEquals(payload, text.getRetStr());
		// The request is ASCII, so req.length() is also its byte count.
		MyTcpIPResult bytes = comm.commWithHsmIn2BytesLenBytes(req.getBytes(), req.length());
		assertEquals(payload, bytes.getRetStr());
	}
}
