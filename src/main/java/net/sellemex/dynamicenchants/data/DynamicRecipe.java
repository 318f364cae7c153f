/*
 * Generates the mod's crafting recipes as data. buildRecipes emits every recipe through a shaped
 * overload, and the overload is chosen by how many enchantment maps are passed. Each recipe is
 * saved under a key built from a path given to Utils.getLocation and then wrapped by recipeKey.
 * Enchantment holders are resolved from the registry lookup handed to the constructor, so every
 * enchantment id named here must exist there or generation stops with an exception. The nested
 * Runner is the generator entry point: it builds a DynamicRecipe from the resolved registries and
 * the output it is given.
 */
package net.sellemex.dynamicenchants.data;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.sellemex.dynamicenchants.recipe.EnchatedShapedRecipeBuilder;
import net.sellemex.dynamicenchants.recipe.EnchatedShapedRecipeBuilderWithEnchantOutput;
import net.sellemex.dynamicenchants.recipe.EnchatedShapedRecipeBuilderwith2inputs;
import net.sellemex.dynamicenchants.recipe.EnchatedShapedRecipeBuilderwith3inputs;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;

public class DynamicRecipe extends RecipeProvider {

    /**
     * Protected, so instances come from Runner.createRecipeProvider. That call supplies the
     * registry lookup that getEnchantment reads and the output that every save call writes to.
     */
    protected DynamicRecipe(HolderLookup.Provider registries, RecipeOutput output) {
        super(registries, output);
    }

