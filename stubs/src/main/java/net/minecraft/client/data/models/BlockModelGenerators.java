// Stand-in for Minecraft's BlockModelGenerators: block state definitions and block models this mod uses.
package net.minecraft.client.data.models;

import com.google.gson.JsonObject;

import net.minecraft.client.data.models.model.ModelLocationUtils;
import net.minecraft.client.data.models.model.ModelTemplates;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BlockModelGenerators {
    private final ModelProvider.Output output;
    private final ItemModelGenerators items;

    public BlockModelGenerators(ModelProvider.Output output) {
        this.output = output;
        this.items = new ItemModelGenerators(output);
    }

    /** Cube with one texture ns:block/<path> on all sides, single variant. */
    public void createTrivialCube(Block block) {
        ResourceLocation model = ModelLocationUtils.getModelLocation(block);
        output.model(model, ModelTemplates.CUBE_ALL.create(model));
        JsonObject variants = new JsonObject();
        variants.add("", variant(model, 0));
        output.blockState(block, variants);
    }

    /** Uses the block's existing model, turned by its horizontal facing (north 0, east 90, south 180, west 270). */
    public void createNonTemplateHorizontalBlock(Block block) {
        if (!block.defaultBlockState().hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            throw new IllegalStateException("Block " + block + " has no horizontal facing property");
        }
        ResourceLocation model = ModelLocationUtils.getModelLocation(block);
        JsonObject variants = new JsonObject();
        String[] facings = {"north", "east", "south", "west"};
        for (int i = 0; i < facings.length; i++) {
            variants.add("facing=" + facings[i], variant(model, i * 90));
        }
        output.blockState(block, variants);
    }

    public void registerSimpleItemModel(Block block, ResourceLocation model) {
        output.itemModel(block.asItem(), model);
    }

    /** Standing and hanging lantern models (texture ns:block/<path>), a hanging=false/true state and a flat item. */
    public void createLantern(Block block) {
        ResourceLocation texture = ModelLocationUtils.getModelLocation(block);
        ResourceLocation hanging = ModelLocationUtils.getModelLocation(block, "_hanging");
        output.model(texture, ModelTemplates.LANTERN.create(texture));
        output.model(hanging, ModelTemplates.HANGING_LANTERN.create(texture));
        JsonObject variants = new JsonObject();
        variants.add("hanging=false", variant(texture, 0));
        variants.add("hanging=true", variant(hanging, 0));
        output.blockState(block, variants);
        items.generateFlatItem(block.asItem(), ModelTemplates.FLAT_ITEM);
    }

    private static JsonObject variant(ResourceLocation model, int yRotation) {
        JsonObject json = new JsonObject();
        json.addProperty("model", model.toString());
        if (yRotation != 0) {
            json.addProperty("y", yRotation);
        }
        return json;
    }
}
