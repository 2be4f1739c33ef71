/*
 * Builds text request packets and sends each one over TCP to the server named by serverIP and
 * serverPort, with one public method per server operation. Every method writes the same header:
 * appID, then a nine-character interface number, then a three-character field count. It then
 * appends tagged fields with HisuServiceFldPack.putFldIntoStr and passes the finished string to a
 * new HisuCommWithHsm built from the instance's connection fields. The reply's return code and
 * message always go into a new HisuSOMSAPIResultForICCMS. Only when that code is positive does a
 * method read one tagged field back from the reply and store it in the result.
 */
package hisu.SOMSAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import cn.landaria.connPool.commons.HisuDataCharacterSet;

/**
 * Calls share only the public connection fields, so changing serverIP, serverPort, timeOut or
 * appID after construction affects every later request, because each method reads them afresh.
 */
public class HisuSOMSAPIForICCMS {
	/**
	 * Used as the host each time a method builds a new HisuCommWithHsm; it is never cached inside
	 * a connection object between calls.
	 */
	public String serverIP;								//服务器IP地址
	public int serverPort;								//服务器端口号
	/**
	 * Passed unchanged as the last argument of each HisuCommWithHsm; the five-argument constructor
	 * never lets it be negative.
	 */
	public int timeOut;									//与服务器会话超时时间
	/**
	 * Written at the very front of every packet, before the interface number. A null appID makes
	 * appID.length() throw NullPointerException before anything is sent.
	 */
	public String appID;									//APP标识，由软加服务提供商给ATM系统提供商分配
	/**
	 * Both constructors leave this at least 1: the five-argument one replaces a non-positive count
	 * with 20, and the four-argument one always uses 20.
	 */
	public int connNum;									//同时与服务器会话个数
	private static Log logger = LogFactory.getLog("HisuSOMSAPIForICCMS.java");
/**
* 	参数1,	服务器IP地址
* 	参数2,	服务器端口号
* 	参数3,	与服务器会话超时时间
* 	参数4,	APP标识，由软加服务提供商给ATM系统提供商分配
* 	参数5,	同时与服务器会话个数
*/			
	public HisuSOMSAPIForICCMS(String SsvrIP, int nPortNo, int nTimeOut, String para_sAppID, int nConNum)
	{
		serverIP = SsvrIP;
		serverPort = nPortNo;
		// A negative timeout becomes 10, and zero or any positive value is kept. For example, -3
		// gives 10 and 0 gives 0.
		if(nTimeOut < 0 )this.timeOut=10;
		else this.timeOut = nTimeOut;
		this.appID = para_sAppID;
		// The next test overwrites this assignment. Input 0 or -1 ends as 20, while input 5 stays
		// 5.
		this.connNum = nConNum;
		if(nConNum > 0)	this.connNum = nConNum;
		else this.connNum = 20;
	}
	
	/**
	 * Unlike the five-argument constructor, this one stores nTimeOut as given, even if negative,
	 * and fixes the session count at 20.
	 */
	public HisuSOMSAPIForICCMS(String SsvrIP, int nPortNo, int nTimeOut, String para_sAppID)
	{
		serverIP = SsvrIP;
		serverPort = nPortNo;
		this.timeOut =  nTimeOut;
		this.appID = para_sAppID;
		this.connNum = 20;
	}
	
	
/**
* 	主机交换TC校验函数
*	接口说明：对传入的数据计算TC，与传入的TC进行比较
*	参数1:	主密钥制作设备ID（8字节）
*	参数2:	主密钥制作设备内部节点ID（2字节）
*	参数3:	密钥组ID（8字节）
*	参数4:	密钥索引（1字节）
*	参数5:	UDK密钥密文（变长，以0x1C作为结束）
*	参数6:	UDK密钥用途（8字节）
*	参数7:	参与TC计算的数据
*	参数8:	被比较的TC
*	返回值:	返回失败则结果信息中显示失败信息，返回成功则表示TC校验通过
*/			
	
