/*
 * Checks the tagged-field format of HisuServiceFldPack. A frame is a three-digit field count
 * followed by fields. Each field is a four-digit tag length, the tag, a four-digit value length
 * and the value. Frames built with printCStyle and putFldIntoStr are read back, including GBK byte
 * lengths and binary fields. Bad lengths, missing tags and short frames must throw.
 */
package cn.landaria.connPool.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.Test;

/** Packing and reading of the tagged fields that every service frame carries. */
public class HisuServiceFldPackTest {

	private final HisuServiceFldPack pack = new HisuServiceFldPack();

	@Test
	public void fieldsArePackedAndReadBack() throws Exception {
		// "ab" becomes 0002ab and "xyz" becomes 0003xyz.
		assertEquals("0002ab0003xyz", pack.putFldIntoStr("ab", "xyz", 3));
		// The length written is 0000 for the empty value, not the 5 passed.
		assertEquals("0003tag0000", pack.putFldIntoStrAllowBlank("tag", "", 5));
		String data = pack.printCStyle(3, 3) + pack.putFldIntoStr("mac", "1A2B", 4)
				+ pack.putFldIntoStr("checkValue", "0123456789ABCDEF", 16)
				+ pack.putFldIntoStr("DN", "CN=张三", "CN=张三".getBytes("GBK").length);
		assertEquals("003", data.substring(0, 3));
		assertEquals("0123456789ABCDEF", pack.readFldFromStr(data, data.length(), "checkValue"));
		HashMap<String, String> all = pack.readAllFldFromStrByGBK(data, data.length());
		assertEquals("CN=张三", all.get("DN"));
		assertEquals("1A2B", all.get("mac"));
		// a multibyte value before the wanted field: lengths count bytes in the configured charset
		String after = pack.printCStyle(3, 2) + pack.putFldIntoStr("DN", "CN=张三", "CN=张三".getBytes("GBK").length)
				+ pack.putFldIntoStr("mac", "1A2B", 4);
		// Finding mac after the DN works only if the reader skips by GBK byte length, not by
		// characters.
		assertEquals("1A2B", pack.readFldFromStr(after, after.length(), "mac"));

		// These bytes (0, 0xFF, 0x80) are not plain text, so the binary path must keep them exact.
		byte[] raw = { 0, (byte) 0xFF, 0x30, (byte) 0x80 };
		byte[] bits = pack.putBitFldIntoStr("sign", raw, raw.length);
		byte[] msg = new byte[3 + bits.length];
		System.arraycopy("001".getBytes(), 0, msg, 0, 3);
		System.arraycopy(bits, 0, msg, 3, bits.length);
		assertArrayEquals(raw, pack.readBitFldFromBytes(msg, msg.length, "sign"));
	}

	@Test
	public void badInputIsRefused() throws Exception {
		String data = "001" + pack.putFldIntoStr("mac", "1A2B", 4);
		expectFailure(() -> pack.putFldIntoStr("mac", "x", 10000));
		expectFailure(() -> pack.readFldFromStr(data, data.length(), "keyValue"));
		expectFailure(() -> pack.readFldFromStr("", 0, "mac"));
		// A count of 000 holds no fields.
		expectFailure(() -> pack.readFldFromStr("000", 3, "mac"));
		// This frame holds only mac and no sign field.
		expectFailure(() -> pack.readBitFldFromBytes(data.getBytes(), data.length(), "sign"));
	}

	interface Call {
		void run() throws Exception;
	}

	/**
	 * fail() throws AssertionError, an Error rather than an Exception, so this catch does not
	 * swallow it.
	 */
	private static void expectFailure(Call call) {
		try {
			call.run();
			fail("no exception");
		} catch (Exception expected) {
			// refused as it should be
		}
	}
}
