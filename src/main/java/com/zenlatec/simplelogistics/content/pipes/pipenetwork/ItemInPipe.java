/*
 * Models one stack travelling through pipes as a start position plus a byte path of steps, with a
 * float progress whose integer part is the index of the block the item is in. tickServer advances
 * progress at the speed of the pipe at the current position, and tickClient predicts the same
 * motion locally, stopping at blocks that cannot take the item. syncFromServer corrects the client
 * copy from server data. The current block, final destination and render position are all found by
 * walking the steps from startPos. State is kept in NBT through save and the tag constructor, and
 * sent over the network through STREAM_CODEC.
 */
package com.zenlatec.simplelogistics.content.pipes.pipenetwork;

import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public class ItemInPipe {

    /**
     * Pipe type id per pipe block, filled lazily by tickClient from the block's registry path;
     * entries are never removed.
     */
    private static final Map<Block, Byte> BLOCK_TYPE_CACHE = new ConcurrentHashMap<>();

    // Step layout: low 3 bits hold the direction, the next 3 bits the pipe type
    public static byte encodeStep(Direction dir, byte pipeType) {
        // Example: EAST has data value 5, so with pipe type 2 the step is 5 | (2 << 3) = 21. Pipe
        // types above 7 keep only their low three bits, and the top two bits of the byte stay
        // zero.
        return (byte) ((dir.get3DDataValue() & 0x7) | ((pipeType & 0x7) << 3));
    }

    public static Direction decodeDirection(byte step) {
        // Masks off the pipe type bits, so step 21 decodes to data value 5 (EAST).
        return Direction.from3DDataValue(step & 0x7);
    }

    public static byte decodePipeType(byte step) {
        // The mask also drops any sign bits from the byte shift; step 21 gives pipe type 2.
        return (byte) ((step >> 3) & 0x7);
    }

    /**
     * Wire order is transit id, optional stack, start position, run-length path, progress, waiting
     * flag and extraction direction, and the decoder reads in exactly this order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemInPipe> STREAM_CODEC = StreamCodec.of(
            (buf, item) -> {
                buf.writeUUID(item.transitId);
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, item.stack);
                buf.writeBlockPos(item.startPos);

                // Path is written run-length encoded as (count, value) pairs
                int totalSize = item.path.length;
                // Example: path [21, 21, 21, 1, 1] writes size 5, then the pairs (3, 21) and (2,
                // 1); an empty path writes only the size 0.
                buf.writeVarInt(totalSize);

                if (totalSize > 0) {
                    byte current = item.path[0];
                    int count = 1;
                    for (int i = 1; i < totalSize; i++) {
                        if (item.path[i] == current) {
                            count++;
                        } else {
                            buf.writeVarInt(count);
                            buf.writeByte(current);
                            current = item.path[i];
                            count = 1;
                        }
                    }
                    buf.writeVarInt(count);
                    buf.writeByte(current);
                }

                buf.writeFloat(item.progress);
                buf.writeBoolean(item.waiting);

                // A null extraction direction goes out as DOWN, so a decoded item never has a null
                // one.
                buf.writeEnum(item.extractionDir != null ? item.extractionDir : Direction.DOWN);
            },
            buf -> {
                UUID transitId = buf.readUUID();
                ItemStack stack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                BlockPos startPos = buf.readBlockPos();

                int totalSize = buf.readVarInt();
                byte[] path = new byte[totalSize];
                int index = 0;

                // Each (count, value) pair is expanded back into the array until totalSize bytes
                // are filled.
                while (index < totalSize) {
                    int count = buf.readVarInt();
                    byte val = buf.readByte();
                    for (int i = 0; i < count; i++) {
                        path[index++] = val;
                    }
                }

                float progress = buf.readFloat();
                boolean waiting = buf.readBoolean();
                Direction extDir = buf.readEnum(Direction.class);

                // Goes through the private constructor, so cooldown and client timing fields start
                // at their defaults.
                return new ItemInPipe(transitId, stack, startPos, path, progress, waiting, extDir);
            }
    );

    private final UUID transitId;
    private ItemStack stack;
    private final BlockPos startPos;
    /**
     * Not final because setPath and syncFromServer replace it; both reset the three position
     * caches below.
     */
    private byte[] path;
    private final Direction extractionDir;

    /**
     * Progress 2.4 means the item is 40% of the way through the block reached after two steps.
     */
    private float progress;
    /**
     * Progress at the start of the last client tick; getVisualPosition interpolates from it to
     * progress.
     */
    private float prevProgress;
    private boolean waiting;
    private boolean pendingRemoval;
    private int insertionCooldown = 0;
    private long lastClientUpdateTime;
    private ChunkPos currentClientChunk;

    /**
     * Memo for getCurrentPos, valid only for cachedProgressIndex; -1 marks it empty.
     */
    private BlockPos cachedCurrentPos = null;
    private int cachedProgressIndex = -1;
    private BlockPos cachedFinalDest = null;

    /**
     * Set through setServerWaitState or syncFromServer; tickClient stops the item at
     * serverTargetProgress while serverWaiting is true.
     */
    private boolean serverWaiting = false;
    private float serverTargetProgress = -1.0f;

    public ItemInPipe(UUID transitId, ItemStack stack, BlockPos startPos, byte[] path, Direction extractionDir, float startingProgress) {
        this.transitId = transitId;
        this.stack = stack;
        this.startPos = startPos;
        this.path = path;
        this.extractionDir = extractionDir;
        this.progress = startingProgress;
        this.prevProgress = startingProgress;
        this.waiting = false;
        this.pendingRemoval = false;
    }

    private ItemInPipe(UUID transitId, ItemStack stack, BlockPos startPos, byte[] path, float progress, boolean waiting, Direction extractionDir) {
        this.transitId = transitId;
        this.stack = stack;
        this.startPos = startPos;
        this.path = path;
        this.progress = progress;
        this.waiting = waiting;
        this.extractionDir = extractionDir;
        this.prevProgress = progress;
        this.pendingRemoval = false;
    }

    /**
     * Reads the keys written by save. A missing TransitId gets a fresh random id, and a missing
     * ExtDir is taken as the opposite of the first step's direction, or DOWN for an empty path.
     */
    public ItemInPipe(CompoundTag tag, HolderLookup.Provider provider) {
        this.transitId = tag.hasUUID("TransitId") ?
                tag.getUUID("TransitId") : UUID.randomUUID();
        this.stack = ItemStack.parseOptional(provider, tag.getCompound("Stack"));
        this.startPos = BlockPos.of(tag.getLong("StartPos"));
        this.path = tag.getByteArray("Path");
        this.progress = tag.getFloat("Progress");
        this.prevProgress = this.progress;
        this.waiting = tag.getBoolean("Waiting");
        this.insertionCooldown = tag.getInt("Cooldown");
        if (tag.contains("ExtDir")) {
            this.extractionDir = Direction.from3DDataValue(tag.getInt("ExtDir"));
        } else {
            this.extractionDir = path.length == 0 ? Direction.DOWN : decodeDirection(path[0]).getOpposite();
        }
    }

    /**
     * Per tick, progress grows by speed / 100 of the current pipe; if getSpeed returned 10, that
     * is 0.1 per tick, or 10 ticks per block. The type bits in the step are used only when the
     * graph has no node at the current position.
     */
    public void tickServer(PipeGraphManager manager) {
        if (!waiting) {
            // Clamping keeps the index valid once progress reaches the path length; for an empty
            // path it is -1, but the check below then avoids indexing.
            int currentIndex = Math.min((int) progress, path.length - 1);
            byte currentStep = path.length > 0 ? path[currentIndex] : 0;
            byte pipeType = decodePipeType(currentStep);

            BlockPos currentPos = getCurrentPos();
            PipeGraphManager.PipeNode node = manager.getNode(currentPos);
            if (node != null) {
                pipeType = PipeGraphManager.getPipeTypeId(node.pipeType());
            }

            float pipeSpeed = (float) PipeGraphManager.getSpeed(pipeType);
            progress += pipeSpeed / 100.0f;
        }
    }

    /**
     * prevProgress is saved first so that rendering between ticks interpolates over this tick's
     * movement, even when the item waits or stops early.
     */
    public void tickClient(@Nullable Level level) {
        prevProgress = progress;
        float maxProgress = path.length;

        if (!waiting) {
            int currentStepIndex = Math.min((int) progress, path.length - 1);
            byte currentStepData = path.length > 0 ? path[currentStepIndex] : 0;
            byte pipeType = decodePipeType(currentStepData);

            BlockPos currentPos = getCurrentPos();

            if (level != null && level.isLoaded(currentPos)) {
                BlockState state = level.getBlockState(currentPos);
                if (state.getBlock() instanceof PipeBlock pipeBlock) {
                    // Reads the pipe type from the block actually in the world, because the type
                    // stored in the step may differ from it.
                    pipeType = BLOCK_TYPE_CACHE.computeIfAbsent(pipeBlock, b -> {
                        String pathStr = BuiltInRegistries.BLOCK.getKey(b).getPath();
                        return PipeGraphManager.getPipeTypeId(pathStr);
                    });
                }
            }

            float pipeSpeed = (float) PipeGraphManager.getSpeed(pipeType);
            float step = pipeSpeed / 100.0f;

            float nextProgress = progress + step;

            // Once the server has reported a wait, the client stops exactly at the server's
            // progress instead of passing it, as soon as this tick would reach it.
            if (serverWaiting && serverTargetProgress >= 0.0f) {
                if (nextProgress >= serverTargetProgress || progress >= serverTargetProgress) {
                    progress = serverTargetProgress;
                    waiting = true;
                    return;
                }
            }

            int currentIndex = (int) progress;
            int nextIndex = (int) nextProgress;

            // Checks only when this tick crosses into a new block inside the path. Example:
            // progress 2.95 plus 0.1 gives 3.05, so the block one step from index 2 is looked at
            // before moving into it.
            if (nextIndex > currentIndex && nextIndex < path.length) {
                BlockPos current = getCurrentPos();
                int cx = current.getX();
                int cy = current.getY();
                int cz = current.getZ();

                Direction nextDir = decodeDirection(path[currentIndex]);
                BlockPos.MutableBlockPos nextPos = new BlockPos.MutableBlockPos(
                        cx + nextDir.getStepX(),
                        cy + nextDir.getStepY(),
                        cz + nextDir.getStepZ()
                );

                // Blocks in unloaded chunks are not checked, so movement there continues
                // unchecked.
                if (level != null && level.isLoaded(nextPos)) {
                    BlockState state = level.getBlockState(nextPos);
                    boolean isLastStep = nextIndex == path.length - 1;
                    boolean isPipe = state.getBlock() instanceof PipeBlock;

                    // A non-pipe block is accepted only as the final block of the path, and only
                    // if it exposes an item handler on the face the item arrives through;
                    // otherwise the item is held at the block boundary and waits.
                    if (!isPipe) {
                        boolean isValidEndpoint = false;
                        if (isLastStep) {
                            isValidEndpoint = level.getCapability(Capabilities.ItemHandler.BLOCK, nextPos, nextDir.getOpposite()) != null;
                        }

                        if (!isValidEndpoint) {
                            progress = nextIndex;
                            waiting = true;
                            return; // STOP
                        }
                    }
                }
            }

            // Apply movement, clamped to the path length
            if (progress < maxProgress) {
                progress = Math.min(maxProgress, nextProgress);
            }
        }
    }

    /**
     * True once progress reaches the path length, so an item with an empty path is finished at
     * once.
     */
    public boolean isFinished() {
        return progress >= path.length;
    }

    /**
     * Releasing the wait clears the local waiting flag immediately; setting it only records the
     * target, and tickClient then stops there.
     */
    public void setServerWaitState(boolean isWaiting, float targetProgress) {
        this.serverWaiting = isWaiting;
        this.serverTargetProgress = targetProgress;
        if (!isWaiting) {
            this.waiting = false;
        }
    }

    /**
     * Walks the steps from startPos up to the current index. Example: start (0,0,0), steps EAST
     * then UP, progress 1.4 gives index 1 and (1,0,0). The cached block is returned again at the
     * same index, and when progress has moved exactly one block on, only that one step is applied.
     */
    public BlockPos getCurrentPos() {
        if (path.length == 0) return startPos;

        int currentIndex = Math.min((int) progress, path.length - 1);

        if (currentIndex == cachedProgressIndex && cachedCurrentPos != null) {
            return cachedCurrentPos;
        }

        if (cachedCurrentPos != null && currentIndex == cachedProgressIndex + 1 && cachedProgressIndex >= 0 && cachedProgressIndex < path.length) {
            Direction d = decodeDirection(path[cachedProgressIndex]);
            cachedCurrentPos = cachedCurrentPos.relative(d);
            cachedProgressIndex = currentIndex;
            return cachedCurrentPos;
        }

        int cx = startPos.getX();
        int cy = startPos.getY();
        int cz = startPos.getZ();

        for (int i = 0; i < currentIndex; i++) {
            Direction d = decodeDirection(path[i]);
            cx += d.getStepX();
            cy += d.getStepY();
            cz += d.getStepZ();
        }

        cachedCurrentPos = new BlockPos(cx, cy, cz);
        cachedProgressIndex = currentIndex;
        return cachedCurrentPos;
    }

    /**
     * Sums every step; the result stays cached until setPath or syncFromServer clears it.
     */
    public BlockPos getFinalDestination() {
        if (cachedFinalDest != null) return cachedFinalDest;

        int cx = startPos.getX();
        int cy = startPos.getY();
        int cz = startPos.getZ();

        for (byte step : path) {
            Direction d = decodeDirection(step);
            cx += d.getStepX();
            cy += d.getStepY();
            cz += d.getStepZ();
        }

        cachedFinalDest = new BlockPos(cx, cy, cz);
        return cachedFinalDest;
    }

    /**
     * Each block spans one progress unit: the first half moves from the entry face to the block
     * centre, and the second half moves from the centre to the exit face. Example: at local
     * progress 0.2 the item sits 0.3 from the centre toward the entry side, which is 0.2 in from
     * that face.
     */
    public void getVisualPosition(float partialTick, Vector3d dest) {
        float lerpedProgress = Mth.lerp(partialTick, prevProgress, progress);
        lerpedProgress = Math.max(0.0f, Math.min(lerpedProgress, path.length));

        // Clamping to the last step lets progress equal to the path length place the item on the
        // last exit face, at local progress 1.0.
        int index = Math.min((int) lerpedProgress, Math.max(0, path.length - 1));
        float localProgress = lerpedProgress - index;

        int cx, cy, cz;
        // The getCurrentPos cache is reused only when it holds this exact index; otherwise the
        // steps are walked again without touching the cache.
        if (index == cachedProgressIndex && cachedCurrentPos != null) {
            cx = cachedCurrentPos.getX();
            cy = cachedCurrentPos.getY();
            cz = cachedCurrentPos.getZ();
        } else {
            cx = startPos.getX();
            cy = startPos.getY();
            cz = startPos.getZ();

            for (int i = 0; i < index; i++) {
                Direction d = decodeDirection(path[i]);
                cx += d.getStepX();
                cy += d.getStepY();
                cz += d.getStepZ();
            }
        }

        // The entry side is where the item came from: the extraction direction for the first
        // block, otherwise the opposite of the previous step.
        Direction entryDir = index == 0 ? (extractionDir != null ? extractionDir : Direction.DOWN) : decodeDirection(path[index - 1]).getOpposite();
        Direction exitDir = path.length == 0 ? Direction.UP : decodeDirection(path[index]);

        double centerX = cx + 0.5;
        double centerY = cy + 0.5;
        double centerZ = cz + 0.5;

        double x, y, z;

        if (localProgress <= 0.5f) {
            float factor = 0.5f - localProgress;
            x = centerX + entryDir.getStepX() * factor;
            y = centerY + entryDir.getStepY() * factor;
            z = centerZ + entryDir.getStepZ() * factor;
        } else {
            float factor = localProgress - 0.5f;
            x = centerX + exitDir.getStepX() * factor;
            y = centerY + exitDir.getStepY() * factor;
            z = centerZ + exitDir.getStepZ() * factor;
        }

        dest.set(x, y, z);
    }

    // Allocates a new vector on every call; getVisualPosition(float, Vector3d) reuses the caller's
    public Vec3 getVisualPosition(float partialTick) {
        Vector3d vec = new Vector3d();
        getVisualPosition(partialTick, vec);
        return new Vec3(vec.x, vec.y, vec.z);
    }

    /**
     * In the first half of a block the item is heading along the previous step's direction, or
     * away from the extraction side on the first block; in the second half it follows the current
     * step.
     */
    public Direction getCurrentVisualDirection(float partialTick) {
        if (path.length == 0) return Direction.UP;
        float lerpedProgress = Mth.lerp(partialTick, prevProgress, progress);
        lerpedProgress = Math.max(0.0f, Math.min(lerpedProgress, path.length));

        int index = Math.min((int) lerpedProgress, Math.max(0, path.length - 1));
        float localProgress = lerpedProgress - index;

        if (localProgress <= 0.5f) {
            if (index == 0) return extractionDir != null ? extractionDir.getOpposite() : Direction.UP;
            return decodeDirection(path[index - 1]);
        } else {
            return decodeDirection(path[index]);
        }
    }

    /**
     * The server path and wait state are adopted and the caches cleared because the path may have
     * changed. When the server is at or past the end, local progress is kept as it is. Otherwise
     * the item snaps only if it is more than 1.5 blocks ahead or 8 blocks behind: a client at 5.0
     * against a server at 3.0 gives a difference of 2.0 and snaps back to 3.0.
     */
    public void syncFromServer(ItemInPipe serverData) {
        this.path = serverData.getPathBytes();
        this.serverWaiting = serverData.isWaiting();
        this.serverTargetProgress = serverData.getProgress();

        cachedFinalDest = null;
        cachedCurrentPos = null;
        cachedProgressIndex = -1;

        if (serverData.getProgress() >= path.length) return;

        float diff = this.progress - serverData.getProgress();
        if (diff > 1.5f || diff < -8.0f) {
            this.progress = serverData.getProgress();
            this.prevProgress = this.progress;
            this.waiting = this.serverWaiting;
        }
    }

    /**
     * ExtDir is omitted when null, and the tag constructor then derives it from the first step.
     */
    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("TransitId", transitId);
        tag.put("Stack", stack.saveOptional(provider));
        tag.putLong("StartPos", startPos.asLong());
        tag.putFloat("Progress", progress);
        tag.putBoolean("Waiting", waiting);
        tag.putInt("Cooldown", insertionCooldown);
        tag.putByteArray("Path", path);
        if (extractionDir != null) {
            tag.putInt("ExtDir", extractionDir.get3DDataValue());
        }
        return tag;
    }

    public UUID getTransitId() { return transitId; }
    public ItemStack getStack() { return stack; }
    public void setStack(ItemStack stack) { this.stack = stack; }
    public BlockPos getStartPos() { return startPos; }
    public Direction getExtractionDir() { return extractionDir; }
    /**
     * Returns the live array, so changing it skips the cache reset that setPath performs.
     */
    public byte[] getPathBytes() { return path; }
    public int getPathLength() { return path.length; }
    public Direction getPathDirection(int index) { return decodeDirection(path[index]); }
    public Direction getLastPathDirection() { return path.length > 0 ? decodeDirection(path[path.length - 1]) : Direction.UP; }
    public void setPath(byte[] path) {
        this.path = path;
        this.cachedFinalDest = null;
        this.cachedCurrentPos = null;
        this.cachedProgressIndex = -1;
    }
    public float getProgress() { return progress; }
    public float getPrevProgress() { return prevProgress; }
    public boolean isWaiting() { return waiting; }
    public void setWaiting(boolean waiting) { this.waiting = waiting; }
    public boolean isPendingRemoval() { return pendingRemoval; }
    public void setPendingRemoval(boolean pendingRemoval) { this.pendingRemoval = pendingRemoval; }
    public int getInsertionCooldown() { return insertionCooldown; }
    public void setInsertionCooldown(int cd) { this.insertionCooldown = cd; }
    /**
     * Stops at zero.
     */
    public void decrementCooldown() { if (insertionCooldown > 0) insertionCooldown--; }
    /**
     * Leaves the caches alone; getCurrentPos detects the new index itself.
     */
    public void setProgress(float progress) { this.progress = progress; }
    public void setPrevProgress(float prevProgress) { this.prevProgress = prevProgress; }
    public long getLastClientUpdateTime() { return lastClientUpdateTime; }
    public void setLastClientUpdateTime(long time) { this.lastClientUpdateTime = time; }
    public ChunkPos getCurrentClientChunk() { return currentClientChunk; }
    public void setCurrentClientChunk(ChunkPos chunk) { this.currentClientChunk = chunk; }
}
