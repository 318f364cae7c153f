// Stand-in for Minecraft's ThrownItemRenderer: the renderer type for thrown item entities (nothing is drawn).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T, Object> {
    public ThrownItemRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
