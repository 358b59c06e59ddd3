package com.velneza.aluminum.mixin;

import com.velneza.aluminum.AluminumConfig;
import com.velneza.aluminum.ChunkWork;
import com.velneza.aluminum.RearCull;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks server-side chunk handling ({@link ChunkMap}): drives the per-tick chunk work for each
 * player ({@link #aluminum$tick}), gates the simulation ring, and resets {@link RearCull} state
 * when a player is added or removed ({@code updatePlayerStatus}).
 */
@Mixin(ChunkMap.class)
public abstract class ChunkMapMixin {

    @Shadow private int f_140126_; // viewDistance

    @Shadow @Final private ServerLevel f_140133_; // level
    @Shadow @Final private ThreadedLevelLightEngine f_140134_; // lightEngine

    @Shadow abstract ChunkHolder m_140327_(long pos); // getVisibleChunkIfPresent

    @Shadow public static boolean m_200878_(int px, int pz, int cx, int cz, int vd) {
        return false; // isChunkInRange
    }

    /** Next time the config is checked for changes; shared process-wide, at most once per 5 s. */
    @Unique
    private static final AtomicLong aluminum$NEXT_CONFIG_CHECK = new AtomicLong();
    @Unique
    private int aluminum$ticks;

    /** Per-tick work for every player: restore nearby hidden chunks, then plan and run the
     *  player's {@link ChunkWork}. */
    @Inject(method = "tick(Ljava/util/function/BooleanSupplier;)V", at = @At("HEAD"))
    private void aluminum$tick(BooleanSupplier hasMoreTime, CallbackInfo ci) {
        RearCull.cacheViewDistance(this.f_140133_, this.f_140126_);
        // Live editing: reload the config from disk if it changed, checked at most every 5 s.
        long nowNanos = System.nanoTime();
        long nextCheck = aluminum$NEXT_CONFIG_CHECK.get();
        if (nowNanos >= nextCheck
                && aluminum$NEXT_CONFIG_CHECK.compareAndSet(nextCheck, nowNanos + 5_000_000_000L)
                && AluminumConfig.reloadIfChanged()) {
            RearCull.configChanged();
        }
        int tick = ++this.aluminum$ticks;
        AluminumConfig cfg = AluminumConfig.CURRENT;
        for (ServerPlayer player : this.f_140133_.m_6907_()) {
            ChunkWork work = RearCull.work(player);
            aluminum$restoreNearby(player, work);
            // Rotation culling applies only while render culling is active and the player isn't a spectator.
            boolean live = cfg.rotationCull && cfg.renderCullActive() && !player.m_5833_();
            if (work.plan(tick, player.m_20185_(), player.m_20189_(), player.m_146908_(),
                    this.f_140126_, this.f_140126_, RearCull.currentVersion(),
                    player.m_5833_(), live)) {
                work.run(tick,
                        key -> aluminum$inView(player, key),
                        key -> RearCull.cullRender(player, new ChunkPos(key), false),
                        key -> RearCull.cullRender(player, new ChunkPos(key), true),
                        key -> aluminum$sendFull(player, key),
                        key -> player.f_8906_.m_9829_(new ClientboundForgetLevelChunkPacket(
                                ChunkPos.m_45592_(key), ChunkPos.m_45602_(key))));
            }
        }
    }

    /** Player added or removed: reset this player's cull state. */
    @Inject(method = "updatePlayerStatus(Lnet/minecraft/server/level/ServerPlayer;Z)V", at = @At("HEAD"))
    private void aluminum$onPlayerAddRemove(ServerPlayer player, boolean add, CallbackInfo ci) {
        RearCull.reset(player);
    }

    /**
     * Simulation ring: a chunk vanilla finds close enough for spawning is treated as not close enough
     * when {@link RearCull} culls it for this player. The range passed is at most 8 chunks.
     */
    @Inject(method = "playerIsCloseEnoughForSpawning(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/level/ChunkPos;)Z", at = @At("RETURN"), cancellable = true)
    private void aluminum$gateSim(ServerPlayer player, ChunkPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ()
                && RearCull.cullSim(player, pos.f_45578_, pos.f_45579_, Math.min(8, this.f_140126_) * 16.0)) {
            cir.setReturnValue(false);
        }
    }

    /** After a player moves, restore nearby hidden chunks that are now in view. */
    @Inject(method = "move(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("TAIL"))
    private void aluminum$onMove(ServerPlayer player, CallbackInfo ci) {
        aluminum$restoreNearby(player, RearCull.work(player));
    }

    /** Restores hidden chunks near the player, resending the full chunk for those in view. */
    @Unique
    private void aluminum$restoreNearby(ServerPlayer player, ChunkWork work) {
        if (work.hasHidden()) {
            work.restoreNearby(player.m_20185_(), player.m_20189_(), key -> {
                if (aluminum$inView(player, key)) aluminum$sendFull(player, key);
            });
        }
    }

    @Unique
    private boolean aluminum$inView(ServerPlayer player, long key) {
        SectionPos center = player.m_8965_();
        return m_200878_(ChunkPos.m_45592_(key), ChunkPos.m_45602_(key),
                center.m_123170_(), center.m_123222_(), this.f_140126_);
    }

    /** Sends the full chunk packet for {@code key} if the chunk is loaded; otherwise does nothing. */
    @Unique
    private void aluminum$sendFull(ServerPlayer player, long key) {
        ChunkHolder holder = m_140327_(key);
        LevelChunk chunk = holder == null ? null : holder.m_212234_();
        if (chunk != null) {
            player.f_8906_.m_9829_(new ClientboundLevelChunkWithLightPacket(
                    chunk, this.f_140134_, null, null));
        }
    }
}
