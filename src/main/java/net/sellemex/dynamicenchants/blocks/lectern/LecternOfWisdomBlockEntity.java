/*
 * Runs a multi-purpose lectern that keeps a long-valued experience tank, a 32-slot container of
 * cores, workstation and filter slots, and a 144-slot collector buffer. Each server tick previews
 * the grindstone, vacuums filtered items into the buffer, absorbs experience orbs into the tank
 * and auto-repairs a damaged item on a timer. Public calls handle deposits, withdrawals, table and
 * selector enchanting, disenchanting and anvil previews. Prices charged here go through canAfford
 * and consumeXp, which draw on the player, the tank or both by source mode, and refunds fill the
 * tank first. Container changes recompute derived fields, and ContainerData splits the long values
 * into 16-bit pieces.
 */
package net.sellemex.dynamicenchants.blocks.lectern;

import java.util.List;

import net.sellemex.dynamicenchants.enchantment.DynamicEnchantments;
import net.sellemex.dynamicenchants.network.LecternDisenchantPacket;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.CItemHandler;
import net.sellemex.dynamicenchants.util.CodecHelper;
import net.sellemex.dynamicenchants.util.MagnetHelper;
import net.sellemex.dynamicenchants.util.RepairManager;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public class LecternOfWisdomBlockEntity extends BlockEntity implements MenuProvider {

    // --- XP TANK (Long) ---
    private long storedXp = 0;

    // --- CAPACITY (Long) ---
    private long capacity = 500_000;

    // --- UPGRADES STATE ---
    private boolean vacuumEnabled = false;
    /**
     * Only adds the particle outline of the vacuum area, drawn every 10 ticks while the vacuum
     * itself is on.
     */
    private boolean vacuumBoxEnabled = false;

    // --- TANK DISPLAY STATE (for GUI/Jade/Syncing) ---
    private int bookshelfCount = 0; // "Effective" count (after tier-cap, for GUI bars)
    /**
     * The raw count scales the level limits in applySelectorEnchants, so more than 15 shelves
     * there raise limits past the vanilla maximum.
     */
    private int rawBookshelves = 0; // "Raw" count (for XP math, not tier-capped)
    /**
     * -1 means no override. enchantItem uses any value of 0 or more in place of the shelf count
     * for vanilla costs, still capped at 15.
     */
    private int powerOverride = -1;
    // Vacuum range settings (the active range is derived from xpBoostLevel)
    private int vacuumBase = 2;
    private int vacuumPerLevel = 2;
    private int vacuumMax = 12;
    /**
     * Count of XP Cores in the boost slot, set by updateXpBoostLevel. Both vacuum areas use a
     * horizontal reach of 2 + 2 × this value, so 4 cores reach 10 blocks past each side.
     */
    private int xpBoostLevel = 0;

    // --- INVENTORY ---
    public static final int SLOT_XP_BOOST = 0, SLOT_XP_KNOWLEDGE = 1;
    /**
     * Enchanting slots. SLOT_ENCHANT_SHELVES holds bookshelf items that are counted rather than
     * placed, SLOT_ENCHANT_OVER holds the Op or Selection Core, and the catalyst is spent only by
     * a guaranteed-max enchant.
     */
    public static final int SLOT_ENCHANT_ITEM = 2, SLOT_ENCHANT_LAPIS = 3, SLOT_ENCHANT_SHELVES = 4, SLOT_ENCHANT_OVER = 5,
            SLOT_ENCHANT_CATALYST = 6;
    /**
     * Grindstone slots. The output only previews updateBasicGrindstone's result, the core gates
     * selected disenchanting, and the catalyst pays one item per curse removed.
     */
    public static final int SLOT_GRIND_ITEM = 7, SLOT_GRIND_OUTPUT = 8, SLOT_GRIND_CORE = 9, SLOT_GRIND_LAPIS = 10,
            SLOT_GRIND_BOOKS = 11, SLOT_GRIND_CATALYST = 12;
    /**
     * Anvil slots serve two features. ITEM, ITEM_B and OUTPUT feed the preview from
     * computeAnvilResult, while CORE, REPAIR_ITEM and CATALYST drive the timed auto-repair in
     * tick; the core also raises combining limits.
     */
    public static final int SLOT_ANVIL_ITEM = 13, SLOT_ANVIL_ITEM_B = 14, SLOT_ANVIL_OUTPUT = 15, SLOT_ANVIL_CORE = 16,
            SLOT_ANVIL_REPAIR_ITEM = 17, SLOT_ANVIL_CATALYST = 18;
    /**
     * Holds the book whose Magnet enchantment level getMagnetLevel reads.
     */
    public static final int SLOT_MAGNET_BOOK = 19;
    /**
     * Filter slots run from 20 to 31. updateCollector compares ground items against them, and
     * preRemoveSideEffects skips them when dropping contents.
     */
    public static final int SLOT_FILTER_START = 20; // Next 12 slots for Filter
    public static final int SLOT_FILTER_COUNT = 12;

    // Container size is 20 + 12 = 32
    public static final int INVENTORY_SIZE = 32;

    /**
     * The anonymous subclass makes every container setChanged, including the one
     * SimpleContainer.setItem issues, recompute capacity, boost level, shelf counts and collector
     * stacking before marking the block entity dirty. Shrinking a stack in place does not call it,
     * so derived fields follow slot writes only.
     */
    private final SimpleContainer inventory = new SimpleContainer(INVENTORY_SIZE) {
        @Override
        public void setChanged() {
            // The base call runs first, so registered container listeners are notified before the
            // derived fields are recomputed.
            super.setChanged();
            updateCapacity();
            updateXpBoostLevel();
            updateBookshelfCount();
            updateMagnetLevel();
            // Qualified with the outer class because a bare setChanged here would call this
            // container's own override again.
            LecternOfWisdomBlockEntity.this.setChanged();
        }
    };

    /**
     * Example: 3 Knowledge Cores give 500,000 + 1,500,000 = 2,000,000, and 19 or more reach the
     * 10,000,000 cap. Any other item in the slot, or none, leaves the base 500,000.
     */
    private void updateCapacity() {
        long base = 500_000;
        ItemStack capStack = inventory.getItem(SLOT_XP_KNOWLEDGE);
        long add = 0;

        // Requirement: Knowledge Core = +500,000 xp each
        if (capStack.is(DynamicRegister.KNOWLEDGE_CORE.get())) {
            // The count is widened to long before multiplying, so the product cannot overflow int.
            add = (long) capStack.getCount() * 500_000L;
        }

        // Hard cap at 10M
        this.capacity = Math.min(10_000_000, base + add);
    }

    /**
     * Anything other than XP Cores in the slot, including an empty slot, gives level 0.
     */
    private void updateXpBoostLevel() {
        ItemStack core = inventory.getItem(SLOT_XP_BOOST);
        this.xpBoostLevel = core.is(DynamicRegister.XP_CORE.get()) ? core.getCount() : 0;
        this.setChanged();
    }

    /**
     * Asks the collector buffer to restack after each container change; the buffer also reads the
     * magnet level through the supplier given at its construction.
     */
    private void updateMagnetLevel() {
        this.itemHandler.autoRestack();
        this.setChanged();
    }

    /**
     * Pulls item entities from the vacuum area into the collector buffer after filtering them. It
     * runs only on every tenth game tick while the vacuum is on and the magnet book has a level,
     * and only when MagnetHelper does not report the lectern's position nullified for the argument
     * 32. Each entity is checked the same way at its own position.
     */
    private void updateCollector(Level level) {
        // Runs every 10 ticks
        if (!vacuumEnabled || level.getGameTime() % 10L != 0)
            return;

        int magLevel = getMagnetLevel();
        if (magLevel <= 0)
            return;
        if (MagnetHelper.isPositionNullified((ServerLevel) level, worldPosition, 32))
            return;

        boolean changed = false;
        // Example: 3 XP Cores give range 8, so the box runs from 8 blocks before to 9 past the
        // block's corner coordinate on X and Z, 17 blocks across, and 2 blocks up from the
        // lectern's Y.
        int range = 2 + (this.xpBoostLevel * 2);

        // Horizontal reach uses range, vertical reach is a fixed height of 2
        AABB area = new AABB(worldPosition.getX() - range, worldPosition.getY(), worldPosition.getZ() - range,
                worldPosition.getX() + 1 + range, worldPosition.getY() + 2, worldPosition.getZ() + 1 + range);

        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, area);

        for (ItemEntity entity : items) {
            // Removed entities and items still under pickup delay are left alone until a later
            // pass.
            if (entity.isRemoved() || entity.hasPickUpDelay())
                continue;
            if (MagnetHelper.isPositionNullified((ServerLevel) level, entity.blockPosition(), 32))
                continue;

            ItemStack groundStack = entity.getItem();
            boolean isMatch = false;

            // --- FILTER LOGIC ---
            for (int i = 0; i < SLOT_FILTER_COUNT; i++) {
                ItemStack filterItem = inventory.getItem(SLOT_FILTER_START + i);
                if (filterItem.isEmpty())
                    continue;

                if (this.isFuzzyFilterMode) {
                    // Fuzzy: matches if same Item ID, regardless of components (NBT)
                    if (groundStack.is(filterItem.getItem())) {
                        isMatch = true;
                        break;
                    }
                } else {
                    // Strict: matches Item ID AND all components (NBT)
                    // We use isSameItemSameComponents instead of ItemResource comparison for
                    // stricter component matching
                    if (ItemStack.isSameItemSameComponents(groundStack, filterItem)) {
                        isMatch = true;
                        break;
                    }
                }
            }

            // In blacklist mode a matching entity is discarded outright instead of being
            // collected.
            if (this.isBlacklistMode()) {
                // Blacklist: Destroy if it's in the filter
                if (isMatch) {
                    entity.discard();
                    changed = true;
                    continue;
                }
            } else {
                // Whitelist: Only pick up if it's in the filter
                if (!isMatch)
                    continue;
            }

            // --- INSERTION LOGIC ---
            ItemResource resource = ItemResource.of(groundStack);
            int count = groundStack.getCount();

            // Inserting inside a root transaction lets insert report how many items fit. The
            // commit runs only when at least one did, and closing the transaction without commit
            // discards the attempt. Example: 64 items on the ground with room for 40 leave a
            // 24-item stack on the entity.
            try (Transaction t = Transaction.openRoot()) {
                int inserted = itemHandler.insert(resource, count, t);
                if (inserted > 0) {
                    groundStack.shrink(inserted);
                    if (groundStack.isEmpty())
                        entity.discard();
                    else
                        entity.setItem(groundStack);
                    t.commit();
                    changed = true;
                }
            }
        }

        // Restacking and marking dirty happen once per pass rather than once per entity.
        if (changed) {
            itemHandler.autoRestack();
            this.setChanged();
        }
    }

    /**
     * Only plain bookshelf items count. Example with 40 shelves: rawBookshelves is 40, while
     * bookshelfCount is 25 with an Op Core in the over slot and 15 without.
     */
    private void updateBookshelfCount() {
        ItemStack stack = inventory.getItem(SLOT_ENCHANT_SHELVES);
        ItemStack over = inventory.getItem(SLOT_ENCHANT_OVER);

        // Handle count-based logic (Manually count bookshelf items)
        int shelves = 0;
        if (!stack.isEmpty() && stack.is(Blocks.BOOKSHELF.asItem())) {
            shelves = stack.getCount();
        }
        this.rawBookshelves = shelves;

        // Handle tiered cap for gameplay enchanting
        // Base cap is 15 (vanilla standard)
        // Op Core allows up to 25
        int max = over.is(DynamicRegister.OP_CORE.get()) ? 25 : 15;
        
        // For GUI display and basic enchanting cost, we use the capped value
        this.bookshelfCount = Math.min(shelves, max);
    }

    /**
     * Chooses where XP prices come from in canAfford and consumeXp. The ordinal is saved and
     * synced through ContainerData, so reordering the constants changes the meaning of stored and
     * synced values.
     */
    public enum XpSourceMode {
        PLAYER, TANK, MIXED
    }

    /**
     * MIXED by default, so prices drain the tank before the player.
     */
    private XpSourceMode xpSourceMode = XpSourceMode.MIXED;
    /**
     * Last cost worked out by computeAnvilResult and shown through ContainerData index 14; nothing
     * here charges it.
     */
    private int currentAnvilCost = 0;
    /**
     * Rename text from the menu. Empty, or equal to the item's current hover name, means no
     * rename.
     */
    private String currentItemName = "";
    /**
     * collectorPage and isFilterWingOpen are only held here and exchanged through ContainerData;
     * saveAdditional does not write them.
     */
    private int collectorPage = 0;
    /**
     * True makes the filter a list of items to destroy; false makes it a list of items to collect.
     */
    private boolean isBlacklistMode = true; // false = Whitelist
    private boolean isFilterWingOpen = false;
    /**
     * Fuzzy mode compares item type only; strict mode also compares all components.
     */
    private boolean isFuzzyFilterMode = false;
    /**
     * 144-slot buffer fed by updateCollector, dropped on removal, saved with a high-capacity codec
     * and exposed to automation through getAutomationHandler. The lambdas give it the magnet level
     * and a way to mark this block entity dirty.
     */
    public final CollectorHandler itemHandler = new CollectorHandler(144, this::getMagnetLevel, () -> setChanged());

    /**
     * Mirrors state to the menu as twenty ints. Each long is split into four 16-bit pieces, low
     * halves at indices 0–1 and 2–3 and high halves at 4–5 and 6–7. Example: 70,000 XP gives index
     * 0 = 4,464 and index 1 = 1, since 70,000 = 65,536 + 4,464.
     */
    protected final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> (int) (storedXp & 0xFFFF);
                case 1 -> (int) ((storedXp >> 16) & 0xFFFF);
                case 2 -> (int) (capacity & 0xFFFF);
                case 3 -> (int) ((capacity >> 16) & 0xFFFF);
                case 4 -> (int) ((storedXp >> 32) & 0xFFFF);
                case 5 -> (int) ((storedXp >> 48) & 0xFFFF);
                case 6 -> (int) ((capacity >> 32) & 0xFFFF);
                case 7 -> (int) ((capacity >> 48) & 0xFFFF);
                case 8 -> vacuumEnabled ? 1 : 0;
                case 9 -> bookshelfCount;
                case 10 -> xpSourceMode.ordinal();
                case 11 -> vacuumBoxEnabled ? 1 : 0;
                case 12 -> rawBookshelves;
                case 13 -> powerOverride;
                case 14 -> currentAnvilCost;
                case 15 -> getMagnetLevel(); // This value leaves via sync packet to Client Screen
                case 16 -> collectorPage;
                case 17 -> isBlacklistMode() ? 1 : 0;
                case 18 -> isFilterWingOpen ? 1 : 0;
                case 19 -> isFuzzyFilterMode() ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Each piece replaces only its own 16 bits of the long, so pieces may arrive in any
            // order. Index 15 has no setter because the magnet level is always read from the book,
            // and values above the last XpSourceMode ordinal map to MIXED.
            switch (index) {
                case 0 -> storedXp = (storedXp & ~0xFFFFL) | (value & 0xFFFFL);
                case 1 -> storedXp = (storedXp & ~0xFFFF0000L) | ((long) (value & 0xFFFF) << 16);
                case 2 -> capacity = (capacity & ~0xFFFFL) | (value & 0xFFFFL);
                case 3 -> capacity = (capacity & ~0xFFFF0000L) | ((long) (value & 0xFFFF) << 16);
                case 4 -> storedXp = (storedXp & ~0xFFFF00000000L) | ((long) (value & 0xFFFF) << 32);
                // The mask keeps the low 48 bits, which clears the top piece before the new one is
                // put in.
                case 5 -> storedXp = (storedXp & 0xFFFFFFFFFFFFL) | ((long) (value & 0xFFFF) << 48);
                case 6 -> capacity = (capacity & ~0xFFFF00000000L) | ((long) (value & 0xFFFF) << 32);
                case 7 -> capacity = (capacity & 0xFFFFFFFFFFFFL) | ((long) (value & 0xFFFF) << 48);
                case 8 -> vacuumEnabled = (value != 0);
                case 9 -> bookshelfCount = value;
                case 10 -> xpSourceMode = XpSourceMode.values()[Math.min(value, XpSourceMode.values().length - 1)];
                case 11 -> vacuumBoxEnabled = (value != 0);
                case 12 -> rawBookshelves = value;
                case 13 -> powerOverride = value;
                case 14 -> currentAnvilCost = value;
                case 16 -> collectorPage = value;
                case 17 -> setBlacklistMode(value != 0);
                case 18 -> isFilterWingOpen = (value != 0);
                case 19 -> setFuzzyFilterMode(value != 0);
            }
        }

        @Override
        public int getCount() {
            // Twenty entries cover indices 0 to 19; any index past those falls into the default
            // branches.
            return 20;
        }
    };

    /**
     * Reads the Magnet level from the book in the magnet slot, 0 with no level loaded, no book or
     * no such enchantment. getEnchantmentsForCrafting reads the stored enchantments on an
     * enchanted book. lookupOrThrow and getOrThrow throw if the registry or the Magnet entry is
     * absent.
     */
    private int getMagnetLevel() {
        if (level == null)
            return 0;
        ItemStack book = inventory.getItem(SLOT_MAGNET_BOOK);
        if (book.isEmpty())
            return 0;

        Registry<Enchantment> registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        return EnchantmentHelper.getEnchantmentsForCrafting(book)
                .getLevel(registry.getOrThrow(DynamicEnchantments.MAGNET));
    }

    public CollectorHandler getCollectorBuffer() {
        return itemHandler;
    }

    /**
     * Spills the real contents when the block is removed: every container slot except the twelve
     * filter slots and the two output previews, then every collector slot.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        if (level == null)
            return;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            // Ghost filter slots hold copies, and slots 8 and 15 only preview an output.
            boolean ghost = i >= SLOT_FILTER_START && i < SLOT_FILTER_START + SLOT_FILTER_COUNT;
            if (!ghost && i != SLOT_GRIND_OUTPUT && i != SLOT_ANVIL_OUTPUT)
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), inventory.getItem(i));
        }
        // Collector stacks may hold up to 1000 items; dropItemStack splits them into normal
        // stack sizes.
        Containers.dropContents(level, pos, itemHandler);
    }

    // Automation Side Wrapper
    public CItemHandler.SideWrapper getAutomationHandler(Direction side) {
        // The wrapper covers all 144 collector slots. Automation may only take items out, and
        // never through the top face.
        int[] allSlots = new int[144];
        for (int i = 0; i < 144; i++)
            allSlots[i] = i;

        return new CItemHandler.SideWrapper(this.itemHandler, allSlots, false, side) {
            @Override
            public int insert(int slot, ItemResource resource, int maxAmount, TransactionContext ctx) {
                return 0; // Block all external insertion
            }

            @Override
            public int extract(int slot, ItemResource resource, int maxAmount, TransactionContext ctx) {
                // Block extraction from the Top (Ground/Mob side)
                if (side == Direction.UP)
                    return 0;
                return super.extract(slot, resource, maxAmount, ctx);
            }
        };
    }

    public boolean isBlacklistMode() {
        return isBlacklistMode;
    }

    /**
     * Marks the block entity dirty so the new mode is saved; ContainerData index 17 also routes
     * through here.
     */
    public void setBlacklistMode(boolean value) {
        this.isBlacklistMode = value;
        this.setChanged();
    }

    public boolean isFuzzyFilterMode() {
        return isFuzzyFilterMode;
    }

    /**
     * Marks the block entity dirty so the new mode is saved; ContainerData index 19 also routes
     * through here.
     */
    public void setFuzzyFilterMode(boolean value) {
        this.isFuzzyFilterMode = value;
        this.setChanged();
    }

    public LecternOfWisdomBlockEntity(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        super(DynamicRegister.LECTERN_OF_WISDOM_BE.get(), pos, state);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.dynamicenchants.lectern_of_wisdom");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, net.minecraft.world.entity.player.Inventory inventory,
            net.minecraft.world.entity.player.Player player) {
        // The menu is built with the shared data view and a reference to this block entity.
        return new LecternOfWisdomMenu(containerId, inventory, data, this);
    }

    /**
     * Restores fields with defaults for missing keys. Inventory items go in through setItem, which
     * on this container reruns the setChanged recomputations, so capacity, boost level and shelf
     * counts end up derived from the loaded slots rather than from the saved values. Saved entries
     * past the container or buffer size are ignored, and the buffer is cleared first so earlier
     * slots are not kept.
     */
    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
        super.loadAdditional(input);
        this.storedXp = input.getLongOr("StoredXp", 0);
        this.capacity = input.getLongOr("Capacity", 1_000_000L);
        this.vacuumEnabled = input.getBooleanOr("VacuumEnabled", false);
        this.vacuumBoxEnabled = input.getBooleanOr("VacuumBoxEnabled", false);
        this.xpBoostLevel = input.getIntOr("XPBoostLevel", 0);
        this.powerOverride = input.getIntOr("PowerOverride", -1);
        this.xpSourceMode = XpSourceMode.values()[input.getIntOr("XpSourceMode", XpSourceMode.MIXED.ordinal())];
        this.isBlacklistMode = input.getBooleanOr("IsBlacklistMode", true);
        this.isFuzzyFilterMode = input.getBooleanOr("IsFuzzyFilterMode", false);

        input.list("Inventory", ItemStack.OPTIONAL_CODEC).ifPresent(list -> {
            int i = 0;
            for (ItemStack stack : list) {
                if (i < inventory.getContainerSize())
                    inventory.setItem(i++, stack);
            }
        });
        input.list("CollectorBuffer", CodecHelper.HIGH_CAPACITY_OPTIONAL_STACK_CODEC).ifPresent(list -> {
            this.itemHandler.clearContent();
            int i = 0;
            for (ItemStack stack : list) {
                if (i < itemHandler.size())
                    itemHandler.setStackInSlot(i++, stack);
            }
        });
    }

    /**
     * Writes every slot in order, empty ones included through the optional codecs, so list
     * position equals slot index when loading.
     */
    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("StoredXp", storedXp);
        output.putLong("Capacity", capacity);
        output.putBoolean("VacuumEnabled", vacuumEnabled);
        output.putBoolean("VacuumBoxEnabled", vacuumBoxEnabled);
        output.putInt("XPBoostLevel", xpBoostLevel);
        output.putInt("PowerOverride", powerOverride);
        output.putInt("XpSourceMode", xpSourceMode.ordinal());
        output.putBoolean("IsBlacklistMode", isBlacklistMode());
        output.putBoolean("IsFuzzyFilterMode", isFuzzyFilterMode());

        var itemList = output.list("Inventory", ItemStack.OPTIONAL_CODEC);
        for (int i = 0; i < inventory.getContainerSize(); i++)
            itemList.add(inventory.getItem(i));

        var collectorList = output.list("CollectorBuffer", CodecHelper.HIGH_CAPACITY_OPTIONAL_STACK_CODEC);
        for (int i = 0; i < itemHandler.size(); i++)
            collectorList.add(itemHandler.getStackInSlot(i));
    }

    /**
     * Server-only driver that runs the grindstone preview, the collector, orb absorption and then
     * auto-repair. The auto-repair part leaves through early returns, so any step added after it
     * would run only while an item is actually being repaired.
     */
    public static void tick(Level level, BlockPos pos, net.minecraft.world.level.block.state.BlockState state,
            LecternOfWisdomBlockEntity be) {
        if (level.isClientSide())
            return;

        be.updateBasicGrindstone(level);
        be.updateCollector(level);

        // --- 1. Vacuum / XP Orb Absorption Logic ---
        if (be.vacuumEnabled) {
            int range = 2 + (be.xpBoostLevel * 2);
            AABB area = new AABB(
                    pos.getX() - range, pos.getY(), pos.getZ() - range,
                    pos.getX() + 1 + range, pos.getY() + 2, pos.getZ() + 1 + range // Height 2 for orbs is enough
            );

            // --- Particle Rendering Logic ---
            if (be.vacuumBoxEnabled && level.getGameTime() % 10 == 0) {
                drawParticleBox(level, pos, range);
            }

            List<ExperienceOrb> orbs = level.getEntitiesOfClass(ExperienceOrb.class, area);
            for (ExperienceOrb orb : orbs) {
                int value = orb.getValue();
                // An orb is absorbed only if its whole value fits. Example: with 499,995 of
                // 500,000 stored, a 10-point orb stays in the world while a 5-point orb is taken.
                // Orbs are absorbed every tick and need no magnet book.
                if (be.storedXp + value <= be.capacity) {
                    be.storedXp += value;
                    orb.discard();
                    be.setChanged();
                }
            }
        }

        // --- 2. Anvil Auto-Repair Logic ---
        ItemStack anvilCore = be.inventory.getItem(SLOT_ANVIL_CORE);
        if (anvilCore.isEmpty() || !anvilCore.is(DynamicRegister.ANVIL_CORE.get())) {
            return; // No Anvil Core, anvil function is off
        }

        ItemStack repairItem = be.inventory.getItem(SLOT_ANVIL_REPAIR_ITEM);
        ItemStack catalystBook = be.inventory.getItem(SLOT_ANVIL_CATALYST);

        // isRepairable needs a damaged item, so an item at full durability stops here.
        if (!be.isRepairable(repairItem) || !be.isCatalystValid(catalystBook)) {
            return; // No item to repair, or no valid catalyst
        }

        // Determine the repair level from the catalyst
        int enchantLevel = 0;
        if (catalystBook.is(Items.ENCHANTED_BOOK)) {
            ItemEnchantments catalystEnchants = net.minecraft.world.item.enchantment.EnchantmentHelper
                    .getEnchantmentsForCrafting(catalystBook);
            Registry<Enchantment> registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);

            // The categories are tried in this order, so an item in both the armor and weapon tags
            // uses Armor Repair, and an item in none keeps level 0.
            if (repairItem.is(ItemTags.ARMOR_ENCHANTABLE)) {
                enchantLevel = catalystEnchants.getLevel(registry.getOrThrow(DynamicEnchantments.ARMOR_REPAIR));
            } else if (repairItem.is(ItemTags.MINING_ENCHANTABLE) || repairItem.is(Items.SHEARS) || repairItem.is(Items.BRUSH)) {
                enchantLevel = catalystEnchants.getLevel(registry.getOrThrow(DynamicEnchantments.TOOL_REPAIR));
            } else if (repairItem.is(ItemTags.WEAPON_ENCHANTABLE)) {
                enchantLevel = catalystEnchants.getLevel(registry.getOrThrow(DynamicEnchantments.WEAPON_REPAIR));
            }
        } else if (catalystBook.is(DynamicRegister.REPAIR_CORE.get())) {
            enchantLevel = 3; // Base level is 3 with repair core
        }

        if (enchantLevel <= 0)
            return; // Catalyst book has no applicable repair enchant

        // RepairManager turns the level into a tick interval and a durability amount. Repair
        // happens on game ticks divisible by that interval and never takes damage below 0.
        int tickCount = RepairManager.getTick(enchantLevel);
        if (tickCount <= 0)
            return; // Invalid enchant level

        // Handle Timers
        if (level.getGameTime() % tickCount == 0) {
            int durabilityToRestore = RepairManager.getDuribility(enchantLevel);
            repairItem.setDamageValue(Math.max(0, repairItem.getDamageValue() - durabilityToRestore));
            be.setChanged();
        }
    }

    // --- HELPER METHODS for Anvil Auto-Repair ---
    private boolean isRepairable(ItemStack repairItem) {
        return !repairItem.isEmpty() && repairItem.isDamaged();
    }

    /**
     * An enchanted book passes even without a repair enchantment; tick then finds level 0 and
     * stops.
     */
    private boolean isCatalystValid(ItemStack catalystBook) {
        if (catalystBook.isEmpty())
            return false;
        return catalystBook.is(Items.ENCHANTED_BOOK) || catalystBook.is(DynamicRegister.REPAIR_CORE.get());
    }

    // --- Particle Drawing Helper ---
    private static void drawParticleBox(Level level, BlockPos pos, int range) {
        // Particles are sent from the server level to clients, so on a client level nothing is
        // drawn.
        if (!(level instanceof ServerLevel serverLevel))
            return;

        // The corners match the vacuum box exactly. Each edge gets one particle per block step,
        // both ends included: range 2 gives 6 points along X and Z and 3 along Y, so 4 × (6 + 3 +
        // 6) = 60 particles per draw.
        double minX = pos.getX() - range;
        double minY = pos.getY();
        double minZ = pos.getZ() - range;
        double maxX = pos.getX() + 1 + range;
        double maxY = pos.getY() + 2;
        double maxZ = pos.getZ() + 1 + range;

        // Draw lines by spawning WITCH particles at the 12 edges

        // Horizontal lines (Top and Bottom sides)
        for (double x = minX; x <= maxX; x += 1.0) {
            serverLevel.sendParticles(ParticleTypes.WITCH, x, minY, minZ, 1, 0, 0, 0, 0); // Bottom Front
            serverLevel.sendParticles(ParticleTypes.WITCH, x, maxY, minZ, 1, 0, 0, 0, 0); // Top Front
            serverLevel.sendParticles(ParticleTypes.WITCH, x, minY, maxZ, 1, 0, 0, 0, 0); // Bottom Back
            serverLevel.sendParticles(ParticleTypes.WITCH, x, maxY, maxZ, 1, 0, 0, 0, 0); // Top Back
        }

        // Vertical lines (Corners)
        for (double y = minY; y <= maxY; y += 1.0) {
            serverLevel.sendParticles(ParticleTypes.WITCH, minX, y, minZ, 1, 0, 0, 0, 0); // Corner 1
            serverLevel.sendParticles(ParticleTypes.WITCH, maxX, y, minZ, 1, 0, 0, 0, 0); // Corner 2
            serverLevel.sendParticles(ParticleTypes.WITCH, minX, y, maxZ, 1, 0, 0, 0, 0); // Corner 3
            serverLevel.sendParticles(ParticleTypes.WITCH, maxX, y, maxZ, 1, 0, 0, 0, 0); // Corner 4
        }

        // Z Lines (Left and Right sides) - Adds much needed depth perception
        for (double z = minZ; z <= maxZ; z += 1.0) {
            serverLevel.sendParticles(ParticleTypes.WITCH, minX, minY, z, 1, 0, 0, 0, 0); // Bottom Left
            serverLevel.sendParticles(ParticleTypes.WITCH, maxX, minY, z, 1, 0, 0, 0, 0); // Bottom Right
            serverLevel.sendParticles(ParticleTypes.WITCH, minX, maxY, z, 1, 0, 0, 0, 0); // Top Left
            serverLevel.sendParticles(ParticleTypes.WITCH, maxX, maxY, z, 1, 0, 0, 0, 0); // Top Right
        }
    }

    /**
     * Moves as much of the player's XP into the tank as fits. The player's total is rebuilt from
     * level and progress through Utils rather than read from totalExperience, and the new level
     * and progress are derived back from the remainder. Example: with 100 points of space and a
     * 352-point player, 100 go in and the player is rebuilt from 252.
     */
    public void depositAll(Player player) {
        long playerXp = (long) Utils.getXpForLevel(player.experienceLevel)
                + (long) (player.experienceProgress * Utils.getXpNeededForNextLevel(player.experienceLevel));
        long space = capacity - storedXp;
        long toAdd = Math.min(playerXp, space);
        if (toAdd > 0) {
            this.storedXp += toAdd;
            long newPlayerTotalXp = playerXp - toAdd;
            player.totalExperience = (int) newPlayerTotalXp;
            player.experienceLevel = Utils.getLevelForXp(newPlayerTotalXp);
            player.experienceProgress = (float) (newPlayerTotalXp - Utils.getXpForLevel(player.experienceLevel))
                    / Utils.getXpNeededForNextLevel(player.experienceLevel);
            this.setChanged();
        }
    }

    /**
     * Takes the XP between the player's exact total and the start of a level `levels` lower,
     * floored at level 0 and capped by free tank space. Partial progress counts: a player at level
     * 10 with half a bar who deposits 1 level loses the half bar and the whole 9-to-10 span,
     * landing on level 9 with an empty bar.
     */
    public void depositN(Player player, long levels) {
        int currentLevel = player.experienceLevel;
        int targetLevel = Math.max(0, currentLevel - (int) levels);
        long playerTotalXp = (long) Utils.getXpForLevel(currentLevel)
                + (long) (player.experienceProgress * Utils.getXpNeededForNextLevel(currentLevel));
        long targetTotalXp = Utils.getXpForLevel(targetLevel);
        long toAdd = Math.min(playerTotalXp - targetTotalXp, capacity - storedXp);
        if (toAdd > 0) {
            this.storedXp += toAdd;
            long newPlayerTotalXp = playerTotalXp - toAdd;
            player.totalExperience = (int) newPlayerTotalXp;
            player.experienceLevel = Utils.getLevelForXp(newPlayerTotalXp);
            player.experienceProgress = (float) (newPlayerTotalXp - Utils.getXpForLevel(player.experienceLevel))
                    / Utils.getXpNeededForNextLevel(player.experienceLevel);
            this.setChanged();
        }
    }

    /**
     * Hands the whole tank to the player through giveExperiencePoints, which also advances the
     * player's level, then empties the tank.
     */
    public void withdrawAll(Player player) {
        long toGive = storedXp;
        player.giveExperiencePoints((int) toGive);
        storedXp = 0;
        this.setChanged();
    }

    /**
     * Raises the player toward level + levels, giving at most what the tank holds. With enough
     * stored the player lands exactly on the target level with an empty bar, since the gift is the
     * gap from the current exact total.
     */
    public void withdrawN(Player player, long levels) {
        int targetLevel = player.experienceLevel + (int) levels;
        long playerTotalXp = (long) Utils.getXpForLevel(player.experienceLevel)
                + (long) (player.experienceProgress * Utils.getXpNeededForNextLevel(player.experienceLevel));
        long targetTotalXp = Utils.getXpForLevel(targetLevel);
        long toGive = Math.min(storedXp, targetTotalXp - playerTotalXp);
        if (toGive > 0) {
            setPlayerTotalXp(player, playerTotalXp + toGive);
            storedXp -= toGive;
            this.setChanged();
        }
    }

    /**
     * Works like withdrawN but aims at an absolute level; a player already at or above it gets
     * nothing and the tank is untouched.
     */
    public void withdrawToLevel(Player player, int targetLevel) {
        long playerTotalXp = (long) Utils.getXpForLevel(player.experienceLevel)
                + (long) (player.experienceProgress * Utils.getXpNeededForNextLevel(player.experienceLevel));
        long targetTotalXp = Utils.getXpForLevel(targetLevel);
        if (playerTotalXp >= targetTotalXp)
            return;
        long toGive = Math.min(storedXp, targetTotalXp - playerTotalXp);
        if (toGive > 0) {
            setPlayerTotalXp(player, playerTotalXp + toGive);
            storedXp -= toGive;
            this.setChanged();
        }
    }

    /** Sets the player's level and progress from a whole-number XP total, so they land exactly on a level. */
    private static void setPlayerTotalXp(Player player, long totalXp) {
        player.totalExperience = (int) totalXp;
        player.experienceLevel = Utils.getLevelForXp(totalXp);
        player.experienceProgress = (float) (totalXp - Utils.getXpForLevel(player.experienceLevel))
                / Utils.getXpNeededForNextLevel(player.experienceLevel);
    }

    /**
     * Stored and synced by ordinal; takes effect on the next canAfford or consumeXp.
     */
    public void setXpSourceMode(XpSourceMode mode) {
        this.xpSourceMode = mode;
        this.setChanged();
    }

    public void setPowerOverride(int power) {
        this.powerOverride = power;
        this.setChanged();
    }

    /**
     * Takes effect on the next computeAnvilResult; the name is not saved.
     */
    public void setAnvilItemName(String name) {
        this.currentItemName = name;
        this.setChanged();
    }

    public void toggleVacuum() {
        this.vacuumEnabled = !this.vacuumEnabled;
        this.setChanged();
    }

    public void toggleVacuumBox() {
        this.vacuumBoxEnabled = !this.vacuumBoxEnabled;
        this.setChanged();
    }

    public void adjustPower(int amount) {
    }

    public boolean isVacuumEnabled() {
        return vacuumEnabled;
    }

    public boolean isVacuumBoxEnabled() {
        return vacuumBoxEnabled;
    }

    public int getXpBoostLevel() {
        return xpBoostLevel;
    }

    public long getStoredXp() {
        return storedXp;
    }

    /**
     * Negative values become 0, and no capacity check is made here.
     */
    public void setStoredXp(long storedXp) {
        this.storedXp = Math.max(0, storedXp);
        this.setChanged();
    }

    /**
     * Never below 1, even when the field holds 0 or less.
     */
    public long getCapacity() {
        return Math.max(1, capacity);
    }

    /**
     * Sets chosen enchantment levels directly on the item in the enchant slot while a Selection
     * Core sits in the over slot. Every selection is validated first, and any conflict aborts the
     * whole call before XP moves. The net price of raised levels minus lowered ones is then
     * charged through consumeXp or refunded through refundXp, and only after that are the levels
     * written.
     */
    public void applySelectorEnchants(Player player, List<net.sellemex.dynamicenchants.network.LecternSelectorEnchantPacket.Selection> selections) {
        if (level == null || level.isClientSide()) return;
        
        ItemStack star = inventory.getItem(SLOT_ENCHANT_OVER);
        if (!star.is(DynamicRegister.SELECTION_CORE.get())) return;
        
        ItemStack item = inventory.getItem(SLOT_ENCHANT_ITEM);
        if (item.isEmpty()) return;

        // --- VALIDATION: Reject items already above their max levels ---
        ItemEnchantments currentEnchants = net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(item);
        // An item already above any vanilla maximum, such as one made with the anvil core, is
        // refused outright.
        for (it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<net.minecraft.core.Holder<Enchantment>> entry : currentEnchants.entrySet()) {
            if (entry.getValue() > entry.getKey().value().getMaxLevel()) {
                return;
            }
        }

        Registry<Enchantment> registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        // Only enchantments in the enchanting-table tag can be chosen; unknown ids and any others
        // are skipped silently.
        java.util.Optional<net.minecraft.core.HolderSet.Named<Enchantment>> tableEnchantsOptional = registry.get(EnchantmentTags.IN_ENCHANTING_TABLE);
        if (tableEnchantsOptional.isEmpty()) return;
        net.minecraft.core.HolderSet.Named<Enchantment> tableEnchants = tableEnchantsOptional.get();

        long totalVanillaCost = 0;
        // Uses the raw, uncapped shelf count, so more than 15 shelves push limits above vanilla
        // maximums.
        int shelfCount = this.rawBookshelves;

        // --- ARITHMETIC VALIDATION & XP CALCULATION ---
        List<net.minecraft.core.Holder<Enchantment>> selectedEnchants = new java.util.ArrayList<>();
        java.util.Map<net.minecraft.core.Holder<Enchantment>, Integer> selectedLevels = new java.util.LinkedHashMap<>();
        for (var selection : selections) {
            Holder.Reference<Enchantment> enchant = registry.get(selection.id()).orElse(null);
            if (enchant == null || !tableEnchants.contains(enchant)) continue;

            // Limit example for a max-5 enchantment: 6 shelves give ceil(5 × 0.4) = 2, 30 shelves
            // give 10, and 0 shelves still allow level 1 through the Math.max floor. A requested
            // level above the limit is lowered to it.
            int vanillaMax = enchant.value().getMaxLevel();
            // Scale altar limit based on shelves: 15 shelves = 100% limit
            int allowedMax = Math.max(1, (int)Math.ceil(vanillaMax * (shelfCount / 15.0)));
            int selectedLvl = Math.min(selection.level(), allowedMax);

            // A requested level of 0 or below is skipped, leaving that enchantment as it is on the
            // item.
            if (selectedLvl <= 0) continue;

            // Validate conflicts
            for (net.minecraft.core.Holder<Enchantment> other : selectedEnchants) {
                // Enchantment.areCompatible treats an enchantment as incompatible with itself, so
                // a list naming the same enchantment twice also aborts here.
                if (!Enchantment.areCompatible(enchant, other)) {
                    return; // Conflict detected, reject transaction
                }
            }
            // The item's other enchantments stay on it, so they must not conflict either.
            for (it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<net.minecraft.core.Holder<Enchantment>> entry : currentEnchants.entrySet()) {
                // The item's own copy of the chosen enchantment is excluded because of that same
                // self-incompatibility.
                if (!entry.getKey().equals(enchant) && !Enchantment.areCompatible(enchant, entry.getKey())) {
                    return;
                }
            }
            selectedEnchants.add(enchant);
            selectedLevels.put(enchant, selectedLvl);

            // Calculate differential XP cost
            int currentLvl = currentEnchants.getLevel(enchant);
            // Each enchantment level L is priced as the XP between player levels 6(L−1) and 6L,
            // charged when raising and credited when lowering. Example: raising from 1 to 3 adds
            // the spans 6→12 and 12→18, which together equal getXpForLevel(18) − getXpForLevel(6).
            if (selectedLvl > currentLvl) {
                for (int lvl = currentLvl + 1; lvl <= selectedLvl; lvl++) {
                    totalVanillaCost += (Utils.getXpForLevel(lvl * 6) - Utils.getXpForLevel(lvl * 6 - 6));
                }
            } else if (selectedLvl < currentLvl) {
                for (int lvl = currentLvl; lvl > selectedLvl; lvl--) {
                    totalVanillaCost -= (Utils.getXpForLevel(lvl * 6) - Utils.getXpForLevel(lvl * 6 - 6));
                }
            }
        }

        // XP Check & Consume
        if (totalVanillaCost > 0) {
            // A failed charge returns before the item is touched. A net negative total is refunded
            // to the tank first, with any overflow going to the player.
            if (!consumeXp(player, (int)totalVanillaCost)) return;
        } else if (totalVanillaCost < 0) {
            refundXp(player, (int)Math.abs(totalVanillaCost));
        }

        // Apply to item
        ItemEnchantments.Mutable newEnchantments = new ItemEnchantments.Mutable(net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(item));
        // Enchantments not named in the selections keep their levels; chosen ones take the
        // validated level, which may be lower than before.
        for (var entry : selectedLevels.entrySet()) {
            newEnchantments.set(entry.getKey(), entry.getValue());
        }
        
        net.minecraft.world.item.enchantment.EnchantmentHelper.setEnchantments(item, newEnchantments.toImmutable());
        this.setChanged();
    }

    /**
     * Performs one enchanting-table offer on the item in the enchant slot. The three offer costs
     * and the chosen offer's enchantments are rebuilt from the player's enchantment seed and the
     * capped shelf count. Lapis and levels spent equal offerIndex + 1, XP is charged through
     * consumeXp, and shelves past 15 and the Op Core's guaranteed-max mode then raise the applied
     * levels.
     */
    public void enchantItem(Player player, int offerIndex) {
        if (level == null || level.isClientSide())
            return;

        ItemStack item = inventory.getItem(SLOT_ENCHANT_ITEM);
        ItemStack lapis = inventory.getItem(SLOT_ENCHANT_LAPIS);

        // Random source; reseeded below from the player's enchantment seed
        RandomSource random = RandomSource.create();

        // --- ARITHMETIC & LOGIC VALIDATION ---
        // Pull valid Enchantment Holders from the native Enchanting Table tag
        Registry<Enchantment> registry = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        java.util.Optional<net.minecraft.core.HolderSet.Named<Enchantment>> optional = registry.get(EnchantmentTags.IN_ENCHANTING_TABLE);
        if (optional.isEmpty()) return;
        net.minecraft.core.HolderSet.Named<Enchantment> tableEnchants = optional.get();

        // Tiered effectiveBookshelfCount (for costs, tier-capped)
        int bookshelfPower = this.bookshelfCount;
        // Vanilla costs see at most 15 shelves, and a non-negative power override replaces the
        // shelf count for them, as in the menu's offers. Each 2 shelves past 15 add one level to
        // enchantments whose max is above 1: 25 shelves give +5, 20 give +2, 16 give 0.
        int baseShelves = Math.min(15, powerOverride >= 0 ? powerOverride : bookshelfPower);
        int bonusLevels = bookshelfPower > 15 ? (bookshelfPower - 15) / 2 : 0;

        // Validate Op Catalyst Usage Override
        ItemStack catalyst = inventory.getItem(SLOT_ENCHANT_CATALYST);
        ItemStack star = inventory.getItem(SLOT_ENCHANT_OVER);
        // Guaranteed max needs the Op Core, at least 25 effective shelves, which only the Op
        // Core's cap allows, and any catalyst item. It sets each chosen enchantment to its vanilla
        // maximum before the shelf bonus is added.
        boolean guaranteedMax = star.is(DynamicRegister.OP_CORE.get()) && this.bookshelfCount >= 25 && !catalyst.isEmpty();

        int requirement = 0;
        List<EnchantmentInstance> selectedList = List.of();

        {
            // Seed the enchanting logic based on the player's literal Minecraft enchant
            // seed so the exact table order is preserved
            int seed = player.getEnchantmentSeed();
            random.setSeed(seed);
            // All three costs are drawn in order even though only one is kept, because each draw
            // advances the shared random. An offerIndex outside 0 to 2 leaves requirement at 0,
            // and the check below then rejects the call.
            for (int i = 0; i < 3; i++) {
                int cost = EnchantmentHelper.getEnchantmentCost(random, i, baseShelves, item);
                if (i == offerIndex)
                    requirement = cost;
            }

            // Generate exactly the enchantment that the player selected in the UI
            random.setSeed(seed + offerIndex);
            // Reseeding with seed + offerIndex gives each offer its own roll that does not depend
            // on the cost draws.
            List<EnchantmentInstance> list = EnchantmentHelper.selectEnchantment(random, item, requirement, tableEnchants.stream());

            if (!list.isEmpty()) {
                // When more than one enchantment was rolled for a book, one chosen at random is
                // removed.
                if (item.is(Items.BOOK)) {
                    if (list.size() > 1) {
                        list.remove(random.nextInt(list.size()));
                    }
                }
                selectedList = list;
            }
        }

        // Cost logic: Replicate vanilla behavior -> requirement = offerIndex + 1 (For
        // Lapis slot 1->1, slot 2->2, slot 3->3)
        int levelsToConsume = offerIndex + 1;
        int lapisNeeded = levelsToConsume;

        // Lapis must cover offerIndex + 1 before any XP is charged.
        if (item.isEmpty() || lapis.getCount() < lapisNeeded || requirement <= 0 || selectedList.isEmpty())
            return;

        // Consume XP corresponding to hypothetical Level decrease.
        int xpCost = Utils.getXpForLevel(requirement) - Utils.getXpForLevel(requirement - levelsToConsume);
        // The price is the XP between levels requirement − n and requirement, with n = offerIndex
        // + 1. Example: a 30-level offer in the third slot costs getXpForLevel(30) −
        // getXpForLevel(27) points, and no minimum player level is checked.
        if (!consumeXp(player, xpCost))
            return;

        if (selectedList.isEmpty()) {
            return;
        } // Failsafe

        // Consume Material
        if (!player.getAbilities().instabuild) {
            // Creative players keep their lapis and catalyst.
            lapis.shrink(lapisNeeded);
            if (lapis.isEmpty())
                inventory.setItem(SLOT_ENCHANT_LAPIS, ItemStack.EMPTY);

            if (guaranteedMax) {
                catalyst.shrink(1);
                if (catalyst.isEmpty()) inventory.setItem(SLOT_ENCHANT_CATALYST, ItemStack.EMPTY);
            }
        }

        // Apply Enchantment
        if (item.is(Items.BOOK)) {
            // A plain book is replaced in the slot by a fresh single enchanted book, and the
            // enchantments go onto that new stack.
            ItemStack enchantedBook = new ItemStack(Items.ENCHANTED_BOOK);
            inventory.setItem(SLOT_ENCHANT_ITEM, enchantedBook);
            item = enchantedBook;
        }

        // Example with 20 effective shelves, bonus 2: a rolled Sharpness III becomes V, or VII
        // under guaranteed max, while an enchantment whose max is 1 never gets the bonus.
        for (EnchantmentInstance inst : selectedList) {
            int baseLevel = inst.level();
            if (guaranteedMax) {
                baseLevel = inst.enchantment().value().getMaxLevel();
            }
            int finalLevel = baseLevel;
            if (inst.enchantment().value().getMaxLevel() > 1) {
                finalLevel += bonusLevels; // Extra levels from shelves above 15
            }
            item.enchant(inst.enchantment(), finalLevel);
        }

        // Vanilla post-enchant player hook: it rerolls the enchantment seed. The price was paid
        // once through consumeXp, so the hook takes no levels.
        player.onEnchantmentPerformed(item, 0);

        this.setChanged();
    }

    /**
     * Removes several named enchantments from the grindstone item in one step. STRIP_SELECTED
     * refunds 40% of each removed enchantment's flat value, and EXTRACT_SELECTED charges 15% and
     * moves them all onto one enchanted book. Each curse among them also costs a catalyst item
     * plus a curse price, and every check runs before any XP or item is spent. STRIP_ALL is passed
     * straight to disenchantItem.
     */
    public void disenchantBulk(Player player, LecternDisenchantPacket.Action action,
            List<ResourceLocation> enchantIds) {
        if (this.level == null || this.level.isClientSide())
            return;

        if (action == LecternDisenchantPacket.Action.STRIP_ALL) {
            disenchantItem(player, action, null);
            return;
        }

        ItemStack item = inventory.getItem(SLOT_GRIND_ITEM);
        if (item.isEmpty() || enchantIds == null || enchantIds.isEmpty())
            return;

        // Selected removal needs any item at all in the grindstone core slot.
        boolean hasCore = !this.inventory.getItem(SLOT_GRIND_CORE).isEmpty();
        if (!hasCore) return;

        ItemEnchantments currentEnchantments = net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(item);
        ItemEnchantments.Mutable newEnchantments = new ItemEnchantments.Mutable(currentEnchantments);
        int totalXpRefund = 0;
        int cursesCount = 0;

        // Ids not present on the item are skipped without error. Example: Sharpness V is worth 50,
        // so stripping it refunds 20 and extracting it costs 7 after truncation.
        for (ResourceLocation id : enchantIds) {
            net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> targetEnchant = null;
            int level = 0;
            for (it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment>> entry : currentEnchantments
                    .entrySet()) {
                if (entry.getKey().unwrapKey().map(k -> k.location().equals(id)).orElse(false)) {
                    targetEnchant = entry.getKey();
                    level = entry.getValue();
                    break;
                }
            }

            if (targetEnchant != null) {
                if (targetEnchant.is(EnchantmentTags.CURSE)) cursesCount++;
                if (action == LecternDisenchantPacket.Action.STRIP_SELECTED) {
                    totalXpRefund += (int)(getEnchantmentXp(targetEnchant, level) * 0.4);
                } else if (action == LecternDisenchantPacket.Action.EXTRACT_SELECTED) {
                    totalXpRefund -= (int)(getEnchantmentXp(targetEnchant, level) * 0.15);
                }
                newEnchantments.set(targetEnchant, 0);
            }
        }

        int totalCurseXpCost = 0;
        if (cursesCount > 0) {
            int playerLevel = player.experienceLevel;
            // Each curse costs the XP of the player's top 15 levels, but never less than the XP
            // for level 15. Example: a level 40 player pays getXpForLevel(40) − getXpForLevel(25)
            // per curse, while a level 10 player pays getXpForLevel(15).
            int curseXpCostPer = Math.max(
                Utils.getXpForLevel(playerLevel) - Utils.getXpForLevel(Math.max(0, playerLevel - 15)),
                Utils.getXpForLevel(15)
            );
            totalCurseXpCost = curseXpCostPer * cursesCount;
        }

        if (cursesCount > 0) {
            ItemStack catalyst = this.inventory.getItem(SLOT_GRIND_CATALYST);
            // The catalyst needs one item per curse, and the curse price alone must be affordable.
            if (catalyst.getCount() < cursesCount || !canAfford(player, totalCurseXpCost)) {
                return;
            }
        }
        
        if (action == LecternDisenchantPacket.Action.EXTRACT_SELECTED) {
            ItemStack blankBooks = this.inventory.getItem(SLOT_GRIND_BOOKS);
            ItemStack lapis = this.inventory.getItem(SLOT_GRIND_LAPIS);
            // Lapis is counted against the number of requested ids, not the number found on the
            // item.
            if (blankBooks.isEmpty() || lapis.getCount() < enchantIds.size()) return;
        }

        // The fee is paid on top of the curse cost, so both must be affordable together.
        if (totalXpRefund < 0 && !canAfford(player, Math.abs(totalXpRefund) + totalCurseXpCost)) {
            return;
        }

        // From here on everything is spent. consumeXp results are not rechecked because canAfford
        // used the same pool rule just above.
        if (cursesCount > 0) {
            consumeXp(player, totalCurseXpCost);
            ItemStack catalyst = this.inventory.getItem(SLOT_GRIND_CATALYST);
            catalyst.shrink(cursesCount);
            if (catalyst.isEmpty()) this.inventory.setItem(SLOT_GRIND_CATALYST, ItemStack.EMPTY);
        }

        if (totalXpRefund < 0) {
            consumeXp(player, Math.abs(totalXpRefund));
            totalXpRefund = 0;
        }

        if (action == LecternDisenchantPacket.Action.EXTRACT_SELECTED) {
            ItemStack blankBooks = this.inventory.getItem(SLOT_GRIND_BOOKS);
            ItemStack lapis = this.inventory.getItem(SLOT_GRIND_LAPIS);
            ItemStack enchantedBook = new ItemStack(Items.ENCHANTED_BOOK);
            
            // The book collects every requested enchantment at its current level, curses included.
            ItemEnchantments.Mutable bookEnchants = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            for (ResourceLocation id : enchantIds) {
                for (it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment>> entry : currentEnchantments
                        .entrySet()) {
                    if (entry.getKey().unwrapKey().map(k -> k.location().equals(id)).orElse(false)) {
                        bookEnchants.set(entry.getKey(), entry.getValue());
                        break;
                    }
                }
            }
            net.minecraft.world.item.enchantment.EnchantmentHelper.setEnchantments(enchantedBook, bookEnchants.toImmutable());
            // When the player's inventory cannot take the book, player.drop puts it into the world
            // instead.
            if (!player.getInventory().add(enchantedBook)) {
                player.drop(enchantedBook, false);
            }
            blankBooks.shrink(1);
            if (blankBooks.isEmpty()) this.inventory.setItem(SLOT_GRIND_BOOKS, ItemStack.EMPTY);
            lapis.shrink(enchantIds.size());
            if (lapis.isEmpty()) this.inventory.setItem(SLOT_GRIND_LAPIS, ItemStack.EMPTY);
        }

        // After an extraction totalXpRefund is 0, and refundXp returns at once.
        refundXp(player, totalXpRefund);

        net.minecraft.world.item.enchantment.EnchantmentHelper.setEnchantments(item, newEnchantments.toImmutable());
        // An enchanted book left with no enchantments is replaced by a plain book in the grind
        // slot.
        if (item.is(Items.ENCHANTED_BOOK)
                && net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(item).isEmpty())
            this.inventory.setItem(SLOT_GRIND_ITEM, new ItemStack(Items.BOOK));

        this.setChanged();
    }

    /**
     * Handles single-enchantment actions on the grindstone item as well as STRIP_ALL. STRIP_ALL
     * needs no core, while STRIP_SELECTED and EXTRACT_SELECTED need a core and an enchantment id
     * present on the item. Curses add the catalyst item and curse price used in disenchantBulk.
     */
    public void disenchantItem(Player player, LecternDisenchantPacket.Action action,
            @Nullable ResourceLocation enchantId) {
        if (this.level == null || this.level.isClientSide())
            return;

        // --- STRIP ALL ---
        if (action == LecternDisenchantPacket.Action.STRIP_ALL) {
            ItemStack itemA = this.inventory.getItem(SLOT_GRIND_ITEM);
            int totalXp = 0;

            // Example: Sharpness V and Unbreaking III sum to 50 + 30 = 80, so 32 goes back; curses
            // add nothing. One item is taken from the grind slot whatever its enchantments are.
            if (!itemA.isEmpty()) {
                // Sum the XP value of all non-curse enchantments
                ItemEnchantments enchantments = net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(itemA);
                for (var entry : enchantments.entrySet()) {
                    if (!entry.getKey().is(EnchantmentTags.CURSE)) {
                        totalXp += getEnchantmentXp(entry.getKey(), entry.getValue());
                    }
                }
                // Consume the item entirely
                itemA.shrink(1);
            }

            // Apply the 40% refund to the Lectern Tank
            if (totalXp > 0) {
                // The 40% refund is truncated and goes to the tank first. The output preview
                // cleared next is rebuilt by updateBasicGrindstone on a later tick from whatever
                // remains in the grind slot.
                refundXp(player, (int) (totalXp * 0.4));
            }

            // Clear the output slot
            this.inventory.setItem(SLOT_GRIND_OUTPUT, ItemStack.EMPTY);

            this.setChanged();
            return;
        }

        // --- SPECIFIC ENCHANTMENT ---
        ItemStack item = this.inventory.getItem(SLOT_GRIND_ITEM);
        if (item.isEmpty() || enchantId == null)
            return;

        boolean hasCore = !this.inventory.getItem(SLOT_GRIND_CORE).isEmpty();
        if (!hasCore)
            return;

        ItemEnchantments enchantments = net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(item);
        net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> targetEnchant = null;
        int currentLevel = 0;

        // Identify the target enchant by ResourceLocation ID
        for (var entry : enchantments.entrySet()) {
            // Matching is by registry key location, so an enchantment holder without a key can
            // never be targeted.
            if (entry.getKey().unwrapKey().map(k -> k.location().equals(enchantId)).orElse(false)) {
                targetEnchant = entry.getKey();
                currentLevel = entry.getValue();
                break;
            }
        }
        if (targetEnchant == null)
            return;

        if (action == LecternDisenchantPacket.Action.STRIP_SELECTED) {
            ItemEnchantments.Mutable newEnchantments = new ItemEnchantments.Mutable(enchantments);
            boolean isCurse = targetEnchant.is(EnchantmentTags.CURSE);

            // Removing a curse needs a catalyst item and the curse price; the removed curse still
            // earns the 40% refund below.
            if (isCurse) {
                ItemStack catalyst = this.inventory.getItem(SLOT_GRIND_CATALYST);
                int playerLevel = player.experienceLevel;
                int targetLevel = Math.max(0, playerLevel - 15);
                int curseXpCost = Utils.getXpForLevel(playerLevel) - Utils.getXpForLevel(targetLevel);
                // Minimum floor for low-level players
                curseXpCost = Math.max(curseXpCost, Utils.getXpForLevel(15));

                if (catalyst.isEmpty() || !canAfford(player, curseXpCost))
                    return;

                consumeXp(player, curseXpCost);
                catalyst.shrink(1);
                if (catalyst.isEmpty())
                    this.inventory.setItem(SLOT_GRIND_CATALYST, ItemStack.EMPTY);
            }

            newEnchantments.set(targetEnchant, 0);
            refundXp(player, (int) (getEnchantmentXp(targetEnchant, currentLevel) * 0.4));

            ItemStack resultStack = this.inventory.getItem(SLOT_GRIND_ITEM);
            net.minecraft.world.item.enchantment.EnchantmentHelper.setEnchantments(resultStack, newEnchantments.toImmutable());

            if (resultStack.is(Items.ENCHANTED_BOOK)
                    && net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(resultStack).isEmpty()) {
                this.inventory.setItem(SLOT_GRIND_ITEM, new ItemStack(Items.BOOK));
            }
            this.setChanged();
            return;
        }

        // --- EXTRACT (Rip Book) ---
        if (action == LecternDisenchantPacket.Action.EXTRACT_SELECTED) {
            ItemStack blankBooks = this.inventory.getItem(SLOT_GRIND_BOOKS);
            ItemStack lapis = this.inventory.getItem(SLOT_GRIND_LAPIS);

            // One blank book and one lapis are used per extraction, whatever the level.
            if (blankBooks.isEmpty() || lapis.isEmpty())
                return;

            boolean isCurse = targetEnchant.is(EnchantmentTags.CURSE);
            int curseXpCost = 0;

            if (isCurse) {
                int playerLevel = player.experienceLevel;
                int targetLevel = Math.max(0, playerLevel - 15);
                curseXpCost = Utils.getXpForLevel(playerLevel) - Utils.getXpForLevel(targetLevel);
                // Minimum floor for low-level players
                curseXpCost = Math.max(curseXpCost, Utils.getXpForLevel(15));
            }

            // Fee example: Protection IV is worth 40, so extracting it costs 6 points, plus the
            // curse price when the target is a curse.
            int extractionFee = (int) (getEnchantmentXp(targetEnchant, currentLevel) * 0.15);
            int totalXpCost = curseXpCost + extractionFee;

            if (isCurse) {
                ItemStack catalyst = this.inventory.getItem(SLOT_GRIND_CATALYST);
                if (catalyst.isEmpty())
                    return;
            }

            if (!canAfford(player, totalXpCost)) {
                return;
            }

            consumeXp(player, totalXpCost);

            if (isCurse) {
                ItemStack catalyst = this.inventory.getItem(SLOT_GRIND_CATALYST);
                catalyst.shrink(1);
                if (catalyst.isEmpty())
                    this.inventory.setItem(SLOT_GRIND_CATALYST, ItemStack.EMPTY);
            }

            // The new book carries only the extracted enchantment, at its current level.
            ItemStack enchantedBook = new ItemStack(Items.ENCHANTED_BOOK);
            enchantedBook.enchant(targetEnchant, currentLevel);
            if (!player.getInventory().add(enchantedBook)) {
                player.drop(enchantedBook, false);
            }

            blankBooks.shrink(1);
            if (blankBooks.isEmpty())
                this.inventory.setItem(SLOT_GRIND_BOOKS, ItemStack.EMPTY);
            lapis.shrink(1);
            if (lapis.isEmpty())
                this.inventory.setItem(SLOT_GRIND_LAPIS, ItemStack.EMPTY);

            ItemEnchantments.Mutable newEnchantments = new ItemEnchantments.Mutable(enchantments);
            newEnchantments.set(targetEnchant, 0);
            ItemStack resultStack = this.inventory.getItem(SLOT_GRIND_ITEM);
            net.minecraft.world.item.enchantment.EnchantmentHelper.setEnchantments(resultStack, newEnchantments.toImmutable());

            if (resultStack.is(Items.ENCHANTED_BOOK)
                    && net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(resultStack).isEmpty()) {
                this.inventory.setItem(SLOT_GRIND_ITEM, new ItemStack(Items.BOOK));
            }
            this.setChanged();
        }
    }

    /**
     * Creative players can always pay. Otherwise the player's exact total comes from level and
     * progress, and the pool is the player, the tank or their sum by source mode. Example in
     * MIXED: 100 stored plus a 252-point player can pay up to 352.
     */
    public boolean canAfford(Player player, int amount) {
        if (player.getAbilities().instabuild)
            return true;
        long playerXp = (long) Utils.getXpForLevel(player.experienceLevel)
                + (long) (player.experienceProgress * Utils.getXpNeededForNextLevel(player.experienceLevel));
        long totalAvailableXp = 0;

        switch (xpSourceMode) {
            case PLAYER -> totalAvailableXp = playerXp;
            case TANK -> totalAvailableXp = storedXp;
            case MIXED -> totalAvailableXp = storedXp + playerXp;
        }

        return totalAvailableXp >= amount;
    }

    /**
     * Charges with the same pool rule as canAfford and returns false with nothing changed if the
     * pool is short. In TANK and MIXED the tank pays first and the player covers the rest. Example
     * in MIXED: 100 stored and a 250-point price empty the tank and take 150 from the player.
     * Creative players pay nothing but still get true.
     */
    public boolean consumeXp(Player player, int amount) {
        long playerXp = (long) Utils.getXpForLevel(player.experienceLevel)
                + (long) (player.experienceProgress * Utils.getXpNeededForNextLevel(player.experienceLevel));
        long totalAvailableXp = 0;

        switch (xpSourceMode) {
            case PLAYER -> totalAvailableXp = playerXp;
            case TANK -> totalAvailableXp = storedXp;
            case MIXED -> totalAvailableXp = storedXp + playerXp;
        }

        if (totalAvailableXp < amount && !player.getAbilities().instabuild)
            return false;

        if (!player.getAbilities().instabuild) {
            long remainingCost = amount;

            if (xpSourceMode == XpSourceMode.TANK || xpSourceMode == XpSourceMode.MIXED) {
                long takenFromBank = Math.min(storedXp, remainingCost);
                storedXp -= takenFromBank;
                remainingCost -= takenFromBank;
            }

            // In TANK mode the check above ensures the tank covered everything, so this branch
            // matters only for PLAYER and MIXED.
            if (remainingCost > 0 && (xpSourceMode == XpSourceMode.PLAYER || xpSourceMode == XpSourceMode.MIXED)) {
                long newPlayerTotalXp = playerXp - remainingCost;
                player.totalExperience = (int) newPlayerTotalXp;
                player.experienceLevel = Utils.getLevelForXp(newPlayerTotalXp);
                player.experienceProgress = (float) (newPlayerTotalXp - Utils.getXpForLevel(player.experienceLevel))
                        / Utils.getXpNeededForNextLevel(player.experienceLevel);
            }
        }

        this.setChanged();
        return true;
    }

    /**
     * The value ignores which enchantment it is, so Sharpness V and Protection V are both worth
     * 50.
     */
    public int getEnchantmentXp(net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment,
            int level) {
        // Generic flat value per enchantment level
        return level * 10;
    }

    /**
     * Fills free tank space first and gives any overflow straight to the player. The sign of
     * amount is ignored, and 0 returns early. Example: 30 points of space and a 50-point refund
     * store 30 and give the player 20.
     */
    private void refundXp(Player player, int amount) {
        if (amount == 0)
            return;

        long absAmount = Math.abs((long) amount);
        long space = capacity - storedXp;
        long toAdd = Math.min(absAmount, space);
        storedXp += toAdd;
        long remaining = absAmount - toAdd;
        if (remaining > 0)
            player.giveExperiencePoints((int) remaining);
        this.setChanged();
    }

    /**
     * Floors at 1; the next container change overwrites it through updateCapacity.
     */
    public void setCapacity(long capacity) {
        this.capacity = Math.max(1, capacity);
        this.setChanged();
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    /**
     * Updates the Anvil output slot based on the current inputs.
     */
    public void updateBasicAnvil(Level level, Player player) {
        ItemStack itemA = inventory.getItem(SLOT_ANVIL_ITEM);
        ItemStack itemB = inventory.getItem(SLOT_ANVIL_ITEM_B);

        // An empty left input clears both the cost and the output. Otherwise the output is written
        // only when it differs, since setItem on this container triggers its setChanged
        // recomputations.
        if (itemA.isEmpty()) {
            currentAnvilCost = 0;
            if (!inventory.getItem(SLOT_ANVIL_OUTPUT).isEmpty()) {
                inventory.setItem(SLOT_ANVIL_OUTPUT, ItemStack.EMPTY);
            }
            return;
        }

        // Compute the expected result
        ItemStack result = computeAnvilResult(itemA, itemB, level, player);
        ItemStack currentOutput = inventory.getItem(SLOT_ANVIL_OUTPUT);

        if (!ItemStack.matches(result, currentOutput)) {
            inventory.setItem(SLOT_ANVIL_OUTPUT, result);
        }
    }

    /**
     * Calculates what should appear in the output slot given the current inputs,
     * updating the current anvil cost but not the output slot itself.
     */
    private ItemStack computeAnvilResult(ItemStack itemA, ItemStack itemB, Level level, Player player) {
        // Results are chosen in this order: unbreakable restrictions, the AnvilUpdateEvent, rename
        // only, combining two of the same damageable item, material repair, and finally an
        // enchanted book on the left item. Any other input gives no result.
        if (itemA.isEmpty())
            return ItemStack.EMPTY;

        // The cost is reset before every later early return, so a rejected input shows 0.
        currentAnvilCost = 0;
        int baseCost = 0;
        long combinedRepairCost = 0;

        // Any item in the anvil core slot counts as a core here, unlike auto-repair in tick, which
        // needs the Anvil Core item itself.
        boolean hasAnvilCore = !inventory.getItem(SLOT_ANVIL_CORE).isEmpty();

        // Unbreakable restriction check:
        if (level instanceof ServerLevel serverLevel) {
            var unbreakable = DynamicEnchantments.getHolder(DynamicEnchantments.UNBREACKABLE, serverLevel);
            int levelA = net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(itemA).getLevel(unbreakable);
            int levelB = net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(itemB).getLevel(unbreakable);

            if (levelA > 0 || levelB > 0) {
                // If they have other enchants, block strict
                ItemEnchantments enchantsA = net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(itemA);
                ItemEnchantments enchantsB = net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(itemB);

                boolean hasOtherA = enchantsA.entrySet().stream()
                        .anyMatch(e -> !e.getKey().equals(unbreakable));
                boolean hasOtherB = enchantsB.entrySet().stream()
                        .anyMatch(e -> !e.getKey().equals(unbreakable));

                if (hasOtherA || hasOtherB)
                    return ItemStack.EMPTY;

                // If trying to apply unbreakable book to an enchanted book
                if (levelB > 0 && itemA.is(Items.ENCHANTED_BOOK))
                    return ItemStack.EMPTY;

                // Only allow repair, applying the book, or renaming
                boolean isRepair = (itemA.isDamageableItem() && itemA.isValidRepairItem(itemB))
                        || (itemA.is(itemB.getItem()) && enchantsB.isEmpty());
                boolean isApplyingBook = itemB.is(Items.ENCHANTED_BOOK) && levelB > 0 && enchantsA.isEmpty();

                // A rename counts only when the name is non-empty and differs from the current
                // hover name.
                if (!isRepair && !isApplyingBook && (currentItemName.isEmpty() || currentItemName.equals(itemA.getHoverName().getString())))
                    return ItemStack.EMPTY;
            }
        }

        // --- Vanilla Event Fallback for 3rd Party Mods ---
        var event = new net.neoforged.neoforge.event.AnvilUpdateEvent(
                itemA, itemB, currentItemName, ItemStack.EMPTY, 0, 1, player);
        // The event is posted before the lectern's own rules: a cancelled event blocks any result,
        // and an output set by a listener is used with the listener's cost.
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return ItemStack.EMPTY;
        }

        if (!event.getOutput().isEmpty()) {
            currentAnvilCost = event.getXpCost();
            return event.getOutput();
        }

        // Rename only: the whole stack is copied with its count, and the cost is the item's repair
        // cost plus 1, so repair cost 3 gives 4.
        if (itemB.isEmpty()) {
            if (!currentItemName.isEmpty() && !currentItemName.equals(itemA.getHoverName().getString())) {
                ItemStack result = itemA.copy();
                result.set(DataComponents.CUSTOM_NAME, Component.literal(currentItemName));
                // Vanilla repair cost increment:
                currentAnvilCost = (int) Math.min((long) itemA.getOrDefault(DataComponents.REPAIR_COST, 0) + 1, Integer.MAX_VALUE);
                return result;
            }
            return ItemStack.EMPTY;
        }

        ItemStack result = itemA.copy();
        result.setCount(1); // Output 1 item always

        // Rename check
        if (!currentItemName.isEmpty() && !currentItemName.equals(itemA.getHoverName().getString())) {
            baseCost += 1;
            result.set(DataComponents.CUSTOM_NAME, Component.literal(currentItemName));
        }

        // Vanilla Repair Cost Stacking
        combinedRepairCost += (long) itemA.getOrDefault(DataComponents.REPAIR_COST, 0)
                + (long) itemB.getOrDefault(DataComponents.REPAIR_COST, 0);

        // Same-item combining for damageable items. Each right-side enchantment is merged unless
        // it conflicts with one already present, which adds 1 to the cost instead. Equal levels go
        // up by one and unequal ones take the higher, capped at the vanilla max or, with a core
        // and a max above 1, max + 5. Example with a core: Sharpness V + V gives VI, up to X.
        if (itemA.is(itemB.getItem()) && itemA.isDamageableItem()) {
            // Combine two identical items
            boolean enchantsUpgraded = false;
            boolean anyCompatible = false;
            ItemEnchantments enchantsA = net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(itemA);
            ItemEnchantments enchantsB = net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(itemB);
            ItemEnchantments.Mutable merged = new ItemEnchantments.Mutable(enchantsA);

            // First pass: Validate and gather all enchantments by combined level
            for (var entry : enchantsB.entrySet()) {
                var enchant = entry.getKey();
                int levelB = entry.getIntValue();
                int levelA = merged.getLevel(enchant);
                int vanillaMax = enchant.value().getMaxLevel();
                int effectiveMax = (hasAnvilCore && vanillaMax > 1) ? vanillaMax + 5 : vanillaMax;

                // Without a core, any level already above vanilla max on either side rejects the
                // whole combine.
                if (!hasAnvilCore && (levelB > vanillaMax || levelA > vanillaMax))
                    return ItemStack.EMPTY;

                // Check conflicts
                boolean compatible = true;
                for (var existing : merged.keySet()) {
                    if (!existing.equals(enchant) && !Enchantment.areCompatible(enchant, existing)) {
                        compatible = false;
                        baseCost++;
                        break;
                    }
                }

                if (compatible) {
                    anyCompatible = true;
                    int newLevel = levelA == levelB ? levelA + 1 : Math.max(levelA, levelB);
                    newLevel = Math.min(newLevel, effectiveMax);
                    
                    if (newLevel > levelA)
                        enchantsUpgraded = true;
                        
                    merged.set(enchant, newLevel);
                    // Each merged enchantment adds its new level times its anvil cost.
                    baseCost += newLevel * enchant.value().getAnvilCost();
                }
            }

            // Second pass: Repair by combining durabilities
            boolean repaired = false;
            int damageA = itemA.getDamageValue();
            int damageB = itemB.getDamageValue();
            int maxA = itemA.getMaxDamage();
            
            int durabilityA = maxA - damageA;
            int durabilityB = itemB.getMaxDamage() - damageB;
            
            // In vanilla, the bonus is 12% of the max durability
            int bonus = (maxA * 12) / 100;
            // Durability merges with a 12% bonus. Example: max 250 with left damage 200 and right
            // damage 100 gives 50 + 150 + 30 = 230 durability, so damage 20; damage never goes
            // below 0.
            int newDurability = durabilityA + durabilityB + bonus;
            
            int newDamage = Math.max(0, maxA - newDurability);
            repaired = newDamage < damageA;
            // Merging durability adds 2 to the cost, as at the game's anvil.
            if (repaired)
                baseCost += 2;

            // With nothing upgraded and nothing repaired there is no output, so identical
            // undamaged items that gain nothing are rejected.
            if (!enchantsUpgraded && !repaired)
                return ItemStack.EMPTY;

            result.setDamageValue(newDamage);
            currentAnvilCost = (int) Math.min(combinedRepairCost + baseCost, Integer.MAX_VALUE);
            net.minecraft.world.item.enchantment.EnchantmentHelper.setEnchantments(result, merged.toImmutable());
            return result;
        }

        // Material repair: each material item restores a quarter of max durability and adds 1 to
        // the cost, until the damage is covered or the stack runs out. Example: max 250 gives 62
        // per item, so damage 200 uses 4 items and reaches 0; getAnvilMaterialUsed works out the
        // same count.
        if (itemA.isDamageableItem() && itemA.isValidRepairItem(itemB)) {
            // Repair using materials
            if (!itemA.isDamaged())
                return ItemStack.EMPTY;
            int currentDamage = itemA.getDamageValue();
            int repairPerItem = itemA.getMaxDamage() / 4;
            int repairAmount = 0;
            int itemsUsed = 0;
            while (currentDamage > repairAmount && itemsUsed < itemB.getCount()) {
                repairAmount += repairPerItem;
                itemsUsed++;
                baseCost += 1;
            }
            result.setDamageValue(Math.max(0, currentDamage - repairAmount));
            currentAnvilCost = (int) Math.min(combinedRepairCost + baseCost, Integer.MAX_VALUE);
            return result;
        }

        // Book application: an enchantment applies when the left item is itself an enchanted book
        // or the enchantment accepts the item. Conflicts and level caps follow the combine case,
        // but each applied enchantment costs max(1, anvil cost / 2) × new level, so anvil cost 4
        // at level 3 adds 6.
        if (!itemA.isEmpty() && itemB.is(Items.ENCHANTED_BOOK)) {
            // Upgrade using book
            var bookEnchants = net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(itemB);
            if (bookEnchants.isEmpty())
                return ItemStack.EMPTY;

            var itemEnchants = net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(itemA);
            ItemEnchantments.Mutable merged = new ItemEnchantments.Mutable(itemEnchants);
            boolean enchantsUpgraded = false;
            boolean anyCompatible = false;

            for (var entry : bookEnchants.entrySet()) {
                var enchant = entry.getKey();
                boolean canApply = itemA.is(Items.ENCHANTED_BOOK)
                        || enchant.value().canEnchant(itemA);

                int levelBook = entry.getIntValue();
                int levelItem = merged.getLevel(enchant);
                int vanillaMax = enchant.value().getMaxLevel();
                int effectiveMax = (hasAnvilCore && vanillaMax > 1) ? vanillaMax + 5 : vanillaMax;

                if (!hasAnvilCore && (levelBook > vanillaMax || levelItem > vanillaMax))
                    return ItemStack.EMPTY;

                if (canApply) {
                    boolean compatible = true;
                    for (var existing : merged.keySet()) {
                        if (!existing.equals(enchant) && !Enchantment.areCompatible(enchant, existing)) {
                            compatible = false;
                            baseCost += 1;
                            break;
                        }
                    }

                    if (compatible) {
                        anyCompatible = true;
                        int newLevel = levelBook == levelItem ? levelBook + 1 : Math.max(levelBook, levelItem);
                        newLevel = Math.min(newLevel, effectiveMax);
                        
                        if (newLevel > levelItem)
                            enchantsUpgraded = true;
                        merged.set(enchant, newLevel);
                        // Book cost multiplier
                        int bookCost = enchant.value().getAnvilCost();
                        baseCost += Math.max(1, bookCost / 2) * newLevel;
                    }
                }
            }

            // Only produce a result if at least one enchantment was upgraded
            if (!enchantsUpgraded) {
                return ItemStack.EMPTY;
            }

            currentAnvilCost = (int) Math.min(combinedRepairCost + baseCost, Integer.MAX_VALUE);
            net.minecraft.world.item.enchantment.EnchantmentHelper.setEnchantments(result, merged.toImmutable());
            return result;
        }

        return ItemStack.EMPTY;
    }

    /**
     * Calculates how many items from a stack are used for repair in the Anvil.
     * Each material item restores itemToRepair.getMaxDamage() / 4.
     */
    public int getAnvilMaterialUsed(ItemStack itemToRepair, ItemStack materialStack) {
        if (!itemToRepair.isDamageableItem())
            return 0;
        int currentDamage = itemToRepair.getDamageValue();
        int repairPerItem = itemToRepair.getMaxDamage() / 4;
        // When max durability is under 4 the per-item repair rounds to 0, and one item is reported
        // instead of dividing by zero.
        if (repairPerItem <= 0)
            return 1;
        int itemsNeeded = (int) Math.ceil((double) currentDamage / repairPerItem);
        // Never more than the stack holds; an undamaged item gives 0.
        return Math.min(itemsNeeded, materialStack.getCount());
    }

    /**
     * Logic for the Tank-based Grindstone.
     */
    private void updateBasicGrindstone(Level level) {
        ItemStack itemA = inventory.getItem(SLOT_GRIND_ITEM);
        // Runs every server tick from tick. An empty grind slot clears the preview.
        if (itemA.isEmpty()) {
            if (!inventory.getItem(SLOT_GRIND_OUTPUT).isEmpty()) {
                inventory.setItem(SLOT_GRIND_OUTPUT, ItemStack.EMPTY);
            }
            return;
        }

        // Only write the output slot when the computed result differs
        ItemStack result = computeGrindstoneResult(itemA, ItemStack.EMPTY, level);
        ItemStack currentOutput = inventory.getItem(SLOT_GRIND_OUTPUT);

        if (!ItemStack.matches(result, currentOutput)) {
            inventory.setItem(SLOT_GRIND_OUTPUT, result);
        }
    }

    /**
     * Calculates what the Grindstone output should be for given inputs, without
     * mutating the outputs.
     */
    private ItemStack computeGrindstoneResult(ItemStack input, ItemStack secondary, Level level) {
        if (input.isEmpty())
            return ItemStack.EMPTY;
        // Only enchanted items and enchanted books produce a preview, which is a single copy that
        // keeps its curses.
        if (!input.isEnchanted() && !input.is(Items.ENCHANTED_BOOK))
            return ItemStack.EMPTY;

        ItemStack result = input.copy();
        result.setCount(1);
        stripEnchantments(result);

        // A book that still holds curses stays an enchanted book.
        if (result.is(Items.ENCHANTED_BOOK)) {
            // An enchanted book left without enchantments becomes a plain book
            if (net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(result).isEmpty()) {
                return new ItemStack(Items.BOOK);
            }
        }
        return result;
    }

    /**
     * Rebuilds the enchantment set with curses only, at their existing levels.
     * getEnchantmentsForCrafting and setEnchantments both pick stored enchantments for enchanted
     * books, so books and items go through the same path.
     */
    private void stripEnchantments(ItemStack stack) {
        ItemEnchantments current = net.minecraft.world.item.enchantment.EnchantmentHelper.getEnchantmentsForCrafting(stack);
        ItemEnchantments.Mutable stripped = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (var entry : current.entrySet()) {
            if (entry.getKey().is(EnchantmentTags.CURSE)) {
                stripped.set(entry.getKey(), entry.getValue());
            }
        }
        net.minecraft.world.item.enchantment.EnchantmentHelper.setEnchantments(stack, stripped.toImmutable());
    }
}
