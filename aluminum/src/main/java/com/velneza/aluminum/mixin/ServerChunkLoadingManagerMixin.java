/*
 * Hooks the server's chunk loading manager so that a per-player ChunkWork, driven by RearCull,
 * decides which chunks a player is sent, which are held back and which are ticked. When a chunk is
 * tracked, the render cull may hide it, and otherwise it is recorded as sent; untracking forgets
 * it. Each tick refreshes the cached view distance, reloads the config at most about every five
 * seconds, and then, for each player in the world, re-offers nearby hidden chunks before planning
 * and running that player's work. The work's callbacks turn packed long chunk keys back into
 * positions. The simulation hook can only turn a tickable chunk into a non-tickable one.
 */
package com.velneza.aluminum.mixin;

import com.velneza.aluminum.AluminumConfig;
import com.velneza.aluminum.ChunkWork;
import com.velneza.aluminum.RearCull;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1923;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3898;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3898.class)
public abstract class ServerChunkLoadingManagerMixin {

    /**
     * Passed both to RearCull.cacheViewDistance and to plan, next to the per-player value from
     * method_52350.
     */
    @Shadow
    private int field_18243;

    @Shadow @Final
    class_3218 field_17214;

    @Shadow
    private static void method_52352(class_3222 player, class_1923 pos) {
    }

    @Shadow
    private void method_52347(class_3222 player, class_1923 pos) {
    }

    @Shadow
    abstract int method_52350(class_3222 player);

    /** Config staleness checks are throttled to roughly once every five seconds. */
    @Unique
    private static final AtomicLong aluminum$NEXT_CONFIG_CHECK = new AtomicLong();

    /** Tick counter handed to the per-player work planner. */
    @Unique
    private int aluminum$ticks;

    /**
     * Holds back a chunk that the render cull hides from the player; otherwise records it as sent.
     */
    @Inject(method = "track(Lnet/minecraft/server/network/ServerPlayerEntity;Lnet/minecraft/world/chunk/WorldChunk;)V",
            at = @At("HEAD"), cancellable = true)
    private static void aluminum$gateSend(class_3222 player, class_2818 chunk, CallbackInfo callback) {
        // The packed long key is what ChunkWork stores, so sent, hide and forget all use the same
        // value for this chunk.
        class_1923 pos = chunk.method_12004();
        long key = pos.method_8324();
        ChunkWork work = RearCull.work(player);
        // hide is only asked when the render cull rejects the chunk; if hide declines, the chunk
        // falls through to the normal send and is recorded as sent, so a chunk is never both
        // cancelled and marked sent.
        if (RearCull.cullRender(player, pos, false) && work.hide(key)) {
            callback.cancel();
        } else {
            work.sent(key);
        }
    }

    /** Drops the per-player bookkeeping for a chunk the player no longer tracks. */
    @Inject(method = "untrack(Lnet/minecraft/server/network/ServerPlayerEntity;Lnet/minecraft/util/math/ChunkPos;)V", at = @At("HEAD"))
    private static void aluminum$onUntrack(class_3222 player, class_1923 pos, CallbackInfo callback) {
        // Runs at HEAD, so the bookkeeping is dropped before the manager's own untrack logic.
        RearCull.work(player).forget(pos.method_8324());
    }

