/*
 * Defines the operator-only /aluminum Brigadier tree, registered through Fabric's command
 * callback, whose handlers read or change the shared AluminumConfig.CURRENT instance. Each
 * changing subcommand follows the same order: set fields on CURRENT, persist them with save(),
 * then call RearCull.configChanged(). Reload instead replaces CURRENT from disk and notifies
 * RearCull only if that succeeded. Handlers return 1 on success and 0 on failure, following
 * Brigadier's result-count convention.
 */
package com.velneza.aluminum;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;

import net.fabricmc.fabric.api.command.v1.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_3218;

/**
 * /aluminum（OP）运维指令，只在独立服务端注册。
 *
 * 子命令：
 *   status                  当前生效预设 / 各维度缓存的视距 / 缩减效果
 *   reload                  强制从磁盘重读配置（绕过热重载节流）
 *   enable / disable        开关裁剪并写回配置
 *   mode <预设>             切预设（auto/ultra_light/soft/balanced/aggressive/custom）
 *   render <0-100>          设背面渲染距离占比（切到 Custom）
 *   sim <0-100>             设背面模拟距离占比（切到 Custom）
 */
public final class AluminumCommand {

    private AluminumCommand() {}

    /**
     * This only queues the registration; the tree is built when the callback fires, and the
     * dedicated flag it passes is ignored.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, dedicated) ->
                registerInternal(dispatcher));
    }

    private static void registerInternal(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("aluminum")
                .requires(src -> src.method_9259(2))   //OP(权限等级 2)
                .then(class_2170.method_9247("status")
                        .executes(AluminumCommand::status))
                .then(class_2170.method_9247("reload")
                        .executes(AluminumCommand::reload))
                .then(class_2170.method_9247("enable")
                        .executes(c -> setEnabled(c, true)))
                .then(class_2170.method_9247("disable")
                        .executes(c -> setEnabled(c, false)))
                .then(class_2170.method_9247("mode")
                        .then(class_2170.method_9244("mode", StringArgumentType.word())
                                .suggests((ctx, b) -> {
                                    // Suggestions are lower-cased enum names, but the word
                                    // argument accepts any text, so setMode still has to validate
                                    // what was typed.
                                    for (RearMode m : RearMode.values())
                                        b.suggest(m.name().toLowerCase(Locale.ROOT));
                                    return b.buildFuture();
                                })
                                .executes(AluminumCommand::setMode)))
                .then(class_2170.method_9247("render")
                        .then(class_2170.method_9244("pct", IntegerArgumentType.integer(0, 100))
                                .executes(c -> setPct(c, true))))
                .then(class_2170.method_9247("sim")
                        .then(class_2170.method_9244("pct", IntegerArgumentType.integer(0, 100))
                                .executes(c -> setPct(c, false)))));
    }

    // -------------------- 各子命令 --------------------

    /** 把字符串包成聊天文本组件。 */
    private static class_2561 literal(String s) {
        return new class_2585(s);
    }

    /**
     * Prints three lines: the configured preset next to the one actually active (AUTO shows the
     * detected tier), the effective percentages with a savings estimate, and a per-world
     * view-distance list.
     */
    private static int status(CommandContext<class_2168> c) {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        RearMode m = cfg.effectiveMode();
        String distances = "";
        // Builds one "name N chunks" entry per world from RearCull's cached value; with no worlds
        // the trimmed string is empty and is shown as "-".
        for (class_3218 world : c.getSource().method_9211().method_3738()) {
            distances += world.method_27983().method_29177().method_12832() + " "
                    + RearCull.cachedViewDistance(world) + " chunks ";
        }
        String dist = distances.trim().isEmpty() ? "-" : distances.trim();
        // The configured preset is parsed with a BALANCED fallback, so an unreadable mode string
        // is shown as Balanced, matching what effectiveMode() applies.
        c.getSource().method_9226(literal("§bAluminum §fv" + Aluminum.VERSION + " §7| §f"
                        + (cfg.enabled ? "§aEnabled" : "§cDisabled")
                        + " §7| preset §f" + RearMode.parse(cfg.mode, RearMode.BALANCED).label()
                        + " §7→ active §f" + m.label()), false);
        // The int cast truncates the estimate to a whole percent; for example, a value of 0.627
        // prints as 62.
        c.getSource().method_9226(literal("§7Behind you: render §f" + cfg.effectiveRenderPct() + "% §7/ simulation §f"
                        + cfg.effectiveSimPct() + "% §7· est. ~"
                        + (int) (RearMath.estimateSaved(cfg.renderRatio())*100) + "% fewer chunks "
                        + "§7| unload on turn: " + (cfg.rotationCull ? "§aON" : "§7OFF")), false);
        c.getSource().method_9226(literal("§7Per-dimension view distance: §f" + dist
                        + " §7| online players: §f" + c.getSource().method_9211().method_3788()), false);
        return 1;
    }

    private static int reload(CommandContext<class_2168> c) {
        // Unlike reloadIfChanged(), this ignores the modification time; on failure CURRENT is left
        // untouched and RearCull is not notified.
        boolean ok = AluminumConfig.forceReload();
        if (ok) RearCull.configChanged();
        c.getSource().method_9226(ok
                        ? literal("§aConfig reloaded: " + AluminumConfig.configPath().getFileName())
                        : literal("§cReload failed, check the server log"), false);
        return ok ? 1 : 0;
    }

    private static int setEnabled(CommandContext<class_2168> c, boolean enabled) {
        AluminumConfig cfg = AluminumConfig.CURRENT;
        // Changes the shared instance in place, then persists it before notifying RearCull, so the
        // file and memory agree when the change is picked up.
        cfg.enabled = enabled;
        cfg.save();
        RearCull.configChanged();
        c.getSource().method_9226(literal((enabled?"§a":"§e")+"Rear view culling "+(enabled?"enabled":"disabled")+" §7(saved to config)"), false);
        return 1;
    }

    private static int setMode(CommandContext<class_2168> c) {
        String raw = StringArgumentType.getString(c, "mode");
        // A null fallback lets an unknown word be detected and reported instead of silently
        // becoming a default preset.
        RearMode m = RearMode.parse(raw, null);
        if (m == null) {
            c.getSource().method_9213(literal("§cUnknown preset: " + raw
                            + " (available: auto / ultra_light / soft / balanced / aggressive / custom)"));
            return 0;
        }
        AluminumConfig cfg = AluminumConfig.CURRENT;
        cfg.mode = m.name();
        cfg.save();
        RearCull.configChanged();
        c.getSource().method_9226(literal("§aPreset set to " + m.label()
                        + " §7(rear render " + cfg.effectiveRenderPct() + "% / simulation " + cfg.effectiveSimPct() + "%)"), false);
        return 1;
    }

    private static int setPct(CommandContext<class_2168> c, boolean render) {
        int pct = IntegerArgumentType.getInteger(c, "pct");
        AluminumConfig cfg = AluminumConfig.CURRENT;
        // Only the chosen percentage changes and the other keeps its stored custom value. After
        // "render 40" from another preset, for example, simulation uses simPct (50 by default)
        // rather than that preset's value.
        if (render) cfg.renderPct = pct; else cfg.simPct = pct;
        cfg.mode = RearMode.CUSTOM.name();   //手调数值即切到 Custom 预设
        cfg.save();
        RearCull.configChanged();
        c.getSource().method_9226(literal("§aSet " + (render ? "rear render" : "rear simulation") + " distance to " + pct
                        + "% §7(preset switched to Custom)"), false);
        return 1;
    }
}
