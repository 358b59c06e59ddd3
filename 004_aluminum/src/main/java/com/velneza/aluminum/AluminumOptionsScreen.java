/*
 * Builds an options screen that edits the shared AluminumConfig.CURRENT in place: each button or
 * slider handler writes a field, saves, calls RearCull.configChanged() to bump the settings
 * version, and relabels the widgets it affects. Rendering compares that version with the last one
 * it saw and, when it differs, rebuilds every label and slider position, so config changes made
 * anywhere that bump the version show up here too. Below the widgets it draws colored status lines
 * for the effective percentages, the estimated saving, the off, multiplayer or active state, and
 * the Sodium check. The nested PercentSlider maps a 0–100 percent to a 0.0–1.0 slider value and
 * forwards user moves to a callback.
 */
package com.velneza.aluminum;

import java.util.function.IntConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * In-game options screen: separate Render / Simulation back-aggressiveness sliders +
 * Mode presets. Modifying a slider auto-sets Mode to Custom.
 */
public class AluminumOptionsScreen extends Screen {

    // Layout constants for the button rows and the status block below them.
    private static final int ROW1_Y = 40;
    private static final int ROW2_Y = 72;
    private static final int ROW3_Y = 104;
    private static final int STATUS_Y = 140;
    /**
     * Vertical step between status lines; the multiplayer hint is drawn only on a remote server,
     * so the lines after it move up by one step when it is absent.
     */
    private static final int LINE_H = 14;

    /**
     * Screen that the Done button and closing return to.
     */
    private final Screen parent;
    private Button enableButton;
    private Button modeButton;
    private PercentSlider renderSlider;
    private PercentSlider simSlider;
    private Button rotationButton;

    /** Settings version we last rendered; used to refresh widgets when values change elsewhere. */
    private int seenVersion = -1;

