// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu; slot clicks go to the client menu and the server menu.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int leftPos;
    protected int topPos;
    @Nullable
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void tick() {
        super.tick();
        containerTick();
    }

    public void containerTick() {
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    /** Background, widgets, then (relative to leftPos/topPos) every active slot and the labels. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                renderSlot(graphics, slot);
                if (isHovering(slot, mouseX, mouseY)) {
                    hoveredSlot = slot;
                }
            }
        }
        // No hover highlight and no carried item under the cursor are drawn here, unlike
        // Minecraft.
        renderLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) {
            return;
        }
        graphics.renderItem(stack, slot.x, slot.y);
        // Only the stack count is drawn, unlike Minecraft's item decorations, which also draw the
        // durability bar and cooldown overlay.
        if (stack.getCount() > 1) {
            String count = String.valueOf(stack.getCount());
            graphics.drawString(font, count, slot.x + 19 - 2 - font.width(count), slot.y + 9, -1, true);
        }
    }

    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (hoveredSlot != null && hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {
            ItemStack stack = hoveredSlot.getItem();
            List<ClientTooltipComponent> lines = getTooltipFromItem(minecraft, stack).stream()
                    .map(line -> ClientTooltipComponent.create(line.getVisualOrderText())).toList();
            graphics.renderTooltip(font, lines, mouseX, mouseY, DefaultTooltipPositioner.INSTANCE, null, stack);
        }
    }

    protected boolean isHovering(Slot slot, double mouseX, double mouseY) {
        double mx = mouseX - leftPos, my = mouseY - topPos;
        return mx >= slot.x - 1 && mx < slot.x + 17 && my >= slot.y - 1 && my < slot.y + 17;
    }

    @Nullable
    protected Slot getHoveredSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && isHovering(slot, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top) {
        return mouseX < left || mouseY < top || mouseX >= left + imageWidth || mouseY >= top + imageHeight;
    }

    /** Widgets first; then a slot click (shift = quick move, double click = collect all, middle = creative clone) or a drop outside. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        Slot slot = getHoveredSlot(event.x(), event.y());
        boolean outside = slot == null && hasClickedOutside(event.x(), event.y(), leftPos, topPos);
        if (slot == null && !outside) {
            return false;
        }
        int slotId = slot != null ? slot.index : AbstractContainerMenu.SLOT_CLICKED_OUTSIDE;
        // Buttons are fixed here, so middle click clones, and there is no drag-splitting across
        // slots, unlike Minecraft, which matches the pick-item key mapping and starts a
        // quick-craft drag while an item is carried.
        int button = event.button();
        if (button == 2) {
            if (slot != null && minecraft.player != null && minecraft.player.getAbilities().instabuild) {
                slotClicked(slot, slotId, button, ClickType.CLONE);
            }
        } else if (button == 0 || button == 1) {
            if (doubleClick && slot != null && button == 0 && !event.hasShiftDown()) {
                slotClicked(slot, slotId, button, ClickType.PICKUP_ALL);
            } else {
                boolean quickMove = slot != null && event.hasShiftDown();
                slotClicked(slot, slotId, button, quickMove ? ClickType.QUICK_MOVE : ClickType.PICKUP);
            }
        }
        return true;
    }

    /** Applies the click to the client menu and sends it to the server menu of the same container id. */
    protected void slotClicked(@Nullable Slot slot, int slotId, int button, ClickType type) {
        if (slot != null) {
            slotId = slot.index;
        }
        minecraft.handleInventoryMouseClick(menu.containerId, slotId, button, type);
    }

    /** Escape/E close; 1-9 and F swap the hovered slot with a hotbar slot or the offhand; Q throws from it. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) {
            return true;
        }
        // Keys are fixed GLFW codes here (E, 1-9, F, Q) rather than the player's key mappings, as
        // in Minecraft.
        if (event.key() == 69) {
            onClose();
            return true;
        }
        if (hoveredSlot == null) {
            return false;
        }
        // A hotbar or offhand swap happens even while an item is carried, unlike Minecraft, which
        // swaps only when the carried stack is empty.
        if (event.key() >= 49 && event.key() <= 57) {
            slotClicked(hoveredSlot, hoveredSlot.index, event.key() - 49, ClickType.SWAP);
            return true;
        }
        if (event.key() == 70) {
            slotClicked(hoveredSlot, hoveredSlot.index, 40, ClickType.SWAP);
            return true;
        }
        if (event.key() == 81 && hoveredSlot.hasItem()) {
            slotClicked(hoveredSlot, hoveredSlot.index, event.hasControlDown() ? 1 : 0, ClickType.THROW);
            return true;
        }
        return false;
    }

    /** Closing the screen closes the menu on the client and on the server (unless the server closed it first). */
    @Override
    public void removed() {
        if (minecraft != null) {
            minecraft.closeMenuFromClient(menu);
        }
    }
}
