/*
 * Builds the XP bank tab of the lectern screen. init creates a digits-only text box and six
 * buttons whose handlers only send a LecternUIActionPacket to the server. tick relabels the
 * vacuum, box and source buttons from the menu's state. render places every widget each frame in
 * three rows and draws the slots with faded ghost items for menu slots 0, 1 and 19. Widgets are
 * built at position 0,0 and get their real place only from render, and both init and cleanup
 * remove the widgets added before, so calling init again does not leave duplicates on the screen.
 */
package net.sellemex.dynamicenchants.blocks.lectern.pages;

import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomBlockEntity;
import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomScreen;
import net.sellemex.dynamicenchants.network.LecternUIActionPacket;
import net.sellemex.dynamicenchants.network.Messages;
import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * XP Bank page - manages experience storage and extraction
 */
public class XpBankPage extends LecternPage {
    
    /**
     * Holds the amount for the Take button; keyPressed uses it without a null check, so init must
     * run before key events reach this page.
     */
    private EditBox withdrawBox;
    private Button btnDepositAll, btnWithdrawAll, btnWithdraw;
    private Button btnVacuum, btnVacuumBox;
    private Button btnSource;
    private int targetLevel = 30;
    
    public XpBankPage(LecternOfWisdomScreen screen) {
        super(screen);
    }
    
    @Override
    public void init() {
        // Clean up old widgets
        if (withdrawBox != null) screen.removeWidgetPublic(withdrawBox);
        
        // Create withdraw input box (digits only)
        withdrawBox = new EditBox(getFont(), 0, 0, 64, 20, Component.literal("Take N"));
        withdrawBox.setCanLoseFocus(true);
        withdrawBox.setMaxLength(10);
        // Strips every non-digit; setValue calls this responder again with the cleaned text, which
        // then equals itself and stops, so "12a3" becomes "123". Together with the 10-character
        // limit this keeps the text short and numeric.
        withdrawBox.setResponder(s -> {
            if (s == null) return;
            String digits = s.replaceAll("[^0-9]", "");
            if (!digits.equals(s)) withdrawBox.setValue(digits);
        });
        screen.addWidgetPublic(withdrawBox);
        
        // Clean up old buttons
        if (btnDepositAll != null) screen.removeWidgetPublic(btnDepositAll);
        if (btnWithdrawAll != null) screen.removeWidgetPublic(btnWithdrawAll);
        if (btnWithdraw != null) screen.removeWidgetPublic(btnWithdraw);
        if (btnVacuum != null) screen.removeWidgetPublic(btnVacuum);
        if (btnVacuumBox != null) screen.removeWidgetPublic(btnVacuumBox);
        if (btnSource != null) screen.removeWidgetPublic(btnSource);
        
        // Deposit All button
        btnDepositAll = Button.builder(Component.literal("Deposit All"), b ->
                Messages.sendToServer(new LecternUIActionPacket(LecternUIActionPacket.Action.DEPOSIT_ALL, 0L))
        ).bounds(0, 0, 64, 20).build();
        
        // Withdraw All button
        btnWithdrawAll = Button.builder(Component.literal("Take All"), b ->
                Messages.sendToServer(new LecternUIActionPacket(LecternUIActionPacket.Action.WITHDRAW_ALL, 0L))
        ).bounds(0, 0, 64, 20).build();
        
        // Withdraw N button
        btnWithdraw = Button.builder(Component.literal("Take"), b -> {
            // Reads the typed amount through Utils.parsePositiveLong, passing 0 as the fallback,
            // and sends it as the packet's value.
            long n = Utils.parsePositiveLong(withdrawBox.getValue(), 0L);
            Messages.sendToServer(new LecternUIActionPacket(LecternUIActionPacket.Action.WITHDRAW_N, n));
        }).bounds(0, 0, 64, 20).build();
        
        // Vacuum toggle buttons
        btnVacuum = Button.builder(Component.literal("Vacuum"), b ->
                Messages.sendToServer(new LecternUIActionPacket(LecternUIActionPacket.Action.TOGGLE_VACUUM, 0L))
        ).bounds(0, 0, 64, 20).build();
        
        // Narrow toggle that tick shows only while vacuum is enabled.
        btnVacuumBox = Button.builder(Component.literal("[]"), b ->
                Messages.sendToServer(new LecternUIActionPacket(LecternUIActionPacket.Action.TOGGLE_VACUUM_BOX, 0L))
        ).bounds(0, 0, 20, 20).build();
        
        // Source mode toggle
        btnSource = Button.builder(Component.literal("Source"), b -> {
            // Picks the constant after the current mode, wrapping to the first: with three
            // constants, ordinal 2 gives (2 + 1) % 3 = 0. The packet carries the chosen ordinal,
            // so the result depends on the mode the menu reports at click time.
            LecternOfWisdomBlockEntity.XpSourceMode next = LecternOfWisdomBlockEntity.XpSourceMode.values()[(menu.getXpSourceMode().ordinal() + 1) % LecternOfWisdomBlockEntity.XpSourceMode.values().length];
            Messages.sendToServer(new LecternUIActionPacket(LecternUIActionPacket.Action.SET_XP_SOURCE, next.ordinal()));
        }).bounds(0, 0, 64, 20).build();
        
        // Add widgets
        screen.addWidgetPublic(btnDepositAll);
        screen.addWidgetPublic(btnWithdrawAll);
        screen.addWidgetPublic(btnWithdraw);
        screen.addWidgetPublic(btnVacuum);
        screen.addWidgetPublic(btnVacuumBox);
        screen.addWidgetPublic(btnSource);
    }
    