    public AluminumOptionsScreen(Screen parent) {
        super(Component.m_237115_("aluminum.screen.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        // Buttons are 150 wide at cx-155 and cx+5, leaving a 10-pixel gap centred on the screen;
        // with width 400, cx is 200 and the columns span 45–195 and 205–355.
        int cx = this.f_96543_ / 2;

        enableButton = this.m_142416_(Button.m_253074_(enableLabel(), b -> {
            AluminumConfig c = AluminumConfig.CURRENT;
            c.enabled = !c.enabled;
            c.save();
            RearCull.configChanged();
            b.m_93666_(enableLabel());
        }).m_252987_(cx - 155, ROW1_Y, 150, 20).m_253136_());

        modeButton = this.m_142416_(Button.m_253074_(modeLabel(), b -> {
            AluminumConfig c = AluminumConfig.CURRENT;
            // A mode string that matches no constant falls back to Balanced, so one click from an
            // unreadable value lands on Aggressive.
            RearMode m = RearMode.parse(c.mode, RearMode.BALANCED);
            c.mode = m.next().name();
            c.save();
            RearCull.configChanged();
            b.m_93666_(modeLabel());
            // Sliders move to the new mode's effective percentages; setValuePct writes the value
            // directly, so this does not run the slider callbacks and flip the mode to Custom.
            syncSliders();
        }).m_252987_(cx + 5, ROW1_Y, 150, 20).m_253136_());

        renderSlider = this.m_142416_(new PercentSlider(cx - 155, ROW2_Y,
                "aluminum.options.slider_render", v -> {
                    // The lambda reads the simSlider and renderSlider fields when it runs, not
                    // when it is built, so it works even though simSlider is assigned after this
                    // slider; the PercentSlider constructor only relabels and never calls the
                    // callback.
                    AluminumConfig c = AluminumConfig.CURRENT;
                    c.renderPct = v;
                    c.mode = RearMode.CUSTOM.name();
                    c.save();
                    RearCull.configChanged();
                    modeButton.m_93666_(modeLabel());
                    // The other slider is moved to the stored simPct field rather than
                    // effectiveSimPct(), since the mode is now Custom.
                    simSlider.setValuePct(c.simPct);
                    simSlider.m_5695_();
                    // This slider's label is rebuilt after the mode change because its drag hint,
                    // shown only outside Custom, must now disappear.
                    renderSlider.m_5695_();
                }, cfg.effectiveRenderPct()));
        simSlider = this.m_142416_(new PercentSlider(cx + 5, ROW2_Y,
                "aluminum.options.slider_sim", v -> {
                    AluminumConfig c = AluminumConfig.CURRENT;
                    c.simPct = v;
                    c.mode = RearMode.CUSTOM.name();
                    c.save();
                    RearCull.configChanged();
                    modeButton.m_93666_(modeLabel());
                    // Mirror of the render slider: the render slider takes the stored renderPct
                    // field and both labels are rebuilt to drop the drag hint.
                    renderSlider.setValuePct(c.renderPct);
                    renderSlider.m_5695_();
                    simSlider.m_5695_();
                }, cfg.effectiveSimPct()));

        rotationButton = this.m_142416_(Button.m_253074_(rotationLabel(), b -> {
            AluminumConfig c = AluminumConfig.CURRENT;
            c.rotationCull = !c.rotationCull;
            c.save();
            RearCull.configChanged();
            b.m_93666_(rotationLabel());
        }).m_252987_(cx - 155, ROW3_Y, 150, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("aluminum.options.reset"), b -> {
            // Fresh defaults, keeping the auto-detected hardware results
            AluminumConfig c = new AluminumConfig();
            c.resolvedAuto = AluminumConfig.CURRENT.resolvedAuto;
            c.autoCores = AluminumConfig.CURRENT.autoCores;
            c.autoMemGb = AluminumConfig.CURRENT.autoMemGb;
            // CURRENT is replaced with a new object rather than edited, which works because every
            // handler reads AluminumConfig.CURRENT at click time instead of the cfg captured when
            // the widgets were built.
            AluminumConfig.CURRENT = c;
            c.save();
            RearCull.configChanged();
            enableButton.m_93666_(enableLabel());
            modeButton.m_93666_(modeLabel());
            rotationButton.m_93666_(rotationLabel());
            syncSliders();
        }).m_252987_(cx + 5, ROW3_Y, 150, 20).m_253136_());

        // Sits 32 pixels above the bottom edge, 200 wide and centred, and switches back to the
        // parent screen.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"),
                b -> f_96541_.m_91152_(parent))
                .m_252987_(cx - 100, this.f_96544_ - 32, 200, 20).m_253136_());
    }

    /**
     * Uses the effective percentages, not the raw fields, and relabels both sliders through
     * setValuePct without running their callbacks.
     */
    private void syncSliders() {
        AluminumConfig c = AluminumConfig.CURRENT;
        renderSlider.setValuePct(c.effectiveRenderPct());
        simSlider.setValuePct(c.effectiveSimPct());
    }

    // ----------------------------------------------------------------------------------------
    // Button labels
    // ----------------------------------------------------------------------------------------

    private static Component enableLabel() {
        return Component.m_237115_("aluminum.options.btn_enable")
                .m_7220_(stateText(AluminumConfig.CURRENT.enabled,
                        "aluminum.state.enabled", "aluminum.state.disabled",
                        ChatFormatting.GREEN, ChatFormatting.RED));
    }

    private static Component modeLabel() {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        // Same Balanced fallback as the mode button, so the label matches what a click will cycle
        // from.
        RearMode m = RearMode.parse(cfg.mode, RearMode.BALANCED);
        // Auto shows its resolved preset so the user sees what it actually does
        if (m == RearMode.AUTO) {
            return Component.m_237110_("aluminum.options.btn_mode_auto",
                    m.displayName(), cfg.resolvedAuto.displayName());
        }
        return Component.m_237110_("aluminum.options.btn_mode", m.displayName());
    }

    private static Component rotationLabel() {
        return Component.m_237115_("aluminum.options.btn_rotation")
                .m_7220_(stateText(AluminumConfig.CURRENT.rotationCull,
                        "aluminum.state.on", "aluminum.state.off",
                        ChatFormatting.GREEN, ChatFormatting.GRAY));
    }

