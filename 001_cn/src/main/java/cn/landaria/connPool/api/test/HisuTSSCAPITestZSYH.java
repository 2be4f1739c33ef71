/*
 * Runs a single encrypt-then-decrypt round trip against a remote TSSC service through HisuTSSCAPI.
 * The host and port come from system properties. makeEnvelope_zsyh is called on a short byte
 * sample, and the cipherText property of its result is printed. That same string is then handed to
 * decryptEnvelope_zsyh, whose plainText property is printed. Both calls return a
 * HisuTSSCAPIResult, read the same way each time: a negative getErrCode() marks failure, and other
 * outputs are fetched by name through getProperties.
 */
package cn.landaria.connPool.api.test;

import cn.landaria.connPool.api.tssc.HisuTSSCAPI;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.commons.HisuLog;

/**
 * Holds only a static main and static fields, so it is run directly from the command line and
 * never instantiated by the code shown.
 */
public class HisuTSSCAPITestZSYH {
    /**
     * Shared by both result checks in main to report the error code of each API call.
     */
    private static HisuLog logger = new HisuLog(HisuTSSCAPITestZSYH.class);
    static int threadCnt = 0;

    /**
     * The two calls must stay in this order, because the decrypt step takes its input from the
     * cipherText property returned by the envelope step. Checked exceptions from the client
     * constructor and from getBytes are not caught here, so they end the program.
     */
    public static void main(String[] args) throws Exception {
        // Integer.getInteger returns the default 19003 when hsm.port is unset or not a valid
        // integer. Running with -Dhsm.port=20000 connects to port 20000 instead, and -Dhsm.ip
        // overrides the default host name in the same way. The remaining constructor arguments,
        // including the trailing "ZSYH" string, are passed through unchanged.
        HisuTSSCAPI tsscObj = new HisuTSSCAPI(System.getProperty("hsm.ip", "hsm-server.example"), Integer.getInteger("hsm.port", 19003), 8, 0, 20, 0, "ZSYH");

        // This instance is only a starting value; the next assignment replaces it with the object
        // returned by makeEnvelope_zsyh.
        HisuTSSCAPIResult apiRet = new HisuTSSCAPIResult();

        // The sample is encoded explicitly as UTF-8, so its byte length does not depend on the
        // platform default charset. Every character here is ASCII, so TRADE.length equals the
        // number of characters in the literal.
        byte[] TRADE = "<MainBody><MsgId><Id>000000000000000201809301000007832".getBytes("UTF-8");

        // The byte array and its length are passed separately, and the length is taken from the
        // encoded bytes rather than the string. The first three string arguments are repeated
        // verbatim in the decryptEnvelope_zsyh call below, so both calls name the same parameters.
        apiRet = tsscObj.makeEnvelope_zsyh("2GPayment", "test20210823-001", "SM2", 0, TRADE, TRADE.length);

        // Any negative error code counts as failure; zero or any positive value takes the success
        // branch.
        if (apiRet.getErrCode() < 0) {
            // On failure only the numeric code is logged, and execution continues to the decrypt
            // step.
            logger.error("TSSC 调用API[makeEnvelope]出错！！ ret = [" + apiRet.getErrCode() + "]");
        } else {
            // Both outcomes are reported through logger.error, each message carrying the returned
            // code. On this branch the ciphertext is also written to standard output.
            logger.error("TSSC 调用API[makeEnvelope ]成功！！ ret = [" + apiRet.getErrCode() + "]");
            // The square brackets around the value make leading or trailing whitespace and line
            // breaks visible in the console output.
            System.out.println("cipherText = [" + apiRet.getProperties("cipherText") + "]");
        }

        // 测试解密
        String cipherText = apiRet.getProperties("cipherText");
        // A fixed block of text framed by BEGIN CMS and END CMS lines, with a CRLF at the end of
        // every line, including the last. The decrypt call below receives cipherText from the
        // first call rather than this value.
        String cipherText2 = "-----BEGIN CMS-----\r\n" +
                "MIIXBwYKKoEcz1UGAQQCA6CCFvcwghbzAgEAMYH7MIH4AgEAMGYwXTELMAkGA1UE\r\n" +
                "BhMCQ04xMDAuBgNVBAoMJ0NoaW5hIEZpbmFuY2lhbCBDZXJ0aWZpY2F0aW9uIEF1\r\n" +
                "dGhvcml0eTEcMBoGA1UEAwwTQ0ZDQSBURVNUIFNNMiBPQ0ExMQIFIEQCAJAwDQYJ\r\n" +
                "KoEcz1UBgi0DBQAEfDB6AiEA7Kbd4kxOvISVX8b7IkjoI3caIIaOzTBsSy3j9/Za\r\n" +
                "1XoCIQDIjAkAeh/EYTxR4wgDYc7HGi2PEj7Cokfs3eIt3AWZjgQg/CUBjfSHg48E\r\n" +
                "fjoGL4B4s5E8eYIA4MrgF9+4fvOJ1R8EEJN+yE2+y7Fpq5A5zUJaUhwwghXuBgoq\r\n" +
                "gRzPVQYBBAIBMBwGCCqBHM9VAWgCBBCMNAD9EY9Y9N44OGzyKpZNgIIVwEvf/9pu\r\n" +
                "cpDKkm6FjXzRqSJwP5WayMbFURMclIUNL4npJjqj3GRnd4JxTgZjcfWPPz1CXoc5\r\n" +
                "bSQyp+Gl9kXxDA453P590csws9dZo0iVSInLeX+bL63E5eLz7VXKzjJChJkGLVFQ\r\n" +
                "45/1ZEE2cxAHCmAH0cPRciGJWIbGMn1tdP305uZi0YJs9eMUUEi5aMixDsaVp4xx\r\n" +
                "PTyAc/Tet31A7qblxrqNm8aC1v2huReK+Gp/LiWFPb1GQnW/KRVDCSCblIrCFkAo\r\n" +
                "Td41P6tA2DjCwJWF17mcffE5znTZ/XP+A6c5QJRNpJC3vugmvCUCd+xNb6Rj5Zyg\r\n" +
                "9zQUWugOj5JMlfeu4xrCmZQl7jWo9bJgkN/xZAgU6vhWRJ1j2BAPTGMgMzuG4nWn\r\n" +
                "YNqou3p+apQ/gzoR2YpKDLyqbJQHCabdAwFO9RxWXZ5OapdJSfdRVtMiAzR8pWDO\r\n" +
                "Jz8G5IKXJp1fwoyOKQeh0tykUivSV1si3nA+Idi65R5rb8M6kiAIV93ijZAoAe79\r\n" +
                "7ZU40QwwhHieQ97boZxa5mS5dQjjhZJ7EmsJP7j7F36e/kX9rJy4CxIKHTIGimk8\r\n" +
                "H8UULDXL6Skk2d8VXzJpLKsAS0Mt7ZIDB9qWTu407ORJ+B9ri/TkShCmrpOj1Rgv\r\n" +
                "e2jHfDal1KkaECpFV6+F46LhGj8iOE0gFQuKD+ngQbMQ7f2Yf++RuVMTNHdo+4Qg\r\n" +
                "Zua5IcJF6XGE8L9gx9F6ZJMuPTRYf9YHDpbLAPwaN8n5APc+SJCIo719RjTY3I5w\r\n" +
                "B73MmCNGOaGEoyYFcnV9wdnoJG1NaRxZfbN8dzxUeE7giUStdoxYpSjfwtOTWnRa\r\n" +
                "4kO2ACWQZVYoE6hl8+B+MSUkZChGf2zt2xBm7fgcUl70zhy8aKQvxpdio9cxxKKQ\r\n" +
                "toTtk2LrXpAkVzLHJI0c9au9Uyh8Jy7IdemdLmzAjM1XmzvUUPUPMY1EXgcEdfVH\r\n" +
                "Wv6zk1Yw1T1ZcHYbzkLZWLRim8fVf4MyzZcxH9BemOr3yZ+X/nAR+xkkLrwHdtGO\r\n" +
                "l8AwFa4JCkVYFIStlS8+dnX3L156lhpeR6Z+OsjpMjkcAIF09NiV9WVUJ2Y/AOVh\r\n" +
                "X6Rvxhdtym3VILdY8FlNXKzgHYe/b93WC4WuVjQRg2oHt2BquHIUv6zYlW2ieTcP\r\n" +
                "yQ+yag4iKp1mSItUkjAstDfRmlaC8XlDLJN2RLP1BSiXpJxBqW9ir0tstasp0hny\r\n" +
                "1K/2F4MjX6KOykggpO1+JsnQuzvzAqoTHO2A6p7xhlLwfN1jCBG9KyFcdPW68u6f\r\n" +
                "gEprc9+5FCcA68xUCx1vbDMzq0cHe/5Sw8pCi3tLXJLNLplz6Z89TLIWnxultxWr\r\n" +
                "/Ya6wYFA/Qq1F+W9lnRZBV+WuNV5cmbinja3BmsVL20p9YHDxckrfk97NUIwR3B9\r\n" +
                "3AufAitD/CoDVntSXvyfxPKeZZOr6MlxmT38dHjIBt1N2ZuRQB7IDyL9lf6Vfxwg\r\n" +
                "f5fzLdJda2m0qRo5ti/SxIcNuOUm593RKBPc1hP3U+hcZm8jBDdEbdhQ4stzqtZm\r\n" +
                "DP6tJATK06g+Muz2o4zfu9mPMCKbNBq15B/Y/4q2/YbbInnTH6f+vyE0KoRV7emv\r\n" +
                "eYlY1QZlr0TfommtqVajDzCPe9QA1YJ6wC4hdWHjlPDCXniDZrHE+fEYxHyuec0K\r\n" +
                "y8Oq2VwbTW8JaKH7qhV30c/8P/TIRV3YQyJb3iyTYtITdA3WfB0loeBs9m89tnqW\r\n" +
                "A8k7FkC8sWlTMTzm9iMmbgovP3m5ws+MtZUwo1/wnlePhgrt79b8BPeH3CEKB+W/\r\n" +
                "N3HqRnLR644FYR3Jb5D9viOWMqS8fLoY6CIUekqTJpUQe5kgEjOz6AEu7t2egTH1\r\n" +
                "zUurVS0SnkKrrpB0eOTVcdVaFZrHOmkMjjmIpJ3ejWhX+QJqzNfhvPGPLsWjKMfH\r\n" +
                "3NiTNSyqhFGyReZ/37Q7gTfuxVq6TQJh9QMVNgqWoSrB/yjesSo4hGM4ZBc14Dmn\r\n" +
                "UQYjOXiW/p+3f9IgOdbIZbaYMBQNgG7qU1VXrTGD4cTK2SqBGi9yCOwglmWYtv+P\r\n" +
                "CQVjWXXkYhxM6/fLZ6vMqHNRXwG5f7SxSnF0t05wogDDcajtCA4QDYRKGqZhwvaj\r\n" +
                "ZapNIY+ETlcXu0URCdrog3sRU2NMEoQO7UvOL2GIvI5Et/yMligPzR73I8IjQ2WI\r\n" +
                "17UR8MhrHkhsZofQj3kkVIN89Pm7aQzkp5hXPz0aljtw9qye3CpH2sr1SMDzqUw/\r\n" +
                "fCT10QZvvSKzVJO3GCd5XoQeBY8u04zXvbBwSHonuYw75ZujM+ZRftNcBrDusKzr\r\n" +
                "6dhayVNfxFyjsuLF1hagg6dZgUaPSNsSdYujx/meiPNUPTIP7tmj483Fe92y70S7\r\n" +
                "OyuM7iONA9O5nOvxVCJZfaO8tME5ioUrUlHKAzeTDZ6ECANzLKLRopceZm77zV06\r\n" +
                "O8sxukyBEQi8Lt+uOEdcyBXTUxmzTXBgqvkCg7OZHBHgKokaN1PsFpiCg8bXZ764\r\n" +
                "yoTff04XlXN0pnxfYGrtRKcT4dn1MI5FTWuhLJdT21vFSBy/kdHz47xrADEhhF9k\r\n" +
                "cRkrnRbA1+qknSZG+XjRP1JIlBfFxyX/IDFz5FZr2NV63PXXKO1sHX/0YbEcXRdO\r\n" +
                "c1v5eGSCTaRz9VSy+PfL0ooKKHcRZ6tke2sYKhiE+zJLg571pAjrPMmC/ndUWaTo\r\n" +
                "1Nrsm9DkCW7STrPKIurfAkfq4t8IiD7W1Th6iTbMok0gzp1HXuEKylV/faf2u4b9\r\n" +
                "Nr/mc9W1NxvYlrCnqQutoqh3+JKrYP0IY3rlccSlt3tr2bCMM5kLMf1TsZAaFnCE\r\n" +
                "BFdyBS4o08kVI2o52PZKrMdpVx9HsknJ4pZRRzPN4D1dkpkoDJQL7TZCvjVPk637\r\n" +
                "fRlvJfvztvYPCzU0Iv40gOE2NXVfCPCZZ1DLe/b4FTxmB0aK841NRnBhvWQICRvj\r\n" +
                "V2hfmUcglWjvBMBBM5BphYOBJSX2Kf9g6fGW0WUjs32UOicMGEG2xOXVeIqNzT4/\r\n" +
                "JgHN8iEZV3ugp2mQ8m1tHbqE2wSKaLklPjByfEb0nFn2mwGK0JOSLMDB2wIpUu32\r\n" +
                "R0+WEMYAIeH/PU9xUmcr3uzicFnQguL1zOA7QY6GrNOWToutQYs4hznd7pVcRwxP\r\n" +
                "FAuHjstQO853fIrO6IqzWMyYIENsyEgwmV1XuuKBvnInpg6/A7kBPA0PDaKRPJ7S\r\n" +
                "tRQ6MJpagTjCNj769ZVTmsPqGnqt44MNgNQrev8AeI6Fq5CL5ZfIZMgYeMSP1Xm/\r\n" +
                "WsFqTvkAHb1NvnZdGiRZTP5oQXar1tF0K7fTS8o1xU59taIbbVuwWuasbMBWWbaJ\r\n" +
                "4nYCy6msGrHRwBEeWZwBZMR1GwH+xnR2h5QtXff1fyX2yrHXYzsk6csG9RkgyaeT\r\n" +
                "QcAq/WJHPjykOb0h1X1GbruzjknTyxcWAs9xpMZJFhQGqPN05MZ4bp8rU4HndkHA\r\n" +
                "PkwSYh4clJVPEr6g0cXwcaS3sFC+8NUnYQo4+E0DJS0gkGgeHiyBpyHoLIm2Stuu\r\n" +
                "OcCsaNnKpX9It8yZ8aFpZm62O63Na24t7lYIgfyF72YxMr2HbcpQB0DpGxd7E3HZ\r\n" +
                "LlcfkH74aiQJfEecIQ3KajQ3dpqrdHy9eZOHdigek+k0fXIS8LjIl4K+virwmWUS\r\n" +
                "U0D2el9+cyGo9Lc/1A6+Xjc1L+omYBS6KfcELh0MDYF0sHl6kej3rtKSCe0S7vLL\r\n" +
                "H0vvJwXq9sDc+OVYJ7lp2iM5UTMgBgODxl7eOSp5NrXKSY9AOgGoGsRLIaqVsQJx\r\n" +
                "oOH30D0QGjBusRmXyjKp0bKeV0A0VlJShzhDu6uPFJzkV0ADmeeXZviSgtj2pQgo\r\n" +
                "+/aF8DQSbMRpTPxYItVRkc6tYvJsT9EChrE3ycoc3xk1q5+QDEJmATARMKWECdnc\r\n" +
                "Wc48NrLZaS+z1vO45pwDN+IuD17hm11Kmap9w+n84g/nGOlin9c7YnvjthEsEdxE\r\n" +
                "MfCyO9o8dUiPZiVtNlChPAtTbkmHgAk4i9QmCBy0kpeAazzwW9kOXSI0zFgCN7XW\r\n" +
                "wmZwh5EepybQaAMigVUKCiDAgTZTreB40fpm2pjBlJoMNdOYhXE8Z2Wfvf2T9vSe\r\n" +
                "N8aWg2YFY8VfUMSQvV+3HDcfKL5dAXQuyiA6KEp1+IDZBK+EH7u+1bIg8JCJY7lP\r\n" +
                "DVWtRJvM9hh0qVBBDNyWdomat5/1Vq1T3XikRtC52f74ekWnOfQWFCyXhnS8tjX6\r\n" +
                "qXPukpYehTfX3ELbTGbjMg1kQuXJbZazC3v9ZwnU0BnbbtXIQMVfrtigoH5fIhaF\r\n" +
                "Cqb2b5QA9BgnCw+15o4kIJAVXqruwTWl41TOfyBW7yzmlb/cm7X6/E2Qsjre4z7d\r\n" +
                "mptCj6FouqjDL4BbRRwMRyEs3ktyNcseSXsE4YvgzR8xEmLGA7SZyRAfEQSxLTz8\r\n" +
                "DFm25ZQOsapxzkQadW8evKkfGxoAytCYeU0wi2ZTtPGyILWIDd8lpAabdTxjHzfS\r\n" +
                "xMA05V5sIhfMQlrVpNkBtNyWdfl4nl+MvoN324XPyhQ6PRyFjpYE9zsTjBef7p4t\r\n" +
                "uZM17c+6qIgCbOEdCmotjXhgb68iIkeHvrQ/mrHUXLj+vGmYAqOoakeb0YeOzG0Z\r\n" +
                "Atp59mnF87yIbA9NjB03Ep55dVmVEKzlH3IINDnpxlpER0V/3+/qrG5Rd3MjhYOb\r\n" +
                "gHHQc6WIvxfJ/QMzc97FUiSBCziEqqM6u2rtO/qu3+CabtoTXNDwfR0VzKTxCRCf\r\n" +
                "E/IDe0hArU37r2Ak1KjEPohT8pTERYpL2ZECCcSIqzVWyfywtX/kxL1H8PSV63Cf\r\n" +
                "KtKpV3ooEq4Nv6mreow4uELPkfRrtByecjboqkfF/rLI3ZCdFBUTfCB2OosS8VZI\r\n" +
                "21kqEd7Mw07J0eR7TSZ0V6nIgXcWzO53PJ7S4sMsEnC5ZvC4buktcN5a/V/pcFjz\r\n" +
                "CjAu4VriREvebv35YHZbg1cFNiUmAuj6KkjQ/MSTJZLH4t5zW4QeqRjqzb3UIPi6\r\n" +
                "J5pToY5jghged15/odeEGdNfxDJ4TN9CtLtJI8XFcf8YAo3Ra2Zwb+MUVcqI25LE\r\n" +
                "uyAw3bnp9NZY24jJ7pjuYXSqpQlcqqHn1637IkPvKswJZTePp4sWFhA5LUFJs0Eu\r\n" +
                "iA0Mzohdb8rcBcGm0G/DKgWVv28uAKSmBm/Ztn6fvHDHRo8l6m1FOcuvnnp0M4gQ\r\n" +
                "6RtyFAezGWfLE9DjtNFY9S8fnncWCyDxHHlbgJv5HJy0q98Iva0L+i+YiMQysYgJ\r\n" +
                "CJhcmMNQAgXDhW8IlciXlwI/Idg0LfzbosFUeW/MnpT0HbnlzVhaWgOXpg6+zLmk\r\n" +
                "HwATLdxLEHWkJXjLDWFgc6TwIK/qsjdF1mN/TETjwXEvPgNPMGx8nMGnIhfhOQwl\r\n" +
                "xOdFEEvllIMPDGQ2mk1qkt7JW7A5xgQqjKMKxRka3KsCT4SYsRGmTDHmul3YDglh\r\n" +
                "d03pLcH+rhaTe4QU+ro/LFo1zfkoaNmp9XVPiUoxJ/TvfU5IE17bDmWYKxHUNgmt\r\n" +
                "8d9kxPCiNtBWdo7exBMPQBp5/SV+uNISO7X6/JeIPE6baeQp1g/My8nwNXzDss+r\r\n" +
                "B8mN2Jn3MDmt/m2JXdYeG3kdWYaR3LEPjc+e0AqcnfWYwQAog+rQK5kD8EOAiyYP\r\n" +
                "xR846YxYNAL4XKU0756hMJ3vXD5LwI4OWb6x8pLvxevKKv9+ZsUvCzydFz4umyVl\r\n" +
                "IOJhSH5eBDkZWLt2KVunol44UwV+0QI76rGGkv15dDphqOUiicMNCbvp5MrRAz6H\r\n" +
                "xyUwGfg4at4MGhZwAFyYWGzMFmioYGUpm02JarLm/gdIFB2TaVJRtCqiA27wEGnF\r\n" +
                "/Gq+uRZ99coTHHXF/GwtpZVyX4DNoEsiJTIYNsWf2xE0D/k46cY+j0+MFoqr2bnX\r\n" +
                "S3TDxBydgiQPo0qtDYuSVI2FxXex8Vbh+01a+Yyj3/MceY1JtuuFFeTALQbMuuZo\r\n" +
                "03aNa0h5H7DwpLfXVGDnbkK92PmXunYJ5MTMWJtHgAJ6d6NCt/58bs4o7aA2B2+1\r\n" +
                "V0ATEzL7ll3JcFmDbkyKBIMsRjVZA+9zq2PW3z+G9z9DAOU0hlAKbk/GS6SpztXO\r\n" +
                "CKFWBzv3HDONgEg4BGIRreKS1CkrWio6kJ5qEXEM1EUOUe/NhPVdYXvFp3Vm3QM+\r\n" +
                "0wxshG7GvsLgUl/tMzV+UzaSjlfA9h3B1c3+nkR9WQiNvz5pxUfM/lvuKRdZIG1E\r\n" +
                "oPhkGjWglKnRK7k3W+3Bv/oHIJ8E9RYzJx8pNLlFtVQHhRBD3oEtNfHNUlls7m4Q\r\n" +
                "sN8V0F19XMXdfnEH/0PpigUzW2nQb8k6YyKEsK4rkBvSZWIBboXWFK1O95mZjWYN\r\n" +
                "14ivJ1K/sWdTcR0CNU8VFKC64aCRkAUwinwh6KWGeA5Td3jShZoUTZO0xa/xza0R\r\n" +
                "lINhma4TZ4PZgdydoLNISZBdioEmV1B47aku3BVuENXEiVSn54YU91kFZHhnOZ0K\r\n" +
                "1+TywFs94RiyJmbts37yrc0LUp9zcxP1zmwWDaDLrKmlsjv33o6lNxEy5wIpVYqA\r\n" +
                "j1BTuQUYrTiInh1e6jqls/UyYHg4++N8WIsiCS3i3Kdh2kV/fxMwYwMVbKOFcbWO\r\n" +
                "RqjhX3LV1w7abNgwxQIM3UcQDDJZfWZFYaACh2ZMIM7LOAxAXYDymXfo/Wk9Y+EH\r\n" +
                "kYi0OOFJTFda6Uxvr89QVsDMntG7nXxcVEF2TUZALgrQJYrP01/xR6VuzwEvm/9y\r\n" +
                "s4YHspXuQTGsOV/m8uAprpdy3VeWvvlUT8rkRkKTNPg0zE5PwPDw1qZw6NjLjUre\r\n" +
                "8Ls7RCP8lIsslwffnmjIni2d15jdl4h2G6HRUBKxIiDjmdZxi+VW4nZdcZ7inAZe\r\n" +
                "OoDpGQGbJ1f1ZfiLgRWMgRN8ejK98dgAMxsLwc+Q8pa6I6bW8pDISVzi+XISzQqp\r\n" +
                "0WnqQNupYGOJMmeuaGy0u0/BQynTZ7cPmwwl1iybLfxqb+FgpUIO7HEMAHiQVhTW\r\n" +
                "Cu9n8ttX3cSJjAZWtcwmAXUoltf52x4hLAadjdor12DUfy4C1TJIjn3C/DztW8Vo\r\n" +
                "cXt6upFCyKmhaGGrK+tScKlEjna4MPULyPIpB2VVvmjd7mTdDBHcCPuowI8tK+Ys\r\n" +
                "6hPsySODZWbJBKzYCJq1TfyYuyMvlJekld/uPJqzVR7jjx7cWSbqjysucZxj9qId\r\n" +
                "pAONXbqAFIM9gIf6SEHp/f6g+jMXc//L/8fNelYw1eYjXDTidR4K+lr7+9MnI/ud\r\n" +
                "4hDWM+FrEvd///RT7HWVpEinVsbfYV3hK+cDLaUKGNOubAt7rPZMwi4BWbrMoCik\r\n" +
                "T3znXLdpllcY2OQIcAyoWibPHnOiOCEpKWVKBB6ZQIp3O8KS3ku+cS/JbTetxa29\r\n" +
                "GsHSRtbjJYU+BEdbfKjrQPigw48gyeQupR7gRtjHPKRPaKQ0KtL++iWlsQ==\r\n" +
                "-----END CMS-----\r\n";
         // The first three arguments match those given to makeEnvelope_zsyh. The ciphertext is
         // passed as a String, exactly as getProperties returned it, with no decoding here. This
         // call also runs when the envelope step reported an error; in that case it receives
         // whatever getProperties gave for cipherText on the failed result. Reassigning apiRet
         // discards the first result, so the ciphertext survives only in the local variable.
         apiRet = tsscObj.decryptEnvelope_zsyh("2GPayment", "test20210823-001", "SM2", cipherText);

        // The same sign test as for the envelope step applies: a negative code is reported as an
        // error, anything else as success.
        if (apiRet.getErrCode() < 0) {
            // The failure message names decryptEnvelope_zsyh and includes the returned code, so it
            // can be told apart from the envelope-step message above.
            logger.error("TSSC 调用API[decryptEnvelope_zsyh]出错！！ ret = [" + apiRet.getErrCode() + "]");
        } else {
            // Success is again written through logger.error, so both API calls report at the same
            // log level.
            logger.error("TSSC 调用API[decryptEnvelope_zsyh ]成功！！ ret = [" + apiRet.getErrCode() + "]");
            // The decrypted text is read by the name plainText and bracketed like the ciphertext.
            // Comparing it with the TRADE literal shows whether the round trip reproduced the
            // original input.
            System.out.println("plainText = [" + apiRet.getProperties("plainText") + "]");
        }


    }

}
