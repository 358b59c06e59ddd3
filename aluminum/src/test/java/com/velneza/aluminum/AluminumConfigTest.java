/*
 * Tests config loading against the real config folder. A file that fails to parse is replaced by
 * defaults both in memory and on disk, a forced reload takes new values from the file but keeps
 * the auto-detected mode and core count, and custom percentages are clamped while presets ignore
 * them. The loader is started once for the class so configPath has a folder to resolve, and
 * CURRENT is reset after every test.
 */
package com.velneza.aluminum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs with the loader's config folder under target/; the first start's defaults are ServerConsoleTest's. */
class AluminumConfigTest {

    @BeforeAll
    static void loader() throws Exception {
        // Started once for the whole class, so every test resolves configPath against the same
        // folder.
        FabricLoader.start(EnvType.SERVER, AluminumConfigTest.class.getClassLoader());
    }

    @AfterEach
    void restore() {
        // Without this reset, a test that replaces or edits CURRENT would leak its settings into
        // the next test in the same JVM.
        AluminumConfig.CURRENT = new AluminumConfig();
    }

    @Test
    void aBrokenFileIsReplacedByDefaults() throws Exception {
        Path path = AluminumConfig.configPath();
        Files.createDirectories(path.getParent());
        // Truncated JSON that cannot parse, so its renderPct of 7 must not survive the load.
        Files.writeString(path, "{ \"renderPct\": 7, broken");
        AluminumConfig.load();
        assertEquals(35, AluminumConfig.CURRENT.renderPct);
        // The defaults are also written back over the broken file.
        assertTrue(Files.readString(path).contains("\"renderPct\": 35"));
    }

    @Test
    void forceReloadKeepsTheAutoResult() throws Exception {
        AluminumConfig.load();
        // Set by hand so the test can tell whether forceReload carries these two values over
        // instead of recomputing them.
        AluminumConfig.CURRENT.resolvedAuto = RearMode.SOFT;
        AluminumConfig.CURRENT.autoCores = 99;
        Files.writeString(AluminumConfig.configPath(), "{\"mode\": \"auto\", \"renderPct\": 12}");
        assertTrue(AluminumConfig.forceReload());
        assertEquals(RearMode.SOFT, AluminumConfig.CURRENT.effectiveMode());
        assertEquals(99, AluminumConfig.CURRENT.autoCores);
        assertEquals(12, AluminumConfig.CURRENT.renderPct);
    }

    /**
     * Out of range in both directions: 150 clamps to 100 and -5 clamps to 0.
     */
    @Test
    void customPercentagesAreClampedAndPresetsUseTheirOwn() {
        AluminumConfig cfg = new AluminumConfig();
        cfg.renderPct = 150;
        cfg.simPct = -5;
        cfg.mode = "custom";
        assertEquals(100, cfg.effectiveRenderPct());
        assertEquals(0, cfg.effectiveSimPct());
        // At a clamped 100% render nothing behind is dropped, so render culling is inactive, while
        // 0% simulation leaves simulation culling active.
        assertFalse(cfg.renderCullActive());
        assertTrue(cfg.simCullActive());
        // Lowercase "custom" and uppercase "SOFT" both select their mode, and the SOFT preset
        // reports its own 50 and 60 whatever renderPct and simPct hold.
        cfg.mode = "SOFT";
        assertEquals(50, cfg.effectiveRenderPct());
        assertEquals(60, cfg.effectiveSimPct());
    }
}
