/*
 * Frames a command for a TCP peer, sends it over a MySocket and checks the reply. commWithHsm
 * builds the request from three parts: a two-byte length prefix, an optional numeric message head
 * from genHsmMessageHead, and the command body. It then hands the request to ExchangeData.
 * ExchangeData connects if needed and exchanges the string. It then calls CheckMessHeadAndResult
 * and CheckResult to verify the echoed head, the response flag and the command header before it
 * reads an eight-character return code. The message-head counter is instance state shared by every
 * call on the same object.
 */
package hisu.SOMSAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuStrFunGrp;

public class MyTcpIPServer {
    private static Log logger=LogFactory.getLog(MyTcpIPServer.class);

    private String hostIP = null;
    private int hostPort = 0;
    /**
     * Width of the message head in characters. 0 sends no head, and every response offset read
     * below is shifted by this amount.
     */
    private int messageLen = 0;
    private int timeOut = 10;
    /**
     * Last message-head sequence number issued; genHsmMessageHead increments it on each call.
     */
    private int messhead = 0;
    public MyTcpIPServer(String ipAddr,int port,int mesLen,int timeOut)
    {
        hostIP = new String(ipAddr);
        hostPort = port;
        messageLen = mesLen;

        this.timeOut = timeOut;
    }
    /**
     * Returns "" when messageLen is 0. Otherwise it increments the counter and pads it to
     * messageLen digits.
     */
    private String genHsmMessageHead() {
        if(messageLen == 0){
            return "";
        }
        String HsmMessageHead = "";
        long val = 0;
        // 消息头自增
        if(messhead < 0){
            messhead = 0;
        }
        messhead++;
        // val is the largest number that fits in messageLen digits. For messageLen 4, "1" followed
        // by four zeros parses as 10000, giving 9999.
        val = Long.parseLong("1" + HisuStrFunGrp.LeftAddZero("0",messageLen)) -1;
        // The counter wraps to 0 on reaching either bound, and the next call counts on from 1.
        if(messhead >= 99999999 || messhead >= val){
            messhead = 0;
        }
        HsmMessageHead = HsmMessageHead + HisuStrFunGrp.LeftAddZero(Integer.toString(messhead),messageLen);
        return HsmMessageHead;
    }
    // 传入的是消息头加cmdBuff的总长度
    private String getPackageLen(int cmdLen) throws Exception
    {

        // Encodes the length big-endian in two bytes. For cmdLen 300, h1 is 1 and h2 is 44, giving
        // bytes 0x01 0x2C. byteValue keeps only the low eight bits, so lengths of 65536 or more do
        // not fit.
        byte []head = new byte[2];
        String cmdLenStr = null;

        Integer h1 = new Integer(cmdLen/256);
        Integer h2 = new Integer(cmdLen%256);

        head[0] = h1.byteValue();
        head[1] = h2.byteValue();
        // ISO-8859-1 maps each byte to exactly one char, so the two length bytes survive as two
        // characters at the front of the request string.
        cmdLenStr = new String(head,"ISO-8859-1");
        return cmdLenStr;
    }

    /**
     * 校验命令头，一致时返回第13至21位的8字节返回码，否则返回null
     * */
    private String CheckResult(String recv,String cmdHeaderSrc)
    {
        String cmdHeaderDest = "";
        String retcode = "";
        if (recv == null)
        {
            logger.error("CheckResult::接收到的数据为null！！");
            return null;
        }

        // recv here already has the message head removed. The caller has checked that at least 24
        // characters remain, so both substrings are in range.
        cmdHeaderDest = recv.substring(0, cmdHeaderSrc.length());
        logger.debug("cmdHeaderDest="+cmdHeaderDest);

        if (!cmdHeaderDest.equals(cmdHeaderSrc))
        {
            return null;
        }
        retcode = recv.substring(13, 21);
        logger.debug("retcode="+retcode);
        return retcode;
    }

