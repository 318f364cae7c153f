/*
 * Declares the mod's soul trades, each of which sells a spawn egg for a soul cost. All twelve
 * trades are saved to the single "main_trades" file in the "dynamicenchants" namespace. The parent
 * provider calls addTrades at the start of a data run and writes the collected file.
 */
package net.sellemex.dynamicenchants.data;

import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Items;

public class ModSoulTradeProvider extends SoulTradeProvider {

    public ModSoulTradeProvider(PackOutput output) {
        super(output, "dynamicenchants");
    }

    /**
     * Each save appends to the file's "trades" array, so the generated array keeps the order of
     * these calls.
     */
    @Override
    protected void addTrades() {
        
        // No enchantments or requirements are set, so each entry becomes just a result id string
        // and a cost.
        newTrade(Items.PIG_SPAWN_EGG)
            .cost(10)
            .save("main_trades");
        newTrade(Items.ZOMBIE_SPAWN_EGG)
            .cost(15)
            .save("main_trades");
        newTrade(Items.COW_SPAWN_EGG)
            .cost(10)
            .save("main_trades");
        newTrade(Items.SHEEP_SPAWN_EGG)
            .cost(10)
            .save("main_trades");
        newTrade(Items.SKELETON_SPAWN_EGG)
            .cost(15)
            .save("main_trades");
        newTrade(Items.SPIDER_SPAWN_EGG)
            .cost(15)
            .save("main_trades");
        newTrade(Items.BLAZE_SPAWN_EGG)
            .cost(30)
            .save("main_trades");
        newTrade(Items.CREEPER_SPAWN_EGG)
            .cost(20)
            .save("main_trades");
        newTrade(Items.CHICKEN_SPAWN_EGG)
            .cost(10)
            .save("main_trades");
        newTrade(Items.ENDERMAN_SPAWN_EGG)
            .cost(25)
            .save("main_trades");
        newTrade(Items.SLIME_SPAWN_EGG)
            .cost(25)
            .save("main_trades");
        // This is the costliest trade, at 100 souls against 10 to 30 for the others.
        newTrade(Items.WITHER_SKELETON_SPAWN_EGG)
            .cost(100)
            .save("main_trades");            
    }
}
