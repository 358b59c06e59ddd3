/*
 * Runs a dedicated server through Console and checks both what it prints and what ends up in
 * config/aluminum.json. Console.run plays a fixed list of lines, starting with "server", and
 * returns the printed text. A Console instance lets a test send lines, await an expected line
 * before going on, read the file through config() and collect the output with finish().
 * Console.writeConfig puts a config in place before the server starts, and Console.map reads a
 * printed chunk map back as rows of '#' and '.'.
 */
package com.velneza.aluminum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of a dedicated server, through the stand-in loader's server console. */
class ServerConsoleTest {

    /**
     * Balanced config with render 35 and simulation 50, the shares the status line reports for
     * Balanced; formatted fills the %s with true or false to set rotationCull.
     */
    private static final String BALANCED = "{\"enabled\": true, \"mode\": \"BALANCED\", \"renderPct\": 35, "
            + "\"simPct\": 50, \"rotationCull\": %s, \"debugHud\": true}";

    @TempDir
    Path dir;

    @Test
    void startWritesDefaultsOnceAndLogs() throws Exception {
        String out = Console.run(dir, "server");
        assertTrue(out.contains("Auto mode picked: "), out);
        assertTrue(out.contains("Dedicated server mode"), out);
        assertTrue(out.contains("Aluminum v0.3.0 loaded"), out);
        String defaults = Files.readString(dir.resolve("config/aluminum.json"));
        assertTrue(defaults.contains("\"mode\": \"AUTO\"") && defaults.contains("\"renderPct\": 35"), defaults);

        // The second start finds the Balanced file and leaves it as written, so defaults reach
        // disk only when the file is missing.
        Console.writeConfig(dir, BALANCED.formatted(false));
        Console.run(dir, "server");
        assertTrue(Files.readString(dir.resolve("config/aluminum.json")).contains("\"mode\": \"BALANCED\""));
    }

    @Test
    void statusShowsCachedDistancesAndPlayers() throws Exception {
        Console.writeConfig(dir, BALANCED.formatted(true));
        String out = Console.run(dir, "server", "join alex 0 0 0", "tick", "/aluminum status");
        assertTrue(out.contains("Aluminum v0.3.0 | Enabled | preset Balanced → active Balanced"), out);
        assertTrue(out.contains("Behind you: render 35% / simulation 50%"), out);
        assertTrue(out.contains("overworld 10 chunks the_nether 10 chunks | online players: 1"), out);
    }

    @Test
    void reloadReadsTheFileAndKeepsSettingsOnFailure() throws Exception {
        Console console = new Console(dir, "server");
        console.send("/aluminum mode soft").await("Preset set to Soft");
        Console.writeConfig(dir, BALANCED.formatted(true));
        console.send("/aluminum reload").await("Config reloaded: aluminum.json");
        Files.delete(dir.resolve("config/aluminum.json"));
        // With the file gone, reload fails instead of writing defaults as startup does.
        console.send("/aluminum reload").await("Reload failed, check the server log");
        Console.writeConfig(dir, "{ broken");
        console.send("/aluminum reload").send("/aluminum status");
        String out = console.finish();
        // Splitting with limit -1 keeps a trailing empty part, so the part count minus one is the
        // exact number of occurrences: two failures give three parts.
        assertEquals(2, out.split("Reload failed, check the server log", -1).length - 1, out);
        // Both failed reloads left the Balanced settings from the last good reload in effect.
        assertTrue(out.contains("preset Balanced → active Balanced"), out);
    }

    @Test
    void enableAndDisableAreSaved() throws Exception {
        Console console = new Console(dir, "server");
        console.send("/aluminum disable").await("Rear view culling disabled");
        assertTrue(console.config().contains("\"enabled\": false"));
        console.send("/aluminum enable").await("Rear view culling enabled");
        assertTrue(console.config().contains("\"enabled\": true"));
        console.finish();
    }

    @Test
    void modeTakesAnyCaseAndRefusesUnknownPresets() throws Exception {
        Console console = new Console(dir, "server");
        console.send("/aluminum mode AggRESSive").await("Preset set to Aggressive (rear render 20% / simulation 35%)");
        // "complete" asks for completions of the last word: with nothing typed after "mode " all
        // six presets are listed, and "so" narrows them to soft.
        console.send("/aluminum mode turbo").send("complete /aluminum mode ").send("complete /aluminum mode so");
        String out = console.finish();
        assertTrue(out.contains("Unknown preset: turbo (available: auto / ultra_light / soft / balanced / aggressive / custom)"), out);
        assertTrue(out.contains("completions: auto, ultra_light, soft, balanced, aggressive, custom"), out);
        assertTrue(out.contains("completions: soft\n"), out);
        assertTrue(console.config().contains("\"mode\": \"AGGRESSIVE\""));
    }

    @Test
    void percentagesSwitchToCustomWithinTheirRange() throws Exception {
        Console console = new Console(dir, "server");
        console.send("/aluminum render 20").await("Set rear render distance to 20% (preset switched to Custom)");
        // 150 is above the upper bound 100 and is refused, and a bare "sim" lacks its <pct>
        // argument; only 45 takes effect, as the config check shows.
        console.send("/aluminum sim 150").send("/aluminum sim").send("/aluminum sim 45");
        String out = console.finish();
        assertTrue(out.contains("Integer must not be more than 100, found 150"), out);
        assertTrue(out.contains("Missing argument <pct> after: aluminum sim"), out);
        String config = console.config();
        assertTrue(config.contains("\"mode\": \"CUSTOM\"") && config.contains("\"renderPct\": 20")
                && config.contains("\"simPct\": 45"), config);
    }

