// Stand-in for Minecraft's Mth, written from the mod's own calls; not the real code.
package net.minecraft.util;

public class Mth {
    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    // The angle in [-180, 180) equal to the given one modulo 360.
    public static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    // Signed shortest turn from a to b.
    public static float degreesDifference(float a, float b) {
        return wrapDegrees(b - a);
    }

    // Turns current towards target by at most maxStep degrees, the short way round.
    public static float approachDegrees(float current, float target, float maxStep) {
        return current + clamp(degreesDifference(current, target), -maxStep, maxStep);
    }

    public static float rotLerp(float delta, float start, float end) {
        return start + delta * wrapDegrees(end - start);
    }
}
