package com.velneza.aluminum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class RearModeTest {

    @Test
    void parseIgnoresCaseAndSpacesAndFallsBack() {
        assertEquals(RearMode.ULTRA_LIGHT, RearMode.parse(" Ultra_Light ", null));
        assertNull(RearMode.parse("turbo", null));
        assertEquals(RearMode.BALANCED, RearMode.parse(null, RearMode.BALANCED));
    }

    @Test
    void nextCyclesAndWraps() {
        assertEquals(RearMode.ULTRA_LIGHT, RearMode.AUTO.next());
        assertEquals(RearMode.AUTO, RearMode.CUSTOM.next());
    }
}