    @Override
    protected void buildRecipes() {
        // Mending is looked up once and reused by the repair-book recipes and the anvil core. A
        // missing id throws here, before any recipe is written.
        Holder<Enchantment> mending = getEnchantment("minecraft:mending");

        // --- REPAIR ENCHANTMENT BOOKS ---
        List<RepairRecipeData> repairRecipes = List.of(
                new RepairRecipeData("armor_recipe", "dynamicenchants:armor_repair",
                        ItemTags.ARMOR_ENCHANTABLE),

                new RepairRecipeData("tool_recipe", "dynamicenchants:tool_repair",
                        ItemTags.MINING_ENCHANTABLE),

                new RepairRecipeData("weapon_recipe", "dynamicenchants:weapon_repair",
                        Utils.getEnchantableTag("weapons")));

        // Each entry yields one recipe whose output is an enchanted book carrying the entry's
        // repair enchantment at level 1, while slot E is an enchanted book checked against Mending
        // 1. For the weapon entry, slot A accepts any item in the tag from
        // Utils.getEnchantableTag("weapons") and the recipe is saved as weapon_recipe. Names must
        // differ because each one becomes a recipe id.
        for (RepairRecipeData data : repairRecipes) {
            Holder<Enchantment> repairEnchant = getEnchantment(data.outputEnchantId);
            // In this overload the result enchantment map comes before the item and the input map
            // comes after it. The wrapper below reorders them for the builder.
            shaped(RecipeCategory.MISC,
                    Map.of(repairEnchant, 1), Items.ENCHANTED_BOOK,
                    Map.of(mending, 1))
                    .pattern("NAN")
                    .pattern("DED")
                    .pattern("NDN")
                    .define('N', Items.NETHERITE_INGOT)
                    .define('D', Items.DIAMOND)
                    .defineEnchantedInput('E', Items.ENCHANTED_BOOK)
                    .define('A', data.inputTag)
                    .unlockedBy(getHasName(Items.NETHERITE_INGOT), has(Items.NETHERITE_INGOT))
                    .unlockedBy(getHasName(Items.DIAMOND), has(Items.DIAMOND))
                    .save(this.output, recipeKey(Utils.getLocation(data.name)));
        }
        // Uses the three-input overload. The maps are given as armor, tool and weapon repair, each
        // at level 3, and slots A, T and W are defined with defineEnchantedInput,
        // defineEnchantedInput2 and defineEnchantedInput3 in that same order. The blank in the
        // middle row leaves that grid cell empty.
        shaped(RecipeCategory.MISC,
                DynamicRegister.REPAIR_CORE.get(),
                Map.of(getEnchantment("dynamicenchants:armor_repair"), 3),
                Map.of(getEnchantment("dynamicenchants:tool_repair"), 3),
                Map.of(getEnchantment("dynamicenchants:weapon_repair"), 3))
                .pattern("PTP")
                .pattern("A W")
                .pattern("CDC")
                .defineEnchantedInput('A', Items.ENCHANTED_BOOK)
                .defineEnchantedInput2('T', Items.ENCHANTED_BOOK)
                .defineEnchantedInput3('W', Items.ENCHANTED_BOOK)
                .define('P', Items.GOLDEN_PICKAXE)
                .define('C', Items.IRON_CHESTPLATE)
                .define('D', Items.DIAMOND_AXE)
                .unlockedBy(getHasName(Items.GOLDEN_PICKAXE),
                        has(Items.GOLDEN_PICKAXE))
                .unlockedBy(getHasName(Items.IRON_CHESTPLATE),
                        has(Items.IRON_CHESTPLATE))
                .unlockedBy(getHasName(Items.DIAMOND_AXE),
                        has(Items.DIAMOND_AXE))
                .save(this.output,
                        recipeKey(Utils.getLocation("repair_core")));

        // --- MAGNET NULLIFIER ---
        shaped(RecipeCategory.MISC, DynamicRegister.MAGNET_NULLIFIER_ITEM.get())
                .pattern("LIR")
                .pattern("IBI")
                .pattern("LIR")
                .define('I', Items.IRON_BLOCK)
                .define('L', Items.LAPIS_BLOCK)
                .define('R', Items.REDSTONE_BLOCK)
                .define('B', Items.BELL)
                .unlockedBy(getHasName(Items.IRON_BLOCK), has(Items.IRON_BLOCK))
                .unlockedBy(getHasName(Items.LAPIS_BLOCK), has(Items.LAPIS_BLOCK))
                .unlockedBy(getHasName(Items.REDSTONE_BLOCK), has(Items.REDSTONE_BLOCK))
                .unlockedBy(getHasName(Items.BELL), has(Items.BELL))
                .save(this.output, recipeKey(Utils.getLocation("magnet_nullifier")));

        // --- LECTERN OF WISDOM ---
        for (int level = 1; level <= 4; level++) {
            // The loop runs for levels 1 to 4, so four recipes make the same lectern item, each
            // pairing XP Boost 1 with Magnet at the loop level. For level 3, the second map asks
            // for Magnet 3 and the id is lectern_of_wisdom_3; the suffix keeps the four ids
            // distinct.
            shaped(RecipeCategory.MISC, DynamicRegister.LECTERN_OF_WISDOM_ITEM.get(),
                    Map.of(getEnchantment("dynamicenchants:xp_boost"), 1),
                    Map.of(getEnchantment("dynamicenchants:magnet"), level))
                    .pattern("SES")
                    .pattern("GLT")
                    .pattern("SeS")
                    .define('S', Items.BOOKSHELF)
                    .defineEnchantedInput('E', Items.ENCHANTED_BOOK)
                    .defineEnchantedInput2('e', Items.ENCHANTED_BOOK)
                    .define('G', Items.GRINDSTONE)
                    .define('T', Items.ENCHANTING_TABLE)
                    .define('L', Items.LECTERN)
                    .unlockedBy(getHasName(Items.BOOKSHELF), has(Items.BOOKSHELF))
                    .save(this.output, recipeKey(Utils.getLocation("lectern_of_wisdom_" + level)));
        }

        // --- CORES ---
        shaped(RecipeCategory.MISC, DynamicRegister.KNOWLEDGE_CORE.get())
                .pattern("SDS").pattern("GBG").pattern("SDS")
                .define('G', Items.GOLD_BLOCK).define('D', Items.DIAMOND_BLOCK)
                .define('S', Items.TINTED_GLASS).define('B', Items.BOOKSHELF)
                .unlockedBy(getHasName(Items.GOLD_BLOCK), has(Items.GOLD_BLOCK))
                .unlockedBy(getHasName(Items.DIAMOND_BLOCK), has(Items.DIAMOND_BLOCK))
                .unlockedBy(getHasName(Items.BOOKSHELF), has(Items.BOOKSHELF))
                .unlockedBy(getHasName(Items.TINTED_GLASS), has(Items.TINTED_GLASS))
                .save(this.output, recipeKey(Utils.getLocation("knowledge_core")));

        // With no enchantment map, this and the other two-argument calls resolve to the shaped
        // method inherited from RecipeProvider and build a plain shaped recipe.
        shaped(RecipeCategory.MISC, DynamicRegister.SELECTION_CORE.get())
                .pattern("COC").pattern("OEO").pattern("COC")
                .define('C', Items.COPPER_BLOCK).define('O', Items.DIAMOND_BLOCK).define('E', Items.BOOKSHELF)
                .unlockedBy(getHasName(Items.COPPER_BLOCK), has(Items.COPPER_BLOCK))
                .unlockedBy(getHasName(Items.DIAMOND_BLOCK), has(Items.DIAMOND_BLOCK))
                .unlockedBy(getHasName(Items.BOOKSHELF), has(Items.BOOKSHELF))
                .save(this.output, recipeKey(Utils.getLocation("selection_core")));

        // XP_CORE, like the other registry entries below passed without .get(), goes straight into
        // the ItemLike parameter. Slot E is the enchanted-book cell matched against XP Boost 1.
        shaped(RecipeCategory.MISC, DynamicRegister.XP_CORE, Map.of(getEnchantment("dynamicenchants:xp_boost"), 1))
                .pattern("SGS").pattern("DED").pattern("SGS")
                .define('S', Items.STONE).define('G', Items.GLASS).define('D', Items.DIRT)
                .defineEnchantedInput('E', Items.ENCHANTED_BOOK)
                .unlockedBy(getHasName(Items.STONE), has(Items.STONE))
                .unlockedBy(getHasName(Items.GLASS), has(Items.GLASS))
                .unlockedBy(getHasName(Items.DIRT), has(Items.DIRT))
                .save(this.output, recipeKey(Utils.getLocation("xp_core")));

        shaped(RecipeCategory.MISC, DynamicRegister.GRINDSTONE_CORE)
                .pattern("COC").pattern("OGO").pattern("COC")
                .define('C', Items.COPPER_BLOCK).define('O', Items.OBSIDIAN).define('G', Items.GRINDSTONE)
                .unlockedBy(getHasName(Items.COPPER_BLOCK), has(Items.COPPER_BLOCK))
                .unlockedBy(getHasName(Items.OBSIDIAN), has(Items.OBSIDIAN))
                .unlockedBy(getHasName(Items.GRINDSTONE), has(Items.GRINDSTONE))
                .save(this.output, recipeKey(Utils.getLocation("grindstone_core")));

        // Reuses the mending holder from the start, so slot E carries the same Mending 1
        // requirement as the repair books.
        shaped(RecipeCategory.MISC, DynamicRegister.ANVIL_CORE, Map.of(mending, 1))
                .pattern("IEI").pattern("TAT").pattern("I I")
                .defineEnchantedInput('E', Items.ENCHANTED_BOOK).define('I', Items.IRON_INGOT)
                .define('T', Items.CRAFTING_TABLE).define('A', Items.ANVIL)
                .unlockedBy(getHasName(Items.IRON_INGOT), has(Items.IRON_INGOT))
                .unlockedBy(getHasName(Items.CRAFTING_TABLE), has(Items.CRAFTING_TABLE))
                .unlockedBy(getHasName(Items.ANVIL), has(Items.ANVIL))
                .save(this.output, recipeKey(Utils.getLocation("anvil_core")));

        shaped(RecipeCategory.MISC, DynamicRegister.OP_CORE).pattern("EDE").pattern("CNC").pattern("EDE")
                .define('D', Items.DIAMOND_BLOCK).define('E', Items.ENDER_EYE)
                .define('C', Items.EMERALD_BLOCK).define('N', Items.NETHER_STAR)
                .unlockedBy(getHasName(Items.DIAMOND_BLOCK), has(Items.DIAMOND_BLOCK))
                .unlockedBy(getHasName(Items.ENDER_EYE), has(Items.ENDER_EYE))
                .unlockedBy(getHasName(Items.EMERALD_BLOCK), has(Items.EMERALD_BLOCK))
                .unlockedBy(getHasName(Items.NETHER_STAR), has(Items.NETHER_STAR))
                .save(this.output, recipeKey(Utils.getLocation("op_core")));

        // --- OTHER ITEMS ---
        shaped(RecipeCategory.MISC, DynamicRegister.EMPTY_JAR)
                .pattern(" W ").pattern("BGB").pattern("GBG")
                .define('W', ItemTags.PLANKS).define('G', Items.GLASS).define('B', Items.GLASS_BOTTLE)
                .unlockedBy(getHasName(Items.GLASS), has(Items.GLASS))
                .unlockedBy(getHasName(Items.GLASS_BOTTLE), has(Items.GLASS_BOTTLE))
                .save(this.output, recipeKey(Utils.getLocation("empty_jar")));

        // Keys are case-sensitive, so l (lantern), s (soul lantern) and S (soul sand) are three
        // different ingredients.
        shaped(RecipeCategory.MISC, DynamicRegister.LANTERN_OF_SOULS_ITEM)
                .pattern("SDS").pattern("DlD").pattern("SsS")
                .define('S', Items.SOUL_SAND).define('l', Items.LANTERN)
                .define('s', Items.SOUL_LANTERN).define('D', Items.SOUL_SOIL)
                .unlockedBy(getHasName(Items.SOUL_SOIL), has(Items.SOUL_SOIL))
                .unlockedBy(getHasName(Items.SOUL_LANTERN), has(Items.SOUL_LANTERN))
                .unlockedBy(getHasName(Items.SOUL_SAND), has(Items.SOUL_SAND))
                .unlockedBy(getHasName(Items.LANTERN), has(Items.LANTERN))
                .save(this.output, recipeKey(Utils.getLocation("lantern_of_souls")));

        // The pattern has only two rows, so the recipe fits in either the top two or the bottom
        // two rows of the grid. Both E cells use defineEnchantedInput against Unbreaking 8, and
        // the output is an enchanted book with Unbreakable 1.
        shaped(RecipeCategory.MISC, Map.of(getEnchantment("dynamicenchants:unbreakable"), 1), Items.ENCHANTED_BOOK,
                Map.of(getEnchantment("minecraft:unbreaking"), 8))
                .pattern("N N").pattern("ENE")
                .define('N', Items.NETHERITE_INGOT).defineEnchantedInput('E', Items.ENCHANTED_BOOK)
                .unlockedBy(getHasName(Items.NETHERITE_INGOT), has(Items.NETHERITE_INGOT))
                .save(this.output, recipeKey(Utils.getLocation("unbreakable")));

    }