    /**
     * Clicks only send packets, so the labels follow the menu each tick and change once the menu
     * reports the new state.
     */
    @Override
    public void tick() {
        // Update vacuum toggle label
        if (btnVacuum != null) btnVacuum.setMessage(Component.literal(menu.isVacuumEnabled() ? "Vac: ON" : "Vac: OFF"));
        
        // Update box toggle visibility and label
        if (btnVacuumBox != null) {
            // This resets the box's visibility on every tick from the vacuum flag alone, whatever
            // setWidgetsVisible last set.
            btnVacuumBox.visible = menu.isVacuumEnabled();
            btnVacuumBox.setMessage(Component.literal(menu.isVacuumBoxEnabled() ? "[X]" : "[]"));
        }
        
        // Update source label
        if (btnSource != null) btnSource.setMessage(Component.literal("Src: " + menu.getXpSourceMode().name()));
    }
    
    /**
     * While the box can take input, every key except Escape goes to it and is reported as handled,
     * so the screen's own key bindings do not fire while typing. Escape with the box focused
     * clears focus on both the box and the screen, so only a second Escape reaches the screen.
     */
    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        // Send key events to the text field
        if (withdrawBox.canConsumeInput() && !keyEvent.isEscape()) {
            withdrawBox.keyPressed(keyEvent);
            return true;
        } else if (withdrawBox.isFocused() && keyEvent.isEscape()) {
            withdrawBox.setFocused(false);
            screen.setFocused(null);
            return true;
        }
        return super.keyPressed(keyEvent);
    }
    
    /**
     * Positions come from leftPos and imageWidth on every frame, so the widgets follow the screen
     * when it is resized.
     */
    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick,
                      int leftPos, int topPos, int imageWidth, int imageHeight) {
        // Layout: Row1 [Withdraw All][Deposit All]; Row2 [TextField][slot][Vacuum][Box]; Row3 [Take][slot][Source]
        int btnW = 64;
        int btnH = 18;
        int gap = 4;
        
        // Coordinates
        int leftColX = leftPos + 12;
        // Right-aligns a 64-wide column with a 12 px margin; for example, with an imageWidth of
        // 176 it starts at leftPos + 100.
        int rightColX = leftPos + imageWidth - btnW - 12;
        
        // Row 1: Withdraw All (left), Deposit All (right)
        int topY = topPos + 10;
        // Centres an 18 px slot: half the width minus 9.
        int midX = leftPos + (imageWidth / 2) - 9;
        
        btnWithdrawAll.setPosition(leftColX, topY);
        btnWithdrawAll.setWidth(btnW);
        btnDepositAll.setPosition(rightColX, topY);
        btnDepositAll.setWidth(btnW);
        
        // Row 2: TextField (left) + XP Bank slot, Vacuum + Box (right)
        int row2Y = topY + btnH + gap;
        withdrawBox.setX(leftColX);
        withdrawBox.setY(row2Y);
        withdrawBox.setWidth(btnW);
        renderSlot(gui, midX, row2Y);
        
        // XP Core ghost icon
        if (menu.getSlot(0).getItem().isEmpty()) {
            // The item is drawn first and then a 0x99 translucent white square fades it, marking
            // it as a hint shown only while slot 0 is empty.
            gui.renderFakeItem(new ItemStack(DynamicRegister.XP_CORE.get()), midX + 1, row2Y + 1);
            gui.fill(midX + 1, row2Y + 1, midX + 17, row2Y + 17, 0x99FFFFFF);
        }
        
        // Enchanted book slot for enchants
        int mx = leftPos + 178;
        int my = topPos + 15;
        // single book ghost box
        gui.fill(leftPos + 176, my - 2, leftPos + 176 + 22, my + 20, 0xFFC6C6C6);
        gui.fill(leftPos + 176, my - 2, leftPos + 176 + 22, my - 1, 0xFFFFFFFF);
        gui.fill(leftPos + 176 + 21, my - 2, leftPos + 176 + 22, my + 20, 0xFF555555);
        gui.fill(leftPos + 176, my + 20, leftPos + 176 + 22, my + 21, 0xFF555555);
        renderSlot(gui, mx, my);
        
        // Slot 19 shows a faded enchanted book while it is empty.
        if (menu.getSlot(19).getItem().isEmpty()) {
            gui.renderFakeItem(new ItemStack(Items.ENCHANTED_BOOK), mx + 1, my + 1);
            gui.fill(mx + 1, my + 1, mx + 17, my + 17, 0x99FFFFFF);
        }
        
        // Vacuum controls (right side) - box placed only when vacuum enabled
        if (menu.isVacuumEnabled()) {
            // With vacuum on, the toggle shrinks to 44 and the box sits 2 px to its right at width
            // 18, so 44 + 2 + 18 = 64 fills the same width as one full button.
            btnVacuum.setPosition(rightColX, row2Y);
            btnVacuum.setWidth(44);
            btnVacuumBox.setPosition(rightColX + 44 + 2, row2Y);
            btnVacuumBox.setWidth(18);
            btnVacuumBox.setHeight(btnH);
        } else {
            btnVacuum.setPosition(rightColX, row2Y);
            btnVacuum.setWidth(btnW);
        }
        
        // Row 3: Withdraw button (left), Source (right)
        int row3Y = topY + (btnH + gap) * 2;
        // Row 3 sits two row steps below the top: topY + 2 × (18 + 4) = topY + 44.
        btnWithdraw.setPosition(leftColX, row3Y);
        btnWithdraw.setWidth(btnW);
        
        // Withdraw slot
        renderSlot(gui, midX, row3Y);
        // Slot 1 shows a faded knowledge core while it is empty.
        if (menu.getSlot(1).getItem().isEmpty()) {
            gui.renderFakeItem(new ItemStack(DynamicRegister.KNOWLEDGE_CORE.get()), midX + 1, row3Y + 1);
            gui.fill(midX + 1, row3Y + 1, midX + 17, row3Y + 17, 0x99FFFFFF);
        }
        
        // Source toggle on right
        btnSource.setPosition(rightColX, row3Y);
        btnSource.setWidth(btnW);
    }
    
    @Override
    public void cleanup() {
        // The fields still hold the removed widgets afterwards; init removes them again and builds
        // new ones.
        if (withdrawBox != null) screen.removeWidgetPublic(withdrawBox);
        if (btnDepositAll != null) screen.removeWidgetPublic(btnDepositAll);
        if (btnWithdrawAll != null) screen.removeWidgetPublic(btnWithdrawAll);
        if (btnWithdraw != null) screen.removeWidgetPublic(btnWithdraw);
        if (btnVacuum != null) screen.removeWidgetPublic(btnVacuum);
        if (btnVacuumBox != null) screen.removeWidgetPublic(btnVacuumBox);
        if (btnSource != null) screen.removeWidgetPublic(btnSource);
    }
    
    /**
     * Make buttons visible/hidden based on current page
     */
    public void setWidgetsVisible(boolean visible) {
        // Only flips visibility; the widgets stay on the screen and keep their positions.
        if (withdrawBox != null) withdrawBox.visible = visible;
        if (btnDepositAll != null) btnDepositAll.visible = visible;
        if (btnWithdrawAll != null) btnWithdrawAll.visible = visible;
        if (btnWithdraw != null) btnWithdraw.visible = visible;
        if (btnVacuum != null) btnVacuum.visible = visible;
        if (btnVacuumBox != null) btnVacuumBox.visible = visible;
        if (btnSource != null) btnSource.visible = visible;
    }
}
