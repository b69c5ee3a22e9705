/*
 * Turns items into flat textures for the autocrafter icons. getOrQueue returns a cached texture or
 * queues the item, and processPending renders one queued item per call into an offscreen 256×256
 * target and registers the pixels as a dynamic texture. tickCleanup releases textures not
 * requested for over a minute, and clearCache releases every texture and empties the queue. All
 * state sits in static fields with no locking, so every call must come from the render thread that
 * processPending's GL work requires.
 */
package com.zenlatec.simplelogistics.content.autocrafter.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class ItemRasterizerCache {
    /**
     * lastAccessed is refreshed on every cache hit and is the time tickCleanup measures disuse
     * from.
     */
    private static class CacheEntry {
        public final ResourceLocation texture;
        public long lastAccessed;

        public CacheEntry(ResourceLocation texture, long lastAccessed) {
            this.texture = texture;
            this.lastAccessed = lastAccessed;
        }
    }

    /**
     * Keyed by Item rather than ItemStack, so all stacks of one item share a single texture
     * rendered from a default stack.
     */
    private static final Map<Item, CacheEntry> CACHE = new HashMap<>();
    /**
     * Items render in queue order, and getOrQueue keeps duplicates out with a linear contains
     * check.
     */
    private static final Queue<Item> PENDING = new LinkedList<>();

    private static final long DISUSE_THRESHOLD_MS = 60000;
    private static long lastCleanupTime = 0;

    public static ResourceLocation getOrQueue(ItemStack stack) {
        // Empty stacks are never queued and always yield null.
        if (stack.isEmpty()) return null;
        Item item = stack.getItem();

        CacheEntry entry = CACHE.get(item);
        if (entry != null) {
            entry.lastAccessed = System.currentTimeMillis();
            return entry.texture;
        }

        // Allows at most one queue slot per item, so repeated misses across frames add nothing
        // more.
        if (!PENDING.contains(item)) {
            PENDING.add(item);
        }

        return null;
    }

    // Renders one queued item into an offscreen target and registers the result as a dynamic texture.
    public static void processPending() {
        if (PENDING.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        // The model is resolved against the level and player, so without them the method returns
        // early and the item stays queued.
        if (mc.level == null || mc.player == null) return;

        // The item leaves the queue here, before rendering, and is queued again only by a later
        // getOrQueue miss.
        Item item = PENDING.poll();
        ItemStack stack = new ItemStack(item);

        RenderTarget originalTarget = mc.getMainRenderTarget();
        int captureSize = 256;
        RenderTarget target = new TextureTarget(captureSize, captureSize, true, Minecraft.ON_OSX);
        // Alpha 0 in the clear color keeps pixels the item does not cover transparent in the
        // captured image.
        target.setClearColor(0.5F, 0.5F, 0.5F, 0.0F);
        target.clear(Minecraft.ON_OSX);
        target.bindWrite(true);
        RenderSystem.viewport(0, 0, captureSize, captureSize);
        RenderSystem.backupProjectionMatrix();

        // The ortho view maps 32×32 units onto 256 pixels, so one unit is 8 pixels. Top is 0 and
        // bottom is 32, so Y points down, and the depth range contains the item at z 150.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0.0F, 32.0F, 32.0F, 0.0F, -1000.0F, 3000.0F), VertexSorting.ORTHOGRAPHIC_Z);
        RenderSystem.getModelViewStack().pushMatrix();
        RenderSystem.getModelViewStack().identity();
        RenderSystem.applyModelViewMatrix();

        BakedModel model = mc.getItemRenderer().getModel(stack, mc.level, mc.player, 0);
        if (model.usesBlockLight()) {
            Lighting.setupFor3DItems();
        } else {
            Lighting.setupForFlatItems();
        }

        PoseStack poseStack = new PoseStack();
        poseStack.translate(16.0F, 16.0F, 150.0F);
        // Centers the item in the 32-unit view and scales it by 16. The negative Y scale counters
        // the downward Y of the projection.
        poseStack.scale(16.0F, -16.0F, 16.0F);

        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        mc.getItemRenderer().renderStatic(stack, ItemDisplayContext.GUI, 15728880, OverlayTexture.NO_OVERLAY, poseStack, bufferSource, mc.level, 0);
        // Flushes the buffered geometry into the bound offscreen target before its pixels are read
        // back.
        bufferSource.endBatch();

        NativeImage image = new NativeImage(captureSize, captureSize, false);
        RenderSystem.bindTexture(target.getColorTextureId());
        // Copies mip level 0 of the target's color texture into the image that becomes the
        // DynamicTexture's pixels.
        image.downloadTexture(0, false);

        // The offscreen target is destroyed only after its pixels are copied. The main target,
        // viewport, model-view and projection are then restored in reverse of setup.
        target.destroyBuffers();
        originalTarget.bindWrite(true);
        RenderSystem.viewport(0, 0, mc.getWindow().getWidth(), mc.getWindow().getHeight());
        RenderSystem.getModelViewStack().popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
        Lighting.setupForEntityInInventory();

        DynamicTexture dynamicTexture = new DynamicTexture(image);
        // System.nanoTime gives each registration a distinct name, so re-rendering an item after
        // cleanup does not reuse an earlier location.
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("simplelogistics", "rasterized_item_" + System.nanoTime());
        mc.getTextureManager().register(location, dynamicTexture);

        CACHE.put(item, new CacheEntry(location, System.currentTimeMillis()));
    }

    public static void clearCache() {
        Minecraft mc = Minecraft.getInstance();
        for (CacheEntry entry : CACHE.values()) {
            // Each texture is released before the map is cleared; clearing first would lose the
            // references while the textures stayed registered.
            mc.getTextureManager().release(entry.texture);
        }
        CACHE.clear();
        PENDING.clear();
    }

    public static void tickCleanup() {
        long currentTime = System.currentTimeMillis();

        // Scans at most once per 5000 ms however often it is called. The first call always scans
        // because lastCleanupTime starts at 0.
        if (currentTime - lastCleanupTime < 5000) return;
        lastCleanupTime = currentTime;

        Minecraft mc = Minecraft.getInstance();
        Iterator<Map.Entry<Item, CacheEntry>> iterator = CACHE.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Item, CacheEntry> mapEntry = iterator.next();
            CacheEntry entry = mapEntry.getValue();

            // An entry last hit at 0 ms is released at the first scan after 60000 ms, which is up
            // to about 65 s when scans run every 5 s.
            if (currentTime - entry.lastAccessed > DISUSE_THRESHOLD_MS) {
                mc.getTextureManager().release(entry.texture);
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the entry set.
                iterator.remove();
            }
        }
    }
}
