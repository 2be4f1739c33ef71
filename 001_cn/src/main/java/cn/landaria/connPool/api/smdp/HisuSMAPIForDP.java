/*
 * Builds request packages for a set of card-data-preparation operations, sends each one through
 * HisuCommWithHsm, and copies tagged fields from the reply into a new HisuSMAPIResultForDP. Every
 * request method follows the same path. It starts a string with appID, then a nine-character
 * literal that differs per method, then a three-character field count from printCStyle. It appends
 * each argument as a tagged field through putFldIntoStr in a fixed order, builds a HisuCommWithHsm
 * and calls commWithHsmIn2BytesLen. The constructors fix the connection source through
 * loadConfigType, and the methods keep no other state between calls, so they can be called in any
 * order. main chains several of them, feeding outputs of earlier calls into later ones.
 */
package cn.landaria.connPool.api.smdp;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

/**
 * serverIP, serverPort, timeOut, connNum and appID are public and are read again on every request,
 * so changing them after construction changes the next request. In mode 2 that means the address
 * and connection settings; in any mode it means the appID that heads the package.
 */
public class HisuSMAPIForDP
{
	public String serverIP;
	public int    serverPort;
	public int    timeOut;
	public String appID;
	public int    connNum;
	private String confFile;
	//0:按confFile加载; 2:按serverIP、serverPort连接
	private int loadConfigType = 0;
	private static HisuLog logger = new HisuLog(HisuSMAPIForDP.class);
	
	/**
	 * Only confFile and appID are set here. serverIP, serverPort, timeOut and connNum keep Java
	 * defaults (null and 0). Mode 0: the request methods pass confFile to HisuCommWithHsm.
	 */
	public HisuSMAPIForDP(String confFile,String appID)
	{
		// Nothing about the file is checked or opened here. Each request method hands confFile to
		// HisuCommWithHsm when it runs, so construction cannot fail on a bad path.
		this.confFile = confFile;
		this.appID = appID;
	}
	
	/**
	 * A negative timeOut becomes 10, while zero is kept as given. A connNum of zero or below
	 * becomes 20. confFile stays null with this constructor, which sets mode 2.
	 */
	public HisuSMAPIForDP(String ip,int port,int timeOut,String appID,int connNum)
	{
		// Only stores the address; no connection is made until a request method builds its
		// HisuCommWithHsm from these fields.
		serverIP = ip;
		loadConfigType = 2;
		serverPort = port;
		if(timeOut < 0)
		{
			this.timeOut = 10;
		}else{
			this.timeOut = timeOut;
		}
		this.appID = appID;
		this.connNum = connNum;
		if(connNum > 0)
		{
			this.connNum = connNum;
		}else{
			this.connNum = 20;
		}
	}
	
	
	/**
	 * Unlike the five-argument form, timeOut is stored unchecked, so a negative value passes
	 * through. connNum is always 20, confFile stays null and the mode is 2.
	 */
	public HisuSMAPIForDP(String ip,int port,int timeOut,String appID)
	{
		serverIP = ip;
		loadConfigType = 2;
		serverPort = port;
		this.timeOut = timeOut;
		this.appID = appID;
		this.connNum = 20;
	}
	
