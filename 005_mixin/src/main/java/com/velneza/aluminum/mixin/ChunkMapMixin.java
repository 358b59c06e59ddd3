/*
 * Hooks the server chunk map so that chunks behind a player can be held back from sending, and so
 * that those chunks do not count toward nearby spawning. Every send of a loaded chunk passes a
 * gate that asks RearCull whether the chunk should be culled and asks the player's ChunkWork
 * whether to hide it. Untracking and player add or remove keep ChunkWork's per-key state in step.
 * Each tick caches the view distance, checks the config at most every five seconds, then plans and
 * runs each player's ChunkWork. Hidden chunks near the player are requeued on every tick and after
 * every move.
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

/** 渲染剔除的服务端部分:发送门、退订清理、每 tick 规划与近处隐藏块恢复。 */
@Mixin(ChunkMap.class)
public abstract class ChunkMapMixin {
    @Shadow private int serverViewDistance;
    @Shadow @Final private ServerLevel level;
    @Shadow abstract int getPlayerViewDistance(ServerPlayer player);
    @Shadow private void markChunkPendingToSend(ServerPlayer player, ChunkPos chunkPos) {}
    @Shadow private static void dropChunk(ServerPlayer player, ChunkPos chunkPos) {}

    /**
     * The field is static, so every level's chunk map shares one reload deadline. It starts at
     * zero, so the first tick is already due.
     */
    @Unique private static final AtomicLong aluminum$NEXT_CONFIG_CHECK = new AtomicLong();

    /**
     * Counter for this chunk map, handed to plan and run. It is pre-incremented, so the first tick
     * passes 1.
     */
    @Unique private int aluminum$ticks;

    // 发送门:背后该隐藏的块在此取消发送且不调用 sent();其余块记为已发送
    @Inject(method = "markChunkPendingToSend(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/level/chunk/LevelChunk;)V", at = @At("HEAD"), cancellable = true)
    private static void aluminum$gateSend(ServerPlayer player, LevelChunk chunk, CallbackInfo ci) {
        ChunkPos pos = chunk.getPos();
        long key = pos.pack();
        ChunkWork work = RearCull.work(player);
        // The check short-circuits, so hide is asked only when cullRender says to cull. If hide
        // returns false, the chunk is sent and recorded through sent like any other.
        if (RearCull.cullRender(player, pos, false) && work.hide(key)) {
            ci.cancel();
        } else {
            work.sent(key);
        }
    }

    @Inject(method = "dropChunk(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/level/ChunkPos;)V", at = @At("HEAD"))
    private static void aluminum$onUntrack(ServerPlayer player, ChunkPos chunkPos, CallbackInfo ci) {
        // Fires for every untracked chunk, so the key is passed to forget before vanilla drops the
        // chunk.
        RearCull.work(player).forget(chunkPos.pack());
    }

    @Inject(method = "tick(Ljava/util/function/BooleanSupplier;)V", at = @At("HEAD"))
    private void aluminum$tick(BooleanSupplier shouldKeepTicking, CallbackInfo ci) {
        // Runs first, so every RearCull check during this tick sees the current server view
        // distance.
        RearCull.cacheViewDistance(level, serverViewDistance);

        long now = System.nanoTime();
        long due = aluminum$NEXT_CONFIG_CHECK.get();
        // Several levels may find the deadline passed in the same window, but compareAndSet lets
        // only the first claim it and push it 5,000,000,000 ns (5 s) ahead. RearCull hears of a
        // change only when reloadIfChanged reports one.
        if (now >= due && aluminum$NEXT_CONFIG_CHECK.compareAndSet(due, now + 5_000_000_000L)) {
            if (AluminumConfig.reloadIfChanged()) RearCull.configChanged();
        }

        int tick = ++aluminum$ticks;
        // The config is read once, after any reload above, so every player in this tick is planned
        // against the same instance.
        AluminumConfig cfg = AluminumConfig.CURRENT;

        for (ServerPlayer player : level.players()) {
            ChunkWork work = RearCull.work(player);
            aluminum$restoreNearby(player, work); // 靠近的隐藏块立即重送
            // The last flag is true only when rotation culling is on, render culling is active and
            // the player is not a spectator. When plan returns false, run is skipped for that
            // player.
            if (!work.plan(tick, player.getX(), player.getZ(), player.getYRot(),
                          getPlayerViewDistance(player), serverViewDistance,
                          RearCull.currentVersion(), player.isSpectator(),
                          cfg.rotationCull && cfg.renderCullActive() && !player.isSpectator())) {
                continue; // 本 tick 无需处理
            }
            // Every callback takes a packed chunk key and unpacks it. They test tracking, test
            // cullRender with the false and true flags, resend a chunk, or drop a chunk.
            work.run(tick,
                    key -> player.getChunkTrackingView().contains(ChunkPos.unpack(key)),
                    key -> RearCull.cullRender(player, ChunkPos.unpack(key), false), // 该隐藏的块
                    key -> RearCull.cullRender(player, ChunkPos.unpack(key), true),
                    key -> markChunkPendingToSend(player, ChunkPos.unpack(key)),
                    key -> dropChunk(player, ChunkPos.unpack(key)));
        }
    }

    // 玩家加入/离开时清空其剔除状态
    @Inject(method = "updatePlayerStatus(Lnet/minecraft/server/level/ServerPlayer;Z)V", at = @At("HEAD"))
    private void aluminum$onPlayerAddRemove(ServerPlayer player, boolean added, CallbackInfo ci) {
        // The added flag is ignored, so state is cleared both when a player joins and when a
        // player leaves.
        RearCull.reset(player);
    }

    // 模拟门:背后的块不算作玩家附近
    @Inject(method = "playerIsCloseEnoughForSpawning(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/level/ChunkPos;)Z",
            at = @At("RETURN"), cancellable = true)
    private void aluminum$gateSim(ServerPlayer player, ChunkPos chunkPos, CallbackInfoReturnable<Boolean> cir) {
        // Can only narrow the result: a true may become false, and a false is never touched.
        if (cir.getReturnValueZ()) {
            // Reach is capped at 8 chunks. A view distance of 12 gives 8 × 16 = 128.0 blocks, and
            // a view distance of 5 gives 80.0.
            int reach = Math.min(8, getPlayerViewDistance(player));
            if (RearCull.cullSim(player, chunkPos.x(), chunkPos.z(), (double) reach * 16.0)) {
                cir.setReturnValue(false);
            }
        }
    }

    // 玩家在 tick 之间移动了:近处隐藏块立即回队,不等下个 tick 的规划
    @Inject(method = "move(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("TAIL"))
    private void aluminum$onMove(ServerPlayer player, CallbackInfo ci) {
        // At TAIL the vanilla move handling has already run, and the restore uses the player's
        // coordinates as they stand then.
        aluminum$restoreNearby(player, RearCull.work(player));
    }

    @Unique
    private void aluminum$restoreNearby(ServerPlayer player, ChunkWork work) {
        // Skips the restore walk entirely when nothing is hidden.
        if (!work.hasHidden()) return;
        work.restoreNearby(player.getX(), player.getZ(), key -> {
            ChunkPos pos = ChunkPos.unpack(key);
            // 只重送仍在追踪视野内的块
            if (player.getChunkTrackingView().contains(pos)) markChunkPendingToSend(player, pos);
        });
    }
}
