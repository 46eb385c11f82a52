package com.seldeno.sdk.comm.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtil {

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex MD5 (32 characters). */
    public static String toMD5(String s) {
        // %032x keeps leading zeros, so a digest starting with 0x0f still gives 32 characters.
        return String.format("%032x", new BigInteger(1, md5(s)));
    }

    /** The MD5 as a decimal number: a digits-only name for cache files and fallback ids. */
    public static String pathToIntMD5(String s) {
        // Unpadded decimal, so the length varies, up to 39 digits.
        return new BigInteger(1, md5(s)).toString();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
