/*
 * Client screen for trading souls and items for a result item, shown as a scrollable 5-column grid
 * of trade buttons plus a side wing that details the selected trade. render draws the grid,
 * scrollbar and hover tooltip, and recomputes the list height that mouseScrolled clamps against;
 * renderLabels fills the wing with the result, soul cost, the required-item grid and the usage
 * text. selectedIndex is the state shared by all of these: mouseClicked sets it, and containerTick
 * uses it each tick to enable the Purchase button only when souls and matching inventory items
 * cover the trade. Pressing Purchase sends a packet keyed by the trade's item id and result
 * enchants. Result stacks are built once per key in iconCache and reused by the icons and
 * tooltips.
 */
package net.sellemex.dynamicenchants.blocks.lantern;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.network.SoulTradePacket;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.ClientSoulData;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.lwjgl.glfw.GLFW;

/**
 * Geometry is in GUI pixels: the main panel is 176x117, and the wing (64x117) sits 61 px left of
 * it. Content inside the wing starts at panel-relative x = -53.
 */
public class SoulTraderScreen extends AbstractContainerScreen<SoulTraderMenu> {
    private static final ResourceLocation BG_TEXTURE = Utils
            .getGuiLocation("base_trade_background.png");
    private static final ResourceLocation LEFT_WING_TEXTURE = Utils.getSpriteLocation("leftwing1");

    /**
     * Index into SoulTradeManager.getTrades() of the chosen trade; -1 means none, which hides the
     * wing and its details. Every reader bounds-checks it against the current list size.
     */
    private int selectedIndex = -1;
    /**
     * Pixel offset of the trade grid, kept between 0 and totalListHeight - 54 by mouseScrolled.
     */
    private double scrollAmount = 0;
    /**
     * Full pixel height of the trade grid, recomputed at the end of each render; mouseScrolled
     * uses the last frame's value, so before the first frame scrolling clamps to 0.
     */
    private int totalListHeight = 0;
    private Button purchaseButton;
    /**
     * When false, containerTick always clears the Purchase tooltip, so the "Missing Requirements!"
     * hint is never attached.
     */
    private static boolean SHOW_LOCKED_TOOLTIP = false;
    /**
     * Keyed by item id string plus result enchant map string, so trades for the same item with
     * different enchants get separate stacks; tooltip code only reads entries that render or
     * renderLabels created first.
     */
    private final Map<String, ItemStack> iconCache = new HashMap<>();

