/*
 * Carries out soul trades on the server. handleTrade finds a trade by a string key, reads the
 * player's soul balance from the level's SoulsData, and reserves matching inventory stacks against
 * the trade's merged requirements. Only when every requirement is covered does it take the souls,
 * shrink the reserved stacks, give or drop the result, and sync the new balance to the client.
 * isItemMatch decides whether one stack may count toward a requirement by checking its
 * enchantments in both directions.
 */
package net.sellemex.dynamicenchants.blocks.lantern;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sellemex.dynamicenchants.DynamicEnchants;
import net.sellemex.dynamicenchants.blocks.lantern.SoulTradeManager.SoulTrade;
import net.sellemex.dynamicenchants.blocks.lantern.SoulTradeManager.TradeRequirement;
import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.network.SyncSoulsPacket;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class SoulTraderMenu extends AbstractContainerMenu {

    private final Player player;

    /**
     * Constructor for menus opened over the network; the buffer is ignored, so nothing is read
     * from it.
     */
    public SoulTraderMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv);
    }

    public SoulTraderMenu(int id, Inventory inv) {
        super(DynamicRegister.SOUL_TRADER_MENU.get(), id);
        this.player = inv.player;
    }

    public void handleTrade(String tradeKey) {
        // 1. Find trade by its key (item id plus result enchants, if any)
        SoulTrade selectedTrade = null;
        for (var trade : SoulTradeManager.getTrades()) {
            // The key is the item id string, with the result enchantments' toString appended only
            // when there are any, so callers must build tradeKey exactly the same way; the first
            // trade with an equal key wins.
            String currentKey = trade.itemId().toString();
            if (!trade.resultEnchants().isEmpty()) {
                currentKey += trade.resultEnchants().toString();
            }
            if (currentKey.equals(tradeKey)) {
                selectedTrade = trade;
                break;
            }
        }

        if (selectedTrade == null) {
            DynamicEnchants.LOGGER.error("[DEBUG_LOG] Trade Failed: Could not find trade with key {}", tradeKey);
            return;
        }

        int soulCost = selectedTrade.cost();
        // Trading only happens on a server level; on a client level the method returns without
        // changing anything.
        ServerLevel serverLevel = (player.level() instanceof ServerLevel sl) ? sl : null;
        if (serverLevel == null) return;

        SoulsData soulsData = serverLevel.getDataStorage().computeIfAbsent(SoulsData.ID);
        // A player with no entry in the map counts as having 0 souls.
        int currentSouls = soulsData.getSoulsData().getOrDefault(player.getUUID(), 0);

        if (currentSouls < soulCost) {
            DynamicEnchants.LOGGER.error("[DEBUG_LOG] Trade Failed: Not enough souls (Has {}, Needs {})", currentSouls, soulCost);
            return;
        }

        Inventory inv = player.getInventory();
        List<TradeRequirement> requirements = selectedTrade.requirements();
        // Maps an inventory slot index to the number of items reserved from it. Reservations add
        // up across requirements, so two requirements for the same item cannot claim the same
        // items: if slot 3 holds 5 books and the first requirement reserves 3, a later one sees
        // only 2 available there.
        Map<Integer, Integer> toConsume = new HashMap<>();
        boolean allMet = true;

        // 2. Cross-Validation & Slot Tracking
        for (var req : SoulTradeManager.merge(requirements)) {
            // Item counts come from the merged requirement lines, while isItemMatch receives the
            // unmerged list to judge which enchantments are allowed.
            int needed = req.count();
            Item targetItem = BuiltInRegistries.ITEM.get(req.itemId()).get().value();

            // Main inventory slots are scanned in index order, so lower slots are drawn from
            // first.
            for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
                ItemStack s = inv.getItem(i);
                if (!s.isEmpty() && s.is(targetItem)) {
                    int alreadyReserved = toConsume.getOrDefault(i, 0);
                    int availableInSlot = s.getCount() - alreadyReserved;

                    // Skips slots that earlier requirements have already fully reserved.
                    if (availableInSlot <= 0) continue;

                    if (isItemMatch(s, req, requirements, serverLevel)) {
                        int canTake = Math.min(needed, availableInSlot);
                        toConsume.put(i, alreadyReserved + canTake);
                        needed -= canTake;
                        if (needed <= 0) break;
                    }
                }
            }
            // One unmet requirement ends the check; nothing has changed yet, because reservations
            // exist only in toConsume.
            if (needed > 0) {
                DynamicEnchants.LOGGER.error("[DEBUG_LOG] Trade Failed: Missing items for requirement {} (Still need {})", req.itemId(), needed);
                allMet = false;
                break;
            }
        }

        // 3. Execution
        if (allMet) {
            // Souls are deducted and stacks shrunk only after every requirement is satisfied, so a
            // failed trade leaves the balance and the inventory as they were.
            soulsData.setSoulsData(player.getUUID(), currentSouls - soulCost);
            for (var entry : toConsume.entrySet()) {
                inv.getItem(entry.getKey()).shrink(entry.getValue());
            }

            ItemStack result = selectedTrade.createResultStack(serverLevel.registryAccess()).copy();
            // add returns false when the stack could not be fully stored, and whatever is left in
            // result is dropped into the world.
            if (!player.getInventory().add(result)) {
                player.drop(result, false);
            }

            // Sends the new balance and pushes both the open menu and the inventory menu, so the
            // client sees the shrunk stacks and the new item.
            if (player instanceof ServerPlayer sp) {
                Messages.sendToPlayer(new SyncSoulsPacket(currentSouls - soulCost), sp);
                sp.containerMenu.broadcastChanges();
                sp.inventoryMenu.broadcastChanges();
            }
        }
    }

    /**
     * Returns true only if every enchantment on the stack is allowed by some requirement for the
     * same item, and the stack carries every enchantment this line asks for. A required level of 0
     * accepts any level of 1 or more; any other level must match exactly. For example, if this
     * line needs sharpness at level 0, a sword with sharpness 3 and unbreaking 1 is rejected
     * unless some requirement for swords lists unbreaking.
     */
    private boolean isItemMatch(ItemStack stack, TradeRequirement line, List<TradeRequirement> allReqs, ServerLevel level) {
        // For enchanted books this reads the stored enchantments; for other items it reads the
        // applied ones.
        var playerEnchants = EnchantmentHelper.getEnchantmentsForCrafting(stack);

        // Reverse Check: Does this item have enchants not allowed by ANY line for this item type?
        for (var entry : playerEnchants.entrySet()) {
            ResourceLocation enchantId = entry.getKey().unwrapKey().get().location();
            int playerLevel = entry.getValue();

            boolean allowed = false;
            for (TradeRequirement r : allReqs) {
                // Only requirements for the same item type as the stack can allow an enchantment.
                if (BuiltInRegistries.ITEM.get(r.itemId()).get().value().equals(stack.getItem())) {
                    Integer reqLevel = r.enchants().get(enchantId);
                    if (reqLevel != null) {
                        // 0 means "any level", otherwise must be exact
                        if (reqLevel == 0 ? playerLevel >= 1 : reqLevel == playerLevel) {
                            allowed = true; break;
                        }
                    }
                }
            }
            if (!allowed) return false;
        }

        // Forward Check: Does it have all enchants required by THIS line?
        for (var needed : line.enchants().entrySet()) {
            var holder = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, needed.getKey()));
            // getLevel gives 0 for an absent enchantment, so a missing one fails both the
            // any-level and the exact-level test.
            int playerLevel = playerEnchants.getLevel(holder);
            if (needed.getValue() == 0 ? playerLevel < 1 : playerLevel != needed.getValue()) return false;
        }

        return true;
    }

    /**
     * Shift-clicking moves nothing, and the menu never closes on its own for distance or other
     * reasons.
     */
    @Override public ItemStack quickMoveStack(Player player, int i) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player player) { return true; }
}
