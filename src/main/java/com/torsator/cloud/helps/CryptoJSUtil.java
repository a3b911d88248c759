/*
 * Byte and hex helpers plus AES in CBC mode without cipher padding. aesEncrypt zero-fills the text
 * to whole blocks itself and returns lowercase hex. aesDecrypt turns hex back into bytes with
 * hexToBytes, decrypts them and trims the fill off. The other methods are independent array tools
 * for int conversion, joining, slicing and block padding, and none keeps state.
 */
package com.torsator.cloud.helps;

import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoJSUtil {

    /**
     * Each byte is masked to 0..255 so negatives are not sign-extended, and single digits get a
     * leading zero. For example, {0x0A, (byte)0xFF} gives 0AFF. Null gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Reads the first four bytes big-endian, so {0,0,1,2} gives 258. Fewer than four bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = (bytes[0] & 0xFF) << 24;
        value |= (bytes[1] & 0xFF) << 16;
        value |= (bytes[2] & 0xFF) << 8;
        value |= bytes[3] & 0xFF;
        return value;
    }

    public static String aesDecrypt(String content, String key) {
        try {
            byte[] contentBytes = hexToBytes(content);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding"); //算法/模式/补码方式
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec iv = new IvParameterSpec(key.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] plainBytes = cipher.doFinal(contentBytes);
            // trim strips the trailing zero bytes that aesEncrypt added as fill, and also any real
            // leading or trailing whitespace in the text.
            return new String(plainBytes).trim();
        } catch (Exception ex) {
            // Any failure is printed and null is returned. Examples are a key that is not 16, 24
            // or 32 bytes, or input that is not a whole number of blocks.
            ex.printStackTrace();
        }
        return null;
    }

    public static String aesEncrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();


            byte[] dataBytes = text.getBytes();
            int plaintextLength = dataBytes.length;
            // Rounds the length up to a multiple of the block size: with 16-byte blocks, 20
            // becomes 20 + (16 - 4) = 32. The new array starts zeroed, so the bytes past the text
            // are zeros.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }

            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            IvParameterSpec iv = new IvParameterSpec(key.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] encrypted = cipher.doFinal(plaintext);
            // The hex comes out lowercase; hexToBytes uppercases its input, so either case
            // decrypts.
            return bytesToHex(encrypted).toLowerCase();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

    /**
     * Makes a new SecureRandom on each call. A negative len throws NegativeArraySizeException.
     */
    public static byte[] randomBytes(int len) {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[len];

        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * 16进制字符串转换为字节
     *
     * @param hexString 16进制字符串
     * @return byte[]
     */
    public static byte[] hexToBytes(String hexString) {
        // Null or empty input gives null, not an empty array.
        if (TextUtils.isEmpty(hexString)) {
            return null;
        }
        // Spaces are stripped first, so "a1 ff" parses as A1FF. An odd length silently drops the
        // last digit because of the integer division.
        hexString = hexString.trim().replace(" ", "").toUpperCase(Locale.US);
        int length = hexString.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // Each digit pair is decoded as 0x.. by Integer.decode. A non-hex character throws
            // NumberFormatException, which is not caught here.
            bytes[i] = (byte) (Integer.decode(new StringBuilder("0x").append(hexString.substring(pos, pos + 1))
                    .append(hexString.substring(pos + 1, pos + 2)).toString()) & 0xFF);
        }
        return bytes;
    }


    /**
     * Big-endian inverse of bytesToInt: 258 gives {0,0,1,2}.
     */
    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) ((value) & 0xFF);
        src[2] = (byte) ((value >> 8) & 0xFF);
        src[1] = (byte) ((value >> 16) & 0xFF);
        src[0] = (byte) ((value >> 24) & 0xFF);
        return src;
    }


    public static byte[] concatAll(byte[]... args) {
        int size = 0;
        // Sums the lengths first so the result is allocated once. A null element throws
        // NullPointerException.
        for (byte[] arg : args) {
            size += arg.length;
        }
        byte[] result = new byte[size];
        int offset = 0;

        for (byte[] arg : args) {
            System.arraycopy(arg, 0, result, offset, arg.length);
            offset += arg.length;
        }

        return result;
    }

    public static byte[] concat(byte[] first, byte[] second) {
        // copyOf keeps first and leaves zeroed room, which second then fills.
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static byte[] concat(byte[] first, byte[] second, byte[] third) {
        byte[] result = new byte[first.length + second.length + third.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        System.arraycopy(third, 0, result, first.length + second.length, third.length);
        return result;
    }


    public static byte[] padToBlock(byte[] src, int blocksize) {
        int length = src.length;
        // Always adds 1..blocksize bytes, each holding the count. With blocksize 16, 13 bytes get
        // three bytes of value 3, and an aligned 16 bytes gets a full block of 16s.
        int count = blocksize - (length % blocksize);
        int totalLength = length + count;
        byte[] newSrc = new byte[totalLength];

        System.arraycopy(src, 0, newSrc, 0, length);

        for (int i = length; i < totalLength; i++) {
            newSrc[i] = (byte) count;
        }

        return newSrc;
    }


    public static byte[] unpad(byte[] src) throws Exception {
        // Inverts padToBlock by reading the count from the last byte. A negative or oversized
        // value makes the allocation or copy throw.
        int padLength = src[src.length - 1];

        int index = src.length - padLength;

        byte[] result = new byte[index];

        System.arraycopy(src, 0, result, 0, index);

        return result;
    }


    public static byte[] subBytes(byte[] src, int start, int size) {
        byte[] sub = new byte[size];
        // Out-of-range start or size throws IndexOutOfBoundsException from arraycopy.
        System.arraycopy(src, start, sub, 0, size);
        return sub;
    }


    public static byte[] copyRange(byte[] original, int start, int end) {
        // end is exclusive, so copyRange(a, 2, 5) returns a[2]..a[4].
        int size = end - start;
        byte[] newArray = new byte[size];

        System.arraycopy(original, start, newArray, 0, size);
        return newArray;
    }


    public static byte[] padTo128(byte[] src) {
        byte[] newSrc = new byte[128];
        Arrays.fill(newSrc, 0, 128 - 16, (byte) 0);
        // Puts exactly the first 16 bytes of src after 112 zeros. Extra bytes are ignored, and
        // fewer than 16 throw.
        System.arraycopy(src, 0, newSrc, 128 - 16, 16);
        return newSrc;
    }
}