	public HisuSOMSAPIResultForICCMS HisuVerifyTCSOMS( String designID, 
     						    String nodeID,       String keyModelID, 
     						    String keyIndex,     String UDKGene, 
     						    String SKGene,    	 String dataToTC,
     						    String TC)
						throws Exception
	{
		// Sends eight fields and reports only pass or fail. No reply field is read, so the result
		// carries just the server's code and message.
		HisuSOMSAPIResultForICCMS result = new HisuSOMSAPIResultForICCMS();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String();
        int offset = 0;

        // Header layout shared by every method. With appID "ATMA" the header is 4 + 9 + 3 = 16
        // characters before the first tagged field.
        packageBuf += appID;
        offset += appID.length();
        packageBuf += "000004101";  	//接口号
        offset += 9;

        // The declared count must equal the number of fields appended below. Here that is eight:
        // designID, nodeID, keyModelID, keyIndex, UDKGene, SKGene, dataToTC and TC.
        packageBuf += fldPack.printCStyle(3, 8); 	//字段个数
        offset += 3;

        String tmpBuf;
        // The length given to putFldIntoStr is the byte length in HisuDataCharacterSet's charset,
        // not String.length(), so a multi-byte character counts as more than one. A null argument
        // throws NullPointerException here, and an unsupported charset name makes getBytes throw
        // UnsupportedEncodingException.
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        // offset adds appID's character count, then 9 and 3, then each field's encoded byte
        // length. With appID "ATMA" it is 16 before this field is added.
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
       
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToTC, dataToTC, dataToTC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagTC, TC, TC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
										   
        // A new connection object is created for every request, with serverIP, serverPort and
        // timeOut read at call time.
        HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);

        MyTcpIPResult ret = comm.HisuCommWithHsmIn2BytesLen(packageBuf);   
        
        // The return code and message are copied whether the exchange succeeded or failed, so
        // callers must check the error code before trusting the outcome.
        result.SetErrCode(ret.GetRetCode());
        result.SetErrMsg(ret.GetRetErrMsg());
          
        return result;
	}
	
/**
* 	主机交换ARQC认证函数：校验主机交换过来的ARQC，并利用ARQC和ARC计算ARPC
*	参数1:	主密钥制作设备ID（8字节）
*	参数2:	主密钥制作设备内部节点ID（2字节）
*	参数3:	密钥组ID（8字节）
*	参数4:	密钥索引（1字节）
*	参数5:	UDK密钥密文（变长，以0x1C作为结束）
*	参数6:	UDK密钥用途（8字节）
*	参数7:	参与ARQC计算的数据（可为空）
*	参数8:	被比较的ARQC
*	参数9:	ARC
*	返回值:	返回失败则结果信息中显示失败信息，返回成功，则结果信息中显示的为ARPC
*/			
	public HisuSOMSAPIResultForICCMS HisuVerifyARQCThenGenARPCSOMS( String designID, 
			    String nodeID,       String keyModelID, 
			    String keyIndex,     String UDKGene, 
			    String SKGene,    	 String dataToARQC,
			    String ARQC,		 String ARC)
					throws Exception
    {
		// Sends eight or nine fields, depending on dataToARQC. On success it returns the ARPC that
		// it reads from the reply.
		HisuSOMSAPIResultForICCMS result = new HisuSOMSAPIResultForICCMS();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String();
        int offset = 0;

        packageBuf += appID;
        offset += appID.length();
        packageBuf += "000004111";  	//接口号
        offset += 9;

        // An empty or null dataToARQC is treated as absent. The count drops to 8 here, and the
        // test at the data field skips that field. Both tests must stay in step, or the declared
        // count will not match the fields sent.
        if ((dataToARQC == null) || (dataToARQC.length() <= 0))
        {
        	packageBuf += fldPack.printCStyle(3, 8); 	//字段个数
        }
        else
        {
        	packageBuf += fldPack.printCStyle(3, 9); 	//字段个数
        }
        offset += 3;

        String tmpBuf;
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
      
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
       
        // This is the same condition as the count choice above, inverted. Non-empty data is the
        // ninth field and sits between SKGene and ARQC.
        if ((dataToARQC != null) && (dataToARQC.length() > 0))
        {
        	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToARQC, dataToARQC, dataToARQC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        	packageBuf += tmpBuf;
        	offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagARQC, ARQC, ARQC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagARC, ARC, ARC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);

        MyTcpIPResult ret = comm.HisuCommWithHsmIn2BytesLen(packageBuf);   
        
        // A positive return code is taken as success and is passed to readFldFromStr together with
        // the reply string. On zero or a negative code, no reply field is read.
        if (ret.GetRetCode() > 0)
        {
            String retdata = fldPack.readFldFromStr(ret.GetRetStr(), ret.GetRetCode(), HisuServiceFldTagDef.conPackFldTagARPC);
            // The ARPC is stored through SetMac, so callers read it with GetMac rather than from
            // the data string.
            result.SetMac(retdata);
        }
        
        result.SetErrCode(ret.GetRetCode());
        result.SetErrMsg(ret.GetRetErrMsg());
          
        return result;
     }
	
	
