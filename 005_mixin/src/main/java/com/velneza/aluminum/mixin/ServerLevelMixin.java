/*
 * Narrows ServerLevel's entity-ticking check while simulation culling is active, using
 * RearCull.cullSim with a fixed reach.
 */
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

/** 源端的实体 tick 门:所有玩家都剔除该块时,其中实体不 tick。 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {
    @Inject(method = "isPositionEntityTicking(Lnet/minecraft/core/BlockPos;)Z",
            at = @At("RETURN"), cancellable = true)
    private void aluminum$gateEntityTick(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Only a vanilla true is narrowed. When sim culling is inactive, the vanilla answer
        // stands.
        if (!cir.getReturnValueZ() || !AluminumConfig.CURRENT.simCullActive()) return;
        ServerLevel self = (ServerLevel) (Object) this;
        List<ServerPlayer> players = self.players();
        // With no players the loop would not run and would force false, so the vanilla result is
        // kept instead.
        if (players.isEmpty()) return;
        // The arithmetic shift floor-divides by 16, also for negatives: x = -1 maps to chunk -1,
        // and x = 31 maps to chunk 1.
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        for (ServerPlayer player : players) {
            // Uses a fixed 128.0-block reach, unlike the spawning gate's min(8, view distance)
            // chunks.
            if (!RearCull.cullSim(player, chunkX, chunkZ, 128.0)) return; // 有一个人算数就放行
        }
        cir.setReturnValue(false);
    }
}
