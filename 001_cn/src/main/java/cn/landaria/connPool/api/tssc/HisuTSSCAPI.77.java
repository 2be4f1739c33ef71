package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuAPIUtil;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;
import org.bouncycastle.util.encoders.Base64;

public class HisuTSSCAPI {
	
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	// 0:from file;1:resourceBundle;2:string;3:array(多条TCP连接)
	private int loadConfigType = 0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	private int connNum = 10;
	private int connType = 1;
	// 多条TCP连接
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;
	
	/**
	 * Clear text of 1024 bytes or less goes out in one request through gcmEncryptDataOld. Longer
	 * text is split, and lenOfClearText is then ignored in favour of clearText.length.
	 */
	public HisuTSSCAPIResult gcmEncryptData(String designID, String nodeID, String keyModelID, String encMode, String dispFactor
			, int algFlag, int outFmt, String IV, String addData, String sepChar, byte[] clearText, int lenOfClearText) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		//先判断数据长度
		if (clearText.length<=1024) {
			//调用原有接口
			return gcmEncryptDataOld(designID, nodeID, keyModelID, encMode, dispFactor, algFlag, outFmt, IV, addData, sepChar, clearText, lenOfClearText);
		}else {
			// Clear text is cut into 1024-byte segments and loopTime is rounded up. For example,
			// 2500 bytes gives loopTime 3 and endBlock 452, so the segments are 1024, 1024 and 452
			// bytes.
			int loopTime = clearText.length/1024;
			int endBlock = clearText.length%1024;
			if (endBlock!=0) {
				loopTime += 1;
			}else {
				// On an exact multiple, such as 2048 bytes, the last segment is a full 1024 bytes
				// rather than an empty one.
				endBlock=1024;
			}
			HisuServiceFldPack fldPack = new HisuServiceFldPack();
			//建立和密码机的连接
			HisuCommWithHsm comm = null;
			// A new connection object is made per call. Type 1 uses the resource bundle, 2 a
			// single address, 3 parallel arrays counted by ipArray.length, and anything else
			// confFile.
			if (loadConfigType==1) {
				comm = new HisuCommWithHsm(resourceBundle);
			}else if (loadConfigType==2) {
				comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
			}else if (loadConfigType==3) {
				comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
			}else {
				comm = new HisuCommWithHsm(confFile);
			}
			//建立返回数据
			String cipherText = "";
			String ctx1 = "";
			String ctx2 = "";
			//拆包发送
			for (int index=0;index<loopTime;index++) {
				//拼接发送包
				HisuAPIUtil hau = new HisuAPIUtil();
				hau.addArgument("designID", designID);
				hau.addArgument("nodeID", nodeID);
				hau.addArgument("keyModelID", keyModelID);
				hau.addArgument("encMode", encMode);
				hau.addArgument("dispFactor", dispFactor);
				hau.addArgument("algFlag", algFlag);
				// Each segment is requested as hex so the pieces can be joined as strings. The
				// caller's outFmt is applied once, to the joined result.
				hau.addArgument("outFmt", "1");
				hau.addArgument("IV", IV);
				hau.addArgument("addData", addData);
				hau.addArgument("sepChar", sepChar);
				hau.addArgument("segment", 1);
				byte[] tmpBytes = null;
				// segmentId 1 marks only the final segment and 0 marks every earlier one. segment
				// 1 is sent on every request of this path.
				if (index==loopTime-1) {
					tmpBytes = new byte[endBlock];
					System.arraycopy(clearText, index*1024, tmpBytes, 0, endBlock);
					hau.addArgument("segmentId", 1);
					hau.addArgument("clearText", tmpBytes);
				}else {
					tmpBytes = new byte[1024];
					System.arraycopy(clearText, index*1024, tmpBytes, 0, 1024);
					hau.addArgument("segmentId", 0);
					hau.addArgument("clearText", tmpBytes);
				}
				// ctx1 and ctx2 start empty and are replaced by each response's values before the
				// next segment is built, so segments have to go out strictly in order.
				hau.addArgument("ctx1", ctx1);
				hau.addArgument("ctx2", ctx2);
				hau.addArgumentHeader(appID, 1410);
				byte[] bitPackageBuf = hau.getB();
				//发送查询包得到相应的包，并解开（会自动添加业务包头2字节）
				MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
				// A failed segment returns at once with its code and message, and the cipher text
				// gathered so far is dropped.
				if (ret.getRetCode()<0) {
					result.setErrCode(ret.getRetCode());
					result.setErrMsg(ret.getRetErrMsg());
					return result;
				}else {
					//连接cipherText
					cipherText += fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
					ctx1 = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "ctx1");
					ctx2 = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "ctx2");
				}
			}
			//返回结果
			if (outFmt==2) {
				Base64 encoder = new Base64();
				String tmp = new String(Base64.encode(HisuStrFunGrp.aschex_to_bcdhex(cipherText)));
				result.setCipherText(tmp);
			}else if (outFmt==3) {
				org.apache.commons.codec.binary.Base64 encoder = new org.apache.commons.codec.binary.Base64();
				// encodeBase64URLSafeString gives URL-safe Base64 without padding. outFmt 2 gives
				// standard Base64, and any other value leaves hex.
				String tmp = new String(org.apache.commons.codec.binary.Base64.encodeBase64URLSafeString(HisuStrFunGrp.aschex_to_bcdhex(cipherText)));
				result.setCipherText(tmp);
			}else {
				result.setCipherText(cipherText);
			}
		}
		return result;
	}
	
	/**
	 * This sends a single request. The cipher text and tag are turned into hex because the HSM
	 * takes hex, which is why inFmt is always sent as "1".
	 */
	private HisuTSSCAPIResult gcmDecryptDataOld(String designID, String nodeID, String keyModelID, String encMode, String dispFactor
			, int algFlag, int inFmt, String IV, String sepChar, String cipherText, String addData, String tag) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		HisuAPIUtil hau = new HisuAPIUtil();
		hau.addArgument("designID", designID);
		hau.addArgument("nodeID", nodeID);
		hau.addArgument("keyModelID", keyModelID);
		hau.addArgument("encMode", encMode);
		hau.addArgument("dispFactor", dispFactor);
		hau.addArgument("algFlag", algFlag);
		hau.addArgument("inFmt", "1");
		hau.addArgument("IV", IV);
		hau.addArgument("addData", addData);
		hau.addArgument("sepChar", sepChar);
		//密文输入格式转换（HSM接收16进制）
		String tmpCipherText = "";
		if (sepChar!=null && sepChar.length()>0 && cipherText.contains(sepChar)) {
			//分片消息
			String[] cipherArray = cipherText.split(sepChar);
			for (int index=0;index<cipherArray.length;index++){
				if (inFmt==2) {
					Base64 decoder = new Base64();
					String tmp = new String(HisuStrFunGrp.bcdhex_to_aschex(Base64.decode(cipherArray[index])));
					//分隔符出现在分段间
					if (index>0) {
						tmpCipherText += sepChar+tmp;
					}else {
						tmpCipherText += tmp;
					}
				} else if (inFmt==3) {
					org.apache.commons.codec.binary.Base64 decoder = new org.apache.commons.codec.binary.Base64();
					String tmp = new String(HisuStrFunGrp.bcdhex_to_aschex(org.apache.commons.codec.binary.Base64.decodeBase64(cipherArray[index])));
					if (index>0) {
						tmpCipherText += sepChar+tmp;
					}else {
						tmpCipherText += tmp;
					}
				}else {
					if (index>0) {
						tmpCipherText += sepChar+cipherArray[index];
					}else {
						tmpCipherText += cipherArray[index];
					}
				}
			}
		}else {
			if (inFmt==2) {
				Base64 decoder = new Base64();
				tmpCipherText = new String(HisuStrFunGrp.bcdhex_to_aschex(Base64.decode(cipherText)));
			} else if (inFmt==3) {
				org.apache.commons.codec.binary.Base64 decoder = new org.apache.commons.codec.binary.Base64();
				tmpCipherText = new String(HisuStrFunGrp.bcdhex_to_aschex(org.apache.commons.codec.binary.Base64.decodeBase64(cipherText)));
			}else {
				tmpCipherText = cipherText;
			}
		}
		hau.addArgument("cipherText", tmpCipherText);
		//TAG输入格式转换（HSM接收16进制）
		String tmpTag = "";
		// tag must be non-null whenever sepChar is non-empty, because contains is called on it.
		if (sepChar!=null && sepChar.length()>0 && tag.contains(sepChar)) {
			//分片消息
			String[] tagArray = tag.split(sepChar);
			for (int index=0;index<tagArray.length;index++){
				if (inFmt==2) {
					Base64 decoder = new Base64();
					String tmp = new String(HisuStrFunGrp.bcdhex_to_aschex(Base64.decode(tagArray[index])));
					if (index>0) {
						tmpTag += sepChar+tmp;
					}else {
						tmpTag += tmp;
					}
				} else if (inFmt==3) {
					org.apache.commons.codec.binary.Base64 decoder = new org.apache.commons.codec.binary.Base64();
					String tmp = new String(HisuStrFunGrp.bcdhex_to_aschex(org.apache.commons.codec.binary.Base64.decodeBase64(tagArray[index])));
					if (index>0) {
						tmpTag += sepChar+tmp;
					}else {
						tmpTag += tmp;
					}
				}else {
					if (index>0) {
						tmpTag += sepChar+tagArray[index];
					}else {
						tmpTag += tagArray[index];
					}
				}
			}
		}else {
			if (inFmt==2) {
				Base64 decoder = new Base64();
				tmpTag = new String(HisuStrFunGrp.bcdhex_to_aschex(Base64.decode(tag)));
			} else if (inFmt==3) {
				org.apache.commons.codec.binary.Base64 decoder = new org.apache.commons.codec.binary.Base64();
				tmpTag = new String(HisuStrFunGrp.bcdhex_to_aschex(org.apache.commons.codec.binary.Base64.decodeBase64(tag)));
			}else {
				tmpTag = tag;
			}
		}
		hau.addArgument("tag", tmpTag);
		hau.addArgumentHeader(appID, 1411);
		byte[] bitPackageBuf = hau.getB();
		HisuCommWithHsm comm = null;
		if (loadConfigType==1) {
			comm = new HisuCommWithHsm(resourceBundle);
		}else if (loadConfigType==2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}else if (loadConfigType==3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}else {
			comm = new HisuCommWithHsm(confFile);
		}
		//发送查询包得到相应的包，并解开（会自动添加业务包头2字节）
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		//处理返回包
		if (ret.getRetCode()>=0) {
			String plainText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagClearText);
			result.setPlainText(plainText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
	/**
	 * The cipher text is first brought to hex to measure it. 2048 hex characters equal 1024 bytes,
	 * the same segment size as encryption. The short path is handed the original cipherText, since
	 * it does its own conversion.
	 */
	public HisuTSSCAPIResult gcmDecryptData(String designID, String nodeID, String keyModelID, String encMode, String dispFactor
			, int algFlag, int inFmt, String IV, String sepChar, String cipherText, String addData, String tag) throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		String tmpCipherText = "";
		if (inFmt==2) {
			Base64 decoder = new Base64();
			tmpCipherText = new String(HisuStrFunGrp.bcdhex_to_aschex(Base64.decode(cipherText)));
		} else if (inFmt==3) {
			org.apache.commons.codec.binary.Base64 decoder = new org.apache.commons.codec.binary.Base64();
			tmpCipherText = new String(HisuStrFunGrp.bcdhex_to_aschex(org.apache.commons.codec.binary.Base64.decodeBase64(cipherText)));
		}else {
			tmpCipherText = cipherText;
		}
		if (tmpCipherText.length()<=2048) {
			//调用原接口
			return gcmDecryptDataOld(designID, nodeID, keyModelID, encMode, dispFactor
					, algFlag, inFmt, IV, sepChar, cipherText, addData, tag);
		}else {
			// For example, 5000 hex characters gives loopTime 3: two 2048-character segments, then
			// substring(4096) for the last 904. The last segment always takes the rest of the
			// string, so endBlock is not read below.
			int loopTime = tmpCipherText.length()/2048;
			int endBlock = tmpCipherText.length()%2048;
			if (endBlock!=0) {
				loopTime += 1;
			}else {
				endBlock=1024;
			}
			HisuServiceFldPack fldPack = new HisuServiceFldPack();
			//建立和密码机的连接
			HisuCommWithHsm comm = null;
			if (loadConfigType==1) {
				comm = new HisuCommWithHsm(resourceBundle);
			}else if (loadConfigType==2) {
				comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
			}else if (loadConfigType==3) {
				comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
			}else {
				comm = new HisuCommWithHsm(confFile);
			}
			//建立返回数据
			String plainText = "";
			String ctx1 = "";
			String ctx2 = "";
			//拆包发送
			for (int index=0;index<loopTime;index++) {
				//拼接发送包
				HisuAPIUtil hau = new HisuAPIUtil();
				hau.addArgument("designID", designID);
				hau.addArgument("nodeID", nodeID);
				hau.addArgument("keyModelID", keyModelID);
				hau.addArgument("encMode", encMode);
				hau.addArgument("dispFactor", dispFactor);
				hau.addArgument("algFlag", algFlag);
				hau.addArgument("inFmt", "1");
				hau.addArgument("IV", IV);
				hau.addArgument("addData", addData);
				// In this path the cipher text is cut by length alone, so sepChar is sent empty.
				hau.addArgument("sepChar", "");
				hau.addArgument("segment", 1);
				// The whole tag goes with every segment.
				hau.addArgument("tag", tag);
				if (index==loopTime-1) {
					hau.addArgument("segmentId", 1);
					hau.addArgument("cipherText", tmpCipherText.substring(index*2048));
				}else {
					hau.addArgument("segmentId", 0);
					hau.addArgument("cipherText", tmpCipherText.substring(index*2048, (index+1)*2048));
				}
				hau.addArgument("ctx1", ctx1.getBytes());
				hau.addArgument("ctx2", ctx2.getBytes());
				hau.addArgumentHeader(appID, 1411);
				byte[] bitPackageBuf = hau.getB();
				//发送查询包得到相应的包，并解开（会自动添加业务包头2字节）
				MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
				if (ret.getRetCode()<0) {
					result.setErrCode(ret.getRetCode());
					result.setErrMsg(ret.getRetErrMsg());
					return result;
				}else {
					//连接plainText
					plainText += fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagClearText);
					// Context is kept only from responses to non-final segments, because no later
					// request uses the last one.
					if (index!=loopTime-1) {
						ctx1 = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "ctx1");
						ctx2 = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "ctx2");
					}
				}
			}
			//返回结果
			result.setPlainText(plainText);
		}
		return result;
	}
	
	/**
	 * The packet is built by hand: appID, the fixed "000013091", a printCStyle(3, 5) field, then
	 * tagged fields. accNo is a fixed value, not taken from the caller.
	 */
	public HisuTSSCAPIResult decryptPinByZPK_sdns(String designID, String nodeID, String keyModelID, String ciperPin)throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		//组包
		String packageBuf = new String();
		int offset = 0;
		String accNo = "6223220000000000";
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000013091";
		offset += 9;
		packageBuf += fldPack.printCStyle(3, 5);
		offset += 3;
		// Each field length is the byte count in HisuDataCharacterSet's charset.
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin, ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		// The packet is encoded as GBK, so the field lengths above match only where that charset
		// and GBK agree on the value's bytes.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		//准备密码机连接
		HisuCommWithHsm comm = null;
		if (loadConfigType==1) {
			comm = new HisuCommWithHsm(resourceBundle);
		}else if (loadConfigType==2) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		}else if (loadConfigType==3) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		}else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		// The PIN is read only on a strictly positive code. A code of 0 returns no plain text,
		// with errCode 0.
		if (ret.getRetCode()>0) {
			String plainPin = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPlainPin);
			result.setPlainText(plainPin);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
	}
	
}
