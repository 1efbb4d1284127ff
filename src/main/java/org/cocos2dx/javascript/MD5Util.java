/*
 * Computes MD5 digests of strings and files and renders them as uppercase hex. Files are streamed
 * through a DigestInputStream in 256 KiB chunks, so memory use does not grow with file size. The
 * path overloads turn a path that FileUtil.isSpace rejects into a null file, which yields null.
 * I/O and algorithm errors are printed and give null instead of being thrown.
 */
package org.cocos2dx.javascript;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件MD5加密
 */
public class MD5Util {

    private static final char[] HEX_DIGITS
            = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * byte数组转Hex
     * @param bytes byte数组
     * @return Hex
     */
    private static String bytes2HexString(final byte[] bytes) {
        // Null or empty input gives null, not "". Each byte becomes two characters, high nibble
        // first, so 0x3A gives "3A" and a 16-byte digest gives 32 characters.
        if (bytes == null || bytes.length <= 0) return null;

        int len = bytes.length;
        char[] ret = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            // The byte is sign-extended to int before >>>, so -1 (0xFF) shifts to a large value; &
            // 0x0f keeps only the high nibble, giving 'F'.
            ret[j++] = HEX_DIGITS[bytes[i] >>> 4 & 0x0f];
            ret[j++] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(ret);
    }

    /**
     * 给字符串加密MD5
     * @param data
     * @return
     */
    public static String encodeByMD5(String data) {
        if (data != null) {
            try {
                // getBytes uses the platform default charset, so non-ASCII text hashes according
                // to that encoding.
                return bytes2HexString(MessageDigest.getInstance("MD5").digest(data.getBytes())).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 对文件进行MD5加密
     *
     * @param file 文件
     * @return 文件的MD5加密字节数组
     */
    public static byte[] getFileMD5(final File file) {
        if (file == null) return null;
        DigestInputStream dis = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            dis = new DigestInputStream(fis, md);
            byte[] buffer = new byte[256 * 1024];
            while (dis.read(buffer) > 0) ;
            md = dis.getMessageDigest();
            return md.digest();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeIO(dis);
        }
        return null;
    }

    /**
     * 对文件进行MD5加密
     *
     * @param filePath 文件路径
     * @return 文件的MD5加密字节数组
     */
    public static byte[] getFileMD5(final String filePath) {
        return getFileMD5(FileUtil.isSpace(filePath) ? null : new File(filePath));
    }

    /**
     * 对文件进行MD5加密
     * @param file 文件
     * @return 文件的MD5加密值
     */
    public static String getFileMD5ToString(final File file) {
        return bytes2HexString(getFileMD5(file));
    }

    /**
     * 对文件进行MD5加密
     * @param filePath 文件路径
     * @return 文件的MD5加密值
     */
    public static String getFileMD5ToString(final String filePath) {
        return getFileMD5ToString(FileUtil.isSpace(filePath) ? null : new File(filePath));
    }
}
