/*
 * Client-side container screen for the lectern block that draws a row of tab sprites above a fixed
 * 176×166 panel and hands rendering, ticks, clicks, scrolling and key input to the page object of
 * the active tab. Tab state lives in activeTab. A change is also written to the menu through
 * setActiveTab and sent to the server as a SET_TAB packet carrying the tab ordinal. The collector
 * tab exists only while menu slot 19 holds an item, and each tick falls back to the XP tab once
 * that slot empties. Slots 20 to 163 are drawn with counts from the menu's synced count map, and a
 * group of public wrappers exposes protected screen members to the pages.
 */
package net.sellemex.dynamicenchants.blocks.lectern;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.sellemex.dynamicenchants.blocks.lectern.pages.AnvilPage;
import net.sellemex.dynamicenchants.blocks.lectern.pages.CollectorPage;
import net.sellemex.dynamicenchants.blocks.lectern.pages.DisenchantPage;
import net.sellemex.dynamicenchants.blocks.lectern.pages.EnchantPage;
import net.sellemex.dynamicenchants.blocks.lectern.pages.ITabPage;
import net.sellemex.dynamicenchants.blocks.lectern.pages.XpBankPage;
import net.sellemex.dynamicenchants.network.LecternUIActionPacket;
import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public class LecternOfWisdomScreen extends AbstractContainerScreen<LecternOfWisdomMenu> {

    /**
     * Drawn at the panel origin as a 176×166 region of a 256×256 sheet.
     */
    private static final ResourceLocation BG_TEXTURE = Utils.getGuiLocation("base_background.png");

    /**
     * Declaration order sets the left-to-right order for drawing and hit testing, and the ordinal
     * that goes to the server. mouseClicked also uses the ordinal to index
     * LecternOfWisdomMenu.Tab.values(), so both enums must keep matching orders.
     */
    public enum Tab {
        ENCHANT("enchant", Component.translatable("tab.dynamicenchants.enchant")),
        GRINDSTONE("grindstone", Component.translatable("tab.dynamicenchants.grindstone")),
        ANVIL("hammer", Component.translatable("tab.dynamicenchants.anvil")),
        XP("xp", Component.translatable("tab.dynamicenchants.xp_bank")),
        COLLECTOR("collector", Component.translatable("tab.dynamicenchants.collector"));
        public final String key; public final Component tooltip;
        Tab(String key, Component t){ this.key=key; this.tooltip=t; }
    }

    /**
     * The sprite name is built from the tab key, so ANVIL resolves to tab_above_hammer, or
     * tab_above_hammer_selected when it is active.
     */
    private static ResourceLocation tabSprite(Tab t, boolean selected){
        String name = selected ? ("tab_above_" + t.key + "_selected") : ("tab_above_" + t.key);
        return Utils.getSpriteLocation(name);
    }

    /**
     * Changed only by a click on another tab or by the collector fallback in containerTick.
     */
    private Tab activeTab = Tab.ENCHANT;
    /**
     * Holds one page per tab, built once in the constructor and reused across tab switches, so a
     * page keeps its fields between visits.
     */
    private final Map<Tab, ITabPage> pages = new EnumMap<>(Tab.class);
    /**
     * Refreshed from every key press and release event; only the XP bar tooltip reads it.
     */
    private boolean isShiftDown = false;

    public LecternOfWisdomScreen(LecternOfWisdomMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // These sizes must be set before init runs, because the base screen centres the panel from
        // them when it computes leftPos and topPos.
        this.imageWidth = 176;
        this.imageHeight = 166;
        pages.put(Tab.ENCHANT, new EnchantPage(this));
        pages.put(Tab.GRINDSTONE, new DisenchantPage(this));
        pages.put(Tab.ANVIL, new AnvilPage(this));
        pages.put(Tab.XP, new XpBankPage(this));
        pages.put(Tab.COLLECTOR, new CollectorPage(this));
    }

    @Override
    public void onClose() {
        // When the filter wing is open, a toggle request with a zero payload is sent before the
        // screen closes.
        if (this.menu.isFilterWingOpen()) {
            Messages.sendToServer(new LecternUIActionPacket(LecternUIActionPacket.Action.TOGGLE_FILTER_WING, 0L));
        }
        super.onClose();
    }

    @Override
    protected void init() {
        super.init();
        // Only the active page is initialised here; the other pages are initialised when their tab
        // is selected.
        ITabPage page = pages.get(activeTab);
        if (page != null) page.init();
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // The collector tab is only valid while slot 19 holds an item. When that slot empties, the
        // screen switches to XP locally, on the menu and on the server, then initialises the XP
        // page.
        if (activeTab == Tab.COLLECTOR && menu.getSlot(19).getItem().isEmpty()) {
            activeTab = Tab.XP;
            menu.setActiveTab(LecternOfWisdomMenu.Tab.XP);
            Messages.sendToServer(new LecternUIActionPacket(LecternUIActionPacket.Action.SET_TAB, Tab.XP.ordinal()));
            ITabPage page = pages.get(activeTab);
            if (page != null) page.init();
        }
        // This runs after any fallback, so a newly selected page already ticks in the same tick.
        ITabPage page = pages.get(activeTab);
        if (page != null) page.tick();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, BG_TEXTURE, this.leftPos, this.topPos, 0.0F,0.0F, 176, 166, 256, 256);

        // === Tabs ===
        int extraLift = 32;
        // Tabs are 28 wide on a 29-pixel pitch, which leaves a one-pixel gap between them. For
        // example, the third visible tab starts at leftPos+66. Unselected tabs sit at topPos-27,
        // and the selected tab one pixel higher at topPos-28.
        int tabW = 28, tabH = 32;
        int tabsX = this.leftPos + 8;
        int unselectedY = this.topPos - extraLift + 5;
        int selectedY   = this.topPos - extraLift + 4;
        int spacing     = 29;
        // drawnCount counts only visible tabs, so positions follow visible order. COLLECTOR is
        // last, so hiding it leaves no gap.
        int drawnCount  = 0;

        // The collector tab is only shown while slot 19 holds an item
        boolean hasMagnet = !menu.getSlot(19).getItem().isEmpty();
        for (Tab t : Tab.values()) {
            if (t == Tab.COLLECTOR && !hasMagnet) continue;

            boolean sel = t == this.activeTab;
            ResourceLocation id = tabSprite(t, sel);
            int x = tabsX + (drawnCount * spacing);
            int y = unselectedY;
            if (sel) {
                if (t == Tab.GRINDSTONE || t == Tab.COLLECTOR) {
                    y = selectedY;
                } else {
                    y = selectedY;
                }
            }
            // The texture size equals the drawn size, so the sprite is drawn unscaled.
            graphics.blit(RenderPipelines.GUI_TEXTURED, id, x, y, 0.0F,0.0F, tabW, tabH, tabW, tabH);
            drawnCount++;
        }

        // Every tab except the collector shows the bar. renderLabels applies the same rule to the
        // bar's tooltip.
        if (this.activeTab != Tab.COLLECTOR) {
            renderHudXpBar(graphics);
        }

        ITabPage page = pages.get(activeTab);
        // The page draws after the tabs and the XP bar, so it paints over them.
        if (page != null) page.render(graphics, mouseX, mouseY, partialTick, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent buttonEvent, boolean doubleClick) {
        double mx = buttonEvent.x();
        double my = buttonEvent.y();
        int btn = buttonEvent.button();
        // Unpacks the event and delegates to the coordinate overload. If that overload handles the
        // click, vanilla slot handling is skipped.
        if (mouseClicked(mx, my, btn)) return true;
        return super.mouseClicked(buttonEvent, doubleClick);
    }

    // Clique nas abas
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int extraLift = 32;
        int tabW = 28, tabH = 32;
        int tabsX = this.leftPos + 8;
        // Every tab is hit-tested at the unselected height, from topPos-27 up to topPos+5, so the
        // selected tab's raised top pixel does not respond to clicks.
        int tabsY = this.topPos - extraLift + 5; // mesma matemática do render
        int spacing = 29;
        int drawnCount = 0;

        boolean hasMagnet = !menu.getSlot(19).getItem().isEmpty();

        for (int i = 0; i < Tab.values().length; i++) {
            Tab t = Tab.values()[i];
            // Skips tabs the same way renderBg does, so drawnCount gives the same x positions that
            // were drawn.
            if (t == Tab.COLLECTOR && !hasMagnet) continue;

            int x = tabsX + (drawnCount * spacing);
            if (mouseX >= x && mouseX < x + tabW && mouseY >= tabsY && mouseY < tabsY + tabH) {
                Tab clicked = Tab.values()[i];
                // A click on the already active tab is still consumed, but the page is not
                // re-initialised.
                if (clicked != this.activeTab) {
                    ITabPage current = pages.get(this.activeTab);
                    // The old page is cleaned up first. Then the menu and server learn the new
                    // tab, and focus is cleared so a widget from the old page no longer receives
                    // keys. Only after that is the new page initialised.
                    if (current != null) current.cleanup();
                    this.activeTab = clicked;
                    this.menu.setActiveTab(LecternOfWisdomMenu.Tab.values()[this.activeTab.ordinal()]);
                    Messages.sendToServer(new LecternUIActionPacket(LecternUIActionPacket.Action.SET_TAB, this.activeTab.ordinal()));
                    this.setFocused(null);
                    ITabPage page = pages.get(this.activeTab);
                    if (page != null) page.init();
                }
                return true;
            }
            drawnCount++;
        }
        // Clicks outside the tab strip go to the active page. A false result lets the event
        // overload fall back to vanilla handling.
        ITabPage page = pages.get(activeTab);
        return page != null && page.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        ITabPage page = pages.get(activeTab);
        if (page != null) {
            page.renderLabels(g, mouseX, mouseY);
        }

        if (this.activeTab != Tab.COLLECTOR) {
            // Tooltips for XP bar
            int barW = 164, barH = 5;
            // These coordinates are relative to the panel, because labels render with the pose
            // translated to leftPos and topPos. Here barLeft = 5 + (166-164)/2 = 6 and barTop =
            // 166-24-62-4 = 76, which match renderHudXpBar.
            int barLeft = 5 + ((this.imageWidth - 10) - barW)/2;
            int barTop  = this.imageHeight - 24 - 62 - 4;

            long stored = menu.getStoredXp();
            int level = Utils.getLevelForXp(stored);
            long base = Utils.getXpForLevel(level);
            int toNext = Utils.getXpNeededForNextLevel(level);
            // The progress inside the current level is the stored total minus the total needed to
            // reach that level.
            long currentInLevel = stored - base;

            int relX = mouseX - this.leftPos;
            int relY = mouseY - this.topPos;

            if (relX >= barLeft && relX < barLeft + barW && relY >= barTop && relY < barTop + barH) {
                List<Component> tooltip = new java.util.ArrayList<>();
                long capacity = menu.getCapacity();

                // A full tank overrides the Shift view. With Shift held the tooltip shows stored /
                // capacity; otherwise it shows progress within the level, such as 30 / 40.
                if (stored >= capacity) {
                    tooltip.add(Component.literal("XP Tank Full!").withStyle(ChatFormatting.GOLD));
                } else if (this.isShiftDown) {
                    tooltip.add(Component.literal("Tank Capacity:"));
                    tooltip.add(Component.literal(stored + " / " + capacity));
                } else {
                    tooltip.add(Component.literal(currentInLevel + " / " + toNext));
                    tooltip.add(Component.literal("Hold Shift for Tank Info").withStyle(ChatFormatting.GRAY));
                }
                // The tooltip is drawn at relative coordinates because the pose is still
                // translated for labels.
                renderTooltipPublic(g, tooltip, relX, relY);
            }
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The base render draws the background, slots and labels, then the hovered-slot tooltip is
        // drawn. The page's foreground and tooltips come last, so they sit on top of everything
        // else.
        super.render(g, mouseX, mouseY, partialTick);

        renderTooltip(g, mouseX, mouseY);

        // Render foreground and tooltips last so they are on top
        ITabPage page = pages.get(activeTab);
        if (page != null) {
            page.renderForeground(g, mouseX, mouseY, this.leftPos, this.topPos);
            page.renderTooltips(g, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        ITabPage page = pages.get(activeTab);
        // The active page gets the scroll first; the base screen only sees it if the page
        // declines.
        if (page != null && page.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(net.minecraft.client.input.KeyEvent keyEvent) {
        this.isShiftDown = keyEvent.hasShiftDown();

        // Any F press is consumed here, before the page or the base screen can act on it.
        if (keyEvent.key() == GLFW.GLFW_KEY_F) {
            return true;
        }
        ITabPage page = pages.get(activeTab);
        // A page that returns true stops the base screen's key handling for that press.
        if (page != null && page.keyPressed(keyEvent)) {
            return true;
        }
        return super.keyPressed(keyEvent);
    }

    @Override
    public boolean keyReleased(net.minecraft.client.input.KeyEvent keyEvent) {
        this.isShiftDown = keyEvent.hasShiftDown();
        return super.keyReleased(keyEvent);
    }


    @Override
    public LecternOfWisdomMenu getMenu() {
        return super.getMenu();
    }

    public net.minecraft.client.gui.Font getFontPublic() {
        return this.font;
    }

    /**
     * Lets a page register a widget in this screen's renderable and listener lists;
     * removeWidgetPublic is the matching removal.
     */
    public <T extends net.minecraft.client.gui.components.Renderable & net.minecraft.client.gui.components.events.GuiEventListener & net.minecraft.client.gui.narration.NarratableEntry> T addWidgetPublic(T widget) {
        return super.addRenderableWidget(widget);
    }

    public void removeWidgetPublic(net.minecraft.client.gui.components.events.GuiEventListener widget) {
        super.removeWidget(widget);
    }

    public void renderSlotPublic(GuiGraphics g, int x, int y) {
        drawSlotBackground(g, x, y);
    }

    public void renderTooltipPublic(GuiGraphics g, Component text, int x, int y) {
        // Wraps a single component as one tooltip line with the default positioner, no background
        // sprite and an empty item stack.
        g.renderTooltip(this.font, java.util.List.of(net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent.create(text.getVisualOrderText())), x, y, net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner.INSTANCE, null, ItemStack.EMPTY);
    }

    public void renderTooltipPublic(GuiGraphics g, List<Component> lines, int x, int y) {
        // Each line becomes a separate tooltip component, in the order given.
        List<net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent> list = lines.stream().map(Component::getVisualOrderText).map(net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent::create).toList();
        g.renderTooltip(this.font, list, x, y, net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner.INSTANCE, null, ItemStack.EMPTY);
    }

    /**
     * Pages use these accessors to convert panel-relative positions into screen positions.
     */
    public int getGuiLeft() { return this.leftPos; }

    public int getGuiTop() { return this.topPos; }

    public Tab getActiveTab() {
        return activeTab;
    }

    @Override
    protected void renderSlot(GuiGraphics g, net.minecraft.world.inventory.Slot slot) {
        // The 144 slots from index 20 through 163 skip the base slot drawing. An inactive or empty
        // slot in this range draws nothing at all.
        if (slot.index >= 20 && slot.index < 20 + 144) {
            if (slot.isActive()) {
                ItemStack stack = slot.getItem();
                if (!stack.isEmpty()) {
                    // Menu slots 20 to 163 map one-to-one to stored indices 0 to 143 on every
                    // page. If the client has no synced count for that index, the stack's own
                    // count is shown instead.
                    int actualSlotIdx = slot.index - 20;
                    int trueCount = menu.clientCounts.getOrDefault(actualSlotIdx, stack.getCount());

                    // 1. Draw Item Icon CLEAN (no slot border)
                    // The icon is drawn from a single-item copy; the real count is drawn separately
                    ItemStack visualStack = stack.copy();
                    visualStack.setCount(1);
                    g.renderItem(visualStack, slot.x, slot.y);
                    // 2. Draw Decorations manually with our own count logic
                    renderItemDecorations(g, visualStack, slot.x, slot.y, trueCount);
                }
            }
        } else {
            super.renderSlot(g, slot);
        }
    }

    /**
     * The push and pop keep any pose change made while drawing the decorations from reaching later
     * draws.
     */
    private void renderItemDecorations(net.minecraft.client.gui.GuiGraphics g, net.minecraft.world.item.ItemStack stack, int xOffset, int yOffset, int count) {
        if (!stack.isEmpty()) {
            g.pose().pushMatrix();
            renderItemBar(g, stack, xOffset, yOffset);
            renderItemCooldown(g, stack, xOffset, yOffset);
            // Manual render of item count
            renderItemCount(g, stack, xOffset, yOffset, count);
            g.pose().popMatrix();
        }
    }

    private void renderItemBar(net.minecraft.client.gui.GuiGraphics g, net.minecraft.world.item.ItemStack stack, int xOffset, int yOffset) {
        // Draws a 13×2 backing strip under a one-pixel coloured bar whose width comes from the
        // stack. The bar colour is forced to full opacity.
        if (stack.isBarVisible()) {
            int barX = xOffset + 2;
            int barY = yOffset + 13;
            g.fill(net.minecraft.client.renderer.RenderPipelines.GUI, barX, barY, barX + 13, barY + 2, -16777216);
            g.fill(net.minecraft.client.renderer.RenderPipelines.GUI, barX, barY, barX + stack.getBarWidth(), barY + 1, net.minecraft.util.ARGB.opaque(stack.getBarColor()));
        }
    }

    private void renderItemCooldown(net.minecraft.client.gui.GuiGraphics g, net.minecraft.world.item.ItemStack stack, int xOffset, int yOffset) {
        net.minecraft.client.player.LocalPlayer localplayer = net.minecraft.client.Minecraft.getInstance().player;
        // Without a local player the cooldown is treated as zero, so no overlay is drawn. The
        // partial tick lets the overlay shrink smoothly between ticks.
        float cooldown = localplayer == null ? 0.0F : localplayer.getCooldowns().getCooldownPercent(stack, this.minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(true));
        if (cooldown > 0.0F) {
            // The cooldown overlay covers the lower part of the slot in proportion to the
            // remaining cooldown. For cooldown = 0.25 it spans from yOffset+12 to yOffset+16.
            int top = yOffset + net.minecraft.util.Mth.floor(16.0F * (1.0F - cooldown));
            int bottom = top + net.minecraft.util.Mth.ceil(16.0F * cooldown);
            g.fill(net.minecraft.client.renderer.RenderPipelines.GUI, xOffset, top, xOffset + 16, bottom, Integer.MAX_VALUE);
        }
    }

    private void renderItemCount(net.minecraft.client.gui.GuiGraphics g, net.minecraft.world.item.ItemStack stack, int xOffset, int yOffset, int count) {
        // Counts above 64 are drawn in yellow, counts from 2 to 64 in white, and a count of 1 or
        // less draws no text. The text is right-aligned so it ends at xOffset+17, with its top at
        // yOffset+9, and is drawn with a shadow.
        String countText = String.valueOf(count);
        // Counts above 64 are drawn in yellow
        if (count > 64) {
            int color = 0xFFFFFF55; // Yellow
            g.drawString(this.font, countText, xOffset + 19 - 2 - this.font.width(countText), yOffset + 6 + 3, color, true);
        } else if (count > 1 && count <= 64) {
            g.drawString(this.font, countText, xOffset + 19 - 2 - this.font.width(countText), yOffset + 6 + 3, -1, true);
        }
    }

    public void drawSlotBackground(GuiGraphics g, int x, int y) {
        // The sprite location is resolved again on every call; the slot is drawn as an unscaled
        // 18×18 sprite at the given corner.
        ResourceLocation SLOT_TEX = Utils.getSpriteLocation("slot");
        g.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x, y, 0F, 0F, 18, 18, 18, 18);
    }

    /**
     * Uses the same formula as renderHudXpBar, but in absolute coordinates. It returns {leftPos+6,
     * topPos+76} as {x, y}, so it must change together with the drawing code.
     */
    public int[] getHudXpBarPosition() {
        int barW = 164;
        int barLeft = this.leftPos + 5 + ((this.imageWidth - 10) - barW)/2;
        int barTop  = this.topPos + this.imageHeight - 24 - 62 - 4;
        return new int[]{barLeft, barTop};
    }

    private void renderHudXpBar(GuiGraphics g) {
        int barW = 164, barH = 5;
        int barLeft = this.leftPos + 5 + ((this.imageWidth - 10) - barW)/2;
        int barTop  = this.topPos + this.imageHeight - 24 - 62 - 4;

        ResourceLocation XP_BG = Utils.getSpriteLocation("experience_bar_background");
        ResourceLocation XP_FG = Utils.getSpriteLocation("experience_bar_progress");

        // Use the menu's synced values directly
        long stored = menu.getStoredXp();
        int level = Utils.getLevelForXp(stored);
        long base = Utils.getXpForLevel(level);
        int toNext = Utils.getXpNeededForNextLevel(level);
        long currentInLevel = stored - base;

        // The ratio is zero at or below the level's base and is capped at 1. For example, a level
        // base of 100 with 130 stored and 40 needed gives 0.75, so fillW = floor(164×0.75) = 123.
        double ratio = (stored <= base) ? 0.0 : Math.min(1.0, (double) currentInLevel / (double) toNext);

        // A 164×5 region of the 182×5 sprite is drawn. The sprite's right end is cut off rather
        // than scaled, and the progress strip is cut the same way at fillW.
        g.blit(RenderPipelines.GUI_TEXTURED, XP_BG, barLeft, barTop, 0F, 0F, barW, barH, 182, 5);
        int fillW = (int)Math.floor(barW * ratio);
        // A zero fill width skips the progress draw.
        if (fillW > 0) g.blit(RenderPipelines.GUI_TEXTURED, XP_FG, barLeft, barTop, 0F, 0F, fillW, barH, 182, 5);

        String lvl = ""+level;
        // The level number is centred horizontally over the bar, one pixel above its top, and
        // drawn with a shadow.
        int textX = barLeft + (barW - this.font.width(lvl)) / 2;
        g.drawString(this.font, lvl, textX, barTop - 1, 0xFF45FF5B, true);
    }
}
