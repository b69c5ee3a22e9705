/*
 * Exercises the Create integration. It finds the autocrafter arm point type and the radar
 * behaviours in Create's registries. It drives a radar's movement behaviour through start, tick
 * and stop against RadarManager. It pipes coal from a chest into a blaze burner over 400 server
 * ticks. It also converts hand-built Create processing recipes into AutocrafterRecipeCache
 * entries. The recipe tests always replace the manager's recipes first and then rebuild the cache
 * from it, and they read results back through the small helpers at the bottom.
 */
package com.zenlatec.simplelogistics.content.compat.create;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.api.contraption.transformable.TransformableBlock;
import com.simibubi.create.api.registry.CreateBuiltInRegistries;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType;
import com.simibubi.create.content.processing.basin.BasinRecipe;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.zenlatec.simplelogistics.TestHost;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipeCache;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.RecipeConverter;
import com.zenlatec.simplelogistics.content.pipes.PipeConnection;
import com.zenlatec.simplelogistics.content.pipes.block.PipeBlock;
import com.zenlatec.simplelogistics.content.radar.RadarManager;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.host.ServerHost;

import org.junit.jupiter.api.Test;

class CreateCompatTest {

    @Test
    void initRegistersTheArmPointTypeAndTheRadarBehaviours() {
        TestHost.load();
        ServerLevel level = ServerHost.server.overworld();
        BlockPos pos = new BlockPos(7000, 70, 0);
        level.setBlock(pos, ModBlocks.AUTOCRAFTER_1.get().defaultBlockState(), 3);

        // The point type is found by its id in the simplelogistics namespace. At the same position
        // it accepts the placed autocrafter's state but refuses a chest's state, so the check goes
        // by the block state and not by the position.
        ArmInteractionPointType type = CreateBuiltInRegistries.ARM_INTERACTION_POINT_TYPE.get(
                ResourceLocation.fromNamespaceAndPath("simplelogistics", "autocrafter"));
        assertTrue(type.canCreatePoint(level, pos, level.getBlockState(pos)));
        assertFalse(type.canCreatePoint(level, pos, Blocks.CHEST.defaultBlockState()));
        assertInstanceOf(AutocrafterArmPoint.class, type.createPoint(level, pos, level.getBlockState(pos)));

        // Both behaviour registries are keyed by the radar block itself.
        assertInstanceOf(RadarMovementBehaviour.class, MovementBehaviour.REGISTRY.get(ModBlocks.RADAR.get()));
        assertInstanceOf(RadarMovingInteraction.class, MovingInteractionBehaviour.REGISTRY.get(ModBlocks.RADAR.get()));
    }

    @Test
    void aRadarOnAMovingContraptionIsRegisteredFollowedAndDroppedWhenItStops() {
        TestHost.load();
        ServerLevel level = ServerHost.server.overworld();
        // This tag is the block data the moving radar carries: a radius and a name. startMoving
        // writes a RadarId UUID into the same tag, which is read back next to look the radar up in
        // RadarManager.
        CompoundTag radarData = new CompoundTag();
        radarData.putInt("Radius", 2);
        radarData.putString("RadarName", "Rover");
        // The block info sits at BlockPos.ZERO inside the contraption. Only context.position, set
        // before each tick, decides where the radar is in the world.
        MovementContext context = new MovementContext(level, new StructureTemplate.StructureBlockInfo(BlockPos.ZERO,
                ModBlocks.RADAR.get().defaultBlockState(), radarData), null);
        MovementBehaviour behaviour = MovementBehaviour.REGISTRY.get(ModBlocks.RADAR.get());

        behaviour.startMoving(context);
        UUID id = radarData.getUUID("RadarId");
        // The radar's centre is the block holding context.position: 7000.5, 70, 130.5 lies in
        // block 7000, 70, 130.
        context.position = new Vec3(7000.5, 70, 130.5);
        behaviour.tick(context);
        RadarManager manager = RadarManager.get(level);
        assertEquals("Rover", manager.getRadar(id).name);
        assertEquals(new BlockPos(7000, 70, 130), manager.getRadar(id).centerPos.pos());

        // Moving the position 40 blocks east moves the registered centre with it on the next tick,
        // to 7040, 70, 130.
        context.position = new Vec3(7040.5, 70, 130.5);
        behaviour.tick(context);
        assertEquals(new BlockPos(7040, 70, 130), manager.getRadar(id).centerPos.pos());

        // stopMoving removes the radar from the manager, while the carried tag keeps its radius of
        // 2.
        behaviour.stopMoving(context);
        assertNull(manager.getRadar(id));
        assertEquals(2, radarData.getInt("Radius"));
    }

