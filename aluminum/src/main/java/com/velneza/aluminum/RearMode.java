package com.velneza.aluminum;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;

/** Auto, Custom and the fixed-percentage modes. */
public enum RearMode {
    AUTO("Auto", -1, -1),
    ULTRA_LIGHT("Ultra-Light", 65, 75),
    SOFT("Soft", 50, 60),
    BALANCED("Balanced", 35, 50),
    AGGRESSIVE("Aggressive", 20, 35),
    CUSTOM("Custom", -1, -1);

    // English label.
    private final String label;
    private final int renderPct;
    private final int simPct;

    RearMode(String label, int renderPct, int simPct) {
        this.label = label;
        this.renderPct = renderPct;
        this.simPct = simPct;
    }

    // Translation key, e.g. aluminum.mode.ultra_light.
    public String nameKey() {
        // Locale.ROOT keeps the lowercasing independent of the default locale.
        return "aluminum.mode." + name().toLowerCase(Locale.ROOT);
    }

    // Localized display name for UI.
    public class_2561 displayName() {
        return new class_2588(nameKey());
    }

    // Literal English label, needing no translation.
    public class_2561 nameWithFallback() {
        return new class_2585(label);
    }

    public String label() {
        return label;
    }

    /** Render percentage of this mode; -1 for modes without a fixed value. */
    public int renderPct() {
        return renderPct;
    }

    /** Simulation percentage of this mode; -1 for modes without a fixed value. */
    public int simPct() {
        return simPct;
    }

    /**
     * Returns fallback for a null name or one that matches no constant. Matching ignores case and
     * surrounding whitespace, so " soft " gives SOFT.
     */
    public static RearMode parse(String name, RearMode fallback) {
        if (name == null) return fallback;
        for (RearMode m : values()) {
            if (m.name().equalsIgnoreCase(name.trim())) return m;
        }
        return fallback;
    }

    /**
     * Cycles in declaration order and wraps, so CUSTOM goes back to AUTO.
     */
    public RearMode next() {
        RearMode[] order = {AUTO, ULTRA_LIGHT, SOFT, BALANCED, AGGRESSIVE, CUSTOM};
        for (int i = 0; i < order.length; i++) {
            if (order[i] == this) return order[(i + 1) % order.length];
        }
        // Reached only if a constant is missing from order.
        return AUTO;
    }
}
