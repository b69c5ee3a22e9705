// Stand-in for Minecraft's LevelChunk, written from the mod's own calls; not the real code.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

// A 16x16 column of the level: the states that are not air and the block entities.
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Map<BlockPos, BlockState> states = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    // Returns the state that was there.
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        // Unlike Minecraft, setting the state already there still returns it rather than null, and
        // no onRemove or onPlace callback runs.
        BlockState old = state.isAir() ? states.remove(pos) : states.put(pos.immutable(), state);
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public Map<BlockPos, BlockState> getBlockStates() { return states; }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
    public Set<BlockPos> getBlockEntitiesPos() { return blockEntities.keySet(); }

    // Returns the block entity that was there.
    public BlockEntity putBlockEntity(BlockEntity blockEntity) { return blockEntities.put(blockEntity.getBlockPos(), blockEntity); }
    public BlockEntity removeBlockEntity(BlockPos pos) { return blockEntities.remove(pos); }

    @Override
    public int getMinBuildHeight() { return level.getMinBuildHeight(); }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--) {
            if (states.containsKey(pos.set(x, y, z))) return y + 1;
        }
        return level.getMinBuildHeight();
    }
}
