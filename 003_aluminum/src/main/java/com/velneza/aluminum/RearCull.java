package com.velneza.aluminum;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Per-player state and rear-culling decisions for chunk sends and simulation.
 */
public final class RearCull {

    /**
     * Per-player state is keyed by UUID and created lazily by work(). reset() drops it, and the
     * next work() call starts a fresh ChunkWork.
     */
    private static final Map<UUID, ChunkWork> PLAYERS = new ConcurrentHashMap<>();

    /** Cached view distance per dimension, keyed by the dimension key. */
    private static final Map<Object, Integer> VIEW_DISTANCE = new ConcurrentHashMap<>();

    /** Bumped on every config mutation — lets an open options screen detect that widget
     *  messages staled (Reset replaces the whole CURRENT instance, so field identity fails). */
    private static volatile int stateVersion;

    private RearCull() {}

    /** Call after mutating {@link AluminumConfig#CURRENT}. */
    public static void configChanged() {
        // Only inequality with a remembered value matters to readers, not the absolute count.
        stateVersion++;
    }

    /** Counter bumped on every {@link #configChanged()} — lets an open options screen
     *  detect that its widget texts staled (Reset replaces the whole CURRENT instance, so plain
     *  field-identity comparison misses it). */
    public static int currentVersion() {
        return stateVersion;
    }

    public static void cacheViewDistance(Level world, int distance) {
        VIEW_DISTANCE.put(world.dimension(), distance);
    }

    /** Falls back to 12 until a value has been cached for the dimension. */
    public static int cachedViewDistance(Level world) {
        return VIEW_DISTANCE.getOrDefault(world.dimension(), 12);
    }

    /**
     * Always returns a non-null entry. A missing player gets a new ChunkWork that is stored for
     * later calls.
     */
    public static ChunkWork work(ServerPlayer player) {
        return PLAYERS.computeIfAbsent(player.getUUID(), id -> new ChunkWork());
    }

    public static void reset(ServerPlayer player) {
        PLAYERS.remove(player.getUUID());
    }

    /**
     * True to hold a chunk send behind the player. Spectators are never culled.
     */
    public static boolean cullRender(ServerPlayer player, ChunkPos pos, boolean unloading) {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        // Offsets are measured from the chunk centre. For example, chunk x=3 gives 3*16+8 = 56
        // blocks minus the player's X. The view distance is converted from chunks to blocks, so
        // the default 12 becomes 192.
        return cfg.renderCullActive() && !player.isSpectator()
            && CullGeometry.cull(pos.x * 16.0 + 8 - player.getX(), pos.z * 16.0 + 8 - player.getZ(),
                player.getYRot(), cachedViewDistance(player.level()) * 16.0,
                cfg.renderRatio(), 48.0, unloading ? 16.0 : 0.0, true);
    }

    /** True if the chunk lies in the player's culled rear region for simulation. Spectators are never culled. */
    public static boolean cullSim(ServerPlayer player, int chunkX, int chunkZ, double fullBlocks) {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        // Unlike cullRender, the distance arrives already in blocks, so it is passed through
        // unscaled.
        return cfg.simCullActive() && !player.isSpectator()
            && CullGeometry.cull(chunkX * 16.0 + 8 - player.getX(), chunkZ * 16.0 + 8 - player.getZ(),
                player.getYRot(), fullBlocks, cfg.simRatio(), 32.0, 0.0, true);
    }
}