/**
* 	写卡脚本加密函数
*	参数1:	主密钥制作设备ID（8字节）
*	参数2:	主密钥制作设备内部节点ID（2字节）
*	参数3:	密钥组ID（8字节）
*	参数4:	密钥索引（1字节）
*	参数5:	UDK密钥密文（变长，以0x1C作为结束）
*	参数6:	UDK密钥用途（8字节）
*	参数7:	加密方式（为1时发送IV）
*	参数8:	IV（16字节）
*	参数9:	明文
*	返回值:	返回失败则结果信息中显示失败信息，返回成功，则结果信息中显示加密后的密文
*/			
	public HisuSOMSAPIResultForICCMS HisuEncryptICCScriptSOMS( String designID, 
			    String nodeID,       String keyModelID, 
			    String keyIndex,     String UDKGene, 
			    String SKGene,    	 int encMode,
			    String IV,    	 	 String plainText)
					throws Exception
	{
		// Up to nine fields are sent, and here the IV's presence depends on encMode, not on the IV
		// string.
		HisuSOMSAPIResultForICCMS result = new HisuSOMSAPIResultForICCMS();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;

		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000004121";  	//接口号
		offset += 9;

		// The declared count is 9 only when encMode is 1, which sends the IV, and 8 otherwise.
		if (encMode != 1)
		{
			// Any encMode other than 1 declares 8 fields. Exactly 1 declares 9, which matches the
			// conditional IV field further down.
			packageBuf += fldPack.printCStyle(3, 8); 	//字段个数
		}
		else
		{
			packageBuf += fldPack.printCStyle(3, 9); 	//字段个数
		}
		offset += 3;

		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// encMode travels as text produced by printCStyle with width 1, not as a binary integer.
		strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// With encMode 1 the IV is required: a null IV throws NullPointerException at getBytes.
		// With any other mode, a supplied IV is dropped from the packet.
		if (encMode == 1)
		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);

		MyTcpIPResult ret = comm.HisuCommWithHsmIn2BytesLen(packageBuf);

		if (ret.GetRetCode() > 0)
		{
		    // The ciphertext goes into the result's data string through SetRetDataStr, unlike the
		    // MAC-style methods that use SetMac.
		    String retdata = fldPack.readFldFromStr(ret.GetRetStr(), ret.GetRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
		    result.SetRetDataStr(retdata);
		}

		result.SetErrCode(ret.GetRetCode());
		result.SetErrMsg(ret.GetRetErrMsg());
		          
		return result;
	}
	
