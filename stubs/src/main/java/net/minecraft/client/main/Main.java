// Stand-in for Minecraft's client: runs the mods' "main" and "client" entrypoints, then reads console
// lines from standard input until it ends. Text is shown plain, translation keys resolved.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.caffeinemc.mods.sodium.client.SodiumOptionsScreen;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_339;
import net.minecraft.class_340;
import net.minecraft.class_357;
import net.minecraft.class_437;
import net.minecraft.class_446;
import net.minecraft.class_4587;

public final class Main {
    private final class_310 client = new class_310();
    private final class_315 options = new class_315();

    private Main() {}

    /**
     * Ignores its arguments and reads console lines, while Minecraft's client main parses launch
     * options and opens a game window.
     */
    public static void main(String[] args) throws IOException {
        FabricLoader loader = FabricLoader.getInstance();
        // Runs the entrypoints itself, main before client, while in the real game Fabric Loader's
        // own hooks call them during startup.
        for (ModInitializer entry : loader.getEntrypoints("main", ModInitializer.class)) entry.onInitialize();
        for (ClientModInitializer entry : loader.getEntrypoints("client", ClientModInitializer.class))
            entry.onInitializeClient();
        Main main = new Main();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) main.run(line.trim().split(" +"));
        }
    }

    private static String plain(class_2561 text) {
        return plain(text.getString());
    }

    /** Without colour codes. */
    private static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    private void run(String[] w) {
        class_437 screen = client.field_1755;
        try {
            switch (w[0]) {
                case "video" -> client.method_1507(new class_446(screen, options));
                case "screen" -> show(screen);
                case "click" -> widget(screen, w[1]).press();
                case "drag" -> ((class_357) widget(screen, w[1])).setValue(Integer.parseInt(w[2]) / 100.0);
                case "esc" -> screen.method_25419();
                case "f3" -> new class_340(client).getRightText().forEach(l -> System.out.println(plain(l)));
                case "sodium" -> sodium(w);
                case "connect" -> client.connect(w[1].equals("local"));
                case "disconnect" -> client.disconnect();
                default -> System.out.println("Unknown console verb: " + w[0]);
            }
        } catch (RuntimeException e) {
            System.out.println("Cannot do: " + String.join(" ", w) + (screen == null ? " (no screen open)" : ""));
        }
    }

    private static class_339 widget(class_437 screen, String index) {
        return screen.field_22791.get(Integer.parseInt(index));
    }

    /** One frame of the open screen: its title, its numbered widgets, the text it draws. */
    private static void show(class_437 screen) {
        if (screen == null) {
            System.out.println("No screen open");
            return;
        }
        screen.drawn.clear();
        screen.method_25394(new class_4587(), 0, 0, 0f);
        System.out.println("== " + plain(screen.method_25440()) + " ==");
        List<class_339> widgets = screen.field_22791;
        for (int i = 0; i < widgets.size(); i++) System.out.println("[" + i + "] " + plain(widgets.get(i).method_25369()));
        screen.drawn.forEach(text -> System.out.println(plain(text)));
    }

    private static void sodium(String[] w) {
        if (!FabricLoader.getInstance().isModLoaded("sodium")) {
            System.out.println("Sodium is not installed");
            return;
        }
        SodiumOptionsScreen sodium = new SodiumOptionsScreen();
        if (w.length > 2) System.out.println(plain(sodium.change(w[1], w[2])));
        else sodium.lines().forEach(l -> System.out.println(plain(l)));
    }
}
