package hisu.ConnPool.TSSCAPI;

/**
 * Each public method builds one request as appID, "00001", a transaction code and a 3-wide field
 * count, then tagged fields. It sends the request through a helper built from confFile and copies
 * the reply into a HisuTSSCAPIResult.
 */
@Deprecated
public class HisuTSSCAPI {
	private String confFile;// 和HSM交易使用的配置文件
	private String appID;// 通讯应用ID

	//根据ZPK计算PIN密文的服务函数
	public HisuTSSCAPIResult calculateCipherPinByZPK(String designID, // 密钥树标识
			String nodeID,// 节点标识
			String keyModelID, // 加密模式
			String accNo, // 帐号
			String plainPin) // PIN明文
			throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult(); // 最终的返回结果
		HisuServiceFldPack fldPack = new HisuServiceFldPack();// HSM报文的打包解包工具
		String packageBuf = ""; // 打包内容缓冲区
		int offset = 0;// 打包的数据偏移量

		// 添加交易/子交易/包字段数量
		String strHeader = appID + // APPID
				"00001" + "2051" + // 交易码
				fldPack.printCStyle(3, 5);

		// The count 5 in the header matches the five fields appended below: designID, nodeID,
		// keyModelID, accNo and plainPin. Adding or dropping a field means changing the count as
		// well.
		packageBuf = packageBuf + strHeader;
		offset += strHeader.length();

