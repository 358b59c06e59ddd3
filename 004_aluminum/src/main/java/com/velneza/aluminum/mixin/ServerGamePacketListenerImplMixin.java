/*
 * Checks every packet at the start of send and keeps the player's ChunkWork in step with the
 * chunks the client actually holds. Full chunk packets are either withheld after being marked
 * hidden or recorded as sent. Forget packets clear the record, and light packets are withheld only
 * for chunks currently hidden.
 */
package com.velneza.aluminum.mixin;

import com.velneza.aluminum.ChunkWork;
import com.velneza.aluminum.RearCull;

import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The send-side gate: drops chunk packets for render-culled chunks, records sent and forgotten
 * chunks, and drops light updates for hidden chunks.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {

    @Shadow public ServerPlayer f_9743_; // player

    @Inject(method = "send(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketSendListener;)V", at = @At("HEAD"), cancellable = true)
    private void aluminum$gateChunkPackets(Packet<?> packet, PacketSendListener listener, CallbackInfo ci) {
        ServerPlayer player = this.f_9743_;
        // With no player attached, the packet goes out unchanged and nothing is recorded.
        if (player == null) {
            return;
        }
        if (packet instanceof ClientboundLevelChunkWithLightPacket data) {
            ChunkPos pos = new ChunkPos(data.m_195717_(), data.m_195718_());
            ChunkWork work = RearCull.work(player);
            // A render-culled chunk that gets hidden is not sent; otherwise it is recorded as sent.
            if (RearCull.cullRender(player, pos, false) && work.hide(pos.m_45588_())) {
                // Cancelling at the head skips the whole send, including the passed listener.
                ci.cancel();
            } else {
                // This branch is also reached when hide returns false, so a culled chunk that is
                // not hidden is still sent and recorded.
                work.sent(pos.m_45588_());
            }
        } else if (packet instanceof ClientboundForgetLevelChunkPacket unload) {
            // The chunk is keyed by the same packed long that is used when it is hidden or sent.
            RearCull.work(player).forget(ChunkPos.m_45589_(unload.m_132149_(), unload.m_132152_()));
        } else if (packet instanceof ClientboundLightUpdatePacket light) {
            // Light updates for hidden chunks are dropped.
            long key = ChunkPos.m_45589_(light.m_132349_(), light.m_132352_());
            // Light for chunks that were sent or never tracked passes through.
            if (RearCull.work(player).isHidden(key)) {
                ci.cancel();
            }
        }
    }
}
