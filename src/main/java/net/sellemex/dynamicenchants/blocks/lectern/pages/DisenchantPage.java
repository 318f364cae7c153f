/*
 * Lets the player tick enchantments on the item in slot 7 and ask the server to strip or extract
 * them. The set of selected enchantment ids is the shared state: row checkboxes in mouseClicked
 * toggle it, the two buttons and their matching click areas send a copy in a
 * LecternDisenchantPacket, and tick clears it whenever the item in slot 7 changes. render redraws
 * slots and ghost hints every frame and, with a core in slot 9 and an item in slot 7, a scrollable
 * enchantment list whose measured height bounds mouseScrolled. init must run before tick, because
 * tick writes to the buttons init creates; cleanup removes those buttons.
 */
package net.sellemex.dynamicenchants.blocks.lectern.pages;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomScreen;
import net.sellemex.dynamicenchants.network.LecternDisenchantPacket;
import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class DisenchantPage extends LecternPage {

    /**
     * Drawn either as a 16x16 icon under slot A or stretched to 54x56 when no core is present.
     */
    private static final ResourceLocation GRINDSTONE_SPRITE =
            Utils.getSpriteLocation("grindstone");

    // Stripping State
    private final Set<ResourceLocation> selectedEnchants = new HashSet<>();

    /**
     * Pixel offset of the list's top edge, kept between 0 and max(0, totalListHeight - 60) by
     * mouseScrolled and reset to 0 when the item changes.
     */
    private double scrollAmount = 0;
    /**
     * Written by renderAdvancedUI on each frame the list is drawn, so it holds the height of the
     * last list rendered; it stays 0 until then, which pins scrolling at 0.
     */
    private int totalListHeight = 0;
    private net.minecraft.client.gui.components.Button stripButton;
    private net.minecraft.client.gui.components.Button extractButton;
    /**
     * A copied snapshot rather than the live slot stack, so tick compares against the item as it
     * was rather than against an object the slot may change in place.
     */
    private net.minecraft.world.item.ItemStack lastItemInSlot = net.minecraft.world.item.ItemStack.EMPTY;

    public DisenchantPage(LecternOfWisdomScreen screen) {
        super(screen);
    }

    @Override
    public void init() {
        super.init();
        // Initialize state
        lastItemInSlot = menu.getSlot(7).getItem().copy();
        selectedEnchants.clear();

        // Add Strip button to screen widgets
        stripButton = screen.addWidgetPublic(net.minecraft.client.gui.components.Button.builder(
                net.minecraft.network.chat.Component.literal("Strip"),
                (b) -> {
                    // Nothing is sent while the selection is empty; the ids go out as a fresh
                    // ArrayList, so later toggles cannot alter a packet already built.
                    if (!selectedEnchants.isEmpty()) {
                        net.sellemex.dynamicenchants.network.Messages.sendToServer(
                                new net.sellemex.dynamicenchants.network.LecternDisenchantPacket(
                                        net.sellemex.dynamicenchants.network.LecternDisenchantPacket.Action.STRIP_SELECTED,
                                        new ArrayList<>(selectedEnchants)));
                    }
                })
                .bounds(screen.getGuiLeft() + 140, screen.getGuiTop() + 36, 32, 14)
                .build());

        // Add Extract button below Strip
        extractButton = screen.addWidgetPublic(net.minecraft.client.gui.components.Button.builder(
                net.minecraft.network.chat.Component.literal("Ext"),
                (b) -> {
                    if (!selectedEnchants.isEmpty()) {
                        net.sellemex.dynamicenchants.network.Messages.sendToServer(
                                new net.sellemex.dynamicenchants.network.LecternDisenchantPacket(
                                        net.sellemex.dynamicenchants.network.LecternDisenchantPacket.Action.EXTRACT_SELECTED,
                                        new ArrayList<>(selectedEnchants)));
                    }
                })
                .bounds(screen.getGuiLeft() + 140, screen.getGuiTop() + 52, 32, 14)
                .build());
    }

    @Override
    public void tick() {
        super.tick();

        // Automatically clear selections when item changes
        net.minecraft.world.item.ItemStack currentItem = menu.getSlot(7).getItem();
        // isSameItemSameComponents ignores stack count, so a count change alone keeps the
        // selection, while a new item or changed enchantments clears it.
        if (!net.minecraft.world.item.ItemStack.isSameItemSameComponents(currentItem, lastItemInSlot)) {
            lastItemInSlot = currentItem.copy();
            selectedEnchants.clear();
            // The new item's list starts at the top.
            scrollAmount = 0;
        }

        // A core in slot 9 shows both buttons, but they can only be pressed once at least one
        // enchantment is selected.
        boolean hasCore = !menu.getSlot(9).getItem().isEmpty();
        stripButton.visible = hasCore;
        extractButton.visible = hasCore;
        stripButton.active = hasCore && !selectedEnchants.isEmpty();
        extractButton.active = hasCore && !selectedEnchants.isEmpty();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Remove from screen widgets
        screen.removeWidgetPublic(stripButton);
        screen.removeWidgetPublic(extractButton);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Example: one wheel notch up (scrollY = 1) moves the list 10 px toward the top; with 6
        // rows (90 px) the offset is clamped to 0..30, and with 4 or fewer rows it stays 0.
        boolean hasCore = !menu.getSlot(9).getItem().isEmpty();
        if (hasCore) {
            scrollAmount -= scrollY * 10;
            scrollAmount = Math.max(0, Math.min(scrollAmount, Math.max(0, totalListHeight - 60)));
            return true;
        }
        // Without a core there is no list, so the event is left unconsumed.
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick,
                       int leftPos, int topPos, int imageWidth, int imageHeight) {
        g.drawString(getFont(), Component.literal("Disenchant"),
                leftPos + 8, topPos + 8, 0xFF404040, false);

        // Slot 7 holds the item being disenchanted and slot 9 the grindstone core.
        Slot itemASlot = menu.getSlot(7);
        Slot coreSlot = menu.getSlot(9);
        boolean hasCore = !coreSlot.getItem().isEmpty();
        ItemStack itemA = itemASlot.getItem();

        // Slot A
        renderSlot(g, leftPos + 20, topPos + 24);

        // Grindstone Sprite
        if (hasCore) {
            // If core is present, show small sprite below slot A
            g.blit(RenderPipelines.GUI_TEXTURED, GRINDSTONE_SPRITE, leftPos + 20, topPos + 51, 0, 0, 16, 16, 16, 16);
        } else {
            // If no core, show larger centered sprite
            int iconW = 54;
            int iconH = 56;
            // Centres the large sprite with a 2 px nudge right; for example, a 176 px wide panel
            // gives an x offset of (176 - 54) / 2 + 2 = 63.
            g.blit(RenderPipelines.GUI_TEXTURED, GRINDSTONE_SPRITE, leftPos + (imageWidth - iconW) / 2 + 2, topPos + 9, 0, 0, iconW, iconH, iconW, iconH);
        }

        // Core Slot
        renderSlot(g, leftPos + 145, topPos + 15);
        if (coreSlot.getItem().isEmpty()) {
            // Ghost core with a translucent white overlay (alpha 0x99) so the empty slot reads as
            // a hint, not a real item.
            g.renderFakeItem(new ItemStack(DynamicRegister.GRINDSTONE_CORE.get()), leftPos + 146, topPos + 16);
            g.fill(leftPos + 146, topPos + 16, leftPos + 162, topPos + 32, 0x99FFFFFF);
        }

        if (!hasCore) {
            // Lock Slot
            renderSlot(g, leftPos + 145, topPos + 51);
        }

        if (hasCore) {
            // Stripping Extended Inputs: Lapis(10), Books(11), Catalyst(12)

            // Left Inputs (Lapis and Books)
            renderWingTab(g, leftPos - 22, topPos + 13, true);
            Slot lapisSlot = menu.getSlot(10);
            renderSlot(g, leftPos - 18, topPos + 15);
            if (lapisSlot.getItem().isEmpty()) {
                g.renderFakeItem(new ItemStack(Items.LAPIS_LAZULI), leftPos - 17, topPos + 16);
                g.fill(leftPos - 17, topPos + 16, leftPos - 1, topPos + 32, 0x99FFFFFF);
            }

            renderWingTab(g, leftPos - 22, topPos + 39, true);
            Slot booksSlot = menu.getSlot(11);
            renderSlot(g, leftPos - 18, topPos + 41);
            if (booksSlot.getItem().isEmpty()) {
                g.renderFakeItem(new ItemStack(Items.BOOK), leftPos - 17, topPos + 42);
                g.fill(leftPos - 17, topPos + 42, leftPos - 1, topPos + 58, 0x99FFFFFF);
            }

            // Right Input (Catalyst)
            renderWingTab(g, leftPos + 176, topPos + 13, false);
            Slot catalystSlotInAdv = menu.getSlot(12);
            renderSlot(g, leftPos + 178, topPos + 15);
            if (catalystSlotInAdv.getItem().isEmpty()) {
                // The ghost item's timing comes from the level's game time, so without a level
                // this returns before anything further is drawn.
                if (minecraft.level == null) {
                    return;
                }
                // Alternate the ghost item every second
                long time = minecraft.level.getGameTime();
                // At 20 ticks per second this swaps every second: game times 0 to 19 show an
                // amethyst shard, 20 to 39 show quartz, and so on.
                ItemStack ghostStack = (time / 20) % 2 == 0 ? 
                    new ItemStack(Items.AMETHYST_SHARD) : 
                    new ItemStack(Items.QUARTZ);
                g.renderFakeItem(ghostStack, leftPos + 179, topPos + 16);
                g.fill(leftPos + 179, topPos + 16, leftPos + 195, topPos + 32, 0x99FFFFFF);
            }

            if (!itemA.isEmpty()) {
                // Item A present -> Rich List Mode
                renderAdvancedUI(g, mouseX, mouseY, leftPos, topPos);
            }
        }
    }

    /**
     * Draws a 22x22 raised tab with light top and left edges and a dark bottom edge; the
     * right-hand tab also gets a dark right edge, while the left one has none there.
     */
    private void renderWingTab(GuiGraphics g, int x, int y, boolean left) {
        // Simple emboss effect for wings
        int w = 22;
        int h = 22;
        if (left) {
            g.fill(x, y, x + w, y + h, 0xFFC6C6C6);
            g.fill(x, y, x + 1, y + h, 0xFFFFFFFF);
            g.fill(x, y, x + w, y + 1, 0xFFFFFFFF);
            g.fill(x, y + h - 1, x + w, y + h, 0xFF555555);
        } else {
            g.fill(x, y, x + w, y + h, 0xFFC6C6C6);
            g.fill(x, y, x + w, y + 1, 0xFFFFFFFF);
            g.fill(x, y, x + 1, y + h, 0xFFFFFFFF);
            g.fill(x + w - 1, y, x + w, y + h, 0xFF555555);
            g.fill(x, y + h - 1, x + w, y + h, 0xFF555555);
        }
    }

    /**
     * Shows an XP readout only when slot 8 has an output: each non-curse enchantment adds 10 per
     * level, and 40% of that is shown, truncated. Example: Sharpness 3 and Unbreaking 2 give 50,
     * shown as "+20"; an item with only curses gives 0 and shows nothing.
     */
    private void renderBasicUIPreview(GuiGraphics g, int leftPos, int topPos) {
        ItemStack output = menu.getSlot(8).getItem();

        if (output.isEmpty()) return;

        int totalXp = 0;
        ItemStack itemA = menu.getSlot(7).getItem();
        if (!itemA.isEmpty()) {
            ItemEnchantments enchants = EnchantmentHelper.getEnchantmentsForCrafting(itemA);
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchants.entrySet()) {
                if (!entry.getKey().is(EnchantmentTags.CURSE)) {
                    totalXp += entry.getIntValue() * 10;
                }
            }
        }

        if (totalXp > 0) {
            int refund = (int)(totalXp * 0.4);
            renderXpReadout(g, "+" + refund, leftPos + 115, topPos + 62, 0xFF00AA00);
        }
    }

    /**
     * Draws a 100x60 list at (40, 15) relative to the panel, with one row per enchantment on the
     * item in slot 7, clipped by scissor so rows scrolled out of view are cut at the edges.
     */
    private void renderAdvancedUI(GuiGraphics g, int mouseX, int mouseY, int leftPos, int topPos) {
        // Rich List UI
        int x = leftPos + 40;
        int y = topPos + 15;
        int width = 100;
        int viewHeight = 60;

        // Use Enchantment Choice Background texture
        // We will draw it with custom scissoring for scrolling
        ItemStack item = menu.getSlot(7).getItem();
        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(item);

        ResourceLocation bgId = Utils.getSpriteLocation("enchantment_choice_background");
        g.blit(RenderPipelines.GUI_TEXTURED, bgId, x, y, 0, 0, width, viewHeight, width, viewHeight);

        // Enable Scissor for scrolling
        g.enableScissor(x, y, x + width, y + viewHeight);

        // Rows start above the view by the scroll offset, so scrolling moves the whole list up
        // inside the clipped area.
        int curY = y - (int) scrollAmount;
        int totalHeight = 0;
        int i = 0;

        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            int rowHeight = renderEnchantRow(g, entry.getKey(), entry.getIntValue(), x, curY, width, mouseX, mouseY, i,
                    topPos);
            curY += rowHeight;
            totalHeight += rowHeight;
            i++;
        }

        g.disableScissor();
        // The summed row height is kept for mouseScrolled's clamp and for the scrollbar below.
        totalListHeight = totalHeight;

        // Scrollbar for 100px wide list
        if (totalListHeight > viewHeight) {
            int scrollBarX = x + width - 3;
            // Thumb size and position scale by view/total. Example: a 90 px list gives a 60 * 60 /
            // 90 = 40 px thumb, and at the maximum offset of 30 it starts 20 px down, ending flush
            // with the bottom.
            int scrollBarHeight = (int) (viewHeight * ((double) viewHeight / totalListHeight));
            int scrollBarY = y + (int) (scrollAmount * ((double) viewHeight / totalListHeight));
            g.fill(scrollBarX, y, scrollBarX + 2, y + viewHeight, 0xFF444444);
            g.fill(scrollBarX, scrollBarY, scrollBarX + 2, scrollBarY + scrollBarHeight, 0xFFAAAAAA);
        }
    }

    /**
     * Always returns 15 even for rows it skips, so the layout stays in step with the fixed 15 px
     * stride mouseClicked uses for hit-testing. A row is drawn only if any part of it overlaps the
     * 60 px view.
     */
    private int renderEnchantRow(GuiGraphics g, Holder<Enchantment> enchant, int level, int x, int y, int width, int mouseX, int mouseY, int index, int topPos) {
        Component desc = enchant.value().description();
        String name = desc.getString() + " " + level;

        int rowHeight = 15;
        // Only draw rows that are vertically within the scroll view
        if (y + rowHeight >= topPos + 15 && y <= topPos + 15 + 60) {
            // Holders without a registry key give a null id; such rows never show as selected and
            // cannot be toggled.
            ResourceLocation id = enchant.unwrapKey().map((ResourceKey::location)).orElse(null);
            boolean isSelected = id != null && selectedEnchants.contains(id);

            // Checkbox
            int cbX = x + 5;
            int cbY = y + 3;
            // The 10x10 checkbox at (x + 5, y + 3) matches the hit box that mouseClicked checks.
            g.fill(cbX, cbY, cbX + 10, cbY + 10, 0xFF444444); // Frame
            if (isSelected) {
                g.fill(cbX + 2, cbY + 2, cbX + 8, cbY + 8, 0xFF00AA00); // Check
            } else {
                g.fill(cbX + 2, cbY + 2, cbX + 8, cbY + 8, 0xFFCCCCCC); // Empty
            }

            // Name
            int textColor = 0xFF404040; // Default dark gray
            // Curses are named in red so they stand out in the list.
            if (enchant.is(EnchantmentTags.CURSE))
                textColor = 0xFFAA0000;

            g.drawString(getFont(), name, x + 20, y + 3, textColor, false);
        }

        return rowHeight;
    }

    private void renderXpReadout(GuiGraphics g, String text, int x, int y, int color) {
        // The background is sized to the text plus 2 px of padding on each side, 12 px tall, so it
        // grows with the number shown.
        int textWidth = getFont().width(text);
        ResourceLocation bgTex = Utils.getSpriteLocation("button_disabled");
        g.blit(RenderPipelines.GUI_TEXTURED, bgTex, x - 2, y - 2, 0, 0, textWidth + 4, 12, textWidth + 4, 12);
        g.drawString(getFont(), text, x, y, color, false);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        ItemStack item = menu.getSlot(7).getItem();
        // With no item in slot 7 there is nothing to select or send, so the click is left
        // unconsumed.
        if (item.isEmpty()) {
            return false;
        }

        boolean hasCore = !menu.getSlot(9).getItem().isEmpty();
        if (hasCore) {
            int leftPos = screen.getGuiLeft();
            int topPos = screen.getGuiTop();

            // Strip button area
            if (x >= leftPos + 140 && x < leftPos + 172 && y >= topPos + 36 && y < topPos + 50
                    && !selectedEnchants.isEmpty()) {
                Messages.sendToServer(new LecternDisenchantPacket(LecternDisenchantPacket.Action.STRIP_SELECTED,
                        new ArrayList<>(selectedEnchants)));
                return true;
            }

            // Extract button area
            if (x >= leftPos + 140 && x < leftPos + 172 && y >= topPos + 52 && y < topPos + 66
                    && !selectedEnchants.isEmpty()) {
                Messages.sendToServer(new LecternDisenchantPacket(LecternDisenchantPacket.Action.EXTRACT_SELECTED,
                        new ArrayList<>(selectedEnchants)));
                return true;
            }

            // Toggle selection via the row checkboxes
            int listX = leftPos + 40;
            int listY = topPos + 15;
            int width = 100;
            // Clicks count only inside the visible 60 px view, so rows scrolled out of sight
            // cannot be toggled through the clipped area.
            if (x >= listX && x < listX + width && y >= listY && y < listY + 60) {
                ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(item);
                // Rebuilds row positions the way renderAdvancedUI does: the same enchantment map,
                // the same scroll offset and a 15 px step, so each checkbox hit box matches the
                // box drawn for that row.
                int curY = listY - (int) scrollAmount;
                for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
                    ResourceLocation id = entry.getKey().unwrapKey().map(ResourceKey::location).orElse(null);
                    if (id != null && x >= listX + 5 && x < listX + 15 && y >= curY + 3 && y < curY + 13) {
                        // Clicking a row's checkbox toggles its id; the set cannot hold
                        // duplicates, so a second click removes it.
                        if (selectedEnchants.contains(id)) {
                            selectedEnchants.remove(id);
                        } else {
                            selectedEnchants.add(id);
                        }
                        // Stops at the first matching row, since checkbox hit boxes do not
                        // overlap.
                        return true;
                    }
                    curY += 15;
                }
            }
        }
        return false;
    }
}
