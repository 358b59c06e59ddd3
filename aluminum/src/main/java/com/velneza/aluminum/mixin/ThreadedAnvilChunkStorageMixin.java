/*
 * Runs at the start of each chunk-storage tick. It refreshes RearCull's cached view distance,
 * reloads the config at most once every five seconds, and then handles each player in the world.
 * For each player it restores hidden chunks nearby, and if ChunkWork's plan allows it, runs a pass
 * whose callbacks test view range, query culling, resend full chunks and send unload packets.
 * Per-player ChunkWork is reset whenever a player is added or removed. Restoring also runs after
 * each position update, so nearby chunks come back between ticks.
 */
package com.velneza.aluminum.mixin;

import com.velneza.aluminum.AluminumConfig;
import com.velneza.aluminum.ChunkWork;
import com.velneza.aluminum.RearCull;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1923;
import net.minecraft.class_2666;
import net.minecraft.class_2672;
import net.minecraft.class_2676;
import net.minecraft.class_2818;
import net.minecraft.class_3193;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3227;
import net.minecraft.class_3898;
import net.minecraft.class_4076;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drives per-player rear chunk hiding/restoring from the chunk storage tick.
 */
@Mixin(class_3898.class)
public abstract class ThreadedAnvilChunkStorageMixin {

    @Shadow
    private int field_18243;
    @Shadow
    @Final
    private class_3218 field_17214;
    @Shadow
    @Final
    private class_3227 field_17215;

    // System.nanoTime() at which the config file is next checked for changes (every 5 seconds).
    @Unique
    private static final AtomicLong aluminum$NEXT_CONFIG_CHECK = new AtomicLong();
    @Unique
    private int aluminum$ticks;

    @Shadow
    abstract class_3193 method_17216(long pos);

    @Inject(method = "tick(Ljava/util/function/BooleanSupplier;)V", at = @At("HEAD"))
    private void aluminum$tick(BooleanSupplier shouldKeepTicking, CallbackInfo ci) {
        RearCull.cacheViewDistance(field_17214, field_18243);

        long now = System.nanoTime();
        long next = aluminum$NEXT_CONFIG_CHECK.get();
        // The deadline is shared by every instance of this class. Once it passes, compareAndSet
        // lets only the caller that still sees the old value push it 5 seconds ahead, so racing
        // ticks trigger a single reload per window.
        if (now >= next && aluminum$NEXT_CONFIG_CHECK.compareAndSet(next, now + 5_000_000_000L)) {
            if (AluminumConfig.reloadIfChanged())
                RearCull.configChanged();
        }
        // A counter kept per instance, handed to plan and run as the current tick.
        int tick = ++aluminum$ticks;

        // One config snapshot governs every player's pass this tick.
        AluminumConfig cfg = AluminumConfig.CURRENT;
        for (class_3222 player : field_17214.method_18456()) {
            ChunkWork work = RearCull.work(player);

            aluminum$restoreNearby(player, work);

            // When plan returns false the player gets no pass this tick; nearby restoring has
            // already run regardless.
            if (!work.plan(tick, player.method_23317(), player.method_23321(), player.field_6031, field_18243,
                    field_18243, RearCull.currentVersion(), player.method_7325(),
                    cfg.rotationCull && cfg.renderCullActive() && !player.method_7325()))
                continue;

            // The two cullRender callbacks differ only in their last flag. The final callback
            // builds an unload packet from the key's x and z.
            work.run(tick, key -> aluminum$inView(player, key), key -> RearCull.cullRender(player, new class_1923(key), false),
                    key -> RearCull.cullRender(player, new class_1923(key), true),
                    key -> aluminum$sendFull(player, key),
                    key -> player.field_13987.method_14364(new class_2666(class_1923.method_8325(key), class_1923.method_8332(key))));
        }
    }

    @Inject(method = "handlePlayerAddedOrRemoved(Lnet/minecraft/server/network/ServerPlayerEntity;Z)V", at = @At("HEAD"))
    private void aluminum$onPlayerAddRemove(class_3222 player, boolean added, CallbackInfo ci) {
        // Runs at the head for both additions and removals, so a joining or leaving player starts
        // from fresh state.
        RearCull.reset(player);
    }

    @Inject(method = "updatePosition(Lnet/minecraft/server/network/ServerPlayerEntity;)V", at = @At("TAIL"))
    private void aluminum$onUpdatePosition(class_3222 player, CallbackInfo ci) {
        aluminum$restoreNearby(player, RearCull.work(player));
    }

    // Resends hidden chunks near the player that are inside the view distance.
    @Unique
    private void aluminum$restoreNearby(class_3222 player, ChunkWork work) {
        // hasHidden skips the scan when nothing is hidden. inView then drops keys beyond the view
        // distance, so out-of-range chunks are not resent.
        if (work.hasHidden())
            work.restoreNearby(player.method_23317(), player.method_23321(), key -> {
                if (aluminum$inView(player, key))
                    aluminum$sendFull(player, key);
            });
    }

    @Unique
    private boolean aluminum$inView(class_3222 player, long key) {
        class_4076 center = player.method_14232();
        // Chebyshev distance in chunks from the center given by method_14232. With the center at
        // (10, 4) and a view distance of 8, chunk (18, -3) gives max(8, 7) = 8 and is in view,
        // while (19, 4) gives 9 and is not.
        return Math.max(Math.abs(class_1923.method_8325(key) - center.method_18674()),
                Math.abs(class_1923.method_8332(key) - center.method_18687())) <= field_18243;
    }

    // Sends the full chunk data followed by its light data, if the chunk is loaded.
    @Unique
    private void aluminum$sendFull(class_3222 player, long key) {
        // A key with no holder, or a holder whose method_16144 yields null, sends nothing at all.
        class_3193 holder = method_17216(key);
        class_2818 chunk = holder == null ? null : holder.method_16144();
        if (chunk != null) {
            player.field_13987.method_14364(new class_2672(chunk, 0xFFFF));
            player.field_13987.method_14364(new class_2676(chunk.method_12004(), field_17215, true));
        }
    }
}
