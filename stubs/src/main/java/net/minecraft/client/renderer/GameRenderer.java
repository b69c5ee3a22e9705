// Stand-in for Minecraft's GameRenderer, written from the mod's own calls; not the real code.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance SHADER = new ShaderInstance();
    private final Camera mainCamera = new Camera();

    public static ShaderInstance getPositionTexShader() {
        return SHADER;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return SHADER;
    }

    public static ShaderInstance getPositionColorShader() {
        return SHADER;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }
}
