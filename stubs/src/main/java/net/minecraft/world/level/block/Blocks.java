// Stand-in for Minecraft's Blocks: only what this mod calls (and the block items of the items jobs use).
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/** Vanilla blocks, registered into BuiltInRegistries.BLOCK as minecraft:<lower_name> when this class loads. */
public class Blocks {
    /**
     * Nearly every entry here is a plain Block, unlike Minecraft, where air, glass, water, lava,
     * the anvil, bell, grindstone, lectern and the plants have their own block classes and
     * behaviour. Only the crafting table, spawner, lanterns and wheat get a subclass here.
     */
    public static final Block AIR = register("air", Block::new, Properties.of().air().noCollission().noLootTable());
    public static final Block VOID_AIR = register("void_air", Block::new, Properties.of().air().noCollission().noLootTable());
    public static final Block CAVE_AIR = register("cave_air", Block::new, Properties.of().air().noCollission().noLootTable());
    public static final Block STONE = register("stone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block DIRT = register("dirt", Block::new, Properties.of().strength(0.5F));
    public static final Block COBBLESTONE = register("cobblestone", Block::new, Properties.of().strength(2.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, Properties.of().strength(2.0F, 3.0F));
    public static final Block GLASS = register("glass", Block::new, Properties.of().strength(0.3F).noOcclusion());
    public static final Block TINTED_GLASS = register("tinted_glass", Block::new, Properties.of().strength(0.3F).noOcclusion());
    public static final Block OBSIDIAN = register("obsidian", Block::new, Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final Block IRON_BLOCK = register("iron_block", Block::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block GOLD_BLOCK = register("gold_block", Block::new, Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block DIAMOND_BLOCK = register("diamond_block", Block::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block EMERALD_BLOCK = register("emerald_block", Block::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block LAPIS_BLOCK = register("lapis_block", Block::new, Properties.of().strength(3.0F).requiresCorrectToolForDrops());
    public static final Block REDSTONE_BLOCK = register("redstone_block", Block::new, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block COPPER_BLOCK = register("copper_block", Block::new, Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block SOUL_SAND = register("soul_sand", Block::new, Properties.of().strength(0.5F));
    public static final Block SOUL_SOIL = register("soul_soil", Block::new, Properties.of().strength(0.5F));
    public static final Block BOOKSHELF = register("bookshelf", Block::new, Properties.of().strength(1.5F));
    public static final Block CRAFTING_TABLE = register("crafting_table", CraftingTableBlock::new, Properties.of().strength(2.5F));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", Block::new, Properties.of().strength(5.0F, 1200.0F).noOcclusion().requiresCorrectToolForDrops());
    public static final Block ANVIL = register("anvil", Block::new, Properties.of().strength(5.0F, 1200.0F).noOcclusion().requiresCorrectToolForDrops());
    public static final Block GRINDSTONE = register("grindstone", Block::new, Properties.of().strength(2.0F, 6.0F).noOcclusion().requiresCorrectToolForDrops());
    public static final Block LECTERN = register("lectern", Block::new, Properties.of().strength(2.5F).noOcclusion());
    public static final Block BELL = register("bell", Block::new, Properties.of().strength(5.0F).noOcclusion().requiresCorrectToolForDrops());
    /**
     * Water and lava are ordinary blocks in this stub, with no fluid state or flow, unlike
     * Minecraft's liquid blocks.
     */
    public static final Block WATER = register("water", Block::new, Properties.of().noCollission().replaceable().noLootTable().strength(100.0F));
    public static final Block LAVA = register("lava", Block::new, Properties.of().noCollission().replaceable().noLootTable().strength(100.0F).lightLevel(s -> 15));
    /** The invisible light block: emits light level 15. */
    public static final Block LIGHT = register("light", Block::new, Properties.of().replaceable().noCollission().noLootTable().strength(-1.0F, 3600000.8F).lightLevel(s -> 15));
    public static final Block SPAWNER = register("spawner", SpawnerBlock::new, Properties.of().strength(5.0F).noOcclusion().noLootTable().requiresCorrectToolForDrops());
    public static final Block LANTERN = register("lantern", LanternBlock::new, Properties.of().strength(3.5F).noOcclusion().lightLevel(s -> 15).requiresCorrectToolForDrops());
    public static final Block SOUL_LANTERN = register("soul_lantern", LanternBlock::new, Properties.of().strength(3.5F).noOcclusion().lightLevel(s -> 10).requiresCorrectToolForDrops());
    public static final Block WHEAT = register("wheat", CropBlock::new, Properties.of().noCollission().randomTicks().instabreak());
    public static final Block KELP = register("kelp", Block::new, Properties.of().noCollission().randomTicks().instabreak());
    public static final Block KELP_PLANT = register("kelp_plant", Block::new, Properties.of().noCollission().instabreak());
    public static final Block BAMBOO = register("bamboo", Block::new, Properties.of().randomTicks().strength(1.0F).noOcclusion());
    public static final Block BAMBOO_SAPLING = register("bamboo_sapling", Block::new, Properties.of().randomTicks().noCollission().strength(1.0F));
    public static final Block CACTUS = register("cactus", Block::new, Properties.of().randomTicks().strength(0.4F).noOcclusion());
    public static final Block SUGAR_CANE = register("sugar_cane", Block::new, Properties.of().noCollission().randomTicks().instabreak());
    public static final Block PUMPKIN_STEM = register("pumpkin_stem", Block::new, Properties.of().noCollission().randomTicks().instabreak());
    public static final Block MELON_STEM = register("melon_stem", Block::new, Properties.of().noCollission().randomTicks().instabreak());
    public static final Block NETHER_WART = register("nether_wart", Block::new, Properties.of().noCollission().randomTicks());

    private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
        Block block = factory.apply(properties.setId(key));
        BuiltInRegistries.BLOCK.register(key, block);
        return block;
    }
}
