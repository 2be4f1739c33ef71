package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.api.HisuTSSCAPISoft.AESUtils;
import cn.landaria.connPool.api.softwareAlgorithm.HisuBase64;
import cn.landaria.connPool.commons.HisuAPIUtil;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.util.encoders.Base64;

/**
 * Each public method packs named arguments, stamps them with appID and a service code (9026–9030
 * here), opens a link chosen by loadConfigType, and copies the return code and message into a
 * HisuTSSCAPIResult.
 */
public class HisuTSSCAPI {

	// 日志初始化
	private static HisuLog logger = new HisuLog(HisuTSSCAPI.class);

	// 配置路径
	private String confFile;

	private ResourceBundle resourceBundle; // 资源文件

	private String appID;

	private int loadConfigType = 0; // 1 资源文件配置 2单一HSM 3多HSM 其他 配置文件

	// 单个HSM
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * Pool size and link type are only passed when loadConfigType is 2 or 3; the other modes take
	 * them from the resource bundle or the config file.
	 */
	private int connNum = 10;
	private int connType = 1;

	// 多HSM
	private String[] ipArray;
	/**
	 * In mode 3 only ipArray's length is passed as the HSM count, so portArray and hsmMsgLenArray
	 * are kept at least as long as ipArray.
	 */
	private int[] portArray;
	private int[] hsmMsgLenArray;

	
	// 国密SDNS SM4加密 9026
	public HisuTSSCAPIResult encryptDataSDNS_sm4(String designID, String nodeID, String keyModelID, String encMode,
			String padMode, int outFmt, byte[] plainText, String IV) throws Exception {
		// Only cipherText is read back; the HSM does the SM4 work, so the key never leaves it.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("encMode", encMode);
		hau.addArgument("padMode", padMode);
		hau.addArgument("outFmt", outFmt);
		hau.addArgument("IV", IV);
		hau.addArgument("plainText", plainText);
		hau.addArgumentHeader(this.appID, 9026);

		byte bitPackageBuf[] = hau.getB();

		// A new HisuCommWithHsm is built on every call, so a change to the mode fields takes
		// effect on the next request without rebuilding this object.
		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if (this.loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		} else if (this.loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum,
					this.connType);
		} else {
			comm = new HisuCommWithHsm(this.confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// A negative return code skips field parsing and leaves cipherText unset, while errCode
		// and errMsg still report the failure to the caller.
		if (ret.getRetCode() >= 0) {
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cipherText");
			result.setCipherText(cipherText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	// 国密SDNS SM4解密 9027
	public HisuTSSCAPIResult decryptDataSDNS_sm4(String designID, String nodeID, String keyModelID, String encMode,
			String padMode, int inFmt, String IV, String cipherText) throws Exception {
		// Mirrors the 9026 request, but sends inFmt and cipherText and reads back plainText.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("encMode", encMode);
		hau.addArgument("padMode", padMode);
		hau.addArgument("inFmt", inFmt);
		hau.addArgument("IV", IV);
		hau.addArgument("cipherText", cipherText);
		hau.addArgumentHeader(this.appID, 9027);

		byte bitPackageBuf[] = hau.getB();

		HisuCommWithHsm comm = null;	    	
		if (this.loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if (this.loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		} else if (this.loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum,
					this.connType);
		} else {
			comm = new HisuCommWithHsm(this.confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if (ret.getRetCode() >= 0) {
			String plainText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "plainText");
			result.setPlainText(plainText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	// 公钥加密导入AES密钥  9028
	public HisuTSSCAPIResult importAesKeyByPublicKeySDNS(String designID, String nodeID,
			String keyModelID, String designID01, String nodeID01, String keyModelID01, int inFmt, String cipherKey,
			String IV) throws Exception {
		// The import request returns no data fields, so only errCode and errMsg are filled in.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("designID01", designID01);
		hau.addArgument("nodeID01", nodeID01);
		hau.addArgument("keyModelID01", keyModelID01);
		hau.addArgument("inFmt", inFmt);
		hau.addArgument("IV", IV);
		hau.addArgument("cipherKey", cipherKey);
		hau.addArgumentHeader(this.appID, 9028);

		byte bitPackageBuf[] = hau.getB();

		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if (this.loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		} else if (this.loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum,
					this.connType);
		} else {
			comm = new HisuCommWithHsm(this.confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
    
	// 公钥加密AES密钥加密数据 9029
	public HisuTSSCAPIResult encryptDataSDNS_aes(String designID, String nodeID, String keyModelID, String encMode,
			String padMode, int outFmt, byte[] plainText, String IV) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("encMode", encMode);
		hau.addArgument("padMode", padMode);
		hau.addArgument("outFmt", outFmt);
		hau.addArgument("IV", IV);
		hau.addArgument("plainText", plainText);
		hau.addArgumentHeader(this.appID, 9029);

		byte bitPackageBuf[] = hau.getB();

		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if (this.loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		} else if (this.loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum,
					this.connType);
		} else {
			comm = new HisuCommWithHsm(this.confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if (ret.getRetCode() >= 0) {
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cipherText");
			result.setCipherText(cipherText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	// 公钥加密AES密钥解密数据 9030
    public HisuTSSCAPIResult decryptDataSDNS_aes(String designID, String nodeID, String keyModelID, String encMode,
			String padMode, int inFmt, String IV, String cipherText) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("encMode", encMode);
		hau.addArgument("padMode", padMode);
		hau.addArgument("inFmt", inFmt);
		hau.addArgument("IV", IV);
		hau.addArgument("cipherText", cipherText);
		hau.addArgumentHeader(this.appID, 9030);

		byte bitPackageBuf[] = hau.getB();

		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if (this.loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		} else if (this.loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum,
					this.connType);
		} else {
			comm = new HisuCommWithHsm(this.confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if (ret.getRetCode() >= 0) {
			String plainText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "plainText");
			result.setPlainText(plainText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	// SDNS AES加密：先由加密机解出AES密钥，再在本地加密数据
	public HisuTSSCAPIResult encryptDataSDNS_aes_s(String designID, String nodeID, String keyModelID, String encMode,
			String padMode, int outFmt, String cipherKey,String IV, byte[] plainText) throws Exception {
		
		// Unlike 9029, the key is only unwrapped on the HSM and the data is encrypted in this JVM.
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		String cipherkeyStr="";
		// cipherKey arrives as Base64 and is turned into hex text before it is sent to the HSM.
		byte[] encryptedKey = HisuBase64.decode(cipherKey.getBytes(), 2);
		cipherkeyStr = HisuStrFunGrp.byte2hex(encryptedKey);
		HisuTSSCAPIResult decryptKeyResult = this.decryptDataByVKSZBANK(designID, nodeID, keyModelID, "-1", 1,
				cipherkeyStr, padMode, 1);
		String clearTextKey = decryptKeyResult.getClearText();
		// IV is given as hex text, so two characters make one byte: 32 hex characters give a
		// 16-byte IV.
		IvParameterSpec iv = new IvParameterSpec(HisuStrFunGrp.aschex_to_bcdhex(IV));
		byte[] tmpByte=AESUtils.generateAesSecretKey().getEncoded();
		HisuTSSCAPI.logger.debug(new StringBuilder().append("keygen bcdHex: ")
				.append(new String(tmpByte)).toString());
		HisuTSSCAPI.logger.debug(new StringBuilder().append("keygen bcdHex: ")
				.append(new String(HisuStrFunGrp.bcdhex_to_aschex(tmpByte))).toString());
		// The unwrapped key is returned as hex text and converted the same way, so 32 hex
		// characters give a 16-byte AES key.
		SecretKey key = new SecretKeySpec(HisuStrFunGrp.aschex_to_bcdhex(clearTextKey), "AES");
		
		InputStream inputStream = new ByteArrayInputStream(plainText);
		OutputStream outputStream = new ByteArrayOutputStream();
		AESUtils.encryptAes(inputStream, outputStream, key, iv);
		HisuTSSCAPI.logger.debug(new StringBuilder().append("encryptOuput str: ")
				.append(HisuStrFunGrp.bcdhex_to_aschex(outputStream.toString().getBytes()))
				.toString());
		
		String cipherText;
		// outFmt 1 gives Base64 once, outFmt 2 applies Base64 twice, and any other value gives hex
		// text.
		if(outFmt==1) {
			byte[] outputOfEnc = HisuBase64.encode(outputStream.toString().getBytes(), 2);
			cipherText = new String(outputOfEnc);
			result.setCipherText(cipherText);
		}else if(outFmt==2) {
			byte[] outputOfEnc = HisuBase64.encode(outputStream.toString().getBytes(), 2);
			cipherText = new String(HisuBase64.encode(outputOfEnc,2));
			result.setCipherText(cipherText);
		}else {
			cipherText = HisuStrFunGrp.bcdhex_to_aschex(outputStream.toString().getBytes());
			result.setCipherText(cipherText);
		}
		// Success is reported unconditionally; a failure here surfaces as a thrown exception
		// rather than as an error code.
		result.setErrCode(0);
		result.setErrMsg("");
		return result;
	}
	
	// SDNS AES解密：先由加密机解出AES密钥，再在本地解密数据
    public HisuTSSCAPIResult decryptDataSDNS_aes_s(String designID, String nodeID, String keyModelID, String encMode,
			String padMode, int inFmt, String IV, String cipherKey,byte[] cipherText) throws Exception {
    	HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		String cipherkeyStr="";
		// The key is unwrapped exactly as in encryptDataSDNS_aes_s, so both methods have to
		// receive the same cipherKey and padMode for a round trip.
		byte[] encryptedKey = HisuBase64.decode(cipherKey.getBytes(), 2);
		cipherkeyStr = HisuStrFunGrp.byte2hex(encryptedKey);
		HisuTSSCAPIResult decryptKeyResult = this.decryptDataByVKSZBANK(designID, nodeID, keyModelID, "-1", 1,
				cipherkeyStr, padMode, 1);
		String clearTextKey = decryptKeyResult.getClearText();
		IvParameterSpec iv = new IvParameterSpec(HisuStrFunGrp.aschex_to_bcdhex(IV));
		SecretKey key = new SecretKeySpec(HisuStrFunGrp.aschex_to_bcdhex(clearTextKey), "AES");
		byte[] binCipher;
		// inFmt 1 and 2 undo one or two layers of Base64, matching outFmt 1 and 2 on the encrypt
		// side.
		if(inFmt==1) {
			binCipher=HisuBase64.decode(cipherText, 2);
		}else if(inFmt==2) {
			binCipher=HisuBase64.decode(HisuBase64.decode(cipherText, 2), 2);
		}else {
			binCipher=HisuStrFunGrp.byte2hex(cipherText).getBytes();
		}
		InputStream inputStream=new ByteArrayInputStream(binCipher);
		OutputStream outputStream = new ByteArrayOutputStream();

        AESUtils.decryptAes(inputStream,outputStream, key, iv);
        result.setPlainText(outputStream.toString());
        result.setErrCode(0);
		result.setErrMsg("");
		return result;
	}
	/**
	 * Service 1410 GCM encryption. It returns both ciphertext and tag, and each of them may hold
	 * several values joined by sepChar.
	 */
	private HisuTSSCAPIResult gcmEncryptDataOld(String designID, String nodeID, String keyModelID, String encMode,
			String dispFactor, int algFlag, int outFmt, String IV, String addData, String sepChar, byte[] clearText,
			int lenOfClearText) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("encMode", encMode);
		hau.addArgument("dispFactor", dispFactor);
		hau.addArgument("algFlag", algFlag);
		// The HSM is always asked for its default hex output whatever the caller's outFmt, and the
		// re-encoding is done locally below.
		hau.addArgument("outFmt", "1");
		hau.addArgument("IV", IV);
		hau.addArgument("addData", addData);
		hau.addArgument("sepChar", sepChar);
		hau.addArgument("clearText", clearText);
		hau.addArgumentHeader(this.appID, 1410);

		byte bitPackageBuf[] = hau.getB();

		HisuCommWithHsm comm = null;
		if (this.loadConfigType == 1) {
			comm = new HisuCommWithHsm(this.resourceBundle);
		} else if (this.loadConfigType == 2) {
			comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
		} else if (this.loadConfigType == 3) {
			comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum,
					this.connType);
		} else {
			comm = new HisuCommWithHsm(this.confFile);
		}

		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		if (ret.getRetCode() >= 0) {
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCipherText);
			String tmpCipherText = "";
			// 加密机返回HEX；outFmt=2 转为Base64，outFmt=3 转为URL安全Base64，其他原样返回
			if (sepChar != null && sepChar.length() > 0 && cipherText.contains(sepChar)) {
				// Pattern.quote makes sepChar match literally; an unquoted "|" or "." would be
				// read as a regex and split at the wrong places. split also drops trailing empty
				// pieces.
				String cipherArray[] = cipherText.split(Pattern.quote(sepChar));
				for (int index = 0; index < cipherArray.length; index++) {
					Base64 cMbase64 = null;
					if(outFmt==2) {
						cMbase64 = new Base64();
						String tmp = new String(cMbase64.encode(HisuStrFunGrp.aschex_to_bcdhex(cipherArray[index])));
						// The separator is put back only before the second and later pieces. For
						// example, "A1B2|C3D4" with outFmt 2 gives the Base64 of each part joined
						// by "|".
						if (index > 0) {
							tmpCipherText += (sepChar + tmp);
						} else {
							tmpCipherText += tmp;
						}
					}else if(outFmt==3) {
						org.apache.commons.codec.binary.Base64 cMbase64AsApache=null;
						cMbase64AsApache = new org.apache.commons.codec.binary.Base64();
						// The URL-safe encoding uses '-' and '_' and leaves out '=' padding, so
						// its output can differ in length from the outFmt 2 form.
						String tmp = new String(cMbase64AsApache.encodeBase64URLSafeString(HisuStrFunGrp.aschex_to_bcdhex(cipherArray[index])));
						if (index > 0) {
							tmpCipherText += (sepChar + tmp);
						} else {
							tmpCipherText += tmp;
						}
					}else {
						if (index > 0) {
							tmpCipherText += (sepChar + cipherArray[index]);
						} else {
							tmpCipherText += cipherArray[index];
						}
					}
				}
				result.setCipherText(tmpCipherText);
			} else {// 单个数据 不带分隔符
				if(outFmt==2) {
					Base64 cMbase64 =new Base64();
					String tmp = new String(cMbase64.encode(HisuStrFunGrp.aschex_to_bcdhex(cipherText)));
					result.setCipherText(tmp);
				}else if(outFmt==3) {
					org.apache.commons.codec.binary.Base64 cMbase64AsApache =new org.apache.commons.codec.binary.Base64();
					String tmp = new String(cMbase64AsApache.encodeBase64URLSafeString(HisuStrFunGrp.aschex_to_bcdhex(cipherText)));
					result.setCipherText(tmp);
				}else{
					result.setCipherText(cipherText);
				}
			}

			// The tag goes through the same sepChar split and the same outFmt re-encoding as the
			// ciphertext, so the two lists stay in step.
			String tag = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "tag");
			String tmpTag = "";
			if (sepChar != null && sepChar.length() > 0 && tag.contains(sepChar)) {
				String tagArray[] = tag.split(Pattern.quote(sepChar));
				for (int index = 0; index < tagArray.length; index++) {
					Base64 cMbase64 = null;			
					if(outFmt==2) {
						cMbase64 = new Base64();	
						String tmp = new String(cMbase64.encode(HisuStrFunGrp.aschex_to_bcdhex(tagArray[index])));
						if (index > 0) {
							tmpTag += (sepChar + tmp);
						} else {
							tmpTag += tmp;
						}
					}else if(outFmt==3) {
						org.apache.commons.codec.binary.Base64 cMbase64AsApache=null;
						cMbase64AsApache = new org.apache.commons.codec.binary.Base64();
						String tmp = new String(cMbase64AsApache.encodeBase64URLSafeString(HisuStrFunGrp.aschex_to_bcdhex(tagArray[index])));
						
						if (index > 0) {
							tmpTag += (sepChar + tmp);
						} else {
							tmpTag += tmp;
						}
					}else {
						if (index > 0) {
							tmpTag += (sepChar + tagArray[index]) ;
						} else {
							tmpTag += tagArray[index];
						}
					}
				}
				result.setTag(tmpTag);
			} else {// 单个数据 不带分隔符
				if(outFmt==2) {
					Base64 cMbase64 =new Base64();
					tmpTag = new String(cMbase64.encode(HisuStrFunGrp.aschex_to_bcdhex(tag)));
					result.setTag(tmpTag);
				}else if(outFmt==3) {
					org.apache.commons.codec.binary.Base64 cMbase64AsApache=new org.apache.commons.codec.binary.Base64();
					tmpTag = new String(cMbase64AsApache.encodeBase64URLSafeString(HisuStrFunGrp.aschex_to_bcdhex(tag)));					
					result.setTag(tmpTag);
				}else{
					result.setCipherText(cipherText);
					result.setTag(tag);
				}
			}
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}

	
}