    /**
     * imageWidth and imageHeight must be set here, before init, because the base class centres the
     * panel (leftPos/topPos) from them.
     */
    public SoulTraderScreen(SoulTraderMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 117;

        // Push the default labels far out of view; renderLabels draws its own
        this.inventoryLabelY = this.imageHeight + 1000;
        this.titleLabelY = this.imageHeight + 1000;
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {

        // Title at the top
        graphics.drawString(this.font, Component.translatable("container.soul_trader"), 8, 6, 0xFFFFFFFF,
                false);

        // The player's soul count is drawn centred on x = 44, half of 88; e.g. text 40 px wide
        // starts at x = 24.
        int souls = ClientSoulData.getSouls();
        String soulText = "Souls: " + souls;
        int soulWidth = this.font.width(soulText);
        int centerX = 88 / 2;
        graphics.drawString(this.font, soulText, centerX - (soulWidth / 2), 101, 0xFFFFFFFF, false);

        List<SoulTradeManager.SoulTrade> trades = SoulTradeManager.getTrades();

        // The wing details are drawn only for a valid selection; with no trades, or an index left
        // over from a longer list, only the title and soul count appear.
        if (selectedIndex >= 0 && selectedIndex < trades.size()) {
            SoulTradeManager.SoulTrade trade = trades.get(selectedIndex);
            List<SoulTradeManager.TradeRequirement> mergedItems = SoulTradeManager
                    .merge(trade.requirements());

            Map<Item, Set<ResourceLocation>> allowedEnchantsMap = new HashMap<>();
            for (SoulTradeManager.TradeRequirement req : trade.requirements()) {
                Item item = BuiltInRegistries.ITEM.get(req.itemId())
                        .get().value();
                allowedEnchantsMap.computeIfAbsent(item, k -> new HashSet<>())
                        .addAll(req.enchants().keySet());
            }

            // renderLabels draws relative to the panel origin, so this negative x lands inside the
            // wing drawn 61 px left of the panel.
            int wingX = -53; // Left margin: 8 (right) - 61 (bg x offset)
            int wingY = 8; // Top margin
            int textColor = 0xFFFFFFFF;

            // A. Result item icon (16x16)
            ItemStack resultStack = iconCache.computeIfAbsent(
                    trade.itemId().toString() + trade.resultEnchants().toString(),
                    k -> trade.createResultStack(this.minecraft.level.registryAccess()));
            graphics.renderFakeItem(resultStack, wingX, wingY);

            // B. Result name (from top-left)
            String resultName = resultStack.getHoverName().getString();
            // Names wider than 36 px are cut to 32 px and given "...", so the text beside the 18
            // px icon stays within the narrow wing.
            if (this.font.width(resultName) > 36) {
                resultName = this.font.plainSubstrByWidth(resultName, 32) + "...";
            }
            graphics.drawString(this.font, resultName, wingX + 18, wingY + 4, textColor, false);

            // C. Cost info
            int costColor = souls >= trade.cost() ? 0xFF00FF00 : 0xFFFF0000;
            graphics.drawString(this.font, "Souls: " + trade.cost(), wingX, wingY + 20, costColor, false);

            // D. Required items grid (Scale 0.75)
            int itemY = wingY + 32;
            int cellIndex = 0;
            for (SoulTradeManager.TradeRequirement req : mergedItems) {
                // Each merged requirement gets one grid cell; playerAmount below counts every
                // inventory stack of that item that passes both enchant checks.
                ItemStack reqStack = req.toStack(this.minecraft.level.registryAccess());
                Set<ResourceLocation> allowedForThisItem = allowedEnchantsMap.getOrDefault(reqStack.getItem(),
                        Collections.emptySet());
                int playerAmount = 0;
                Inventory playerInventory = this.minecraft.player.getInventory();
                // Only slots below Inventory.INVENTORY_SIZE are scanned. Slots claimed by earlier
                // requirements of the same item are not excluded here, as they are in
                // countMatchingItems.
                for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
                    ItemStack s = playerInventory.getItem(slot);
                    if (!s.isEmpty() && s.is(reqStack.getItem())) {
                        ItemEnchantments playerEnchants = EnchantmentHelper
                                .getEnchantmentsForCrafting(s);

                        // --- STRICT CHECK: "POISON" FILTER ---
                        // If the item holds an enchant NOT in our recipe with the correct level,
                        // it does NOT count.
                        boolean isPoisoned = false;
                        // An enchant on the player's item is accepted if any requirement for this
                        // same item lists it: level 0 accepts any level of at least 1, other
                        // levels must match exactly. E.g. sharpness 0 accepts sharpness 3;
                        // sharpness 2 rejects sharpness 3.
                        for (Map.Entry<net.minecraft.core.Holder<Enchantment>, Integer> entry : playerEnchants
                                .entrySet()) {
                            ResourceLocation enchantId = entry.getKey().unwrapKey().get().location();
                            int playerLevel = entry.getValue();

                            // Check if this enchant at an accepted level is part of this item's recipes
                            boolean enchantIsAllowed = false;
                            // All of the trade's requirements are searched, not just req, so an
                            // enchant wanted by a sibling requirement for the same item does not
                            // reject the stack.
                            for (SoulTradeManager.TradeRequirement r : trade.requirements()) {
                                Item reqItem = BuiltInRegistries.ITEM
                                        .get(r.itemId()).get().value();
                                if (!reqItem.equals(s.getItem()))
                                    continue;

                                Integer requiredLevel = r.enchants().get(enchantId);
                                if (requiredLevel == null)
                                    continue;

                                if (requiredLevel == 0 && playerLevel >= 1) {
                                    enchantIsAllowed = true;
                                    break;
                                }

                                if (requiredLevel == playerLevel) {
                                    enchantIsAllowed = true;
                                    break;
                                }
                            }
                            if (!enchantIsAllowed) {
                                isPoisoned = true;
                                break;
                            }
                        }
                        if (isPoisoned) {
                            continue;
                        }

                        // --- RELAXED MATCH: ONLY FOR "FORGIVING" REQUIREMENTS ---
                        // If the recipe level is exactly 0, any level of that enchantment is OK.
                        // If the recipe is > 0, it MUST be exactly that level.
                        boolean match = true;
                        // Every enchant listed on this requirement must be present: level 0 means
                        // at least level 1, otherwise the exact level. A requirement with no
                        // enchants accepts any stack that passed the check above.
                        for (Map.Entry<ResourceLocation, Integer> needed : req
                                .enchants().entrySet()) {
                            // getOrThrow throws if the requirement names an enchantment the client
                            // registry does not have.
                            net.minecraft.core.Holder<Enchantment> holder = this.minecraft.level.registryAccess()
                                    .lookupOrThrow(Registries.ENCHANTMENT)
                                    .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, needed.getKey()));
                            int playerLevel = playerEnchants.getLevel(holder);

                            if (needed.getValue() == 0) {
                                if (playerLevel < 1)
                                    match = false;
                            } else {
                                if (playerLevel != needed.getValue())
                                    match = false;
                            }
                            if (!match)
                                break;
                        }
                        if (match)
                            playerAmount += s.getCount();
                    }
                }

                // Cells are 28 px apart horizontally and 14 px vertically, fitting 12 px scaled
                // icons (16 * 0.75) with their count labels in the wing.
                int col = cellIndex % 2; // 2 columns to match the narrow wing
                int row = cellIndex / 2;
                int x = wingX + (col * 28);
                int y = itemY + (row * 14); // Very tight spacing to allow multiple lines

                // The count label is green once playerAmount reaches req.count(), red otherwise.
                renderScaledItem(graphics, reqStack, x, y, 0.75f, req.count(), playerAmount);
                cellIndex++;
            }