    @Test
    void anEditedFileIsPickedUpWithinFiveSecondsOfTicks() throws Exception {
        Console.writeConfig(dir, BALANCED.formatted(true));
        Console console = new Console(dir, "server");
        // Waiting for the join line means the server is already running when the file changes, so
        // the edit has to be picked up by the hot reload.
        console.send("tick").send("join alex 0 0 0").await("alex joined the game");
        Files.writeString(dir.resolve("config/aluminum.json"), BALANCED.formatted(true).replace("BALANCED", "SOFT"));
        // At the game's 20 ticks a second, 120 ticks are six seconds, enough for the five-second
        // window before status is asked.
        console.send("tick 120").send("/aluminum status");
        String out = console.finish();
        assertTrue(out.contains("Config hot-reloaded: enabled=true mode=SOFT"), out);
        assertTrue(out.contains("preset Soft → active Soft"), out);
    }

    @Test
    void chunksBehindAJoiningPlayerAreWithheld() throws Exception {
        Console.writeConfig(dir, BALANCED.formatted(true));
        List<String> culled = Console.map(Console.run(dir, "server", "join alex 0 0 0", "chunks alex"));
        // Each row is 21 chunks wide; at Balanced's 35% render share, row 0 is entirely withheld
        // and row 20 entirely held.
        assertEquals(".....................", culled.get(0));
        assertEquals("#####################", culled.get(20));

        List<String> full = Console.map(Console.run(dir, "server", "/aluminum render 100", "join alex 0 0 0", "chunks alex"));
        assertTrue(full.stream().allMatch("#####################"::equals), String.join("\n", full));
        List<String> off = Console.map(Console.run(dir, "server", "/aluminum disable", "join alex 0 0 0", "chunks alex"));
        assertTrue(off.stream().allMatch("#####################"::equals), String.join("\n", off));
    }

    @Test
    void turningRestoresThenDropsAfterTheGracePeriod() throws Exception {
        Console.writeConfig(dir, BALANCED.formatted(true));
        String out = Console.run(dir, "server", "join alex 0 0 0", "move alex 0 0 180", "tick 30", "chunks alex",
                "tick 80", "chunks alex", "move alex 0 0 0", "tick 30", "chunks alex",
                "leave alex", "join alex 0 0 180", "chunks alex");
        // Splitting on "alex holds " leaves the text before the first map in maps[0], so the four
        // maps are maps[1] to maps[4].
        String[] maps = out.split("alex holds ");
        List<String> turned = Console.map(maps[1]);
        // 30 ticks after the turn, the rows now behind are still held inside the grace period and
        // the rows now in front have been sent, so every row is full.
        assertTrue(turned.stream().allMatch("#####################"::equals), maps[1]);
        List<String> dropped = Console.map(maps[2]);
        // By 110 ticks the grace period is over: the side now behind is dropped, the reverse of
        // the map at the first join.
        assertEquals("#####################", dropped.get(0));
        assertEquals(".....................", dropped.get(20));
        // Dropped chunks come back once the player turns to them again.
        assertTrue(Console.map(maps[3]).stream().allMatch("#####################"::equals), maps[3]);
        List<String> rejoined = Console.map(maps[4]);
        assertEquals("#####################", rejoined.get(0));
        assertEquals(".....................", rejoined.get(20));
    }

    @Test
    void withoutRotationCullingTurnedAwayChunksStay() throws Exception {
        Console.writeConfig(dir, BALANCED.formatted(false));
        String out = Console.run(dir, "server", "join alex 0 0 0", "move alex 0 0 180", "tick 90", "chunks alex");
        // 441 is the full 21 × 21 map, so without rotationCull nothing was dropped even after 90
        // ticks turned away.
        assertTrue(out.contains("alex holds 441 chunks"), out);
    }

    @Test
    void simulationBehindEveryPlayerIsSkipped() throws Exception {
        Console.writeConfig(dir, BALANCED.formatted(true));
        // Each "ticks x z" line reports whether an entity at block x z ticks, then one line per
        // player for its chunk: z -100 lies in chunk -7 and z 100 in chunk 6, by floor division by
        // 16.
        String out = Console.run(dir, "server", "join alex 0 0 0", "ticks 0 -100", "ticks 0 100",
                "join bo 0 0 180", "ticks 0 -100");
        String[] parts = out.split("entity at ");
        assertTrue(parts[1].startsWith("0 -100: not ticking\nchunk 0 -7 for alex: not ticking"), out);
        assertTrue(parts[2].startsWith("0 100: ticking\nchunk 0 6 for alex: ticking"), out);
        // Once bo joins facing 180, the entity at z -100 ticks although alex still reports its
        // chunk not ticking, so one player facing it is enough.
        assertTrue(parts[3].startsWith("0 -100: ticking\nchunk 0 -7 for alex: not ticking\nchunk 0 -7 for bo: ticking"), out);
    }
}
