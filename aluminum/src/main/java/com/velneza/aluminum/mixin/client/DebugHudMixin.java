/*
 * Appends lines to the F3 right-hand text after the original method returns, by adding to the
 * returned list, and only while the config's debugHud flag is set. On a remote connection it adds
 * only a header and two notes that the server decides. Otherwise it shows the configured and
 * effective mode, the effective render and simulation percentages, an estimated saving, and
 * whether Sodium was detected.
 */
package com.velneza.aluminum.mixin.client;

import com.velneza.aluminum.Aluminum;
import com.velneza.aluminum.AluminumConfig;
import com.velneza.aluminum.RearMath;

import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_310;
import net.minecraft.class_340;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Adds an Aluminum section to the F3 debug screen. */
@Mixin(class_340.class)
public abstract class DebugHudMixin {

    @Inject(method = "getRightText", at = @At("RETURN"))
    private void aluminum$appendInfo(CallbackInfoReturnable<List<String>> cir) {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        if (!cfg.debugHud) {
            return;
        }
        List<String> list = cir.getReturnValue();
        class_310 client = class_310.method_1551();
        // Counts as remote when a client exists, its method_1562 is non-null and method_1542 is
        // false. With no client at all, the local details are shown.
        boolean remote = client != null && client.method_1562() != null && !client.method_1542();
        StringBuilder header = new StringBuilder(class_124.field_1075 + "Aluminum (" + Aluminum.VERSION);
        if (remote) {
            // Connected to a remote server: the local config is not what applies.
            header.append(class_124.field_1054).append(" · ")
                    .append(class_1074.method_4662("aluminum.debug.online"));
        } else if (!cfg.enabled) {
            header.append(class_124.field_1054).append(" · ")
                    .append(class_1074.method_4662("aluminum.debug.disabled"));
        }
        header.append(class_124.field_1075).append(")");
        // An empty line separates this section from the entries above it.
        list.add("");
        list.add(header.toString());
        if (remote) {
            list.add(class_124.field_1080 + class_1074.method_4662("aluminum.debug.server_side") + ": "
                    + class_124.field_1054 + class_1074.method_4662("aluminum.debug.server_decides"));
            list.add(class_124.field_1080 + class_1074.method_4662("aluminum.debug.local_config") + ": "
                    + class_124.field_1068 + class_1074.method_4662("aluminum.debug.local_inactive"));
            // Returning here keeps the local mode and percentages off the screen.
            return;
        }
        // Shows the raw configured mode, then the translated name of the mode actually in effect,
        // with an off marker appended when disabled.
        list.add(class_124.field_1080 + class_1074.method_4662("aluminum.debug.label_mode")
                + " " + class_124.field_1068 + cfg.mode
                + " -> " + class_124.field_1060 + class_1074.method_4662(cfg.effectiveMode().nameKey())
                + (cfg.enabled ? "" : class_124.field_1054 + " " + class_1074.method_4662("aluminum.debug.off")));
        list.add(class_124.field_1080 + class_1074.method_4662("aluminum.debug.behind",
                cfg.effectiveRenderPct(), cfg.effectiveSimPct()));
        // The cast truncates to whole percent, so an estimate of 0.427 shows as 42.
        list.add(class_124.field_1080 + class_1074.method_4662("aluminum.debug.saved",
                (int) (RearMath.estimateSaved(cfg.renderRatio()) * 100)));
        list.add(class_124.field_1080 + "Sodium: "
                + (Aluminum.sodiumPresent ? class_124.field_1060 + class_1074.method_4662("aluminum.debug.sodium_yes")
                : class_124.field_1054 + class_1074.method_4662("aluminum.debug.sodium_no")));
    }
}
