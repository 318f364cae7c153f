// Stand-in for Minecraft's ItemModelGenerators: flat item models and their item definitions.
package net.minecraft.client.data.models;

import net.minecraft.client.data.models.model.ModelLocationUtils;
import net.minecraft.client.data.models.model.ModelTemplate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemModelGenerators {
    private final ModelProvider.Output output;

    public ItemModelGenerators(ModelProvider.Output output) {
        this.output = output;
    }

    /** Model ns:item/<path> from the template with texture ns:item/<path>; the item definition points at it. */
    public void generateFlatItem(Item item, ModelTemplate template) {
        ResourceLocation model = ModelLocationUtils.getModelLocation(item);
        output.model(model, template.create(model));
        output.itemModel(item, model);
    }
}
