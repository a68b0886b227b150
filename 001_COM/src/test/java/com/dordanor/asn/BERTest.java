package com.dordanor.asn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import org.junit.jupiter.api.Test;

class BERTest {

    @Test
    void getDateAppliesTheOffsetSign() {
        assertEquals(Instant.parse("1999-01-01T11:00:00Z"), BER.getDate(true, "9901011200+0100").toInstant());
        assertEquals(Instant.parse("1999-01-01T17:30:00Z"), BER.getDate(true, "9901011200-0530").toInstant());
    }
}
