package com.obbelix.comm.encrypt;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES in ECB mode with PKCS5 padding under a key made from the given text (its first 8 bytes).
 */
public class DesUtils {

    private final Cipher encryptCipher;

    public DesUtils(String key) throws GeneralSecurityException {
        byte[] keyBytes = new byte[8];
        byte[] text = key.getBytes();
        System.arraycopy(text, 0, keyBytes, 0, Math.min(text.length, keyBytes.length));
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        encryptCipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)));
    }

    public byte[] encrypt(byte[] data) throws GeneralSecurityException {
        return encryptCipher.doFinal(data);
    }
}
