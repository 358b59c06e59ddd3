// Stand-in for Minecraft's LightingProvider (intermediary class_3227); the stand-in has no light data.
package net.minecraft;

public class class_3227 {
}
