/*
 * Exercises ChunkWork's per-player bookkeeping with plain callbacks and no server: hide versus
 * sent marking, the per-run restore budget, retry spacing for restores that fail, the grace period
 * before a turn drops chunks, and what makes plan start a new pass. Each run call passes five
 * callbacks in one order: view test, cull test, turn-cull test, full resend, and unload sender.
 */
package com.velneza.aluminum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChunkWorkTest {

    /**
     * Fixes z at 0, view and simulation distance at 10, version 0 and not spectating, so only
     * tick, x, yaw and the rotation flag vary.
     */
    private static boolean plan(ChunkWork work, int tick, double x, float yaw, boolean rotationCull) {
        return work.plan(tick, x, 0, yaw, 10, 10, 0, false, rotationCull);
    }

    @Test
    void aSentChunkIsNeverHidden() {
        ChunkWork work = new ChunkWork();
        work.sent(1L);
        // A key recorded as sent is refused by hide and stays visible, while the never-sent key 2
        // can be hidden.
        assertFalse(work.hide(1L));
        assertFalse(work.isHidden(1L));
        assertTrue(work.hide(2L));
        assertTrue(work.isHidden(2L));
    }

    @Test
    void restoresAreBudgetedAndFailedOnesRetriedEveryTwentyTicks() {
        ChunkWork work = new ChunkWork();
        for (long key = 0; key < 40; key++) work.hide(key);
        assertTrue(plan(work, 1, 0, 0, false));
        // Every key is in view and none is culled, so all 40 are restore candidates; work::sent as
        // the resend marks each restored one sent. 24 stay hidden, so one run restores 16.
        work.run(1, k -> true, k -> false, k -> false, work::sent, k -> { });
        assertEquals(24, countHidden(work));

        ChunkWork stuck = new ChunkWork();
        stuck.hide(7L);
        List<Integer> tries = new ArrayList<>();
        // Key 7's resend never marks it sent, so it stays hidden; the expected tries are ticks 1
        // and 2, then nothing until 22, twenty ticks after the second.
        for (int tick = 1; tick <= 30; tick++) {
            int t = tick;
            if (plan(stuck, tick, 0, 0, false))
                stuck.run(tick, k -> true, k -> false, k -> false, k -> tries.add(t), k -> { });
        }
        assertEquals(List.of(1, 2, 22), tries);
    }

    private static int countHidden(ChunkWork work) {
        int n = 0;
        for (long key = 0; key < 40; key++) if (work.isHidden(key)) n++;
        return n;
    }

    @Test
    void dropsWaitForTheTurnGrace() {
        ChunkWork work = new ChunkWork();
        // All five keys start as sent, and the third callback culls every one of them on a turn.
        for (long key = 0; key < 5; key++) work.sent(key);
        List<Integer> drops = new ArrayList<>();
        for (int tick = 1; tick <= 61; tick++) {
            int t = tick;
            if (plan(work, tick, 0, 0, true))
                work.run(tick, k -> true, k -> false, k -> true, k -> { }, k -> {
                    work.forget(k);
                    drops.add(t);
                });
        }
        // Nothing is dropped before tick 61, then all five go in the same tick.
        assertEquals(List.of(61, 61, 61, 61, 61), drops);
        // After the drop and forget, the key still counts as hidden.
        assertTrue(work.isHidden(0L));
    }

    @Test
    void aRestorePassStartsOnASectorOrBandChangeOnly() {
        ChunkWork work = new ChunkWork();
        work.hide(3L);
        // Key 3 stays culled, so a new pass is wanted only on enough change: yaw 10 and x 7 start
        // none, yaw 23 and x 8 do.
        assertTrue(plan(work, 1, 0, 0, false));
        work.run(1, k -> true, k -> true, k -> false, k -> { }, k -> { });
        assertFalse(plan(work, 2, 0, 10, false));
        assertTrue(plan(work, 3, 0, 23, false));
        work.run(3, k -> true, k -> true, k -> false, k -> { }, k -> { });
        assertFalse(plan(work, 4, 7, 23, false));
        assertTrue(plan(work, 5, 8, 23, false));
    }
}
