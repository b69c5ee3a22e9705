// Stand-in for Minecraft's BlockBehaviour, written from the mod's own calls; not the real code.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    public BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return properties.isAir ? Shapes.empty() : Shapes.block(); }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
    }

    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) { return state.getShape(level, pos); }
    protected boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) { return false; }
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }
    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) { return state.isSolidRender(level, pos) ? 15 : (propagatesSkylightDown(state, level, pos) ? 0 : 1); }
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) { return !Block.isShapeFullBlock(state.getShape(level, pos)) && state.getFluidState().isEmpty(); }
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) { return Block.isShapeFullBlock(state.getCollisionShape(level, pos, CollisionContext.empty())) ? 0.2F : 1.0F; }
    /**
     * This is always 0, because these Properties have no light level. In Minecraft the value comes
     * from the light level the properties give each state.
     */
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) { return 0; }
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, Entity entity) { return properties.soundType; }
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) { return properties.explosionResistance; }

    // Ticks of mining with the right tool (or any tool, when none is required) take hardness * 30.
    public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = properties.destroyTime;
        if (hardness < 0) return 0.0F;
        if (hardness == 0) return 1.0F;
        boolean canHarvest = !properties.requiresCorrectToolForDrops || player.getMainHandItem().isCorrectToolForDrops(state);
        // The numerator is fixed at 1, where Minecraft uses the player's dig speed (tool,
        // enchantments, effects), so any item mines as fast as a bare hand here. For example,
        // stone with hardness 1.5 and the right tool gives 1 / 1.5 / 30 ≈ 0.022 per tick, which is
        // 45 ticks; without the right tool it gives 1 / 1.5 / 100, which is 150 ticks.
        return 1.0F / hardness / (canHarvest ? 30 : 100);
    }

    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) { return null; }

    // Loot tables are not read here: a block drops itself as an item, as the plain tables do.
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // Every block therefore drops itself: stone gives stone, grass block gives grass block,
        // and iron ore gives iron ore. Minecraft's tables give cobblestone, dirt and raw iron for
        // these.
        ItemStack stack = new ItemStack(state.getBlock());
        return stack.isEmpty() ? List.of() : List.of(stack);
    }

    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return state; }
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {}

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean isMoving) {}
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) { return false; }
    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }
    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean requiresCorrectToolForDrops;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean isAir;
        SoundType soundType = SoundType.STONE;
        Function<BlockState, MapColor> mapColor = state -> MapColor.NONE;

        public static Properties of() { return new Properties(); }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties from = block.properties, copy = new Properties();
            copy.destroyTime = from.destroyTime;
            copy.explosionResistance = from.explosionResistance;
            copy.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            copy.hasCollision = from.hasCollision;
            copy.canOcclude = from.canOcclude;
            copy.replaceable = from.replaceable;
            copy.isAir = from.isAir;
            copy.soundType = from.soundType;
            copy.mapColor = from.mapColor;
            return copy;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) { return strength(strength, strength); }
        public Properties sound(SoundType soundType) { this.soundType = soundType; return this; }
        public Properties noOcclusion() { this.canOcclude = false; return this; }
        public Properties noCollission() { this.hasCollision = false; this.canOcclude = false; return this; }
        public Properties requiresCorrectToolForDrops() { this.requiresCorrectToolForDrops = true; return this; }
        public Properties replaceable() { this.replaceable = true; return this; }
        public Properties air() { this.isAir = true; return this; }
        // The stand-in caches no shapes, so there is nothing to turn off.
        public Properties dynamicShape() { return this; }
        public Properties mapColor(MapColor color) { this.mapColor = state -> color; return this; }
        public Properties mapColor(Function<BlockState, MapColor> color) { this.mapColor = color; return this; }
    }
}
