package com.velneza.aluminum;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * Back-culling aggressiveness presets.
 *
 * <p>Each preset stores its own pair of render and simulation percentages. {@link #CUSTOM}
 * uses user-set values from config; {@link #AUTO} picks a fixed preset based on detected
 * hardware.
 */
public enum RearMode {
    /**
     * -1 means the mode has no fixed pair of its own. Its effective percentages come from
     * elsewhere.
     */
    AUTO("Auto", -1, -1),
    ULTRA_LIGHT("Ultra-Light", 65, 75),
    SOFT("Soft", 50, 60),
    BALANCED("Balanced", 35, 50),
    AGGRESSIVE("Aggressive", 20, 35),
    CUSTOM("Custom", -1, -1);

    private final String label;
    private final int renderPct;
    private final int simPct;

    RearMode(String label, int renderPct, int simPct) {
        this.label = label;
        this.renderPct = renderPct;
        this.simPct = simPct;
    }

    /** Translation key: "aluminum.mode.ultra_light", etc. */
    public String nameKey() {
        // Locale.ROOT keeps keys stable under locales with special case rules, such as
        // dotted/dotless I.
        return "aluminum.mode." + this.name().toLowerCase(Locale.ROOT);
    }

    /** Localized preset name. */
    public Component displayName() {
        return Component.m_237115_(this.nameKey());
    }

    /** Same as {@link #displayName()} but with explicit English fallback. */
    public Component nameWithFallback() {
        // The English label is shown when the translation key is missing.
        return Component.m_264568_(this.nameKey(), label);
    }

    /** Plain English label. */
    public String label() { return label; }

    public int renderPct() { return renderPct; }
    public int simPct() { return simPct; }

    public static RearMode parse(String name, RearMode fallback) {
        if (name == null) return fallback;
        for (RearMode m : values()) {
            // Matching is case-insensitive and ignores surrounding spaces, so " balanced " parses
            // as BALANCED.
            if (m.name().equalsIgnoreCase(name.trim())) return m;
        }
        return fallback;
    }

    /** Cycle to the next mode, wrapping from CUSTOM back to AUTO. */
    public RearMode next() {
        // The cycle order comes from this array, not from declaration order. A new constant must
        // be added here too.
        RearMode[] all = {AUTO, ULTRA_LIGHT, SOFT, BALANCED, AGGRESSIVE, CUSTOM};
        for (int i = 0; i < all.length; i++) {
            if (all[i] == this) return all[(i + 1) % all.length];
        }
        // Reached only by a constant missing from the array, which restarts the cycle at AUTO.
        return AUTO;
    }
}
