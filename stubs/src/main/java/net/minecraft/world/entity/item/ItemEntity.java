// Stand-in for Minecraft's ItemEntity (a dropped stack), written from the mod's own calls; not the real code.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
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
    private int pickupDelay;
    // The only entity that may pick the stack up, or null for anyone.
    private UUID target;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(TYPE, level);
        setPos(x, y, z);
        this.item = stack;
        this.pickupDelay = 10;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setTarget(UUID target) {
        this.target = target;
    }

    public void setNoPickUpDelay() {
        this.pickupDelay = 0;
    }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        if (item.isEmpty()) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
