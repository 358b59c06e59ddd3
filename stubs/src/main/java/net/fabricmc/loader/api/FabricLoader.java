// Stand-in for the Fabric loader's FabricLoader: answers from the mods whose fabric.mod.json lies on
// the class path, plus the built-in ones the launcher names, and from the side it was started as.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {

    private static FabricLoader instance;

    private final EnvType env;
    private final ClassLoader gameLoader;
    private final Map<String, Mod> mods = new LinkedHashMap<>();

    private FabricLoader(EnvType env, ClassLoader gameLoader) {
        this.env = env;
        this.gameLoader = gameLoader;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    /** Reads every fabric.mod.json on the class path; builtIn are id=version pairs of the host's own mods. */
    public static FabricLoader start(EnvType env, ClassLoader gameLoader, String... builtIn) throws Exception {
        FabricLoader loader = new FabricLoader(env, gameLoader);
        for (String idVersion : builtIn) {
            String[] parts = idVersion.split("=");
            loader.mods.put(parts[0], new Mod(parts[0], parts[1], new JsonObject()));
        }
        for (URL url : Collections.list(gameLoader.getResources("fabric.mod.json"))) {
            try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                Mod mod = new Mod(json.get("id").getAsString(), json.get("version").getAsString(), json);
                loader.mods.put(mod.id, mod);
            }
        }
        instance = loader;
        return loader;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Collection<ModContainer> getAllMods() {
        return new ArrayList<>(mods.values());
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public EnvType getEnvironmentType() {
        return env;
    }

    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    /** The mixin configs that the loaded mods name. */
    public List<String> mixinConfigs() {
        List<String> out = new ArrayList<>();
        for (Mod mod : mods.values()) {
            if (mod.json.has("mixins"))
                mod.json.getAsJsonArray("mixins").forEach(e -> out.add(e.getAsString()));
        }
        return out;
    }

    /** Instantiates, through the game class loader, every entrypoint declared under key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Mod mod : mods.values()) {
            JsonObject entrypoints = mod.json.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                try {
                    Class<?> c = Class.forName(e.getAsString(), true, gameLoader);
                    out.add(type.cast(c.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("Cannot create entrypoint " + e + " of " + mod.id, ex);
                }
            }
        }
        return out;
    }

    private record Mod(String id, String version, JsonObject json) implements ModContainer, ModMetadata, Version {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Version getVersion() {
            return this;
        }

        @Override
        public String getFriendlyString() {
            return version;
        }
    }
}
