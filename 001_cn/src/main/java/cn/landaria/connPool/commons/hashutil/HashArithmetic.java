/*
 * Static hashing helpers that return hex strings: SHA-256 via Bouncy Castle, SHA-1 via the JDK
 * MessageDigest, and three SM3 variants. Two SM3 overloads hash in two passes. The first pass
 * SM3-hashes a hex prefix built from an identifier block, fixed constants and the key's X and Y
 * halves. The second pass hashes that 32-byte digest followed by the message. The one-argument SM3
 * hashes its input in a single pass.
 */
package cn.landaria.connPool.commons.hashutil;

import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuStrFunGrp;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

public class HashArithmetic {
	private static HisuLog logger = new HisuLog(HashArithmetic.class);

	public static String SHA256(byte[] data) {
		SHA256Digest digest = new SHA256Digest();
		digest.reset();
		digest.update(data, 0, data.length);
		byte[] dresult = new byte[digest.getDigestSize()];
		digest.doFinal(dresult, 0);
		return HisuStrFunGrp.bcdhex_to_aschex(dresult);
	}

	/**
	 * md.digest() returns a fresh 20-byte array, so the result is hex for 20 bytes.
	 */
	public static String SHA1(byte[] text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] sha1hash = new byte[40];
		md.update(text, 0, text.length);
		sha1hash = md.digest();

		return HisuStrFunGrp.bcdhex_to_aschex(sha1hash);
	}

	/**
	 * PK is a hex key. With 128 chars it is read as X then Y, 64 chars each. With 130 chars it has
	 * a 2-char lead before X and Y. With 182 chars X and Y follow a 54-char header. Any other
	 * length is logged and returns null, and a null PK throws.
	 */
	public static String SM3(byte[] text, String PK) {
		String pkx;
		String pky;
		if (PK.length() == 128) {
			pkx = PK.substring(0, 64);
			pky = PK.substring(64);
		} else if (PK.length() == 130) {
			pkx = PK.substring(2, 66);
			pky = PK.substring(66, 130);
		} else if (PK.length() == 182) {
			pkx = PK.substring(54, 118);
			pky = PK.substring(118, 182);
		} else {
			logger.error("PK length error ::" + PK.length());
			return null;
		}

		StringBuffer ZA = new StringBuffer();
		// "0080" matches the 32-hex-char (16-byte, 128-bit) block after it, the same bits-length
		// field that the three-argument overload computes from userID.
		ZA.append("0080");
		ZA.append("31323334353637383132333435363738");
		ZA.append("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC");
		ZA.append("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93");
		ZA.append("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7");
		ZA.append("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0");
		ZA.append(pkx);
		ZA.append(pky);

		// The prefix is always 420 hex chars: 4 + 32 + 4×64 + 64 + 64.
		byte[] dataToSM3 = HisuStrFunGrp.aschex_to_bcdhex(ZA.toString());
		byte[] md = new byte[32];
		SM3Digest sm3 = new SM3Digest();
		sm3.update(dataToSM3, 0, dataToSM3.length);
		sm3.doFinal(md, 0);

		// The second-pass input is the 32-byte first digest followed by text, so a one-byte text
		// gives 33 bytes. md is then overwritten with the final digest.
		byte[] src = new byte[32 + text.length];
		System.arraycopy(md, 0, src, 0, md.length);
		System.arraycopy(text, 0, src, md.length, text.length);
		SM3Digest sm32 = new SM3Digest();
		sm32.update(src, 0, src.length);
		sm32.doFinal(md, 0);
		// The result is always 64 uppercase hex chars.
		String hex = new String(Hex.encode(md)).toUpperCase();
		return hex;
	}

	/**
	 * This is the same two-pass hash, but userID's bytes, in the platform default charset, are
	 * hex-encoded into the prefix after their bit length (ENTL). PK needs at least 54 chars or substring throws. Without the
	 * 54-char header, any length other than 128 is read as a 2-char lead plus 128 chars.
	 */
	public static String SM3(byte[] text, String userID, String PK) {
		String pkx;
		String pky;
		// If the 54-char header matches, PK must be at least 182 chars or the substring throws.
		if (PK.substring(0, 54).equals("3059301306072A8648CE3D020106082A811CCF5501822D03420004")) {
			pkx = PK.substring(54, 118);
			pky = PK.substring(118, 182);
		} else {
			if (PK.length() == 128) {
				pkx = PK.substring(0, 64);
				pky = PK.substring(64, 128);
			} else {
				pkx = PK.substring(2, 66);
				pky = PK.substring(66, 130);
			}
		}
		StringBuffer ZA = new StringBuffer();
		// The length field counts bits in four hex digits. For example, userID "ab" is 2 bytes,
		// which is 16 bits and gives "0010".
		ZA.append(String.format("%04X", userID.getBytes().length * 8));
		ZA.append(HisuStrFunGrp.bcdhex_to_aschex(userID.getBytes()));
		ZA.append("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC");

		ZA.append("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93");
		ZA.append("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7");
		ZA.append("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0");
		ZA.append(pkx);
		ZA.append(pky);

		byte[] dataToSM3 = HisuStrFunGrp.aschex_to_bcdhex(ZA.toString());
		byte[] md = new byte[32];
		SM3Digest sm3 = new SM3Digest();
		sm3.update(dataToSM3, 0, dataToSM3.length);
		sm3.doFinal(md, 0);

		byte[] src = new byte[32 + text.length];
		System.arraycopy(md, 0, src, 0, md.length);
		System.arraycopy(text, 0, src, md.length, text.length);
		SM3Digest sm32 = new SM3Digest();
		sm32.update(src, 0, src.length);
		sm32.doFinal(md, 0);
		String hex = new String(Hex.encode(md)).toUpperCase();
		return hex;
	}

	/**
	 * This is a plain single-pass SM3 with no prefix, returning 64 uppercase hex chars.
	 */
	public static String SM3(byte[] dataToSM3) {
		byte[] md = new byte[32];
		SM3Digest sm3 = new SM3Digest();
		sm3.update(dataToSM3, 0, dataToSM3.length);
		sm3.doFinal(md, 0);
		String hex = new String(Hex.encode(md)).toUpperCase();
		return hex;
	}

	/**
	 * Prints SHA-1 and the two-argument SM3 of the single byte '1', using a 128-char key.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		String pk = "4218FC03032A6CE6B1E591D410E87692E1682589DB659DA16C328D2108EFFE858A3ABFC61B552632D21F91B34AB5B79E2442D11CB20E9585E2513BC3725AD7A6";
		byte[] input = {'1'};
		System.out.println(SHA1(input));
		System.out.println(SM3(input, pk));

	}
}
