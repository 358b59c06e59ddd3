/*
 * Checks CullGeometry.cull and RearMath for a player at the origin facing +z with a 160-block
 * view. Ahead and to the side nothing is culled; behind, a chunk is kept only within view times
 * ratio, or within the near radius widened by the margin. The saving estimate is zero at full
 * ratio and grows as the ratio falls.
 */
package com.velneza.aluminum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** CullGeometry and RearMath, for a player at the origin facing +z (yaw 0), 10 chunks of view. */
class GeometryTest {

    @Test
    void theFrontIsNeverCulled() {
        // 150 blocks ahead and 150 to the side are kept even at ratio 0.1.
        assertFalse(CullGeometry.cull(0, 150, 0f, 160, 0.1, 48, 0, true));
        assertFalse(CullGeometry.cull(150, 0, 0f, 160, 0.1, 48, 0, true));
        assertFalse(RearMath.cull(0, 0, 0f, 0, 9, 160, 0.1));
    }

    @Test
    void behindOnlyTheRearRadiusIsKept() {
        // 160 * 0.35 = 56 blocks dead behind.
        assertFalse(CullGeometry.cull(0, -50, 0f, 160, 0.35, 48, 0, true));
        assertTrue(CullGeometry.cull(0, -60, 0f, 160, 0.35, 48, 0, true));
        assertEquals(56, RearMath.effectiveRadius(160, 0.35, 1.0), 1e-9);
    }

    @Test
    void theNearRadiusAndMarginWidenWhatIsKept() {
        // At ratio 0.1 the rear radius is only 16 blocks, so -47 is kept by the 48-block near
        // radius and -60 is not, until a 16-block margin is added.
        assertFalse(CullGeometry.cull(0, -47, 0f, 160, 0.1, 48, 0, true));
        assertTrue(CullGeometry.cull(0, -60, 0f, 160, 0.1, 48, 0, true));
        assertFalse(CullGeometry.cull(0, -60, 0f, 160, 0.1, 48, 16, true));
    }

    @Test
    void estimatedSavingIsNoneAtFullRatioAndGrowsBelow() {
        assertEquals(0.0, RearMath.estimateSaved(1.0));
        double half = RearMath.estimateSaved(0.5);
        // Half ratio saves something, but less than the smaller ratio 0.35.
        assertTrue(half > 0 && half < RearMath.estimateSaved(0.35), "saved " + half);
    }
}