    /**
     * 校验响应标志、报文长度和消息头，再校验命令头并取返回码
     * */
    private String CheckMessHeadAndResult(String recv,String MessHead,String cmdHeaderSrc)
    {
        String MessHeadDest = "";
        if(recv == null){
            logger.error("接收到的数据为null！！");
            return null;
        }
        // 长度校验
        if(recv.length() < messageLen + 24){
            logger.error("CheckMessHeadAndResult::报文长度太短，必须大于等于24个字节！！");
            return null;
        }
        // check命令返回标志
        if(recv.charAt(messageLen + 12) != '0')
        {
            logger.error("CheckMessHeadAndResult::不是响应报文！！");
            return null;
        }

        // check消息头
        if(messageLen <= 0)
        {
            return CheckResult(recv,cmdHeaderSrc);
        }

        MessHeadDest = recv.substring(0,messageLen);
        if(!MessHead.equals(MessHeadDest) )
        {
            logger.error("CheckMessHeadAndResult::目的消息头[" + MessHeadDest + "] 不等于源消息头[" + MessHead + "]");
            return null;
        }

        // 校验命令头
        return CheckResult(recv.substring(messageLen),cmdHeaderSrc);
    }

    protected MyTcpIPResult ExchangeData(MySocket mysock,String cmdStr,String messHead,String CommRet)
    {
        MySocket sock = null;
        String outStr = null;

        MyTcpIPResult result = new MyTcpIPResult();
        // A socket passed in by the caller is reused and left open on success. Without one, a
        // socket is created for this exchange and closed at the end.
        if(mysock != null){
            sock = mysock;
        }
        else{
            sock = new MySocket();
        }
        sock.setTimeOut(timeOut);
        if(sock.IsConnected()==true){
        }
        else
        {
            // 若未连接，则进行连接
            if(sock.connectHSM(hostIP, hostPort) == false){
                logger.error("connectHSM error::HsmHost["+hostIP+"] HsmPort["+hostPort+"]");
                return result;
            }
        }
        outStr = sock.ExchangeData(cmdStr);

        // On a failed exchange or failed validation, the socket is closed even if the caller
        // supplied it, and null is returned instead of the result object.
        if(outStr == null)
        {
            result.SetRetCode(-1);
            sock.Close();
            return null;
        }

        String retcode = CheckMessHeadAndResult(outStr, messHead,CommRet);
        if(retcode == null)
        {
            result.SetRetCode(-1);
            sock.Close();
            return null;
        }

        logger.debug("ExchangeData retcode=["+retcode+"]");
        logger.debug("ExchangeData outStr=["+outStr+"]");

        // 正确应答
        if (retcode.equals("00000000"))
        {


            result.SetRetCode(0);
        }
        else
        {
            // Non-zero codes are parsed as signed integers, so "-0001234" gives -1234. The code is
            // then translated to a message by HisuErrCodeDef.
            result.SetRetCode(Integer.parseInt(retcode));
            result.SetRetErrMsg(HisuErrCodeDef.GetErrMsg(result.GetRetCode()));
        }
        if(mysock == null)
        {
            //连接用完即释放
            sock.Close();
        }
        // The returned string starts at offset 21 counted after any message head.
        result.SetRetStr(outStr.substring(messageLen + 21));
        return result;
    }

    public MyTcpIPResult commWithHsm(MySocket mysock,int cmdLen,String cmdBuff,String CommRet) throws Exception {
        String cmdStr = "";
        String messHead = "";
        // A negative width is clamped to 0 before the head is generated, so no head is sent.
        if(messageLen < 0){messageLen = 0;}

        messHead = genHsmMessageHead();
        // The length counts cmdBuff in bytes of the configured character set, plus the head's
        // characters. The head is built from digits, so its character count equals its byte count.
        String tmpLenBuf = getPackageLen(cmdBuff.getBytes(HisuDataCharacterSet.getCharSetName()).length + messHead.length());
        cmdStr = tmpLenBuf+ messHead + cmdBuff;

        MyTcpIPResult result = ExchangeData(mysock,cmdStr,messHead,CommRet);
        return result;
    }
    public static void main(String[] args)
    {
        // Scratch checks. Integer.parseInt accepts a leading minus with zero padding and prints
        // -12344. After ret1=ret2 both names refer to one object, so both lines print 888.
        String aa="-00012344";
        System.out.println(Integer.parseInt(aa));

        MyTcpIPResult ret1 = null;
        MyTcpIPResult ret2 = new MyTcpIPResult();

        ret2.SetRetCode(999);
        ret1=ret2;
        ret1.SetRetCode(888);
        System.out.println("ret1="+ret1.GetRetCode());
        System.out.println("ret2="+ret2.GetRetCode());

        byte bb = 48;
    }
}
