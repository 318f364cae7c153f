/*
 * Checks the output of one data-generation run written into a temporary directory, then the
 * running server's view of that data. runDataOnce fills the shared static directory before any
 * test runs, and the json, values and tree helpers read from it by relative path, so every test
 * depends on that run having finished. Tests D1 to D9 inspect single generated JSON files for
 * enchantments, loot tables, recipes, tags, soul trades, block states and language. One test
 * compares the whole output tree with the committed generated resources. D10 queries the server's
 * registries and tags and forces a resource reload.
 */
package net.sellemex.dynamicenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.sellemex.dynamicenchants.blocks.lantern.SoulTradeManager;
import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.sellemex.dynamicenchants.enchantment.custom.MagnetEnchant;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs D1-D10: the data run's files, and the server loading (and reloading) them. */
class DataTest extends ModTest {
    /**
     * The ten enchantment names serve as file names under the generated enchantment directory and
     * as the expected count of enchantments in the mod's namespace, so adding an enchantment means
     * adding its name here or D1 and D10 fail.
     */
    private static final String[] ENCHANTS = {"light_aura", "flight", "armor_repair", "tool_repair", "weapon_repair",
            "magnet", "tickorino", "xp_boost", "soul_snatcher", "unbreakable"};
    /**
     * Each of these blocks must have a loot table that drops itself (D2) and an item model file
     * (D8).
     */
    private static final String[] BLOCKS = {"lectern_of_wisdom", "lantern_of_souls", "magnet_nullifier"};

    /**
     * The directory is static so the BeforeAll method can write into it; JUnit creates one
     * directory for the class, and all tests read the same data run output.
     */
    @TempDir
    static Path out;

    /**
     * Runs once per class before any test; every file lookup below reads what this run wrote.
     */
    @BeforeAll
    static void runDataOnce() throws IOException {
        Launcher.runData(out);
    }

    /**
     * Resolves path against the data run output and parses it as a JSON object; it throws if the
     * file is missing or its root is not an object.
     */
    private static JsonObject json(String path) throws IOException {
        return JsonParser.parseString(Files.readString(out.resolve(path))).getAsJsonObject();
    }

    /**
     * Returns a tag file's values array as strings in file order, so callers comparing with
     * List.of also check the order.
     */
    private static List<String> values(String tagPath) throws IOException {
        List<String> list = new ArrayList<>();
        json(tagPath).getAsJsonArray("values").forEach(e -> list.add(e.getAsString()));
        return list;
    }

