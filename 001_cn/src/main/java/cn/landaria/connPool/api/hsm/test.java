/*
 * Prints characters 4 to 19 of a fixed hex string after decoding it to bytes and reading them as
 * GBK.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.HisuStrFunGrp;

import java.io.UnsupportedEncodingException;

public class test {
	public static void main(String[] args) throws UnsupportedEncodingException {
		byte[] src=HisuStrFunGrp.aschex_to_bcdhex("57453030434536303345314432443435344345383038324330333");
		String  strSrc = new String(src, "GBK");
		// substring(4, 20) yields 16 characters and throws if the decoded text is shorter than 20.
		strSrc = strSrc.substring(4, 20);
		System.out.print(strSrc);
	}

}
