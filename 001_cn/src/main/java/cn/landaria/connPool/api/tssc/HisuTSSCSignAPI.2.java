package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;
import org.bouncycastle.util.encoders.Base64;

/**
 * Client for certificate services. Each public method builds one text request, opens a
 * communicator chosen by loadConfigType, sends the request once and copies the reply into a
 * HisuTSSCSignAPIResult.
 */
public class HisuTSSCSignAPI 
{

	private String   confFile;
	private ResourceBundle resourceBundle;
	
	private String   appID;
	
	/**
	 * Any value other than 1, 2 or 3 is treated as 0.
	 */
	private int     loadConfigType=0;      // Configuration Type 0-Use Config File; 1-Use resourceBundle Object; 2-Use single Ip; 3-Use Ip Array
	
	private String ip;
	private int    port;
	private int    connTimeOut;
	private int    hsmMsgLen;
	/**
	 * Pool size and connection type are passed only in single-IP and IP-array modes.
	 */
	private int    connNum=10;
	private int    connType=1;
	
	private String[] ipArray;
	private int[]    portArray;
	private int[]    hsmMsgLenArray;
	
	/**
	 * 函数名称:verifyCertBindMessage
	 * 函数功能:验证证书绑定信息的合法性、返回待验数字证书的主题信息、根证主题信息、证书序列号等
	 * 输入参数:明文，绑定信息
	 * 返回值码:待验数字证书的主题信息、根证主题信息、证书序列号等
	 * @throws Exception 
	 * 
	 */
	public HisuTSSCSignAPIResult verifyCertBindMessage(byte[] plainText,String bindMsg) throws Exception
	{
		HisuTSSCSignAPIResult result=new HisuTSSCSignAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String text = new String(plainText);
		
		// Build Request Package
		String packageBuf=new String();
		// Running byte count of the request; appID is counted in chars, which equals its bytes
		// only for single-byte text.
		int offset = 0;
		
		// The request header is appID, then the 9-character service number, then a 3-character
		// field count; with a 4-character appID the first field starts at byte 16. A null appID
		// throws at the length call below.
		packageBuf += appID;
		offset += appID.length();
		
		packageBuf += "000020041";  // 服务号
		offset += 9;
		
		// The count must equal the number of fields appended below, here two: plain text and bind
		// message.
		packageBuf += fldPack.printCStyle(3,2); // 域个数
		offset += 3;

		// The length given for each field is its byte count in the configured character set, not
		// its char count, so multi-byte text is sized correctly.
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText,
											  text,
											  text.getBytes(HisuDataCharacterSet.getCharSetName()).length); // Plain
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBindMsg,
				  bindMsg,
				  bindMsg.getBytes(HisuDataCharacterSet.getCharSetName()).length); // Bind Msg
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The whole package is encoded as GBK for sending, and the length handed to the
		// communicator is this byte count, not packageBuf.length(); for multi-byte text the two
		// differ.
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		//Communication with HSM
		HisuCommWithHsm comm=null;
		long totalTime=0;
		// A new communicator is built on every call; any loadConfigType other than 1, 2 or 3 falls
		// through to the config file.
		if(loadConfigType==1)  // Use resourceBundle Object
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)  // Use single Ip Config Type 2
		{
			// Only the time to construct the communicator is measured, not the exchange itself.
			long startTime=System.currentTimeMillis();
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
			long endTime=System.currentTimeMillis();
			totalTime=endTime-startTime;
		}
		else if(loadConfigType==3)  // Use Ip Array Config Type 3
		{
			long startTime=System.currentTimeMillis();
			// ipArray.length is passed as the node count, so portArray and hsmMsgLenArray must
			// have at least as many entries, and ipArray must be set in this mode.
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,connType);
			long endTime=System.currentTimeMillis();
			totalTime=endTime-startTime;
		}
		else  // Use Config File Config Type 0
			comm = new HisuCommWithHsm(confFile);
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		// A positive return code means success and is also passed as the length of the reply, so
		// fields are read only from that many characters; zero or negative leaves only the code
		// and message set.
		if(ret.getRetCode()>0)
		{
			// Read out SIGN_SUBJECT
			String SIGN_SUBJECT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_SUBJECT);
			result.setSIGN_SUBJECT(SIGN_SUBJECT);
						
			// Read out SIGN_SER_NUMBER (序列号)
			String SIGN_SER_NUMBER = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_SER_NUMBER);
			result.setSIGN_SER_NUMBER(SIGN_SER_NUMBER);

			// Read out SIGN_ISSUER_SUBJECT (颁发者信息)
			String SIGN_ISSUER_SUBJECT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_ISSUER_SUBJECT);
			result.setSIGN_ISSUER_SUBJECT(SIGN_ISSUER_SUBJECT);
			
			// Read out SIGN_START_TIME (有效期起始时间)
			String SIGN_START_TIME = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_START_TIME);
			result.setSIGN_START_TIME(SIGN_START_TIME);
			
			// Read out SIGN_END_TIME (有效期结束时间)
			String SIGN_END_TIME = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_END_TIME);
			result.setSIGN_END_TIME(SIGN_END_TIME);
			
			// Read out SIGN_CERT (签名证书)
			String SIGN_CERT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_CERT);
			result.setSIGN_CERT(SIGN_CERT);
			
			StringBuilder sb=new StringBuilder();
		    // The reply carries the certificate body without armour lines, so it is wrapped as PEM
		    // here before parsing; an empty or malformed body makes generateCertificate throw, and
		    // the whole call fails even though the text fields were already stored.
		    sb.append("-----BEGIN CERTIFICATE-----\r\n");
		    sb.append(SIGN_CERT);
		    sb.append("\r\n-----END CERTIFICATE-----");
		    String pemCert=sb.toString();
		    InputStream in = new ByteArrayInputStream(pemCert.getBytes());
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
		    X509Certificate cert = (X509Certificate)cf.generateCertificate(in);
		    
		    result.setSignCert(cert);
			
		}
		
		result.setErrCode(ret.getRetCode());   // Set Error Code
		result.setErrMsg(ret.getRetErrMsg());  // Set Error Msg
		
		return result;
	}
	
	/**
	 * 函数名称:verifyCertBindMessage<BR>
	 * 函数功能:验证证书绑定信息的合法性、返回待验数字证书的主题信息、根证主题信息、证书序列号等<BR>
	 * 输入参数:明文，Base64绑定信息，银行名称，银行ID，选项<BR>
	 * 返回值码:待验数字证书的主题信息、根证主题信息、证书序列号等<BR>
	 * @throws Exception 
	 * 
	 */
	public HisuTSSCSignAPIResult verifyCertBindMessage(byte[] plainText,String bindMsgB64,String bankName,String bankID,int option) throws Exception
	{
		HisuTSSCSignAPIResult result=new HisuTSSCSignAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String text = new String(plainText);
		
		// Build Request Package
		String packageBuf=new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		packageBuf += "000020051";  // 服务号
		offset += 9;
		
		// Five fields follow: plain text, Base64 bind message, bank name, bank ID and option.
		packageBuf += fldPack.printCStyle(3,5); // 域个数
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText,
											  text,
											  text.getBytes(HisuDataCharacterSet.getCharSetName()).length); // Plain
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBindMsgB64,
				  bindMsgB64,
				  bindMsgB64.getBytes(HisuDataCharacterSet.getCharSetName()).length); // Bind Msg
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBankName, 
				  bankName,
				  bankName.getBytes(HisuDataCharacterSet.getCharSetName()).length); // Bank Name
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBankID, 
				  bankID,
				  bankID.getBytes(HisuDataCharacterSet.getCharSetName()).length); // Bank ID
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		// The option travels as decimal text, so 1 becomes "1" with a byte length of 1.
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagOption, 
				  String.valueOf(option),
				  String.valueOf(option).getBytes(HisuDataCharacterSet.getCharSetName()).length); // Option
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		//Communication with HSM
		HisuCommWithHsm comm=null;
		long totalTime=0;
		if(loadConfigType==1)  // Use resourceBundle Object
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)  // Use single Ip Config Type 2
		{
			long startTime=System.currentTimeMillis();
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
			long endTime=System.currentTimeMillis();
			totalTime=endTime-startTime;
		}
		else if(loadConfigType==3)  // Use Ip Array Config Type 3
		{
			long startTime=System.currentTimeMillis();
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,connType);
			long endTime=System.currentTimeMillis();
			totalTime=endTime-startTime;
		}
		else  // Use Config File Config Type 0
			comm = new HisuCommWithHsm(confFile);
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		if(ret.getRetCode()>0)
		{
			// Read out SIGN_SUBJECT
			String SIGN_SUBJECT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_SUBJECT);
			result.setSIGN_SUBJECT(SIGN_SUBJECT);
						
			// Read out SIGN_SER_NUMBER (序列号)
			String SIGN_SER_NUMBER = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_SER_NUMBER);
			result.setSIGN_SER_NUMBER(SIGN_SER_NUMBER);

			// Read out SIGN_ISSUER_SUBJECT (颁发者信息)
			String SIGN_ISSUER_SUBJECT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_ISSUER_SUBJECT);
			result.setSIGN_ISSUER_SUBJECT(SIGN_ISSUER_SUBJECT);
			
			// Read out SIGN_START_TIME (有效期起始时间)
			String SIGN_START_TIME = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_START_TIME);
			result.setSIGN_START_TIME(SIGN_START_TIME);
			
			// Read out SIGN_END_TIME (有效期结束时间)
			String SIGN_END_TIME = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_END_TIME);
			result.setSIGN_END_TIME(SIGN_END_TIME);
			
			// Read out SIGN_CERT (签名证书)
			String SIGN_CERT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_CERT);
			result.setSIGN_CERT(SIGN_CERT);
			
			StringBuilder sb=new StringBuilder();
		    sb.append("-----BEGIN CERTIFICATE-----\r\n");
		    sb.append(SIGN_CERT);
		    sb.append("\r\n-----END CERTIFICATE-----");
		    String pemCert=sb.toString();
		    InputStream in = new ByteArrayInputStream(pemCert.getBytes());
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
		    X509Certificate cert = (X509Certificate)cf.generateCertificate(in);
		    
		    result.setSignCert(cert);
			
		}
		
		result.setErrCode(ret.getRetCode());   // Set Error Code
		result.setErrMsg(ret.getRetErrMsg());  // Set Error Msg
		
		return result;
	}
	
	/**
	 * 函数名称:uploadCert<BR>
	 * 函数功能:上传证书<BR>
	 * 输入参数:银行名称，证书<BR>
	 * 返回值码:错误码、错误信息<BR>
	 * @throws Exception 
	 * 
	 */
	public HisuTSSCSignAPIResult uploadCert(String bankName,X509Certificate cert) throws Exception
	{
		HisuTSSCSignAPIResult result=new HisuTSSCSignAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		//Base64转码
		byte[] encode = Base64.encode(cert.getEncoded());
		String certString = new String(encode); 
		
		// Build Request Package
		String packageBuf=new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		packageBuf += "000020061";  // 服务号
		offset += 9;
		
		// Two fields follow: bank name and certificate.
		packageBuf += fldPack.printCStyle(3,2); // 域个数
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagBankName,
											  bankName,
											  bankName.getBytes(HisuDataCharacterSet.getCharSetName()).length); // BankName
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCert,
				  certString,
				  certString.getBytes(HisuDataCharacterSet.getCharSetName()).length); // Cert
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		//Communication with HSM
		HisuCommWithHsm comm=null;
		long totalTime=0;
		if(loadConfigType==1)  // Use resourceBundle Object
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)  // Use single Ip Config Type 2
		{
			long startTime=System.currentTimeMillis();
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
			long endTime=System.currentTimeMillis();
			totalTime=endTime-startTime;
		}
		else if(loadConfigType==3)  // Use Ip Array Config Type 3
		{
			long startTime=System.currentTimeMillis();
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,connType);
			long endTime=System.currentTimeMillis();
			totalTime=endTime-startTime;
		}
		else  // Use Config File Config Type 0
			comm = new HisuCommWithHsm(confFile);
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		result.setErrCode(ret.getRetCode());   // Set Error Code
		result.setErrMsg(ret.getRetErrMsg());  // Set Error Msg
		
		return result;
	}
	
	/**
	 * 函数名称:deleteCert<BR>
	 * 函数功能:删除证书<BR>
	 * 输入参数:证书ID<BR>
	 * 返回值码:错误码、错误信息<BR>
	 * @throws Exception 
	 * 
	 */
	public HisuTSSCSignAPIResult deleteCert(String certID) throws Exception
	{
		HisuTSSCSignAPIResult result=new HisuTSSCSignAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// Build Request Package
		String packageBuf=new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		packageBuf += "000020081";  // 服务号
		offset += 9;
		
		// One field follows: the certificate ID.
		packageBuf += fldPack.printCStyle(3,1); // 域个数
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCertID,
				  certID,
				  certID.getBytes(HisuDataCharacterSet.getCharSetName()).length); // CertID
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		//Communication with HSM
		HisuCommWithHsm comm=null;
		if(loadConfigType==1)  // Use resourceBundle Object
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)  // Use single Ip Config Type 2
		{
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}
		else if(loadConfigType==3)  // Use Ip Array Config Type 3
		{
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,connType);
		}
		else  // Use Config File Config Type 0
			comm = new HisuCommWithHsm(confFile);
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
				
		result.setErrCode(ret.getRetCode());   // Set Error Code
		result.setErrMsg(ret.getRetErrMsg());  // Set Error Msg
		
		return result;
	}
	
	/**
	 * 函数名称:downloadCert<BR>
	 * 函数功能:根据证书ID下载证书<BR>
	 * 输入参数:证书ID<BR>
	 * 返回值码:证书的主题信息、颁发者信息、证书序列号、有效期、证书<BR>
	 * @throws Exception 
	 * 
	 */
	public HisuTSSCSignAPIResult downloadCert(String certID) throws Exception
	{
		HisuTSSCSignAPIResult result=new HisuTSSCSignAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		// Build Request Package
		String packageBuf=new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		
		packageBuf += "000020071";  // 服务号
		offset += 9;
		
		// One field follows: the certificate ID.
		packageBuf += fldPack.printCStyle(3,1); // 域个数
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCertID,
				  certID,
				  certID.getBytes(HisuDataCharacterSet.getCharSetName()).length); // CertID
		packageBuf +=tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
		
		//Communication with HSM
		HisuCommWithHsm comm=null;
		if(loadConfigType==1)  // Use resourceBundle Object
		{
			comm = new HisuCommWithHsm(resourceBundle);
		}
		else if(loadConfigType==2)  // Use single Ip Config Type 2
		{
			comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}
		else if(loadConfigType==3)  // Use Ip Array Config Type 3
		{
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,connType);
		}
		else  // Use Config File Config Type 0
			comm = new HisuCommWithHsm(confFile);
		
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
		
		result.setErrCode(ret.getRetCode());   // Set Error Code
		result.setErrMsg(ret.getRetErrMsg());  // Set Error Msg
		
		// Field extraction and certificate parsing run only on success; the code and message are
		// stored again after this block.
		if(ret.getRetCode()>0)
		{
			// Read out SIGN_SUBJECT
			String SIGN_SUBJECT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_SUBJECT);
			result.setSIGN_SUBJECT(SIGN_SUBJECT);
						
			// Read out SIGN_SER_NUMBER (序列号)
			String SIGN_SER_NUMBER = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_SER_NUMBER);
			result.setSIGN_SER_NUMBER(SIGN_SER_NUMBER);

			// Read out SIGN_ISSUER_SUBJECT (颁发者信息)
			String SIGN_ISSUER_SUBJECT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_ISSUER_SUBJECT);
			result.setSIGN_ISSUER_SUBJECT(SIGN_ISSUER_SUBJECT);
			
			// Read out SIGN_START_TIME (有效期起始时间)
			String SIGN_START_TIME = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_START_TIME);
			result.setSIGN_START_TIME(SIGN_START_TIME);
			
			// Read out SIGN_END_TIME (有效期结束时间)
			String SIGN_END_TIME = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_END_TIME);
			result.setSIGN_END_TIME(SIGN_END_TIME);
			
			// Read out SIGN_CERT (签名证书)
			String SIGN_CERT = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.confPackFldTagSIGN_CERT);
			result.setSIGN_CERT(SIGN_CERT);
			
			StringBuilder sb=new StringBuilder();
		    sb.append("-----BEGIN CERTIFICATE-----\r\n");
		    sb.append(SIGN_CERT);
		    sb.append("\r\n-----END CERTIFICATE-----");
		    String pemCert=sb.toString();
		    InputStream in = new ByteArrayInputStream(pemCert.getBytes());
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
		    X509Certificate cert = (X509Certificate)cf.generateCertificate(in);
		    
		    result.setSignCert(cert);
			
		}
		
		result.setErrCode(ret.getRetCode());   // Set Error Code
		result.setErrMsg(ret.getRetErrMsg());  // Set Error Msg
		
		return result;
	}
}
