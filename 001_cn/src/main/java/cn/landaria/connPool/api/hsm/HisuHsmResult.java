/*
 * Subclass of MyTcpIPResult that declares no members of its own.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.MyTcpIPResult;

public class HisuHsmResult extends MyTcpIPResult{
    
}
