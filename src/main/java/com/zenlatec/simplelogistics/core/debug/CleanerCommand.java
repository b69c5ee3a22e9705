/*
 * Builds an operator-only `cleaner` command with radars, pipes and all branches. Each branch takes
 * an all or loaded argument and asks the radar manager, the pipe graph manager or both to remove
 * ghost entries. The all argument passes true as the load-chunks flag and loaded passes false.
 * Each executor reports the removed count to the command source and returns it as the command
 * result.
 */
package com.zenlatec.simplelogistics.core.debug;

import com.zenlatec.simplelogistics.content.pipes.pipenetwork.PipeGraphManager;
import com.zenlatec.simplelogistics.content.radar.RadarManager;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class CleanerCommand {

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // Permission level 2 is checked before any branch is offered. Each leaf maps its word to
        // the loadChunks boolean, so `cleaner pipes loaded` calls executeCleanPipes(c, false).
        return Commands.literal("cleaner")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("radars")
                        .then(Commands.literal("all")
                               .executes(c -> executeCleanRadars(c, true)))
                        .then(Commands.literal("loaded")
                               .executes(c -> executeCleanRadars(c, false))))
                .then(Commands.literal("pipes")
                        .then(Commands.literal("all")
                               .executes(c -> executeCleanPipes(c, true)))
                        .then(Commands.literal("loaded")
                               .executes(c -> executeCleanPipes(c, false))))
                .then(Commands.literal("all")
                        .then(Commands.literal("all")
                               .executes(c -> executeCleanAll(c, true)))
                        .then(Commands.literal("loaded")
                               .executes(c -> executeCleanAll(c, false))));
    }

    /**
     * Looks up the radar manager for the source's level but hands the cleanup the server rather
     * than the level. The count becomes the command's integer result, so 0 means nothing was
     * removed.
     */
    private static int executeCleanRadars(CommandContext<CommandSourceStack> context, boolean loadChunks) {
        int cleaned = RadarManager.get(context.getSource().getLevel())
                .cleanupGhostRadars(context.getSource().getServer(), loadChunks);
        context.getSource().sendSuccess(() -> Component.literal("Cleaned " + cleaned + " ghost radars. (Load Chunks: " + loadChunks + ")"), true);
        return cleaned;
    }

    private static int executeCleanPipes(CommandContext<CommandSourceStack> context, boolean loadChunks) {
        ServerLevel level = context.getSource().getLevel();
        int cleaned = PipeGraphManager.get(level).cleanupGhostNodes(level, loadChunks);
        context.getSource().sendSuccess(() -> Component.literal("Cleaned " + cleaned + " ghost pipe nodes. (Load Chunks: " + loadChunks + ")"), true);
        return cleaned;
    }

    /**
     * Runs the pipe cleanup before the radar cleanup on the same level and returns their sum. For
     * example, 3 pipe nodes and 2 radars give a result of 5, while the message lists both counts
     * separately.
     */
    private static int executeCleanAll(CommandContext<CommandSourceStack> context, boolean loadChunks) {
        ServerLevel level = context.getSource().getLevel();
        int cleanedPipes = PipeGraphManager.get(level).cleanupGhostNodes(level, loadChunks);
        int cleanedRadars = RadarManager.get(level).cleanupGhostRadars(context.getSource().getServer(), loadChunks);
        int total = cleanedPipes + cleanedRadars;
        context.getSource().sendSuccess(() -> Component.literal("Cleaned " + cleanedPipes + " ghost pipe nodes and " + cleanedRadars + " ghost radars. (Load Chunks: " + loadChunks + ")"), true);
        return total;
    }
}
