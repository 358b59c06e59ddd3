/*
 * Settings screen that edits the shared AluminumConfig.CURRENT in place. Each control that changes
 * a setting saves the config and calls RearCull.configChanged(), which bumps a version counter.
 * Each frame, the render pass compares that counter with seenVersion. When they differ, it
 * relabels the buttons and re-syncs the sliders, so changes made here or elsewhere show up on the
 * next frame. Below the controls it draws a status block from the effective percentages, the
 * saved-work estimate, the connection state and Sodium detection.
 */
package com.velneza.aluminum;

import java.util.function.IntConsumer;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5250;

public class AluminumOptionsScreen extends class_437 {

    /**
     * Rows sit 32 pixels apart, and each row holds a left control at cx-155 and a right one at
     * cx+5, both 150 wide, leaving a 10-pixel gap centred on cx.
     */
    private static final int ROW1_Y = 40;   // enable | mode
    private static final int ROW2_Y = 72;   // render | sim
    private static final int ROW3_Y = 104;  // rotation | reset
    /**
     * Status text starts at y=140 and each drawn line adds LINE_H. Without the remote hint the
     * presets line lands at 168 and the auto line at 182; the hint pushes both down by 14.
     */
    private static final int STATUS_Y = 140;
    private static final int LINE_H = 14;

    private final class_437 parent;
    private class_4185 modeButton;
    private class_4185 enableButton;
    private class_4185 rotationButton;
    private PercentSlider renderSlider;
    private PercentSlider simSlider;
    /**
     * Starts at -1, unlike the counter's initial 0, so the first rendered frame normally refreshes
     * every label and slider.
     */
    private int seenVersion = -1;

