package com.velneza.aluminum.mixin;

import com.velneza.aluminum.AluminumConfig;
import com.velneza.aluminum.RearCull;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Simulation ring for entity ticking: a position vanilla considers entity-ticking stops ticking
 * when sim culling is active and {@link RearCull} culls its chunk for every player in the level.
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {

    @Inject(method = "isPositionEntityTicking(Lnet/minecraft/core/BlockPos;)Z", at = @At("RETURN"), cancellable = true)
    private void aluminum$gateEntityTick(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ() && AluminumConfig.CURRENT.simCullActive()) {
            ServerLevel self = (ServerLevel) (Object) this;
            List<ServerPlayer> players = self.m_6907_();
            if (players.isEmpty()) return; // no players: nothing to cull
            int cx = pos.m_123341_() >> 4, cz = pos.m_123343_() >> 4;
            for (ServerPlayer p : players) {
                if (!RearCull.cullSim(p, cx, cz, 128.0)) return;
            }
            cir.setReturnValue(false);
        }
    }
}
