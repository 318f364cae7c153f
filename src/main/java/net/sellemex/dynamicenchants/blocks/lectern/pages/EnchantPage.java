/*
 * Draws and handles input for the lectern's enchant tab, which has two modes chosen by whether
 * slot 5 holds the selection core item. Without the core, it shows three offer rows read from the
 * menu, and clicking a row sends a LecternEnchantPacket with that row's index. With the core, it
 * lists the available table enchantments as scrollable rows of minus, level and plus controls that
 * edit selectedLevels, shows the net XP cost or refund, and Apply sends a
 * LecternSelectorEnchantPacket carrying every available enchantment's chosen level. tick reseeds
 * selectedLevels from slot 2's item whenever that item changes. render records totalListHeight for
 * mouseScrolled's clamp, and mouseClicked recomputes render's layout so that clicks match what was
 * drawn.
 */
package net.sellemex.dynamicenchants.blocks.lectern.pages;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomScreen;
import net.sellemex.dynamicenchants.network.LecternEnchantPacket;
import net.sellemex.dynamicenchants.network.LecternSelectorEnchantPacket;
import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class EnchantPage extends LecternPage {

    /**
     * Chosen level per enchantment; a missing key means level 0. tick seeds it and the plus and
     * minus clicks change it.
     */
    private final Map<Holder<Enchantment>, Integer> selectedLevels = new HashMap<>();
    /**
     * Pixel offset of the selector list, kept between 0 and totalListHeight - 48 by mouseScrolled.
     */
    private double scrollAmount = 0;
    /**
     * Sum of row heights measured by the last renderSelector call; it stays 0 until the list has
     * been drawn once.
     */
    private int totalListHeight = 0;
    /**
     * Stored as a copy so that the comparison in tick still sees a change if the slot's stack is
     * later modified in place.
     */
    private ItemStack lastSelectorItem = ItemStack.EMPTY;

    public EnchantPage(LecternOfWisdomScreen screen) {
        super(screen);
    }

    @Override
    public void tick() {
        ItemStack current = menu.getSlot(2).getItem();
        // Compares item and components but not count, so a change in stack size alone keeps the
        // player's current choices.
        if (!ItemStack.isSameItemSameComponents(current, lastSelectorItem)) {
            lastSelectorItem = current.copy();
            // Drops choices made for the previous item; an empty slot leaves the map empty.
            selectedLevels.clear();
            if (!current.isEmpty()) {
                // Starting from the item's existing levels makes the cost readout begin at zero
                // and the Apply button begin disabled.
                ItemEnchantments enchants = EnchantmentHelper.getEnchantmentsForCrafting(current);
                for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchants.entrySet()) {
                    selectedLevels.put(entry.getKey(), entry.getIntValue());
                }
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling applies only in selector mode; otherwise false is returned so the event can go
        // elsewhere.
        boolean hasSelectionCore = menu.getSlot(5).getItem().is(DynamicRegister.SELECTION_CORE.get());
        if (hasSelectionCore) {
            // A wheel step of 1.0 moves 10 pixels, and scrolling up (positive scrollY) lowers the
            // offset.
            scrollAmount -= scrollY * 10;
            // Uses the height from the last render. For example, totalListHeight 75 gives a
            // maximum of 27, and a list of 48 or less cannot scroll at all.
            scrollAmount = Math.max(0, Math.min(scrollAmount, Math.max(0, totalListHeight - 48)));
            return true;
        }
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick, int leftPos, int topPos,
            int imageWidth, int imageHeight) {
        renderArmorWing(g, leftPos, topPos);
        g.drawString(getFont(), Component.literal("Enchant"), leftPos + 8, topPos + 8, 0xFF404040, false);

        // Slots
        renderSlot(g, leftPos + 10, topPos + 24);
        renderSlot(g, leftPos + 30, topPos + 24);
        renderSlot(g, leftPos + 10, topPos + 44);
        renderSlot(g, leftPos + 30, topPos + 44);

        // Same mode test as in mouseScrolled and mouseClicked, so drawing and input always agree
        // on the mode.
        boolean hasSelectionCore = menu.getSlot(5).getItem().is(DynamicRegister.SELECTION_CORE.get());

        if (hasSelectionCore) {
            renderSelector(g, mouseX, mouseY, partialTick, leftPos, topPos);
        } else {
            renderVanillaOffers(g, mouseX, mouseY, partialTick, leftPos, topPos);
        }

        // Amethyst Slot
        if (menu.getSlot(6).isActive()) {
            int cx = leftPos + 178;
            int cy = topPos + 15;

            // Simple Slot Background (Draw grid square manually)
            g.fill(cx - 2, cy - 2, cx + 20, cy + 20, 0xFFC6C6C6); // fill background
            g.fill(cx - 2, cy - 2, cx - 1, cy + 20, 0xFFFFFFFF); // left lighter
            g.fill(cx - 2, cy - 2, cx + 20, cy - 1, 0xFFFFFFFF); // top lighter
            g.fill(cx - 2, cy + 20, cx + 20, cy + 21, 0xFF555555); // bottom darker
            g.fill(cx + 19, cy - 2, cx + 20, cy + 20, 0xFF555555); // right darker

            renderSlot(g, cx, cy);

            // When slot 6 is empty, a faded ghost item hints at what can go in it.
            if (menu.getSlot(6).getItem().isEmpty()) {
                // Without a level, the whole render returns at this point.
                if (minecraft.level == null)
                    return;
                long time = minecraft.level.getGameTime();
                // Switches every 20 game ticks: ticks 0–19 show the amethyst shard, ticks 20–39
                // show quartz, and so on.
                ItemStack ghostStack = ((time / 20) % 2 == 0) ? new ItemStack(Items.AMETHYST_SHARD)
                        : new ItemStack(Items.QUARTZ);
                g.renderFakeItem(ghostStack, cx + 1, cy + 1);
                // A white overlay with alpha 0x99 drawn over the ghost item so it reads as a
                // placeholder.
                g.fill(cx + 1, cy + 1, cx + 17, cy + 17, 0x99FFFFFF);
            }
        }
    }

    /**
     * Three rows 108 wide and 18 tall, spaced 19 apart starting 15 below the top; mouseClicked's
     * non-core branch uses the same geometry.
     */
    private void renderVanillaOffers(GuiGraphics g, int mouseX, int mouseY, float partialTick, int leftPos,
            int topPos) {
        for (int i = 0; i < 3; ++i) {
            int ox = leftPos + 60;
            int oy = topPos + 15 + i * 19;
            int ow = 108;

            boolean hover = mouseX >= ox && mouseX < ox + ow && mouseY >= oy && mouseY < oy + 18;
            int cost = menu.getEnchantCost(i);
            boolean canAfford = isCanAfford(cost, i);

            String spriteName = "enchantment_slot";
            // The disabled sprite wins over the highlighted one, and rows with a cost of 0 always
            // stay plain.
            if (!canAfford && cost > 0)
                spriteName = "enchantment_slot_disabled";
            else if (hover && cost > 0)
                spriteName = "enchantment_slot_highlighted";

            ResourceLocation buttonId = Utils.getSpriteLocation(spriteName);
            g.blit(RenderPipelines.GUI_TEXTURED, buttonId, ox, oy, 0.0F, 0.0F, ow, 18, ow, 18);

            if (cost > 0) {
                int costColor = canAfford ? 0xFFFFFF00 : 0xFFAA0000;
                // The label shows the cost after conversion by Utils.getLevelForXp, not the raw
                // value from the menu.
                int levelRequirement = Utils.getLevelForXp(cost);
                g.drawString(getFont(), "" + levelRequirement, ox + 5, oy + 5, costColor, true);

                int enchantId = menu.getEnchantId(i);
                // An id of -1 skips only the name and bonus; the cost is still drawn.
                if (enchantId != -1) {
                    if (minecraft.level == null)
                        return;
                    // byId can give null for an unknown id, which the next check handles.
                    Holder<Enchantment> enchant = minecraft.level.registryAccess()
                            .lookupOrThrow(Registries.ENCHANTMENT).asHolderIdMap().byId(enchantId);

                    if (enchant != null) {
                        net.minecraft.network.chat.Component text = enchant.value().description();
                        g.drawString(getFont(), text, ox + 20, oy + 5, 0xFF404040, false);

                        // Shelves beyond 15, halved with integer division: 20 shelves give
                        // (20-15)/2 = 2, 16 shelves give 0, and 15 or fewer give 0.
                        int bonusLevels = menu.getBookshelfCount() > 15 ? (menu.getBookshelfCount() - 15) / 2 : 0;
                        if (bonusLevels > 0 && enchant.value().getMaxLevel() > 1) {
                            // A filled slot 6 turns the bonus gold with an asterisk; otherwise it
                            // is green.
                            boolean guaranteed = !menu.getSlot(6).getItem().isEmpty();
                            int bonusColor = guaranteed ? 0xFFFFAA00 : 0xFF008000;
                            String textBonus = "(+" + bonusLevels + ")";
                            if (guaranteed)
                                textBonus += "*";
                            g.drawString(getFont(), textBonus, ox + ow - 35, oy + 5, bonusColor, false);
                        }
                    }
                }
            } else {
                g.drawString(getFont(), "-", ox + 5, oy + 5, 0xFF888888, false);
            }
        }
    }

    /**
     * Creative mode (instabuild) passes even when cost is 0; otherwise a row needs a positive
     * cost, enough lapis, and canAfford to succeed.
     */
    private boolean isCanAfford(int cost, int i) {
        if (minecraft.player == null)
            return false;
        if (minecraft.player.getAbilities().instabuild)
            return true;
        // Row i also needs at least i+1 lapis: 1 for the first row, 3 for the third.
        return cost > 0 && menu.getLapisCount() >= (i + 1) && canAfford(cost);
    }

    private void renderSelector(GuiGraphics g, int mouseX, int mouseY, float partialTick, int leftPos, int topPos) {
        // Each of the three early returns below draws only a message, so the list, readout and
        // Apply button are not drawn in those cases.
        ItemStack stack = menu.getSlot(2).getItem();
        if (stack.isEmpty()) {
            g.drawString(getFont(), "Insert item...", leftPos + 60, topPos + 30, 0xFF888888, false);
            return;
        }

        if (menu.isOverEnchanted()) {
            g.drawString(getFont(), "Over-enchanted!", leftPos + 60, topPos + 30, 0xFFAA0000, false);
            g.drawString(getFont(), "Cannot adjust.", leftPos + 60, topPos + 45, 0xFFAA0000, false);
            return;
        }

        List<Holder<Enchantment>> available = menu.getAvailableTableEnchantments();
        if (available.isEmpty()) {
            g.drawString(getFont(), "No valid enchants.", leftPos + 60, topPos + 30, 0xFF888888, false);
            return;
        }

        // Scrollable list
        int x = leftPos + 58;
        int y = topPos + 10;
        int width = 110;
        // The 48-pixel view height also appears in mouseScrolled's clamp, renderEnchantRow's
        // visibility test and mouseClicked's hit test.
        int viewHeight = 48;

        // Draw UI Background using Sprite
        ResourceLocation bgId = Utils.getSpriteLocation("enchantment_choice_background");
        g.blit(RenderPipelines.GUI_TEXTURED, bgId, x, y, 0.0F, 0.0F, width, viewHeight, width, viewHeight);

        // Clips rows to the viewport, leaving out its right 4 pixels, where the scrollbar is
        // drawn.
        g.enableScissor(x, y, x + width - 4, y + viewHeight);

        // Rows start above the viewport by the scroll offset; the cast drops the fractional part.
        int curY = y - (int) scrollAmount;
        int totalHeight = 0;

        for (Holder<Enchantment> enchant : available) {
            int rowHeight = renderEnchantRow(g, enchant, x, curY, width - 4, mouseX, mouseY);
            curY += rowHeight;
            totalHeight += rowHeight;
        }

        g.disableScissor();
        // Recorded each frame so mouseScrolled clamps against the current row heights.
        this.totalListHeight = totalHeight;

        // Scrollbar (Custom)
        if (totalListHeight > viewHeight) {
            int scrollBarX = x + width - 3;
            // Thumb size and position scale by view/total. With a total of 96, the thumb is 24
            // pixels; at the maximum scroll of 48 it sits at y+24, flush with the bottom.
            int scrollBarHeight = (int) ((viewHeight) * ((double) viewHeight / totalListHeight));
            int scrollBarY = y + (int) (scrollAmount * ((double) viewHeight / totalListHeight));
            g.fill(scrollBarX, y, scrollBarX + 2, y + viewHeight, 0xFF444444);
            g.fill(scrollBarX, scrollBarY, scrollBarX + 2, scrollBarY + scrollBarHeight, 0xFFAAAAAA);
        }

        // Calculate Vanilla Cost
        long totalVanillaCost = 0;
        // Cost compares the selection with the item's actual enchantments, and it is summed in a
        // long.
        ItemEnchantments currentEnchants = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        boolean anyChange = false;

        for (Holder<Enchantment> enchant : available) {
            // An enchantment missing from either side counts as level 0.
            int selectedLvl = selectedLevels.getOrDefault(enchant, 0);
            int currentLvl = currentEnchants.getLevel(enchant);

            if (selectedLvl != currentLvl) {
                anyChange = true;
                if (selectedLvl > currentLvl) {
                    for (int lvl = currentLvl + 1; lvl <= selectedLvl; ++lvl) {
                        // Each level step costs the XP between levels lvl*6-6 and lvl*6, so the
                        // sum telescopes: going from 0 to 2 costs getXpForLevel(12) -
                        // getXpForLevel(0).
                        totalVanillaCost += (Utils.getXpForLevel(lvl * 6) - Utils.getXpForLevel((lvl * 6) - 6));
                    }
                } else if (selectedLvl < currentLvl) {
                    for (int lvl = currentLvl; lvl > selectedLvl; --lvl) {
                        // Lowering a level refunds the same per-step amounts, so lowering and then
                        // raising back nets zero.
                        totalVanillaCost -= (Utils.getXpForLevel(lvl * 6) - Utils.getXpForLevel((lvl * 6) - 6));
                    }
                }
            }
        }

        int readoutY = topPos + 62;
        // The label text comes from the absolute value, while the sign picks the cost or refund
        // label; a net of zero uses the cost label.
        int displayLevel = Utils.getLevelForXp(Math.abs((int) totalVanillaCost));
        net.minecraft.network.chat.Component costText = net.minecraft.network.chat.Component.translatable(totalVanillaCost >= 0 ? "gui.dynamicenchants.cost_label" : "gui.dynamicenchants.refund_label", displayLevel);
        // A zero or negative total is always affordable; refunds are then recolored orange.
        boolean affordable = totalVanillaCost <= 0 || canAfford((int) totalVanillaCost);
        int textColor = affordable ? 0xFF00AA00 : 0xFFAA0000;
        if (totalVanillaCost < 0)
            textColor = 0xFFFFAA00;

        // Costs Background Shading (Draw using Sprite)
        int textWidth = getFont().width(costText);
        int bgX = x - 2;
        int bgY = readoutY - 2;
        // The shading adds 2 pixels around the text on each side and is 12 pixels tall.
        int bgW = textWidth + 4;
        int bgH = 12;

        ResourceLocation bgTex = Utils.getSpriteLocation("button_disabled");
        g.blit(RenderPipelines.GUI_TEXTURED, bgTex, bgX, bgY, 0.0F, 0.0F, bgW, bgH, bgW, bgH);

        g.drawString(getFont(), costText, x, readoutY, textColor, false);

        // Apply Button (Same row as cost)
        int applyX = x + width - 35;
        int applyY = readoutY - 2;
        int applyW = 34;
        int applyH = 14;
        boolean hoverApply = anyChange && mouseX >= applyX && mouseX < applyX + applyW && mouseY >= applyY && mouseY < applyY + applyH;

        // With no change, the button shows the disabled sprite and never highlights.
        String spriteName = anyChange ? (hoverApply ? "enchantment_slot_highlighted" : "enchantment_slot") : "enchantment_slot_disabled";
        ResourceLocation btnTex = Utils.getSpriteLocation(spriteName);
        g.blit(RenderPipelines.GUI_TEXTURED, btnTex, applyX, applyY, 0.0F, 0.0F, applyW, applyH, applyW, applyH);

        int labelColor = anyChange ? 0xFFFFFFFF : 0xFFAAAAAA;
        g.drawString(getFont(), "Apply", applyX + (applyW - getFont().width("Apply")) / 2, applyY + 3, labelColor, true);
    }

    private int renderEnchantRow(GuiGraphics g, Holder<Enchantment> enchant, int x, int y, int width, int mouseX,
            int mouseY) {
        // Returns the row height even for rows it does not draw, so the caller's running y stays
        // correct for rows outside the view.
        int level = selectedLevels.getOrDefault(enchant, 0);

        // Compatibility check
        boolean incompatible = false;
        // Incompatibility is checked only at level 0, so a row that is already selected is never
        // greyed out.
        if (level == 0) {
            for (java.util.Map.Entry<Holder<Enchantment>, Integer> entry : selectedLevels.entrySet()) {
                // The row's own entry is skipped by comparing holder identity.
                if (entry.getValue() > 0 && entry.getKey() != enchant && !Enchantment.areCompatible(enchant, entry.getKey())) {
                    incompatible = true;
                    break;
                }
            }
        }

        // Enchant Name (will wrap if needed)
        net.minecraft.network.chat.Component desc = enchant.value().description();
        // Wraps the name so the controls have room. Height is 10 per line with a floor of 15: one
        // line gives 15 and two lines give 20.
        java.util.List<net.minecraft.util.FormattedCharSequence> lines = getFont().split(desc, width - 45);
        int rowHeight = Math.max(15, lines.size() * 10);

        // Only rows overlapping the 48-pixel band starting 10 below screen.getGuiTop() are drawn;
        // others are only measured.
        if (y + rowHeight >= screen.getGuiTop() + 10 && y <= screen.getGuiTop() + 10 + 48) {
            int textColor = incompatible ? 0xFF888888 : 0xFFE0E0E0;
            for (int i = 0; i < lines.size(); i++) {
                g.drawString(getFont(), lines.get(i), x + 2, y + 2 + (i * 10), textColor, false);
            }

            // Controls
            int btnX = x + width - 42;

            int shelfCount = menu.getBookshelfCount();
            int vanillaMax = enchant.value().getMaxLevel();
            // The cap is the enchantment's max scaled by shelves/15, rounded up, with a floor of
            // 1. With max 5: 15 shelves give 5, 30 give 10, 4 give ceil(1.33) = 2, and 0 give 1.
            int allowedMax = Math.max(1, (int) Math.ceil(vanillaMax * (shelfCount / 15.0)));

            // Minus
            boolean canMinus = level > 0;
            // The minus button is 10×10 at btnX, the level text sits at btnX+14, and the plus
            // button is at btnX+28. mouseClicked tests the same offsets.
            boolean hoverMinus = canMinus && mouseX >= btnX && mouseX < btnX + 10 && mouseY >= y + 2 && mouseY < y + 12;
            g.fill(btnX, y + 2, btnX + 10, y + 12, !canMinus ? 0xFF222222 : (hoverMinus ? 0xFF888888 : 0xFF444444));
            g.drawString(getFont(), "-", btnX + 3, y + 3, !canMinus ? 0xFF666666 : 0xFFFFFFFF, false);

            // Level Display
            int levelColor = level > allowedMax ? 0xFFAA0000 : (level > 0 ? 0xFFFFFFFF : 0xFF888888);
            // Shows red when the level is above the cap, for example when the item's seeded level
            // is higher than the current shelves allow.
            g.drawString(getFont(), "" + level, btnX + 14, y + 3, levelColor, false);

            // Plus
            boolean canPlus = level < allowedMax && !incompatible;
            boolean hoverPlus = canPlus && mouseX >= btnX + 28 && mouseX < btnX + 38 && mouseY >= y + 2
                    && mouseY < y + 12;
            g.fill(btnX + 28, y + 2, btnX + 38, y + 12, !canPlus ? 0xFF222222 : (hoverPlus ? 0xFF888888 : 0xFF444444));
            g.drawString(getFont(), "+", btnX + 31, y + 3, !canPlus ? 0xFF666666 : 0xFFFFFFFF, false);
        }

        return rowHeight;
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Hit boxes below are rebuilt from screen.getGuiLeft/Top using render's offsets, so any
        // layout change must be made in both places.
        boolean hasSelectionCore = menu.getSlot(5).getItem().is(DynamicRegister.SELECTION_CORE.get());

        if (hasSelectionCore) {
            ItemStack stack = menu.getSlot(2).getItem();
            // The same cases in which renderSelector draws no controls.
            if (stack.isEmpty() || menu.isOverEnchanted())
                return false;

            List<Holder<Enchantment>> available = menu.getAvailableTableEnchantments();
            int listX = screen.getGuiLeft() + 58;
            int listY = screen.getGuiTop() + 10;
            int width = 110;
            int readoutY = screen.getGuiTop() + 62;

            // Check Apply Button Click
            int applyX = listX + width - 35;
            int applyY = readoutY - 2;
            int applyW = 34;
            int applyH = 14;
            // Every available enchantment is sent, changed or not, at its chosen level. If nothing
            // differs, the click falls through and is consumed further down.
            if (x >= applyX && x < applyX + applyW && y >= applyY && y < applyY + applyH) {
                ItemEnchantments currentEnchants = EnchantmentHelper.getEnchantmentsForCrafting(stack);
                java.util.List<LecternSelectorEnchantPacket.Selection> selections = new java.util.ArrayList<>();
                boolean anyChange = false;
                for (Holder<Enchantment> enchant : available) {
                    int selectedLvl = selectedLevels.getOrDefault(enchant, 0);
                    int currentLvl = currentEnchants.getLevel(enchant);
                    if (selectedLvl != currentLvl) anyChange = true;
                    // Each enchantment is identified by the location of its registry key.
                    selections.add(new LecternSelectorEnchantPacket.Selection(enchant.unwrapKey().get().location(), selectedLvl));
                }
                if (anyChange) {
                    // selectedLevels is not reset here; tick reseeds it when slot 2's item
                    // changes.
                    Messages.sendToServer(new LecternSelectorEnchantPacket(selections));
                    return true;
                }
            }

            // Row buttons respond only inside the viewport, so parts of rows scrolled out of view
            // cannot be clicked.
            if (x >= listX && x < listX + width - 4 && y >= listY && y < listY + 48) {
                int curY = listY - (int) scrollAmount;
                int shelfCount = menu.getBookshelfCount();

                for (Holder<Enchantment> enchant : available) {
                    net.minecraft.network.chat.Component desc = enchant.value().description();
                    // width - 4 - 45 matches renderEnchantRow, which gets width - 4 and subtracts
                    // 45, so the wrapped row heights agree.
                    java.util.List<net.minecraft.util.FormattedCharSequence> lines = getFont().split(desc, width - 4 - 45);
                    int rowHeight = Math.max(15, lines.size() * 10);

                    int btnX = listX + (width - 4) - 42;
                    int vanillaMax = enchant.value().getMaxLevel();
                    int allowedMax = Math.max(1, (int) Math.ceil(vanillaMax * (shelfCount / 15.0)));

                    // Minus Button Click
                    if (x >= btnX && x < btnX + 10 && y >= curY + 2 && y < curY + 12) {
                        // At level 0 the click is not consumed and the loop continues.
                        int lvl = selectedLevels.getOrDefault(enchant, 0);
                        if (lvl > 0) {
                            selectedLevels.put(enchant, lvl - 1);
                            return true;
                        }
                    }

                    // Plus Button Click
                    if (x >= btnX + 28 && x < btnX + 38 && y >= curY + 2 && y < curY + 12) {
                        // The check covers every other enchantment at level 1 or higher, whatever
                        // this row's level is.
                        int lvl = selectedLevels.getOrDefault(enchant, 0);
                        boolean incompatible = false;
                        for (java.util.Map.Entry<Holder<Enchantment>, Integer> entry : selectedLevels.entrySet()) {
                            if (entry.getValue() > 0 && entry.getKey() != enchant && !Enchantment.areCompatible(enchant, entry.getKey())) {
                                incompatible = true;
                                break;
                            }
                        }
                        if (lvl < allowedMax && !incompatible) {
                            selectedLevels.put(enchant, lvl + 1);
                            return true;
                        }
                    }
                    curY += rowHeight; // Advance to the next row
                }
            }

            // Consume clicks on the Apply button even when nothing changed
            if (x >= applyX && x < applyX + 34 && y >= applyY && y < applyY + 14)
                return true;
        } else {
            // Vanilla Offers Clicks
            for (int i = 0; i < 3; ++i) {
                // Any click inside a row sends its index; affordability is not checked here.
                int ox = screen.getGuiLeft() + 60;
                int oy = screen.getGuiTop() + 15 + i * 19;
                int ow = 108;
                if (x >= ox && x < ox + ow && y >= oy && y < oy + 18) {
                    Messages.sendToServer(new LecternEnchantPacket(i));
                    return true;
                }
            }
        }
        // Unhandled clicks return false so the screen can process them.
        return false;
    }
}
