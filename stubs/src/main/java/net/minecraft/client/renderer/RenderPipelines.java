// Stand-in for Minecraft's RenderPipelines: the pipeline handles GUI drawing names.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class RenderPipelines {
    public static final RenderPipeline GUI = new RenderPipeline("minecraft:pipeline/gui");
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("minecraft:pipeline/gui_textured");
}
