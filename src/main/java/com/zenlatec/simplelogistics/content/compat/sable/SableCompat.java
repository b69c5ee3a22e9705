/*
 * Makes server-side queries against Sable's sub-level container, keyed by a logical block
 * position. getSubLevelUUID returns the id of the sub-level whose plot holds that position.
 * isSubLevelMissing tells whether a stored sub-level id still occupies the plot it was recorded
 * in. SableCompatUtil forwards to both methods only when the sable mod is loaded.
 */
package com.zenlatec.simplelogistics.content.compat.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class SableCompat {

    @Nullable
    public static UUID getSubLevelUUID(Level level, BlockPos logicalPos) {
        // Client levels and positions without a plot or sub-level all yield null.
        if (level instanceof ServerLevel serverLevel) {
            SubLevelContainer container = SubLevelContainer.getContainer(serverLevel);
            if (container != null) {
                LevelPlot plot = container.getPlot(new ChunkPos(logicalPos));
                if (plot != null && plot.getSubLevel() != null) {
                    return plot.getSubLevel().getUniqueId();
                }
            }
        }
        return null;
    }

    public static boolean isSubLevelMissing(ServerLevel level, UUID subLevelId, BlockPos logicalPos) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container != null) {
            // Calculamos dónde DEBERÍA estar el plot usando la posición lógica guardada
            int chunkX = logicalPos.getX() >> 4;
            int chunkZ = logicalPos.getZ() >> 4;

            if (container.inBounds(chunkX, chunkZ)) {
                // The chunk coordinate is shifted by the log plot size to get a plot coordinate,
                // then made relative to the container origin. The origin's y component serves as
                // the z offset.
                int plotX = (chunkX >> container.getLogPlotSize()) - container.getOrigin().x;
                int plotZ = (chunkZ >> container.getLogPlotSize()) - container.getOrigin().y;

                int index = container.getIndex(plotX, plotZ);

                // 1. ¿El espacio está libre?
                if (!container.getOccupancy().get(index)) {
                    return true;
                }

                // 2. Asegurarse de que es el mismo sub-nivel y no otro nuevo
                SubLevel subLevel = container.getSubLevel(plotX, plotZ);
                // An occupied plot holding a sub-level with a different id also counts as missing.
                // An occupied plot without a sub-level, or a level without a container, returns
                // false. A position out of bounds returns true.
                if (subLevel != null) {
                    return !subLevel.getUniqueId().equals(subLevelId);
                }

                // Fallback de seguridad
                return false;
            }

            // Fallback de seguridad
            return true;
        }

        // Fallback de seguridad
        return false;
    }
}
