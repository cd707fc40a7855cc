/*
 * Checks hex text parsing into bytes and byte formatting back to hex text, including rejection of
 * malformed input.
 */
package com.seldanor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ByteArrayTest {
    @Test
    public void hexStringParsesToBytesAndRejectsBadInput() throws ToolException {
        // Upper- and lower-case hex digits are both accepted, two per byte.
        assertArrayEquals(new byte[] {0x01, (byte) 0xA2, (byte) 0xFF}, ByteArray.hexStrToBytes("01A2ff"));
        // An odd number of digits is rejected.
        assertThrows(ToolException.class, () -> ByteArray.hexStrToBytes("01A"));
        assertThrows(ToolException.class, () -> ByteArray.hexStrToBytes("0G"));
        // A full-width digit is rejected, so only ASCII hex digits count.
        assertThrows(ToolException.class, () -> ByteArray.hexStrToBytes("０1"));
    }

    @Test
    public void bytesFormatFromOffsetWithSeparator() {
        byte[] data = {0x7F, 0x01, (byte) 0xA2, (byte) 0xFF, 0x00};
        // Offset 1 and count 3 select indices 1 to 3, printed in upper case with the separator
        // only between bytes.
        assertEquals("01 A2 FF", ByteArray.bytesToHexStr(data, 1, 3, " "));
    }
}
