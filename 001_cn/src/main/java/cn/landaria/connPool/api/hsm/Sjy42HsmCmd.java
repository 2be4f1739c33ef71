/*
 * Declares a thirteen-argument excute call, implemented by the 5F and 6F command classes, taking
 * header, command code, mode, key, derivation, session, padding, data and IV values.
 */
package cn.landaria.connPool.api.hsm;

import cn.landaria.connPool.commons.MyTcpIPResult;

public interface Sjy42HsmCmd {
    MyTcpIPResult excute(String header,String cmdCode, //消息头  命令头
            int encryMode,		//加解密模式
            int sjy42KeyIndex,			//密钥索引
            byte[] keyValue,			//密钥
            int deriveTimes,
            byte[] sjy42oraKeyderiveData,
            int sesionMode,
            byte[] sesionData,
            int padID,
            int indataLen,
            String input,
            byte[] IV) throws Exception;
}
