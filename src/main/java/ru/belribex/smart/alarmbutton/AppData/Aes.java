/*
 * AES/CBC helpers with PKCS5 padding that encrypt text to Base64 and decrypt Base64 back to text.
 * The key and IV are the UTF-8 bytes of strings the caller supplies, and both methods print the
 * stack trace and return null on any failure.
 */
package ru.belribex.smart.alarmbutton.AppData;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Aes {
    /**
     * The key string must encode to 16, 24 or 32 bytes and the IV to exactly 16, or init throws
     * and null is returned. A wrong key or corrupt data usually fails at doFinal with a padding
     * error.
     */
    public static String DecryptFromBase64(String data, String password, String iv){
        byte [] byteKey = password.getBytes(StandardCharsets.UTF_8);
        byte [] byteIV = iv.getBytes(StandardCharsets.UTF_8);
        try{

            byte [] byteData = Base64.decode(data,Base64.DEFAULT);
            SecretKeySpec codekey = new SecretKeySpec(byteKey, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, codekey, new IvParameterSpec(byteIV));

            byte[] bytePlainText = cipher.doFinal(byteData);
            return new String(bytePlainText);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static String EncryptoToBase64(String data, String password, String iv){
        byte [] byteKey = password.getBytes(StandardCharsets.UTF_8);
        byte [] byteIV = iv.getBytes(StandardCharsets.UTF_8);
        try{
            SecretKeySpec codekey = new SecretKeySpec(byteKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, codekey, new IvParameterSpec(byteIV));

            byte[] bytePlainText = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytePlainText,Base64.DEFAULT);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
