/*
 * Encrypts and decrypts byte streams with AES in CTR mode through the BouncyCastle provider, and
 * creates a random 256-bit key and a random 16-byte IV for them. encryptAes and decryptAes copy
 * input to output in 4096-byte chunks and pass each chunk through Cipher.update. They write
 * whatever update returns, then write the doFinal output and flush. Data written by encryptAes is
 * recovered by decryptAes only with the same key and IV. Neither method closes the streams, so the
 * caller keeps ownership of them.
 */
package cn.landaria.connPool.api.HisuTSSCAPISoft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AESUtils {



    public static void encryptAes(InputStream plainInput, OutputStream encryptOuput, SecretKey encryptKey, IvParameterSpec iv) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, IOException, InvalidAlgorithmParameterException {

        // CTR is a stream mode, so it needs no padding, accepts input of any length and gives
        // ciphertext as long as the plaintext.
        String transformation = "AES/CTR/NoPadding";

        // 添加BouncyCastle作为安全提供者
        Security.addProvider(new BouncyCastleProvider());

        // The provider must be registered before getInstance asks for "BC". Doing it on every call
        // adds nothing after the first, because Security.addProvider leaves an installed provider
        // in place and returns -1.
        Cipher cipher = Cipher.getInstance(transformation, "BC");
        cipher.init(Cipher.ENCRYPT_MODE, encryptKey, iv, new SecureRandom());

        byte[] readData = new byte[4096];
        byte[] transData = null;
        int readLen = -1;
        while ((readLen = plainInput.read(readData)) != -1) {
            if (readLen > 0) {
                // update may return null or an empty array when it has nothing to emit yet, hence
                // the check before writing.
                transData = cipher.update(readData,0,readLen);
                if (null != transData && transData.length > 0) {
                    encryptOuput.write(transData);
                }
            }
        }

        // doFinal emits any bytes update still holds; with no padding, the total output length
        // equals the input length.
        transData = cipher.doFinal();
        if (null != transData && transData.length > 0) {
            encryptOuput.write(transData);
        }
        encryptOuput.flush();
    }



    public static void decryptAes(InputStream encryptInput, OutputStream plainOuput, SecretKey decryptKey, IvParameterSpec iv) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, IOException, InvalidAlgorithmParameterException {

        String transformation = "AES/CTR/NoPadding";

        // 添加BouncyCastle作为安全提供者
        Security.addProvider(new BouncyCastleProvider());

        Cipher cipher = Cipher.getInstance(transformation, "BC");
        // The decrypt side must be given the exact key and IV used by encryptAes, or it produces
        // wrong bytes without any error.
        cipher.init(Cipher.DECRYPT_MODE, decryptKey, iv, new SecureRandom());

        byte[] readData = new byte[4096];
        byte[] transData = null;
        int readLen = -1;
        while ((readLen = encryptInput.read(readData)) != -1) {
            if (readLen > 0) {
                transData = cipher.update(readData,0,readLen);
                if (null != transData && transData.length > 0) {
                    plainOuput.write(transData);
                }
            }
        }

        transData = cipher.doFinal();
        if (null != transData && transData.length > 0) {
            plainOuput.write(transData);
        }
        plainOuput.flush();
    }

    public static SecretKey generateAesSecretKey()
            throws NoSuchAlgorithmException, NoSuchProviderException
    {
        Security.addProvider(new BouncyCastleProvider());

        KeyGenerator keyGen = KeyGenerator.getInstance("AES", "BC");
        // 256 bits gives a 32-byte AES key.
        keyGen.init(256, new SecureRandom());
        return keyGen.generateKey();
    }


    public static IvParameterSpec generateAesIv() {

        // 16 bytes matches the AES block size, which CTR uses as its counter block.
        byte[] iv = new byte[16];

        new SecureRandom().nextBytes(iv);
        return new IvParameterSpec(iv);

    }

}
