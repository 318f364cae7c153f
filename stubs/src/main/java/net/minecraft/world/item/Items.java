// Stand-in for Minecraft's Items: the vanilla items the mod and its jobs name, registered in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers only the vanilla items listed here, and each tool, weapon or spawn egg is a plain Item
 * or a bare SpawnEggItem, so behaviour that Minecraft gives those items through their own classes
 * or extra components is absent.
 */
public class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    // materials and plain items
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds");
    public static final Item BOOK = register("book", Item::new, new Item.Properties().enchantable(1));
    public static final Item CARROT = register("carrot");
    public static final Item CLAY_BALL = register("clay_ball");
    public static final Item COAL = register("coal");
    public static final Item DIAMOND = register("diamond");
    public static final Item ENCHANTED_BOOK = register("enchanted_book", Item::new, new Item.Properties().stacksTo(1));
    public static final Item ENDER_EYE = register("ender_eye");
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item LAPIS_LAZULI = register("lapis_lazuli");
    public static final Item MELON_SEEDS = register("melon_seeds");
    public static final Item NETHERITE_INGOT = register("netherite_ingot");
    public static final Item NETHER_STAR = register("nether_star");
    public static final Item POTATO = register("potato");
    public static final Item PUMPKIN_SEEDS = register("pumpkin_seeds");
    public static final Item QUARTZ = register("quartz");
    public static final Item RAW_COPPER = register("raw_copper");
    public static final Item RAW_GOLD = register("raw_gold");
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item STICK = register("stick");
    public static final Item WHEAT_SEEDS = register("wheat_seeds");
    // tools, weapons
    public static final Item IRON_SWORD = register("iron_sword", Item::new, new Item.Properties().sword(ToolMaterial.IRON, 3.0F, -2.4F));
    public static final Item DIAMOND_SWORD = register("diamond_sword", Item::new, new Item.Properties().sword(ToolMaterial.DIAMOND, 3.0F, -2.4F));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", Item::new, tool(ToolMaterial.IRON, 1.0F, -2.8F));
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", Item::new, tool(ToolMaterial.GOLD, 1.0F, -2.8F));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", Item::new, tool(ToolMaterial.DIAMOND, 1.0F, -2.8F));
    public static final Item DIAMOND_AXE = register("diamond_axe", Item::new, tool(ToolMaterial.DIAMOND, 5.0F, -3.0F));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", Item::new, tool(ToolMaterial.DIAMOND, 1.5F, -3.0F));
    public static final Item DIAMOND_HOE = register("diamond_hoe", Item::new, tool(ToolMaterial.DIAMOND, -3.0F, 0.0F));
    /**
     * Minecraft's shears are a ShearsItem with their own mining rules; here only the durability is
     * set.
     */
    public static final Item SHEARS = register("shears", Item::new, new Item.Properties().durability(238));
    public static final Item BRUSH = register("brush", Item::new, new Item.Properties().durability(64));
    /**
     * Brush, bow, crossbow and shield are plain Items here; Minecraft gives each its own class
     * (BrushItem, BowItem, CrossbowItem, ShieldItem).
     */
    public static final Item BOW = register("bow", Item::new, new Item.Properties().durability(384).enchantable(1));
    public static final Item CROSSBOW = register("crossbow", Item::new, new Item.Properties().durability(465).enchantable(1));
    public static final Item SHIELD = register("shield", Item::new, new Item.Properties().durability(336).repairable(Item.tag("wooden_tool_materials")));
    // armour
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", ArmorMaterial.IRON, Item.ArmorType.CHESTPLATE);
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", ArmorMaterial.DIAMOND, Item.ArmorType.HELMET);
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", ArmorMaterial.DIAMOND, Item.ArmorType.CHESTPLATE);
    public static final Item DIAMOND_LEGGINGS = armor("diamond_leggings", ArmorMaterial.DIAMOND, Item.ArmorType.LEGGINGS);
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", ArmorMaterial.DIAMOND, Item.ArmorType.BOOTS);
    public static final Item NETHERITE_BOOTS = armor("netherite_boots", ArmorMaterial.NETHERITE, Item.ArmorType.BOOTS);
    // block items
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
    public static final Item OAK_PLANKS = registerBlock(Blocks.OAK_PLANKS);
    public static final Item GLASS = registerBlock(Blocks.GLASS);
    public static final Item TINTED_GLASS = registerBlock(Blocks.TINTED_GLASS);
    public static final Item OBSIDIAN = registerBlock(Blocks.OBSIDIAN);
    public static final Item IRON_BLOCK = registerBlock(Blocks.IRON_BLOCK);
    public static final Item GOLD_BLOCK = registerBlock(Blocks.GOLD_BLOCK);
    public static final Item DIAMOND_BLOCK = registerBlock(Blocks.DIAMOND_BLOCK);
    public static final Item EMERALD_BLOCK = registerBlock(Blocks.EMERALD_BLOCK);
    public static final Item LAPIS_BLOCK = registerBlock(Blocks.LAPIS_BLOCK);
    public static final Item REDSTONE_BLOCK = registerBlock(Blocks.REDSTONE_BLOCK);
    public static final Item COPPER_BLOCK = registerBlock(Blocks.COPPER_BLOCK);
    public static final Item SOUL_SAND = registerBlock(Blocks.SOUL_SAND);
    public static final Item SOUL_SOIL = registerBlock(Blocks.SOUL_SOIL);
    public static final Item BOOKSHELF = registerBlock(Blocks.BOOKSHELF);
    public static final Item CRAFTING_TABLE = registerBlock(Blocks.CRAFTING_TABLE);
    public static final Item ENCHANTING_TABLE = registerBlock(Blocks.ENCHANTING_TABLE);
    public static final Item ANVIL = registerBlock(Blocks.ANVIL);
    public static final Item GRINDSTONE = registerBlock(Blocks.GRINDSTONE);
    public static final Item LECTERN = registerBlock(Blocks.LECTERN);
    public static final Item BELL = registerBlock(Blocks.BELL);
    public static final Item SPAWNER = registerBlock(Blocks.SPAWNER);
    public static final Item LANTERN = registerBlock(Blocks.LANTERN);
    public static final Item SOUL_LANTERN = registerBlock(Blocks.SOUL_LANTERN);
    public static final Item CACTUS = registerBlock(Blocks.CACTUS);
    public static final Item SUGAR_CANE = registerBlock(Blocks.SUGAR_CANE);
    // spawn eggs
    public static final Item PIG_SPAWN_EGG = spawnEgg("pig");
    public static final Item COW_SPAWN_EGG = spawnEgg("cow");
    public static final Item SHEEP_SPAWN_EGG = spawnEgg("sheep");
    public static final Item CHICKEN_SPAWN_EGG = spawnEgg("chicken");
    public static final Item ZOMBIE_SPAWN_EGG = spawnEgg("zombie");
    public static final Item SKELETON_SPAWN_EGG = spawnEgg("skeleton");
    public static final Item CREEPER_SPAWN_EGG = spawnEgg("creeper");
    public static final Item SPIDER_SPAWN_EGG = spawnEgg("spider");
    public static final Item ENDERMAN_SPAWN_EGG = spawnEgg("enderman");
    public static final Item SLIME_SPAWN_EGG = spawnEgg("slime");
    public static final Item BLAZE_SPAWN_EGG = spawnEgg("blaze");
    public static final Item WITHER_SKELETON_SPAWN_EGG = spawnEgg("wither_skeleton");

    /**
     * Minecraft's tools name the block tag they mine quickly, and axes also disable shield
     * blocking; here the tag is null and the disable time is zero.
     */
    private static Item.Properties tool(ToolMaterial material, float damage, float speed) {
        return new Item.Properties().tool(material, null, damage, speed, 0F);
    }

    private static Item armor(String name, ArmorMaterial material, Item.ArmorType type) {
        return register(name, Item::new, new Item.Properties().humanoidArmor(material, type));
    }

    /**
     * Minecraft's spawn egg is bound to the entity type it spawns; here only the registry name
     * mentions the entity.
     */
    private static Item spawnEgg(String entity) {
        return register(entity + "_spawn_egg", SpawnEggItem::new, new Item.Properties());
    }

    private static Item registerBlock(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return register(id.getPath(), p -> new BlockItem(block, p), new Item.Properties().useBlockDescriptionPrefix());
    }

    private static Item register(String name) {
        return register(name, Item::new, new Item.Properties());
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key.location(), factory.apply(properties.setId(key)));
    }
}
