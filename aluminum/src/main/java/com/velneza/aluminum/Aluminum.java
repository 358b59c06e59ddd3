/*
 * Mod entry point that loads the JSON config, records whether Sodium or Embeddium is loaded, and
 * on a dedicated server registers the /aluminum command and logs the config path; in other
 * environments it only logs whether that renderer mod was found.
 */
package com.velneza.aluminum;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Aluminum — 背后视野裁剪模组入口。
 *
 * 裁剪发生在服务端发送层；独立服务端上对所有玩家生效。
 */
public class Aluminum implements ModInitializer {

    public static final String MOD_ID  = "aluminum";
    public static final String AUTHOR  = "AuthorName";
    public static final Logger LOGGER  = LogManager.getLogger("Aluminum");
    /** 从 fabric.mod.json 读取版本；读取失败回退 0.2.2。 */
    public static final String VERSION = FabricLoader.getInstance()
            .getModContainer(MOD_ID)
            .map(m -> m.getMetadata().getVersion().getFriendlyString())
            .orElse("0.2.2");

    /** 是否装了 Sodium 或 Embeddium。 */
    public static boolean sodiumPresent = false;

    @Override
    public void onInitialize() {
        // Runs first so that CURRENT and its AUTO result exist before the command is registered,
        // since the command's handlers read CURRENT.
        AluminumConfig.load(); // 从 config/aluminum.json 读我们自己的配置(首次自动生成默认值)

        // This is set here rather than when the class loads, so any code that reads it before
        // onInitialize runs sees false.
        sodiumPresent = FabricLoader.getInstance().isModLoaded("sodium")
                     || FabricLoader.getInstance().isModLoaded("embeddium");

        // 独立服务端才注册 /aluminum 命令(OP)。
        EnvType env = FabricLoader.getInstance().getEnvironmentType();
        // Integrated or client environments skip the command and only log the result of the Sodium
        // check.
        if (env == EnvType.SERVER) {
            AluminumCommand.register();
            LOGGER.info("Dedicated server mode: rear view culling applies to all players (vanilla clients included).");
            LOGGER.info("Config: {} (hot-reloads within ~5s of a file edit, no restart; OPs can also use the /aluminum command).",
                    AluminumConfig.configPath());
        } else if (sodiumPresent) {
            LOGGER.info("Sodium detected: Aluminum takes over distance parameters at the server send layer, no clash with its render layer.");
        } else {
            LOGGER.info("Sodium not found: Aluminum works standalone (culling happens at the server send layer, compatible with any renderer).");
        }

        LOGGER.info("Aluminum v{} loaded — rear view culling by {}", VERSION, AUTHOR);
    }
}
