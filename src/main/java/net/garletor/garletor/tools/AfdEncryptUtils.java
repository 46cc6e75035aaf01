/*
 * A caller makes a key with generateAesKey and encrypts each value under it with aesEncrypt. The
 * key itself is sent as rsaEncrypt output. All calls share one SecureRandom, and any failure is
 * thrown to the caller.
 */
package net.garletor.garletor.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request-field encryption: each field is AES-128/CBC encrypted with a per-request key, and the key
 * itself travels RSA-OAEP (SHA-256) encrypted with the server's public key.
 */
public class AfdEncryptUtils {
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Base64 of an X.509-encoded public key, decoded and parsed again on each rsaEncrypt call.
     */
    private static final String RSA_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAownLkBJXjkvlX1SRA8sMla7EgJAvW9N4gHp2HgvXY9a7tWWBbcxRVQOb5ea7xBCIiZ2s9OH0LRVcU8LoaC/xm7xJcIszsOsbPDetM7f1WB9UavswL5Ar/ZkxEM7sIEYPmOgyhQOjUebQYtBg4KADvZ4FftpSYhW8eW38+TVSrs/WF5KJfdjuUvWUk8kMGab/iRv5FelkI66f91Tb0bTyT/MfETu0bgXGgQuSh4ya481bd2j3i5xkaXKxjxccvxDjJzXeDOyJDIL1alYZTgYVA8zxwgQzogA292RhBwEpVqaxINu0D8B2rpGx2TJOu3gQwAwRv8eKLikG4y6S1bs0VwIDAQAB";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 16 random characters from [A-Za-z0-9]; their UTF-8 bytes are the AES-128 key.
     */
    public static String generateAesKey() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Base64 of a fresh 16-byte IV followed by the AES/CBC/PKCS5Padding ciphertext.
     */
    public static String aesEncrypt(String plain, String key) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key string must give 16, 24 or 32 bytes or init throws. generateAesKey's 16 ASCII
        // characters give exactly 16.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv));
        // PKCS5 padding rounds up to whole 16-byte blocks and adds a full block when the length is
        // already a multiple: 5 bytes become 16, and 16 become 32. A 5-byte value thus yields 32
        // bytes with the IV, or 44 Base64 characters.
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String rsaEncrypt(String plain) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(RSA_PUBLIC_KEY, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        // The spec sets SHA-256 for both the OAEP digest and MGF1. The UTF-8 input may be at most
        // the modulus length minus 66 bytes, or doFinal throws.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey, new OAEPParameterSpec("SHA-256", "MGF1",
                MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
