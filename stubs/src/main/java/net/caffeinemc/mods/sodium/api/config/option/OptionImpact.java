// Stand-in for Sodium's config API: OptionImpact.
package net.caffeinemc.mods.sodium.api.config.option;

public enum OptionImpact {
    LOW,
    MEDIUM,
    HIGH
}
