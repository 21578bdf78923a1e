// Stand-in for the web runtime's helper com.baidu.sumeru.nuwa.plugin.util.MD5Util
// (outside code, not in the repository): hex formatting of digest bytes.
package com.baidu.sumeru.nuwa.plugin.util;

public final class MD5Util {

    private MD5Util() {
    }

    /** Bytes as two hex digits each, joined by separator (may be "" or null). */
    public static String toHexString(byte[] data, String separator, boolean upperCase) {
        if (data == null) {
            return "";
        }
        String sep = separator == null ? "" : separator;
        StringBuilder sb = new StringBuilder(data.length * (2 + sep.length()));
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            String hex = Integer.toHexString(data[i] & 0xff);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(upperCase ? hex.toUpperCase() : hex);
        }
        return sb.toString();
    }
}
