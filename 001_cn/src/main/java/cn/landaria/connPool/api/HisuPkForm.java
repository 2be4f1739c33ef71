/*
 * Finds a DER RSA public key inside a hex string through HisuStrFunGrp.parseDER and keeps the hex
 * of its modulus and exponent for the getters. Both stay null until a call returns 0.
 */
package cn.landaria.connPool.api;

import cn.landaria.connPool.commons.HisuDERDto;
import cn.landaria.connPool.commons.HisuStrFunGrp;

/********************************************
					从加密机返回串中取出DER编码的RSA公钥（模、指数）
 ********************************************/

public class HisuPkForm {
	private String pkMod = null;

	private String pkEvl = null;

	/********************************************
	功能: 解析DER公钥 SEQUENCE{INTEGER 模, INTEGER 指数}，串首可带加密机响应头
	参数: str:十六进制串
	返回: 0 成功，-1 不含DER公钥
	 ********************************************/
	public int HisuGetPKOutOfRacalHsmCmdReturnStr(String str) {
		HisuDERDto der = HisuStrFunGrp.parseDER(str);
		// When -1 is returned, pkMod and pkEvl keep whatever an earlier successful call stored.
		if (der == null)
			return -1;
		pkMod = der.getModulus();
		pkEvl = der.getExponent();
		return 0;
	}

	public String getPkMod() {
		return pkMod;
	}

	public String getPkEvl() {
		return pkEvl;
	}
}
