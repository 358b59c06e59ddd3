/*
 * Options screen whose widgets read and write the shared AluminumConfig.CURRENT. Each handler
 * changes a field, saves, calls RearCull.configChanged() and then relabels the widgets it affects.
 * The render method compares RearCull.currentVersion() with seenVersion, so any configChanged()
 * call, including one from Reset, refreshes every label and slider before the status lines are
 * drawn. PercentSlider passes only user drags on to its live callback; positions set from code
 * skip it.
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
 * Aluminum options screen: mode presets, rear-ratio sliders, live status readouts, rotation-cull toggle.
 */
public class AluminumOptionsScreen extends Screen {

    /**
     * The three widget rows sit 32 px apart. Status lines start at STATUS_Y and move down LINE_H
     * per line drawn, so an optional line pushes the lines after it down.
     */
    private static final int ROW1_Y = 40;
    private static final int ROW2_Y = 72;
    private static final int ROW3_Y = 104;
    private static final int STATUS_Y = 140;
    private static final int LINE_H = 14;

    private final Screen parent;
    private Button modeButton;
    private Button enableButton;
    private Button rotationButton;
    private PercentSlider renderSlider;
    private PercentSlider simSlider;
    /** Last {@link RearCull#currentVersion()} applied to this instance's widgets (Reset replaces CURRENT). */
    private int seenVersion = -1;

