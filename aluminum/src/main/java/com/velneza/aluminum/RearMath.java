package com.velneza.aluminum;

/**
 * Pure geometry for rear blending, free of Minecraft classes. The math: a
 * chunk at angle theta *behind* the player (away from the view direction) is
 * simulated only out to
 *
 * <pre>
 *   effectiveRadius(theta) = R * (1 + (ratio - 1) * smooth(strength(theta)))
 * </pre>
 *
 * which falls smoothly from the full radius R (front/side, strength = 0) to
 * R * ratio (dead behind, strength = 1).
 */
public final class RearMath {

    /** strength starts ramping above this (0 = front half, 1 = dead behind). */
    public static final double BEHIND_START = 0.35;

    /** View radius used by {@link #estimateSaved(double)} (8 chunks). */
    public static final double ESTIMATE_RADIUS = 128.0;

    private RearMath() {}

    /**
     * Rear-ness of a point relative to a facing direction.
     *
     * @param yawDeg player yaw in degrees (Minecraft: forward = (-sin, cos))
     * @param dx     target x - player x
     * @param dz     target z - player z
     * @return 0 = front/side, 1 = dead behind, 0..1 in between
     */
    public static double behindness(float yawDeg, double dx, double dz) {
        double len = Math.hypot(dx, dz);
        if (len < 1.0e-6) return 0.0; // standing on it — never rear
        double yawRad = Math.toRadians(yawDeg);
        double fx = -Math.sin(yawRad);
        double fz = Math.cos(yawRad);
        double dot = (dx * fx + dz * fz) / len; // +1 dead ahead, -1 dead behind
        // The whole front half clamps to 0.
        return Math.max(0.0, Math.min(1.0, -dot));
    }

    /** Monotonic smooth ramp 0..1 → 0..1 (smoothstep). */
    public static double smooth(double t) {
        double x = Math.max(0.0, Math.min(1.0, t));
        // E.g. t = 0.25 gives 0.15625 and t = 0.5 gives 0.5.
        return x * x * (3.0 - 2.0 * x);
    }

    /**
     * How far along the ray toward a target chunk will it still be simulated.
     *
     * @param fullRadiusBlocks R
     * @param ratio            rear ratio
     * @param behind           behindness in [0,1] for that chunk
     * @return effective radius in blocks (never below {@link #minKeep})
     */
    public static double effectiveRadius(double fullRadiusBlocks, double ratio, double behind) {
        // E.g. R = 128, ratio 0.5: behind 1 gives 64, and behind 0.675 (t = 0.5) gives 128 * 0.75
        // = 96.
        if (behind <= BEHIND_START) return fullRadiusBlocks;
        double t = (behind - BEHIND_START) / (1.0 - BEHIND_START);
        double r = fullRadiusBlocks * (1.0 + (ratio - 1.0) * smooth(t));
        return Math.max(minKeep(ratio, fullRadiusBlocks), r);
    }

    /**
     * Minimum keep distance while blending: 24 blocks plus a quarter of the
     * rear radius, capped at the full radius.
     */
    private static double minKeep(double ratio, double fullRadiusBlocks) {
        // E.g. R = 128, ratio 0.1: 24 + 3.2 = 27.2, which exceeds the rear radius of 12.8 and so
        // wins.
        return Math.min(fullRadiusBlocks, 24.0 + fullRadiusBlocks * ratio * 0.25);
    }

    /** True when the chunk centre lies beyond the effective radius in its direction. */
    public static boolean cull(double px, double pz, float yaw, int cx, int cz,
                               double fullRadiusBlocks, double ratio) {
        double tx = cx * 16.0 + 8.0;
        double tz = cz * 16.0 + 8.0;
        double dx = tx - px;
        double dz = tz - pz;
        double dist = Math.hypot(dx, dz);
        double behind = behindness(yaw, dx, dz);
        return dist > effectiveRadius(fullRadiusBlocks, ratio, behind);
    }

    /**
     * Hysteresis companion to {@link #cull}: the same test against an
     * effective radius enlarged by 6 %.
     */
    public static boolean cullHard(double px, double pz, float yaw, int cx, int cz,
                                   double fullRadiusBlocks, double ratio) {
        double tx = cx * 16.0 + 8.0;
        double tz = cz * 16.0 + 8.0;
        double dx = tx - px;
        double dz = tz - pz;
        double dist = Math.hypot(dx, dz);
        double behind = behindness(yaw, dx, dz);
        // A chunk lying between the two radii is culled by cull but not by cullHard.
        return dist > effectiveRadius(fullRadiusBlocks, ratio, behind) * 1.06;
    }

    /** Estimated fraction of work saved by a given ratio, using 64
     *  samples around the player. */
    public static double estimateSaved(double ratio) {
        return estimateSaved(ratio, ESTIMATE_RADIUS);
    }

    /**
     * Estimated fraction of work saved by a given ratio at a given radius.
     * Area of the annulus between full circle and the blended shape,
     * relative to full circle.
     */
    public static double estimateSaved(double ratio, double fullRadiusBlocks) {
        // A ratio of 1 or more never shrinks the radius, so nothing is saved.
        if (ratio >= 1.0) return 0.0;
        double totalArea = 0.0;
        int samples = 64;
        for (int i = 0; i < samples; i++) {
            double theta = Math.PI * 2.0 * i / samples;
            // behind = 1 when cos(theta) = -1
            double behind = Math.max(0.0, -Math.cos(theta));
            double r = effectiveRadius(fullRadiusBlocks, ratio, behind);
            // Area is proportional to r², so the mean r² over 64 angles divided by R² gives the
            // kept fraction.
            totalArea += r * r;
        }
        double full = fullRadiusBlocks * fullRadiusBlocks;
        double saved = 1.0 - (totalArea / samples) / full;
        return Math.max(0.0, Math.min(1.0, saved));
    }
}
