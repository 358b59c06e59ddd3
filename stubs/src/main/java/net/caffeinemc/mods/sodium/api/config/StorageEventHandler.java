// Stand-in for Sodium's config API: StorageEventHandler, run after an option's value was applied.
package net.caffeinemc.mods.sodium.api.config;

@FunctionalInterface
public interface StorageEventHandler {
    void afterSave();
}
