/*
 * Runs two PKCS#7 calls through one HisuTSSCAPI client built from the hsm.ip and hsm.port system
 * properties. It first generates a message over a repeated text payload and prints only its error
 * code. It then verifies a fixed base64 text and a fixed PKCS#7 string under different key
 * identifiers and prints that error code. The two calls share only the client and the tsscRet
 * variable, and the generated message is not fed into the verify, so each result stands on its
 * own.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.tssc.HisuTSSCAPI;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.commons.HisuLog;

public class HisuTSSCAPITestSDNS {

	
	private static HisuLog  logger = new HisuLog(HisuTSSCAPITestSDNS.class);
	static int threadCnt = 0 ; 
	

	public static void main(String[] args) throws Exception
	{
		HisuTSSCAPI tsscObj = new HisuTSSCAPI(System.getProperty("hsm.ip", "203.0.113.21"), Integer.getInteger("hsm.port", 29003),  8, 0, 20, 0, "ZSYH");
 		HisuTSSCAPIResult tsscRet = new HisuTSSCAPIResult();

		String  designID =  "CFRP";
		String  nodeID = "cfrp03160000"; 
		String  keyModelID ="SM2"; 
		String  designID01 =  "HOST";
		String  nodeID01 = "myself"; 
		String  keyModelID01 ="RZPK"; 
		
	

		System.out.println("=====2018 gen p7=======");
			// The seed is 16 characters and the loop appends 200 more copies, giving 201 × 16 =
			// 3216 characters. Since the text is ASCII, getBytes yields one byte per character
			// under any ASCII-compatible default charset, so the array passed below is 3216 bytes.
			String signData = "hello world!!!!!";
			for (int i=0;i<200;i++)
			{
				signData +="hello world!!!!!";
			}
		   
			
			
			// The returned result replaces the empty one created above. Only its error code is
			// read before it is replaced again by the verify result.
			tsscRet = tsscObj.genPKCS7MsgNonCertJNGJJ(designID, nodeID, keyModelID,signData.getBytes(), 2);
			System.out.println("GEN RET="+tsscRet.getErrCode() );
			
			//验证签名
			byte[]  signData01 ="PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iR0JLIj8+PHRpcmlwUGFja2FnZSB2ZXJzaW9uPSIxLjAiIHhtbG5zPSJodHRwOi8vd3d3LmNoaW5hdGF4Lmdvdi5jbi90aXJpcC9kYXRhc3BlYyI+PGlkZW50aXR5PjxzZXJ2aWNlSWQ+U1lZSFEyPC9zZXJ2aWNlSWQ+PGNoYW5uZWxJZD4wWTAwPC9jaGFubmVsSWQ+PGdsb2JhbEJ1c2luZXNzSWQ+U0JGWDIwMjEwMjA0MDAyNzk2MTU8L2dsb2JhbEJ1c2luZXNzSWQ+PC9pZGVudGl0eT48Y29udGVudENvbnRyb2w+PHppcD48aXNaaXA+ZmFsc2U8L2lzWmlwPjwvemlwPjxlbmNyeXB0Pjxpc0VuY3J5cHQ+ZmFsc2U8L2lzRW5jcnlwdD48L2VuY3J5cHQ+PGNvZGU+PGlzQ29kZT5mYWxzZTwvaXNDb2RlPjwvY29kZT48L2NvbnRlbnRDb250cm9sPjxyb3V0ZXJTZXNzaW9uPjxwYXJhbUxpc3Q+PG5hbWU+WUhfQVBQPC9uYW1lPjx2YWx1ZT4zMTY8L3ZhbHVlPjwvcGFyYW1MaXN0PjxwYXJhbUxpc3Q+PG5hbWU+amRkbTwvbmFtZT48dmFsdWU+MTM3MDA8L3ZhbHVlPjwvcGFyYW1MaXN0PjxwYXJhbUxpc3Q+PG5hbWU+Yndja2g8L25hbWU+PHZhbHVlPlNCRlgyMDIxMDIwNDAwMjc5NjE1PC92YWx1ZT48L3BhcmFtTGlzdD48cGFyYW1MaXN0PjxuYW1lPnRyYW5fdGltZTwvbmFtZT48dmFsdWU+MjAyMTAyMDQwOTE3MDE8L3ZhbHVlPjwvcGFyYW1MaXN0PjxwYXJhbUxpc3Q+PG5hbWU+Yndic2g8L25hbWU+PHZhbHVlPlNCRlgyMDIxMDIwNDAwMjc5NjE1PC92YWx1ZT48L3BhcmFtTGlzdD48L3JvdXRlclNlc3Npb24+PGJ1c2luZXNzQ29udGVudD48c3ViUGFja2FnZT48aWQ+MDAxPC9pZD48Y29udGVudD48IVtDREFUQVs8dGF4TUwgY25OYW1lPSK49sjL0vjQ0L3Jt9GyzrGjsunRr8/s06YiIG5hbWU9ImpoU3lZaENiY3hSZXNwb25zZSIgdmVyc2lvbj0iMS4wIiB4c2k6dHlwZT0iamhTeVloQ2JjeFJlc3BvbnNlIiB4bWxucz0iaHR0cDovL3d3dy5jaGluYXRheC5nb3YuY24vZGF0YXNwZWMvIiB4bWxuczp4c2k9Imh0dHA6Ly93d3cudzMub3JnLzIwMDEvWE1MU2NoZW1hLWluc3RhbmNlIj48SGVhZD48d3RycT4yMDIxMDIwNDwvd3RycT48eWhkbT4zMTY0NTEwMDAwMTY8L3loZG0+PC9IZWFkPjxCb2R5Pjx6amx4PjIwMTwvempseD48empobT4zNzA2ODMyMDAzMDExMDIyMzI8L3pqaG0+PHhtPrrC1f6/rTwveG0+PGRqeGg+MjAxMjM3MDA5MTAwMDY1ODEzODY8L2RqeGg+PHJldHVybkluZm8+PHJldHVybkNvZGU+QzAxPC9yZXR1cm5Db2RlPjxyZXR1cm5NZXNzYWdlPrLp0a+zybmmPC9yZXR1cm5NZXNzYWdlPjwvcmV0dXJuSW5mbz48Y2Jkanh4bGlzdD48Y2Jkanh4PjxzYmpiamdkbT4zNzA2ODMwNTwvc2JqYmpnZG0+PHJ5Ym0+MTA1MTQwODMwMTAwMDk1ODk3OTY8L3J5Ym0+PHpnc3dqZ2RtPjEzNzA2ODMwMDAwPC96Z3N3amdkbT48amZybHg+MDwvamZybHg+PGpmeHp4eGxpc3Q+PGpmeHp4eD48enN4bWRtPjEwMjEyPC96c3htZG0+PHpzeG1tYz6zx8/nvtPD8bv5sb7SvcHGsaPP1bfRPC96c3htbWM+PHpzcG1kbT4xMDIxMjAwMDE8L3pzcG1kbT48enNwbW1jPrPHz+e+08Pxu/mxvtK9wcaxo8/Vt9E8L3pzcG1tYz48enN6bWRtPjEwMjEyMDAwMTEzNzAwODI8L3pzem1kbT48enN6bW1jPrPHz+e+08Pxu/mxvtK9wcaxo8/Vt9EtxtXNqNGnyfo8L3pzem1tYz48a3NqZm55PjIwMTkxMTwva3NqZm55Pjx6empmbnk+MjA5OTEyPC96empmbnk+PGNicnl0c2xiZG0+QTMwNUIxPC9jYnJ5dHNsYmRtPjxjYnJ5dHNsYm1jPsbVzajRp8n6ob678qG/1NrQo9GnyfrSu7W1ob678qG/xtXNqNGnyfq2/rW1ob678qG/xtXNqNGnyfrSu7W1ob678qG/0afJ+rb+tbU8L2Nicnl0c2xibWM+PC9qZnh6eHg+PC9qZnh6eHhsaXN0PjwvY2Jkanh4PjwvY2Jkanh4bGlzdD48L0JvZHk+PC90YXhNTD5dXT48L2NvbnRlbnQ+PC9zdWJQYWNrYWdlPjwvYnVzaW5lc3NDb250ZW50PjxyZXR1cm5TdGF0ZT48cmV0dXJuQ29kZT4wMDA8L3JldHVybkNvZGU+PHJldHVybk1lc3NhZ2U+s8m5pjwvcmV0dXJuTWVzc2FnZT48L3JldHVyblN0YXRlPjwvdGlyaXBQYWNrYWdlPg==".getBytes();
			String PKCS7msg01 = "MIIBWAYKKoEcz1UGAQQCAqCCAUgwggFEAgEBMQ4wDAYIKoEcz1UBgxEFADAMBgoqgRzPVQYBBAIBMYIBHzCCARsCAQEwYzBYMQswCQYDVQQGEwJDTjEbMBkGA1UECwwS5Zu95a6256iO5Yqh5oC75bGAMSwwKgYDVQQDDCPnqI7liqHnlLXlrZDor4HkuabnrqHnkIbkuK3lv4MoU00yKQIHAQMAAAASNTAMBggqgRzPVQGDEQUAoEwwGQYJKoZIhvcNAQkDMQwGCiqBHM9VBgEEAgEwLwYJKoZIhvcNAQkEMSIEIMaFVPP2Fm3lHeVK0Em1nmViSEJdgnEGyGoY2WRrcAv3MAwGCCqBHM9VAYN1BQAERzBFAiAwfeQg4azHHPASmWPOg5qy3L9qzkeuTJuCxoaZbcLKngIhAMil9grkd/jingnSiuU9j103ttRKAkoVK7jtUroidUV3";
			// designID, nodeID and keyModelID are reassigned rather than declared anew, so the
			// verify call below names a different key than the generate call above. Moving these
			// assignments before the generate call would change which key that call uses.
			designID =  "JiNanSS";
			nodeID = "JiNanSS00000test"; 
			keyModelID ="X509"; 
			tsscRet = tsscObj.verifyPKCS7MsgNonCertJNGJJ(designID, nodeID, keyModelID, signData01 , PKCS7msg01, 2);
			// The verify call's error code is printed here; the generate call's error code was
			// printed right after that call.
			System.out.println("RET="+tsscRet.getErrCode() );
			
	}
 
	
}
