package com.velneza.aluminum;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Shared server-side back-culling state: per-player work trackers, cached view distances
 * and a settings version.
 *
 * <p>Render and simulation use <strong>separate</strong> ratios.
 */
public final class RearCull {
    private RearCull() {}

    /**
     * Keyed by player UUID. Entries persist until reset() is called for that player.
     */
    private static final Map<UUID, ChunkWork> PLAYERS = new ConcurrentHashMap<>();
    /** View distance per dimension, in chunks. */
    private static final Map<Object, Integer> VIEW_DISTANCE = new ConcurrentHashMap<>();

    /**
     * volatile lets the screen's per-frame version check see bumps made on other threads.
     */
    private static volatile int stateVersion = 0;

    /** Bump the settings version; call after any config change. */
    public static void configChanged() { stateVersion++; }

    public static int currentVersion() { return stateVersion; }

    public static void cacheViewDistance(Level world, int chunks) {
        VIEW_DISTANCE.put(world.m_46472_(), chunks);
    }

    public static int cachedViewDistance(Level world) {
        // Falls back to 12 chunks for a dimension whose view distance has not been cached yet.
        return VIEW_DISTANCE.getOrDefault(world.m_46472_(), 12);
    }

    /** Get or create the per-player work tracker. */
    public static ChunkWork work(ServerPlayer player) {
        // Creates at most one tracker per UUID, even under concurrent calls.
        return PLAYERS.computeIfAbsent(player.m_20148_(), u -> new ChunkWork());
    }

    /** Drop the per-player state. */
    public static void reset(ServerPlayer player) {
        PLAYERS.remove(player.m_20148_());
    }

    /**
     * Should this server-side chunk be skipped during load/unload work?
     *
     * <p>Uses the <strong>render</strong> ratio; the simulation ratio is applied by
     * {@link #cullSim}.
     */
    public static boolean cullRender(ServerPlayer player, ChunkPos pos, boolean unloading) {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        // Spectators are never culled. An inactive render cull also skips every check.
        if (!cfg.renderCullActive() || player.m_5833_()) return false;
        // The offset is measured to the chunk's centre. For example, chunk x = 2 spans blocks 32
        // to 47, with its centre at 40.
        double dx = pos.f_45578_ * 16.0 + 8.0 - player.m_20185_();
        double dz = pos.f_45579_ * 16.0 + 8.0 - player.m_20189_();
        // Chunks are converted to blocks. For example, 12 chunks gives a radius of 192 blocks.
        double viewRadius = cachedViewDistance(player.m_9236_()) * 16.0;
        // During unloading, 16.0 is passed instead of 0.0, so load and unload decisions can differ
        // for the same chunk.
        return CullGeometry.cull(dx, dz, player.m_146908_(), viewRadius,
                cfg.renderRatio(), 48.0, unloading ? 16.0 : 0.0, true);
    }

    /**
     * Should simulation work in this chunk be skipped?
     *
     * <p>Uses the <strong>simulation</strong> ratio over the given radius in blocks.
     */
    public static boolean cullSim(ServerPlayer player, int chunkX, int chunkZ, double fullBlocks) {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        if (!cfg.simCullActive() || player.m_5833_()) return false;
        double dx = chunkX * 16.0 + 8.0 - player.m_20185_();
        double dz = chunkZ * 16.0 + 8.0 - player.m_20189_();
        // fullBlocks is already in blocks. Simulation passes 32.0 where render passes 48.0.
        return CullGeometry.cull(dx, dz, player.m_146908_(), fullBlocks,
                cfg.simRatio(), 32.0, 0.0, true);
    }
}