    private static Component stateText(boolean flag, String onKey, String offKey,
                                       ChatFormatting on, ChatFormatting off) {
        // Both the translation key and the color follow the flag, so on and off differ in text and
        // in color.
        return flag ? Component.m_237115_(onKey).m_130940_(on)
                : Component.m_237115_(offKey).m_130940_(off);
    }

    /** Build a "NN%" component in the given color. */
    private static Component pctText(int pct, ChatFormatting color) {
        return Component.m_237113_(pct + "%").m_130940_(color);
    }

    // ----------------------------------------------------------------------------------------
    // Status helper
    // ----------------------------------------------------------------------------------------

    /** True when this client is currently in a remote (LAN/dedicated) game. */
    private boolean onRemoteServer() {
        // Connected, but not to the integrated server
        return this.f_96541_ != null && this.f_96541_.m_91403_() != null
                && !this.f_96541_.m_91090_();
    }

    // ----------------------------------------------------------------------------------------
    // Render
    // ----------------------------------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics context, int mouseX, int mouseY, float delta) {
        super.m_88315_(context, mouseX, mouseY, delta);
        AluminumConfig cfg = AluminumConfig.CURRENT;
        int y = STATUS_Y;
        int cx = this.f_96543_ / 2;

        // Sync widget labels in case settings changed behind the screen's back
        int version = RearCull.currentVersion();
        // seenVersion starts at -1 and RearCull's counter starts at 0, so the first frame always
        // resyncs; this screen's own changes also bump the version, so the next frame relabels
        // once more with the same values.
        if (version != seenVersion) {
            seenVersion = version;
            enableButton.m_93666_(enableLabel());
            modeButton.m_93666_(modeLabel());
            rotationButton.m_93666_(rotationLabel());
            syncSliders();
        }

        // Title with version
        context.m_280653_(this.f_96547_,
                Component.m_237113_("Aluminum ").m_130940_(ChatFormatting.AQUA)
                        .m_7220_(Component.m_237113_("v" + Aluminum.VERSION).m_130940_(ChatFormatting.WHITE))
                        .m_7220_(Component.m_237113_(" — ").m_130940_(ChatFormatting.DARK_GRAY))
                        .m_7220_(Component.m_237115_("aluminum.options.subtitle").m_130940_(ChatFormatting.GRAY)),
                cx, 16, 0xFFFFFF);

