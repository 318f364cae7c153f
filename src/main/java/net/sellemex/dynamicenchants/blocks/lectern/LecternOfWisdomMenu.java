/*
 * Server-side and client-side menu for a multi-tab lectern block that combines enchanting,
 * grindstone, anvil, an experience store and an item collector. Every tab's slots are added once,
 * and each slot's condition lambda reads activeTab, and sometimes other slots, to decide whether
 * it is shown. Shared numeric state travels through two data-slot arrays: data (20 ints, owned by
 * the block entity on the server) and enchantData (10 ints filled here by updateEnchantments).
 * broadcastChanges runs each sync pass: it sends the collector's per-slot counts, and it
 * recomputes enchant offers and anvil results only when their inputs change. Actions such as
 * deposits, withdrawals, toggles and disenchanting are forwarded to the block entity, and do
 * nothing when it is null, as in the client-side menu.
 */
package net.sellemex.dynamicenchants.blocks.lectern;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.sellemex.dynamicenchants.network.LecternCollectorSyncPacket;
import net.sellemex.dynamicenchants.network.LecternDisenchantPacket;
import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;

/**
 * Slot order fixes the indices used throughout. 0–19 are block slots, 20–163 are the collector
 * grid, 164–199 are the player inventory, and the filter ghost slots follow from 200, with the
 * four armor slots after them.
 */
public class LecternOfWisdomMenu extends AbstractContainerMenu {

    /**
     * The visible tab decides which conditional slots are active and where quickMoveStack sends
     * items.
     */
    public enum Tab {
        ENCHANT,
        GRINDSTONE,
        ANVIL,
        XP,
        COLLECTOR
    }

    /**
     * Each menu instance holds its own copy, outside data, so the server-side menu follows a tab
     * change only when setActiveTab is called on that instance.
     */
    private Tab activeTab = Tab.ENCHANT;
    private int collectorPage = 0;

    /**
     * Magnet level to the number of usable collector buffer slots. Level 0, negative levels and
     * levels of 5 and above all fall to the default of 144, the full buffer.
     */
    public int getMaxCollectorSlots(int level) {
        return switch (level) {
            case 1 -> 32;
            case 2 -> 64;
            case 3 -> 96;
            case 4 -> 128;
            default -> 144;
        };
    }