    @Test
    void aPipeFuelsTheBlazeBurnerThroughItsItemHandler() {
        TestHost.load();
        ServerLevel level = ServerHost.server.overworld();
        ServerPlayer player = TestHost.player("CreateFueler");
        // The burner sits two blocks east of the chest, which leaves exactly one block between
        // them for the pipe.
        BlockPos chest = new BlockPos(7000, 70, 10), burner = chest.east().east();
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        // The burner block comes from the block registry under Create's id, because this code has
        // no direct reference to it.
        level.setBlock(burner, BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "blaze_burner")).defaultBlockState(), 3);
        // The Create mixins applied: the burner takes fuel from outside, and pipes turn with contraptions.
        assertInstanceOf(BlazeBurnerFuelSupport.class, level.getBlockEntity(burner));
        assertInstanceOf(TransformableBlock.class, ModBlocks.OAK_PIPE.get());
        ((ChestBlockEntity) level.getBlockEntity(chest)).setItem(0, new ItemStack(Items.COAL, 3));

        // The pipe stack goes into the first inventory slot, and click hands the main-hand stack
        // to useItemOn.
        player.getInventory().items.set(0, new ItemStack(ModBlocks.OAK_PIPE.get()));
        // The first click, on the chest's east face, places a pipe at chest.east(). The second
        // click lands on that pipe's east face, toward the burner, and afterwards the pipe's EAST
        // side is INVENTORY_INSERT.
        click(player, level, chest, Direction.EAST);
        click(player, level, chest.east(), Direction.EAST);
        assertEquals(PipeConnection.INVENTORY_INSERT, level.getBlockState(chest.east()).getValue(PipeBlock.EAST));

        // 400 ticks give the pipe time to move all 3 coal from slot 0 into the burner.
        for (int i = 0; i < 400; i++) ServerHost.tick();
        // The burner takes each coal as fuel, so nothing is left in the chest.
        assertTrue(((ChestBlockEntity) level.getBlockEntity(chest)).getItem(0).isEmpty());
    }

    @Test
    void createProcessingRecipesBecomeAutocrafterRecipesNeedingTheMachine() {
        TestHost.load();
        // The empty body makes an anonymous subclass of ProcessingRecipe. It has two outputs: 2
        // gold nuggets at chance 1 and paper at chance 0.25.
        var pressing = new ProcessingRecipe<RecipeInput, Object>(AllRecipeTypes.PRESSING, ingredients(Items.GOLD_INGOT),
                List.of(new ProcessingOutput(new ItemStack(Items.GOLD_NUGGET, 2), 1f), new ProcessingOutput(new ItemStack(Items.PAPER), 0.25f))) {
        };
        // The order matters: replaceRecipes sets the manager's recipes, and reloadCache then
        // rebuilds the autocrafter cache from that manager.
        ServerHost.server.getRecipeManager().replaceRecipes(List.of(holder("pressing/gold", pressing)));
        RecipeConverter.reloadCache(ServerHost.server.getRecipeManager());

        // The full-chance output becomes the result with its count of 2. The 0.25 paper output
        // becomes the first additional result, and pressing asks for Create's mechanical press as
        // its only upgrade.
        AutocrafterRecipe recipe = AutocrafterRecipeCache.getRecipeFor(Items.GOLD_NUGGET);
        assertEquals(2, recipe.getResult().getCount());
        assertEquals(60, recipe.getBaseCraftingSpeed());
        assertEquals(List.of(create("mechanical_press")), recipe.getRequiredUpgrades());
        assertEquals(0.25f, recipe.getAdditionalResults().getFirst().chance());
    }

    @Test
    void millingAlsoRunsOnTheCrushingWheelUnlessACrushingRecipeTakesItsInputAndHeatedBasinRecipesStayOut() {
        TestHost.load();
        // Raw iron gets both a milling and a crushing recipe, while raw gold gets only milling.
        // Mixing gets one heated and one unheated basin recipe.
        ServerHost.server.getRecipeManager().replaceRecipes(List.of(
                holder("milling/iron", processing(AllRecipeTypes.MILLING, Items.RAW_IRON, Items.IRON_INGOT)),
                holder("crushing/iron", processing(AllRecipeTypes.CRUSHING, Items.RAW_IRON, Items.REDSTONE)),
                holder("milling/gold", processing(AllRecipeTypes.MILLING, Items.RAW_GOLD, Items.GOLD_INGOT)),
                holder("mixing/hot", new BasinRecipe(AllRecipeTypes.MIXING, ingredients(Items.COAL), List.of(), outputs(Items.DIAMOND), HeatCondition.HEATED)),
                holder("mixing/cold", new BasinRecipe(AllRecipeTypes.MIXING, ingredients(Items.QUARTZ), List.of(), outputs(Items.EMERALD), HeatCondition.NONE))));
        RecipeConverter.reloadCache(ServerHost.server.getRecipeManager());

        // The iron ingot, milled from raw iron, lists only the millstone, because a crushing
        // recipe already takes raw iron. The gold milling recipe comes out twice, once needing the
        // millstone and once the crushing wheel. The heated mixing recipe gives no autocrafter
        // recipe at all, and the unheated one needs the mixer and then the basin.
        assertEquals(List.of(List.of(create("millstone"))), upgrades(Items.IRON_INGOT));
        assertEquals(List.of(List.of(create("millstone")), List.of(create("crushing_wheel"))), upgrades(Items.GOLD_INGOT));
        assertEquals(List.of(), upgrades(Items.DIAMOND));
        assertEquals(List.of(List.of(create("mechanical_mixer"), create("basin"))), upgrades(Items.EMERALD));
    }

    /**
     * Returns the upgrade list of every cached recipe for the item, in the cache's order, so a
     * recipe present twice shows up as two lists.
     */
    private static List<List<Item>> upgrades(Item result) {
        return AutocrafterRecipeCache.getRecipesFor(new ItemStack(result)).stream().map(AutocrafterRecipe::getRequiredUpgrades).toList();
    }

    private static Item create(String path) {
        // Looks an item up in the item registry under Create's namespace.
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", path));
    }

    private static RecipeHolder<?> holder(String path, Recipe<?> recipe) {
        // Wraps a recipe in a holder whose id sits under Create's namespace.
        return new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("create", path), recipe);
    }

    private static NonNullList<Ingredient> ingredients(Item item) {
        // Builds a NonNullList holding the one ingredient that matches the given item.
        NonNullList<Ingredient> list = NonNullList.create();
        list.add(Ingredient.of(item));
        return list;
    }

    private static List<ProcessingOutput> outputs(Item item) {
        // Builds a single output of one item at chance 1.
        return List.of(new ProcessingOutput(new ItemStack(item), 1f));
    }

    private static Recipe<?> processing(AllRecipeTypes type, Item input, Item output) {
        // Builds a Create processing recipe of the given type from one input to one output at full
        // chance, again through an anonymous subclass.
        return new ProcessingRecipe<RecipeInput, Object>(type, ingredients(input), outputs(output)) {
        };
    }

    private static void click(ServerPlayer player, ServerLevel level, BlockPos pos, Direction face) {
        // Aims 0.45 from the block's centre along the face's normal, just inside the clicked face;
        // for EAST that is the centre plus 0.45 in x.
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.45, face.getStepY() * 0.45, face.getStepZ() * 0.45);
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }
}
