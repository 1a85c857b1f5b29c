/*
 * Reverses the byte order of a hex string.
 */
package common;

public class CommUtil {

    /**
     * 卡号字节倒序，如 A1B2C3D4 → D4C3B2A1
     */
    public static String changeICCode(String hex) {
        StringBuilder code = new StringBuilder();
        // Pairs are taken from the end. An odd-length string loses its first character, for
        // example "ABC" gives "BC".
        for (int i = hex.length(); i >= 2; i -= 2) {
            code.append(hex, i - 2, i);
        }
        return code.toString();
    }
}