    /**
     * The base Runner waits on the registries future and then calls createRecipeProvider with the
     * resolved lookup and the recipe output.
     */
    public static class Runner extends RecipeProvider.Runner {
        protected Runner(PackOutput packOutput,
                CompletableFuture<HolderLookup.Provider> registries) {
            super(packOutput, registries);
        }

        @Override
        protected RecipeProvider createRecipeProvider(HolderLookup.Provider provider, RecipeOutput recipeOutput) {
            return new DynamicRecipe(provider, recipeOutput);
        }

        @Override
        public String getName() {
            // Label the data generator uses to identify this provider.
            return "DynamicEnchant Recipes";
        }
    }

    /**
     * Passes this.items, the inherited item lookup, to the builder. It also swaps the two maps
     * back into the builder's order: result item, input map, result map.
     */
    public EnchatedShapedRecipeBuilderWithEnchantOutput shaped(
            RecipeCategory category,
            Map<Holder<Enchantment>, Integer> resultEnchant,
            ItemLike result,
            Map<Holder<Enchantment>, Integer> inputEnchant) {
        return EnchatedShapedRecipeBuilderWithEnchantOutput.shaped(this.items, category, result, inputEnchant,
                resultEnchant);
    }

    /**
     * The single-input form, used where exactly one cell is defined with defineEnchantedInput.
     */
    public EnchatedShapedRecipeBuilder shaped(
            RecipeCategory category,
            ItemLike result,
            Map<Holder<Enchantment>, Integer> inputEnchant) {
        return EnchatedShapedRecipeBuilder.shaped(this.items, category, result, inputEnchant);
    }

