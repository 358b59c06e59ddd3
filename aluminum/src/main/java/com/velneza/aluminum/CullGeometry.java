/*
 * Decides culling for an offset (px, pz) from the player. Points within max(near, R*ratio)+margin
 * are kept; beyond that, a rear point is culled only past RearMath.effectiveRadius plus margin.
 */
package com.velneza.aluminum;

/**
 * Side-effect-free cull geometry.  Inputs are primitive values, so no live
 * Minecraft state is touched.
 */
final class CullGeometry {
    private CullGeometry() {}

    static boolean cull(double px, double pz, float yaw, double renderDistance, double ratio,
                        double near, double margin, boolean rearOnly) {
        double distance2 = px * px + pz * pz;
        double minDistance = Math.max(near, renderDistance * ratio) + margin;
        if (distance2 <= minDistance * minDistance) return false;

        double yawRad = Math.toRadians(yaw);
        // Dot product with the reversed forward vector, so 1 means dead behind; min(1.0) clips
        // rounding overshoot.
        double behind = (px * Math.sin(yawRad) - pz * Math.cos(yawRad)) / Math.sqrt(distance2);
        if (rearOnly && behind <= RearMath.BEHIND_START) return false;

        double effective = RearMath.effectiveRadius(renderDistance, ratio, Math.min(1.0, behind));
        minDistance = Math.max(near, effective) + margin;
        return distance2 > minDistance * minDistance;
    }
}
