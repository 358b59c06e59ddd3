/*
 * Hooks vanilla ChunkMap so chunk sending, unloading, per-tick dispatch, player add/remove, spawn
 * proximity and movement all consult per-player RearCull/ChunkWork state. A chunk about to be sent
 * passes through aluminum$gateSend: if it is culled and ChunkWork accepts it as hidden, the send
 * is cancelled. Hidden chunks are queued again later by aluminum$restoreNearby, which runs on
 * every tick and after every move. The config-check timestamp is static and shared by all ChunkMap
 * instances. The tick counter and the ChunkWork looked up per player are read fresh on each call.
 */
package com.velneza.aluminum.mixin;

import com.velneza.aluminum.AluminumConfig;
import com.velneza.aluminum.ChunkWork;
import com.velneza.aluminum.RearCull;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
 * 拦截 vanilla 的区块分发管线。剔除决策交给 {@link RearCull} 与 {@link ChunkWork}；
 * 本类只负责 vanilla 接线：@Shadow/@Inject、从 ServerPlayer 取状态，以及按 tick 触发
 * {@link ChunkWork#run}，由其通过 {@code new ChunkPos(key)} 解码 long 后回调 vanilla。
 */
@Mixin(ChunkMap.class)
public abstract class ChunkMapMixin {

    // -------- Shadow --------
    @Shadow private int serverViewDistance;
    @Shadow @Final private ServerLevel level;
    @Shadow abstract int getPlayerViewDistance(ServerPlayer player);
    /**
     * The unload callback passed to ChunkWork.run calls this shadow, which invokes the real
     * method, so aluminum$onUntrack also fires and forgets the key.
     */
    @Shadow private static void dropChunk(ServerPlayer player, ChunkPos pos) {}
    /**
     * This overload takes a position rather than a LevelChunk. It is the re-queue path used by run
     * and restoreNearby.
     */
    @Shadow private void markChunkPendingToSend(ServerPlayer player, ChunkPos pos) {}

    // -------- Unique --------

    /** 5 秒配置重读节流戳（System.nanoTime）；所有实例共享。 */
    @Unique private static final AtomicLong aluminum$NEXT_CONFIG_CHECK = new AtomicLong();
    /** tick 序号，传给 ChunkWork 的规划与执行。 */
    @Unique private int aluminum$ticks;

    // -------- 发送判决 --------

    /** 发送判决：应剔除且成功登记为隐藏的块取消发送，否则记为已发送。
     *  被剔除的块之后靠 restoreNearby 恢复。 */
    @Inject(method = "markChunkPendingToSend(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/level/chunk/LevelChunk;)V",
            at = @At("HEAD"), cancellable = true)
    private static void aluminum$gateSend(ServerPlayer player, LevelChunk chunk, CallbackInfo ci) {
        ChunkPos pos = chunk.getPos();
        long key = pos.toLong();
        ChunkWork work = RearCull.work(player);
        // Short-circuit order matters: hide is only attempted for chunks cullRender rejects. If
        // hide returns false, the chunk falls through and is sent and recorded as usual.
        if (RearCull.cullRender(player, pos, false) && work.hide(key)) {
            ci.cancel();
        } else {
            work.sent(key);
        }
    }

    /** 区块从玩家视野卸载时，让 ChunkWork 忘掉该块的状态。 */
    @Inject(method = "dropChunk(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/level/ChunkPos;)V",
            at = @At("HEAD"))
    private static void aluminum$onUntrack(ServerPlayer player, ChunkPos pos, CallbackInfo ci) {
        // Runs at HEAD, before vanilla drops the chunk, so the key is cleared however the untrack
        // was triggered.
        RearCull.work(player).forget(pos.toLong());
    }

    // -------- 逐 tick 分发 --------

    /** 每 tick：缓存视距、节流重读配置，并对每个玩家规划与执行补发/卸载。 */
    @Inject(method = "tick(Ljava/util/function/BooleanSupplier;)V", at = @At("HEAD"))
    private void aluminum$tick(BooleanSupplier shouldKeepTicking, CallbackInfo ci) {
        // Refreshed first on every tick, before any plan or run call for this level.
        RearCull.cacheViewDistance(level, serverViewDistance);
        // 每 5 秒最多重读一次配置；变化时通知 RearCull
        long now = System.nanoTime();
        long next = aluminum$NEXT_CONFIG_CHECK.get();
        // Only the caller whose compareAndSet wins reloads. A second ChunkMap ticking in the same
        // window fails the swap or reads the moved deadline, so reloadIfChanged is not even
        // called. Example: now=10s, next=10s sets the deadline to 15s, and later checks before 15s
        // skip.
        if (now >= next && aluminum$NEXT_CONFIG_CHECK.compareAndSet(next, now + 5000000000L)
                && AluminumConfig.reloadIfChanged()) {
            RearCull.configChanged();
        }
        // Pre-increment, so the first tick seen is 1. The counter belongs to this instance, so
        // each level counts its own ticks.
        int tick = ++aluminum$ticks;
        // Read once so every player handled in this tick sees the same config object.
        AluminumConfig cfg = AluminumConfig.CURRENT;
        for (ServerPlayer player : level.players()) {
            ChunkWork work = RearCull.work(player);
            // Restoring runs before planning, so plan sees hidden chunks already re-queued near
            // the player.
            aluminum$restoreNearby(player, work);
            // 旋转剔除仅在开启、渲染剔除生效且玩家非旁观者时启用
            if (work.plan(tick, player.getX(), player.getZ(), player.getYRot(),
                    getPlayerViewDistance(player), serverViewDistance,
                    RearCull.currentVersion(), player.isSpectator(), cfg.rotationCull && cfg.renderCullActive() && !player.isSpectator())) {
                // Executes only when plan returns true. Every callback decodes the packed long key
                // back into a ChunkPos before calling the player's tracking view, cullRender or a
                // vanilla send/drop.
                work.run(tick,
                        key -> player.getChunkTrackingView().contains(new ChunkPos(key)),
                        key -> RearCull.cullRender(player, new ChunkPos(key), false),
                        key -> RearCull.cullRender(player, new ChunkPos(key), true),
                        key -> markChunkPendingToSend(player, new ChunkPos(key)),
                        key -> dropChunk(player, new ChunkPos(key)));
            }
        }
    }

    /** 玩家加入或移除时重置其剔除状态。 */
    @Inject(method = "updatePlayerStatus(Lnet/minecraft/server/level/ServerPlayer;Z)V", at = @At("HEAD"))
    private void aluminum$onPlayerAddRemove(ServerPlayer player, boolean added, CallbackInfo ci) {
        // Fires for both joins and leaves, before vanilla processes the status change.
        RearCull.reset(player);
    }

    /** 模拟剔除：vanilla 判定足够近时，再按背后剔除判据复核。 */
    @Inject(method = "playerIsCloseEnoughForSpawning(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/level/ChunkPos;)Z",
            at = @At("RETURN"), cancellable = true)
    private void aluminum$gateSim(ServerPlayer player, ChunkPos pos, CallbackInfoReturnable<Boolean> cir) {
        // 保护半径：视距（最多 8 区块）换算成方块
        if (cir.getReturnValueZ()
                && RearCull.cullSim(player, pos.x, pos.z, Math.min(8, getPlayerViewDistance(player)) * 16.0)) {
            // Only a true vanilla result can be overridden, and only to false; a false result is
            // never changed. Example: view distance 12 is capped to 8, giving 128 blocks, while
            // view distance 5 gives 80.
            cir.setReturnValue(false);
        }
    }

    /** 玩家移动后恢复附近被隐藏的块。 */
    @Inject(method = "move(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("TAIL"))
    private void aluminum$onMove(ServerPlayer player, CallbackInfo ci) {
        // TAIL injection, so this runs after vanilla's own move handling has finished.
        aluminum$restoreNearby(player, RearCull.work(player));
    }

    /** 有隐藏块时，把玩家附近且仍在追踪视野内的块重新排入发送。 */
    @Unique
    private void aluminum$restoreNearby(ServerPlayer player, ChunkWork work) {
        // Skips the position scan entirely when nothing is hidden.
        if (work.hasHidden()) {
            work.restoreNearby(player.getX(), player.getZ(), key -> {
                ChunkPos pos = new ChunkPos(key);
                // Keys the player no longer tracks are skipped instead of being queued for
                // sending.
                if (player.getChunkTrackingView().contains(pos)) {
                    markChunkPendingToSend(player, pos);
                }
            });
        }
    }
}
