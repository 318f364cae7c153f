// Stand-in for NeoForge's ConfigurationScreen: the generic config screen of a mod (lists its config files; closing goes back).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, title, 8, 8, -1, true);
        int y = 24;
        // Only each config's file name is drawn as plain text, with no buttons to open or edit it,
        // unlike NeoForge's screen, which lists editable config sections.
        for (ModConfig config : mod.getConfigs()) {
            graphics.drawString(font, config.getFileName(), 8, y, -1, true);
            y += font.lineHeight;
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
