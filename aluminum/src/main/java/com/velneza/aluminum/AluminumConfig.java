/*
 * Holds the mod's settings as one global instance, CURRENT, which Gson maps to aluminum.json in
 * the Fabric config directory, plus transient hardware-detection results. load() runs once at
 * start, reloadIfChanged() and forceReload() replace CURRENT from disk, and save() writes an
 * instance back. The static lastKnownMtime and lastSavedJson track what is already on disk, so a
 * save with unchanged content right after a load, reload or save skips the write. The effective*
 * methods turn the chosen preset, with AUTO resolved to the detected tier, into clamped
 * percentages.
 */
package com.velneza.aluminum;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * 我们自己的配置文件：config/aluminum.json（首次启动自动生成默认值）。
 *
 * 热重载：reloadIfChanged()（文件变更才重读）/ forceReload()（命令，绕过节流）读磁盘覆盖内存。
 */
public class AluminumConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ---- 可持久化字段（Gson 读写）----
    public boolean enabled     = true;
    public String  mode        = "AUTO";   //默认 AUTO
    public int     renderPct   = 35;       //自定义：背面渲染占比
    public int     simPct      = 50;
    public boolean rotationCull = true;    //转向即卸
    public boolean debugHud    = true;

    // ---- 运行期缓存（不写盘）----
    public transient RearMode resolvedAuto = RearMode.BALANCED;
    /**
     * Gson skips transient fields, so in a freshly parsed instance these keep their initializer
     * values until they are copied over or re-detected.
     */
    public transient int autoCores = 0;
    public transient long autoMemGb = 0;

    /** 全局单例。 */
    public static volatile AluminumConfig CURRENT = new AluminumConfig();

    // ---- 热重载状态 ----
    private static volatile long lastKnownMtime = -1L;
    /**
     * This stays null until the first save or reload, so the first save() always writes, which
     * also adds any fields missing from an older file.
     */
    private static volatile String lastSavedJson = null;

    // -------------------- 路径 --------------------

    public static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("aluminum.json");
    }

    // -------------------- 加载 --------------------

    /** 模组初始化时调用：读磁盘、探测 AUTO、写回（补新字段）。 */
    public static void load() {
        try {
            Path path = configPath();
            if (Files.exists(path)) {
                AluminumConfig read = GSON.fromJson(new String(Files.readAllBytes(path),
                        StandardCharsets.UTF_8), AluminumConfig.class);
                // A file holding only null or nothing parses to null; CURRENT then keeps its
                // defaults, but the modification time is still recorded.
                if (read != null) {
                    CURRENT = read;
                }
                lastKnownMtime = mtime(path);
            }
        } catch (Throwable t) {
            Aluminum.LOGGER.warn("Failed to read config, falling back to defaults: {}", t.getMessage());
            CURRENT = new AluminumConfig();
        }
        // Detection runs after CURRENT is assigned because detectHardware() writes the core and
        // memory counts onto CURRENT itself.
        CURRENT.resolvedAuto = detectHardware();
        CURRENT.save();
    }

    // -------------------- 热重载 --------------------

    /** 文件比上次读到的更新才重读。返回是否真重新加载了。 */
    public static boolean reloadIfChanged() {
        try {
            Path path = configPath();
            if (!Files.exists(path)) return false;
            long m = mtime(path);
            // This also returns false when mtime() failed and gave -1; a first check made while
            // lastKnownMtime is still -1 reloads any file whose time can be read.
            if (m <= lastKnownMtime) return false;
            return forceReload();
        } catch (Throwable t) {
            Aluminum.LOGGER.warn("Hot-reload failed (keeping current config): {}", t.getMessage());
            return false;
        }
    }

    /** 无条件立即重读（命令 /aluminum reload 用，绕过 mtime 节流）。 */
    public static boolean forceReload() {
        try {
            Path path = configPath();
            if (!Files.exists(path)) {
                Aluminum.LOGGER.warn("Config file not found, cannot reload: {}", path);
                return false;
            }
            AluminumConfig read = GSON.fromJson(new String(Files.readAllBytes(path),
                    StandardCharsets.UTF_8), AluminumConfig.class);
            if (read == null) {
                Aluminum.LOGGER.warn("Config file parsed as empty, keeping current config");
                return false;
            }
            // transient 字段来自文件里没有，沿用旧缓存（避免 AUTO 探测结果丢失）
            read.resolvedAuto = CURRENT.resolvedAuto;
            read.autoCores    = CURRENT.autoCores;
            read.autoMemGb    = CURRENT.autoMemGb;

            CURRENT       = read;
            lastKnownMtime = mtime(path);
            lastSavedJson  = GSON.toJson(read);  // 标记为「已同步」，避免下次 save() 真写
            Aluminum.LOGGER.info("Config hot-reloaded: enabled={} mode={} renderPct={} simPct={} rotationCull={}",
                    read.enabled, read.mode, read.renderPct, read.simPct, read.rotationCull);
            return true;
        } catch (Throwable t) {
            Aluminum.LOGGER.warn("Reload failed (keeping current config): {}", t.getMessage());
            return false;
        }
    }

    // -------------------- 保存 --------------------

    public void save() {
        try {
            String json = GSON.toJson(this);
            Path path = configPath();
            // 内容没变且已同步过 -> 跳过，避免无谓写盘
            if (json.equals(lastSavedJson) && lastKnownMtime >= 0) return;
            Files.createDirectories(path.getParent());
            Files.write(path, json.getBytes(StandardCharsets.UTF_8));
            lastSavedJson  = json;
            lastKnownMtime = mtime(path);
        } catch (Throwable t) {
            Aluminum.LOGGER.warn("Failed to write config: {}", t.getMessage());
        }
    }

    /**
     * Returns -1 on any failure, which reloadIfChanged() treats as not newer and save() treats as
     * not yet synced.
     */
    private static long mtime(Path path) {
        try { return Files.getLastModifiedTime(path).toMillis(); }
        catch (Throwable t) { return -1L; }
    }

    // -------------------- 有效参数 --------------------

    /** 实际生效的预设（AUTO 取探测结果）。 */
    public RearMode effectiveMode() {
        RearMode m = RearMode.parse(mode, RearMode.BALANCED);
        return m == RearMode.AUTO ? resolvedAuto : m;
    }

    /** 有效渲染占比（Custom 取配置；其它预设取预设值）。结果限制在 0~100。 */
    public int effectiveRenderPct() {
        RearMode m = effectiveMode();
        // A CUSTOM value outside 0 to 100 is clamped; for example, renderPct 150 becomes 100, and
        // renderCullActive() then reports false.
        int pct = (m == RearMode.CUSTOM) ? renderPct : Math.max(m.renderPct(), 0);
        return clampPct(pct);
    }
    public int effectiveSimPct() {
        RearMode m = effectiveMode();
        int pct = (m == RearMode.CUSTOM) ? simPct : Math.max(m.simPct(), 0);
        return clampPct(pct);
    }
    /**
     * Ratios are the clamped percentages divided by 100; for example, 35 gives 0.35.
     */
    public double renderRatio() { return effectiveRenderPct() / 100.0; }
    public double simRatio()    { return effectiveSimPct()    / 100.0; }

    /** 背面渲染裁剪是否生效。 */
    public boolean renderCullActive() { return enabled && effectiveRenderPct() < 100; }
    /** 背面模拟裁剪是否生效。 */
    public boolean simCullActive()    { return enabled && effectiveSimPct() < 100; }

    /** 防止配置里填负数或超过 100。 */
    private static int clampPct(int v) {
        return Math.max(0, Math.min(100, v));
    }

    // -------------------- AUTO 探测 --------------------
    /**
     * 按硬件给 AUTO 一个档位，并记录探测到的核数与最大堆。
     * @return 探测到的有效档位
     */
    public static RearMode detectHardware() {
        int     cores   = Runtime.getRuntime().availableProcessors();
        // Shifting by 30 floors the byte count to whole GiB, so a 3.9 GiB max heap counts as 3.
        long    maxMemGB = Runtime.getRuntime().maxMemory() >> 30;
        // ≤4 核或 ≤3G 堆 -> AGGRESSIVE；
        // >8 核且 >5G 堆 -> SOFT；
        // 其余 -> BALANCED。
        RearMode picked = (cores > 4 && maxMemGB > 3)
                     ? (cores > 8 && maxMemGB > 5
                        ? RearMode.SOFT
                        : RearMode.BALANCED)
                     : RearMode.AGGRESSIVE;
        CURRENT.autoCores = cores;
        CURRENT.autoMemGb = maxMemGB;
        Aluminum.LOGGER.info("Auto mode picked: {} ({} cores / {} GB max heap)",
                picked.label(), cores, maxMemGB);
        // Worked cases: 6 cores with 4 GB gives BALANCED, 12 cores with 8 GB gives SOFT, 12 cores
        // with exactly 5 GB gives BALANCED, and 4 cores gives AGGRESSIVE whatever the heap.
        return picked;
    }
}
