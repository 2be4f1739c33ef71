package cn.landaria.connPool.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.landaria.connPool.StandIn;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.MyTcpIPResult;

/** Return codes of the service-frame transport, over the pooled connection (connType 1) with a 4-digit message head. */
public class HisuCommWithHsmTest {

	private final HisuCommWithHsm comm = new HisuCommWithHsm(StandIn.IP, StandIn.PORT, 4, 5, 3, 1);

	@Test
	public void successGivesThePayloadAndItsLength() throws Exception {
		String req = "TSSC000013011001" + new HisuServiceFldPack().putFldIntoStr("macData", "00112233", 8);
		MyTcpIPResult text = comm.commWithHsmIn2BytesLen(req);
		assertTrue(text.getRetStr().matches("(?s)[0-9]{3}.*"));
		assertEquals(text.getRetStr().length(), text.getRetCode());
		String mac = new HisuServiceFldPack().readFldFromStr(text.getRetStr(), text.getRetCode(), "mac");

		MyTcpIPResult bytes = comm.commWithHsmIn2BytesLenBytes(req.getBytes(), req.length());
		assertEquals(text.getRetStr(), bytes.getRetStr());
		// the stand-in's values follow the request: another request gives another MAC
		String other = "TSSC000013011001" + new HisuServiceFldPack().putFldIntoStr("macData", "99112233", 8);
		MyTcpIPResult otherRet = comm.commWithHsmIn2BytesLen(other);
		assertTrue(!mac.equals(new HisuServiceFldPack().readFldFromStr(otherRet.getRetStr(), otherRet.getRetCode(), "mac")));
	}

	@Test
	public void negativeCodeGivesErrCodeAndTheReplyText() throws Exception {
		// the field count says two fields, the body holds one: the server refuses it
		String req = "TSSC000013011002" + new HisuServiceFldPack().putFldIntoStr("macData", "00112233", 8);
		MyTcpIPResult text = comm.commWithHsmIn2BytesLen(req);
		assertEquals(-1, text.getRetCode());
		assertEquals("field count or length does not match the body", text.getRetErrMsg());

		MyTcpIPResult bytes = comm.commWithHsmIn2BytesLenBytes(req.getBytes(), req.length());
		assertEquals(-1, bytes.getRetCode());
		assertEquals(text.getRetErrMsg(), bytes.getRetErrMsg());

		// with a charset given, any non-zero code is an error
		MyTcpIPResult cs = comm.commWithHsmIn2BytesLenBytes(req.getBytes("GBK"), req.length(), "GBK");
		assertEquals(-1, cs.getRetCode());
	}
}
