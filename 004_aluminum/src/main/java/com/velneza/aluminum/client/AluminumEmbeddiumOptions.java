/*
 * Registers a listener on Embeddium's option-screen construction event, which builds the Aluminum
 * page each time the event fires. One storage adapter exposes the shared live config, so every
 * option binding reads and writes that object directly. A helper derives each option's id, name
 * key and tooltip key from two short strings. The two percentage sliders stay greyed out unless
 * the enabled tick box is on and the mode is CUSTOM. The options are then placed into three
 * groups: presets, distances and debug.
 */
package com.velneza.aluminum.client;

import com.velneza.aluminum.AluminumConfig;
import com.velneza.aluminum.RearCull;
import com.velneza.aluminum.RearMath;
import com.velneza.aluminum.RearMode;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;

import me.jellysquid.mods.sodium.client.gui.options.OptionGroup;
import me.jellysquid.mods.sodium.client.gui.options.OptionImpl;
import me.jellysquid.mods.sodium.client.gui.options.OptionPage;
import me.jellysquid.mods.sodium.client.gui.options.control.CyclingControl;
import me.jellysquid.mods.sodium.client.gui.options.control.SliderControl;
import me.jellysquid.mods.sodium.client.gui.options.control.TickBoxControl;
import me.jellysquid.mods.sodium.client.gui.options.storage.OptionStorage;

import net.minecraft.network.chat.Component;

import org.embeddedt.embeddium.api.OptionGUIConstructionEvent;
import org.embeddedt.embeddium.client.gui.options.OptionIdentifier;

/**
 * Adds the "Aluminum" page to Embeddium's video-settings screen. The options are bound to
 * {@link AluminumConfig#CURRENT}; saving writes the config and notifies {@link RearCull}.
 */
public final class AluminumEmbeddiumOptions {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private AluminumEmbeddiumOptions() {}

    /**
     * The page is added only by this listener, so this must run before the video-settings screen
     * is built.
     */
    public static void register() {
        OptionGUIConstructionEvent.BUS.addListener(AluminumEmbeddiumOptions::addPage);
    }

    private static void addPage(OptionGUIConstructionEvent evt) {
        // getData returns the shared config object itself, so bindings change it in place. Saving
        // persists that object and then tells RearCull the config changed.
        OptionStorage<AluminumConfig> storage = new OptionStorage<>() {
            @Override
            public AluminumConfig getData() {
                return AluminumConfig.CURRENT;
            }

            @Override
            public void save() {
                AluminumConfig.CURRENT.save();
                RearCull.configChanged();
            }
        };
        // Mode names, with AUTO also showing the mode it resolved to.
        Component[] modeNames = Arrays.stream(RearMode.values()).map(m -> m == RearMode.AUTO
                ? Component.m_237110_(
                        "aluminum.sodium.mode.auto_resolved",
                        m.displayName(),
                        AluminumConfig.CURRENT.resolvedAuto.displayName())
                : m.displayName()).toArray(Component[]::new);

        // ── Presets ─────────────────────────────────────────────────────
        OptionImpl<AluminumConfig, Boolean> enabled = option(storage, Boolean.class, "enabled", "enabled")
                .setBinding((c, v) -> c.enabled = v, c -> c.enabled)
                .setControl(TickBoxControl::new)
                .build();
        // The mode is stored as the enum's name string. Reading parses it with AUTO as the
        // fallback, so a missing or unrecognised string shows as AUTO.
        OptionImpl<AluminumConfig, RearMode> mode = option(storage, RearMode.class, "mode", "mode")
                .setBinding((c, v) -> c.mode = v.name(), c -> RearMode.parse(c.mode, RearMode.AUTO))
                .setControl(o -> new CyclingControl<>(o, RearMode.class, modeNames))
                .build();

        // ── Distances — sliders shown as % ──────────────────────────────
        // The render tooltip gets the current render % and the estimated saving at that value.
        int r0 = AluminumConfig.CURRENT.renderPct;
        // The percentage is passed to estimateSaved as a fraction, and the result is scaled back
        // by 100 and rounded. For example, 40 becomes 0.4, and a result of 0.375 gives 38. Both
        // tooltip values are fixed when the page is built and do not follow the slider while it
        // moves.
        int saved0 = (int) Math.round(RearMath.estimateSaved(r0 / 100.0) * 100);
        // The enabled predicate reads the current values of the other two options, so this slider
        // can be edited only when enabled is on and the mode is CUSTOM. It ranges from 0 to 100 in
        // steps of 1.
        OptionImpl<AluminumConfig, Integer> render = option(storage, Integer.class, "render_pct", "render", r0, saved0)
                .setBinding((c, v) -> c.renderPct = v, c -> c.renderPct)
                .setEnabledPredicate(() -> enabled.getValue() && mode.getValue() == RearMode.CUSTOM)
                .setControl(o -> new SliderControl(o, 0, 100, 1, v -> Component.m_237113_(v + "%")))
                .build();
        // This slider has the same gating and range as render; its tooltip gets the sim percentage
        // as it was when the page was built.
        OptionImpl<AluminumConfig, Integer> simPct = option(storage, Integer.class, "sim_pct", "sim", AluminumConfig.CURRENT.simPct)
                .setBinding((c, v) -> c.simPct = v, c -> c.simPct)
                .setEnabledPredicate(() -> enabled.getValue() && mode.getValue() == RearMode.CUSTOM)
                .setControl(o -> new SliderControl(o, 0, 100, 1, v -> Component.m_237113_(v + "%")))
                .build();
        // Rotation culling has no enabled predicate, so it stays editable in every mode and even
        // while disabled.
        OptionImpl<AluminumConfig, Boolean> rotation = option(storage, Boolean.class, "rotation_cull", "rotation")
                .setBinding((c, v) -> c.rotationCull = v, c -> c.rotationCull)
                .setControl(TickBoxControl::new)
                .build();
        // ── Debug ───────────────────────────────────────────────────────
        OptionImpl<AluminumConfig, Boolean> debug = option(storage, Boolean.class, "debug_hud", "debug")
                .setBinding((c, v) -> c.debugHud = v, c -> c.debugHud)
                .setControl(TickBoxControl::new)
                .build();

        // Page and group ids share the "aluminum" namespace, and groups appear in the order
        // listed.
        evt.addPage(new OptionPage(OptionIdentifier.create("aluminum", "settings"), Component.m_237113_("Aluminum"), ImmutableList.of(
                OptionGroup.createBuilder()
                        .setId(OptionIdentifier.create("aluminum", "presets"))
                        .add(enabled).add(mode).build(),
                OptionGroup.createBuilder()
                        .setId(OptionIdentifier.create("aluminum", "distances"))
                        .add(render).add(simPct).add(rotation).build(),
                OptionGroup.createBuilder()
                        .setId(OptionIdentifier.create("aluminum", "debug"))
                        .add(debug).build())));
    }

    private static <T> OptionImpl.Builder<AluminumConfig, T> option(
            OptionStorage<AluminumConfig> storage,
            Class<T> type,
            String id,
            String key,
            Object... tooltipArgs) {
        // The id and the key can differ. For example, id "render_pct" with key "render" gives
        // "aluminum.sodium.render.name" and "aluminum.sodium.render.tooltip". Any tooltipArgs fill
        // that tooltip's placeholders.
        String base = "aluminum.sodium." + key;
        return OptionImpl.createBuilder(type, storage)
                .setId(OptionIdentifier.create("aluminum", id, type))
                .setName(Component.m_237115_(base + ".name"))
                .setTooltip(Component.m_237110_(base + ".tooltip", tooltipArgs));
    }
}