    /**
     * Maps each regular file's path, relative to root, to its full text. Backslashes become
     * forward slashes so keys match on every file system, and the TreeMap sorts keys so two trees
     * compare equal regardless of walk order. Directories are skipped, so an empty directory never
     * causes a mismatch.
     */
    private static Map<String, String> tree(Path root) throws IOException {
        Map<String, String> files = new TreeMap<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : walk.filter(Files::isRegularFile).toList())
                files.put(root.relativize(p).toString().replace('\\', '/'), Files.readString(p));
        }
        return files;
    }

    /**
     * D1: the enchantment directory holds exactly one entry per name in ENCHANTS, and each file
     * has a supported_items key; magnet also gets checks on its max level and its tick effect.
     */
    @Test
    void d1_enchantmentFilesForTheTenEnchantments() throws IOException {
        // D1
        try (Stream<Path> files = Files.list(out.resolve("data/dynamicenchants/enchantment"))) {
            // Files.list counts every entry, so a stray subdirectory would also break this
            // equality.
            assertEquals(ENCHANTS.length, files.count());
        }
        for (String name : ENCHANTS)
            assertTrue(json("data/dynamicenchants/enchantment/" + name + ".json").has("supported_items"), name);
        JsonObject magnet = json("data/dynamicenchants/enchantment/magnet.json");
        assertEquals(4, magnet.get("max_level").getAsInt());
        // Follows effects, then minecraft:tick, then the first element, then effect, then type;
        // the tick effect must be the mod's own magnet effect type.
        assertEquals("dynamicenchants:magnet", magnet.getAsJsonObject("effects").getAsJsonArray("minecraft:tick").get(0)
                .getAsJsonObject().getAsJsonObject("effect").get("type").getAsString());
        assertTrue(json("data/dynamicenchants/enchantment/unbreakable.json").getAsJsonObject("effects").has("minecraft:attributes"));
    }

    @Test
    void d2_blocksDropThemselves() throws IOException {
        // D2
        for (String block : BLOCKS) {
            // Takes the first entry of the first pool; a self-drop here means only that the
            // entry's name is the block's own id.
            JsonObject entry = json("data/dynamicenchants/loot_table/blocks/" + block + ".json").getAsJsonArray("pools")
                    .get(0).getAsJsonObject().getAsJsonArray("entries").get(0).getAsJsonObject();
            assertEquals("dynamicenchants:" + block, entry.get("name").getAsString());
        }
    }

    @Test
    void d3_recipesWithMinEnchantedIngredient() throws IOException {
        // D3
        try (Stream<Path> files = Files.list(out.resolve("data/dynamicenchants/recipe"))) {
            // Eighteen recipe files in total, so this number must change whenever a recipe is
            // added or removed.
            assertEquals(18, files.count());
        }
        JsonObject xpCore = json("data/dynamicenchants/recipe/xp_core.json");
        assertEquals("dynamicenchants:xp_core", xpCore.getAsJsonObject("result").get("id").getAsString());
        // Key E of the xp_core recipe must be a dynamicenchants:min_enchanted ingredient built on
        // an enchanted book, with an xp_boost entry of 1.
        JsonObject book = xpCore.getAsJsonObject("key").getAsJsonObject("E");
        assertEquals("dynamicenchants:min_enchanted", book.get("neoforge:ingredient_type").getAsString());
        assertEquals("minecraft:enchanted_book", book.get("item").getAsString());
        assertEquals(1, book.getAsJsonObject("enchantments").get("dynamicenchants:xp_boost").getAsInt());
    }

    @Test
    void d4_d5_d6_tags() throws IOException {
        // D4, D5, D6
        assertEquals(List.of("#minecraft:enchantable/armor", "#dynamicenchants:enchantable/weapons", "#minecraft:enchantable/mining"),
                values("data/dynamicenchants/tags/item/enchantable/xpboost.json"));
        // The check uses contains, so other entries in the generated mining tag do not matter.
        assertTrue(values("data/minecraft/tags/item/enchantable/mining.json").contains("dynamicenchants:soul-cage_breaker"));
        assertEquals(List.of("minecraft:spawner"), values("data/dynamicenchants/tags/block/for_spawner.json"));
        assertTrue(values("data/minecraft/tags/block/mineable/pickaxe.json").contains("dynamicenchants:magnet_nullifier"));
        // The exact list in order: the repair exclusive set holds tool and weapon repair, and
        // armor repair is not in it.
        assertEquals(List.of("dynamicenchants:tool_repair", "dynamicenchants:weapon_repair"),
                values("data/dynamicenchants/tags/enchantment/exclusive_set/repair.json"));
    }

    @Test
    void d7_defaultSoulTrades() throws IOException {
        // D7
        var trades = json("data/dynamicenchants/soul_trades/main_trades.json").getAsJsonArray("trades");
        // There must be twelve trades, each giving a spawn egg at a positive cost; D10 expects the
        // same twelve after a reload.
        assertEquals(12, trades.size());
        for (JsonElement t : trades) {
            assertTrue(t.getAsJsonObject().get("result").getAsString().endsWith("_spawn_egg"));
            assertTrue(t.getAsJsonObject().get("cost").getAsInt() > 0);
        }
    }

    @Test
    void d8_d9_blockStatesModelsAndLanguage() throws IOException {
        // D8, D9
        JsonObject variants = json("assets/dynamicenchants/blockstates/lectern_of_wisdom.json").getAsJsonObject("variants");
        // The east-facing variant is rotated 90 degrees about y.
        assertEquals(90, variants.getAsJsonObject("facing=east").get("y").getAsInt());
        for (String block : BLOCKS)
            assertTrue(Files.isRegularFile(out.resolve("assets/dynamicenchants/items/" + block + ".json")), block);
        assertTrue(Files.isRegularFile(out.resolve("assets/dynamicenchants/models/block/magnet_nullifier.json")));
        JsonObject lang = json("assets/dynamicenchants/lang/en_us.json");
        assertEquals("Lectern of Wisdom", lang.get("block.dynamicenchants.lectern_of_wisdom").getAsString());
        // The registered block's display name resolves to the same string, so the generated lang
        // key matches the block's translation key.
        assertEquals("Lectern of Wisdom", DynamicRegister.LECTERN_OF_WISDOM.get().getName().getString());
    }

    /**
     * Compares every file name and text under the working directory's src/generated/resources with
     * the fresh output, so the committed files must be regenerated after any datagen change or
     * this fails.
     */
    @Test
    void dataRunReproducesTheCommittedFiles() throws IOException {
        // D1-D9 done-when: the data command regenerates src/generated/resources unchanged
        assertEquals(tree(Path.of("src/generated/resources")), tree(out));
    }

    @Test
    void d10_serverLoadsAndReloadsTheGeneratedData() {
        // D10
        var enchantments = SESSION.server().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        // Only ids in the mod's namespace are counted, so vanilla enchantments do not affect the
        // total.
        assertEquals(ENCHANTS.length, enchantments.keySet().stream().filter(id -> id.getNamespace().equals(DynamicEnchants.MODID)).count());
        var magnet = enchantment(DynamicEnchantments.MAGNET).value();
        // The magnet's first tick effect loads as a MagnetEnchant instance, which shows the custom
        // effect type was read from the data.
        assertInstanceOf(MagnetEnchant.class, magnet.getEffects(EnchantmentEffectComponents.TICK).get(0).effect());
        assertFalse(enchantment(DynamicEnchantments.UNBREACKABLE).value().getEffects(EnchantmentEffectComponents.ATTRIBUTES).isEmpty());
        // Tags: the generated item, block and enchantment tags are bound and seen through the loaded enchantments.
        ItemStack breaker = new ItemStack(DynamicRegister.SOUL_CAGE_BREAKER.get());
        // The breaker is in the xpboost tag only through a chain: D4 shows xpboost includes
        // #minecraft:enchantable/mining, and D5 shows mining includes the breaker.
        assertTrue(breaker.is(Utils.getEnchantableTag("xpboost")));
        assertTrue(enchantment(DynamicEnchantments.TOOL_REPAIR).value().canEnchant(breaker));
        // A stick is in none of these tags, so tool repair rejects it.
        assertFalse(enchantment(DynamicEnchantments.TOOL_REPAIR).value().canEnchant(new ItemStack(Items.STICK)));
        assertTrue(magnet.canEnchant(new ItemStack(Items.DIAMOND_HELMET)));
        assertTrue(Blocks.SPAWNER.defaultBlockState().is(Utils.getBlockTag("for_spawner")));
        assertTrue(enchantment(DynamicEnchantments.TOOL_REPAIR).is(Utils.getExclusiveTag("repair")));
        // Soul trades come from the data pack; a reload reads them again.
        assertEquals(12, SoulTradeManager.getTrades().size());
        // Emptying the trades first means the 12 seen after reloadResources can only come from the
        // data pack being read again.
        SoulTradeManager.setTrades(List.of());
        SESSION.server().reloadResources();
        assertEquals(12, SoulTradeManager.getTrades().size());
        // The first trade in file order is the pig spawn egg.
        assertEquals(ResourceLocation.parse("minecraft:pig_spawn_egg"), SoulTradeManager.getTrades().get(0).itemId());
    }
}