    public AluminumOptionsScreen(class_437 parent) {
        super(new class_2588("aluminum.screen.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Read only for the sliders' starting values. The handlers look up CURRENT again on each
        // call because Reset replaces that object.
        AluminumConfig cfg = AluminumConfig.CURRENT;
        int cx = this.field_22789 / 2;

        // Flips and saves at once; the label is rebuilt from CURRENT after the flip so it shows
        // the new state.
        this.enableButton = this.method_25411(new class_4185(cx - 155, ROW1_Y, 150, 20, enableLabel(), b -> {
            AluminumConfig.CURRENT.enabled = !AluminumConfig.CURRENT.enabled;
            AluminumConfig.CURRENT.save();
            RearCull.configChanged();
            b.method_25355(enableLabel());
        }));

        // Cycles to the mode after the stored one, treating an unparseable name as BALANCED.
        // Sliders are re-synced because the mode changes the effective percentages they display.
        this.modeButton = this.method_25411(new class_4185(cx + 5, ROW1_Y, 150, 20, modeLabel(), b -> {
            AluminumConfig.CURRENT.mode =
                    RearMode.parse(AluminumConfig.CURRENT.mode, RearMode.BALANCED).next().name();
            AluminumConfig.CURRENT.save();
            RearCull.configChanged();
            b.method_25355(modeLabel());
            syncSliders();
        }));

        // The callback reads simSlider, which is still null while this constructor runs;
        // PercentSlider suppresses callbacks until construction ends, so it first fires with both
        // fields set.
        this.renderSlider = this.method_25411(new PercentSlider(
                cx - 155, ROW2_Y, "aluminum.options.slider_render",
                pct -> {
                    AluminumConfig.CURRENT.renderPct = pct;
                    // Dragging switches the mode to CUSTOM. The other slider is then set to its
                    // stored custom value instead of the preset one it showed, and both labels are
                    // redrawn so the drag hint disappears.
                    AluminumConfig.CURRENT.mode = RearMode.CUSTOM.name();
                    AluminumConfig.CURRENT.save();
                    RearCull.configChanged();
                    modeButton.method_25355(modeLabel());
                    simSlider.setValuePct(AluminumConfig.CURRENT.simPct);
                    renderSlider.method_25346();
                    simSlider.method_25346();
                },
                cfg.effectiveRenderPct()));

        this.simSlider = this.method_25411(new PercentSlider(
                cx + 5, ROW2_Y, "aluminum.options.slider_sim",
                pct -> {
                    AluminumConfig.CURRENT.simPct = pct;
                    AluminumConfig.CURRENT.mode = RearMode.CUSTOM.name();
                    AluminumConfig.CURRENT.save();
                    RearCull.configChanged();
                    modeButton.method_25355(modeLabel());
                    renderSlider.setValuePct(AluminumConfig.CURRENT.renderPct);
                    renderSlider.method_25346();
                    simSlider.method_25346();
                },
                cfg.effectiveSimPct()));

        this.rotationButton = this.method_25411(new class_4185(cx - 155, ROW3_Y, 150, 20, rotationLabel(), b -> {
            AluminumConfig.CURRENT.rotationCull = !AluminumConfig.CURRENT.rotationCull;
            AluminumConfig.CURRENT.save();
            RearCull.configChanged();
            b.method_25355(rotationLabel());
        }));

        // Builds a default config but carries resolvedAuto, autoCores and autoMemGb over from the
        // current one, so the AUTO label and auto status line keep those values rather than
        // defaults.
        this.method_25411(new class_4185(cx + 5, ROW3_Y, 150, 20, new class_2588("aluminum.options.reset"), b -> {
            AluminumConfig fresh = new AluminumConfig();
            fresh.resolvedAuto = AluminumConfig.CURRENT.resolvedAuto;
            fresh.autoCores = AluminumConfig.CURRENT.autoCores;
            fresh.autoMemGb = AluminumConfig.CURRENT.autoMemGb;
            // Swapping CURRENT works because handlers and labels look it up on each use instead of
            // holding the init-time cfg.
            AluminumConfig.CURRENT = fresh;
            fresh.save();
            RearCull.configChanged();
            enableButton.method_25355(enableLabel());
            modeButton.method_25355(modeLabel());
            rotationButton.method_25355(rotationLabel());
            syncSliders();
        }));

        this.method_25411(new class_4185(cx - 100, this.field_22790 - 32, 200, 20, new class_2588("gui.done"),
                b -> this.field_22787.method_1507(parent)));
    }

    /**
     * Sets both sliders to the mode-dependent effective percentages. setValuePct does not fire the
     * live callback, so this never writes back to the config.
     */
    private void syncSliders() {
        AluminumConfig c = AluminumConfig.CURRENT;
        renderSlider.setValuePct(c.effectiveRenderPct());
        simSlider.setValuePct(c.effectiveSimPct());
    }

    private static class_2561 enableLabel() {
        return new class_2588("aluminum.options.btn_enable")
                .method_10852(stateText(AluminumConfig.CURRENT.enabled,
                        "aluminum.state.enabled", "aluminum.state.disabled",
                        class_124.field_1060, class_124.field_1061));
    }

    /**
     * In AUTO the label also names the preset it resolved to, taken from resolvedAuto.
     */
    private static class_2561 modeLabel() {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        RearMode m = RearMode.parse(cfg.mode, RearMode.BALANCED);
        if (m == RearMode.AUTO) {
            return new class_2588("aluminum.options.btn_mode_auto",
                    m.displayName(), cfg.resolvedAuto.displayName());
        }
        return new class_2588("aluminum.options.btn_mode", m.displayName());
    }

    private static class_2561 rotationLabel() {
        return new class_2588("aluminum.options.btn_rotation")
                .method_10852(stateText(AluminumConfig.CURRENT.rotationCull,
                        "aluminum.state.on", "aluminum.state.off",
                        class_124.field_1060, class_124.field_1080));
    }

    private static class_2561 stateText(boolean on, String onKey, String offKey,
                                        class_124 onColor, class_124 offColor) {
        return on
                ? new class_2588(onKey).method_27692(onColor)
                : new class_2588(offKey).method_27692(offColor);
    }

    private static class_2561 pctText(int pct, class_124 color) {
        return new class_2585(pct + "%").method_27692(color);
    }

    /**
     * Decides the status variant: when true, the multiplayer key replaces the active one and an
     * extra hint line is drawn.
     */
    private boolean onRemoteServer() {
        return this.field_22787 != null
                && this.field_22787.method_1562() != null
                && !this.field_22787.method_1542();
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        super.method_25394(matrices, mouseX, mouseY, delta);
        AluminumConfig cfg = AluminumConfig.CURRENT;
        int y = STATUS_Y;
        int cx = this.field_22789 / 2;

        // The config may have been changed elsewhere since the last frame.
        int v = RearCull.currentVersion();
        // Changes made on this screen also bump the counter, so the frame after a click repeats
        // the relabelling; that is harmless since labels are rebuilt from CURRENT.
        if (v != seenVersion) {
            seenVersion = v;
            enableButton.method_25355(enableLabel());
            modeButton.method_25355(modeLabel());
            rotationButton.method_25355(rotationLabel());
            syncSliders();
        }

        method_27534(matrices, field_22793,
                new class_2585("Aluminum ").method_27692(class_124.field_1075)
                        .method_10852(new class_2585("v" + Aluminum.VERSION).method_27692(class_124.field_1068))
                        .method_10852(new class_2585(" \u2014 ").method_27692(class_124.field_1063))
                        .method_10852(new class_2588("aluminum.options.subtitle").method_27692(class_124.field_1080)),
                cx, 16, 0xFFFFFF);

        // The estimate uses estimateSaved at its fixed radius and truncates, e.g. 0.374 shows as
        // 37%.
        method_27534(matrices, field_22793,
                new class_2588("aluminum.options.status.behind").method_27692(class_124.field_1080)
                        .method_10852(new class_2588("aluminum.options.status.render").method_27692(class_124.field_1080))
                        .method_10852(pctText(cfg.effectiveRenderPct(), class_124.field_1075))
                        .method_10852(new class_2588("aluminum.options.status.sim").method_27692(class_124.field_1080))
                        .method_10852(pctText(cfg.effectiveSimPct(), class_124.field_1075))
                        .method_10852(new class_2588("aluminum.options.status.est",
                                pctText((int) (RearMath.estimateSaved(cfg.renderRatio()) * 100), class_124.field_1060))
                                .method_27692(class_124.field_1080)),
                cx, y, 0xFFFFFF);
        y += LINE_H;

        boolean remote = onRemoteServer();
        // Disabled takes precedence over the connection state, so a disabled mod reads off even on
        // a remote server.
        class_5250 state = !cfg.enabled
                ? new class_2588("aluminum.options.status_off").method_27692(class_124.field_1061)
                : remote
                ? new class_2588("aluminum.options.status_multiplayer").method_27692(class_124.field_1054)
                : new class_2588("aluminum.options.status_active").method_27692(class_124.field_1060);
        method_27534(matrices, field_22793,
                state
                        .method_10852(new class_2585(" | ").method_27692(class_124.field_1063))
                        .method_10852(new class_2588("aluminum.options.sodium_label").method_27692(class_124.field_1080))
                        .method_10852(new class_2588(Aluminum.sodiumPresent
                                ? "aluminum.options.sodium_yes" : "aluminum.options.sodium_no")
                                .method_27692(Aluminum.sodiumPresent ? class_124.field_1060 : class_124.field_1054)),
                cx, y, 0xFFFFFF);
        y += LINE_H;

        if (remote) {
            method_27534(matrices, field_22793,
                    new class_2588("aluminum.options.remote_hint").method_27692(class_124.field_1080),
                    cx, y, 0xFFFFFF);
            y += LINE_H;
        }

        method_27534(matrices, field_22793,
                new class_2588("aluminum.options.presets_line").method_27692(class_124.field_1080),
                cx, y, 0xFFFFFF);
        y += LINE_H;

        // The auto line is drawn only in AUTO, once detection has filled in autoCores. The stored
        // mode is asked, since effectiveMode() already resolves AUTO to a preset.
        if (RearMode.parse(cfg.mode, RearMode.BALANCED) == RearMode.AUTO && cfg.autoCores > 0) {
            method_27534(matrices, field_22793,
                    new class_2588("aluminum.options.auto_line",
                            cfg.resolvedAuto.displayName(), cfg.autoCores, cfg.autoMemGb)
                            .method_27692(class_124.field_1080),
                    cx, y, 0xFFFFFF);
        }
    }

    @Override
    public void method_25419() {
        // Mirrors the Done button, so closing by other routes also returns to the parent screen.
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }

    /**
     * Slider that shows its name + value on the button and hands the value
     * on live whenever it changes.
     */
    private static class PercentSlider extends class_357 {
        private final String nameKey;
        private final IntConsumer live;
        /**
         * True during construction and inside setValuePct, so programmatic value changes never
         * reach live.
         */
        private boolean initializing = true;

        PercentSlider(int x, int y, String nameKey, IntConsumer live, int pct) {
            // The starting value is pct/100 without the clamping setValuePct applies; the empty
            // message is filled by the method_25346 call below once nameKey is set.
            super(x, y, 150, 20, new class_2585(""), pct / 100.0);
            this.nameKey = nameKey;
            this.live = live;
            this.method_25346();
            this.initializing = false;
        }

        void setValuePct(int pct) {
            this.initializing = true;
            // Clamps to 0..1, so 130 becomes 1.0 and -5 becomes 0.
            this.field_22753 = Math.max(0.0, Math.min(1.0, pct / 100.0));
            this.method_25346();
            this.initializing = false;
        }

        int pct() {
            // Rounds to the nearest whole percent, e.g. 0.676 gives 68.
            return (int) Math.round(this.field_22753 * 100.0);
        }

        @Override
        protected void method_25346() {
            // Returns early for any call made before the constructor assigns nameKey.
            if (this.nameKey == null) return;
            AluminumConfig cfg = AluminumConfig.CURRENT;
            // Outside CUSTOM the shown value comes from the mode, so a drag hint is appended; in
            // CUSTOM an empty literal is appended instead.
            boolean custom = RearMode.parse(cfg.mode, RearMode.BALANCED) == RearMode.CUSTOM;
            this.method_25355(new class_2588(this.nameKey, pctText(pct(), class_124.field_1075))
                    .method_27692(class_124.field_1068)
                    .method_10852(custom ? new class_2585("")
                            : new class_2588("aluminum.options.slider_drag_hint").method_27692(class_124.field_1080)));
        }

        @Override
        protected void method_25344() {
            // Forwards the rounded percent on user changes, skipped while a programmatic update is
            // in progress.
            if (!this.initializing && this.nameKey != null) this.live.accept(pct());
        }
    }
}
