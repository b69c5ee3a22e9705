// Stand-in for Minecraft's ItemEntity (a dropped stack), written from the mod's own calls; not the real code.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final EntityType<ItemEntity> TYPE = EntityType.Builder.<ItemEntity>of(null, MobCategory.MISC)
            .sized(0.25F, 0.25F).build("item");

    private ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(TYPE, level);
        setPos(x, y, z);
        this.item = stack;
    }

    public ItemStack getItem() {
        return item;
    }

    // Nothing picks stacks up in the stand-in, so it keeps no pick-up target or delay.
    public void setTarget(UUID target) {
    }

    public void setNoPickUpDelay() {
    }

    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }
}
