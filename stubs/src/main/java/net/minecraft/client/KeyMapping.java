// Stand-in for Minecraft's KeyMapping, written from the mod's own calls; not the real code.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

// Keeps its key and a count of presses not yet consumed; click(key) is how input reaches it.
public class KeyMapping {
    private static final Map<InputConstants.Key, KeyMapping> MAP = new HashMap<>();

    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.key = type.getOrCreate(keyCode);
        MAP.put(key, this);
    }

    public static void click(InputConstants.Key key) {
        KeyMapping mapping = MAP.get(key);
        if (mapping != null) {
            mapping.clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode != InputConstants.UNKNOWN.getValue() && key.getValue() == keyCode;
    }

    public boolean isActiveAndMatches(InputConstants.Key keyCode) {
        return keyCode != InputConstants.UNKNOWN && keyCode.equals(key);
    }
}