        // Status line 1: behind-pct etc.
        Component status1 = Component.m_237115_("aluminum.options.status.behind")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237115_("aluminum.options.status.render")
                        .m_130940_(ChatFormatting.GRAY))
                .m_7220_(pctText(cfg.effectiveRenderPct(), ChatFormatting.AQUA))
                .m_7220_(Component.m_237115_("aluminum.options.status.sim")
                        .m_130940_(ChatFormatting.GRAY))
                .m_7220_(pctText(cfg.effectiveSimPct(), ChatFormatting.AQUA))
                .m_7220_(Component.m_237110_("aluminum.options.status.est",
                        pctText((int) (RearMath.estimateSaved(cfg.renderRatio()) * 100), ChatFormatting.GREEN))
                        .m_130940_(ChatFormatting.GRAY));
        // The estimated saving is estimateSaved(renderRatio()) times 100 cast to int, which
        // truncates: 0.437 becomes 43%.
        context.m_280653_(this.f_96547_, status1, cx, y, 0xFFFFFF);
        y += LINE_H;

        // Status line 2: active state + Sodium
        boolean onRemote = onRemoteServer();
        MutableComponent state;
        // Disabled takes priority over multiplayer, so a disabled mod on a remote server shows
        // only the off text.
        if (!cfg.enabled) {
            state = Component.m_237115_("aluminum.options.status_off").m_130940_(ChatFormatting.RED);
        } else if (onRemote) {
            state = Component.m_237115_("aluminum.options.status_multiplayer").m_130940_(ChatFormatting.YELLOW);
        } else {
            state = Component.m_237115_("aluminum.options.status_active").m_130940_(ChatFormatting.GREEN);
        }
        Component status2 = state
                .m_7220_(Component.m_237113_(" | ").m_130940_(ChatFormatting.DARK_GRAY))
                .m_7220_(Component.m_237115_("aluminum.options.sodium_label")
                        .m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237115_(Aluminum.sodiumPresent
                        ? "aluminum.options.sodium_yes" : "aluminum.options.sodium_no")
                        .m_130940_(Aluminum.sodiumPresent ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        context.m_280653_(this.f_96547_, status2, cx, y, 0xFFFFFF);
        y += LINE_H;

        // Status line 3: multiplayer hint
        if (onRemote) {
            context.m_280653_(this.f_96547_,
                    Component.m_237115_("aluminum.options.remote_hint")
                            .m_130940_(ChatFormatting.GRAY),
                    cx, y, 0xFFFFFF);
            // y advances only when the hint is drawn, keeping the next line directly below the
            // last one shown.
            y += LINE_H;
        }

        // Status line 4: preset reference
        context.m_280653_(this.f_96547_,
                Component.m_237115_("aluminum.options.presets_line")
                        .m_130940_(ChatFormatting.GRAY),
                cx, y, 0xFFFFFF);
        y += LINE_H;

        // Status line 5 (Auto only): resolved detection
        if (cfg.effectiveMode() == RearMode.AUTO && cfg.autoCores > 0) {
            // Drawn only in Auto mode with a positive autoCores, so it stays hidden until a core
            // count has been stored; y is not advanced afterwards because this is the last line.
            context.m_280653_(this.f_96547_,
                    Component.m_237110_("aluminum.options.auto_line",
                            cfg.resolvedAuto.displayName(), cfg.autoCores, cfg.autoMemGb)
                            .m_130940_(ChatFormatting.GRAY),
                    cx, y, 0xFFFFFF);
        }
    }

    @Override
    public void m_7379_() {
        // Closing goes back to the parent screen, like the Done button; nothing happens when
        // f_96541_ is null.
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    /** A slider whose width and bounds match a button row. */
    private static class PercentSlider extends AbstractSliderButton {
        private final String nameKey;
        private final IntConsumer live;
        private boolean initializing = true;

        PercentSlider(int x, int y, String nameKey, IntConsumer live, int initialPct) {
            // The slider value is a fraction, so 35 percent becomes 0.35; width and height are
            // fixed at 150 by 20 to match the buttons.
            super(x, y, 150, 20, Component.m_237119_(), initialPct / 100.0);
            this.nameKey = nameKey;
            this.live = live;
            this.initializing = false;
            // Builds the first label from the initial value and the current mode.
            m_5695_();
        }

        void setValuePct(int pct) {
            initializing = true;
            // Out-of-range input is clamped: 120 gives 1.0 and -5 gives 0.0; writing the field
            // directly skips the change callback, so syncing never saves config or forces Custom.
            this.f_93577_ = Math.max(0.0, Math.min(1.0, pct / 100.0));
            initializing = false;
            m_5695_();
        }

        int pct() {
            // Rounds to the nearest whole percent: a value of 0.357 gives 36.
            return (int) Math.round(this.f_93577_ * 100);
        }

        @Override
        protected void m_5695_() {
            AluminumConfig cfg = AluminumConfig.CURRENT;
            RearMode m = RearMode.parse(cfg.mode, RearMode.BALANCED);
            // The gray drag hint is appended only when the mode is not Custom, telling the user
            // that dragging will switch to Custom.
            boolean custom = m == RearMode.CUSTOM;
            this.m_93666_(Component.m_237110_(nameKey,
                            AluminumOptionsScreen.pctText(pct(), ChatFormatting.AQUA))
                    .m_130940_(ChatFormatting.WHITE)
                    .m_7220_(custom
                            ? Component.m_237119_()
                            : Component.m_237115_("aluminum.options.slider_drag_hint")
                                    .m_130940_(ChatFormatting.GRAY)));
        }

        @Override
        protected void m_5697_() {
            // Reports the rounded percent to the callback unless initializing is set.
            if (!initializing) live.accept(pct());
        }
    }
}
