/*
 * Checks RearMode's parsing, cycling and preset order. parse trims and ignores case, null input
 * gives the fallback, and "turbo" gives null when the fallback is null. next wraps from CUSTOM
 * back to AUTO. Render and simulation shares fall strictly from each preset to the next,
 * ULTRA_LIGHT through AGGRESSIVE.
 */
package com.velneza.aluminum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

    @Test
    void presetsFromUltraLightToAggressiveKeepLessBehind() {
        // The loop stops once m is AGGRESSIVE, so AGGRESSIVE is only ever compared as m.next();
        // m.name() labels a failing preset.
        for (RearMode m = RearMode.ULTRA_LIGHT; m != RearMode.AGGRESSIVE; m = m.next()) {
            assertTrue(m.renderPct() > m.next().renderPct() && m.simPct() > m.next().simPct(), m.name());
        }
    }
}
