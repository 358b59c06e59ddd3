package com.velneza.aluminum;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/**
 * Per-player {@link ChunkWork} state, cached view distances and the
 * render-side cull check.
 */
public final class RearCull {

    private static final Map<UUID, ChunkWork> PLAYERS = new ConcurrentHashMap<>();
    // Last known view distance per world, keyed by the world's registry key.
    private static final Map<Object, Integer> VIEW_DISTANCE = new ConcurrentHashMap<>();

    private static volatile int stateVersion;

    private RearCull() {}

    public static void configChanged() {
        stateVersion++;
    }

    public static int currentVersion() {
        return stateVersion;
    }

    public static void cacheViewDistance(class_1937 world, int distance) {
        VIEW_DISTANCE.put(world.method_27983(), distance);
    }

    public static int cachedViewDistance(class_1937 world) {
        // Falls back to 12 chunks until a distance has been cached for that world.
        return VIEW_DISTANCE.getOrDefault(world.method_27983(), 12);
    }

    public static ChunkWork work(class_3222 player) {
        // One ChunkWork per player UUID, created on first use; after reset the next call starts
        // empty.
        return PLAYERS.computeIfAbsent(player.method_5667(), id -> new ChunkWork());
    }

    public static void reset(class_3222 player) {
        PLAYERS.remove(player.method_5667());
    }

    /**
     * True when the chunk lies behind the player and beyond the reduced rear
     * radius.  {@code unloading} widens the kept radius by 16 blocks.
     */
    public static boolean cullRender(class_3222 player, class_1923 position, boolean unloading) {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        if (!cfg.renderCullActive() || player.method_7325()) return false;
        // Offsets are from the player to the chunk centre (coordinate * 16 + 8). The kept radius
        // never drops below 48 blocks.
        return CullGeometry.cull(position.field_9181 * 16.0 + 8.0 - player.method_23317(),
                position.field_9180 * 16.0 + 8.0 - player.method_23321(), player.field_6031,
                cachedViewDistance(player.field_6002) * 16.0, cfg.renderRatio(), 48.0,
                unloading ? 16.0 : 0.0, true);
    }

    /**
     * True when the chunk lies behind the player and beyond the reduced rear
     * simulation radius.  {@code fullBlocks} is already in blocks.
     */
    public static boolean cullSim(class_3222 player, int chunkX, int chunkZ, double fullBlocks) {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        if (!cfg.simCullActive() || player.method_7325()) return false;
        // The kept radius never drops below 32 blocks.
        return CullGeometry.cull(chunkX * 16.0 + 8.0 - player.method_23317(),
                chunkZ * 16.0 + 8.0 - player.method_23321(), player.field_6031,
                fullBlocks, cfg.simRatio(), 32.0, 0.0, true);
    }
}