    /**
     * Decides whether the current collector contents would survive a change to newLevel. For
     * example, at level 2 only slots 0–63 may hold items and no stack may exceed 128, so a stack
     * of 200 in slot 10, or any item in slot 70, returns false. Levels from 5 up add 32 per level
     * to the stack limit, so level 7 allows 388.
     */
    private boolean canBufferFitLevel(int newLevel) {
        int maxSlots = getMaxCollectorSlots(newLevel);
        int maxStack = switch (newLevel) {
            case 1 -> 96;
            case 2 -> 128;
            case 3 -> 260;
            case 4 -> 292;
            default -> 324 + Math.max(0, newLevel - 5) * 32;
        };

        // All 144 slots are scanned whatever the current level, so items left above the new limit
        // are caught too. An empty buffer always fits.
        for (int bufferIdx = 0; bufferIdx < 144; bufferIdx++) {
            ItemStack bufferStack = itemHandler.getStackInSlot(bufferIdx);
            if (!bufferStack.isEmpty()) {
                if (bufferIdx >= maxSlots || bufferStack.getCount() > maxStack) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Indices into data. The four 16-bit pieces of stored XP sit at 0, 1, 4 and 5, and those of
     * capacity at 2, 3, 6 and 7, interleaved. Indices 17–19, read further down by literal number,
     * hold the blacklist, filter-wing and fuzzy-filter flags.
     */
    private static final int IDX_STORED_0 = 0;
    private static final int IDX_STORED_1 = 1;
    private static final int IDX_STORED_2 = 4;
    private static final int IDX_STORED_3 = 5;
    private static final int IDX_CAP_0 = 2;
    private static final int IDX_CAP_1 = 3;
    private static final int IDX_CAP_2 = 6;
    private static final int IDX_CAP_3 = 7;
    private static final int IDX_VACUUM = 8;
    private static final int IDX_SHELVES = 9;
    private static final int IDX_XP_SOURCE = 10;
    private static final int IDX_VACUUM_BOX = 11;
    private static final int IDX_SHELVES_RAW = 12;
    private static final int IDX_POWER_OVERRIDE = 13;
    private static final int IDX_ANVIL_COST = 14;
    private static final int IDX_MAGNET_LEVEL = 15;
    private static final int IDX_COLLECTOR_PAGE = 16;

    // Enchant Data Indices
    private static final int IDX_COST_0 = 0;
    private static final int IDX_COST_1 = 1;
    private static final int IDX_COST_2 = 2;
    /**
     * The seed stored alongside the offers lets the client show the seed the server used.
     */
    private static final int IDX_SEED = 3;
    /**
     * Enchantment ids are numeric ids from the registry's holder id map, with -1 meaning no offer
     * in that row.
     */
    private static final int IDX_ENCH_0 = 4;
    private static final int IDX_ENCH_1 = 5;
    private static final int IDX_ENCH_2 = 6;
    /**
     * Levels here can exceed an enchantment's max level once shelf bonus levels are added; -1
     * means no offer.
     */
    private static final int IDX_LVL_0 = 7;
    private static final int IDX_LVL_1 = 8;
    private static final int IDX_LVL_2 = 9;

    /**
     * Twenty ints as checked in the constructor; on the server these are expected to be backed by
     * the block entity, on the client they are a plain array filled by sync.
     */
    private final ContainerData data;
    /**
     * Filled only by updateEnchantments on the server and read on the client through the
     * getEnchant* methods.
     */
    private final ContainerData enchantData = new SimpleContainerData(10);
    private final Player player;
    private final LecternOfWisdomBlockEntity blockEntity;
    public final CollectorHandler itemHandler;
    /**
     * Public per-slot counts keyed by collector index, the same shape as the map sent in
     * broadcastChanges.
     */
    public final Map<Integer, Integer> clientCounts = new HashMap<>();

    /**
     * Client-side constructor: fresh 20-int data and no block entity, so every
     * block-entity-dependent branch takes its null path.
     */
    public LecternOfWisdomMenu(int containerId, Inventory playerInv) {
        this(containerId, playerInv, new SimpleContainerData(20), null);
    }

    /**
     * Server-side constructor. The block entity supplies the inventory, collector handler and
     * data, and its null checks throughout let the same code run on the client.
     */
    public LecternOfWisdomMenu(int containerId, Inventory playerInv, ContainerData data,
            LecternOfWisdomBlockEntity be) {
        super(DynamicRegister.LECTERN_OF_WISDOM_MENU.get(), containerId);
        // Vanilla check that throws when data has fewer than 20 entries, so every index up to 19
        // below is readable.
        checkContainerDataCount(data, 20);
        this.data = data;
        this.player = playerInv.player;
        this.blockEntity = be;
        // Without a block entity, a 144-slot handler with constant zero and no-op callbacks stands
        // in so itemHandler is never null.
        this.itemHandler = be != null ? be.itemHandler : new CollectorHandler(144, () -> 0, () -> {
        });

        // Registration order assigns data-slot ids: data takes the first twenty, enchantData the
        // next ten. Both sides must add them in this same order for synced values to land on the
        // right index.
        this.addDataSlots(this.data);
        this.addDataSlots(this.enchantData);

        // Block slots always read one container, so switching tabs never moves items; it only
        // changes which slots are active.
        Container inventory = be != null ? be.getInventory() : new SimpleContainer(LecternOfWisdomBlockEntity.INVENTORY_SIZE);

        // --- Shared Slots (XP & Upgrades) ---

        // Slot 0: XP Core
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_XP_BOOST, 80, 33, () -> activeTab == Tab.XP) {
            // The XP Core slot accepts only XP Cores and at most 5 of them, and shows only on the
            // XP tab.
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(DynamicRegister.XP_CORE.get());
            }

            @Override
            public int getMaxStackSize() {
                return 5;
            }
        });

        // Slot 1: Knowledge Core
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_XP_KNOWLEDGE, 80, 55, () -> activeTab == Tab.XP) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(DynamicRegister.KNOWLEDGE_CORE.get());
            }

            @Override
            public int getMaxStackSize() {
                // Both getMaxStackSize overloads return 19, so the limit holds whichever one the
                // caller uses.
                return 19;
            }

            @Override
            public int getMaxStackSize(ItemStack stack) {
                return 19;
            }

            @Override
            public ItemStack remove(int amount) {
                // Removal is capped so the remaining cores still cover stored XP beyond the first
                // 500,000, at one core per started 500,000.
                if (blockEntity != null && this.hasItem()) {
                    long stored = blockEntity.getStoredXp();
                    int currentCores = this.getItem().getCount();
                    // Example: 1,200,000 stored gives 700,000 excess, and ceil(1.4) = 2 cores must
                    // stay; with 5 present, at most 3 leave. With 500,000 or less stored, every
                    // core may leave.
                    long excessXp = stored - 500000L;
                    int coresNeeded = (excessXp <= 0) ? 0 : (int) Math.ceil((double) excessXp / 500000.0);
                    int safeToRemove = Math.max(0, currentCores - coresNeeded);
                    return super.remove(Math.min(amount, safeToRemove));
                }
                return super.remove(amount);
            }
        });

        // --- Enchant Tab Slots ---

        // Slot 2: Item to Enchant
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_ENCHANT_ITEM, 11, 25, () -> activeTab == Tab.ENCHANT) {
            @Override
            public int getMaxStackSize() {
                // One item at a time, matching the single item an enchant offer applies to.
                return 1;
            }

            @Override
            public void setChanged() {
                // Any change to the item, lapis, shelves, core or catalyst slot reruns offer
                // calculation; the method itself returns at once on the client.
                super.setChanged();
                updateEnchantments();
            }
        });

        // Slot 3: Lapis
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_ENCHANT_LAPIS, 31, 25, () -> activeTab == Tab.ENCHANT) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.LAPIS_LAZULI);
            }

            @Override
            public void setChanged() {
                super.setChanged();
                updateEnchantments();
            }
        });

        // Slot 4: Bookshelves
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_ENCHANT_SHELVES, 11, 45, () -> activeTab == Tab.ENCHANT) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Blocks.BOOKSHELF.asItem());
            }

            @Override
            public int getMaxStackSize() {
                // Up to 25 shelves while an Operator Core sits in slot 5, otherwise 15
                return getSlot(5).getItem().is(DynamicRegister.OP_CORE.get()) ? 25 : 15;
            }

            @Override
            public void setChanged() {
                super.setChanged();
                updateEnchantments();
            }
        });

        // Slot 5: Operator Star
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_ENCHANT_OVER, 31, 45, () -> activeTab == Tab.ENCHANT) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // The core slot takes one Operator or Selection core and refuses a second while
                // occupied, so cores are never swapped in one click. Only the Operator core raises
                // the shelf limit in slot 4.
                return (stack.is(DynamicRegister.OP_CORE.get()) ||
                        stack.is(DynamicRegister.SELECTION_CORE.get()))
                        && this.getItem().isEmpty(); // Prevent swapping cores
            }

            @Override
            public void setChanged() {
                super.setChanged();
                updateEnchantments();
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }

            @Override
            public int getMaxStackSize(ItemStack stack) {
                return 1;
            }

            @Override
            public boolean mayPickup(Player player) {
                // While more than 15 shelves sit in slot 4, the Operator core cannot be taken out,
                // because without it the shelf slot's limit drops back to 15.
                ItemStack shelfStack = getSlot(4).getItem();
                if (shelfStack.is(Blocks.BOOKSHELF.asItem()) && shelfStack.getCount() > 15) {
                    return false; // Must remove shelves first
                }
                return super.mayPickup(player);
            }
        });

        // Slot 6: Override Shard (Only active if Star is placed AND FULL shelves)
        this.addSlot(
                new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_ENCHANT_CATALYST, 179, 16,
                        () -> {
                            // The enchant catalyst slot needs the enchant tab, an Operator core,
                            // and at least 25 raw bookshelves from IDX_SHELVES_RAW, not the
                            // effective count.
                            if (activeTab != Tab.ENCHANT)
                                return false;
                            boolean hasStar = getSlot(5).getItem().is(DynamicRegister.OP_CORE.get());
                            boolean hasMaxShelves = getActualBookshelves() >= 25;
                            return hasStar && hasMaxShelves; // Only show if conditions met
                        }) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return stack.is(Items.AMETHYST_SHARD) || stack.is(Items.QUARTZ);
                    }

                    @Override
                    public void setChanged() {
                        super.setChanged();
                        updateEnchantments();
                    }
                });

        // --- Grindstone Tab Slots ---
        // Slot 7: Grindstone Input
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_GRIND_ITEM, 21, 25, () -> activeTab == Tab.GRINDSTONE) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Accepts anything enchanted, enchanted books, and damageable items even without
                // enchantments.
                return stack.isEnchanted() || stack.is(Items.ENCHANTED_BOOK) || stack.isDamageableItem();
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });

        // Slot 8: Grindstone Output (Dummy / Result)
        // Forced to 'Take' only.
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_GRIND_OUTPUT, 146, 52,
                () -> activeTab == Tab.GRINDSTONE && getSlot(9).getItem().isEmpty()) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            } // Never allow placing into output

            // Taking the output asks the block entity to strip all enchantments, and the slot is
            // only active while the Disenchant Core slot 9 is empty.
            @Override
            public void onTake(Player player, ItemStack stack) {
                if (blockEntity != null) {
                    // Trigger Strip All
                    blockEntity.disenchantItem(player,
                            LecternDisenchantPacket.Action.STRIP_ALL,
                            null);
                }
                super.onTake(player, stack);
            }
        });

        // Slot 9: Disenchant Core
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_GRIND_CORE, 146, 16, () -> activeTab == Tab.GRINDSTONE) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(DynamicRegister.GRINDSTONE_CORE.get());
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });

        // --- Grindstone Utility Slots (only shown while a Disenchant Core is present) ---

        // Utility Slot: Lapis
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_GRIND_LAPIS, -17, 16, () -> {
            if (activeTab != Tab.GRINDSTONE)
                return false;
            return !getSlot(9).getItem().isEmpty(); // Only show if Core present
        }) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.LAPIS_LAZULI);
            }
        });

        // Utility Slot: Book
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_GRIND_BOOKS, -17, 42, () -> {
            if (activeTab != Tab.GRINDSTONE)
                return false;
            return !getSlot(9).getItem().isEmpty(); // Only show if Core present
        }) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.BOOK);
            }
        });

        // Utility Slot: Amethyst Shard / Quartz
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_GRIND_CATALYST, 179, 16, () -> {
            if (activeTab != Tab.GRINDSTONE)
                return false;
            return !getSlot(9).getItem().isEmpty(); // Only show if Core present
        }) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.AMETHYST_SHARD) || stack.is(Items.QUARTZ);
            }
        });

        // --- Anvil Tab Slots ---

        // Slot 13: Anvil Input 1 (Tool)
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_ANVIL_ITEM, 21, 23, () -> activeTab == Tab.ANVIL) {
            // The first anvil input holds a single item; the second has no restriction beyond the
            // slot's defaults.
            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });

        // Slot 14: Anvil Input 2 (Material/Book)
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_ANVIL_ITEM_B, 59, 23, () -> activeTab == Tab.ANVIL));

        // Slot 15: Anvil Output (Output Book / Repaired Item)
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_ANVIL_OUTPUT, 146, 23, () -> activeTab == Tab.ANVIL) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            // An output is takeable only at a positive cost. Creative players skip the XP check,
            // while others need enough XP in the pool that the XP source mode selects.
            @Override
            public boolean mayPickup(Player player) {
                int cost = getAnvilCost();
                if (player.getAbilities().instabuild)
                    return cost > 0;

                // Converts the player's level and progress bar into total XP points, so the player
                // and the tank can be summed in MIXED mode.
                long playerXp = (long) Utils.getXpForLevel(player.experienceLevel) +
                        (long) (player.experienceProgress * Utils.getXpNeededForNextLevel(player.experienceLevel));
                long storedXp = getStoredXp();
                LecternOfWisdomBlockEntity.XpSourceMode mode = getXpSourceMode();

                long totalAvailableXp = switch (mode) {
                    case PLAYER -> playerXp;
                    case TANK -> storedXp;
                    case MIXED -> storedXp + playerXp;
                };

                return cost > 0 && totalAvailableXp >= cost;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // Consumes inputs after the output is taken. The rename path takes one from input
                // A, while the combine path charges the anvil cost to the block entity and then
                // shrinks inputs by the kind of combination.
                ItemStack inputA = getSlot(13).getItem();
                ItemStack inputB = getSlot(14).getItem();
                if (!inputA.isEmpty()) {
                    if (inputB.isEmpty()) {
                        // Rename only: input shrinks by 1
                        if (!stack.isEmpty()) {
                            inputA.shrink(1);
                        }
                    } else {
                        // Combine or Repair
                        if (blockEntity != null)
                            blockEntity.consumeXp(player, getAnvilCost());

                        // Same item consumes one of each. Repair material consumes the block
                        // entity's computed material count, or 1 without one. An enchanted book
                        // consumes one of each. Any other pairing consumes nothing here.
                        if (inputA.is(inputB.getItem())) {
                            inputA.shrink(1);
                            inputB.shrink(1);
                        } else if (inputA.isValidRepairItem(inputB)) {
                            int used = 1;
                            if (blockEntity != null)
                                used = blockEntity.getAnvilMaterialUsed(inputA, inputB);
                            inputB.shrink(used);
                            inputA.shrink(1);
                        } else if (inputB.is(Items.ENCHANTED_BOOK)) {
                            inputA.shrink(1);
                            inputB.shrink(1);
                        }
                    }
                }
                super.onTake(player, stack);
            }
        });

        // --- Repair Tab Slots ---
        // Slot 16: Anvil Core Socket
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_ANVIL_CORE, 146, 56, () -> activeTab == Tab.ANVIL) {
            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });

        // Slot 17: Anvil Repair Item
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_ANVIL_REPAIR_ITEM, 59, 56, () -> {
            if (activeTab != Tab.ANVIL)
                return false;
            return !getSlot(16).getItem().isEmpty(); // Only show if Core present
        }) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // The items allowed in the repair slot depend on which repair enchantment the
                // catalyst book carries. Armor, tool and weapon repair are checked in that order,
                // so the first one found wins.
                if (stack.isEmpty())
                    return false;
                ItemStack catalyst = getSlot(18).getItem();

                if (!catalyst.isEmpty() && catalyst.is(Items.ENCHANTED_BOOK)) {
                    // Without a level the registry cannot be reached, so any non-empty stack is
                    // accepted.
                    if (blockEntity == null || blockEntity.getLevel() == null)
                        return true;
                    Registry<Enchantment> registry = blockEntity.getLevel().registryAccess()
                            .lookupOrThrow(Registries.ENCHANTMENT);
                    ItemEnchantments enchants = EnchantmentHelper.getEnchantmentsForCrafting(catalyst);

                    if (enchants.getLevel(registry.getOrThrow(DynamicEnchantments.ARMOR_REPAIR)) > 0)
                        return stack.is(ItemTags.ARMOR_ENCHANTABLE);
                    if (enchants.getLevel(registry.getOrThrow(DynamicEnchantments.TOOL_REPAIR)) > 0)
                        return stack.is(ItemTags.MINING_ENCHANTABLE) || stack.is(Items.SHEARS)
                                || stack.is(Items.BRUSH);
                    if (enchants.getLevel(registry.getOrThrow(DynamicEnchantments.WEAPON_REPAIR)) > 0)
                        return stack.is(ItemTags.WEAPON_ENCHANTABLE);

                    // A book with none of the three repair enchantments falls back to any
                    // damageable item.
                    return stack.isDamageableItem();
                }

                return stack.isDamageableItem();
            }
        });

        // Slot 18: Catalyst (Enchanted Book)
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_ANVIL_CATALYST, 21, 56, () -> {
            if (activeTab != Tab.ANVIL)
                return false;
            return !getSlot(16).getItem().isEmpty(); // Only show if Core present
        }) {

            @Override
            public boolean mayPlace(ItemStack stack) {
                // Accepts the Repair Core or an enchanted book carrying at least one of the three
                // repair enchantments.
                if (stack.is(DynamicRegister.REPAIR_CORE.get()))
                    return true;
                if (!stack.is(Items.ENCHANTED_BOOK))
                    return false;
                if (blockEntity == null || blockEntity.getLevel() == null)
                    return true;
                Registry<Enchantment> registry = blockEntity.getLevel().registryAccess()
                        .lookupOrThrow(Registries.ENCHANTMENT);
                ItemEnchantments enchants = EnchantmentHelper.getEnchantmentsForCrafting(stack);
                return enchants.getLevel(registry.getOrThrow(DynamicEnchantments.ARMOR_REPAIR)) > 0
                        || enchants.getLevel(registry.getOrThrow(DynamicEnchantments.TOOL_REPAIR)) > 0
                        || enchants.getLevel(registry.getOrThrow(DynamicEnchantments.WEAPON_REPAIR)) > 0;
            }
        });

        // --- Collector Tab Slots ---
        // Slot 19: Magnet Slot (Enchanted Book)
        this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_MAGNET_BOOK, 179, 16, () -> {
            // The magnet book is always shown on the XP tab, and on the collector tab only while
            // the filter wing is open.
            if (activeTab == Tab.XP)
                return true;
            if (activeTab == Tab.COLLECTOR)
                return isFilterWingOpen();
            return false;
        }) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only books with Magnet at level 1 or higher fit. Upgrades and equal levels are
                // always allowed, while downgrades must pass canBufferFitLevel.
                if (!stack.is(Items.ENCHANTED_BOOK))
                    return false;
                if (blockEntity == null || blockEntity.getLevel() == null)
                    return true;

                Registry<Enchantment> registry = blockEntity.getLevel().registryAccess()
                        .lookupOrThrow(Registries.ENCHANTMENT);
                ItemEnchantments enchants = EnchantmentHelper.getEnchantmentsForCrafting(stack);
                int newLevel = enchants.getLevel(registry.getOrThrow(DynamicEnchantments.MAGNET));
                if (newLevel <= 0)
                    return false;

                // Example: the current level is 3 and the new book is 2. The downgrade is allowed
                // only if no collector slot from index 64 up holds items and no stack exceeds 128.
                int oldLevel = getMagnetLevel();
                if (newLevel >= oldLevel)
                    return true;

                // Downgrading: Check if contents fit in smaller buffer
                return canBufferFitLevel(newLevel);
            }

            @Override
            public boolean mayPickup(Player player) {
                // A non-empty cursor means a swap. The carried stack must itself carry Magnet, and
                // the buffer must fit that level, or pickup is refused.
                ItemStack cursorStack = LecternOfWisdomMenu.this.getCarried();
                if (!cursorStack.isEmpty()) {
                    Registry<Enchantment> registry = player.level().registryAccess()
                            .lookupOrThrow(Registries.ENCHANTMENT);
                    ItemEnchantments enchants = EnchantmentHelper.getEnchantmentsForCrafting(cursorStack);
                    int heldLevel = enchants.getLevel(registry.getOrThrow(DynamicEnchantments.MAGNET));

                    if (heldLevel <= 0)
                        return false;
                    return canBufferFitLevel(heldLevel);
                }

                // Removing magnet completely (no book swap)
                if (LecternOfWisdomMenu.this.activeTab == Tab.COLLECTOR || LecternOfWisdomMenu.this.isFilterWingOpen())
                    return false;
                // Removing the magnet without replacing it is allowed only from the XP tab with
                // the wing closed and the collector empty, so buffered items never lose their slot
                // limit.
                if (!LecternOfWisdomMenu.this.itemHandler.isEmpty())
                    return false;
                return super.mayPickup(player);
            }
        });

        // --- Collector Grid (slots 20-163, 36 per page) ---
        int gridStartX = 8;
        int gridStartY = 8;

        // The 144 buffer slots are split into pages of 36 that reuse the same 4-by-9 screen grid.
        // Visibility needs the collector tab, and isActive also requires the current page.
        for (int i = 0; i < 144; i++) {
            final int slotIdx = i;
            // Example: i = 47 is on page 1. 47 % 36 = 11 gives row 1 and column 2, placing the
            // slot at x = 44, y = 26.
            int row = (i % 36) / 9;
            int col = i % 9;
            int x = gridStartX + col * 18;
            int y = gridStartY + row * 18;

            this.addSlot(new ConditionalSlot(
                    (blockEntity != null) ? blockEntity.itemHandler : new SimpleContainer(144),
                    slotIdx, x, y,
                    () -> {
                        if (activeTab != Tab.COLLECTOR)
                            return false;
                        // Only show if slot is within current Magnet Level
                        return slotIdx < getMaxCollectorSlots(getMagnetLevel());
                    }) {
                    @Override
                    public void set(ItemStack stack) {
                        // Stacks written into a grid slot are trimmed to the handler's per-slot
                        // limit, which can differ from the usual 64.
                        if (!stack.isEmpty() && blockEntity != null) {
                            int limit = blockEntity.itemHandler.getSlotLimit(slotIdx);
                            if (stack.getCount() > limit) {
                                stack.setCount(limit);
                            }
                        }
                        super.set(stack);
                    }

                    @Override
                    public int getMaxStackSize() {
                        // Uses the handler's per-slot limit on the server and 64 on the client,
                        // where there is no block entity.
                        if (blockEntity != null) {
                            return blockEntity.itemHandler.getSlotLimit(slotIdx);
                        }
                        return 64;
                    }

                    @Override
                    public int getMaxStackSize(ItemStack stack) {
                        return getMaxStackSize();
                    }

                    @Override
                    public boolean isActive() {
                        // Page p shows slots p*36 through p*36+35. For example, page 2 covers 72
                        // to 107, and the page comes from synced data rather than collectorPage.
                        if (!super.isActive())
                            return false;
                        int page = getCollectorPage();
                        return slotIdx >= (page * 36)
                                && slotIdx < ((page + 1) * 36);
                    }

                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        // Items cannot be put into the grid by hand; it is filled by the block and
                        // only emptied through the menu.
                        return false; 
                    }
                });
        }

        // --- Player Inventory ---
        for (int row = 0; row < 3; ++row) {
            // Player main inventory indices 9–35, in three rows, become menu slots 164–190.
            for (int col = 0; col < 9; ++col) {
                this.addSlot(
                        new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }

        for (int col = 0; col < 9; ++col) {
            // Hotbar indices 0–8 become menu slots 191–199, drawn lower at y 142.
            this.addSlot(new Slot(playerInv, col, 8 + col * 18, 142));
        }

        // Slots 200-211: 12 Filter Ghost Slots in the filter wing
        for (int i = 0; i < LecternOfWisdomBlockEntity.SLOT_FILTER_COUNT; i++) {
            // Filter slots form a grid three wide to the left of the main panel; they are shown
            // only on the collector tab with the wing open.
            int row = i / 3;
            int col = i % 3;
            int x = -52 + col * 18;
            int y = 32 + row * 18;
            this.addSlot(new ConditionalSlot(inventory, LecternOfWisdomBlockEntity.SLOT_FILTER_START + i, x, y, () -> 
                activeTab == Tab.COLLECTOR && isFilterWingOpen()) {
                
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // Normal placement is refused; clicked writes one-item copies into these slots
                    // instead.
                    return false; 
                }
            });
        }

        // --- Armor Slots (Hidden Slots) ---
        int armorX = -19;
        int armorY = 9;

        // Player inventory indices 39 to 36 are head, chest, legs and feet, shown only on the
        // enchant and anvil tabs and checked by armor tag.
        this.addSlot(new ConditionalSlot(playerInv, 39, armorX, armorY + 0,
                () -> activeTab == Tab.ENCHANT || activeTab == Tab.ANVIL) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ItemTags.HEAD_ARMOR);
            }
        });

        this.addSlot(new ConditionalSlot(playerInv, 38, armorX, armorY + 18,
                () -> activeTab == Tab.ENCHANT || activeTab == Tab.ANVIL) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ItemTags.CHEST_ARMOR);
            }
        });

        this.addSlot(new ConditionalSlot(playerInv, 37, armorX, armorY + 36,
                () -> activeTab == Tab.ENCHANT || activeTab == Tab.ANVIL) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ItemTags.LEG_ARMOR);
            }
        });

        this.addSlot(new ConditionalSlot(playerInv, 36, armorX, armorY + 54,
                () -> activeTab == Tab.ENCHANT || activeTab == Tab.ANVIL) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ItemTags.FOOT_ARMOR);
            }
        });

        // Offers are computed once on opening on the server, so slot contents already present show
        // options before any change.
        if (player.level() instanceof ServerLevel) {
            updateEnchantments();
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open while the block exists and the player is within reach
        if (blockEntity == null)
            return true;
        return Container.stillValidBlockEntity(blockEntity, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The index bounds below mirror the slot order: the player inventory is 164–199 and the
        // ghost filter slots are 200–211.
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);

        int playerStart = 164;
        int playerEnd = 200;
        int ghostStart = 200;
        int ghostEnd = 212;

        if (slot != null && slot.hasItem()) {
            // Inactive slots are skipped, except the collector grid (20-163),
            // whose items can be moved out from any page
            if (!slot.isActive() && !(index >= 20 && index < 164))
                return ItemStack.EMPTY;

            // Ghost filter slots hold only copies, so shift-clicking them moves nothing.
            if (index >= ghostStart && index < ghostEnd) {
                return ItemStack.EMPTY;
            }
            var slotStack = slot.getItem();
            result = slotStack.copy();

            if (index < playerStart) {
                // From Block -> Player. The Knowledge Core slot hands out only what its remove()
                // frees; what the player cannot take goes back into the slot.
                ItemStack moving = index == 1 ? slot.remove(slotStack.getCount()) : slotStack;
                // Merges into the player inventory from the hotbar end backwards, as the true flag
                // makes moveItemStackTo fill the last slots first.
                boolean movedOut = this.moveItemStackTo(moving, playerStart, playerEnd, true);
                // Only the Knowledge Core path makes moving a separate stack, so the restore step
                // runs only there.
                if (moving != slotStack) {
                    slotStack.grow(moving.getCount());
                    slot.set(slotStack);
                }
                if (!movedOut)
                    return ItemStack.EMPTY;
            } else {
                // From Player -> Block
                boolean moved = false;

                // Priority 1: XP Cores and Magnet Book
                if (activeTab == Tab.XP || activeTab == Tab.COLLECTOR) {
                    // On the XP and collector tabs, cores and Magnet books take priority; other
                    // items fall through to later checks only if the tab matches them.
                    if (slotStack.is(DynamicRegister.XP_CORE.get())) {
                        moved = this.moveItemStackTo(slotStack, 0, 1, false);
                    } else if (slotStack.is(DynamicRegister.KNOWLEDGE_CORE.get())) {
                        moved = this.moveItemStackTo(slotStack, 1, 2, false);
                    } else if (slotStack.is(Items.ENCHANTED_BOOK)) {
                        Registry<Enchantment> reg = player.level().registryAccess()
                                .lookupOrThrow(Registries.ENCHANTMENT);
                        ItemEnchantments enchants = EnchantmentHelper.getEnchantmentsForCrafting(slotStack);
                        if (enchants.getLevel(reg.getOrThrow(DynamicEnchantments.MAGNET)) > 0) {
                            moved = this.moveItemStackTo(slotStack, 19, 20, false);
                        }
                    }
                }

                // Enchant tab routing is lapis, shelves, cores, then catalysts. A catalyst goes in
                // only when slot 6 is active; anything else goes to the item slot if it accepts
                // it.
                if (!moved && activeTab == Tab.ENCHANT) {
                    if (slotStack.is(Items.LAPIS_LAZULI)) {
                        moved = this.moveItemStackTo(slotStack, 3, 4, false);
                    } else if (slotStack.is(Blocks.BOOKSHELF.asItem())) {
                        moved = this.moveItemStackTo(slotStack, 4, 5, false);
                    } else if (slotStack.is(DynamicRegister.OP_CORE.get())
                            || slotStack.is(DynamicRegister.SELECTION_CORE.get())) {
                        moved = this.moveItemStackTo(slotStack, 5, 6, false);
                    } else if (slotStack.is(Items.AMETHYST_SHARD) || slotStack.is(Items.QUARTZ)) {
                        if (this.getSlot(6).isActive())
                            moved = this.moveItemStackTo(slotStack, 6, 7, false);
                    } else {
                        if (this.getSlot(2).mayPlace(slotStack))
                            moved = this.moveItemStackTo(slotStack, 2, 3, false);
                    }
                }

                // The grindstone core goes in first. After that, items the input slot accepts go
                // there, and lapis, books and catalysts reach the utility slots only while a core
                // is present.
                if (!moved && activeTab == Tab.GRINDSTONE) {
                    if (slotStack.is(DynamicRegister.GRINDSTONE_CORE.get())) {
                        moved = this.moveItemStackTo(slotStack, 9, 10, false);
                    } else if (this.getSlot(7).mayPlace(slotStack)) {
                        moved = this.moveItemStackTo(slotStack, 7, 8, false);
                    } else if (!this.getSlot(9).getItem().isEmpty()) {
                        if (slotStack.is(Items.LAPIS_LAZULI))
                            moved = this.moveItemStackTo(slotStack, 10, 11, false);
                        else if (slotStack.is(Items.BOOK))
                            moved = this.moveItemStackTo(slotStack, 11, 12, false);
                        else if (slotStack.is(Items.AMETHYST_SHARD) || slotStack.is(Items.QUARTZ))
                            moved = this.moveItemStackTo(slotStack, 12, 13, false);
                    }
                }

                // Cores go to their own sockets before any general routing. Other items fill the
                // two inputs, 13 then 14, and a qualifying repair book goes to the catalyst.
                if (!moved && activeTab == Tab.ANVIL) {
                    if (slotStack.is(DynamicRegister.REPAIR_CORE.get())) {
                        moved = this.moveItemStackTo(slotStack, 18, 19, false); // Catalyst Slot 18
                    } else if (slotStack.is(DynamicRegister.ANVIL_CORE.get())) {
                        moved = this.moveItemStackTo(slotStack, 16, 17, false); // Core Socket Slot 16
                    } else if (this.getSlot(13).mayPlace(slotStack)) {
                        moved = this.moveItemStackTo(slotStack, 13, 15, false); // Inputs
                    } else if (this.getSlot(18).mayPlace(slotStack)) { // Check Slot 18 (Catalyst)
                        moved = this.moveItemStackTo(slotStack, 18, 19, false);
                    }
                }

                // Items with no matching slot on the current tab stay where they are.
                if (!moved)
                    return ItemStack.EMPTY;
            }

            // An emptied slot is cleared with setByPlayer; a partly moved slot only marks itself
            // changed.
            if (slotStack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

            // An unchanged count means nothing moved, so EMPTY is returned and the shift-click
            // loop stops.
            if (slotStack.getCount() == result.getCount())
                return ItemStack.EMPTY;
            // onTake runs for shift-clicks too, with the stack as it was before the move. Taking
            // from slot 8 strips enchantments and taking from slot 15 consumes XP or the renamed
            // input, just as a normal pickup does.
            slot.onTake(player, result);
        }
        return result;
    }

    /**
     * Snapshots of the enchant inputs start as -1 and EMPTY, so the first broadcastChanges
     * recomputes unless every value already happens to match.
     */
    private int lastSeed = -1;
    private ItemStack lastItem = ItemStack.EMPTY;
    private int lastShelves = -1;
    private int lastOverride = -1;

    /**
     * Anvil input snapshots start empty, so the first pass with any anvil item present triggers
     * updateBasicAnvil.
     */
    private ItemStack lastAnvilA = ItemStack.EMPTY;
    private ItemStack lastAnvilB = ItemStack.EMPTY;
    private ItemStack lastAnvilCore = ItemStack.EMPTY;

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();

        // Pin the grindstone output and enchant catalyst slots to their positions
        Slot outputSlot = this.getSlot(8);
        // Positions are reset on every pass, so the output and catalyst slots end up at these
        // coordinates whatever moved them.
        if (outputSlot instanceof ConditionalSlot cs) {
            cs.xPos = 146;
            cs.yPos = 52;
        }
        Slot catalystSlot = this.getSlot(6);
        if (catalystSlot instanceof ConditionalSlot cs) {
            cs.xPos = 179;
            cs.yPos = 16;
        }

        // On the server, every broadcast sends the count of each non-empty collector slot, even
        // when nothing changed. Empty slots are left out of the map.
        if (player instanceof ServerPlayer serverPlayer) {
            Map<Integer, Integer> counts = new HashMap<>();
            for (int i = 0; i < 144; i++) {
                ItemStack stack = itemHandler.getStackInSlot(i);
                if (!stack.isEmpty()) {
                    counts.put(i, stack.getCount());
                }
            }
            Messages.sendToPlayer(new LecternCollectorSyncPacket(counts), serverPlayer);
        }

        ItemStack enchantItem = this.getSlot(2).getItem();
        int seed = player.getEnchantmentSeed();
        int shelves = getBookshelfCount();
        int override = getPowerOverride();

        // Snapshots are copies because a stored reference to the live stack would change along
        // with it and always match. Enchant options are recomputed only when the seed, item,
        // shelf count or power override differs from the last pass.
        if (seed != lastSeed || !ItemStack.matches(enchantItem, lastItem) || shelves != lastShelves
                || override != lastOverride) {
            lastSeed = seed;
            lastItem = enchantItem.copy();
            lastShelves = shelves;
            lastOverride = override;
            updateEnchantments();
        }

        // The anvil result is rebuilt in the block entity only when input A, input B or the core
        // differ from the last pass, compared by item, count and components.
        ItemStack anvilA = this.getSlot(13).getItem();
        ItemStack anvilB = this.getSlot(14).getItem();
        ItemStack anvilCore = this.getSlot(16).getItem();

        if (!ItemStack.matches(anvilA, lastAnvilA) || !ItemStack.matches(anvilB, lastAnvilB)
                || !ItemStack.matches(anvilCore, lastAnvilCore)) {
            lastAnvilA = anvilA.copy();
            lastAnvilB = anvilB.copy();
            lastAnvilCore = anvilCore.copy();

            if (blockEntity != null) {
                blockEntity.updateBasicAnvil(player.level(), player);
            }
        }
    }

    /**
     * Fills enchantData with three offers using the player's enchantment seed, as a vanilla
     * enchanting table does. Shelves beyond 15 add bonus levels, and an active filled catalyst
     * forces the max level.
     */
    private void updateEnchantments() {
        if (player.level().isClientSide())
            return;

        ItemStack enchantItem = this.getSlot(2).getItem();
        // Empty or non-enchantable items clear all three rows in the else branch.
        if (!enchantItem.isEmpty() && enchantItem.isEnchantable()) {
            // Calculate costs...
            RandomSource random = RandomSource.create(player.getEnchantmentSeed());
            Registry<Enchantment> registry = player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            Optional<HolderSet.Named<Enchantment>> optional = registry
                    .get(EnchantmentTags.IN_ENCHANTING_TABLE);
            // Without the table enchantment tag, the method returns and leaves enchantData exactly
            // as it was.
            if (optional.isEmpty())
                return;

            HolderSet.Named<Enchantment> tableEnchants = optional.get();

            int bookshelfCount = getBookshelfCount();

            int override = getPowerOverride();
            // Costs use at most 15 shelves. A non-negative power override replaces the shelf
            // count, and -1 or any other negative value means no override.
            int baseShelves = Math.min(15, (override >= 0) ? override : bookshelfCount);
            int bonusLevels = 0;

            // Example: 25 effective shelves give (25 - 15) / 2 = 5 bonus levels, 20 give 2, and 16
            // give 0 because of integer division.
            if (bookshelfCount > 15) {
                bonusLevels = (bookshelfCount - 15) / 2;
            }

            // Slot 6 is active only with an Operator core and at least 25 raw shelves, so an item
            // placed there earlier does nothing once those conditions lapse.
            boolean guaranteedMax = (this.getSlot(6).isActive() && !this.getSlot(6).getItem().isEmpty());

            int seed = player.getEnchantmentSeed();
            enchantData.set(IDX_SEED, seed);
            random.setSeed(seed);

            // All three rows are reset first, so rows whose cost is 0 end with id and level -1.
            for (int i = 0; i < 3; ++i) {
                // Use baseShelves for cost
                int cost = EnchantmentHelper.getEnchantmentCost(random, i, baseShelves, enchantItem);

                enchantData.set(IDX_COST_0 + i, cost);
                enchantData.set(IDX_ENCH_0 + i, -1);
                enchantData.set(IDX_LVL_0 + i, -1);
            }

            // Each row reseeds with seed + j before selecting, so a row's pick does not depend on
            // the other rows.
            for (int j = 0; j < 3; ++j) {
                if (enchantData.get(IDX_COST_0 + j) > 0) {
                    random.setSeed(seed + j);
                    List<EnchantmentInstance> list = EnchantmentHelper.selectEnchantment(
                            random,
                            enchantItem,
                            enchantData.get(IDX_COST_0 + j),
                            tableEnchants.stream());

                    if (list != null && !list.isEmpty()) {
                        // For books with more than one candidate, one random entry is dropped
                        // before the pick, matching vanilla table behaviour.
                        if (enchantItem.is(Items.BOOK) && list.size() > 1) {
                            list.remove(random.nextInt(list.size()));
                        }

                        EnchantmentInstance enchantmentinstance = list.get(random.nextInt(list.size()));

                        enchantData.set(IDX_ENCH_0 + j, registry.asHolderIdMap().getId(enchantmentinstance.enchantment()));

                        // Calculate Level:
                        // Vanilla gives us a random level.
                        int baseLevel = enchantmentinstance.level();

                        if (guaranteedMax) {
                            // Force Max Level (Overrides Shelves)
                            baseLevel = enchantmentinstance.enchantment().value().getMaxLevel();
                        }

                        // Apply Shelf Bonus ONLY if it can be > 1 (Stackable / Max Level > 1)
                        int finalLevel = baseLevel;

                        // Bonus levels go only to enchantments whose max is above 1. Example: a
                        // forced max-5 enchantment with 5 bonus levels offers 10, while a max-1
                        // enchantment stays at 1.
                        if (enchantmentinstance.enchantment().value().getMaxLevel() > 1) {
                            finalLevel += bonusLevels;
                        }

                        enchantData.set(IDX_LVL_0 + j, finalLevel);
                    }
                }
            }
        } else {
            // Cost 0 marks each row as unavailable for the client.
            for (int i = 0; i < 3; ++i) {
                enchantData.set(IDX_COST_0 + i, 0);
                enchantData.set(IDX_ENCH_0 + i, -1);
                enchantData.set(IDX_LVL_0 + i, -1);
            }
        }
    }

    /**
     * Rebuilds a 64-bit value from four 16-bit pieces. For example, 1,000,000 (0xF4240) is stored
     * as 16960 at index 0 and 15 at index 1, with 0 in the others.
     */
    public long getStoredXp() {
        long part0 = (Integer.toUnsignedLong(data.get(IDX_STORED_0)) & 0xFFFF);
        long part1 = (Integer.toUnsignedLong(data.get(IDX_STORED_1)) & 0xFFFF);
        long part2 = (Integer.toUnsignedLong(data.get(IDX_STORED_2)) & 0xFFFF);
        long part3 = (Integer.toUnsignedLong(data.get(IDX_STORED_3)) & 0xFFFF);
        return part0 | (part1 << 16) | (part2 << 32) | (part3 << 48);
    }

    public long getCapacity() {
        long part0 = (Integer.toUnsignedLong(data.get(IDX_CAP_0)) & 0xFFFF);
        long part1 = (Integer.toUnsignedLong(data.get(IDX_CAP_1)) & 0xFFFF);
        long part2 = (Integer.toUnsignedLong(data.get(IDX_CAP_2)) & 0xFFFF);
        long part3 = (Integer.toUnsignedLong(data.get(IDX_CAP_3)) & 0xFFFF);
        long cap = part0 | (part1 << 16) | (part2 << 32) | (part3 << 48);
        // A capacity of zero reads as 1, so a stored/capacity ratio never divides by zero.
        return Math.max(cap, 1);
    }

    /**
     * Splits the value into four 16-bit pieces in the order getStoredXp reads them. Bits above 64
     * do not exist, and each piece is masked, so no data slot exceeds 65535.
     */
    public void setStoredXp(long value) {
        data.set(IDX_STORED_0, (int) (value & 0xFFFF));
        data.set(IDX_STORED_1, (int) ((value >> 16) & 0xFFFF));
        data.set(IDX_STORED_2, (int) ((value >> 32) & 0xFFFF));
        data.set(IDX_STORED_3, (int) ((value >> 48) & 0xFFFF));
    }

    public void setCapacity(long value) {
        data.set(IDX_CAP_0, (int) (value & 0xFFFF));
        data.set(IDX_CAP_1, (int) ((value >> 16) & 0xFFFF));
        data.set(IDX_CAP_2, (int) ((value >> 32) & 0xFFFF));
        data.set(IDX_CAP_3, (int) ((value >> 48) & 0xFFFF));
    }

    /**
     * These XP actions forward to the block entity with this menu's player and do nothing on a
     * menu without one.
     */
    public void depositAll() {
        if (blockEntity != null)
            blockEntity.depositAll(player);
    }

    public void depositN(long amount) {
        if (blockEntity != null)
            blockEntity.depositN(player, amount);
    }

    public void withdrawAll() {
        if (blockEntity != null)
            blockEntity.withdrawAll(player);
    }

    public void withdrawN(long amount) {
        if (blockEntity != null)
            blockEntity.withdrawN(player, amount);
    }

    public void withdrawToLevel(int targetLevel) {
        if (blockEntity != null)
            blockEntity.withdrawToLevel(player, targetLevel);
    }

    public void setXpSourceMode(LecternOfWisdomBlockEntity.XpSourceMode mode) {
        if (blockEntity != null)
            blockEntity.setXpSourceMode(mode);
    }

    public LecternOfWisdomBlockEntity.XpSourceMode getXpSourceMode() {
        // Ordinal index into XpSourceMode. Out-of-range values, such as an unsynced or corrupted
        // slot, fall back to MIXED.
        int val = data.get(IDX_XP_SOURCE);
        if (val >= 0 && val < LecternOfWisdomBlockEntity.XpSourceMode.values().length)
            return LecternOfWisdomBlockEntity.XpSourceMode.values()[val];

        return LecternOfWisdomBlockEntity.XpSourceMode.MIXED;
    }

    public void toggleVacuum() {
        if (blockEntity != null)
            blockEntity.toggleVacuum();
    }

    public void toggleVacuumBox() {
        if (blockEntity != null)
            blockEntity.toggleVacuumBox();
    }

    public void adjustPower(int amount) {
        // Intentionally does nothing; power is set through setPowerOverride
    }

    /**
     * Changes only this instance's tab; slot activity and shift-click routing follow it on the
     * next check.
     */
    public void setActiveTab(Tab tab) {
        this.activeTab = tab;
    }

    /**
     * Synced magnet level from data, used to bound the visible grid and to compare against new
     * Magnet books.
     */
    public int getMagnetLevel() {
        return data.get(IDX_MAGNET_LEVEL);
    }

    public int getCollectorPage() {
        return data.get(IDX_COLLECTOR_PAGE);
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Clicks on the ghost slots never go to vanilla handling. They set or clear a one-item
        // copy, leave the cursor stack untouched, and ignore the button and click type. The range
        // assumes twelve filter slots starting at 200.
        if (slotId >= 200 && slotId <= 211) {
            // Filter ghost slots: store a single-item copy of the cursor stack
            Slot slot = this.slots.get(slotId);
            ItemStack cursorStack = this.getCarried();

            if (cursorStack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                ItemStack ghostCopy = cursorStack.copyWithCount(1);
                slot.set(ghostCopy);
            }
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    /**
     * Writes the page into data directly; the value is not checked against the page count.
     */
    public void setCollectorPage(int page) {
        data.set(IDX_COLLECTOR_PAGE, page);
    }

    public boolean isBlacklistMode() {
        // Flag at data index 17: non-zero means blacklist, zero means whitelist.
        return data.get(17) != 0; // Index 17
    }

    public void setBlacklistMode(boolean blacklist) {
        data.set(17, blacklist ? 1 : 0);
    }

    // Index 18 for Ghost Filter Wing
    public boolean isFilterWingOpen() {
        return data.get(18) != 0;
    }

    public void setFilterWingOpen(boolean open) {
        data.set(18, open ? 1 : 0);
    }

    // Fuzzy Tag mode — Index 19
    public boolean isFuzzyFilterMode() {
        return data.get(19) != 0;
    }

    public void setFuzzyFilterMode(boolean fuzzy) {
        data.set(19, fuzzy ? 1 : 0);
    }

    public boolean isVacuumEnabled() {
        return data.get(IDX_VACUUM) != 0;
    }

    public boolean isVacuumBoxEnabled() {
        return data.get(IDX_VACUUM_BOX) != 0;
    }

    /**
     * Effective shelf count from IDX_SHELVES, used for costs and bonus levels, whereas
     * getActualBookshelves reads the raw count used to unlock the catalyst slot.
     */
    public int getBookshelfCount() {
        return data.get(IDX_SHELVES);
    }

    public int getSelectedPower() {
        // Return actual stored power (Effective)
        return data.get(IDX_SHELVES);
    }

    public int getActualBookshelves() {
        return data.get(IDX_SHELVES_RAW);
    }

    /**
     * A negative value means no override; updateEnchantments then uses the shelf count.
     */
    public int getPowerOverride() {
        return data.get(IDX_POWER_OVERRIDE);
    }

    public int getAnvilCost() {
        return data.get(IDX_ANVIL_COST);
    }

    public void setPowerOverride(int power) {
        if (blockEntity != null)
            blockEntity.setPowerOverride(power);
    }

    /**
     * Current lapis in the enchant slot, 0 when it is empty.
     */
    public int getLapisCount() {
        ItemStack stack = this.getSlot(3).getItem();
        return stack.isEmpty() ? 0 : stack.getCount();
    }

    /**
     * True if any enchantment on the item is above its own max level, such as a level-VI
     * enchantment whose max is 5.
     */
    public boolean isOverEnchanted() {
        ItemStack stack = this.getSlot(2).getItem();
        if (stack.isEmpty())
            return false;
        
        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            if (entry.getValue() > entry.getKey().value().getMaxLevel()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Table enchantments that can go on the current item, computed from local registries on either
     * side without using enchantData.
     */
    public List<Holder<Enchantment>> getAvailableTableEnchantments() {
        ItemStack stack = this.getSlot(2).getItem();
        if (stack.isEmpty()) return List.of();
        
        Registry<Enchantment> registry = player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Optional<HolderSet.Named<Enchantment>> optional = registry.get(EnchantmentTags.IN_ENCHANTING_TABLE);
        if (optional.isEmpty()) return List.of();

        return optional.get().stream()
                .filter(holder -> holder.value().canEnchant(stack))
                .toList();
    }

    public int getEnchantCost(int slot) {
        return enchantData.get(IDX_COST_0 + slot);
    }

    public int getEnchantId(int slot) {
        return enchantData.get(IDX_ENCH_0 + slot);
    }

    public int getEnchantLevel(int slot) {
        return enchantData.get(IDX_LVL_0 + slot);
    }

    public int getEnchantSeed() {
        return enchantData.get(IDX_SEED);
    }

    /**
     * Turns a row's synced id and level into a display name, showing --- for no offer and an
     * Unknown label when the id is missing from this side's registry.
     */
    public Component getEnchantmentHintName(int slot) {
        int id = enchantData.get(IDX_ENCH_0 + slot);
        if (id < 0)
            return Component.literal("---");

        Registry<Enchantment> registry = player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Holder<Enchantment> holder = registry.asHolderIdMap().byId(id);
        if (holder != null) {
            return Enchantment.getFullname(holder,
                    enchantData.get(IDX_LVL_0 + slot));
        }
        return Component.literal("Unknown " + id);
    }

    public LecternOfWisdomBlockEntity getBlockEntity() {
        return blockEntity;
    }

}
