/*
 * Registers Aluminum's page in Sodium's settings screen with three option groups: mode, custom and
 * debug. Every option binds straight to a field of AluminumConfig.CURRENT and uses onApplied as
 * its storage handler, which saves the config and then notifies RearCull. Enabled-providers chain
 * the controls together. The mode control depends on the master switch. The two percentage sliders
 * need both the master switch and mode CUSTOM. Rotation depends only on the master switch, and the
 * debug toggle is always editable.
 */
package com.velneza.aluminum.sodium;

import com.velneza.aluminum.AluminumConfig;
import com.velneza.aluminum.RearCull;
import com.velneza.aluminum.RearMath;
import com.velneza.aluminum.RearMode;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.ConfigEntryPointForge;
import net.caffeinemc.mods.sodium.api.config.option.OptionImpact;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ModOptionsBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Sodium 设置界面中的 Aluminum 选项页。
 * 控件直接读写 {@link AluminumConfig#CURRENT} 的字段，
 * {@code setStorageHandler(AluminumSodiumConfig::onApplied)} 负责保存并通知配置变更。
 */
@ConfigEntryPointForge("aluminum")
public class AluminumSodiumConfig implements ConfigEntryPoint {

    /**
     * These IDs register each option and are also listed as dependencies in the enabled-providers
     * that read other options' state.
     */
    private static final ResourceLocation ID_ENABLED    = ResourceLocation.fromNamespaceAndPath("aluminum", "enabled");
    private static final ResourceLocation ID_MODE       = ResourceLocation.fromNamespaceAndPath("aluminum", "mode");
    private static final ResourceLocation ID_RENDER_PCT = ResourceLocation.fromNamespaceAndPath("aluminum", "render_pct");
    private static final ResourceLocation ID_SIM_PCT    = ResourceLocation.fromNamespaceAndPath("aluminum", "sim_pct");
    private static final ResourceLocation ID_ROTATION   = ResourceLocation.fromNamespaceAndPath("aluminum", "rotation_cull");
    private static final ResourceLocation ID_DEBUG_HUD  = ResourceLocation.fromNamespaceAndPath("aluminum", "debug_hud");

    private static final int THEME_RGB = 0x9FB6C9; // 铝灰主题色

    @Override
    public void registerConfigLate(ConfigBuilder builder) {
        // The mod entry's name, colour theme and icon are set once here. The page is attached at
        // the end, after all its groups are built.
        ModOptionsBuilder mod = builder.registerOwnModOptions()
                .setName("Aluminum")
                .setColorTheme(builder.createColorTheme().setBaseThemeRGB(THEME_RGB))
                .setNonTintedIcon(ResourceLocation.fromNamespaceAndPath("aluminum", "textures/misc/icon.png"));

        OptionPageBuilder page = builder.createOptionPage().setName(Component.translatable("aluminum.sodium.page"));

        // 模式
        OptionGroupBuilder modeGroup = builder.createOptionGroup().setName(Component.translatable("aluminum.sodium.group.mode"));
        modeGroup.addOption(builder.createBooleanOption(ID_ENABLED)
                .setName(Component.translatable("aluminum.sodium.enabled.name"))
                .setTooltip(Component.translatable("aluminum.sodium.enabled.tooltip"))
                .setImpact(OptionImpact.HIGH)
                .setDefaultValue(true)
                .setBinding(v -> AluminumConfig.CURRENT.enabled = v, () -> AluminumConfig.CURRENT.enabled)
                .setStorageHandler(AluminumSodiumConfig::onApplied));
        // The mode is stored as the enum's name string. The getter parses it with AUTO as the
        // fallback, so an unparseable stored string shows as AUTO.
        var modeOpt = builder.createEnumOption(ID_MODE, RearMode.class)
                .setName(Component.translatable("aluminum.sodium.mode.name"))
                .setTooltip(Component.translatable("aluminum.sodium.mode.tooltip"))
                .setImpact(OptionImpact.HIGH)
                .setElementNameProvider(AluminumSodiumConfig::modeText)
                .setDefaultValue(RearMode.AUTO)
                .setBinding(v -> AluminumConfig.CURRENT.mode = v.name(),
                        () -> RearMode.parse(AluminumConfig.CURRENT.mode, RearMode.AUTO))
                .setStorageHandler(AluminumSodiumConfig::onApplied);
        // 总开关关闭时模式控件置灰
        modeOpt.setEnabledProvider(state -> state.readBooleanOption(ID_ENABLED), ID_ENABLED);
        modeGroup.addOption(modeOpt);
        page.addOptionGroup(modeGroup);

        // 自定义档（百分比滑条仅 mode=CUSTOM 时启用）
        OptionGroupBuilder customGroup = builder.createOptionGroup().setName(Component.translatable("aluminum.sodium.group.custom"));
        // The slider runs 0 to 100 in steps of 5. Its tooltip recomputes the estimated saving for
        // the value under the cursor, so dragging to 35 shows savedPct(35).
        var renderOpt = builder.createIntegerOption(ID_RENDER_PCT)
                .setName(Component.translatable("aluminum.sodium.render.name"))
                .setTooltip(v -> Component.translatable("aluminum.sodium.render.tooltip", v, savedPct(v)))
                .setImpact(OptionImpact.HIGH)
                .setRange(0, 100, 5)
                .setValueFormatter(v -> Component.literal(v + "%"))
                .setDefaultValue(35)
                .setEnabledProvider(s -> s.readBooleanOption(ID_ENABLED)
                                && s.readEnumOption(ID_MODE, RearMode.class) == RearMode.CUSTOM,
                        ID_ENABLED, ID_MODE)
                .setBinding(v -> AluminumConfig.CURRENT.renderPct = v, () -> AluminumConfig.CURRENT.renderPct)
                .setStorageHandler(AluminumSodiumConfig::onApplied);
        customGroup.addOption(renderOpt);
        // Same range, step and enable rule as the render slider. Its tooltip shows only the chosen
        // value, with no saving estimate.
        var simOpt = builder.createIntegerOption(ID_SIM_PCT)
                .setName(Component.translatable("aluminum.sodium.sim.name"))
                .setTooltip(v -> Component.translatable("aluminum.sodium.sim.tooltip", v))
                .setImpact(OptionImpact.HIGH)
                .setRange(0, 100, 5)
                .setValueFormatter(v -> Component.literal(v + "%"))
                .setDefaultValue(50)
                .setEnabledProvider(s -> s.readBooleanOption(ID_ENABLED)
                                && s.readEnumOption(ID_MODE, RearMode.class) == RearMode.CUSTOM,
                        ID_ENABLED, ID_MODE)
                .setBinding(v -> AluminumConfig.CURRENT.simPct = v, () -> AluminumConfig.CURRENT.simPct)
                .setStorageHandler(AluminumSodiumConfig::onApplied);
        customGroup.addOption(simOpt);
        // Although placed in the custom group, this toggle is gated only by the master switch, so
        // it stays editable in non-CUSTOM modes.
        var rotationOpt = builder.createBooleanOption(ID_ROTATION)
                .setName(Component.translatable("aluminum.sodium.rotation.name"))
                .setTooltip(Component.translatable("aluminum.sodium.rotation.tooltip"))
                .setImpact(OptionImpact.MEDIUM)
                .setDefaultValue(true)
                .setEnabledProvider(s -> s.readBooleanOption(ID_ENABLED), ID_ENABLED)
                .setBinding(v -> AluminumConfig.CURRENT.rotationCull = v, () -> AluminumConfig.CURRENT.rotationCull)
                .setStorageHandler(AluminumSodiumConfig::onApplied);
        customGroup.addOption(rotationOpt);
        page.addOptionGroup(customGroup);

        // 调试
        OptionGroupBuilder debugGroup = builder.createOptionGroup().setName(Component.translatable("aluminum.sodium.group.debug"));
        // No enabled-provider is set, so the HUD toggle can be changed even when the master switch
        // is off.
        debugGroup.addOption(builder.createBooleanOption(ID_DEBUG_HUD)
                .setName(Component.translatable("aluminum.sodium.debug.name"))
                .setTooltip(Component.translatable("aluminum.sodium.debug.tooltip"))
                .setImpact(OptionImpact.LOW)
                .setDefaultValue(true)
                .setBinding(v -> AluminumConfig.CURRENT.debugHud = v, () -> AluminumConfig.CURRENT.debugHud)
                .setStorageHandler(AluminumSodiumConfig::onApplied));
        page.addOptionGroup(debugGroup);

        mod.addPage(page);
    }

    /** 保存配置并通知 RearCull 配置已变更 */
    private static void onApplied() {
        // Saving comes before the notification, so anything reacting to configChanged sees the
        // config already written.
        AluminumConfig.CURRENT.save();
        RearCull.configChanged();
    }

    /** AUTO 档同时显示自动解析出的档位；其余显示枚举自身名称 */
    private static Component modeText(RearMode m) {
        // For AUTO the label carries both the AUTO name and the currently resolved mode's name. It
        // reads resolvedAuto at render time, so it tracks the latest resolution.
        if (m == RearMode.AUTO) {
            return Component.translatable("aluminum.sodium.mode.auto_resolved",
                    m.displayName(), AluminumConfig.CURRENT.resolvedAuto.displayName());
        }
        return m.displayName();
    }

    /** 估算节省百分比（tooltip 用） */
    private static int savedPct(int rearPct) {
        // The slider percentage is turned into a ratio, estimated, scaled back and rounded. For
        // example, 35 becomes 0.35, and an estimate of 0.2 yields 20. Math.round returns a long,
        // so the result is narrowed to int.
        return (int) Math.round(RearMath.estimateSaved(rearPct / 100.0) * 100.0);
    }
}
