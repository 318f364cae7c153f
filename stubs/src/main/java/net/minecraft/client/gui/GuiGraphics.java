// Stand-in for Minecraft's GuiGraphics: draws nothing, but records the text, tooltips and items a screen asks it to draw.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphics {
    /** A piece of text drawn at x/y (after the pose's translation/scale) in color. */
    public record DrawnString(String text, int x, int y, int color) {
    }

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<DrawnString> strings = new ArrayList<>();
    private final List<List<String>> tooltips = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();
    private final List<ResourceLocation> sprites = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Every string drawn so far, tooltip lines included, in drawing order. */
    public List<String> drawnStrings() {
        return strings.stream().map(DrawnString::text).toList();
    }

    public List<DrawnString> drawnStringsAt() {
        return strings;
    }

    public List<List<String>> drawnTooltips() {
        return tooltips;
    }

    public List<ItemStack> drawnItems() {
        return items;
    }

    /** Every sprite drawn with blitSprite, in drawing order. */
    public List<ResourceLocation> drawnSprites() {
        return sprites;
    }

    private void record(String text, int x, int y, int color) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        strings.add(new DrawnString(text, Math.round(p.x), Math.round(p.y), color));
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            record(text, x, y, color);
        }
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        record(text.getString(), x, y, color);
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        record(text.getString(), x, y, color);
    }

    public void renderTooltip(Font font, List<ClientTooltipComponent> lines, int x, int y, ClientTooltipPositioner positioner,
            @Nullable ResourceLocation background, ItemStack stack) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String text = lines.get(i).text().getString();
            texts.add(text);
            // The positioner and background are ignored. Line i lands at x+12, y-12+i*9 with the
            // stub font, without the shifting that keeps Minecraft's tooltips on screen.
            record(text, x + 12, y - 12 + i * font.lineHeight, -1);
        }
        tooltips.add(texts);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
    }

    public void fill(RenderPipeline pipeline, int x0, int y0, int x1, int y1, int argb) {
    }

    public void blit(RenderPipeline pipeline, ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    public void blitSprite(RenderPipeline pipeline, ResourceLocation sprite, int x, int y, int width, int height) {
        sprites.add(sprite);
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }
}
