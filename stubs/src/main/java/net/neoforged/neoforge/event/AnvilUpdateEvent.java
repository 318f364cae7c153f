// Stand-in for NeoForge's AnvilUpdateEvent: the anvil result and its cost, which listeners may cancel.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class AnvilUpdateEvent extends Event implements ICancellableEvent {
    private final ItemStack output;
    private final int xpCost;

    /**
     * Keeps only the output and the XP cost; NeoForge's event also exposes the inputs, the name
     * and the player.
     */
    public AnvilUpdateEvent(ItemStack left, ItemStack right, String name, ItemStack output, int xpCost,
            int materialCost, Player player) {
        this.output = output;
        this.xpCost = xpCost;
    }

    public ItemStack getOutput() {
        return output;
    }

    public int getXpCost() {
        return xpCost;
    }
}