	/**
	 * Packs ten fields in this order: the four identifiers of the first key, the four identifiers
	 * ending in 01, UDKGene and encMode. On a positive return code it reads keyValueByKEK and
	 * checkValue. A null String argument makes getBytes throw NullPointerException before anything
	 * is sent. The method never returns null, only the result object it creates at its start.
	 */
	public HisuSMAPIResultForDP genICCUDKSM(
		    String designID,
		    String nodeID,
		    String keyModelID,
		    String keyIndex,
		    String designID01,
		    String nodeID01,
		    String keyModelID01,
		    String keyIndex01,
		    String UDKGene,
		    int encMode) throws Exception
	{
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;
		// appID is read from the field on each call. A null appID is appended as the text "null"
		// and then fails on length(), so no request is sent.
		packageBuf += this.appID;
		offset = offset + this.appID.length();
		// Each of the eight request methods puts a different literal here. expICCKMU sends the
		// same tags as this method except UDKGene, so the literal and that one field are where
		// their packages differ.
		packageBuf += "000003111";
		offset = offset + 9;
		// The second argument equals the number of tagged fields appended below. Here it is ten:
		// four key identifiers, four 01 identifiers, UDKGene and encMode. Adding or dropping a
		// field without changing this number leaves the count and the fields out of step.
		packageBuf += fldPack.printCStyle(3,10);
		offset = offset + 3;
		
		String tmpBuf;
		// The length handed to putFldIntoStr is the value's byte count in the HisuDataCharacterSet
		// charset, not its char count. For a node ID of six Chinese characters, as main uses, that
		// is 12 bytes under a two-byte charset or 18 under UTF-8, while length() would give 6.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01,keyIndex01,keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene,UDKGene,UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    
		// The int encMode is first turned into text by printCStyle with 1 as its first argument,
		// so it is packed as a string field like the rest. main passes 0.
		strEncMode = fldPack.printCStyle(1,encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset = offset + tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    
		// A new HisuCommWithHsm is built from confFile (or the address in mode 2) on every call, so
		// no connection object is kept between requests.
		HisuCommWithHsm comm = loadConfigType == 2 ? new HisuCommWithHsm(serverIP, serverPort, 0, timeOut, connNum, 1) : new HisuCommWithHsm(this.confFile);
		
		// The whole package is built before this call. Any exception from getBytes, such as a null
		// argument or an unknown charset name, is thrown before a request leaves.
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		// Only a positive code counts as success, and that code is passed to readFldFromStr
		// alongside the reply text. A zero or negative code skips parsing, so keyValueByKEK and
		// checkValue stay as the new result object had them.
		if( ret.getRetCode() > 0 )
		{
			String keyValueByKEK = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
			result.setKeyValueByKEK(keyValueByKEK);
			
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		// errCode is set from the return code on both paths. On success it is therefore positive,
		// and callers must test errCode > 0 for success rather than errCode == 0.
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	/*
	 * 申请发卡行的证书签名私钥和证书
	 * */
	public HisuSMAPIResultForDP getIssueBankCertificationSM(
		    String designID,
		    String nodeID,
		    String keyModelID,
		    String keyIndex
		    )throws Exception
	{
		// Sends only the four identifiers of one key, with no 01 key and no mode field, so the
		// count below is 4. A positive code yields four reply fields: certData, indexOfCFCAVK,
		// unSignData and signData.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += this.appID;
		offset = offset + this.appID.length();
		packageBuf = packageBuf + "000003121";
		offset += 9;
		packageBuf += fldPack.printCStyle(3,4);
		offset += 3;
		
		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// Mode 2 builds the link from serverIP, serverPort, timeOut and connNum. Any other mode
		// passes confFile. For the two-argument constructor the address fields stay at their
		// defaults and are never read.
		HisuCommWithHsm comm = loadConfigType == 2 ? new HisuCommWithHsm(serverIP, serverPort, 0, timeOut, connNum, 1) : new HisuCommWithHsm(this.confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		// Each read passes the full reply text and code on its own, so no read depends on an
		// earlier one and their order can change. errCode and errMsg are filled afterwards in
		// every case.
		if( ret.getRetCode() > 0 )
		{
			String certData = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCertData);
			result.setCertData(certData);
			
			String indexOfCFCAVK = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagIndexOfCFCAVK);
			result.setIndexOfCFCAVK(indexOfCFCAVK);
			
			String unSignData = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagUnSignData);
			result.setUnSignData(unSignData);
			
			String signData = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagSignData);
			result.setSignData(signData);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/*
	 * 申请IC卡密钥对
	 * */
	public HisuSMAPIResultForDP genICCSM(
		 		      String designID,       //设计文档编号
		 		      String keyModelID,     //密钥模型类型
		 		      String lenOfSM2,       //SM2密钥长度
		 		      
		 		      String designID01,     //加密设计文档编号
		 		      String nodeID01,       //加密密钥存储节点
		 		      String keyModelID01,   //加密密钥模型标识
		 		      String keyIndex01,     //加密密钥索引号
		 		     
		 		      int encMode            // 0:非均衡算法  1:均衡算法
		 		      ) throws Exception
	{
		// Unlike the other methods, no nodeID or keyIndex is sent for the first key; designID,
		// keyModelID and lenOfSM2 stand in their place. They are followed by the four 01
		// identifiers and encMode, which is eight fields and matches the count below. A positive
		// code yields vkByKEK and pk.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += this.appID;
		offset += this.appID.length();
		packageBuf = packageBuf + "000003131";
		offset += 9;
		packageBuf += fldPack.printCStyle(3,8);
		offset += 3;
		
		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// lenOfSM2 is packed as the caller's text unchanged, with its byte length. main passes
		// "256", which is three bytes in an ASCII-compatible charset.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagLenOfSM2,lenOfSM2,lenOfSM2.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01,keyIndex01,keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    
		// Formatted the same way as in genICCUDKSM. The comment on the parameter gives 0 and 1 as
		// its values.
		strEncMode = fldPack.printCStyle(1,encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
	    
		HisuCommWithHsm comm = loadConfigType == 2 ? new HisuCommWithHsm(serverIP, serverPort, 0, timeOut, connNum, 1) : new HisuCommWithHsm(this.confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		// main feeds the pk read here into genICCCertAndStaticDataSM. After a failed call pk is
		// left as the new result had it, and that value is what the next request packs.
		if( ret.getRetCode() > 0 )
		{
			String vkByKEK = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagVkByKEK);
			result.setVkByKEK(vkByKEK);
			
			String pk = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagPk);
			result.setPk(pk);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
	
		return result;
	}

	/*
	 * 发卡行为IC卡签名证书和静态签名数据
	 * */
	public HisuSMAPIResultForDP genICCCertAndStaticDataSM(
		    String designID,        //设计文档编号
		    String nodeID,          //密钥存储节点
		    String keyModelID,      //密钥模型标识
		    String keyIndex,        //密钥索引号
		    
		    String designID01,        //私钥设计文档编号
		    String keyModelID01,      //私钥密钥模型标识
		    String accNo,
		    String pk,
		    String staticData,
		    String certFormat,
		    String certExpires,
		    String certVerifyCode    
		   ) throws Exception
	{
		// Sends twelve fields. These are four identifiers for one key, then designID01 and
		// keyModelID01 only, with no nodeID01 or keyIndex01. They are followed by accNo, pk,
		// staticData, certFormat, certExpires and certVerifyCode in that order. A positive code
		// yields certData and staticDataByVK.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += this.appID;
		offset += this.appID.length();
		packageBuf = packageBuf + "000003141";
		offset += 9;
		packageBuf += fldPack.printCStyle(3,12);
		offset += 3;
		
		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,accNo,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// pk is packed like any other string, so the text returned by genICCSM can be passed
		// straight in. A null pk throws here, before any connection is built.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPk,pk,pk.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagStaticData,staticData,staticData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertFormat,certFormat,certFormat.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// ASCII text gives equal byte and char counts, so the "1230" main passes is packed with
		// length 4.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertExpires,certExpires,certExpires.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertVerifyCode,certVerifyCode,certVerifyCode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
		HisuCommWithHsm comm = loadConfigType == 2 ? new HisuCommWithHsm(serverIP, serverPort, 0, timeOut, connNum, 1) : new HisuCommWithHsm(this.confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		// certData uses the same tag as in getIssueBankCertificationSM, so both methods fill the
		// same result field.
		if( ret.getRetCode() > 0 )
		{
			String certData = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCertData);
			result.setCertData(certData);
			
			String staticDataByVK = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagStaticDataByVK);
			result.setStaticDataByVK(staticDataByVK);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * 数据转加密API
	 * @param designID       源密钥设计文档ID
	 * @param nodeID         源密钥存储节点ID
	 * @param keyModelID     源密钥模型ID
	 * @param keyIndex       源密钥索引号
	 * @param designID01     目的密钥设计文档ID
	 * @param nodeID01       目的密钥存储节点ID
	 * @param keyModelID01   目的密钥模型ID
	 * @param keyIndex01     目的密钥索引号
	 * @param srcMode        源密文分组加密模式 0:ECB 1:CBC
	 * @param dstMode        目的密文分组加密模式 0:ECB 1:CBC
	 * @param iv             CBC初始向量
	 * @param srcCipherText  源密文
	 */
	public HisuSMAPIResultForDP encryptDataFromKeyAToKeyB(String designID,      //源密钥设计文档ID
		    String nodeID,        //源密钥存储节点ID
		    String keyModelID,    //源密钥模型ID
		    String keyIndex,      //源密钥索引号
		    
		    String designID01,    //目的密钥设计文档ID
		    String nodeID01,      //目的密钥存储节点ID
		    String keyModelID01,  //目的密钥模型ID
		    String keyIndex01,    //目的密钥索引号
		    
		    int srcMode,         //源密文分组加密模式 0:ECB 1:CBC
		    int dstMode,         //目的密文分组加密模式0:ECB 1:CBC
		    String iv,
		    String srcCipherText //源密文
		    ) throws Exception
	{
		// The eight key identifiers are followed by srcMode, dstMode, iv only when it is not null,
		// and srcCipherText. That makes the header count 12 with iv and 11 without. Only a
		// positive code leads to cipherText being read.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += this.appID;
		offset += this.appID.length();
		packageBuf = packageBuf + "000003151";
		offset += 9;
		// This check and the one before the iv field below must stay in step. If one changes
		// alone, the count no longer matches the fields actually sent.
		if(iv != null)
		{
			packageBuf += fldPack.printCStyle(3,12);
		}else{
			packageBuf += fldPack.printCStyle(3,11);
		}
		offset += 3;
		
		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01,keyIndex01,keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    
		// strEncMode is reused as scratch for both modes. Each value is formatted and packed
		// before the variable is overwritten, so srcMode must be packed before dstMode is
		// formatted.
		strEncMode = fldPack.printCStyle(1,srcMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSrcMode,strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    
		strEncMode = fldPack.printCStyle(1,dstMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDstMode,strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// A null iv drops the field entirely. An empty string still sends it with length 0, and
		// then the count must be 12, which the check above also gives.
		if(iv != null)
		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV,iv,iv.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
    
		// The source ciphertext goes under the same tag that the reply's cipherText is read from
		// below, so one tag carries both the input and the output.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText,srcCipherText,srcCipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = loadConfigType == 2 ? new HisuCommWithHsm(serverIP, serverPort, 0, timeOut, connNum, 1) : new HisuCommWithHsm(this.confFile);
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		// Only cipherText is read. main calls this with iv null and both modes 0, so the 11-field
		// form is sent.
		if(ret.getRetCode() > 0)
		{
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	/*
	 * 计算卡片校验值
	 * */
	public HisuSMAPIResultForDP getICCardVerifyValue(
		    String designID,       //设计文档编号
		    String nodeID,         //密钥存储节点
		    String keyModelID,     //密钥模型标识
		    String keyIndex,       //密钥索引号
		    
		    String accNo,
		    String certExpires,    
		    String serviceCode    
		   ) throws Exception
	{
		// Sends seven fields: four key identifiers, accNo, certExpires and serviceCode. On a
		// positive code the field under conPackFldTagCVV becomes cardVerifyValue. accNo and
		// certExpires use the same tags as in genICCCertAndStaticDataSM.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += this.appID;
		offset = offset + this.appID.length();
		packageBuf = packageBuf + "000003181";
		offset += 9;
		packageBuf += fldPack.printCStyle(3,7);
		offset += 3;
		
		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,accNo,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertExpires,certExpires,certExpires.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagServiceCode,serviceCode,serviceCode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
		HisuCommWithHsm comm = loadConfigType == 2 ? new HisuCommWithHsm(serverIP, serverPort, 0, timeOut, connNum, 1) : new HisuCommWithHsm(this.confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		// On a zero or negative code cardVerifyValue is not set, and only errCode and errMsg carry
		// the outcome.
		if( ret.getRetCode() > 0 )
		{
			String cardVerifyValue = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCVV);
			result.setCardVerifyValue(cardVerifyValue);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	/*
	 * 导出IC卡KMU
	 * */
	public HisuSMAPIResultForDP expICCKMU(
		 		      String designID,       //密钥设计文档编号
		 		      String nodeID,         //密钥存储节点标识
		 		      String keyModelID,     //密钥模型标识
		 		      String keyIndex,       //密钥索引号
		 		      
		 		     
		 		      String designID01,    //加密密钥设计文档编号
		 		      String nodeID01,      //加密密钥存储节点标识
		 		      String keyModelID01,  //加密密钥模型标识
		 		      String keyIndex01,    //加密密钥索引号
		 		      int encMode           //0:非均衡算法  1:均衡算法
		 		      )  throws Exception
	{
		// Uses the genICCUDKSM layout without UDKGene, nine fields: eight identifiers plus
		// encMode. It reads the same two reply fields, keyValueByKEK and checkValue. The
		// nine-character literal and the missing UDKGene are what distinguish this package.
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += this.appID;
		offset += this.appID.length();
		packageBuf = packageBuf + "000003191";
		offset += 9;
		packageBuf += fldPack.printCStyle(3,9);
		offset += 3;
		
		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01,keyIndex01,keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    
		// Formatted with printCStyle like the other int modes. The comment on the parameter gives
		// 0 and 1 as its values.
		strEncMode = fldPack.printCStyle(1,encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = loadConfigType == 2 ? new HisuCommWithHsm(serverIP, serverPort, 0, timeOut, connNum, 1) : new HisuCommWithHsm(this.confFile);		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		if(ret.getRetCode() > 0)
		{
			String keyValueByKEK = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
			result.setKeyValueByKEK(keyValueByKEK);
			
			String checkValue = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCheckValue);
			result.setCheckValue(checkValue);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * encMode is a String here and is packed exactly as given, not run through printCStyle as the
	 * int modes in the other methods are. main passes "2". The count is 7 with iv (four
	 * identifiers, encMode, iv, plainText) and 6 without.
	 */
	public HisuSMAPIResultForDP encryptDataBySpecKey(
		 		      String designID,       //密钥设计文档编号
		 		      String nodeID,         //密钥存储节点标识
		 		      String keyModelID,     //密钥模型标识
		 		      String keyIndex,       //密钥索引号
		 		    		 		     
		 		      String encMode, 
		 		      String iv,
		 		      String plainText)  throws Exception
	{
		HisuSMAPIResultForDP result = new HisuSMAPIResultForDP();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;
		packageBuf += this.appID;
		offset += this.appID.length();
		packageBuf = packageBuf + "000003161";
		offset += 9;
		
		// This check must agree with the one before the iv field further down, or the count below
		// will not match the fields sent.
		if(iv != null)
		{
			packageBuf += fldPack.printCStyle(3,7);
		}else{
			packageBuf += fldPack.printCStyle(3,6);
		}
		offset += 3;
		
		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex,keyIndex,keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// A null encMode throws on getBytes. Since the value is not formatted, any text the caller
		// supplies goes out unchanged.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,encMode,encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		if(iv != null)
		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV,iv,iv.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		// plainText is always the last field. main passes "00", which is two bytes in an
		// ASCII-compatible charset.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText,plainText,plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = loadConfigType == 2 ? new HisuCommWithHsm(serverIP, serverPort, 0, timeOut, connNum, 1) : new HisuCommWithHsm(this.confFile);		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		// The reply is read under the same cipher-text tag as in encryptDataFromKeyAToKeyB, so
		// getCipherText on the result serves both methods.
		if(ret.getRetCode() > 0)
		{
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	/**
	 * Runs the operations in sequence on one object built with the four-argument constructor, so
	 * connNum is 20 and timeOut 5000 is stored unchecked. Address and port come from the hsm.ip
	 * and hsm.port system properties, falling back to built-in defaults when they are unset.
	 */
	public static void main(String[] args) 
	{
		HisuSMAPIForDP apiObj = new HisuSMAPIForDP(System.getProperty("hsm.ip", "203.0.113.11"),Integer.getInteger("hsm.port", 18003),5000,"APP1");
		// This first result object is only a placeholder; each call below replaces retObj with the
		// object that call returns.
		HisuSMAPIResultForDP retObj = new HisuSMAPIResultForDP();
		try
		{
			String designID    = "62305702";   
			String nodeID      = "密钥管理中心";
			String keyModelID  = "MDKAC";  
			String keyIndex    = "1";
			 
			String designID01   = "62305702"; 
			String nodeID01     = "数据准备系统";
			String keyModelID01 = "KEK";
			String keyIndex01   = "1";
		  		                                          
			String UDKGene     = "7000113000067701";   
			    
			/************************************************************** 测试申请IC卡UDK *************************************/
			for(int idx=0;idx<1;idx++)
			{
				// The surrounding loop runs once, for idx 0 only. Raising its bound repeats the
				// same request, and only the last result is kept after the loop.
				retObj = apiObj.genICCUDKSM(
					    designID,
					    nodeID,
					    keyModelID,
					    keyIndex,
					    designID01,
					    nodeID01,
					    keyModelID01,
					    keyIndex01,
					    UDKGene,
					    0);	
			    if(retObj == null)
			    {
			    	System.out.println("执行方法 [HisuGenICCUDKs]失败");
			    }
			    System.out.println("keyValueByKEK = ["+retObj.getKeyValueByKEK()+"]");
			    System.out.println("checkValue = ["+retObj.getCheckValue()+"]");
			}
			// The KEK-encrypted value from this request is kept and later sent as srcCipherText to
			// encryptDataFromKeyAToKeyB, with the KEK identifiers as the first key and the TK
			// identifiers as the second.
			String cipherText = retObj.getKeyValueByKEK();
			/************************************************************** 测试导出IC卡KMU *************************************/
			//目的密钥(KEK)
			designID01 = "62305702";   
			nodeID01   = "数据准备系统";
			keyModelID01 = "KEK";   
			keyIndex01 = "1";  
			//源密钥(KMU)
			designID = "62305702";   
			nodeID   = "密钥管理中心";
			keyModelID = "KMU";  
			keyIndex = "1";
			
			// Same nodes and indexes as the earlier request but keyModelID KMU. The package
			// therefore differs from the genICCUDKSM one in that value, the header literal and the
			// missing UDKGene field.
			retObj = apiObj.expICCKMU(designID,nodeID,keyModelID,keyIndex,designID01,nodeID01,keyModelID01,keyIndex01,0);
			if(retObj == null)
		    {
		    	System.out.println("数据转加密API [expICCKMU]失败");
		    }
		    System.out.println("keyValueByKEK = ["+retObj.getKeyValueByKEK()+"]");
		    System.out.println("checkValue = ["+retObj.getCheckValue()+"]");
		    
		    /****************************************************** 申请发卡行证书及CFCA根CA公钥索引号 *************************************/
		    designID = "62305702";   
			nodeID   = "密钥管理中心";
			keyModelID = "bankCertSM2";  
			keyIndex = "1";
			
			// Only the first key's four identifiers are sent; the 01 variables set above play no
			// part in this request.
			retObj = apiObj.getIssueBankCertificationSM(designID,nodeID,keyModelID,keyIndex);
			if(retObj == null)
		    {
		    	System.out.println("申请发卡行证书API [getIssueBankCertificationSM]失败");
		    }
			System.out.println("indexOfCFCAVK = ["+retObj.getIndexOfCFCAVK()+"]");
			System.out.println("certData = ["+retObj.getCertData()+"]");
			System.out.println("unSignData = ["+retObj.getUnSignData()+"]");
			System.out.println("signData = ["+retObj.getSignData()+"]");
		    
		    /****************************************************** 申请IC卡SM2密钥对 *************************************/
		    designID = "62305702";    //密钥设计文档编号
			keyModelID = "icCardCertification";  //密钥模型标识
			keyIndex = "1";                 //密钥索引号
			
			designID01 = "62305702";   
			nodeID01   = "数据准备系统";
			keyModelID01 = "KEK";   
			keyIndex01 = "1";  
			
			String lenOfSM2 = "256";
			
			// genICCSM takes no nodeID for the first key, so nodeID keeps its earlier value but is
			// not sent. encMode 0 is packed as text through printCStyle.
			retObj = apiObj.genICCSM(designID,keyModelID,lenOfSM2,designID01,nodeID01,keyModelID01,keyIndex,0);
			if(retObj == null)
		    {
		    	System.out.println("申请IC卡SM2对API [genICCSM]失败");
		    }
			System.out.println("vkByKEK = ["+retObj.getVkByKEK()+"]");
			System.out.println("pk = ["+retObj.getPk()+"]");
			
			/****************************************************** 发卡行为IC卡签名证书和静态签名数据 *************************************/
			designID = "62305702";    //密钥设计文档编号
			nodeID   = "密钥管理中心";        //密钥存储节点
			keyModelID = "bankCertSM2";  //密钥模型标识
			keyIndex = "1";                 //密钥索引号
			
			designID01 = "PBOC30";   
			keyModelID01 = "icCardCertification";  
			String accNo = "6230570001130000677F";
			// pk is taken from the genICCSM result just above, before retObj is replaced by the
			// next call.
			String pk = retObj.getPk();
			String staticData = "5F24033012315A0A6230570001130000677F5F3401019F0702FF008E0C000000000000000002031F009F0D05D86004A8009F0E0500109800009F0F05D86804F8005F280201567C00";
			String certFormat = "22";
			String certExpires = "1230";
			String certVerifyCode = "6230";
			
			// designID01 and keyModelID01 change for this call. nodeID01 and keyIndex01 are not
			// parameters of this method, so their values carry on unchanged to the next request.
			retObj = apiObj.genICCCertAndStaticDataSM(designID,nodeID,keyModelID,keyIndex,designID01,keyModelID01,accNo,pk,staticData,certFormat,certExpires,certVerifyCode);
			if(retObj == null)
		    {
		    	System.out.println("申请IC卡证书、静态签名数据API [genICCCertAndStaticDataSM]失败");
		    }
			System.out.println("certData = ["+retObj.getCertData()+"]");
			System.out.println("staticDataByVK = ["+retObj.getStaticDataByVK()+"]");
			
			/************************************************************** 测试数据转加密(目的密钥TK) *************************************/
			//源密钥(KEK)
			designID = "62305702";   
			nodeID   = "数据准备系统";
			keyModelID = "KEK";   
			keyIndex = "1";  
			
			//目的密钥(TK)
			designID01 = "62305702";   
			nodeID01   = "个人化系统";
			keyModelID01 = "TK";   
			keyIndex01 = "1";  
			
			// iv is null and both modes are 0, so the 11-field form is sent. cipherText is the
			// value kept after the UDK request.
			retObj = apiObj.encryptDataFromKeyAToKeyB(designID,nodeID,keyModelID,keyIndex,designID01,nodeID01,keyModelID01,keyIndex01,0,0,null,cipherText);
			if(retObj == null)
		    {
		    	System.out.println("数据转加密API [encryptDataFromKeyAToKeyB]失败");
		    }
			
			System.out.println("cipherText = ["+retObj.getCipherText()+"]");
			
			/************************************************************** 测试数据加密（指定密钥）（目的密钥TK）*************************************/
			//指定密钥(TK)
			designID = "62305702";   
			nodeID   = "个人化系统";
			keyModelID = "TK";   
			keyIndex = "1";  
			String encMode = "2";
			String plainText = "00";
			// iv is null, which gives the six-field form. encMode is the text "2", packed without
			// formatting.
			retObj = apiObj.encryptDataBySpecKey(designID,nodeID,keyModelID,keyIndex,encMode,null,plainText);
			if(retObj == null)
		    {
		    	System.out.println(" 数据加密API [encryptDataBySpecKey]失败");
		    }
			System.out.println("cipherText = ["+retObj.getCipherText()+"]");
		}catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
	}

}
