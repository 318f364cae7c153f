/*
 * Writes the mod's display text as language entries under the dynamicenchants mod id and the
 * locale supplied by the caller. addTranslations adds a few fixed keys, then calls grouped helpers
 * that prepend fixed prefixes, so each call site gives only the tail of the key.
 */
package net.sellemex.dynamicenchants.data;

import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.common.data.LanguageProvider;

public class EnUsLangProvider extends LanguageProvider {

    public EnUsLangProvider(PackOutput output, String locale) {
        // The mod id is fixed while the locale comes from the caller, so these English strings are
        // written to whichever locale is passed.
        super(output, "dynamicenchants", locale);
    }

    @Override
    protected void addTranslations() {
        // Misc
        this.add("creativetab.dynamic_enchants.title", "Dynamic Enchants");
        this.add("key.category.dynamicenchants.dynamic_enchants", "Dynamic Enchants");
        this.add("container.soul_trader", "Fetch Me Their Souls");

        enchantments();
        configs();
        blocks();
        items();
        tabs();
    }

    /**
     * addItem builds each key from the registered item's description id, so no key text is written
     * by hand here.
     */
    private void items() {
        addItem(DynamicRegister.GRINDSTONE_CORE, "GrindStone Core");
        addItem(DynamicRegister.KNOWLEDGE_CORE, "Knowledge Core");
        addItem(DynamicRegister.SELECTION_CORE, "Selection Core");
        addItem(DynamicRegister.XP_CORE, "XP Core");
        addItem(DynamicRegister.ANVIL_CORE, "Anvil Core");
        addItem(DynamicRegister.OP_CORE, "OP Core");
        addItem(DynamicRegister.EMPTY_JAR, "Empty Jar");
        addItem(DynamicRegister.EXPERIENCE_JAR, "Jar O' Experience");
        addItem(DynamicRegister.SOUL_CAGE_BREAKER, "Soul-Cage Breaker");
        addItem(DynamicRegister.LANTERN_OF_SOULS_ITEM, "Lantern O' Souls");
        addItem(DynamicRegister.REPAIR_CORE, "Repair Core");
    }

    /**
     * addBlock likewise takes its key from each registered block's description id.
     */
    private void blocks() {
        addBlock(DynamicRegister.MAGNET_NULLIFIER, "Magnet Nullifier");
        addBlock(DynamicRegister.LECTERN_OF_WISDOM, "Lectern of Wisdom");
        addBlock(DynamicRegister.LANTERN_OF_SOULS, "Lantern O' Souls");
    }

    /**
     * Each key becomes enchantment.dynamicenchants.<key>; for example, xp_boost is shown as XP
     * Boost.
     */
    private void enchantments() {
        addEnchantment("flight", "Flight");
        addEnchantment("light_aura", "Light Aura");
        addEnchantment("armor_repair", "Armor Repair");
        addEnchantment("tool_repair", "Tool Repair");
        addEnchantment("weapon_repair", "Weapon Repair");
        addEnchantment("magnet", "Magnet");
        addEnchantment("tickorino", "Tickorino");
        addEnchantment("xp_boost", "XP Boost");
        addEnchantment("soul_snatcher", "Soul Snatcher");
        addEnchantment("unbreakable", "Unbreakable");
    }

    private void tabs() {
        addTabs("enchant", "Enchant");
        addTabs("grindstone", "DisEnchant");
        addTabs("anvil", "Repair");
        addTabs("xp_bank", "XP Bank");
        addTabs("collector", "Collector");

        addGUI("blacklist", "Blacklist Mode (Deletes matching items)");
        addGUI("whitelist", "Whitelist Mode (Only picks up matching items)");
        addGUI("fuzzy_on", "Fuzzy Matching: ON (Matches by Item Type)");
        addGUI("fuzzy_off", "Fuzzy Matching: OFF (Strict match only)");
        addGUI("filter_tooltip", "Filter Settings");

        // The %s is filled with the level number when the text is formatted; for example,
        // cost_label with 5 displays Cost: 5 Lvl.
        addGUI("cost_label", "Cost: %s Lvl");
        addGUI("refund_label", "Refund: %s Lvl");
        addGUI("levels_label", "%s Lvl");
    }

    /**
     * For example, addTabs("anvil", "Repair") stores tab.dynamicenchants.anvil with the value
     * Repair.
     */
    private void addTabs(String key, String value) {
        this.add("tab.dynamicenchants." + key, value);
    }

    private void addGUI(String key, String value) {
        this.add("gui.dynamicenchants." + key, value);
    }

    /**
     * Both entries land under dynamicenchants.configuration; dynamicLight holds the longer
     * description text.
     */
    private void configs() {
        addConfig("dynamicLight",
                "If true, Light sources are placed and removed as you walk else they stay and use durability.");
        addConfig("general", "General");
    }

    private void addConfig(String key, String value) {
        this.add("dynamicenchants.configuration." + key, value);
    }

    private void addEnchantment(String key, String value) {
        this.add("enchantment.dynamicenchants." + key, value);
    }
}
