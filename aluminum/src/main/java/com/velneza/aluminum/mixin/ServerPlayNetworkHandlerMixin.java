/*
 * Intercepts both sendPacket overloads at their start and routes each outgoing packet through one
 * gate that reads the player's ChunkWork and asks RearCull. Full chunk packets are either
 * cancelled with the chunk marked hidden, or recorded as sent. Partial chunk and light packets for
 * hidden chunks are cancelled, and unload packets clear the chunk's record.
 */
package com.velneza.aluminum.mixin;

import com.velneza.aluminum.ChunkWork;
import com.velneza.aluminum.RearCull;

import io.netty.util.concurrent.GenericFutureListener;

import net.minecraft.class_1923;
import net.minecraft.class_2596;
import net.minecraft.class_2666;
import net.minecraft.class_2672;
import net.minecraft.class_2676;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Filters a player's outgoing chunk data, chunk unload and light packets per player, using the
 * player's ChunkWork state.
 */
@Mixin(class_3244.class)
public abstract class ServerPlayNetworkHandlerMixin {

    @Shadow
    public class_3222 field_14140;

    @Inject(method = "sendPacket(Lnet/minecraft/network/Packet;Lio/netty/util/concurrent/GenericFutureListener;)V",
            at = @At("HEAD"), cancellable = true)
    private void aluminum$gateChunkPackets(class_2596<?> packet, GenericFutureListener<?> listener, CallbackInfo ci) {
        aluminum$gate(packet, ci);
    }

    @Inject(method = "sendPacket(Lnet/minecraft/network/Packet;)V", at = @At("HEAD"), cancellable = true)
    private void aluminum$gateChunkPacketsNoListener(class_2596<?> packet, CallbackInfo ci) {
        aluminum$gate(packet, ci);
    }

    @Unique
    private void aluminum$gate(class_2596<?> packet, CallbackInfo ci) {
        // A handler with no player yet lets every packet through unchanged.
        class_3222 player = field_14140;
        if (player == null) {
            return;
        }

        if (packet instanceof class_2672 data) {
            class_1923 pos = new class_1923(data.method_11523(), data.method_11524());
            long key = pos.method_8324();
            ChunkWork work = RearCull.work(player);
            // cullRender runs first and short-circuits, so hide is only reached when the chunk is
            // culled. When hide reports the chunk was already hidden, the packet goes out and is
            // recorded as sent.
            if (data.method_11530()) {
                // Full chunk: dropped when culled and newly marked hidden, otherwise recorded as sent.
                if (RearCull.cullRender(player, pos, false) && work.hide(key)) {
                    ci.cancel();
                } else {
                    work.sent(key);
                }
            } else if (work.isHidden(key)) {
                // Partial updates for hidden chunks are dropped.
                ci.cancel();
            }
        } else if (packet instanceof class_2666 unload) {
            // Forgetting the chunk when the client is told to unload it keeps hidden or sent state
            // from lingering for a chunk the client no longer holds.
            RearCull.work(player).forget(class_1923.method_8331(unload.method_11487(), unload.method_11485()));
        } else if (packet instanceof class_2676 light) {
            // Light updates for hidden chunks are dropped.
            if (RearCull.work(player).isHidden(class_1923.method_8331(light.method_11558(), light.method_11554())))
                ci.cancel();
        }
    }
}
