/*
 * Tests that BER.getDate applies a time's UTC offset with its sign, and that peekByte reads ahead
 * without consuming.
 */
package com.dordanor.asn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import org.junit.jupiter.api.Test;

class BERTest {

    @Test
    void getDateAppliesTheOffsetSign() {
        // Noon at +0100 is 11:00 UTC, and noon at -0530 is 17:30 UTC.
        assertEquals(Instant.parse("1999-01-01T11:00:00Z"), BER.getDate(true, "9901011200+0100").toInstant());
        assertEquals(Instant.parse("1999-01-01T17:30:00Z"), BER.getDate(true, "9901011200-0530").toInstant());
    }

    @Test
    void peekByteLeavesTheByteForTheNextRead() throws Exception {
        // Tag 0x04, length 1, content 0x41: one element holding "A".
        BERInputStream in = new BERInputStream(new ByteArrayInputStream(new byte[] {0x04, 0x01, 0x41}));
        assertEquals(0x04, in.peekByte());
        assertEquals(0, in.tell());
        assertArrayEquals("A".getBytes(), in.readBER().data);
    }
}