/**
* 	写卡脚本鉴别码生成函数
*	参数1:	主密钥制作设备ID（8字节）
*	参数2:	主密钥制作设备内部节点ID（2字节）
*	参数3:	密钥组ID（8字节）
*	参数4:	密钥索引（1字节）
*	参数5:	UDK密钥密文（变长，以0x1C作为结束）
*	参数6:	UDK密钥用途（8字节）
*	参数7:	加密方式
*	参数8:	IV（16字节，可为空）
*	参数9:	计算MAC的数据
*	返回值:返回失败则结果信息中显示失败信息，返回成功，则结果信息中显示的为MAC
*/			
	public HisuSOMSAPIResultForICCMS HisuGenICCScriptMACSOMS( String designID, 
			String nodeID,       String keyModelID, 
			String keyIndex,     String UDKGene, 
			String SKGene,    	 int encMode,
			String IV,    	 	 String dataToMAC)
				throws Exception
	{
		// The field layout matches script encryption, except that the last field is the MAC data
		// and the IV rule is different.
		HisuSOMSAPIResultForICCMS result = new HisuSOMSAPIResultForICCMS();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;

		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000004131";  	//接口号
		offset += 9;

		// Here the IV field is included only when the IV string is non-empty, whatever encMode is.
		// For example, encMode 1 with an empty IV still sends 8 fields.
		if ((IV == null) || (IV.length() <= 0))
		{
			packageBuf += fldPack.printCStyle(3, 8); 	//字段个数
		}
		else
		{
			packageBuf += fldPack.printCStyle(3, 9); 	//字段个数
		}
		offset += 3;

		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// This repeats the count test above. Keep both conditions the same so the declared 8 or 9
		// matches what is appended.
		if ((IV != null) && (IV.length() > 0))
		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, dataToMAC, dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

	    HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);

	    MyTcpIPResult ret = comm.HisuCommWithHsmIn2BytesLen(packageBuf);

	    if (ret.GetRetCode() > 0)
	    {
	    	// The MAC is read with the conPackFldTagMAC tag and stored through SetMac.
	    	String retdata = fldPack.readFldFromStr(ret.GetRetStr(), ret.GetRetCode(), HisuServiceFldTagDef.conPackFldTagMAC);
	    	result.SetMac(retdata);
	    }
	    result.SetErrCode(ret.GetRetCode());
	    result.SetErrMsg(ret.GetRetErrMsg());
	    return result;
	}
	
