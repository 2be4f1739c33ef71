/*
 * Starts a worker thread (the loop bound is 1, so only one) that runs a key workflow against the
 * SSSS service configured in "server.conf". Each pass first creates a key instance under one batch
 * number and exports it under a ZMK. If that export succeeded, it creates a second instance under
 * another batch number and stores the exported key value and check value with it. Failures are
 * logged, and the thread prints its elapsed and average time at the end.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.ssss.HisuSSSSAPI;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.commons.HisuLog;

public class HisuSSSSAPITest  implements Runnable{

	private static HisuLog logger = new HisuLog(HisuSSSSAPITest.class);
	
	public static void main(String[] args) {

		System.out.println("开始了哦。。。。。。。");

        // Each started thread builds its own API object in run, so raising this bound runs that
        // many independent workers.
        for( int i=0; i<1; i++ ){
            new Thread(new HisuSSSSAPITest()).start();
        }
	}
	
	public void run() {
		HisuSSSSAPI ssssObj = new HisuSSSSAPI("server.conf","SSSS");
		
		HisuTSSCAPIResult ssssRet = new HisuTSSCAPIResult();
		
		int i=0;
		int cnt = 1;
		
		// 时间度量
        long t1 = System.currentTimeMillis();
		
        // The try sits inside the loop, so an exception ends only the current pass and the timing
        // report still prints.
        for( i = 0; i<cnt; i++ ){
        	try {
        		String designID = "pos";
                // Appending the loop index gives each pass its own node id, e.g. "终端0" on the
                // first pass.
                String nodeID = "终端"+i;
                String keyModelID = "zmk32";
                String nodeModelID = "pos节点模板";
                
                String designID01 = "MPOS";
                String nodeID01 = "MPOS001";
                String keyModelID01 = "zmk32";
        		String batchNo = "ONLINE-20131119-00001";
                
                // 产生zmk密钥，并用ZMK导出
        		ssssRet = ssssObj.createKeyInstanceWithBatchNoThenExpZMKByZMK(batchNo, designID, nodeID, keyModelID, nodeModelID, designID01, nodeID01, keyModelID01);
        		// A negative error code means failure. The same result object is checked again
        		// before the store step.
        		if( ssssRet.getErrCode() < 0 ){
        			logger.error("SSSS 调用API[HisuCreateKeyInstanceWithBatchNoThenExpZMKByZMK]出错！！ ret = ["+ssssRet.getErrCode()+"]");
        		} else {
        			System.out.println("SSSS keyByZMK = ["+ssssRet.getKeyValue()+"]["+ssssRet.getCheckValue()+"]");
        		}
                
                
                // Only the node id and batch number change for the second call. The design, key
                // model, node model and target ZMK arguments are reused.
                nodeID = "自助终端"+i;
        		batchNo = "ONLINE-20131119-00002";
                
                // 产生zmk密钥，并保存上一步用ZMK导出的密钥
        		if( ssssRet.getErrCode() >= 0 ){
        		// This runs only after a successful export, because it consumes that result's key
        		// value and check value. ssssRet is then replaced by the store result.
        		ssssRet = ssssObj.createKeyInstanceWithBatchNoThenStoreZMKByZMK(batchNo, designID, nodeID, keyModelID, nodeModelID, designID01, nodeID01, keyModelID01, ssssRet.getKeyValue(), ssssRet.getCheckValue());
        		if( ssssRet.getErrCode() < 0 ){
        			logger.error("SSSS 调用API[HisuCreateKeyInstanceWithBatchNoThenStoreZMKByZMK]出错！！ ret = ["+ssssRet.getErrCode()+"]");
        		} else {
        			System.out.println("SSSS 保存密钥成功");
        		}
        		}
                
			} catch (Exception e) {
				logger.error(e.getMessage());
				System.out.println(e.getMessage());
			}
        	
        	System.out.println("encoding="+System.getProperty("file.encoding"));
        }
        
        long t2 = System.currentTimeMillis();
    	// The average is the elapsed milliseconds divided by cnt in floating point, e.g. 250 ms
    	// over 1 pass prints 250.0.
    	System.out.println("线程号 = ["+Thread.currentThread().getId()+"]"
    		+" 总的用时时间(毫秒) = ["+(t2-t1)+"]"
    		+" 循环次数 = ["+cnt+"]"
    		+" 每笔交易消耗的平均时间(毫秒) = ["+((t2*1.0-t1*1.0)/cnt*1.0)+"]");

	}
	
}
