/*
 * Starts the mod in a child JVM through the loader's Launcher with the test's classpath and a
 * chosen working directory, writes console lines to its stdin, and collects its merged output line
 * by line on a daemon thread. run covers a whole session; finish closes stdin, waits up to 120
 * seconds and joins the reader so the returned text is complete. writeConfig and config seed or
 * read config/aluminum.json under that directory, and map extracts the last chunk map printed.
 */
package com.velneza.aluminum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The mod started as the stand-in loader starts it (`Launcher server|client`), in its own JVM and
 * working directory, fed console lines; collects what it prints, logs included.
 */
final class Console {
    private final Process process;
    private final Writer in;
    /**
     * A StringBuffer, because the reader thread appends while the test thread reads it in await
     * and finish.
     */
    private final StringBuffer out = new StringBuffer();
    private final Thread reader;
    final Path dir;

    Console(Path dir, String... args) throws IOException {
        this.dir = dir;
        // The same java binary and classpath as the test JVM, so the child loads the same classes.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.Launcher"));
        command.addAll(List.of(args));
        // stderr is merged in, so log lines land in the same collected text.
        process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
            } catch (IOException ignored) {
                // the process ended
            }
        });
        // A daemon thread, so a reader still blocked on output cannot keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** Runs the whole session and returns everything printed. */
    static String run(Path dir, String side, String... lines) throws Exception {
        // The side string may carry flags: "client --no-sodium" becomes two arguments.
        Console console = new Console(dir, side.split(" "));
        for (String line : lines) console.send(line);
        return console.finish();
    }

    Console send(String line) throws IOException {
        // Flushed at once, so the child sees each line before the next one is written.
        in.write(line + "\n");
        in.flush();
        return this;
    }

    /** Waits until text has been printed. */
    void await(String text) throws InterruptedException {
        // Polls every 50 ms for up to 600 tries, about 30 seconds.
        for (int i = 0; i < 600 && out.indexOf(text) < 0; i++) Thread.sleep(50);
        if (out.indexOf(text) < 0) throw new AssertionError("never printed: " + text + "\n" + out);
    }

    String finish() throws Exception {
        in.close();
        // A child still running after 120 seconds is killed, which closes its output and lets the
        // join below return.
        if (!process.waitFor(120, TimeUnit.SECONDS)) process.destroyForcibly();
        reader.join();
        return out.toString();
    }

    String config() throws IOException {
        return Files.readString(dir.resolve("config/aluminum.json"));
    }

    static void writeConfig(Path dir, String json) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/aluminum.json"), json);
    }

    /** The map rows that `chunks` printed last, north first. */
    static List<String> map(String output) {
        List<String> rows = new ArrayList<>();
        for (String line : output.split("\n")) {
            // A line ending " chunks" that contains " holds " starts a new map and discards
            // earlier rows, so only the last map's 21-character rows remain.
            if (line.endsWith(" chunks") && line.contains(" holds ")) rows.clear();
            else if (line.matches("[#.]{21}")) rows.add(line);
        }
        return rows;
    }
}
