/*
 * Connects the mod to Create. init registers an arm interaction point type and adds capability and
 * common-setup listeners to the mod bus. Common setup registers schematic NBT writers, schematic
 * item requirements and radar contraption behaviours. loadRecipes walks Create's recipe types in a
 * RecipeManager and turns each recipe into AutocrafterRecipe entries through RecipeConverter, with
 * a list of upgrade items and a speed value, adding them to the shared AutocrafterRecipeCache.
 * registerCapabilities exposes an item handler on blaze burners whose block entity implements
 * BlazeBurnerFuelSupport.
 */
package com.zenlatec.simplelogistics.content.compat.create;

import com.zenlatec.simplelogistics.content.autocrafter.AutocrafterBlockEntity;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipe;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.AutocrafterRecipeCache;
import com.zenlatec.simplelogistics.content.autocrafter.recipe.RecipeConverter;
import com.zenlatec.simplelogistics.content.pipes.blockentity.PipeBlockEntity;
import com.zenlatec.simplelogistics.core.registry.ModBlockEntities;
import com.zenlatec.simplelogistics.core.registry.ModBlocks;
import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.api.registry.CreateBuiltInRegistries;
import com.simibubi.create.api.schematic.nbt.SafeNbtWriterRegistry;
import com.simibubi.create.api.schematic.requirement.SchematicRequirementRegistries;
import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipe;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmInteractionPointType;
import com.simibubi.create.content.processing.basin.BasinRecipe;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipe;
import com.simibubi.create.content.processing.sequenced.SequencedRecipe;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CreateCompat {
    /**
     * Deferred register bound to Create's arm interaction point registry under the simplelogistics
     * namespace; its entries exist only once register(bus) in init has attached it to the mod bus.
     */
    private static final DeferredRegister<ArmInteractionPointType> ARM_INTERACTION_POINTS = DeferredRegister.create(
            CreateBuiltInRegistries.ARM_INTERACTION_POINT_TYPE.key(), "simplelogistics");

    public static void init(IEventBus bus) {
        // The entry is added before the register is attached, so it is present when the registry
        // event fires.
        ARM_INTERACTION_POINTS.register("autocrafter", AutocrafterArmPointType::new);
        ARM_INTERACTION_POINTS.register(bus);
        bus.addListener(CreateCompat::registerCapabilities);
        bus.addListener(CreateCompat::onCommonSetup);
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs these registrations on the main thread after parallel setup, not on the
        // setup worker thread.
        event.enqueueWork(() -> {
            // Shared by all five pipe block entity types; the instanceof check makes it do nothing
            // for any other block entity.
            SafeNbtWriterRegistry.SafeNbtWriter pipeWriter = (be, tag, provider) -> {
                if (be instanceof PipeBlockEntity pipe) {
                    pipe.writeConfiguration(tag, provider, false);
                }
            };

            SafeNbtWriterRegistry.SafeNbtWriter autocrafterWriter = (be, tag, provider) -> {
                if (be instanceof AutocrafterBlockEntity crafter) {
                    crafter.writeSchematicData(tag, provider);
                }
            };

            SafeNbtWriterRegistry.REGISTRY.register(ModBlockEntities.OAK_PIPE_BE.get(), pipeWriter);
            SafeNbtWriterRegistry.REGISTRY.register(ModBlockEntities.COPPER_PIPE_BE.get(), pipeWriter);
            SafeNbtWriterRegistry.REGISTRY.register(ModBlockEntities.IRON_PIPE_BE.get(), pipeWriter);
            SafeNbtWriterRegistry.REGISTRY.register(ModBlockEntities.DIAMOND_PIPE_BE.get(), pipeWriter);
            SafeNbtWriterRegistry.REGISTRY.register(ModBlockEntities.GOLDEN_PIPE_BE.get(), pipeWriter);
            SafeNbtWriterRegistry.REGISTRY.register(ModBlockEntities.AUTOCRAFTER_BE.get(), autocrafterWriter);
            // The autocrafter's schematic cost is the block itself plus a copy of each non-empty
            // stack in its upgrade slots, all marked as consumed; other block entities cost
            // nothing extra.
            SchematicRequirementRegistries.BlockEntityRequirement autocrafterReqs = (be, state) -> {
                if (be instanceof AutocrafterBlockEntity crafter) {
                    List<ItemRequirement.StackRequirement> requirements = new ArrayList<>();

                    requirements.add(new ItemRequirement.StackRequirement(
                            new ItemStack(state.getBlock()),
                            ItemRequirement.ItemUseType.CONSUME
                    ));
                    // Installed upgrades in slots 13-16 are required as well
                    for (int i = 13; i < 17; i++) {
                        ItemStack upgrade = crafter.getInventory().getStackInSlot(i);
                        if (!upgrade.isEmpty()) {
                            requirements.add(new ItemRequirement.StackRequirement(
                                    upgrade.copy(),
                                    ItemRequirement.ItemUseType.CONSUME
                            ));
                        }
                    }

                    return new ItemRequirement(requirements);
                }
                return ItemRequirement.NONE;
            };

            SchematicRequirementRegistries.BLOCK_ENTITIES.register(
                    ModBlockEntities.AUTOCRAFTER_BE.get(),
                    autocrafterReqs
            );

            // The radar gets both a movement behaviour and a moving interaction so that it keeps
            // working while it is part of a moving contraption.
            MovementBehaviour.REGISTRY.register(ModBlocks.RADAR.get(), new RadarMovementBehaviour());
            MovingInteractionBehaviour.REGISTRY.register(ModBlocks.RADAR.get(), new RadarMovingInteraction());
        });
    }

    /**
     * Builds autocrafter recipes from every supported Create recipe type, choosing upgrade items
     * and a speed value for each type. Most types use 60, deployer types 40 and mechanical
     * crafting 600; these numbers go to RecipeConverter as they are.
     */
    public static void loadRecipes(RecipeManager manager) {
        Item press = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "mechanical_press"));
        Item saw = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "mechanical_saw"));
        Item crafter = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "mechanical_crafter"));
        Item deployer = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "deployer"));
        Item crushingWheel = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "crushing_wheel"));
        Item millstone = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "millstone"));
        Item mixer = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "mechanical_mixer"));
        Item basin = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "basin"));
        Item fan = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "encased_fan"));

        Item waterBucket = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("water_bucket"));
        Item soulCampfire = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("soul_campfire"));

        processType(manager, AllRecipeTypes.PRESSING, List.of(press), 60);
        processType(manager, AllRecipeTypes.CUTTING, List.of(saw), 60);
        processType(manager, AllRecipeTypes.CRUSHING, List.of(crushingWheel), 60);

        // Fetched once so that each milling recipe below can be checked against every crushing
        // recipe without querying the manager again.
        List<RecipeHolder<Recipe<RecipeInput>>> crushingRecipes = manager.getAllRecipesFor(AllRecipeTypes.CRUSHING.getType());

        for (var holder : manager.getAllRecipesFor(AllRecipeTypes.MILLING.getType())) {
            Recipe<?> millingRecipe = holder.value();
            processSingleRecipe(millingRecipe, AllRecipeTypes.MILLING, List.of(millstone), 60);

            // Milling recipes also run on crushing wheels unless a crushing recipe already covers the input
            boolean hasExplicitCrushing = false;

            // Coverage is judged only from the first item of the milling recipe's first
            // ingredient, tested against the first ingredient of each crushing recipe. For
            // example, if a milling recipe's input lists wheat first and some crushing recipe's
            // input accepts wheat, the crushing-wheel copy is skipped. A milling recipe with no
            // ingredients or an empty first ingredient always gets the crushing-wheel copy.
            if (!millingRecipe.getIngredients().isEmpty()) {
                Ingredient millIng = millingRecipe.getIngredients().getFirst();
                ItemStack[] millItems = millIng.getItems();

                if (millItems.length > 0) {
                    for (var crushHolder : crushingRecipes) {
                        Recipe<?> crushRecipe = crushHolder.value();
                        if (!crushRecipe.getIngredients().isEmpty()) {
                            Ingredient crushIng = crushRecipe.getIngredients().getFirst();
                            if (crushIng.test(millItems[0])) {
                                hasExplicitCrushing = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (!hasExplicitCrushing) {
                processSingleRecipe(millingRecipe, AllRecipeTypes.MILLING, List.of(crushingWheel), 60);
            }
        }

        processType(manager, AllRecipeTypes.MECHANICAL_CRAFTING, List.of(crafter), 600);

        processType(manager, AllRecipeTypes.ITEM_APPLICATION, List.of(deployer), 40);
        processType(manager, AllRecipeTypes.DEPLOYING, List.of(deployer), 40);
        processType(manager, AllRecipeTypes.SANDPAPER_POLISHING, List.of(deployer), 40);

        // Fan processing needs the fan plus an item that stands for the medium: a water bucket for
        // splashing, a soul campfire for haunting.
        processType(manager, AllRecipeTypes.SPLASHING, List.of(fan, waterBucket), 60);
        processType(manager, AllRecipeTypes.HAUNTING, List.of(fan, soulCampfire), 60);

        // Basin recipes require the basin together with the press or the mixer that drives it.
        processBasinType(manager, AllRecipeTypes.COMPACTING, List.of(press, basin), 60);
        processBasinType(manager, AllRecipeTypes.MIXING, List.of(mixer, basin), 60);

        // Sequenced assembly can only use these three machines, matching the step types it
        // accepts.
        processSequencedAssembly(manager, press, deployer, saw);
    }

    /**
     * Converts every recipe of one Create type with the same upgrades and speed.
     */
    private static void processType(RecipeManager manager, AllRecipeTypes type, List<Item> upgrades, int speed) {
        for (var holder : manager.getAllRecipesFor(type.getType())) {
            processSingleRecipe(holder.value(), type, upgrades, speed);
        }
    }

    /**
     * Collects the tool ingredients and the weighted outputs for one recipe, then registers every
     * recipe RecipeConverter produces from it. Sandpaper recipes get the create:sandpaper tag as a
     * tool and as an extra ingredient. Item-application and deployer recipes that keep the held
     * item get that item as a tool. All other recipes get no tools.
     */
    private static void processSingleRecipe(Recipe<?> recipe, AllRecipeTypes type, List<Item> upgrades, int speed) {
        List<Ingredient> tools = new ArrayList<>();
        // The sandpaper check runs first, so a sandpaper recipe never reaches the keep-held-item
        // branches.
        boolean isSandpaper = (type == AllRecipeTypes.SANDPAPER_POLISHING);
        Ingredient sandpaperIngredient = null;

        if (isSandpaper) {
            var sandpaperTag = ItemTags.create(ResourceLocation.fromNamespaceAndPath("create", "sandpaper"));
            sandpaperIngredient = Ingredient.of(sandpaperTag);
            tools.add(sandpaperIngredient);
        }
        else if (recipe instanceof ItemApplicationRecipe i && i.shouldKeepHeldItem()) {
            tools.add(i.getRequiredHeldItem());
        }
        else if (recipe instanceof DeployerApplicationRecipe d && d.shouldKeepHeldItem()) {
            tools.add(d.getRequiredHeldItem());
        }

        List<AutocrafterRecipe.ChanceResult> allOutputs = new ArrayList<>();
        if (recipe instanceof ProcessingRecipe<?,?> pr) {
            for (ProcessingOutput po : pr.getRollableResults()) {
                // Copied so the cached recipes do not share stack instances with Create's recipe
                // objects.
                allOutputs.add(new AutocrafterRecipe.ChanceResult(po.getStack().copy(), po.getChance()));
            }
        } else {
            // Recipes outside ProcessingRecipe contribute their single result at chance 1.0,
            // resolved against an empty registry access.
            allOutputs.add(new AutocrafterRecipe.ChanceResult(recipe.getResultItem(RegistryAccess.EMPTY).copy(), 1.0f));
        }

        Recipe<?> finalRecipe = recipe;
        if (isSandpaper) {
            // Wrapping adds the sandpaper tag to getIngredients while matching, assembling and the
            // result still come from the original recipe.
            finalRecipe = wrapSandpaperRecipe(recipe, sandpaperIngredient);
        }

        // One source recipe can expand into several autocrafter recipes; every one of them is
        // cached.
        List<AutocrafterRecipe> converted = RecipeConverter.convert(finalRecipe, upgrades, speed, tools, allOutputs);
        for (AutocrafterRecipe ar : converted) {
            AutocrafterRecipeCache.addRecipe(ar);
        }
    }

    private static void processBasinType(RecipeManager manager, AllRecipeTypes type, List<Item> upgrades, int speed) {
        for (var holder : manager.getAllRecipesFor(type.getType())) {
            Recipe<?> recipe = holder.value();
            // Recipes of these types that are not BasinRecipe instances are silently ignored.
            if (recipe instanceof BasinRecipe br) {
                // Only unheated recipes without fluids are supported
                if (br.getRequiredHeat() != HeatCondition.NONE || !br.getFluidIngredients().isEmpty()) continue;

                List<AutocrafterRecipe.ChanceResult> allOutputs = new ArrayList<>();
                for (ProcessingOutput po : br.getRollableResults()) {
                    allOutputs.add(new AutocrafterRecipe.ChanceResult(po.getStack().copy(), po.getChance()));
                }

                // Basin recipes pass no tools; the outputs are taken from the rollable results
                // with their chances.
                List<AutocrafterRecipe> converted = RecipeConverter.convert(br, upgrades, speed, List.of(), allOutputs);
                for (AutocrafterRecipe ar : converted) {
                    AutocrafterRecipeCache.addRecipe(ar);
                }
            }
        }
    }

    /**
     * Flattens each sequenced assembly recipe into one autocrafter recipe that consumes everything
     * the full sequence would, over all of its loops. The upgrades are the machines its steps use.
     * The speed is 50 per step per loop. The only output is the main result, with a chance equal
     * to its share of the result pool.
     */
    private static void processSequencedAssembly(RecipeManager manager, Item press, Item deployer, Item saw) {
        for (var holder : manager.getAllRecipesFor(AllRecipeTypes.SEQUENCED_ASSEMBLY.getType())) {
            if (holder.value() instanceof SequencedAssemblyRecipe recipe) {
                boolean valid = true;
                boolean usesDeployer = false;
                boolean usesPress = false;
                boolean usesSaw = false;
                List<Ingredient> sequenceIngredients = new ArrayList<>();

                // Any step that is not deploying, item application, pressing or cutting marks the
                // recipe invalid, and the whole recipe is skipped.
                for (SequencedRecipe<?> step : recipe.getSequence()) {
                    var pr = step.getRecipe();
                    if (pr.getType() == AllRecipeTypes.DEPLOYING.getType() || pr.getType() == AllRecipeTypes.ITEM_APPLICATION.getType()) {
                        usesDeployer = true;
                        // Only a deployer step's second ingredient is collected; pressing and
                        // cutting steps add no ingredients.
                        if (pr.getIngredients().size() > 1) sequenceIngredients.add(pr.getIngredients().get(1));
                    } else if (pr.getType() == AllRecipeTypes.PRESSING.getType()) {
                        usesPress = true;
                    } else if (pr.getType() == AllRecipeTypes.CUTTING.getType()) {
                        usesSaw = true;
                    } else {
                        valid = false; break;
                    }
                }

                if (!valid) continue;
                int loops = recipe.getLoops();
                // For example, a 3-step sequence with 5 loops gives 15 steps and a speed of 750.
                int totalSteps = recipe.getSequence().size() * loops;
                int speed = totalSteps * 50;
                List<Item> upgrades = new ArrayList<>();
                if (usesDeployer) upgrades.add(deployer);
                if (usesPress) upgrades.add(press);
                if (usesSaw) upgrades.add(saw);

                // Holds the base input followed by the deployed items, repeated once per loop; for
                // example, 2 deployed items and 5 loops give 1 + 10 = 11 entries.
                NonNullList<Ingredient> allIngredients = NonNullList.create();
                allIngredients.add(recipe.getIngredient());
                for (int i = 0; i < loops; i++) allIngredients.addAll(sequenceIngredients);

                // The first pool entry is treated as the real result, and the other entries only
                // dilute its chance. For example, chances 90 and 10 give 90 / 100 = 0.9.
                ProcessingOutput mainOutput = recipe.resultPool.getFirst();
                float totalWeight = 0;
                for (ProcessingOutput po : recipe.resultPool) totalWeight += po.getChance();
                float successChance = mainOutput.getChance() / totalWeight;

                List<AutocrafterRecipe.ChanceResult> allOutputs = new ArrayList<>();
                allOutputs.add(new AutocrafterRecipe.ChanceResult(mainOutput.getStack().copy(), successChance));

                // Merge identical items into at most 12 ingredient slots with counts
                NonNullList<Ingredient> compactedIngredients = NonNullList.withSize(12, Ingredient.EMPTY);
                int[] counts = new int[12];
                boolean[] takesDamage = new boolean[12];
                List<ItemStack> uniqueItems = new ArrayList<>();

                boolean overflow = false;
                for (Ingredient ing : allIngredients) {
                    if (ing.isEmpty()) continue;
                    // Each ingredient is represented by its first matching stack; ingredients that
                    // have no stacks are dropped.
                    ItemStack representative = ing.getItems().length > 0 ? ing.getItems()[0] : ItemStack.EMPTY;
                    if (representative.isEmpty()) continue;

                    boolean found = false;
                    for (int i = 0; i < uniqueItems.size(); i++) {
                        // Deduplication compares items only, so the slot keeps the first
                        // ingredient seen for that item and later matches just raise its count.
                        // For example, base A plus deployed B over 5 loops gives slot 0 = A with
                        // count 1 and slot 1 = B with count 5.
                        if (ItemStack.isSameItem(uniqueItems.get(i), representative)) {
                            counts[i]++;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // A thirteenth distinct item cannot fit, so the recipe is abandoned below
                        // rather than truncated.
                        if (uniqueItems.size() >= 12) { overflow = true; break; }
                        int index = uniqueItems.size();
                        uniqueItems.add(representative);
                        compactedIngredients.set(index, ing);
                        counts[index] = 1;
                        // Sequenced assembly never marks an ingredient as taking damage.
                        takesDamage[index] = false;
                    }
                }

                if (overflow) continue;

                // Unused slots stay Ingredient.EMPTY with a count of 0.
                List<AutocrafterRecipe> converted = RecipeConverter.createSingleRecipe(
                        compactedIngredients, counts, takesDamage, speed, upgrades, allOutputs
                );
                for (AutocrafterRecipe ar : converted) AutocrafterRecipeCache.addRecipe(ar);
            }
        }
    }

    /**
     * Returns an anonymous Recipe that delegates every method to the original except
     * getIngredients. That method builds a new list on each call, with the original's ingredients
     * first and the added ingredient last.
     */
    private static <T extends RecipeInput> Recipe<T> wrapSandpaperRecipe(Recipe<T> original, Ingredient addedIngredient) {
        return new Recipe<>() {
            @Override
            public boolean matches(T pInput, Level pLevel) {
                return original.matches(pInput, pLevel);
            }

            @Override
            public ItemStack assemble(T pInput, HolderLookup.Provider pRegistries) {
                return original.assemble(pInput, pRegistries);
            }

            @Override
            public boolean canCraftInDimensions(int pWidth, int pHeight) {
                return original.canCraftInDimensions(pWidth, pHeight);
            }

            @Override
            public ItemStack getResultItem(HolderLookup.Provider pRegistries) {
                return original.getResultItem(pRegistries);
            }

            @Override
            public NonNullList<Ingredient> getIngredients() {
                NonNullList<Ingredient> list = NonNullList.create();
                list.addAll(original.getIngredients());
                list.add(addedIngredient);
                return list;
            }

            @Override
            public RecipeSerializer<?> getSerializer() {
                return original.getSerializer();
            }

            @Override
            public RecipeType<?> getType() {
                return original.getType();
            }
        };
    }

    /**
     * Gives Create's blaze heater block entity an item handler capability. The provider returns
     * null, meaning no handler, for any instance that does not implement BlazeBurnerFuelSupport.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        BlockEntityType<?> blazeBurnerType = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(
                ResourceLocation.fromNamespaceAndPath("create", "blaze_heater")
        );

        // Registration is skipped entirely when the block entity type lookup returns null.
        if (blazeBurnerType != null) {
            event.registerBlockEntity(
                    Capabilities.ItemHandler.BLOCK,
                    blazeBurnerType,
                    (be, context) -> {
                        if (be instanceof BlazeBurnerFuelSupport support) {
                            return new BlazeBurnerItemHandler(support);
                        }
                        return null;
                    }
            );
        }
    }
}