    /**
     * Periodically reloads the config and plans and runs each player's chunk work for this tick.
     */
    @Inject(method = "tick(Ljava/util/function/BooleanSupplier;)V",
            at = @At("HEAD"))
    private void aluminum$tick(
            BooleanSupplier shouldKeepTicking,
            CallbackInfo callback
    ) {
        // Refreshed on every tick, before any planning, so the cull works from this world's
        // current view distance.
        RearCull.cacheViewDistance(field_17214, field_18243);

        long now = System.nanoTime();
        long next = aluminum$NEXT_CONFIG_CHECK.get();

        // The static field is shared by every manager instance, and compareAndSet lets only one
        // caller claim each five-second window; a caller that loses the race skips the reload
        // check for this tick.
        if (now >= next
                && aluminum$NEXT_CONFIG_CHECK.compareAndSet(next, now + 5_000_000_000L)
                && AluminumConfig.reloadIfChanged()) {
            RearCull.configChanged();
        }

        // Pre-increment, so the first tick handed to plan and run is 1.
        int tick = ++aluminum$ticks;
        AluminumConfig cfg = AluminumConfig.CURRENT;
        for (class_3222 player : field_17214.method_18456()) {
            ChunkWork work = RearCull.work(player);
            // Hidden positions are restored before planning, so chunks the player has walked back
            // near are re-offered this tick.
            aluminum$restoreNearby(player, work);

            // A false result skips run for this player this tick. The last flag is true only for a
            // non-spectator while rotation cull is on and the render cull is active.
            if (!work.plan(tick, player.method_23317(), player.method_23321(),
                    player.method_36454(), method_52350(player), field_18243,
                    RearCull.currentVersion(),
                    player.method_7325(),
                    cfg.rotationCull && cfg.renderCullActive() && !player.method_7325())) {
                continue;
            }

            // Every callback unpacks the key first. They test the player's chunk filter, the
            // render cull with false and with true, and call method_52347 (the same call
            // restoreNearby uses to re-offer a chunk) or method_52352.
            work.run(tick,
                    key -> player.method_52372().method_52361(aluminum$posOf(key)),
                    key -> RearCull.cullRender(player, aluminum$posOf(key), false),
                    key -> RearCull.cullRender(player, aluminum$posOf(key), true),
                    key -> method_52347(player, aluminum$posOf(key)),
                    key -> method_52352(player, aluminum$posOf(key)));
        }
    }

    /**
     * Resets the player's state when the player is added or removed.
     */
    @Inject(method = "handlePlayerAddedOrRemoved(Lnet/minecraft/server/network/ServerPlayerEntity;Z)V",
            at = @At("HEAD"))
    private void aluminum$onPlayerAddRemove(
            class_3222 player,
            boolean added,
            CallbackInfo callback
    ) {
        // Runs at HEAD for both adds and removals, so a player always starts and ends with fresh
        // state.
        RearCull.reset(player);
    }

    /**
     * Simulation half: a tickable chunk that the simulation cull rejects is not ticked.
     */
    @Inject(method = "canTickChunk(Lnet/minecraft/server/network/ServerPlayerEntity;Lnet/minecraft/util/math/ChunkPos;)Z",
            at = @At("RETURN"), cancellable = true)
    private void aluminum$gateSim(
            class_3222 player, class_1923 pos,
            CallbackInfoReturnable<Boolean> callback
    ) {
        // The hook only narrows the result: a false return is left alone. The radius is min(8,
        // method_52350) chunks times 16.0 blocks, so a value of 12 gives 128.0 and a value of 5
        // gives 80.0.
        if (callback.getReturnValueZ() && RearCull.cullSim(
                player, pos.field_9181, pos.field_9180,
                Math.min(8, method_52350(player)) * 16.0)) {
            callback.setReturnValue(false);
        }
    }

    /** Re-reach the positions track() hid — see {@link ChunkWork#restoreNearby}. */
    @Inject(method = "updatePosition(Lnet/minecraft/server/network/ServerPlayerEntity;)V", at = @At("TAIL"))
    private void aluminum$onUpdatePosition(class_3222 player, CallbackInfo callback) {
        // At TAIL, so the restore uses the position after the manager's own update.
        aluminum$restoreNearby(player, RearCull.work(player));
    }

    /**
     * Re-offers hidden positions near the player that the player's chunk filter still contains.
     */
    @Unique
    private void aluminum$restoreNearby(class_3222 player, ChunkWork work) {
        // The guard skips the restore pass entirely when nothing is hidden.
        if (work.hasHidden()) {
            work.restoreNearby(player.method_23317(), player.method_23321(), key -> {
                class_1923 pos = aluminum$posOf(key);
                // Only positions that the player's chunk filter still contains are passed to
                // method_52347.
                if (player.method_52372().method_52361(pos)) {
                    method_52347(player, pos);
                }
            });
        }
    }

    @Unique
    private static class_1923 aluminum$posOf(long key) {
        // Rebuilds the position from a key packed by method_8324, the inverse of the packing done
        // in the track and untrack hooks.
        return new class_1923(class_1923.method_8325(key), class_1923.method_8332(key));
    }

}
