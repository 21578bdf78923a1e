/*
 * Converts between bytes and Base64 text using the standard alphabet with '=' padding. encode
 * turns each 3 bytes into 4 characters, inserts a space after every 15 groups and pads the last 1
 * or 2 bytes. decode passes through decodeToStream, which skips whitespace and control characters,
 * rebuilds 3 bytes from each 4 characters and stops at the first padded group.
 */
package com.baidu.android.imbclient.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Util {
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * @param d byte[]
     * @return String
     */
    public static String encode(byte[] d) {
        int len = d.length;
        // This is only an initial capacity; the StringBuffer grows as needed.
        StringBuffer sb = new StringBuffer(d.length * 3 / 2);
        int dataLen = 0;
        int i = 0;
        int lineCounter = 0;
        while (i <= len - 3) {
            // For example, the bytes 0x4D 0x61 0x6E combine to 0x4D616E, whose 6-bit groups 19,
            // 22, 5 and 46 give "TWFu".
            int combined = ((d[i] & 0xff) << 16) | ((d[i + 1] & 0xff) << 8) | (d[i + 2] & 0xff);
            sb.append(ALPHABET[(combined >> 18) & 0x3f]);
            sb.append(ALPHABET[(combined >> 12) & 0x3f]);
            sb.append(ALPHABET[(combined >> 6) & 0x3f]);
            sb.append(ALPHABET[combined & 0x3f]);
            i += 3;

            // 每15组插入一个空格
            if (lineCounter >= 14) {
                sb.append(" ");
                lineCounter = 0;
            } else {
                lineCounter++;
            }
        }
        // dataLen is 0, so these tests mean two bytes are left over (i == len-2) or one byte is
        // left (i == len-1). A 4-byte input leaves one byte and ends with "==", and an empty input
        // gives "".
        if (i == len + dataLen - 2) {
            int a = ((d[i] & 0xff) << 16) | ((d[i + 1] & 0xff) << 8);
            sb.append(ALPHABET[(a >> 18) & 0x3f]);
            sb.append(ALPHABET[(a >> 12) & 0x3f]);
            sb.append(ALPHABET[(a >> 6) & 0x3f]);
            sb.append("=");
        } else if (i == len + dataLen - 1) {
            int a = ((d[i] & 0xff) << 16);
            sb.append(ALPHABET[(a >> 18) & 0x3f]);
            sb.append(ALPHABET[(a >> 12) & 0x3f]);
            sb.append("==");
        }
        return sb.toString();
    }

    /**
     * This maps a character back to its 6-bit value, with '=' counted as 0. Any other character
     * throws a RuntimeException naming it.
     */
    private static int decodeChar(char c) throws RuntimeException {
        int result;
        if (c >= 'A' && c <= 'Z') {
            result = (((int) c) - 65);
        } else if (c >= 'a' && c <= 'z') {
            result = (((int) c) - 97) + 26;
        } else if (c >= '0' && c <= '9') {
            result = ((((int) c) - 48) + 26) + 26;
        } else {
            switch (c) {
                case '+':
                    result = 62;
                    break;
                case '/':
                    result = 63;
                    break;
                case '=':
                    result = 0;
                    break;
                default:
                    throw new RuntimeException("unexpected code: " + c);
            }
        }
        return result;
    }

    /**
     * @param encodedStr base64字符串.
     * @return byte[]
     */
    public static byte[] decode(String encodedStr) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeToStream(encodedStr, bos);
        } catch (IOException ex) {
            // A failure while decoding is rethrown as a RuntimeException without a message.
            throw new RuntimeException();
        }

        byte[] decoded = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }

        return decoded;
    }

    private static void decodeToStream(String s, OutputStream out) throws IOException {
        int length = s.length();

        for (int i = 0; i < length; ) {
            // Every character up to and including space is skipped, so the spaces added by encode
            // and any line breaks are ignored.
            if (s.charAt(i) <= ' ') {
                i++;
                continue;
            }

            // Four characters must remain from i onward; a trailing group of fewer than four, such
            // as "TWF", throws StringIndexOutOfBoundsException.
            int tri = (decodeChar(s.charAt(i)) << 18)
                      + (decodeChar(s.charAt(i + 1)) << 12)
                      + (decodeChar(s.charAt(i + 2)) << 6)
                      + (decodeChar(s.charAt(i + 3)));

            out.write((tri >> 16) & 255);
            // '=' in the third place means one byte and in the fourth place means two. For
            // example, "TQ==" gives 19<<18 + 16<<12 = 0x4D0000, so the single byte 0x4D.
            if (s.charAt(i + 2) == '=') {
                // Decoding stops at the first padded group, so any characters after it are
                // ignored.
                break;
            }
            out.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=') {
                break;
            }
            out.write(tri & 255);

            i += 4;
        }
    }
}
