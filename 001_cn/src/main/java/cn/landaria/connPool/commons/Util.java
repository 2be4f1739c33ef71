/*
 * Another name for HisuStrFunGrp.aschex_to_bcdhex.
 */
package cn.landaria.connPool.commons;

/**
 * 十六进制转换
 */
public class Util {

	public static byte[] hexToByte(String hex) {
		return HisuStrFunGrp.aschex_to_bcdhex(hex);
	}
}