		// 密钥密文的密钥树标识，长度+密钥内容
		String strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		// The length given to putFldIntoStr is the byte count in the configured charset, not the
		// char count; the two differ once a value holds multi-byte characters. Every string
		// parameter is dereferenced by getBytes, so a null argument throws NullPointerException
		// before anything is sent.
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 密钥密文的节点标识，长度+节点密文内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 秘钥密文的加密模式标识，长度+加密模式内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 帐号的表示，长度+帐号内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
				accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 明文PIN的标识，长度+明文PIN
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainPin,
				plainPin,
				plainPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// A new helper is built from confFile on every call; this class holds no connection
		// between calls.
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);// 和HSM交易的通讯工具
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);// 往HSM发报文，并收到返回报文
		// A positive return code is passed on as the reply length for parsing, so fields are read
		// only then. On zero or a negative code, the result holds just the code and message, with
		// no PIN block.
		if (ret.getRetCode() > 0){
			String cipher=fldPack.readFldFromStr(ret.getRetStr(),
					ret.getRetCode(),
					HisuServiceFldTagDef.conPackFldTagCiperPin); //返回密文PIN
			result.setPinBlock(cipher);
		}
		// The code is copied on success too, so a positive errCode here is the same value that was
		// used as the reply length above.
		result.setErrCode(ret.getRetCode());// 设置错误码
		result.setErrMsg(ret.getRetErrMsg());// 设置错误码的解释信息
		return result;
	}
	
	//生成第三方RSA密钥对的服务函数
	public HisuTSSCAPIResult genThirdPartyRSA(String designID, // 密钥树标识
			String nodeID, // 节点标识
			String keyModelID, // 加密模式
			int lenOfRSA, // RSA长度
			int exponentOfPK, // 公钥的RSA指数
			String designID01, // 密钥树标识
			String nodeID01, // 节点标识
			String keyModelID01, // 加密模式
			int encMode) // 加密方式
			throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();	//最终的返回结果
		HisuServiceFldPack fldPack = new HisuServiceFldPack(); // HSM报文的打包解包工具
		String strEncMode=new String();
		String packageBuf = ""; //打包内容缓冲区
		int offset = 0;// 打包的数据偏移量

		// 添加交易/子交易/包字段数量
		String strHeader = appID + // APPID
				"00001" + "5051" + // 交易码
				fldPack.printCStyle(3, 9);

		// The count 9 covers three tree fields for the generated pair, RSA length, exponent, three
		// tree fields for the working key, and encMode.
		packageBuf = packageBuf + strHeader;
		offset += strHeader.length();

		// 保护本次生成的RSA密钥对的密钥密文的密钥树标识，长度+密钥内容
		String strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 保护本次生成的RSA密钥对的密钥密文的节点标识，长度+密钥内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 保护本次生成的RSA密钥对的密钥密文的加密模式，长度+密钥内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 本次密钥对的RSA长度，长度+数据内容
		String strLenOfRSA=String.valueOf(lenOfRSA);
		// The RSA length travels as decimal text. For example, 2048 becomes "2048" with a length
		// of 4.
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagLenOfRSA, strLenOfRSA,
				strLenOfRSA.getBytes(
						HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 本次密钥对的RSA指数，长度+密钥内容
		String strExponentOfPK=String.valueOf(exponentOfPK);
		// The exponent travels as decimal text too. For example, 65537 becomes "65537" with a
		// length of 5.
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagExponentOfPK, strExponentOfPK,
				strExponentOfPK.getBytes(
						HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 工作密钥密文的密钥树标识，长度+密钥内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 工作密钥密文的节点标识，长度+密钥内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 工作密钥密文的加密模式，长度+密钥内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// 公钥或私钥的加密方式，固定一个字节
		strEncMode = fldPack.printCStyle(1, encMode);
		// Unlike the numeric fields above, encMode is rendered through printCStyle with width 1,
		// matching the one-byte field.
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,
				strEncMode,
				strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		HisuCommWithHsm comm = new HisuCommWithHsm(confFile); // 和HSM交易的通讯工具
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf); // 往HSM发报文，并收到返回报文
		// All seven parts are read from the same reply using the same length. D, P, Q, DMP1, DMQ1
		// and IQMP belong to the private key, and PKByDER is the public key.
		if (ret.getRetCode() > 0) {
			//私钥的D
			String dOfVK = fldPack.readFldFromStr(ret.getRetStr(),
							ret.getRetCode(),
							HisuServiceFldTagDef.conPackFldTagDOfVK);
			result.setdOfVK(dOfVK);
			
			//私钥的P
			String pOfVK = fldPack.readFldFromStr(ret.getRetStr(), 
						ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagPOfVK);
			result.setpOfVK(pOfVK);
			
			//私钥的Q
			String qOfVK = fldPack.readFldFromStr(ret.getRetStr(), 
						ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagQOfVK);
			result.setQOfVK(qOfVK);
			
			//私钥的DMP1
			String dmp1OfVK = fldPack.readFldFromStr(ret.getRetStr(), 
						ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagDmp1OfVK);
			result.setDmp1OfVK(dmp1OfVK);
			
			//私钥的DMQ1
			String dmq1OfVK = fldPack.readFldFromStr(ret.getRetStr(), 
						ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagDmq1OfVK);
			result.setDmq1OfVK(dmq1OfVK);
			
			//私钥的IQMP
			String iqmpOfVK = fldPack.readFldFromStr(ret.getRetStr(), 
						ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagIqmpOfVK);
			result.setIqmpOfVK(iqmpOfVK);
			 
			//DER编码的公钥
			String PKByDER = fldPack.readFldFromStr(ret.getRetStr(), 
						ret.getRetCode(),
						HisuServiceFldTagDef.conPackFldTagPKByDER);
			result.setPKByDER(PKByDER);
		}
		result.setErrCode(ret.getRetCode()); // 设置错误码
		result.setErrMsg(ret.getRetErrMsg());// 设置错误码的解释信息
		return result;
	}
	
	/**
	 * 第三方校验TC的服务函数
	 */
	public HisuTSSCAPIResult verifyTC(String designID, //密钥树标识
				String nodeID, //节点标识
				String keyModelID, //加密模式
				String keyIndex, //密钥索引
				String UDKGene, //由应用生成的UDK分散因子
				String SKGene, // 由应用生成的SK计算因子
				String dataToTC, //计算TC的数据域
				String TC) //TC数据
		 throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();	//最终的返回结果
		HisuServiceFldPack fldPack = new HisuServiceFldPack(); // HSM报文的打包解包工具

		String packageBuf = ""; //打包内容缓冲区
		int offset = 0;// 打包的数据偏移量

		// 添加交易/子交易/包字段数量
		String strHeader = appID + // APPID
				"00001" + "9011" + // 交易码
				fldPack.printCStyle(3, 8);

		// The count 8 matches the eight fields appended below, from designID through TC.
		packageBuf = packageBuf + strHeader;
		offset += strHeader.length();

		//密钥树标识，长度+内容
		String strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//节点标识，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//加密模式，长度+内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//密钥索引，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,
				keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//UDK分散因子，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene,
				UDKGene,
				UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//SK计算因子，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene,
				SKGene,
				SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//TC数据域，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToTC,
				dataToTC,
				dataToTC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//TC数据，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagTC,
				TC,
				TC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		HisuCommWithHsm comm = new HisuCommWithHsm(confFile); // 和HSM交易的通讯工具
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf); // 往HSM发报文，并收到返回报文
		// No reply field is read here. The outcome of the TC check is carried only by the return
		// code and message.
		result.setErrCode(ret.getRetCode()); // 设置错误码
		result.setErrMsg(ret.getRetErrMsg());// 设置错误码的解释信息
		return result;
	}
	
	/**
	 * 第三方实现验证ARQC,然后生成ARPC
	 */
	public HisuTSSCAPIResult verifyARQCThenGenARPC(String designID, //密钥树标识
				String nodeID, //节点标识
				String keyModelID, //加密模式
				String keyIndex, //密钥索引
				String UDKGene, //由应用生成的UDK分散因子
				String SKGene, // 由应用生成的SK计算因子
				String dataToARQC, //计算ARQC的数据域
				String ARQC, //应用返回的ARQC数据
				String ARC) //ARC数据
		 throws Exception {
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();	//最终的返回结果
		HisuServiceFldPack fldPack = new HisuServiceFldPack(); // HSM报文的打包解包工具

		String packageBuf = ""; //打包内容缓冲区
		int offset = 0;// 打包的数据偏移量

		// 添加交易/子交易/包字段数量
		String strHeader = appID + // APPID
				"00001" + "9021";// 交易码
		// The count written here must equal the number of fields appended below. If dataToARQC is
		// null or empty, 8 fields are sent: designID, nodeID, keyModelID, keyIndex, UDKGene,
		// SKGene, ARQC and ARC. Otherwise 9 are sent. This test must stay identical to the one
		// guarding the optional field further down.
		if(dataToARQC != null && dataToARQC.length() > 0) //有ARQC数据域时多带一个数据域
			strHeader+= fldPack.printCStyle(3, 9); // 9个数据域
		else
			strHeader += fldPack.printCStyle(3, 8); // 8个数据域

		packageBuf = packageBuf + strHeader;
		offset += strHeader.length();

		//密钥树标识，长度+内容
		String strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//节点标识，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
				nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//加密模式，长度+内容
		strField = fldPack.putFldIntoStr(
				HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//密钥索引，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,
				keyIndex,
				keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//UDK分散因子，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene,
				UDKGene,
				UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		//SK计算因子，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene,
				SKGene,
				SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// This uses the same condition as the header count. When present, the field sits between
		// SKGene and ARQC.
		if(dataToARQC != null && dataToARQC.length() > 0){
			//ARQC数据域，长度+内容
			strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToARQC,
					dataToARQC,
					dataToARQC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + strField;
			offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		//ARQC数据，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagARQC,
				ARQC,
				ARQC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		//ARC数据，长度+内容
		strField = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagARC,
				ARC,
				ARC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + strField;
		offset += strField.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		HisuCommWithHsm comm = new HisuCommWithHsm(confFile); // 和HSM交易的通讯工具
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf); // 往HSM发报文，并收到返回报文
		// The ARPC field is only looked up when the return code is positive. Otherwise the MAC
		// slot of the result is left unset.
		if(ret.getRetCode() > 0){ //从报文里解析出返回的ARPC
			String retdata = fldPack.readFldFromStr(ret.getRetStr(), 
						ret.getRetCode(), 
						HisuServiceFldTagDef.conPackFldTagARPC); // ARPC
			// The returned ARPC is stored through setMAC, so callers read it from the MAC slot of
			// the result.
			result.setMAC(retdata);
		}
		result.setErrCode(ret.getRetCode()); // 设置错误码
		result.setErrMsg(ret.getRetErrMsg());// 设置错误码的解释信息
		return result;
	}
	
	
}
