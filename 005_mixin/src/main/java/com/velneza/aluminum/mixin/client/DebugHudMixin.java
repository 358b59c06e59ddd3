/*
 * Adds an Aluminum status block to the debug overlay's right column whenever the config's debugHud
 * flag is set. On a remote server it shows only that the server decides. Otherwise it shows the
 * configured and effective mode, the behind percentages, the estimated saving and whether Sodium
 * is present.
 */
package com.velneza.aluminum.mixin.client;

import com.velneza.aluminum.Aluminum;
import com.velneza.aluminum.AluminumConfig;
import com.velneza.aluminum.RearMath;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.resources.language.I18n;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** F3 右侧信息列追加 Aluminum 状态块:开关、模式、背后剔除比例。 */
@Mixin(DebugScreenOverlay.class)
public abstract class DebugHudMixin {
    @Inject(method = "extractLines(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Ljava/util/List;Z)V",
            at = @At("HEAD"))
    private void aluminum$appendInfo(GuiGraphicsExtractor extractor, List<String> lines, boolean left, CallbackInfo ci) {
        if (left) return; // left=true 是左侧信息列
        AluminumConfig cfg = AluminumConfig.CURRENT;
        if (!cfg.debugHud) return;

        // If the client or its connection is null, the game counts as local. Only a live
        // connection to a non-integrated server counts as remote.
        Minecraft client = Minecraft.getInstance();
        // 联机(非本地服)时客户端配置不生效,由服务器决定
        boolean remote = client != null && client.getConnection() != null && !client.isLocalServer();

        StringBuilder title = new StringBuilder(ChatFormatting.AQUA + "Aluminum (" + Aluminum.VERSION);
        // The online note takes priority, so a remote session never shows the disabled note even
        // when enabled is false.
        if (remote) {
            title.append(ChatFormatting.YELLOW).append(" · ").append(I18n.get("aluminum.debug.online"));
        } else if (!cfg.enabled) {
            title.append(ChatFormatting.YELLOW).append(" · ").append(I18n.get("aluminum.debug.disabled"));
        }
        title.append(ChatFormatting.AQUA).append(")");

        // A blank entry separates this block from the lines already in the list.
        lines.add("");
        lines.add(title.toString());
        if (remote) {
            lines.add(ChatFormatting.GRAY + I18n.get("aluminum.debug.server_side") + ": "
                    + ChatFormatting.YELLOW + I18n.get("aluminum.debug.server_decides"));
            lines.add(ChatFormatting.GRAY + I18n.get("aluminum.debug.local_config") + ": "
                    + ChatFormatting.WHITE + I18n.get("aluminum.debug.local_inactive"));
            // Remote sessions stop here, since the mode and percentage lines describe local config
            // that has no effect.
            return;
        }
        // Shows the raw configured mode next to the effective mode's translated name, with an off
        // marker appended when disabled.
        lines.add(ChatFormatting.GRAY + I18n.get("aluminum.debug.label_mode") + " " + ChatFormatting.WHITE + cfg.mode + " -> "
                + ChatFormatting.GREEN + I18n.get(cfg.effectiveMode().nameKey())
                + (cfg.enabled ? "" : ChatFormatting.YELLOW + " " + I18n.get("aluminum.debug.off")));
        lines.add(ChatFormatting.GRAY + I18n.get("aluminum.debug.behind",
                cfg.effectiveRenderPct(), cfg.effectiveSimPct()));
        lines.add(ChatFormatting.GRAY + I18n.get("aluminum.debug.saved",
                (int) (RearMath.estimateSaved(cfg.renderRatio()) * 100.0)));
        lines.add(ChatFormatting.GRAY + "Sodium: " + (Aluminum.sodiumPresent
                ? ChatFormatting.GREEN + I18n.get("aluminum.debug.sodium_yes")
                : ChatFormatting.YELLOW + I18n.get("aluminum.debug.sodium_no")));
    }
}
