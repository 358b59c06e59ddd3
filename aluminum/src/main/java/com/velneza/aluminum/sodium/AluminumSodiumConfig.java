/*
 * Registers the mod's own options page with Sodium's config API: one page with three groups, mode,
 * custom and debug. Each option reads and writes a field of AluminumConfig.CURRENT through its
 * binding. Each option's storage handler is onApplied, so every applied change is persisted and
 * RearCull is told the config changed. Enabled providers chain the options: mode and rotation
 * depend on the enabled switch, and the two percentages also need CUSTOM mode.
 */
package com.velneza.aluminum.sodium;

import com.velneza.aluminum.AluminumConfig;
import com.velneza.aluminum.RearCull;
import com.velneza.aluminum.RearMath;
import com.velneza.aluminum.RearMode;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.option.OptionImpact;
import net.caffeinemc.mods.sodium.api.config.structure.BooleanOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.EnumOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.IntegerOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ModOptionsBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public class AluminumSodiumConfig implements ConfigEntryPoint {

    /**
     * These identifiers name the options, and ID_ENABLED and ID_MODE are also read back and listed
     * as dependencies in the enabled providers below.
     */
    private static final class_2960 ID_ENABLED = class_2960.method_60655("aluminum", "enabled");
    private static final class_2960 ID_MODE = class_2960.method_60655("aluminum", "mode");
    private static final class_2960 ID_RENDER_PCT = class_2960.method_60655("aluminum", "render_pct");
    private static final class_2960 ID_SIM_PCT = class_2960.method_60655("aluminum", "sim_pct");
    private static final class_2960 ID_ROTATION = class_2960.method_60655("aluminum", "rotation_cull");
    private static final class_2960 ID_DEBUG_HUD = class_2960.method_60655("aluminum", "debug_hud");

    /** Base colour of the mod's theme on Sodium's options screen. */
    private static final int THEME_RGB = 0x9FB6C9;

    @Override
    public void registerConfigLate(ConfigBuilder builder) {
        // Registers the mod under its display name, with the theme colour and an untinted icon.
        ModOptionsBuilder mod = builder.registerOwnModOptions()
                .setName("Aluminum")
                .setColorTheme(builder.createColorTheme().setBaseThemeRGB(THEME_RGB))
                .setNonTintedIcon(class_2960.method_60655("aluminum", "textures/misc/icon.png"));

        OptionPageBuilder page = builder.createOptionPage()
                .setName(class_2561.method_43471("aluminum.sodium.page"));

        // —— Mode ——
        OptionGroupBuilder modeGroup = builder.createOptionGroup()
                .setName(class_2561.method_43471("aluminum.sodium.group.mode"));

        // Defaults to true; the binding writes straight into CURRENT.enabled.
        modeGroup.addOption(builder.createBooleanOption(ID_ENABLED)
                .setName(class_2561.method_43471("aluminum.sodium.enabled.name"))
                .setTooltip(class_2561.method_43471("aluminum.sodium.enabled.tooltip"))
                .setImpact(OptionImpact.HIGH)
                .setDefaultValue(true)
                .setBinding(v -> AluminumConfig.CURRENT.enabled = v, () -> AluminumConfig.CURRENT.enabled)
                .setStorageHandler(AluminumSodiumConfig::onApplied));

        // The mode is stored as the enum's name string and parsed back with AUTO as the fallback,
        // so a missing or unrecognised string shows as AUTO.
        EnumOptionBuilder<RearMode> modeOpt = builder.createEnumOption(ID_MODE, RearMode.class)
                .setName(class_2561.method_43471("aluminum.sodium.mode.name"))
                .setTooltip(class_2561.method_43471("aluminum.sodium.mode.tooltip"))
                .setImpact(OptionImpact.HIGH)
                .setElementNameProvider(AluminumSodiumConfig::modeText)
                .setDefaultValue(RearMode.AUTO)
                .setBinding(
                        v -> AluminumConfig.CURRENT.mode = v.name(),
                        () -> RearMode.parse(AluminumConfig.CURRENT.mode, RearMode.AUTO))
                .setStorageHandler(AluminumSodiumConfig::onApplied);
        // The provider reads the enabled switch, and ID_ENABLED is listed as the option it depends
        // on.
        modeOpt.setEnabledProvider(
                s -> s.readBooleanOption(ID_ENABLED), ID_ENABLED);
        modeGroup.addOption(modeOpt);
        page.addOptionGroup(modeGroup);

        // —— Custom settings (percentages only active in CUSTOM mode) ——
        OptionGroupBuilder customGroup = builder.createOptionGroup()
                .setName(class_2561.method_43471("aluminum.sodium.group.custom"));

        // Ranges from 0 to 100 in steps of 5, with a default of 35. The tooltip shows the chosen
        // value and savedPct's estimate for it.
        IntegerOptionBuilder renderOpt = builder.createIntegerOption(ID_RENDER_PCT)
                .setName(class_2561.method_43471("aluminum.sodium.render.name"))
                .setTooltip(v -> class_2561.method_43469(
                        "aluminum.sodium.render.tooltip", v, savedPct(v)))
                .setImpact(OptionImpact.HIGH)
                .setRange(0, 100, 5)
                .setValueFormatter(v -> class_2561.method_43470(v + "%"))
                .setDefaultValue(35)
                .setEnabledProvider(
                        s -> s.readBooleanOption(ID_ENABLED)
                                && s.readEnumOption(ID_MODE, RearMode.class) == RearMode.CUSTOM,
                        ID_ENABLED, ID_MODE)
                .setBinding(v -> AluminumConfig.CURRENT.renderPct = v,
                        () -> AluminumConfig.CURRENT.renderPct)
                .setStorageHandler(AluminumSodiumConfig::onApplied);
        customGroup.addOption(renderOpt);

        // Same range and step as the render percentage, but with a default of 50, and its tooltip
        // shows only the value.
        IntegerOptionBuilder simOpt = builder.createIntegerOption(ID_SIM_PCT)
                .setName(class_2561.method_43471("aluminum.sodium.sim.name"))
                .setTooltip(v -> class_2561.method_43469("aluminum.sodium.sim.tooltip", v))
                .setImpact(OptionImpact.HIGH)
                .setRange(0, 100, 5)
                .setValueFormatter(v -> class_2561.method_43470(v + "%"))
                .setDefaultValue(50)
                .setEnabledProvider(
                        s -> s.readBooleanOption(ID_ENABLED)
                                && s.readEnumOption(ID_MODE, RearMode.class) == RearMode.CUSTOM,
                        ID_ENABLED, ID_MODE)
                .setBinding(v -> AluminumConfig.CURRENT.simPct = v,
                        () -> AluminumConfig.CURRENT.simPct)
                .setStorageHandler(AluminumSodiumConfig::onApplied);
        customGroup.addOption(simOpt);

        // Although it sits in the custom group, this option depends only on the enabled switch, so
        // it stays editable in every mode.
        BooleanOptionBuilder rotationOpt = builder.createBooleanOption(ID_ROTATION)
                .setName(class_2561.method_43471("aluminum.sodium.rotation.name"))
                .setTooltip(class_2561.method_43471("aluminum.sodium.rotation.tooltip"))
                .setImpact(OptionImpact.MEDIUM)
                .setDefaultValue(true)
                .setEnabledProvider(s -> s.readBooleanOption(ID_ENABLED), ID_ENABLED)
                .setBinding(v -> AluminumConfig.CURRENT.rotationCull = v,
                        () -> AluminumConfig.CURRENT.rotationCull)
                .setStorageHandler(AluminumSodiumConfig::onApplied);
        customGroup.addOption(rotationOpt);
        page.addOptionGroup(customGroup);

        // —— Debug ——
        OptionGroupBuilder debugGroup = builder.createOptionGroup()
                .setName(class_2561.method_43471("aluminum.sodium.group.debug"));
        // It has no enabled provider, so the debug HUD toggle stays editable even when the mod is
        // disabled. It defaults to true.
        debugGroup.addOption(builder.createBooleanOption(ID_DEBUG_HUD)
                .setName(class_2561.method_43471("aluminum.sodium.debug.name"))
                .setTooltip(class_2561.method_43471("aluminum.sodium.debug.tooltip"))
                .setImpact(OptionImpact.LOW)
                .setDefaultValue(true)
                .setBinding(v -> AluminumConfig.CURRENT.debugHud = v,
                        () -> AluminumConfig.CURRENT.debugHud)
                .setStorageHandler(AluminumSodiumConfig::onApplied));
        page.addOptionGroup(debugGroup);

        // The page is added only after all three groups are attached.
        mod.addPage(page);
    }

    /** Persists the Aluminum config and applies the new settings immediately. */
    private static void onApplied() {
        // Every option's storage handler lands here, so each applied change saves the whole config
        // and then notifies RearCull.
        AluminumConfig.CURRENT.save();
        RearCull.configChanged();
    }

    /** Selector label: AUTO also shows the tier it currently resolves to. */
    private static class_2561 modeText(RearMode mode) {
        // The AUTO label also names the tier currently stored in resolvedAuto; every other mode
        // shows only its own name.
        if (mode == RearMode.AUTO) {
            return class_2561.method_43469("aluminum.sodium.mode.auto_resolved",
                    mode.displayName(), AluminumConfig.CURRENT.resolvedAuto.displayName());
        }
        return mode.displayName();
    }

    private static int savedPct(int renderPct) {
        // Converts the percentage to a fraction, so 35 becomes 0.35, then scales the estimate back
        // to a rounded percentage; an estimate of 0.4 becomes 40.
        return (int) Math.round(RearMath.estimateSaved(renderPct / 100.0) * 100);
    }

}
