// Stand-in for Minecraft's Text (intermediary class_2561).
package net.minecraft;

public interface class_2561 {
    /** The plain text, translation keys resolved. */
    String getString();

    /** literal */
    static class_5250 method_43470(String text) {
        return new class_2585(text);
    }

    /** translatable */
    static class_5250 method_43471(String key) {
        return new class_2588(key);
    }

    /** translatable with arguments */
    static class_5250 method_43469(String key, Object... args) {
        return new class_2588(key, args);
    }
}
