/*
 * Appends Aluminum status lines to the F3 system-information list by adding to the returned list
 * in place. Nothing is appended when debugHud is off. On a remote connection it shows only a
 * header and two lines saying local settings do not apply. Otherwise it shows the configured and
 * effective mode, the behind percentages, an estimated saving and whether Sodium is present.
 */
package com.velneza.aluminum.mixin.client;

import com.velneza.aluminum.Aluminum;
import com.velneza.aluminum.AluminumConfig;
import com.velneza.aluminum.RearMath;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.resources.language.I18n;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 在 F3 调试界面 {@code getSystemInformation} 返回处追加 Aluminum 的状态：
 * 版本、模式、背后剔除百分比、估算节省量以及 Sodium 是否在场。
 * 由 {@code AluminumConfig.CURRENT.debugHud} 控制是否显示。
 */
@Mixin(DebugScreenOverlay.class)
public abstract class DebugHudMixin {

    @Inject(method = "getSystemInformation", at = @At("RETURN"))
    private void aluminum$appendInfo(CallbackInfoReturnable<List<String>> cir) {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        if (!cfg.debugHud) {
            return;
        }
        List<String> list = cir.getReturnValue();
        Minecraft client = Minecraft.getInstance();
        // Remote means a live connection that is not the integrated server. A null client or a
        // missing connection counts as local.
        boolean remote = client != null && client.getConnection() != null && !client.isLocalServer();
        // 标题旁状态：联机时标注联机，总开关关闭时标注未启用，否则留空
        StringBuilder header = new StringBuilder(ChatFormatting.AQUA + "Aluminum (" + Aluminum.VERSION);
        // The remote label takes precedence: a disabled config is not flagged while connected to a
        // remote server.
        if (remote) {
            header.append(ChatFormatting.YELLOW).append(" · ").append(I18n.get("aluminum.debug.online"));
        } else if (!cfg.enabled) {
            header.append(ChatFormatting.YELLOW).append(" · ").append(I18n.get("aluminum.debug.disabled"));
        }
        header.append(ChatFormatting.AQUA).append(")");
        // The blank entry separates this block from the preceding vanilla lines.
        list.add("");
        list.add(header.toString());
        if (remote) {
            // 联机时由服务端决定，本地配置不生效
            list.add(ChatFormatting.GRAY + I18n.get("aluminum.debug.server_side") + ": "
                    + ChatFormatting.YELLOW + I18n.get("aluminum.debug.server_decides"));
            list.add(ChatFormatting.GRAY + I18n.get("aluminum.debug.local_config") + ": "
                    + ChatFormatting.WHITE + I18n.get("aluminum.debug.local_inactive"));
            // Returning here keeps local mode and percentage values off the screen, since they do
            // not reflect remote behaviour.
            return;
        }
        // Shows the raw configured mode string, then the effective mode's translated name, plus an
        // "off" suffix when the master switch is disabled.
        list.add(ChatFormatting.GRAY + I18n.get("aluminum.debug.label_mode") + " "
                + ChatFormatting.WHITE + cfg.mode + " -> " + ChatFormatting.GREEN
                + I18n.get(cfg.effectiveMode().nameKey())
                + (cfg.enabled ? "" : ChatFormatting.YELLOW + " " + I18n.get("aluminum.debug.off")));
        list.add(ChatFormatting.GRAY + I18n.get("aluminum.debug.behind", cfg.effectiveRenderPct(), cfg.effectiveSimPct()));
        // The estimate is scaled by 100 and truncated toward zero by the int cast, so 0.347
        // becomes 34.
        list.add(ChatFormatting.GRAY + I18n.get("aluminum.debug.saved",
                (int) (RearMath.estimateSaved(cfg.renderRatio()) * 100)));
        // Sodium 是否在场
        list.add(ChatFormatting.GRAY + "Sodium: " + (Aluminum.sodiumPresent
                ? ChatFormatting.GREEN + I18n.get("aluminum.debug.sodium_yes")
                : ChatFormatting.YELLOW + I18n.get("aluminum.debug.sodium_no")));
    }
}
