/*
 * Drives a whole client session in a separate JVM through Console, typing commands such as video,
 * screen, click, drag, f3, sodium and connect remote, then checks the printed screens, the logs
 * and the saved config/aluminum.json. Every test gets a fresh temporary directory, so a session
 * starts from defaults unless writeConfig seeds a file first. Screen checks split the output on
 * frame headers and read the frames in printed order.
 */
package com.velneza.aluminum;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of a client, through the stand-in loader's client console. */
class ClientConsoleTest {

    @TempDir
    Path dir;

    private String config() throws Exception {
        return Files.readString(dir.resolve("config/aluminum.json"));
    }

    @Test
    void startLogsTheSodiumLineAndRegistersNoCommand() throws Exception {
        // A default client start finds Sodium and logs no dedicated-server line; the --no-sodium
        // flag turns the log line to not found.
        String out = Console.run(dir, "client");
        assertTrue(out.contains("Sodium detected"), out);
        assertFalse(out.contains("Dedicated server mode"), out);
        assertTrue(Console.run(dir, "client --no-sodium").contains("Sodium not found"));
    }

    @Test
    void videoSettingsLeadToTheOptionsScreenAndBack() throws Exception {
        // Opens Video Settings, enters Aluminum Options with button 1, leaves with button 6,
        // enters again and leaves with esc.
        String out = Console.run(dir, "client", "video", "screen", "click 1", "screen", "click 6", "screen",
                "click 1", "esc", "screen");
        // Splitting on "== " leaves the text before the first header in frames[0], so frames[1] is
        // the first printed screen.
        String[] frames = out.split("== ");
        assertTrue(frames[1].startsWith("Video Settings ==\n[0] Done\n[1] Aluminum Rear View Culling..."), out);
        assertTrue(frames[2].startsWith("Aluminum Options =="), out);
        assertTrue(frames[3].startsWith("Video Settings =="), out);
        assertTrue(frames[4].startsWith("Video Settings =="), out);
    }

    @Test
    void optionsScreenControlsChangeAndSaveTheSettings() throws Exception {
        // Frames in order: first view, culling toggled off, toggled back on and preset cycled from
        // Auto to Ultra-Light, render slider dragged to 50, button 4 pressed, then button 5 and a
        // remote connection.
        String out = Console.run(dir, "client", "video", "click 1", "screen",
                "click 0", "screen", "click 0", "click 1", "screen", "drag 2 50", "screen",
                "click 4", "screen", "click 5", "connect remote", "screen");
        String[] frames = out.split("== Aluminum Options ==\n");
        assertTrue(frames[1].contains("[1] Preset: Auto (") && frames[1].contains("\nAuto picked "), frames[1]);
        assertTrue(frames[2].contains("[0] Culling: Disabled") && frames[2].contains("\nDisabled | Sodium: yes"), frames[2]);
        // A preset shows its fixed 65 and 75, and the render slider notes that dragging switches
        // to Custom.
        assertTrue(frames[3].contains("[1] Preset: Ultra-Light\n[2] Rear render: 65% (drag for Custom)"), frames[3]);
        assertTrue(frames[3].contains("Behind you: render 65% / simulation 75%"), frames[3]);
        // Dragging from Ultra-Light to 50 switches the preset to Custom, and simulation shows 50
        // as well.
        assertTrue(frames[4].contains("[1] Preset: Custom\n[2] Rear render: 50%\n[3] Rear simulation: 50%\n"), frames[4]);
        assertTrue(frames[5].contains("[4] Unload on turn: OFF"), frames[5]);
        assertTrue(frames[6].contains("[1] Preset: Auto (") && frames[6].contains("[4] Unload on turn: ON"), frames[6]);
        // Once connected remotely the screen reports that the server decides, as the F3 block
        // does.
        assertTrue(frames[6].contains("Multiplayer: the server decides | Sodium: yes\nOn a remote server"), frames[6]);
        String config = config();
        // The file holds the state left by the last screen: AUTO, unload on turn on, render 35.
        assertTrue(config.contains("\"mode\": \"AUTO\"") && config.contains("\"rotationCull\": true")
                && config.contains("\"renderPct\": 35"), config);
    }

    @Test
    void f3ShowsTheBlockOnlyWhenLocalAndWanted() throws Exception {
        // SOFT with the HUD on; F3 is read once locally and once after connecting remotely.
        Console.writeConfig(dir, "{\"mode\": \"SOFT\", \"debugHud\": true}");
        String out = Console.run(dir, "client", "f3", "connect remote", "f3");
        // parts[1] is the local block, which starts with ")" because an enabled local config adds
        // no suffix; parts[2] is the remote block.
        String[] parts = out.split("Aluminum \\(0\\.3\\.0");
        assertTrue(parts[1].startsWith(")\nMode: SOFT -> Soft\nBehind: render 50% / simulation 60%\nEst. saved: ~"), out);
        assertTrue(parts[1].contains("Sodium: present"), out);
        assertTrue(parts[2].startsWith(" · online)\nServer side: the server decides\nLocal config: inactive on this server"), out);
        // The remote block stops after its two status lines, so no mode line follows.
        assertFalse(parts[2].contains("Mode:"), out);

        Console.writeConfig(dir, "{\"debugHud\": false}");
        assertFalse(Console.run(dir, "client", "f3").contains("Aluminum ("));
    }

    @Test
    void sodiumPageShowsAndAppliesOptions() throws Exception {
        // render_pct is refused as disabled under Auto, then accepted once the mode is custom.
        String out = Console.run(dir, "client", "sodium", "sodium aluminum:render_pct 40",
                "sodium aluminum:mode custom", "sodium aluminum:render_pct 40", "sodium");
        // The text inside the parentheses is matched as any non-space run, since the test does not
        // fix which preset Auto picks.
        assertTrue(out.matches("(?s).*\n   aluminum:mode  Preset: Auto \\(\\S+\\)\n.*"), out);
        assertTrue(out.contains("aluminum:render_pct  Rear render distance: 35%  (disabled)"), out);
        assertTrue(out.contains("Option aluminum:render_pct is disabled"), out);
        assertTrue(out.contains("aluminum:render_pct set to 40%"), out);
        assertTrue(out.contains("aluminum:render_pct  Rear render distance: 40%\n"), out);
        String config = config();
        assertTrue(config.contains("\"mode\": \"CUSTOM\"") && config.contains("\"renderPct\": 40"), config);

        // Without Sodium, the sodium command, the F3 block and the options screen each report it
        // missing.
        String absent = Console.run(dir, "client --no-sodium", "sodium", "f3", "video", "click 1", "screen");
        assertTrue(absent.contains("Sodium is not installed"), absent);
        assertTrue(absent.contains("Sodium: absent"), absent);
        assertTrue(absent.contains("| Sodium: no"), absent);
    }
}
