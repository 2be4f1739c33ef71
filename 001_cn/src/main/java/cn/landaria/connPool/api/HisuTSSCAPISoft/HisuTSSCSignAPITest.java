/*
 * Starts worker threads that each call encryptPinBySoftSM4SZS a fixed number of times on a
 * default-constructed HisuTSSCAPISoft. Each thread prints the returned code and the average
 * milliseconds per call. With the loop bounds as set, one thread makes one call.
 */
package cn.landaria.connPool.api.HisuTSSCAPISoft;

public class HisuTSSCSignAPITest implements Runnable{

    static int threadCnt = 0;

    public static void main(String[] args) throws Exception {
        String myThreadId = "";
        // With bound 1, only i = 0 runs, so myThreadId is "11" and one thread starts. Larger
        // bounds would cycle "10", "9" and "12" by i % 3.
        for (int i = 0; i <1; i++) {
            if (i == 0) {
                myThreadId = "11";
            } else if (i % 3 == 0) {
                myThreadId = "10";
            } else if (i % 3 == 1) {
                myThreadId = "9";
            } else {
                myThreadId = "12";
            }
            new Thread(new HisuTSSCSignAPITest()).start();
        }

    }

    public void run() {

        // The no-argument constructor is enough because the PIN method reads no connection
        // settings.
        HisuTSSCAPISoft tsscObj11 = new HisuTSSCAPISoft();
        String threadId = "";
        Object o = new Object();

        int i = 0;
        int cnt = 1;
        long l1 = System.currentTimeMillis();
        for (i = 0; i < cnt; i++) {
            try {

                System.out.println("======RAW签名（9001）=======");
                String designID = "designIDtest";
                String nodeID = "nodeIDtest";
                String keyModelID = "keyModelIDtest";
                int digestMode = 1;
                int derCodeMode = 2;
                int base64CodeMode = 3;
                int lenOfSignData = 4;
                int encFlag = 5;
                int lenOfPlainData = 6;
                int lenOfTellerNo = 7;
                int lenOfPreffix = 8;
                int lenOfSuffix = 0;
                int sizeOfCiperPin = 10;

                byte[] dataToSign = {0x31, 0x32, 0x33, 0x34, 0x35, 0x36};//"123456"
                String sign = "sign";
                String derPK = "derPK";
                byte[] signData = {0x73, 0x69, 0x67, 0x6e};//"sign"
                byte[] plainData = {0x70, 0x6c, 0x61, 0x6e};//"plan"
                String PKCS7Msg = "PKCS7Msg";
                String operID = "operID";
                String cipherData = "cipherData";
                String accNo = "accNo";
                String cipherText = "cipherText";

                String hashMode = "hashMode";
                String tellerNo = "";
                String preffix = "kk";
                String suffix  = "ll";
                String ciperPin = "ciperPin";

                String keyValue = "1111111111";
                String plainPin = "2222222221";
                // For this 13-digit account the method takes the 12 digits before the last,
                // "123456789101". The 10-digit PIN gives the block "10" + "2222222221" + 20 F.
                accNo = "1234567891011";
                HisuTSSCAPISoftResult encryptPinBySoftSM4SZS = tsscObj11.encryptPinBySoftSM4SZS(keyValue, accNo, plainPin);
                // Prints errCode: the ciphertext length on success, or -1 to -4 when a check
                // fails.
                System.out.print("返回码：" + encryptPinBySoftSM4SZS.getErrCode() + "\n");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long l2 = System.currentTimeMillis();
        // Total elapsed time divided by cnt gives the average per call; with cnt = 1 it is the
        // time of the single call.
        System.out.println("线程号:" + Thread.currentThread().getId() + "每笔交易消耗的平均时间(毫秒):" + ((l2 * 1.0 - l1 * 1.0) / cnt * 1.0));
    }
}
