// Stand-in for Minecraft's Camera, written from the mod's own calls; not the real code.
package net.minecraft.client;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

// setup, the setters, move, getMaxZoom and detached are what the mod's camera mixin targets.
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean detached;

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPerson, float partialTick) {
        this.detached = detached;
        if (entity != null) {
            setRotation(entity.getYRot(), entity.getXRot());
            Vec3 eye = entity.getEyePosition();
            setPosition(eye.x, eye.y, eye.z);
        }
    }

    protected void setPosition(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    // Moves along the view: forward, up and sideways in blocks.
    protected void move(float forward, float up, float side) {
        Vector3f offset = new Vector3f(side, up, -forward).rotate(rotation());
        this.position = new Vec3(position.x + offset.x, position.y + offset.y, position.z + offset.z);
    }

    // No collision here, so the whole distance is free.
    protected float getMaxZoom(float startingDistance) {
        return startingDistance;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public Quaternionf rotation() {
        return new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), (float) Math.toRadians(-xRot), 0);
    }
}