            // Rows are rounded up: 3 requirements give (3 + 1) / 2 = 2 rows, so the text starts 28
            // px below itemY.
            int finalItemY = itemY + (((mergedItems.size() + 1) / 2) * 14);

            // Centralized info handling
            String finalInfo = trade.info();
            // An empty info string falls back to a spawn-egg hint when the result is a spawn egg,
            // else to "Unknown".
            if (finalInfo.isEmpty()) {
                // ONLY use the result item for fallback logic
                if (resultStack.getItem() instanceof SpawnEggItem) {
                    finalInfo = "Use on a Spawner to set type or place on ground.";
                } else {
                    finalInfo = "Unknown";
                }
            }

            // Starts 2 px below the grid; renderTradeTooltips adds the same 2 px so its hover area
            // lines up with this text.
            renderUsageInfo(graphics, finalInfo, wingX, wingY, finalItemY + 2, mouseX, mouseY);
        }
    }

    private void applyResultEnchants(ItemStack stack, Map<ResourceLocation, Integer> enchants) {
    }

    /**
     * Called at the end of render in screen coordinates, so it adds leftPos and topPos to the same
     * panel-relative offsets renderLabels uses and mirrors its layout to find what is under the
     * mouse.
     */
    protected void renderTradeTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        ClientSoulData.getSouls();
        List<SoulTradeManager.SoulTrade> trades = SoulTradeManager.getTrades();

        if (selectedIndex >= 0 && selectedIndex < trades.size()) {
            SoulTradeManager.SoulTrade trade = trades.get(selectedIndex);
            List<SoulTradeManager.TradeRequirement> mergedItems = SoulTradeManager
                    .merge(trade.requirements());

            // Grid tooltips
            int wingX = -53;
            int wingY = 8;
            int itemY = wingY + 32;

            int cellIndex = 0;
            // Cell positions follow the grid in renderLabels; the 12x12 hover box matches an icon
            // scaled to 0.75.
            for (SoulTradeManager.TradeRequirement req : mergedItems) {
                ItemStack reqStack = req.toStack(this.minecraft.level.registryAccess());
                int col = cellIndex % 2;
                int row = cellIndex / 2;
                int x = this.leftPos + wingX + (col * 28);
                int y = this.topPos + itemY + (row * 14);

                // At most one cell can be hit, since cells are 28 by 14 px apart and each box is
                // 12 px.
                if (mouseX >= x && mouseX < x + 12 && mouseY >= y && mouseY < y + 12) {
                    List<ClientTooltipComponent> tooltipComponents = Screen
                            .getTooltipFromItem(
                                    this.minecraft, reqStack)
                            .stream()
                            .map(Component::getVisualOrderText)
                            .map(ClientTooltipComponent::create)
                            .collect(Collectors.toList());
                    graphics.renderTooltip(this.font, tooltipComponents, mouseX,
                            mouseY,
                            net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner.INSTANCE,
                            null, reqStack);
                }
                cellIndex++;
            }

            // Result tooltip
            int screenWingX = this.leftPos + wingX;
            int screenWingY = this.topPos + wingY;
            // The result icon's hover box is its full 16x16 area at the wing's top-left corner.
            if (mouseX >= screenWingX && mouseX < screenWingX + 16 && mouseY >= screenWingY
                    && mouseY < screenWingY + 16) {
                ItemStack resultIcon = iconCache.get(trade.itemId().toString() + trade.resultEnchants().toString());
                // Null only if the stack has not been cached yet, in which case no result tooltip
                // is drawn.
                if (resultIcon != null) {
                    List<ClientTooltipComponent> tooltipComponents = Screen
                            .getTooltipFromItem(
                                    this.minecraft, resultIcon)
                            .stream()
                            .map(Component::getVisualOrderText)
                            .map(ClientTooltipComponent::create)
                            .collect(Collectors.toList());
                    graphics.renderTooltip(this.font, tooltipComponents, mouseX,
                            mouseY,
                            net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner.INSTANCE,
                            null, resultIcon);
                }
            }

            // --- VARIABLE TOOLTIP LOGIC ---
            // Re-calculate space remaining for the Tooltip logic
            int finalItemY = itemY + (((mergedItems.size() + 1) / 2) * 14) + 2;
            int remainingSpace = (wingY + 105) - finalItemY;

            String finalInfo = trade.info();
            // Unlike renderLabels this reads the cache with get, so if the result stack is missing
            // the fallback becomes "Unknown".
            if (finalInfo.isEmpty()) {
                ItemStack resultIcon = iconCache.get(trade.itemId().toString() + trade.resultEnchants().toString());
                if (resultIcon != null && resultIcon.getItem() instanceof SpawnEggItem) {
                    finalInfo = "Use on a Spawner to set type or place on ground.";
                } else {
                    finalInfo = "Unknown";
                }
            }

            // Same fit check as renderUsageInfo
            List<FormattedCharSequence> lines = this.font.split(Component.literal(finalInfo), 54);
            if (lines.size() * 9 <= remainingSpace) {
                // Text fits in the wing: show tooltip when the mouse is over the text area
                int x = this.leftPos + wingX;
                int yStart = this.topPos + finalItemY;
                if (mouseX >= x && mouseX < x + 54 && mouseY >= yStart
                        && mouseY < yStart + (lines.size() * 9)) {
                    List<ClientTooltipComponent> infoTooltip = List
                            .of(ClientTooltipComponent
                                    .create(Component.literal(finalInfo).getVisualOrderText()));
                    graphics.renderTooltip(this.font, infoTooltip, mouseX,
                            mouseY,
                            net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner.INSTANCE,
                            null, ItemStack.EMPTY);
                }
            } else {
                // Text overflowed: show tooltip over the preview line in the main panel
                int x = this.leftPos + 8;
                int y = this.topPos + 85;
                if (mouseX >= x && mouseX < x + 150 && mouseY >= y && mouseY < y + 9) {
                    List<ClientTooltipComponent> infoTooltip = List
                            .of(ClientTooltipComponent
                                    .create(Component.literal(finalInfo).getVisualOrderText()));
                    graphics.renderTooltip(this.font, infoTooltip, mouseX,
                            mouseY,
                            net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner.INSTANCE,
                            null, ItemStack.EMPTY);
                }
            }
        }
    }

    /**
     * Runs every client tick and recomputes the Purchase button's active state from scratch, so it
     * follows changes in souls, inventory or selection without events.
     */
    @Override
    public void containerTick() {
        super.containerTick();
        if (purchaseButton != null) {
            boolean canAfford = false;
            List<SoulTradeManager.SoulTrade> trades = SoulTradeManager.getTrades();
            if (selectedIndex >= 0 && selectedIndex < trades.size()) {
                SoulTradeManager.SoulTrade trade = trades.get(selectedIndex);
                int souls = ClientSoulData.getSouls();
                // Items are only checked once souls cover the cost; any shortfall leaves canAfford
                // false.
                if (souls >= trade.cost()) {
                    boolean itemsMatch = true;
                    List<SoulTradeManager.TradeRequirement> mergedItems = SoulTradeManager
                            .merge(trade.requirements());

                    Map<Item, Set<ResourceLocation>> allowedEnchantsMap = new HashMap<>();
                    for (SoulTradeManager.TradeRequirement req : trade.requirements()) {
                        Item item = BuiltInRegistries.ITEM
                                .get(req.itemId()).get().value();
                        allowedEnchantsMap.computeIfAbsent(item, k -> new HashSet<>())
                                .addAll(req.enchants().keySet());
                    }

                    // One requirement short of its count disables the button; the loop stops at
                    // the first such requirement.
                    for (SoulTradeManager.TradeRequirement req : mergedItems) {
                        // Use shared logic to ensure consumption counting matches the button's validity
                        int playerAmount = countMatchingItems(req, trade.requirements());

                        if (playerAmount < req.count()) {
                            itemsMatch = false;
                            break;
                        }
                    }
                    canAfford = itemsMatch;
                }
            }
            // With no valid selection canAfford stays false, so the button is inactive until a
            // trade is chosen.
            purchaseButton.active = canAfford;
            if (!canAfford && SHOW_LOCKED_TOOLTIP && selectedIndex >= 0) {
                purchaseButton.setTooltip(net.minecraft.client.gui.components.Tooltip
                        .create(Component.literal("Missing Requirements!")));
            } else {
                purchaseButton.setTooltip(null);
            }
        }
    }

    /**
     * Counts how many items the player has that match 'req', accounting for consumption by previous requirements of
     * the same item type in the trade's requirement list.
     */
    private int countMatchingItems(SoulTradeManager.TradeRequirement req,
                                   List<SoulTradeManager.TradeRequirement> allRequirements) {
        // Result for req: the count of matching stacks left after earlier requirements for the
        // same item have claimed slots. All requirements are read in list order, and req is
        // located by reference (==).
        int playerAmount = 0;
        Inventory playerInventory = this.minecraft.player.getInventory();
        Item targetItem = BuiltInRegistries.ITEM
                .get(req.itemId()).get().value();

        // Calculate total amount already "consumed" by previous matching requirements
        Set<Integer> countedSlots = new HashSet<>();
        for (SoulTradeManager.TradeRequirement r : allRequirements) {
            Item rItem = BuiltInRegistries.ITEM
                    .get(r.itemId()).get().value();
            if (rItem.equals(targetItem)) {
                // Later requirements are ignored: only those before req in the list take slots
                // away from it.
                if (r == req)
                    break; // Reached the current requirement
                int needed = r.count();
                // Slots are claimed greedily from slot 0 until the requirement's count is covered.
                // E.g. needing 10 with stacks of 8 and 5 claims both slots (needed becomes 2, then
                // -3), so neither counts toward req.
                for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
                    if (countedSlots.contains(slot))
                        continue;
                    ItemStack s = playerInventory.getItem(slot);
                    if (!s.isEmpty() && s.is(targetItem)) {
                        if (isUIItemMatch(s, r, allRequirements)) {
                            countedSlots.add(slot);
                            needed -= s.getCount();
                            if (needed <= 0)
                                break;
                        }
                    }
                }
            }
        }

        // Now count items for the CURRENT requirement line, avoiding already consumed slots
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            if (countedSlots.contains(slot))
                continue;
            ItemStack s = playerInventory.getItem(slot);
            if (!s.isEmpty() && s.is(targetItem)) {
                // Every remaining matching stack is summed in full; the caller compares this total
                // with req.count().
                if (isUIItemMatch(s, req, allRequirements)) {
                    playerAmount += s.getCount();
                }
            }
        }
        return playerAmount;
    }

    /**
     * Same two-stage test as renderLabels: the stack is rejected if it has an enchant that no
     * requirement for this item accepts at that level, or if it lacks an enchant line demands.
     * Level 0 means any level of at least 1; other levels must match exactly.
     */
    private boolean isUIItemMatch(ItemStack stack, SoulTradeManager.TradeRequirement line,
                                  List<SoulTradeManager.TradeRequirement> allReqs) {
        ItemEnchantments playerEnchants = EnchantmentHelper.getEnchantmentsForCrafting(stack);

        // 1. Poison check: If it has an enchant NOT in the recipe, it doesn't count
        for (Map.Entry<net.minecraft.core.Holder<Enchantment>, Integer> entry : playerEnchants.entrySet()) {
            ResourceLocation enchantId = entry.getKey().unwrapKey().get().location();
            int playerLevel = entry.getValue();
            boolean allowed = false;
            for (SoulTradeManager.TradeRequirement r : allReqs) {
                if (!BuiltInRegistries.ITEM.get(r.itemId()).get().value().equals(stack.getItem()))
                    continue;
                Integer reqLevel = r.enchants().get(enchantId);
                // E.g. if a requirement for the same item lists unbreaking at 0, unbreaking 1
                // through 3 all pass; if it lists 2, only unbreaking 2 passes.
                if (reqLevel != null && (reqLevel == 0 ? playerLevel >= 1 : reqLevel == playerLevel)) {
                    allowed = true;
                    break;
                }
            }
            if (!allowed)
                return false;
        }

        // 2. Strict check for the specific line requirements
        for (Map.Entry<ResourceLocation, Integer> needed : line.enchants().entrySet()) {
            net.minecraft.core.Holder<Enchantment> holder = this.minecraft.level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT)
                    .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, needed.getKey()));
            int playerLevel = playerEnchants.getLevel(holder);
            if (needed.getValue() == 0) {
                if (playerLevel < 1)
                    return false;
            } else {
                if (playerLevel != needed.getValue())
                    return false;
            }
        }
        return true;
    }

    @Override
    protected void init() {
        super.init();
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;

        this.purchaseButton = this.addRenderableWidget(
                Button.builder(Component.literal("Purchase"), button -> {
                    List<SoulTradeManager.SoulTrade> trades = SoulTradeManager.getTrades();
                    // Clicking with no valid selection sends nothing; the server decides whether
                    // the purchase succeeds, and the active state from containerTick only gates
                    // the click.
                    if (selectedIndex >= 0 && selectedIndex < trades.size()) {
                        SoulTradeManager.SoulTrade trade = trades.get(selectedIndex);
                        // Key is the result item id, with the result enchant map string appended
                        // only when the map is non-empty; the icon cache key always appends it.
                        String tradeKey = trade.itemId().toString();
                        if (!trade.resultEnchants().isEmpty()) {
                            tradeKey += trade.resultEnchants().toString();
                        }
                        Messages.sendToServer(new SoulTradePacket(tradeKey));
                    }
                }).bounds(x + 102, y + 98, 60, 14).build());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves 10 px, and scrolling down (negative scrollY) increases the
        // offset. With 12 trades the grid is 3 rows = 96 px, so the offset is clamped to 0..42.
        this.scrollAmount -= scrollY * 10;
        this.scrollAmount = Math.max(0, Math.min(scrollAmount, Math.max(0, totalListHeight - 54)));
        // Returns true everywhere on the screen, so wheel events never reach the base class.
        return true;
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent buttonEvent, boolean doubleClick) {
        // Only left clicks inside the 156x54 list window are checked against trade buttons;
        // anything else goes to the base class, which handles the Purchase button and slots.
        if (buttonEvent.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            double mx = buttonEvent.x();
            double my = buttonEvent.y();
            int x = (this.width - this.imageWidth) / 2;
            int y = (this.height - this.imageHeight) / 2;

            int listX = x + 10;
            int listY = y + 20;
            int listW = 156;
            int listH = 54;

            if (mx >= listX && mx < listX + listW && my >= listY && my < listY + listH) {
                List<SoulTradeManager.SoulTrade> trades = SoulTradeManager.getTrades();
                // Buttons are 28 px squares on a 32 px pitch, five per row, shifted up by the
                // scroll offset. E.g. index 7 is row 1, column 2, at listX + 64, listY + 32 -
                // scroll.
                for (int i = 0; i < trades.size(); i++) {
                    int row = i / 5;
                    int col = i % 5;
                    int bx = listX + (col * 32);
                    int by = listY + (row * 32) - (int) scrollAmount;

                    // Combined with the offset-shifted row position, this means a button partly
                    // scrolled out of the window can be hit only on its visible part.
                    if (my >= listY && my < listY + listH) {
                        if (mx >= bx && mx < bx + 28 && my >= by && my < by + 28) {
                            // The click is consumed here, so selecting a trade does not also reach
                            // the base class.
                            this.selectedIndex = i;
                            return true;
                        }
                    }
                }
            }
        }
        return super.mouseClicked(buttonEvent, doubleClick);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background, the labels (including the wing details) and the
        // widgets first; the grid below is drawn over them.
        super.render(graphics, mouseX, mouseY, partialTick);

        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;
        int listX = x + 10;
        int listY = y + 20;
        int listW = 156;
        int listH = 54;

        // --- List Background / Border ---
        graphics.fill(listX - 2, listY - 2, listX + listW + 2, listY + listH + 2, 0x44000000);

        // The scissor clips scrolled rows to the 156x54 window, so partly visible buttons are cut
        // at its edges.
        graphics.enableScissor(listX, listY, listX + listW, listY + listH);
        List<SoulTradeManager.SoulTrade> trades = SoulTradeManager.getTrades();
        int hoveredIndex = -1;
        for (int i = 0; i < trades.size(); i++) {
            SoulTradeManager.SoulTrade trade = trades.get(i);
            int row = i / 5;
            int col = i % 5;
            int bx = listX + (col * 32);
            int by = listY + (row * 32) - (int) scrollAmount;

            // Use highlighted if selected OR hovered
            ResourceLocation sprite = ResourceLocation.withDefaultNamespace("widget/button");
            // Selected and hovered buttons share the highlighted sprite; the selected one also
            // gets a translucent white fill to tell them apart.
            if (selectedIndex == i) {
                sprite = ResourceLocation.withDefaultNamespace("widget/button_highlighted");
            } else if (mouseX >= bx && mouseX < bx + 28 && mouseY >= by && mouseY < by + 28 && mouseY >= listY
                    && mouseY < listY + listH) {
                sprite = ResourceLocation.withDefaultNamespace("widget/button_highlighted");
            }

            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, bx, by, 28, 28);

            if (selectedIndex == i) {
                graphics.fill(bx, by, bx + 28, by + 28, 0x40FFFFFF);
            }

            // Trades whose item id is not in the item registry get a blank button with no icon and
            // no hover tooltip.
            Optional<Item> itemOpt = BuiltInRegistries.ITEM.getOptional(trade.itemId());
            if (itemOpt.isPresent()) {
                ItemStack resultIcon = iconCache.computeIfAbsent(
                        trade.itemId().toString() + trade.resultEnchants().toString(),
                        k -> trade.createResultStack(this.minecraft.level.registryAccess()));
                // The 16 px icon is centred in the 28 px button: (28 - 16) / 2 = 6.
                graphics.renderItem(resultIcon, bx + 6, by + 6);

                if (mouseX >= bx && mouseX < bx + 28 && mouseY >= by && mouseY < by + 28 && mouseY >= listY
                        && mouseY < listY + listH) {
                    hoveredIndex = i;
                }
            }
        }
        graphics.disableScissor();

        // --- Scrollbar ---
        if (totalListHeight > listH) {
            int scrollBarX = listX + listW + 2;
            int scrollBarY = listY;
            int scrollBarW = 3;
            int scrollBarH = listH;
            graphics.fill(scrollBarX, scrollBarY, scrollBarX + scrollBarW, scrollBarY + scrollBarH, 0x80000000);
            // Thumb height is the visible fraction of the track, at least 10 px. E.g. 96 px of
            // content gives 54 * 54 / 96 = 30 px; at the maximum offset 42 the thumb moves down
            // (54 - 30) = 24 px.
            int thumbH = (int) ((double) scrollBarH * scrollBarH / totalListHeight);
            thumbH = Math.max(thumbH, 10);
            int thumbY = scrollBarY + (int) ((scrollBarH - thumbH) * scrollAmount /
                    (totalListHeight - listH));
            graphics.fill(scrollBarX, thumbY, scrollBarX + scrollBarW, thumbY + thumbH, 0xFFFFFFFF);
        }

        // The list tooltip is drawn after disableScissor so it is not clipped to the list window.
        if (hoveredIndex != -1) {
            ItemStack resultIcon = iconCache
                    .get(trades.get(hoveredIndex).itemId().toString()
                            + trades.get(hoveredIndex).resultEnchants().toString());
            if (resultIcon != null) {
                List<ClientTooltipComponent> tooltipComponents = Screen
                        .getTooltipFromItem(this.minecraft,
                                resultIcon)
                        .stream()
                        .map(Component::getVisualOrderText)
                        .map(ClientTooltipComponent::create)
                        .collect(Collectors.toList());
                graphics.renderTooltip(this.font, tooltipComponents, mouseX, mouseY,
                        net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner.INSTANCE, null,
                        resultIcon);
            }
        }

        // Calculate totalListHeight for scrolling
        this.totalListHeight = ((trades.size() + 4) / 5) * 32;

        // Drawn last so wing and info tooltips appear above everything else on the screen.
        renderTradeTooltips(graphics, mouseX, mouseY);
    }

    /**
     * The icon is drawn at scale, and the "x" + count label is scaled again by 0.8, giving 0.6
     * overall and an offset of about (9.75, 2.25) px from the cell corner. Each push is matched by
     * a pop, so later drawing is unaffected.
     */
    private void renderScaledItem(GuiGraphics graphics, ItemStack stack, int x, int y, float scale, int requiredAmount,
            int currentAmount) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.renderFakeItem(stack, 0, 0);

        // Render the requirement amount in a tiny scale next to the item
        int color = currentAmount >= requiredAmount ? 0xFF00FF00 : 0xFFFF0000;
        String countText = "x" + requiredAmount;
        graphics.pose().pushMatrix();
        graphics.pose().translate(13, 3);
        graphics.pose().scale(0.8f, 0.8f);
        graphics.drawString(this.font, countText, 0, 0, color, false);
        graphics.pose().popMatrix();

        graphics.pose().popMatrix();
    }

    /**
     * Draws the info text wrapped to the wing's 54 px width, 9 px per line, from currentY down to
     * wingY + 105. If the wrapped text would pass that limit, it draws one line in the main panel
     * instead; renderTradeTooltips repeats this check to place its tooltip.
     */
    private void renderUsageInfo(GuiGraphics graphics, String infoText, int wingX, int wingY, int currentY, int mouseX,
            int mouseY) {
        // Wing/Panel detail logic
        int remainingSpace = (wingY + 105) - currentY;

        List<FormattedCharSequence> lines = this.font.split(Component.literal(infoText), 54);

        if (lines.size() * 9 <= remainingSpace) {
            int y = currentY;
            for (FormattedCharSequence line : lines) {
                graphics.drawString(this.font, line, wingX, y, 0xFF55FFFF, false);
                y += 9;
            }
        } else {
            // Fallback if too long: draw the text cut to 150px + ...
            String preview = this.font.plainSubstrByWidth(infoText, 150);
            // "..." is added only when the 150 px cut actually dropped characters.
            if (infoText.length() > preview.length()) {
                preview += "...";
            }
            // Positioned near the bottom edge of the main panel
            graphics.drawString(this.font, preview, 8, 85, 0xFF55FFFF, false);
        }
    }

    /**
     * Off hand is checked before main hand, so a lantern in the off hand wins; ItemStack.EMPTY is
     * returned when neither hand holds one.
     */
    private ItemStack getLantern() {
        if (this.minecraft.player.getOffhandItem()
                .is(DynamicRegister.LANTERN_OF_SOULS_ITEM.get())) {
            return this.minecraft.player.getOffhandItem();
        } else if (this.minecraft.player.getMainHandItem()
                .is(DynamicRegister.LANTERN_OF_SOULS_ITEM.get())) {
            return this.minecraft.player.getMainHandItem();
        }
        return ItemStack.EMPTY;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Draws the 176x117 panel from the top-left of a 256x256 texture sheet.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BG_TEXTURE, this.leftPos, this.topPos, 0, 0,
                176, 117, 256,
                256);

        // The wing shows only while a trade is selected; it is 64 px wide at 61 px left of the
        // panel, overlapping the panel edge by 3 px.
        if (selectedIndex >= 0) {
            // Draw leftwing1 at (leftPos - 61, topPos + 1) with full 64x117 size
            graphics.blit(RenderPipelines.GUI_TEXTURED, LEFT_WING_TEXTURE,
                    this.leftPos - 61, this.topPos + 1, 0, 0, 64, 117, 64, 117);
        }
    }
}
