package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.api.softwareAlgorithm.HisuDesFunGrp;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ResourceBundle;

/**
 * 可信服务调用类
 * @desc  HisuTSSCAPI  
 * 
 */
public class HisuTSSCAPI
{
	private static HisuLog logger = new HisuLog(HisuTSSCAPI.class);	
	private String confFile;
	private ResourceBundle resourceBundle;

	private String appID;
	private int loadConfigType=0;   //0: 读取配置文件             1: ResourceBundle   2: 单次参数    3  多次参数 
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	/**
	 * connNum and connType are passed on only when loadConfigType is 2 or 3.
	 */
	private int connNum=10;
	private int connType=1;	

	/**
	 * Used when loadConfigType is 3. ipArray.length is passed as the host count, with portArray
	 * and hsmMsgLenArray given alongside it.
	 */
	private String []ipArray;
	private int    [] portArray;
	private int [] hsmMsgLenArray; 	
	
	/**
	 * 一次生成DEK，一次加密文件
	 * @param infileWithDir          	输入文件(含路径)，将被加密的文件
	 * @param outfileWithDir        输出文件(含路径)，加密后的数据文件
	 * @return  0表示成功 ，非0表示失败；
	 */
	public int fileEncByOnceGenKEY(String infileWithDir,String outfileWithDir)throws Exception
	{
		// Output file layout: the 32-byte key from the first reply, then each encrypted chunk in
		// order. fileDecByKeyInFile reads this layout back.
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		int offset=0;
		File infp = new File(infileWithDir);
		File outfp = new File(outfileWithDir);
		if(!outfp.exists())
		{
			logger.info("fileEncByOnceGenKEY::文件  ["+outfileWithDir+"] 不存在！！");
			outfp.createNewFile();
		}

		// The request header is appID followed by the 9-character service code.
		packageBuf+=appID;
		offset+=appID.length();
		packageBuf+="000080091";
		offset+=9;
		
		FileInputStream infs=null;
		FileOutputStream ofs=null;
		// Plain input is sent in chunks of at most 1960 bytes, one HSM request each.
		byte[] indata=new byte[1960];
		byte[] realData=null;
		int cnt=0;
		int intotalBytes=0;
		int outtotalBytes=0;
		String Encflag="0";
		byte[] keyZEKByLMK=new byte[32];

		String tmpBuf="";
		byte []bitPackageBuf=null;
		String tmpPackageBuf="";
		byte [] outData = null;
		int oudataLen=0;
		int         remain=0;
		HisuServiceFldPack tmpfldPack = new HisuServiceFldPack();
		try
		{
			// Opening the stream empties any existing output file, even when the input then proves
			// unreadable and -1 is returned.
			ofs=new FileOutputStream(outfileWithDir);
		}catch(Exception e)
		{
			logger.error(e.getMessage());
		}
		if(infp.canRead())
		{
			try
			{
				infs=new FileInputStream(infileWithDir);
				while((remain=infs.read(indata))!=-1)
				{
					realData=new byte[remain];
					System.arraycopy(indata,0,realData,0,remain);
					
					System.out.println(" file remain bytes = ["+remain+"]");
					//构建加密请求
					tmpPackageBuf = packageBuf;
					bitPackageBuf = null;
					int tmpOffset=offset;
					tmpfldPack=fldPack;
					cnt++;

					if(remain==0)
						continue;
					intotalBytes+=remain;
	
					// The field count goes into the header. It is 2 fields (Encflag, inData) on
					// the first chunk and 3 once keyZEKByLMK is also sent.
					if(Encflag.equals("0"))
					{
						tmpPackageBuf+=fldPack.printCStyle(3,2);	
						tmpOffset+=3;
					}
					else
					{
						tmpPackageBuf+=fldPack.printCStyle(3,3);
						tmpOffset+=3;
					}	
					tmpBuf = tmpfldPack.putFldIntoStr("Encflag",Encflag,Encflag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					tmpPackageBuf+=tmpBuf;
					tmpOffset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

					byte []tmpBitBuf1 = null;
					if(Encflag.equals("2")||Encflag.equals("1"))
					{
						tmpBitBuf1 = tmpfldPack.putBitFldIntoStr("keyZEKByLMK",keyZEKByLMK,32);
						tmpOffset+=32;
					}
					byte []tmpBitBuf2 = tmpfldPack.putBitFldIntoStr("inData",realData,remain);
					tmpOffset+=remain;
					
					if(!Encflag.equals("2")&&!Encflag.equals("1"))
					{
						bitPackageBuf=new byte[tmpPackageBuf.getBytes().length+tmpBitBuf2.length];
					}else
						bitPackageBuf=new byte[tmpPackageBuf.getBytes().length+tmpBitBuf2.length+tmpBitBuf1.length];
					
					// Wire order is the text header, then inData, then keyZEKByLMK, although the
					// key field is built first.
					System.arraycopy(tmpPackageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, tmpPackageBuf.getBytes("GBK").length);
					System.arraycopy(tmpBitBuf2, 0, bitPackageBuf, tmpPackageBuf.getBytes("GBK").length, tmpBitBuf2.length);

					if(Encflag.equals("2")||Encflag.equals("1"))
						System.arraycopy(tmpBitBuf1, 0, bitPackageBuf, tmpPackageBuf.getBytes("GBK").length+tmpBitBuf2.length, tmpBitBuf1.length);

					//      	HSM			  
					HisuCommWithHsm comm=null;
					// A new HisuCommWithHsm is built for every chunk, chosen by loadConfigType: 1
					// ResourceBundle, 2 single host, 3 host arrays, anything else confFile.
					if(loadConfigType==1)
					 	comm= new HisuCommWithHsm(resourceBundle);
					else if(loadConfigType==2)
						comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
					else if(loadConfigType==3)
						comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
					else
						 comm= new HisuCommWithHsm(confFile);

					MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
	
					//处理加密响应
					if(ret.getRetCode()>0)
					{
						System.out.println(" ret.getRetCode() = ["+ret.getRetStrBytes()+"]");
						byte[] result=ret.getRetStrBytes();
						//接口中没有返回错误码及错误消息（即0报文头），因此，可直接略过该部分。   含《报文头》+fldNum+3+3=24
						//重设偏移指针
						String ks= new String(result,21,3);
						 Integer ts= new Integer(ks);
						 int fldNum=ts;
						System.out.println("fldNum = ["+fldNum+"]");
						if(fldNum<=0)
						{
							throw new Exception("fldNum is zero, error!!\n");
						}
						
						//域处理偏移指针，从 fldNum 之后开始
						int packOffset=24;
						int filedLen=0;
						byte []filedValue=null;
						String filedTag="";
						int bufDataLen=0;
						byte[] bufData=new byte[2048];
						oudataLen=0;
						for(int index=0;index<fldNum;index++)
						{
							// Each field is a 4-digit tag length, the tag, a 4-digit value length,
							// then the value. For example, lengths "0006" and "0010" move
							// packOffset on by 4+6+4+10 = 24.
							ks= new String(result,packOffset,4);
							ts= new Integer(ks);
							filedLen=ts;
							System.out.println("filedTag : filedLen = ["+filedLen+"]");
							// 判断  接收字节串长度是否 小于域长度，否则可能产生 ArrayOutOfBund 错误
							if(filedLen>result.length)
							{
								throw new Exception("报文域长度 ["+filedLen+"] 比 实际报文长度["+result.length+"]长");
							}
							packOffset+=4;
							filedTag= new String(result,packOffset,filedLen);
							System.out.println("filedTag = ["+filedTag+"]");
							packOffset+=filedLen;
							
							ks= new String(result,packOffset,4);
							ts= new Integer(ks);
							filedLen=ts;
							oudataLen+=filedLen;
							System.out.println("filedValue : filedLen = ["+filedLen+"]");
							packOffset+=4;
							filedValue=new byte[filedLen];
							System.arraycopy(result, packOffset, filedValue, 0, filedLen);
							
							// All value bytes are joined in bufData, so their total must stay
							// within its 2048 bytes.
							System.arraycopy(filedValue, 0, bufData, bufDataLen, filedLen);
							bufDataLen+=filedLen;
							System.out.println("filedValue  = ["+filedValue+"] packOffset = ["+packOffset+"]");
							packOffset+=filedLen;
						}
						
						// 首次加密时，返回数据末尾32字节为密钥，写在输出文件开头
						if(Encflag.equals("0"))
						{
							outData=new byte[bufDataLen];
							System.arraycopy(bufData, bufDataLen-32, keyZEKByLMK, 0, 32);
							System.arraycopy(bufData, bufDataLen-32, outData, 0, 32);
							System.arraycopy(bufData, 0, outData, 32, bufDataLen-32);
						}else
						{
							outData = new byte[oudataLen];
							System.arraycopy(bufData, 0, outData, 0, oudataLen);
						}
					}
					ofs.write(outData);
					outtotalBytes+=oudataLen;
					// Only the first chunk asks for a new key. Every later chunk sends Encflag 1
					// together with the key from the first reply.
					Encflag="1";
				}
			}catch(Exception e)
			{
				logger.error(e.getMessage());
			}finally
			{
				try { if(infs!=null) infs.close(); } catch(Exception e) { logger.error(e.getMessage()); }
				try { if(ofs!=null) ofs.close(); } catch(Exception e) { logger.error(e.getMessage()); }
			}
			System.out.println(" cnt = ["+cnt+"],intotalBytes = ["+intotalBytes+"],outtotalBytes = ["+outtotalBytes+"]");
		}else
		{
			try { if(ofs!=null) ofs.close(); } catch(Exception e) { logger.error(e.getMessage()); }
			logger.info("fileEncByOnceGenKEY::文件  ["+infileWithDir+"] 不能读！！");
			return -1;
		}
		return 0;
	}
	
	/**
	 * KEY在文件中，解密文件
	 * @param infileWithDir          	输入文件(含路径)，将被解密的文件
	 * @param outfileWithDir        输出文件(含路径)，解密后的数据文件
	 * @return  0表示成功 ，非0表示失败；
	 */
	public int fileDecByKeyInFile(String infileWithDir,String outfileWithDir)throws Exception
	{
		HisuServiceFldPack fldPack=new HisuServiceFldPack();
		String packageBuf=new String();
		int offset=0;
		File infp = new File(infileWithDir);
		File outfp = new File(outfileWithDir);
		if(!outfp.exists())
		{
			logger.info("fileEncByOnceGenKEY::文件  ["+outfileWithDir+"] 不存在！！");
			outfp.createNewFile();
		}

		packageBuf+=appID;
		offset+=appID.length();
		packageBuf+="000080091";
		offset+=9;
		
		FileInputStream infs=null;
		FileOutputStream ofs=null;
		// Encrypted input is read 1968 bytes at a time, 8 more than the 1960-byte plain chunk used
		// by fileEncByOnceGenKEY. Each read is sent as one HSM request.
		byte[] indata=new byte[1968];
		int cnt=0;
		int intotalBytes=0;
		int outtotalBytes=0;
		// Encflag stays 2 for every chunk, and each request carries the key read from the head of
		// the file.
		String Encflag="2";
		byte[] keyZEKByLMK=new byte[32];

		String tmpBuf="";
		byte []bitPackageBuf=null;
		String tmpPackageBuf="";
		byte [] outData = null;
		int oudataLen=0;
		// bufData is reused across chunks. bufDataLen restarts at 0 for each reply, so each reply
		// overwrites it from the start.
		byte[] bufData=new byte[2048];
		int         remain=0;
		byte[] realData=null;
		HisuServiceFldPack tmpfldPack = new HisuServiceFldPack();
		try
		{
			ofs=new FileOutputStream(outfileWithDir);
		}catch(Exception e)
		{
			logger.error(e.getMessage());
		}
		if(infp.canRead())
		{
			try
			{
				infs=new FileInputStream(infileWithDir);
				// 文件开头32字节为密钥
				remain=infs.read(keyZEKByLMK);
				System.out.println("keyZEKByLMK  = ["+keyZEKByLMK+"] keyLen =  ["+remain+"]");
				intotalBytes=keyZEKByLMK.length;
				
				while((remain=infs.read(indata))!=-1)
				{
					realData=new byte[remain];
					System.arraycopy(indata,0,realData,0,remain);
					System.out.println(" file remain bytes = ["+remain+"]");
					
					//构建解密请求
					tmpPackageBuf = packageBuf;
					bitPackageBuf = null;
					int tmpOffset=offset;
					tmpfldPack=fldPack;
					cnt++;

					if(indata.length==0)
						continue;
					intotalBytes+=indata.length;
	
					tmpPackageBuf+=fldPack.printCStyle(3,3);
					tmpOffset+=3;
					tmpBuf = tmpfldPack.putFldIntoStr("Encflag",Encflag,Encflag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
					tmpPackageBuf+=tmpBuf;
					tmpOffset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

					byte []tmpBitBuf1 = null;
					tmpBitBuf1 = tmpfldPack.putBitFldIntoStr("keyZEKByLMK",keyZEKByLMK,32);
					tmpOffset+=32;

					
					byte []tmpBitBuf2 = tmpfldPack.putBitFldIntoStr("inData",realData,remain);
					tmpOffset+=remain;
					
					// Same wire order as encryption: header, inData, then keyZEKByLMK.
					bitPackageBuf=new byte[tmpPackageBuf.getBytes().length+tmpBitBuf2.length+tmpBitBuf1.length];
					
					System.arraycopy(tmpPackageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, tmpPackageBuf.getBytes("GBK").length);
					System.arraycopy(tmpBitBuf2, 0, bitPackageBuf, tmpPackageBuf.getBytes("GBK").length, tmpBitBuf2.length);
					System.arraycopy(tmpBitBuf1, 0, bitPackageBuf, tmpPackageBuf.getBytes("GBK").length+tmpBitBuf2.length, tmpBitBuf1.length);

					//HSM			  
					HisuCommWithHsm comm=null;
					if(loadConfigType==1)
					 	comm= new HisuCommWithHsm(resourceBundle);
					else if(loadConfigType==2)
						comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
					else if(loadConfigType==3)
						comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
					else
						 comm= new HisuCommWithHsm(confFile);
					MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
	
					//处理解密响应
					if(ret.getRetCode()>0)
					{
						System.out.println(" ret.getRetCode() = ["+ret.getRetStrBytes()+"]");
						byte[] result=ret.getRetStrBytes();
						//接口中没有返回错误码及错误消息（即0报文头），因此，可直接略过该部分。   含《报文头》+fldNum+3+3=24
						//重设偏移指针
						String ks= new String(result,21,3);
						 Integer ts= new Integer(ks);
						 int fldNum=ts;
						System.out.println("fldNum = ["+fldNum+"]");
						if(fldNum<=0)
						{
							throw new Exception("fldNum is zero, error!!\n");
						}
						
						//域处理偏移指针，从 fldNum 之后开始
						int packOffset=24;
						int filedLen=0;
						byte []filedValue=null;
						String filedTag="";
						int bufDataLen=0;
						oudataLen=0;
						for(int index=0;index<fldNum;index++)
						{
							ks= new String(result,packOffset,4);
							ts= new Integer(ks);
							filedLen=ts;
							System.out.println("filedTag : filedLen = ["+filedLen+"]");
							// 判断  接收字节串长度是否 小于域长度，否则可能产生 ArrayOutOfBund 错误
							if(filedLen>result.length)
							{
								throw new Exception("报文域长度 ["+filedLen+"] 比 实际报文长度["+result.length+"]长");
							}
							packOffset+=4;
							filedTag= new String(result,packOffset,filedLen);
							System.out.println("filedTag = ["+filedTag+"]");
							packOffset+=filedLen;
							
							ks= new String(result,packOffset,4);
							ts= new Integer(ks);
							filedLen=ts;
							oudataLen+=filedLen;
							System.out.println("filedValue : filedLen = ["+filedLen+"]");
							packOffset+=4;
							filedValue=new byte[filedLen];
							System.arraycopy(result, packOffset, filedValue, 0, filedLen);
							System.out.println("oudataLen  = ["+oudataLen+"]");
							System.arraycopy(filedValue, 0, bufData, bufDataLen, filedLen);
							bufDataLen+=filedLen;
							packOffset+=filedLen;
						}
					}
					try
					{
						outData=new byte[oudataLen];
						System.arraycopy(bufData, 0, outData, 0, oudataLen);
						ofs.write(outData);
						outtotalBytes+=outData.length;
					}catch(Exception e)
					{
						logger.error(e.getMessage());
					}
				}
			}catch(Exception e)
			{
				logger.error(e.getMessage());
			}finally
			{
				try { if(infs!=null) infs.close(); } catch(Exception e) { logger.error(e.getMessage()); }
				try { if(ofs!=null) ofs.close(); } catch(Exception e) { logger.error(e.getMessage()); }
			}
			System.out.println(" cnt = ["+cnt+"],intotalBytes = ["+intotalBytes+"],outtotalBytes = ["+outtotalBytes+"]");
		}else
		{
			try { if(ofs!=null) ofs.close(); } catch(Exception e) { logger.error(e.getMessage()); }
			logger.info("fileEncByOnceGenKEY::文件  ["+infileWithDir+"] 不能读！！");
			return -1;
		}
		return 0;
	}

	
	/**
	 * 随机生成指定长度的随机密钥
	 * @param keyLen 密钥长度
	 * @return 随机密钥.
	 */
	public String genRandKey(int keyLen)throws Exception
	{
		// The key is generated locally by HisuDesFunGrp, with no HSM exchange.
		return HisuDesFunGrp.genDesKeyOfSpecLen(keyLen);
	}
	

	/**    	产生数字信封
	@param designID 					设计ID
	@param nodeID   					节点ID
	@param keyModelID   				密钥模型ID
	@param randData   					随机数
	@param algID   					        算法ID

	@return            返回 结果：   数字信封
	*/
	 public HisuTSSCAPIResult genEnvelopedKey(String designID,String nodeID,String keyModelID,String randData,String algID)throws Exception
	 {
                HisuTSSCAPIResult result=new HisuTSSCAPIResult();
                HisuServiceFldPack fldPack=new HisuServiceFldPack();
                String packageBuf=new String();
                int offset=0;
                packageBuf+=appID;
                offset+=appID.length();
                // Service code 000090011 with a field count of 5: designID, nodeID, keyModelID,
                // algID and randData, sent in that order.
                packageBuf+="000090011";
                packageBuf+=fldPack.printCStyle(3,5);
               // 9 service-code characters plus the 3-character field count.
               offset+=12;
                String tmpBuf="";              
                
                // Each field length is taken in bytes of the HisuDataCharacterSet charset, so a
                // multi-byte character counts as more than one.
                tmpBuf =  fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
                packageBuf+=tmpBuf;
                offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
                
                tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
                packageBuf+=tmpBuf;
                offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
                
                tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
                packageBuf+=tmpBuf;
                offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
                
                tmpBuf = fldPack.putFldIntoStr("algID",algID,algID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
                packageBuf+=tmpBuf;
                offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

                tmpBuf = fldPack.putFldIntoStr("randData",randData,randData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
                packageBuf+=tmpBuf;
                offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
                byte []bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
                System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
                
                //HSM			 
                HisuCommWithHsm comm=null;
				if(loadConfigType==1)
				 	comm= new HisuCommWithHsm(resourceBundle);
				else if(loadConfigType==2)
					comm = new HisuCommWithHsm(this.ip,this.port,this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);
				else if(loadConfigType==3)
					comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray,this.ipArray.length,this.connTimeOut,this.connNum,this.connType);
				else
					 comm= new HisuCommWithHsm(confFile);                
                
                MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);              
                // 处理 返回值：    数字信封
                if(ret.getRetCode()>0)
                {
               		// envelopedData is set only for a positive return code. errCode and errMsg are
               		// copied from the HSM result either way.
               		String envelopedData = fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),"envelopedData");
               		result.setProperties("envelopedData",envelopedData);
                }
                result.setErrCode(ret.getRetCode());
                result.setErrMsg(ret.getRetErrMsg()); 					                
                return result;	 
	 }
}
