package com.seldanor.utils;

/**
 * Conversion between byte arrays and hex strings
 */
public final class ByteArray {
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Format bytes as hex
     * @param data bytes to format
     * @param offset index of the first byte
     * @param length number of bytes
     * @param separator put between two bytes
     * @return two upper-case hex digits per byte, e.g. "01 A2 FF"
     */
    public static String bytesToHexStr(byte[] data, int offset, int length, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            if (i > offset) {
                sb.append(separator);
            }
            sb.append(HEX_DIGITS.charAt((data[i] >> 4) & 0x0F)).append(HEX_DIGITS.charAt(data[i] & 0x0F));
        }
        return sb.toString();
    }

    /**
     * Parse a hex string
     * @param hexStr two hex digits per byte, e.g. "01A2ff"
     * @return the bytes
     * @throws ToolException on an odd length or a character that is not a hex digit
     */
    public static byte[] hexStrToBytes(String hexStr) throws ToolException {
        if (hexStr.length() % 2 != 0) {
            throw new ToolException("Odd length of hex string:" + hexStr);
        }
        byte[] data = new byte[hexStr.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = hexDigit(hexStr.charAt(2 * i));
            int low = hexDigit(hexStr.charAt(2 * i + 1));
            if (high < 0 || low < 0) {
                throw new ToolException("Invalid hex string:" + hexStr);
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }

    private static int hexDigit(char c) {
        return HEX_DIGITS.indexOf(Character.toUpperCase(c));
    }
}
