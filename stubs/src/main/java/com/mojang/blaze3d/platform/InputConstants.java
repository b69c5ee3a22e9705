// Stand-in for Blaze3D's InputConstants, written from the mod's own calls; not the real code.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_LALT = 342;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_RCONTROL = 345;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /** The keys held down; no native window here, so the host's input sets them. */
    public static final Set<Integer> HELD = new HashSet<>();

    /**
     * Reads HELD and ignores the window handle, unlike the real class, which asks GLFW for the
     * key's state.
     */
    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
