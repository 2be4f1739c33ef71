/*
 * Hex-to-byte helper for the SM2 code, following the rules of HisuStrFunGrp.aschex_to_bcdhex.
 */
package cn.landaria.connPool.api.softwareAlgorithm.sm2.util;

import cn.landaria.connPool.commons.HisuStrFunGrp;

/**
 * SM2 辅助函数
 */
public class Util {

	/**
	 * 十六进制串转为字节
	 */
	public static byte[] hexStringToBytes(String hex) {
		return HisuStrFunGrp.aschex_to_bcdhex(hex);
	}
}
