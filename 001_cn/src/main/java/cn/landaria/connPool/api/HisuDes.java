/*
 * Wraps HisuDesFunGrp.DES_3 around the one hex key given to the constructor, so enc and dec share
 * it. enc first pads the hex plain text to whole 8-byte blocks, while dec passes the cipher text
 * on unchanged.
 */
package cn.landaria.connPool.api;

import cn.landaria.connPool.api.softwareAlgorithm.HisuDesFunGrp;
import cn.landaria.connPool.commons.HisuStrFunGrp;

/********************************************
					DES/3DES ECB 加解密（十六进制串）
 ********************************************/

public class HisuDes {
	private String key = null;

	/********************************************
	功能: 设置密钥
	参数: hexKey:密钥（十六进制），16位为单DES，32/48位为3DES
	 ********************************************/
	public HisuDes(String hexKey) {
		key = hexKey;
	}

	// 加密十六进制数据，不足8字节整数倍时右补0x00，返回十六进制密文；出错返回null
	public String enc(String plainHexStr) {
		// Padding adds '0' characters, so "1234" becomes "1234000000000000". An empty string stays
		// empty, and DES_3 then returns null.
		return HisuDesFunGrp.DES_3(HisuStrFunGrp.allRightZreoTo16Multiple(plainHexStr), key, 0);
	}

	// 解密十六进制密文，返回十六进制明文；出错返回null
	public String dec(String cipherHexStr) {
		return HisuDesFunGrp.DES_3(cipherHexStr, key, 1);
	}
}
