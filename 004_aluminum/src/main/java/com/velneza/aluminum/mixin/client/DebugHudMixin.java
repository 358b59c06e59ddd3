/*
 * Runs when the debug overlay finishes building its system information and, if the debugHud flag
 * is set, adds a blank line, an Aluminum header and status lines straight into the returned list.
 * Every value is read from AluminumConfig.CURRENT on each call. The remote check picks the branch:
 * in the remote case, two fixed lines follow the header and the method returns; otherwise mode,
 * percentage, savings and Sodium lines follow.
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
 * Appends Aluminum state to the F3 (debug HUD) system information:
 * the configured and effective mode, the render/simulation percentages,
 * the estimated savings and whether Sodium is present.
 *
 * <p>On a remote server only a note that the server decides is shown.
 * Texts are language-keyed; numbers are passed as format arguments.
 */
@Mixin(DebugScreenOverlay.class)
public abstract class DebugHudMixin {

    // getSystemInformation() returns the List<String> of debug lines to extend.
    @Inject(method = "getSystemInformation", at = @At("RETURN"))
    private void aluminum$appendInfo(CallbackInfoReturnable<List<String>> cir) {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        // With the flag off, the method returns before touching the list, so the vanilla lines
        // stay unchanged.
        if (!cfg.debugHud) {
            return;
        }
        // Lines are appended to this list object; no new list is set on the callback.
        List<String> list = cir.getReturnValue();
        Minecraft client = Minecraft.m_91087_();
        // A null client counts as not remote; all three conditions must hold for remote to be
        // true.
        boolean remote = client != null && client.m_91403_() != null && !client.m_91090_();
        StringBuilder header = new StringBuilder(ChatFormatting.AQUA + "Aluminum (" + Aluminum.VERSION);
        // The remote tag takes precedence, so a disabled config still shows only the online tag
        // when remote.
        if (remote) {
            header.append(ChatFormatting.YELLOW).append(" · ").append(I18n.m_118938_("aluminum.debug.online"));
        } else if (!cfg.enabled) {
            header.append(ChatFormatting.YELLOW).append(" · ").append(I18n.m_118938_("aluminum.debug.disabled"));
        }
        // Colour is reset to aqua so the closing parenthesis matches the opening text after a
        // yellow tag.
        header.append(ChatFormatting.AQUA).append(")");

        // The empty entry separates these lines from the vanilla ones.
        list.add("");
        list.add(header.toString());
        if (remote) {
            list.add(ChatFormatting.GRAY + I18n.m_118938_("aluminum.debug.server_side") + ": "
                    + ChatFormatting.YELLOW + I18n.m_118938_("aluminum.debug.server_decides"));
            list.add(ChatFormatting.GRAY + I18n.m_118938_("aluminum.debug.local_config") + ": "
                    + ChatFormatting.WHITE + I18n.m_118938_("aluminum.debug.local_inactive"));
            // Returning here skips the mode, percentage, savings and Sodium lines.
            return;
        }
        // The configured mode is shown raw, then the translated effective mode, plus an off tag
        // when disabled.
        list.add(ChatFormatting.GRAY + I18n.m_118938_("aluminum.debug.label_mode") + " " + ChatFormatting.WHITE + cfg.mode + " -> "
                + ChatFormatting.GREEN + I18n.m_118938_(cfg.effectiveMode().nameKey())
                + (cfg.enabled ? "" : ChatFormatting.YELLOW + " " + I18n.m_118938_("aluminum.debug.off")));
        list.add(ChatFormatting.GRAY + I18n.m_118938_("aluminum.debug.behind", cfg.effectiveRenderPct(), cfg.effectiveSimPct()));
        // The estimate is scaled to a percentage and truncated by the int cast, e.g. 0.257 becomes
        // 25.
        list.add(ChatFormatting.GRAY + I18n.m_118938_("aluminum.debug.saved", (int) (RearMath.estimateSaved(cfg.renderRatio()) * 100)));
        // The "Sodium: " label is literal; only the yes/no part is translated.
        list.add(ChatFormatting.GRAY + "Sodium: " + (Aluminum.sodiumPresent
                ? ChatFormatting.GREEN + I18n.m_118938_("aluminum.debug.sodium_yes")
                : ChatFormatting.YELLOW + I18n.m_118938_("aluminum.debug.sodium_no")));
    }
}