    public EnchatedShapedRecipeBuilderwith2inputs shaped(
            RecipeCategory category,
            ItemLike result,
            Map<Holder<Enchantment>, Integer> inputEnchant,
            Map<Holder<Enchantment>, Integer> inputEnchant2) {
        return EnchatedShapedRecipeBuilderwith2inputs.shaped(this.items, category, result, inputEnchant, inputEnchant2);
    }

    /**
     * Java picks among these overloads by argument count and types. For example, a call with an
     * item followed by three maps lands here, and the map order decides which one each
     * defineEnchantedInput variant refers to.
     */
    public EnchatedShapedRecipeBuilderwith3inputs shaped(
            RecipeCategory category,
            ItemLike result,
            Map<Holder<Enchantment>, Integer> inputEnchant,
            Map<Holder<Enchantment>, Integer> inputEnchant2,
            Map<Holder<Enchantment>, Integer> inputEnchant3) {
        return EnchatedShapedRecipeBuilderwith3inputs.shaped(this.items, category, result, inputEnchant, inputEnchant2,
                inputEnchant3);
    }

    /**
     * save takes a key in the recipe registry rather than a bare location. For example,
     * Utils.getLocation("xp_core") is wrapped here into the key for that recipe.
     */
    public static ResourceKey<Recipe<?>> recipeKey(ResourceLocation id) {
        return ResourceKey.create(Registries.RECIPE, id);
    }

    /**
     * Takes a full namespaced id such as "minecraft:mending". A malformed id makes
     * ResourceLocation.parse throw, and an id absent from the enchantment registry makes
     * getOrThrow throw; either way generation is aborted.
     */
    private Holder<Enchantment> getEnchantment(String id) {
        return this.registries.lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id)));
    }

    /**
     * name is the recipe path, outputEnchantId is a full enchantment id read by getEnchantment,
     * and inputTag is the item tag that fills slot A.
     */
    record RepairRecipeData(String name, String outputEnchantId, TagKey<Item> inputTag) {
    }
}