    public AluminumOptionsScreen(Screen parent) {
        super(Component.translatable("aluminum.screen.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        int cx = this.width / 2;

        // The left column starts at cx - 155 and the right at cx + 5, each 150 wide, which leaves
        // a 10 px gap centred on the screen.
        enableButton = addRenderableWidget(Button.builder(enableLabel(), b -> {
            AluminumConfig c = AluminumConfig.CURRENT;
            c.enabled = !c.enabled;
            c.save();
            RearCull.configChanged();
            b.setMessage(enableLabel());
        }).bounds(cx - 155, ROW1_Y, 150, 20).build());

        modeButton = addRenderableWidget(Button.builder(modeLabel(), b -> {
            AluminumConfig c = AluminumConfig.CURRENT;
            // An unparsable stored mode counts as BALANCED, so the next() cycle always starts from
            // a valid value.
            c.mode = RearMode.parse(c.mode, RearMode.BALANCED).next().name();
            c.save();
            RearCull.configChanged();
            b.setMessage(modeLabel());
            // A preset changes the effective percentages, so both sliders are moved to match
            // without firing their callbacks.
            syncSliders();
        }).bounds(cx + 5, ROW1_Y, 150, 20).build());

        renderSlider = addRenderableWidget(new PercentSlider(cx - 155, ROW2_Y, "aluminum.options.slider_render",
            v -> {
                AluminumConfig c = AluminumConfig.CURRENT;
                c.renderPct = v;
                // Dragging either slider forces the stored mode to CUSTOM and keeps the raw
                // renderPct/simPct the user set.
                c.mode = RearMode.CUSTOM.name(); // implicit switch — the mode button reflects it
                c.save();
                RearCull.configChanged();
                modeButton.setMessage(modeLabel());
                // The other slider is moved to the stored simPct rather than the effectiveSimPct
                // it was last synced to. Both messages are then rebuilt, because the mode change
                // removes the drag hint from each.
                simSlider.setValuePct(c.simPct); // resync the other slider's position
                renderSlider.updateMessage();
                simSlider.updateMessage();
            }, cfg.effectiveRenderPct()));
        simSlider = addRenderableWidget(new PercentSlider(cx + 5, ROW2_Y, "aluminum.options.slider_sim",
            v -> {
                AluminumConfig c = AluminumConfig.CURRENT;
                c.simPct = v;
                c.mode = RearMode.CUSTOM.name();
                c.save();
                RearCull.configChanged();
                modeButton.setMessage(modeLabel());
                // Mirror of the render slider's handler, with the roles of the two sliders
                // swapped.
                renderSlider.setValuePct(c.renderPct);
                renderSlider.updateMessage();
                simSlider.updateMessage();
            }, cfg.effectiveSimPct()));

        rotationButton = addRenderableWidget(Button.builder(rotationLabel(), b -> {
            AluminumConfig c = AluminumConfig.CURRENT;
            c.rotationCull = !c.rotationCull;
            c.save();
            RearCull.configChanged();
            b.setMessage(rotationLabel());
        }).bounds(cx - 155, ROW3_Y, 150, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("aluminum.options.reset"), b -> {
            // Reset installs a fresh default config as CURRENT. The three auto-detection fields
            // are copied across so the AUTO label and auto line still have values to show.
            AluminumConfig c = new AluminumConfig();
            c.resolvedAuto = AluminumConfig.CURRENT.resolvedAuto; // keep detection cache
            c.autoCores = AluminumConfig.CURRENT.autoCores;
            c.autoMemGb = AluminumConfig.CURRENT.autoMemGb;
            AluminumConfig.CURRENT = c;
            c.save();
            // The version bump also makes the next render resync, but the widgets are relabelled
            // here straight away.
            RearCull.configChanged();
            enableButton.setMessage(enableLabel());
            modeButton.setMessage(modeLabel());
            rotationButton.setMessage(rotationLabel());
            syncSliders();
        }).bounds(cx + 5, ROW3_Y, 150, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> minecraft.setScreen(parent))
            .bounds(cx - 100, this.height - 32, 200, 20).build());
    }

    /**
     * Moves the sliders through setValuePct, so no live callback runs and the config is not
     * switched to CUSTOM.
     */
    private void syncSliders() {
        AluminumConfig c = AluminumConfig.CURRENT;
        renderSlider.setValuePct(c.effectiveRenderPct());
        simSlider.setValuePct(c.effectiveSimPct());
    }

    private static Component enableLabel() {
        return Component.translatable("aluminum.options.btn_enable")
            .append(stateText(AluminumConfig.CURRENT.enabled, "aluminum.state.enabled", "aluminum.state.disabled",
                ChatFormatting.GREEN, ChatFormatting.RED));
    }

    private static Component modeLabel() {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        RearMode m = RearMode.parse(cfg.mode, RearMode.BALANCED);
        // In AUTO the label shows both the AUTO name and the preset it resolved to. Other modes
        // show only their own name.
        return m == RearMode.AUTO
            ? Component.translatable("aluminum.options.btn_mode_auto",
                m.displayName(), cfg.resolvedAuto.displayName())
            : Component.translatable("aluminum.options.btn_mode", m.displayName());
    }

    private static Component rotationLabel() {
        return Component.translatable("aluminum.options.btn_rotation")
            .append(stateText(AluminumConfig.CURRENT.rotationCull, "aluminum.state.on", "aluminum.state.off",
                ChatFormatting.GREEN, ChatFormatting.GRAY));
    }

    /** Translatable {@code ON}/{@code OFF}-style value, coloured by flag. */
    private static Component stateText(boolean flag, String onKey, String offKey,
            ChatFormatting onColor, ChatFormatting offColor) {
        return flag ? Component.translatable(onKey).withStyle(onColor)
            : Component.translatable(offKey).withStyle(offColor);
    }

    /** A percentage value, coloured to match its control (cyan = pct readouts, green = savings). */
    private static Component pctText(int value, ChatFormatting color) {
        return Component.literal(value + "%").withStyle(color);
    }

    /**
     * True only with an open connection that is not the integrated server. Null checks keep this
     * false before the client is attached.
     */
    private boolean onRemoteServer() {
        return minecraft != null && minecraft.getConnection() != null && !minecraft.isLocalServer();
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        super.render(context, mouseX, mouseY, delta);
        AluminumConfig cfg = AluminumConfig.CURRENT;
        int y = STATUS_Y;
        int cx = this.width / 2;

        // A config change (including Reset, which replaces CURRENT) stales the widget messages
        // and slider positions — resync them.
        int version = RearCull.currentVersion();
        // seenVersion starts at -1 and the counter starts at 0, so the first frame always resyncs.
        // After that it resyncs only when some code has called configChanged().
        if (version != seenVersion) {
            seenVersion = version;
            enableButton.setMessage(enableLabel());
            modeButton.setMessage(modeLabel());
            rotationButton.setMessage(rotationLabel());
            syncSliders();
        }

        // Brand header — name in aqua, version in white, separator and subtitle muted.
        context.drawCenteredString(this.font,
            Component.literal("Aluminum ").withStyle(ChatFormatting.AQUA)
                .append(Component.literal("v" + Aluminum.VERSION).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" — ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.translatable("aluminum.options.subtitle").withStyle(ChatFormatting.GRAY)),
            cx, 16, 0xFFFFFF);

        // Shows the effective render and sim percentages in cyan and the estimated saving in
        // green. The saving is estimateSaved(renderRatio()) scaled and truncated, so 0.378 becomes
        // 37%.
        Component status = Component.translatable("aluminum.options.status.behind").withStyle(ChatFormatting.GRAY)
            .append(Component.translatable("aluminum.options.status.render").withStyle(ChatFormatting.GRAY))
            .append(pctText(cfg.effectiveRenderPct(), ChatFormatting.AQUA))
            .append(Component.translatable("aluminum.options.status.sim").withStyle(ChatFormatting.GRAY))
            .append(pctText(cfg.effectiveSimPct(), ChatFormatting.AQUA))
            .append(Component.translatable("aluminum.options.status.est",
                pctText((int) (RearMath.estimateSaved(cfg.renderRatio()) * 100), ChatFormatting.GREEN))
                .withStyle(ChatFormatting.GRAY));
        context.drawCenteredString(this.font, status, cx, y, 0xFFFFFF);
        y += LINE_H;

        boolean remote = onRemoteServer();
        // Disabled takes precedence over the remote check, so a disabled mod shows the red off
        // text even on a server.
        MutableComponent state = !cfg.enabled
            ? Component.translatable("aluminum.options.status_off").withStyle(ChatFormatting.RED)
            : remote
                ? Component.translatable("aluminum.options.status_multiplayer").withStyle(ChatFormatting.YELLOW)
                : Component.translatable("aluminum.options.status_active").withStyle(ChatFormatting.GREEN);
        context.drawCenteredString(this.font,
            state.append(Component.literal(" | ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.translatable("aluminum.options.sodium_label").withStyle(ChatFormatting.GRAY))
                .append(Component.translatable(Aluminum.sodiumPresent
                    ? "aluminum.options.sodium_yes" : "aluminum.options.sodium_no")
                    .withStyle(Aluminum.sodiumPresent ? ChatFormatting.GREEN : ChatFormatting.YELLOW)),
            cx, y, 0xFFFFFF);
        y += LINE_H;

        // The extra hint line only appears on a remote server, so the presets line and auto line
        // move down by LINE_H there.
        if (remote) {
            context.drawCenteredString(this.font, Component.translatable("aluminum.options.remote_hint")
                .withStyle(ChatFormatting.GRAY), cx, y, 0xFFFFFF);
            y += LINE_H;
        }

        context.drawCenteredString(this.font, Component.translatable("aluminum.options.presets_line")
            .withStyle(ChatFormatting.GRAY), cx, y, 0xFFFFFF);
        y += LINE_H;

        // The auto line needs AUTO as the effective mode and a positive autoCores. With autoCores
        // at zero it is skipped.
        if (cfg.effectiveMode() == RearMode.AUTO && cfg.autoCores > 0) {
            context.drawCenteredString(this.font,
                Component.translatable("aluminum.options.auto_line",
                    cfg.resolvedAuto.displayName(), cfg.autoCores, cfg.autoMemGb)
                    .withStyle(ChatFormatting.GRAY),
                cx, y, 0xFFFFFF);
        }
    }

    @Override
    public void onClose() {
        // Returns to the parent screen, the same as the Done button.
        if (minecraft != null) minecraft.setScreen(parent);
    }

    /** Percent slider with a coloured value readout; editing it switches the mode to CUSTOM. */
    private static class PercentSlider extends AbstractSliderButton {
        private final String nameKey;
        private final IntConsumer live;
        /** Suppresses the live callback while the value is set programmatically. */
        private boolean initializing = true;

        PercentSlider(int x, int y, String nameKey, IntConsumer live, int pct) {
            // The initial percent becomes the 0..1 slider value, and the message starts empty
            // until updateMessage runs below.
            super(x, y, 150, 20, Component.empty(), pct / 100.0);
            this.nameKey = nameKey;
            this.live = live;
            // From this point, changes made through applyValue reach the live callback.
            this.initializing = false;
            // Runs after nameKey is assigned, because updateMessage builds its label from that
            // key.
            updateMessage();
        }

        void setValuePct(int pct) {
            initializing = true;
            // Writes the value field directly and clamps it, so 150 becomes 1.0 and -5 becomes 0.
            // The flag guards applyValue in case it is reached during the write.
            this.value = Math.max(0, Math.min(1, pct / 100.0)); // bypass applyValue: not a user edit
            initializing = false;
            updateMessage();
        }

        int pct() {
            // Rounds rather than truncates, so a value of 0.456 gives 46.
            return (int) Math.round(value * 100);
        }

        @Override
        protected void updateMessage() {
            AluminumConfig cfg = AluminumConfig.CURRENT;
            // The drag-hint text is appended whenever the stored mode is not CUSTOM, and it
            // disappears once a drag switches to CUSTOM.
            boolean custom = RearMode.parse(cfg.mode, RearMode.BALANCED) == RearMode.CUSTOM;
            setMessage(Component.translatable(nameKey, pctText(pct(), ChatFormatting.AQUA))
                .withStyle(ChatFormatting.WHITE)
                .append(custom ? Component.empty()
                    : Component.translatable("aluminum.options.slider_drag_hint")
                        .withStyle(ChatFormatting.GRAY)));
        }

        @Override
        protected void applyValue() {
            // Hands the rounded percent to the owning screen's handler, which saves it and
            // switches the mode to CUSTOM.
            if (!initializing) live.accept(pct());
        }
    }
}
