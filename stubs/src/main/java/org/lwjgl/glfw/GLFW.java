// Stand-in for LWJGL's GLFW binding (the window and input library), written from the mod's own calls; not the real
// code. The host has no native window: the key codes the mod reads, and the input modes set on a window, which are
// kept by its handle.
package org.lwjgl.glfw;

import java.util.HashMap;
import java.util.Map;

public final class GLFW {
    public static final int GLFW_KEY_A = 65;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_ENTER = 257;
    public static final int GLFW_KEY_RIGHT = 262;
    public static final int GLFW_KEY_LEFT = 263;
    public static final int GLFW_KEY_KP_ENTER = 335;
    public static final int GLFW_CURSOR = 0x00033001;
    public static final int GLFW_CURSOR_NORMAL = 0x00034001;
    public static final int GLFW_CURSOR_DISABLED = 0x00034003;

    private static final Map<Long, Map<Integer, Integer>> INPUT_MODES = new HashMap<>();

    private GLFW() {
    }

    public static void glfwSetInputMode(long window, int mode, int value) {
        INPUT_MODES.computeIfAbsent(window, w -> new HashMap<>()).put(mode, value);
    }

    // A window's cursor is normal until it is set otherwise.
    public static int glfwGetInputMode(long window, int mode) {
        return INPUT_MODES.getOrDefault(window, Map.of()).getOrDefault(mode, mode == GLFW_CURSOR ? GLFW_CURSOR_NORMAL : 0);
    }
}