/**
* 	传输磁条卡相关密钥加密函数
*	接口说明：适用于磁条卡密钥更新
*	参数1:	主密钥制作设备ID（8字节）
*	参数2:	主密钥制作设备内部节点ID（2字节）
*	参数3:	密钥组ID（8字节）
*	参数4:	密钥索引（1字节）
*	参数5:	加密方式
*	参数6:	IV（16字节，可为空）
*	参数7:	明文
*	返回值:	返回失败则结果信息中显示失败信息，返回成功，则结果信息中显示加密后的密文
*/			
	public HisuSOMSAPIResultForICCMS HisuEncryptDataOfOriCardFileSOMS( String designID, 
			String nodeID,       String keyModelID, 
			String keyIndex,     int encMode,
			String IV,    	 	 String plainText)
				throws Exception
	{
		// No UDK fields are sent, so the base count is smaller than in the IC-card methods.
		HisuSOMSAPIResultForICCMS result = new HisuSOMSAPIResultForICCMS();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;

		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000004141";  	//接口号
		offset += 9;

        // The count is 7 when a non-empty IV is given and 6 otherwise. The six fields are
        // designID, nodeID, keyModelID, keyIndex, encMode and plainText.
        packageBuf += fldPack.printCStyle(3, ((IV != null) && (IV.length() > 0)) ? 7 : 6); 	//字段个数  
		offset += 3;

        String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// This must mirror the count expression above. A null or empty IV adds nothing here.
		if ((IV != null) && (IV.length() > 0))
		{
		    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		    packageBuf += tmpBuf;
		    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);

		MyTcpIPResult ret = comm.HisuCommWithHsmIn2BytesLen(packageBuf);

		if (ret.GetRetCode() > 0)
		{
			// The ciphertext is read with the same cipher-text tag used by the other encryption
			// methods and stored as the data string.
			String retdata = fldPack.readFldFromStr(ret.GetRetStr(), ret.GetRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
			result.SetRetDataStr(retdata);
		}
		result.SetErrCode(ret.GetRetCode());
		result.SetErrMsg(ret.GetRetErrMsg());
		             
		return result;
	}
	
/**
* 	芯片卡PIN加密函数
*	接口说明：用于修改持卡人PIN
*	参数1:	主密钥制作设备ID（8字节）
*	参数2:	主密钥制作设备内部节点ID（2字节）
*	参数3:	密钥组ID（8字节）
*	参数4:	密钥索引（1字节）
*	参数5:	UDK密钥密文（变长，以0x1C作为结束）
*	参数6:	UDK密钥用途（8字节，如：需加密登录PIN，则用途为Enc-OLPE）
*	参数7:	加密方式
*	参数8:	IV（16字节，可为空）
*	参数9:	明文（密码块格式B）
*	返回值:	返回失败则结果信息中显示失败信息，返回成功，则结果信息中显示加密后的密文
*/			
	public HisuSOMSAPIResultForICCMS HisuEncryptICCPINSOMS( String designID, 
			String nodeID,       String keyModelID, 
			String keyIndex,     String UDKGene, 
			String SKGene,    	 int encMode,
			String IV,    	 	 String plainText)
				throws Exception
	{
		// Layout and IV handling match the script-MAC method: eight base fields, plus the IV when
		// it is non-empty, with the plaintext PIN block last.
		HisuSOMSAPIResultForICCMS result = new HisuSOMSAPIResultForICCMS();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String strEncMode = new String();
		String packageBuf = new String();
		int offset = 0;

		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000004151";  	//接口号
		offset += 9;

		// Both branches add 3 to offset, because the count field is three characters whichever
		// value it holds.
		if ((IV == null) || (IV.length() <= 0))
		{
			packageBuf += fldPack.printCStyle(3, 8); 	//字段个数
		    offset += 3;
		}
		else
		{
			packageBuf += fldPack.printCStyle(3, 9); 	//字段个数
		    offset += 3;
		}

		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
 
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// Same IV condition as the count choice, so an empty IV gives an 8-field packet with no IV
		// tag.
		if ((IV != null) && (IV.length() > 0))
		{
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);

        MyTcpIPResult ret = comm.HisuCommWithHsmIn2BytesLen(packageBuf);

        if (ret.GetRetCode() > 0)
        {
            // The encrypted PIN block comes back under the cipher-text tag and is exposed through
            // GetRetDataStr-style access on the result.
            String retdata = fldPack.readFldFromStr(ret.GetRetStr(), ret.GetRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
            result.SetRetDataStr(retdata);
        }

		result.SetErrCode(ret.GetRetCode());
		result.SetErrMsg(ret.GetRetErrMsg());
		          
		return result;
	}
	
/**
* 	芯片卡CVV校验函数
*	接口说明：对主机交换过来的CVV进行验证
*	参数1:	主密钥制作设备ID（8字节）
*	参数2:	主密钥制作设备内部节点ID（2字节）
*	参数3:	密钥组ID（8字节）
*	参数4:	密钥索引（1字节）
*	参数5:	主账号（19字节）
*	参数6:	卡有效期（主机交换过来的，如没有值，则填写5字节的0）
*	参数7:	服务码
*	参数8:	主机交换过来的CVV密文（前补0，8字节）
*	返回值:	返回失败则结果信息中显示失败信息，返回成功，则结果信息中显示为CVV校验是否成功
*/			
	public HisuSOMSAPIResultForICCMS HisuCheckICCardVerifyValue( String designID, 
			String nodeID,       String keyModelID, 
			String keyIndex,     String accNo, 
			String certExpires,	 String serviceCode,
			String cardVerifyValue)
				throws Exception
	{
		// Sends exactly eight fields with no optional parts. Like the TC check, it reports only
		// the code and message, with no reply payload.
		HisuSOMSAPIResultForICCMS result = new HisuSOMSAPIResultForICCMS();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;

		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000004161";  	//接口号
		offset += 9;

		// Eight fields: the four key identifiers, then accNo, certExpires, serviceCode and the CVV
		// value.
		packageBuf += fldPack.printCStyle(3, 8); 	//字段个数
		offset += 3;

		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertExpires, certExpires, certExpires.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagServiceCode, serviceCode, serviceCode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		// This field's tag is the literal string "CardVerifyValue", not a HisuServiceFldTagDef
		// constant, so changing the constant table does not affect it.
		tmpBuf = fldPack.putFldIntoStr("CardVerifyValue", cardVerifyValue, cardVerifyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

		HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);

		MyTcpIPResult ret = comm.HisuCommWithHsmIn2BytesLen(packageBuf);

		// Whether the check passed is known only from the error code and message. Nothing is read
		// from the reply body.
		result.SetErrCode(ret.GetRetCode());
		result.SetErrMsg(ret.GetRetErrMsg());

		return result;
	}
	
/**
* 	指定密钥鉴别码生成函数
*	参数1:	主密钥制作设备ID（8字节）
*	参数2:	主密钥制作设备内部节点ID（2字节）
*	参数3:	密钥组ID（8字节）
*	参数4:	密钥类型标志(1字节)
*	参数5:	计算MAC的数据
*	返回值:	返回失败则结果信息中显示失败信息，返回成功，则结果信息中显示的为MAC
*/			
	public HisuSOMSAPIResultForICCMS calculateDataMACBySpecKey( String designID, 
			String nodeID,       String keyModelID, 
			int keyTypeFlag,     String dataToMAC)
				throws Exception
	{
		// Sends five fields: three key identifiers, the key type flag and the data. On success the
		// MAC is read back.
		HisuSOMSAPIResultForICCMS result = new HisuSOMSAPIResultForICCMS();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		String packageBuf = new String();
		int offset = 0;

		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000013011";  	//接口号
		offset += 9;

		// The count 5 matches designID, nodeID, keyModelID, keyTypeFlag and dataToMAC. There is no
		// keyIndex or UDK field.
		packageBuf += fldPack.printCStyle(3, 5); 	//字段个数
		offset += 3;

		String tmpBuf;
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

	    // The integer flag is turned into text with printCStyle at width 1 before it is tagged,
	    // the same way encMode is sent elsewhere.
	    String strKeyTypeFlag = fldPack.printCStyle(1, keyTypeFlag);
	    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag, strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

	    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, dataToMAC, dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	    packageBuf += tmpBuf;
	    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length; 

	    HisuCommWithHsm comm = new HisuCommWithHsm(serverIP, serverPort, -1, timeOut);

	    MyTcpIPResult ret = comm.HisuCommWithHsmIn2BytesLen(packageBuf);

	    if (ret.GetRetCode() > 0)
	    {
	        // The reply is searched with conPackFldTagMac, a different constant from the
	        // conPackFldTagMAC used by the script-MAC method.
	        String mac = fldPack.readFldFromStr(ret.GetRetStr(), ret.GetRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
	        result.SetMac(mac);
	    }

	    result.SetErrCode(ret.GetRetCode());
	    result.SetErrMsg(ret.GetRetErrMsg());

	    return result;
	}
	
	
	/**
	 * Runs a single ARQC check from the command line and prints the ARPC, or prints the exception
	 * message if the call throws.
	 */
	public static void main(String[] args) {
		  // The host and port come from the system properties hsm.ip and hsm.port, with the
		  // built-in values used when those are not set. The four-argument constructor is used, so
		  // the timeout is 5 as given and the session count is 20.
		  HisuSOMSAPIForICCMS apiObj = new HisuSOMSAPIForICCMS(System.getProperty("hsm.ip", "203.0.113.83"), Integer.getInteger("hsm.port", 29105), 5, "ATMA");
	      HisuSOMSAPIResultForICCMS retObj = new HisuSOMSAPIResultForICCMS();
	      try
	      {
	          // dataToARQC is non-empty here, so the request declares and sends nine fields.
	          retObj = apiObj.HisuVerifyARQCThenGenARPCSOMS("621067", "KMS", "MDK-Ac-Seed", "1", "7685802524960100",
	        		  "0064", "00000000000000000000000001564080000000015614052831280902227C00006403A00000",
	        		  "71A7981767E5EBC9", "00");
	          if (retObj == null)
		      {
		          System.out.println("调用API [HisuVerifyARQCThenGenARPCSOMS]出错！！");
		      }
		      // The ARPC is read through GetMac because HisuVerifyARQCThenGenARPCSOMS stores it
		      // with SetMac. It is printed whatever the error code is.
		      System.out.println("ARPC = [" + retObj.GetMac() + "]");
	      }
	      catch(Exception e)
	      {
	    	  // Any exception from building, encoding or sending the packet ends up here, and only
	    	  // its message is printed.
	    	  System.out.println(e.getMessage());
	      }
	}

}
