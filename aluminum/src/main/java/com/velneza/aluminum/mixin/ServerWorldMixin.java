package com.velneza.aluminum.mixin;

import com.velneza.aluminum.AluminumConfig;
import com.velneza.aluminum.RearCull;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gates vanilla entity ticking ({@code shouldTickEntity}).
 *
 * <p>An entity position that vanilla would tick is skipped when every player in the world
 * culls its chunk from simulation; one player keeping the chunk keeps it ticking.</p>
 */
@Mixin(class_3218.class)
public abstract class ServerWorldMixin {

    /** {@code shouldTickEntity(BlockPos)}: false when the chunk is sim-culled for every player. */
    @Inject(method = "shouldTickEntity(Lnet/minecraft/util/math/BlockPos;)Z",
            at = @At("RETURN"), cancellable = true)
    private void aluminum$gateEntityTick(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        // Only when vanilla would tick AND the sim cull is active.
        if (!cir.getReturnValueZ() || !AluminumConfig.CURRENT.simCullActive()) {
            // This runs at RETURN, so it can only turn vanilla's true into false, never the
            // reverse.
            return;
        }
        class_3218 self = (class_3218) (Object) this;
        var players = self.method_18456();
        // With no players the loop below would finish without returning and stop every entity
        // ticking. Returning here keeps vanilla's answer.
        if (players.isEmpty()) {
            return;
        }
        // An arithmetic shift floors toward negative infinity, so x = -1 maps to chunk -1, not 0.
        int cx = pos.method_10263() >> 4;
        int cz = pos.method_10260() >> 4;
        // Skip ticking only if every player culls this chunk; one player keeping it keeps it ticking.
        for (var p : players) {
            // This uses a fixed 128.0, while the chunk gate uses min(8, view distance) * 16, which
            // also tops out at 128.
            if (!RearCull.cullSim(p, cx, cz, 128.0)) {
                return;
            }
        }
        cir.setReturnValue(false);
    }
}
