/*
 * Converts a hex string into bytes, high nibble first, so "0a ff" becomes {0x0A, (byte) 0xFF}.
 * Whitespace is removed first, and a string of odd length yields an empty array.
 */
package cn.calsaza.hnbusiness.function.util;

/**
 * 商米打印数据转换工具
 */
public class SunmiBytesUtil {

    /** 十六进制字符串转字节数组（忽略空白，长度为奇数或含非法字符时返回空数组） */
    public static byte[] getBytesFromHexString(String hex) {
        String s = hex.replaceAll("\\s", "");
        if (s.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Character.digit accepts upper and lower case and returns -1 for a non-hex character,
            // which makes the whole result empty.
            int high = Character.digit(s.charAt(2 * i), 16);
            int low = Character.digit(s.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return new byte[0];
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }
}
