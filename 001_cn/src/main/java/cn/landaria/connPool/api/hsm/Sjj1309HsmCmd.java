/*
 * Single-method contract: callers build a configured command object, then call excute.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.MyTcpIPResult;

public interface Sjj1309HsmCmd {

	/**
	 * Sjj 1309 发送请求数据，执行相应指令
	 */
	public MyTcpIPResult excute() throws Exception;
	
}
