/*
 * Runs an A* search for a route of block positions from start to end, stepping only through the
 * six face directions. A step may enter air, replaceable blocks or existing PipeBlocks. Each step
 * costs 10, or 2 when entering an existing pipe, plus 5 when it changes direction, so routes that
 * reuse pipes and run straight are preferred. findPath returns the route from start to end with
 * both endpoints included, built by reconstructPath from Node parent links. It returns null when
 * the endpoints are out of range or blocked, or when no route is found within maxDistance of start
 * and 5000 polls.
 */
package com.zenlatec.simplelogistics.content.pipewrench;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PipePathfinder {

    private static final int BASE_COST = 10;
    private static final int TURN_PENALTY = 5;

    public static List<BlockPos> findPath(Level level, BlockPos start, BlockPos end, int maxDistance) {
        // Rejects the request before reading the world. For example, (0,0,0) to (3,4,0) has a
        // Manhattan distance of 7, so a maxDistance of 6 returns null.
        if (start.distManhattan(end) > maxDistance) return null;
        BlockState startState = level.getBlockState(start);
        // Both endpoints must pass the same passability test that is applied to neighbours below.
        if (!startState.canBeReplaced() && !startState.isAir() && !(startState.getBlock() instanceof com.zenlatec.simplelogistics.content.pipes.block.PipeBlock))
            return null;
        BlockState endState = level.getBlockState(end);
        if (!endState.canBeReplaced() && !endState.isAir() && !(endState.getBlock() instanceof com.zenlatec.simplelogistics.content.pipes.block.PipeBlock))
            return null;

        PriorityQueue<Node> openSet = new PriorityQueue<>(Comparator.comparingInt(n -> n.fCost));
        Map<BlockPos, Node> allNodes = new HashMap<>();

        // The start has gCost 0, so its fCost equals its heuristic. An end 7 blocks away gives a
        // start fCost of 70.
        Node startNode = new Node(start, null, null, 0, start.distManhattan(end) * BASE_COST);
        openSet.add(startNode);
        allNodes.put(start, startNode);

        int iterations = 0;
        // Caps the number of polled nodes, so a search through a large open area gives up with
        // null instead of running on.
        int maxIterations = 5000;

        while (!openSet.isEmpty() && iterations < maxIterations) {
            iterations++;
            Node current = openSet.poll();

            // The goal is tested when a node is polled, not when it is first generated.
            if (current.pos.equals(end)) return reconstructPath(current);

            for (Direction dir : Direction.values()) {
                BlockPos neighborPos = current.pos.relative(dir);
                // Range is measured from start, not end, which confines the search to a diamond of
                // radius maxDistance around start.
                if (neighborPos.distManhattan(start) > maxDistance) continue;
                BlockState neighborState = level.getBlockState(neighborPos);
                boolean isPipe = neighborState.getBlock() instanceof com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
                if (!neighborState.canBeReplaced() && !neighborState.isAir() && !isPipe) continue;

                // For example, a straight step into air costs 10, a turn into a pipe costs 2+5=7,
                // and a turn into air costs 15. Steps leaving start have no incomingDir, so they
                // never pay the turn penalty.
                int moveCost = isPipe ? 2 : BASE_COST;
                if (current.incomingDir != null && current.incomingDir != dir) moveCost += TURN_PENALTY;
                int tentativeGCost = current.gCost + moveCost;

                // Every discovered position stays in allNodes, so finding a cheaper route updates
                // the existing Node in place rather than adding a duplicate.
                Node neighborNode = allNodes.get(neighborPos);
                if (neighborNode == null) {
                    // Every remaining block is counted at BASE_COST here, even where pipes would
                    // cost 2.
                    int hCost = neighborPos.distManhattan(end) * BASE_COST;
                    neighborNode = new Node(neighborPos, current, dir, tentativeGCost, hCost);
                    allNodes.put(neighborPos, neighborNode);
                    openSet.add(neighborNode);
                } else if (tentativeGCost < neighborNode.gCost) {
                    neighborNode.parent = current;
                    neighborNode.incomingDir = dir;
                    neighborNode.gCost = tentativeGCost;
                    neighborNode.fCost = tentativeGCost + neighborNode.hCost;
                    // PriorityQueue does not reorder after a field changes, so the node is removed
                    // and re-added to sit at its new fCost. This also reopens a node that had
                    // already been polled.
                    openSet.remove(neighborNode);
                    openSet.add(neighborNode);
                }
            }
        }
        return null;
    }

    /**
     * Follows parent links from the end back to the start, whose parent is null, then reverses the
     * list so it runs from start to end.
     */
    private static List<BlockPos> reconstructPath(Node endNode) {
        List<BlockPos> path = new ArrayList<>();
        Node current = endNode;
        while (current != null) {
            path.add(current.pos);
            current = current.parent;
        }
        Collections.reverse(path);
        return path;
    }

    /**
     * parent, incomingDir, gCost and fCost are rewritten whenever a cheaper route is found; fCost
     * must stay equal to gCost + hCost.
     */
    private static class Node {
        BlockPos pos;
        Node parent;
        Direction incomingDir;
        int gCost, hCost, fCost;

        Node(BlockPos pos, Node parent, Direction incomingDir, int gCost, int hCost) {
            this.pos = pos;
            this.parent = parent;
            this.incomingDir = incomingDir;
            this.gCost = gCost;
            this.hCost = hCost;
            this.fCost = gCost + hCost;
        }
    }
}
