package net.sellemex.dynamicenchants.blocks.lectern.pages;

import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomBlockEntity;
import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomMenu;
import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomScreen;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Base class for all lectern pages
 * Provides common functionality and structure for each page
 */
public abstract class LecternPage implements ITabPage {
    
    protected final LecternOfWisdomScreen screen;
    protected final Minecraft minecraft;
    protected final LecternOfWisdomMenu menu;
    
    protected LecternPage(LecternOfWisdomScreen screen) {
        this.screen = screen;
        this.minecraft = Minecraft.getInstance();
        this.menu = screen.getMenu();
    }
    
    /**
     * Get the screen's font renderer
     */
    protected Font getFont() {
        return screen.getFontPublic();
    }
    
    @Override
    public void init() {
        // Override in subclasses to initialize page-specific widgets
    }
    
    @Override
    public void tick() {
        // Override in subclasses for page-specific tick logic
    }
    
    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick,
                      int leftPos, int topPos, int imageWidth, int imageHeight) {
        // Override in subclasses to render page-specific content
    }
    
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }
    
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }
    
    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        return false;
    }
    
    @Override
    public void cleanup() {
        // Override in subclasses to clean up widgets when page is not visible
    }
    
    /**
     * Helper method to render the armor wing on the left side
     */
    protected void renderArmorWing(GuiGraphics gui, int leftPos, int topPos) {
        int extW = 22;
        int innerH = 76;
        
        // Left wing
        int wingX = leftPos - extW;
        int wingY = topPos + 6;
        // The panel fill is drawn first, then light top and left edges and dark bottom and right
        // edges over it for a bevelled look.
        gui.fill(wingX, wingY, wingX + extW, wingY + innerH, 0xFFC6C6C6);
        gui.fill(wingX, wingY, wingX + extW, wingY + 1, 0xFFFFFFFF);
        gui.fill(wingX, wingY, wingX + 1, wingY + innerH, 0xFFFFFFFF);
        gui.fill(wingX, wingY + innerH - 1, wingX + extW, wingY + innerH, 0xFF555555);
        gui.fill(wingX + extW - 1, wingY, wingX + extW, wingY + innerH, 0xFF555555);
        
        // Armor slot backgrounds and ghost icons for left side
        ResourceLocation[] ghosts = new ResourceLocation[] {
            InventoryMenu.EMPTY_ARMOR_SLOT_HELMET,
            InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE,
            InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS,
            InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS
        };
        for (int i = 0; i < 4; i++) {
            int sx = wingX + 2;
            // Slots are 18 px apart, so four of them fill 72 px of the 76-px wing, with 2 px left
            // above and below.
            int sy = wingY + 2 + i * 18;
            screen.drawSlotBackground(gui, sx, sy);
            // Menu slots 212 to 215 (the armour slots) are read in the same helmet-to-boots order
            // as the ghosts array. A ghost shows only while its slot is empty.
            if (screen.getMenu().getSlot(212 + i).getItem().isEmpty()) {
                gui.blitSprite(RenderPipelines.GUI_TEXTURED, ghosts[i], sx + 1, sy + 1, 16, 16);
            }
        }
    }
    
    /**
     * Helper to render a slot
     */
    protected void renderSlot(GuiGraphics gui, int x, int y) {
        screen.renderSlotPublic(gui, x, y);
    }
    
    /**
     * Helper to check if player can afford XP cost
     */
    protected boolean canAfford(int cost) {
        // Without a client player there is nothing to pay with, so nothing is affordable.
        if (minecraft.player == null) return false;
        // Creative players can always afford any cost. This is checked before the cost itself.
        if (minecraft.player.getAbilities().instabuild) return true;
        if (cost <= 0) return true;
        
        // Player XP is the XP for the current level plus the fraction of the next level, summed as
        // long. For example, progress 0.5 toward a 100-XP level adds 50, and the float product is
        // truncated.
        long playerXp = (long) Utils.getXpForLevel(minecraft.player.experienceLevel) + (long) (minecraft.player.experienceProgress * Utils.getXpNeededForNextLevel(minecraft.player.experienceLevel));
        long storedXp = menu.getStoredXp();
        LecternOfWisdomBlockEntity.XpSourceMode mode = menu.getXpSourceMode();
        
        long totalAvailableXp = 0;
        // The available XP depends on where the menu draws from. A mode not listed here leaves the
        // total at 0, so a positive cost fails.
        switch (mode) {
            case PLAYER:
                totalAvailableXp = playerXp;
                break;
            case TANK:
                totalAvailableXp = storedXp;
                break;
            case MIXED:
                totalAvailableXp = storedXp + playerXp;
                break;
        }
        
        return totalAvailableXp >= cost;
    }
}
