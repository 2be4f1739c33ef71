/*
 * Runs request-reply exchanges over one TCP connection, where each message is framed by a 2-byte
 * big-endian length. sckConnect opens the socket and stores its streams and flags in fields.
 * exchange then calls sendStringToSvr, which passes bytes to sendByteToSvr, and
 * recvStringFromSvrUntilLen, which decodes the body read by recvByteFromSvrIn2BytesLen. sckConnect
 * must succeed before any send or receive, because the streams stay null until then. Most failures
 * are logged and returned as false or null rather than thrown, and sckClose clears the connected
 * flags.
 */
package cn.landaria.connPool.socket;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuStrFunGrp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class HisuIOStreamSocket  {
     
                //*********************socket处理句柄******************************* 
			 private     Socket   sckHdl              ;  // 套接字句柄指针
			        	
        //*********************远程传送起始句柄********************         
			 private InputStream   in        ;   // 输入数据流指针  
			 private OutputStream  out       ;   // 输出数据流指针
       
       //*********************套接字连接标志**********************        
			 private boolean isSckConnected ; // socket通讯标识 
			 /**
			  * 通讯超时标志,如果因为超时,则socket并没有断开!
			 */ 
			 private boolean isSckTimeout   ; 
			 /**
			  * Read timeout in milliseconds. sckConnect sets it to the connect timeout and
			  * setSckTimeout can change it; exchange applies it with setSoTimeout before each
			  * receive.
			  */
			 int             sckTimeOut     ;
							     
       
       private HisuLog logger = new HisuLog(HisuIOStreamSocket.class);
			 /**
			  * Kept in step with isSckConnected by sckConnect and sckClose.
			  */
			 boolean isOK;
       /**
        * 创建socket句柄,并进行socket连接
        *@param ip [String]=ip地址
        *@param port [int]=端口号
        *@param timeout [int]=超时时间值
       */
       
	  public boolean sckConnect(String ip,int port,int timeout)	
        throws Exception
      {
      	// Exceptions are caught, so callers only ever get true or false; an Error is logged and
      	// propagates.
      	try{   
				try {
					
           sckHdl = new Socket( );            
           // With a linger of 2 seconds, close blocks for up to two seconds while unsent data is
           // transmitted.
           sckHdl.setSoLinger( true, 2 );                           
	         // The same millisecond timeout bounds this connect and, through setSoTimeout below,
	         // every later read until exchange reapplies sckTimeOut.
	         sckHdl.connect(new InetSocketAddress(ip, port), timeout);        
             				
          in = this.sckHdl.getInputStream();   
          out = this.sckHdl.getOutputStream();  
                                    
          this.sckHdl.setSoTimeout( timeout );        
          isSckConnected= true ;
          sckTimeOut = timeout;
          isOK = true;
          
						}catch(InterruptedIOException ioe){
							// A connect timeout arrives as SocketTimeoutException, a subclass of
							// InterruptedIOException, so only this path sets isSckTimeout; only
							// the constructor clears it again.
							logger.error("连接服务器["+ip+"]["+port+"]超时！！错误信息 = ["+
								ioe.getMessage()+"]!!" );
	      	 isSckTimeout = true;
	      	 
				   isSckConnected = false;
	         isOK = false;
					}catch (Exception e) {
						e.printStackTrace();
						
						isSckConnected = false;
     			  isOK = false;
     			      	 
						logger.error("连接服务器["+ip+"]["+port+"]异常！！异常信息 = ["+
           	 	e.getMessage()+"]!!" );
					}
				}catch(Throwable e){
					logger.error("连接服务器["+ip+"]["+port+"]异常！！异常信息 = ["+
           	 	e.getMessage()+"]!!" );
					// An Error is rethrown after logging; any other Throwable is swallowed and the
					// method returns the flag as it was left.
					if (e instanceof Error) throw (Error) e;
				}
   		
     	 if (isSckConnected)
     	 	logger.info("连接服务器["+ip+"]["+port+"]成功！！");
     	 return isSckConnected;
     
      }
        
   /**
		* 方法:HisuIOStreamSocket()
		* 描述:socket连接构造类
		* 参数：void
		* 返回值：
		*/
	 public HisuIOStreamSocket()	
	  {		//初始化各变量
	   this.sckHdl = null;
	 
	   this.in = null;
	   this.out = null ;  
	 
	   this.isSckConnected = false ;
	   this.isSckTimeout = false;
	
	   sckTimeOut = 0;
	  }
	          
/**
* 方法:exchange()
* 描述:socket数据交换处理,一来一回
* 参数：inStr   [String]=待发送到服务器数据
* 返回值: String = 服务器回应数据,如果为null,则表示出现异常!
*/	                
 public String  exchange( String inStr)	
		   throws Exception
		 {
			 
			  //定义参数
			    String hisuOutStr = null ; 
		
		  // Send and receive are a strict pair: if the send fails, nothing is read. The read
		  // timeout is reapplied from sckTimeOut, so a value changed by setSckTimeout after
		  // connecting takes effect. Exceptions, including a NullPointerException before
		  // sckConnect, are logged and give null.
		  try	
		      {	
		      
		   //发送数据
		    if( sendStringToSvr(inStr) == false )
		     return null;
		     
		     //接收数据
		     this.sckHdl.setSoTimeout( this.sckTimeOut);
		       
		     hisuOutStr = this.recvStringFromSvrUntilLen();      	
		     return hisuOutStr;
		       
		       }
		       
		       catch(Exception e)   
		       {  
		      	logger.error("数据交换异常！！异常信息 = [" + e.getMessage() + "]", e);
		      
		       }			
		return null;  
		 }
    
 
 
 /**
  * 方法:sendStringToSvr()
  * 描述:发送字符串数据到服务器
  * 参数：hisuStr   [String] = 待发送到服务器的字符串数据
  * 返回值:true   = 成功
	         false = 失败
  */          
           
  public boolean sendStringToSvr(String hisuStr)
   throws IOException
  {
  	
  //定义参数
    byte[]  hisuBytes = null ;
	      
	     //取得字符串的字节信息       
	  hisuBytes =  hisuStr.getBytes( ) ;    
    	             
	   //调用字节发送方法  
	   return sendByteToSvr( hisuBytes );            	
  }
         
  
  
  /**
   * 方法:sendByteToSvr()
   * 描述:发送字节数据到服务器
   * 参数：hisuBytes   [byte[]] = 待发送到服务器的字节数据
   * 返回值:true   = 成功
 	         false = 失败
   */           
          
   public boolean sendByteToSvr( byte[]  hisuBytes)	 
       throws IOException
 {
			
	     try{                        
		 //---------------------------数据发送处理--------------------------------//			 
		  	//取得报文正文长度
		  	int len =  HisuStrFunGrp.aschex_to_bcdhex(
		  						new String(hisuBytes)).length;
		  //data length, 2 bytes ,Hi-byte first
		  //low-byte second
		  final byte head[] = new byte[2] ;
		  
		  // The header is the byte length of the converted body, high byte first; len 300 gives 1
		  // and 44. byteValue keeps the low 8 bits of each part, so only lengths up to 65535 are
		  // represented.
		  Integer h1 = new Integer(len/256);
		  Integer h2 = new Integer(len%256);
		  
		  head[0] = h1.byteValue();
		  head[1] = h2.byteValue();
		  logger.info("发送的数据长度(10进制)  = ["+len+"]");
		  //发送报文正文长度	
			out.write(head);
		  
		  
		  //发送报文正文	  
		  
		   String hisuStr = new String(hisuBytes,
		   			HisuDataCharacterSet.getCharSetName());
		
	     // The logged count is the raw input size rather than len, and the text is decoded with
	     // the configured charset only for the log.
	     logger.info("发送的数据 = ["+ hisuBytes.length+"]["+hisuStr+"]" );
		  // The same conversion used for len is written here, so the body length matches the
		  // header just sent.
		  out.write( HisuStrFunGrp.aschex_to_bcdhex(
		  						new String(hisuBytes)));
		  out.flush( );   
		  return true;
	    }catch(IOException e){        
	 		logger.error("发送数据异常！！异常信息 = ["+e.getMessage()+"]");
	 		
	 		// Only an IOException becomes false; a NullPointerException from an unconnected socket
	 		// propagates to exchange.
	 		return false;
	    }            	
 }
      
       
    /**
     * 方法:recvByteFromSvrIn2BytesLen()
     * 描述: 从服务器接收字节
     * 参数：void
     * 返回值:byte[]    = 服务器回应的数据
     */     
          
     public byte[] recvByteFromSvrIn2BytesLen()
     {
     
     	
     //定义参数	
	     byte[] hisuOutByte1 = null ;           	
	     byte[] hisuOutByte2 = null ;       
	     int    hisuHeadLen      = 0 ;  
	     int    hisuLen          = 0 ;
	     int    hisuRcvLen       = 0 ;
	     int    hisuLeftSize     = 0 ;
	     int    hisuReadLen      = 0 ;
     	
     //接收数据
	 	 try   //超时异常 
		 {
         
   //接收头部信息
   hisuOutByte1 = new byte[2];       
   // A short first read is completed by reading the second byte. Any count other than 2,
   // including -1 at end of stream, is treated as a header error and returns null.
   hisuHeadLen  = in.read(hisuOutByte1,0,2);
   while( hisuHeadLen == 1 )
   {
     hisuLen = in.read(hisuOutByte1,1,1);
     if( hisuLen < 0 )
       break;
     hisuHeadLen += hisuLen;
   }
         
        if(  hisuHeadLen == 2 )
   	    {
   	  //取接收的数据长度
   	    hisuRcvLen = hisuOutByte1[0] << 8;
   	    // The shift sign-extends a first byte of 0x80 or more, so the mask keeps bits 8 to 15
   	    // only, and the low byte is masked likewise; 0x01 0x2C gives 256 + 44 = 300.
   	    hisuRcvLen &= 0x0000FF00;
   	    hisuRcvLen = hisuRcvLen + (hisuOutByte1[1] & 0x000000FF);   
   	    
   	    logger.info("待接收的报文正文数据长度 = ["+hisuRcvLen+"]");
   	    
   		  hisuLeftSize = hisuRcvLen;
   		  
   			hisuOutByte2 = new byte[hisuRcvLen ];
   			
   			 // The most each read may request; it starts as the whole body and shrinks to what is
   			 // left, so no read passes the end of hisuOutByte2.
   			 int  hisuLenSize    = hisuRcvLen;      
                
           //接收报文正文---
       while(true)
            {
              hisuLen = in.read(hisuOutByte2 , hisuReadLen, hisuLenSize );
              
              // At end of stream before the body is complete, null is returned.
              if( hisuLen < 0 )
              {
              	  logger.error("接收报文正文数据不完整！!");
              	  return null;
              }
              // A zero count comes from requesting zero bytes, as when the header says 0; the loop
              // then ends and the empty array is returned.
              if( hisuLen == 0 )
              	  break;
               
              hisuReadLen += hisuLen;   		
             
              // Example: 300 bytes arriving as 120 then 180 leave 180 to request after the first
              // pass, and the second pass reaches 300 and returns the array.
              if( hisuReadLen >= hisuRcvLen) 
              {     
              		if(logger.isDebugEnabled() )
              			{
              				logger.debug("接收到报文正文数据  = ["+
              						new String(hisuOutByte2)+
		              	"]"); 
              			}
              	return hisuOutByte2;
              }
              else
              {
               hisuLeftSize -= hisuLen;
               
               
              //最后一包数据
               if( hisuLeftSize <= hisuLenSize)
             	  hisuLenSize = hisuLeftSize;   	        
              }
              
        	  if(hisuLeftSize <= 0) 
               break;
            }        
          		
          return hisuOutByte2;
   		   
       }else{
        hisuOutByte1 = null ;
        hisuOutByte2 = null ;
        logger.error("接收报文数据长度出错！!");
        return null;
       }	   	
		 }		
    catch (SocketTimeoutException e)  
    {
     // A read past the socket timeout gives null; the socket stays open and isSckTimeout is not
     // changed.
     logger.error("接收数据超时！！"
		 +" 错误信息 ＝ ["+e.getMessage()+"]");
     return null ;
     }
		 catch(Exception e) {
	   logger.error("接收数据异常！！"
	   +"异常信息 ＝ ["+e.getMessage()+"]");
	   return null ;
		} 
	}
	
    /**
     * 方法:recvStringFromSvrUntilLen()
     * 描述: 从服务器接收数据并转换为字符串
     * 参数：void
     * 返回值:String    = 服务器回应的数据
     */     
          
     public String recvStringFromSvrUntilLen()
     {
     		
	  //定义参数  	
        String hisuOut     = null ;                 
        byte[] hisuOutByte = null ;
		  
	  //接收数据
			
     hisuOutByte = this.recvByteFromSvrIn2BytesLen();
     if(hisuOutByte == null )
     	 return null;
    
	   //产生字符串数据
	     try
	      {	
	      	// Decoding uses the configured charset while sendStringToSvr encodes with the platform
	      	// default, so non-ASCII text matches on both sides only when the two agree.
	      	hisuOut = new String(hisuOutByte,
	      		HisuDataCharacterSet.getCharSetName());
	      }
	      catch(Exception e)
	      {
	       logger.error("从服务器接收数据互出现异常！！"
		     +"异常信息 = ["+e.getMessage()+"]");
	       return null ;
	      }	 
	   return hisuOut;           		   
	}
    /**
     * 方法:sckClose()
     * 描述:关闭socket连接
     * 参数：void
     * 返回值: void
     */     
 public  void  sckClose()
 {
 	try
 		{
  	// Closing order is output, input, socket. If sckConnect never succeeded, the null streams
  	// throw into the catch, which still clears the flags.
  	this.out.close();
  	this.in.close();
  	this.sckHdl.close();
  	this.isSckConnected = false;
  	isOK = false;
    }
   catch (Exception e)   
   {
 	  logger.error("关闭socket连接异常！！"
 	   +"异常信息 = ["+e.getMessage()+"]");
    this.isSckConnected = false; 
    isOK = false; 	  
   }
	} 	      
  
  /**
   * 方法:isSckConnected()
   * 描述:socket连接是否正常
   * 参数：void
   * 返回值:true=正常      
   *        false=异常
	*/ 
   public  boolean isSckConnected(){
   

     return this.isSckConnected; 
    }
 
  /**
	* 方法:setSckTimeout()
	* 描述:设置服务器接收数据超时时间
	* 参数：timeout [int] = 超时时间
	* 返回值: void 
	*/ 	
  protected void setSckTimeout(int timeout)
  {
   // Negative values become 15, which exchange passes to setSoTimeout as milliseconds; 0 is kept
   // and makes reads wait without limit.
   if( timeout >= 0)
   	this.sckTimeOut = timeout;
   else 
   	 this.sckTimeOut = 15;
  }
   
   /**
	* 方法:getSckTimeoutFlag()
	* 描述:判断socket连接是否超时
	* 参数：void
	* 返回值:true  = 超时
	        false = 成功
	*/
	 protected boolean getSckTimeOutFlag()
	 {
    // Reports only connect timeouts from sckConnect; receive timeouts leave it unchanged.
    return this.isSckTimeout; 	 	
	 }	 
}
