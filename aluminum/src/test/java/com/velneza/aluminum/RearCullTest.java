/*
 * Tests RearCull.cullSim for a player at the origin facing +z. Each test installs a config with a
 * chosen mode and enabled flag and simPct 100, and CURRENT is reset to defaults after every test.
 */
package com.velneza.aluminum;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** cullSim for a player at the origin facing +z; chunk (0, -7) lies 104 blocks behind. */
class RearCullTest {

    private final class_3222 player = new class_3222(new class_3218("overworld", 10), "alex", 0, 0, 0f);

    @AfterEach
    void restore() {
        AluminumConfig.CURRENT = new AluminumConfig();
    }

    private static void config(String mode, boolean enabled) {
        AluminumConfig cfg = new AluminumConfig();
        cfg.mode = mode;
        cfg.enabled = enabled;
        // simPct 100 matters only for CUSTOM, where it keeps the whole distance, so CUSTOM culls
        // nothing.
        cfg.simPct = 100;
        AluminumConfig.CURRENT = cfg;
    }

    @Test
    void aRearChunkIsCulledAndAFrontOneIsNot() {
        config("BALANCED", true);
        // Chunk (0, -7), 104 blocks behind, is culled under BALANCED; chunk (0, 6) ahead is not.
        assertTrue(RearCull.cullSim(player, 0, -7, 128.0));
        assertFalse(RearCull.cullSim(player, 0, 6, 128.0));
    }

    @Test
    void spectatorsAndAnInactiveSimCullCullNothing() {
        config("BALANCED", true);
        player.spectator = true;
        // A spectator is never culled, even under BALANCED.
        assertFalse(RearCull.cullSim(player, 0, -7, 128.0));
        player.spectator = false;
        config("CUSTOM", true);
        assertFalse(RearCull.cullSim(player, 0, -7, 128.0));
        config("BALANCED", false);
        // A disabled config culls nothing, whatever the mode.
        assertFalse(RearCull.cullSim(player, 0, -7, 128.0));
    }
}
