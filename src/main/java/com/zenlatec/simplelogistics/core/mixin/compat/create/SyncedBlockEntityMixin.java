package com.zenlatec.simplelogistics.core.mixin.compat.create;

import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Create block entities call SyncedBlockEntity#sendData when their data is synced.
 * This Mixin hooks the start of sendData on the server and notifies the pipe network
 * of an inventory update at that position.
 *
 * It is installed on the SyncedBlockEntity base class, affecting all Create
 * BlockEntities that call sendData.
 */
@Mixin(targets = "com.simibubi.create.foundation.blockEntity.SyncedBlockEntity", remap = false)
public abstract class SyncedBlockEntityMixin extends BlockEntity {
    /**
     * Only lets the class extend BlockEntity and compile. It is never called.
     */
    public SyncedBlockEntityMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * HEAD runs before Create's sync proceeds. It notifies the pipe network on every sendData
     * call, including calls not caused by inventory changes.
     */
    @Inject(method = "sendData", at = @At("HEAD"))
    private void simpleLogistics$onCreateSendData(CallbackInfo ci) {
        Level level = this.getLevel();
        BlockPos pos = this.getBlockPos();
        // Level is null before the block entity is placed. Client-side calls are skipped, so only
        // the server network is notified.
        if (level != null && !level.isClientSide()) {
            PipeNetwork.notifyInventoryUpdateFromMixin(level, pos);
        }
    }
}
