// Stand-in for Minecraft's I18n (intermediary class_1074): en_us.json of every loaded mod and of the
// game itself, with %s arguments filled in; an unknown key stands for itself.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * Unlike vanilla I18n, reads only en_us.json files found through the class loader and ignores the
 * selected language and resource packs.
 */
public final class class_1074 {
    private static Map<String, String> table;

    private class_1074() {}

    /** translate */
    public static String method_4662(String key, Object... args) {
        String pattern = table().getOrDefault(key, key);
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            values[i] = args[i] instanceof class_2561 text ? text.getString() : args[i];
        try {
            return String.format(Locale.ROOT, pattern, values);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    private static synchronized Map<String, String> table() {
        if (table != null) return table;
        table = new HashMap<>();
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        if (FabricLoader.getInstance() != null)
            for (ModContainer mod : FabricLoader.getInstance().getAllMods()) namespaces.add(mod.getMetadata().getId());
        try {
            for (String namespace : namespaces) {
                String name = "assets/" + namespace + "/lang/en_us.json";
                for (URL url : Collections.list(class_1074.class.getClassLoader().getResources(name))) {
                    try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(in).getAsJsonObject().entrySet()
                                .forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return table;
    }
}
