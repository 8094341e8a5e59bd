/*
 * Wraps one Cipher built from a transformation name and adds a static HMAC helper. Each encrypt
 * call initialises that same Cipher again, so a Crypto instance must not be shared between threads
 * that encrypt at the same time.
 */
package jp.jalvevik.sdk.internal.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption with one cipher transformation, and HMAC signatures.
 */
public class Crypto {

    private final Cipher cipher;

    private Crypto(Cipher cipher) {
        this.cipher = cipher;
    }

    public static Crypto getInstance(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return new Crypto(Cipher.getInstance(transformation));
    }

    /**
     * The key is used raw for the transformation's algorithm, "AES" for "AES/ECB/PKCS5Padding".
     */
    public byte[] encrypt(byte[] data, byte[] key)
            throws InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Keeps the part before the first slash: "AES/ECB/PKCS5Padding" gives "AES". A bare "AES"
        // stays as it is.
        String algorithm = cipher.getAlgorithm().split("/")[0];
        // Initialising on every call resets the cipher, so each doFinal starts from a clean state.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
        return cipher.doFinal(data);
    }

    /**
     * The same name selects the Mac and the key algorithm, for example "HmacSHA256".
     */
    public static byte[] hmac(String algorithm, byte[] data, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(data);
    }
}
