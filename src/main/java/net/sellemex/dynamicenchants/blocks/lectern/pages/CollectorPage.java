/*
 * Draws the collector view of the lectern screen and handles its clicks. The menu's magnet level
 * sets how many collector slots exist, and those slots are split into pages of 36. The current
 * page index is kept here and pushed to the menu whenever a page arrow is clicked. A side filter
 * wing is either a closed tab or an open panel with mode and fuzzy toggles, 12 filter slots and a
 * section slot. Toggling the wing, mode or fuzzy state only sends a packet, and the drawing
 * follows whatever state the menu reports back.
 */
package net.sellemex.dynamicenchants.blocks.lectern.pages;

import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomScreen;
import net.sellemex.dynamicenchants.network.LecternUIActionPacket;
import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class CollectorPage extends LecternPage {
    /**
     * Zero-based index of the page on show. It lives only in this object, so render clamps it in
     * case the magnet level, and with it the page count, has shrunk.
     */
    private int currentPage = 0;

    public CollectorPage(LecternOfWisdomScreen screen) {
        super(screen);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick, int leftPos, int topPos, int imageWidth, int imageHeight) {
        // A level of zero or less draws nothing at all, which matches mouseClicked ignoring every
        // click at that level.
        int magnetLevel = screen.getMenu().getMagnetLevel();
        if (magnetLevel <= 0) return;

        // Each magnet level up to 4 adds 32 slots, and any level above 4 gets 144. The same table
        // is repeated in mouseClicked, so both must change together.
        int totalSlots = switch (magnetLevel) {
            case 1 -> 32;
            case 2 -> 64;
            case 3 -> 96;
            case 4 -> 128;
            default -> 144;
        };

        // --- Paging Logic ---
        int slotsPerPage = 36;
        // For example, level 3 gives 96 slots, and ceil(96 / 36) = 3 pages. Level 5 or higher
        // gives 144 slots and exactly 4 pages.
        int totalPages = (int) Math.ceil((double) totalSlots / slotsPerPage);
        // With at least 32 slots there is always at least one page, so this clamp never goes below
        // index 0.
        if (currentPage >= totalPages) currentPage = totalPages - 1;

        int startX = leftPos + 7;
        int startY = topPos + 7;
        
        // The last page draws only what is left over. For level 3 on page index 2, that is min(36,
        // 96 - 72) = 24 slots, filling rows 0 and 1 and six columns of row 2.
        int slotsToDraw = Math.min(slotsPerPage, totalSlots - (currentPage * slotsPerPage));

        for (int i = 0; i < slotsToDraw; i++) {
            // Slots are laid out nine to a row on an 18-pixel grid, so a full page of 36 is four
            // rows.
            int row = i / 9;
            int col = i % 9;
            
            int x = startX + col * 18;
            int y = startY + row * 18;

            renderSlot(g, x, y);
        }

        // --- Paging Indicator (Top Right Number) ---
        if (totalPages > 1) {
            String pageText = String.valueOf(currentPage + 1);
            // Subtracting the text width right-aligns the page number so that it ends at x =
            // leftPos + 142.
            int textX = leftPos + 142 - getFont().width(pageText);
            int textY = topPos - 5;
            g.drawString(getFont(), pageText, textX, textY, 0xFF404040, false);
        }

        // Render Pagination Nano Wings & Filter Button
        renderPagination(g, leftPos, topPos, totalPages);
    }

    @Override
    public void renderTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // The panel origin is worked out again from the screen size, assuming a 176 by 166 panel.
        // It must stay in line with the leftPos and topPos that render receives.
        int leftPos = (screen.width - 176) / 2;
        int topPos = (screen.height - 166) / 2;
        
        // Tooltips for internal Filter Wing
        if (screen.getMenu().isFilterWingOpen()) {
            // These hit boxes copy the ones in mouseClicked and the control positions in
            // renderPagination. Moving a control means changing all three places.
            int filterWingX = leftPos - 61;
            int filterWingY = topPos + 6;
            
            // Mode Toggle (B/W)
            if (mouseX >= filterWingX + 8 && mouseX < filterWingX + 20 && mouseY >= filterWingY + 8 && mouseY < filterWingY + 20) {
                boolean blacklist = screen.getMenu().isBlacklistMode();
                Component text = Component.translatable(blacklist ? "gui.dynamicenchants.blacklist" : "gui.dynamicenchants.whitelist");
                screen.renderTooltipPublic(g, text, mouseX, mouseY);
            }
            
            // Fuzzy Toggle (*)
            if (mouseX >= filterWingX + 22 && mouseX < filterWingX + 34 && mouseY >= filterWingY + 8 && mouseY < filterWingY + 20) {
                boolean fuzzy = screen.getMenu().isFuzzyFilterMode();
                Component text = Component.translatable(fuzzy ? "gui.dynamicenchants.fuzzy_on" : "gui.dynamicenchants.fuzzy_off");
                screen.renderTooltipPublic(g, text, mouseX, mouseY);
            }

            // Close Button
            if (mouseX >= filterWingX + 44 && mouseX < filterWingX + 56 && mouseY >= filterWingY + 8 && mouseY < filterWingY + 21) {
                Component text = Component.translatable("gui.dynamicenchants.filter_tooltip");
                screen.renderTooltipPublic(g, text, mouseX, mouseY);
            }
        } else {
            // When the wing is closed, only the 23 by 26 tab shows a tooltip.
            int tabX = leftPos - 20;
            int tabY = topPos + 6;
            if (mouseX >= tabX && mouseX < tabX + 23 && mouseY >= tabY && mouseY < tabY + 26) {
                Component text = Component.translatable("gui.dynamicenchants.filter_tooltip");
                screen.renderTooltipPublic(g, text, mouseX, mouseY);
            }
        }
    }

    @Override
    public void renderForeground(GuiGraphics g, int mouseX, int mouseY, int leftPos, int topPos) {
    }

    /**
     * Page arrows and the open filter wing are never on screen together. Because of this, the
     * right arrow at leftPos + 176 does not clash with the section slot frame drawn at that same
     * x.
     */
    private void renderPagination(GuiGraphics g, int leftPos, int topPos, int totalPages) {
        int wingY = topPos + 64;
        
        // Draw Pagination Nano Wings ONLY if filter is closed
        if (!screen.getMenu().isFilterWingOpen()) {
            // Each arrow appears only if there is a page on that side, which is the same check
            // mouseClicked uses before it will move the page.
            if (currentPage > 0) {
                int lx = leftPos - 12;
                drawNanoWing(g, lx, wingY, "<", 0xFFFFFFFF);
            }
            if (currentPage < totalPages - 1) {
                int rx = leftPos + 176;
                drawNanoWing(g, rx, wingY, ">", 0xFFFFFFFF);
            }
        }

        // Filter Wing (leftwing2), anchored to the solid body
        boolean wingOpen = screen.getMenu().isFilterWingOpen();
        if (wingOpen) {
            ResourceLocation wingSprite = Utils.getSpriteLocation("leftwing2");
            
            int filterWingX = leftPos - 61; 
            int filterWingY = topPos + 6;
            
            // The open wing is 64 by 114 pixels and reaches from leftPos - 61 to leftPos + 3. It
            // overlaps the panel by three pixels so that it looks attached.
            g.blit(RenderPipelines.GUI_TEXTURED, wingSprite, filterWingX, filterWingY, 0.0F, 0.0F, 64, 114, 64, 114);

            // --- Controls (Drawn on wing) ---
            
            // 1. Mode Toggle Button (B/W)
            boolean blacklist = screen.getMenu().isBlacklistMode();
            String modeChar = blacklist ? "B" : "W";
            int modeColor = blacklist ? 0xFFFF5555 : 0xFF55FF55;
            drawNanoWing(g, filterWingX + 8, filterWingY + 8, modeChar, modeColor);

            // 2. Fuzzy Toggle (*)
            boolean fuzzy = screen.getMenu().isFuzzyFilterMode();
            int fuzzyColor = fuzzy ? 0xFFFFFF55 : 0xFF888888;
            drawNanoWing(g, filterWingX + 22, filterWingY + 8, "*", fuzzyColor);

            // Filter Slots (3x4)
            for (int i = 0; i < 12; i++) {
                int row = i / 3;
                int col = i % 3;
                int slotX = filterWingX + 8 + col * 18;
                int slotY = filterWingY + 25 + row * 18;
                screen.renderSlotPublic(g, slotX, slotY);
            }
        } else {
             // Draw Closed Tab anchored to the solid body
             ResourceLocation tabSprite = Utils.getSpriteLocation("leftwingtab");
             int tabX = leftPos - 20; 
             int tabY = topPos + 6;
             g.blit(RenderPipelines.GUI_TEXTURED, tabSprite, tabX, tabY, 0.0F, 0.0F, 23, 26, 23, 26);
        }

        // Section Filter Slot (Enchanted Book) on the right side
        if (wingOpen) {
            // The section slot sits two pixels inside a 22-pixel frame whose left edge is at
            // leftPos + 176. The fills go body first, then the highlight and shadows on top.
            int mx = leftPos + 178;
            int my = topPos + 15;
            
            // 3D Bevel Frame
            g.fill(leftPos + 176, my - 2, leftPos + 176 + 22, my + 20, 0xFFC6C6C6); // Solid Body
            g.fill(leftPos + 176, my - 2, leftPos + 176 + 22, my - 1, 0xFFFFFFFF); // Top Highlight
            g.fill(leftPos + 176 + 21, my - 2, leftPos + 176 + 22, my + 20, 0xFF555555); // Right Shadow
            g.fill(leftPos + 176, my + 20, leftPos + 176 + 22, my + 21, 0xFF555555); // Bottom Shadow
            
            screen.renderSlotPublic(g, mx, my);
            
            // Ghost Icon (Enchanted Book)
            if (screen.getMenu().getSlot(19).getItem().isEmpty()) {
                g.renderFakeItem(new ItemStack(Items.ENCHANTED_BOOK), mx + 1, my + 1);
                g.fill(mx + 1, my + 1, mx + 17, my + 17, 0x99FFFFFF); // Section Ghost Overlay
            }
        } else {
             // Draw Closed Tab anchored to the solid body
             ResourceLocation tabSprite = Utils.getSpriteLocation("leftwingtab");
             int tabX = leftPos - 20; 
             int tabY = topPos + 6;
             g.blit(RenderPipelines.GUI_TEXTURED, tabSprite, tabX, tabY, 0.0F, 0.0F, 23, 26, 23, 26);
        }
    }

    /**
     * Draws a 12 by 12 bevelled button: a light body, a white left and top edge, a dark right and
     * bottom edge, and a darker 10 by 10 inner square. The label is inset by 3 and 2 pixels.
     */
    private void drawNanoWing(GuiGraphics g, int x, int y, String label, int color) {
        // 1. Draw 3D Bevel Frame
        // Outer Body (Medium Gray)
        g.fill(x, y, x + 12, y + 12, 0xFFC6C6C6);
        
        // Top Highlight (White)
        g.fill(x, y, x + 1, y + 12, 0xFFFFFFFF); // Left
        g.fill(x, y, x + 12, y + 1, 0xFFFFFFFF); // Top
        
        // Bottom Shadow (Dark Gray)
        g.fill(x, y + 11, x + 12, y + 12, 0xFF555555); // Bottom
        g.fill(x + 11, y, x + 12, y + 12, 0xFF555555); // Right
        
        // Inner Body (Darker Gray for 3D depth)
        g.fill(x + 1, y + 1, x + 11, y + 11, 0xFF8B8B8B);
        
        // 2. Draw Letter
        g.drawString(getFont(), label, x + 3, y + 2, color, false);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        int magnetLevel = screen.getMenu().getMagnetLevel();
        // Nothing is drawn without a magnet level, so nothing takes clicks either.
        if (magnetLevel <= 0) return false;
        int totalSlots = switch (magnetLevel) {
            case 1 -> 32;
            case 2 -> 64;
            case 3 -> 96;
            case 4 -> 128;
            default -> 144;
        };
        // The page count has to match the one render uses, or the right arrow could move to a page
        // that render then clamps back.
        int totalPages = (int) Math.ceil((double) totalSlots / 36);
        
        int leftPos = (screen.width - 176) / 2;
        int topPos = (screen.height - 166) / 2;
        
        int wingY = topPos + 64;
        int leftX = leftPos - 12;
        int rightX = leftPos + 176;

        // 1. Pagination Wing Clicks (Next/Previous)
        if (!screen.getMenu().isFilterWingOpen()) {
            // Page arrows are handled first and only while the wing is closed. Changing the page
            // updates the local index and then tells the menu.
            if (currentPage > 0 && x >= leftX && x < leftX + 12 && y >= wingY && y < wingY + 12) {
                currentPage--;
                screen.getMenu().setCollectorPage(currentPage);
                return true;
            }
            if (currentPage < totalPages - 1 && x >= rightX && x < rightX + 12 && y >= wingY && y < wingY + 12) {
                currentPage++;
                screen.getMenu().setCollectorPage(currentPage);
                return true;
            }
        }

        // 2. Filter Tab Toggle (Left tab trigger)
        boolean wingOpen = screen.getMenu().isFilterWingOpen();
        int triggerX = leftPos - 20;
        int triggerY = topPos + 6;

        // Wing clicks do not change anything here. Each sends an action packet with a 0 payload to
        // the server, and the new state shows once the menu reflects it.
        if (!wingOpen) {
            if (x >= triggerX && x < triggerX + 23 && y >= triggerY && y < triggerY + 26) {
                Messages.sendToServer(
                    new LecternUIActionPacket(
                        LecternUIActionPacket.Action.TOGGLE_FILTER_WING, 0L));
                    return true;
            }
        } else {
            // Wing is open: check close, mode and fuzzy buttons
            int filterWingX = leftPos - 61;
            
            // Close Button
            if (x >= filterWingX + 44 && x < filterWingX + 56 && y >= triggerY + 8 && y < triggerY + 21) {
                Messages.sendToServer(
                    new LecternUIActionPacket(
                        LecternUIActionPacket.Action.TOGGLE_FILTER_WING, 0L));
                    return true;
            }
            // Mode (B/W)
            if (x >= filterWingX + 8 && x < filterWingX + 20 && y >= triggerY + 8 && y < triggerY + 20) {
                Messages.sendToServer(
                    new LecternUIActionPacket(
                        LecternUIActionPacket.Action.TOGGLE_BLACKLIST, 0L));
                    return true;
            }
            // Fuzzy (*)
            if (x >= filterWingX + 22 && x < filterWingX + 34 && y >= triggerY + 8 && y < triggerY + 20) {
                Messages.sendToServer(
                    new LecternUIActionPacket(
                        LecternUIActionPacket.Action.TOGGLE_FUZZY, 0L));
                    return true;
            }
        }

        // Returning false lets the screen handle clicks that miss every control on this page, such
        // as clicks on slots.
        return false;
    }
}
