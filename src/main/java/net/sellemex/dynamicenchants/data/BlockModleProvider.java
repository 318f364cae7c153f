/*
 * Generates block states plus block and item model files for the mod's blocks and items. The
 * magnet nullifier gets a plain cube. The lectern gets only a blockstate, rotated by horizontal
 * facing, which points at a model at the block's own location, and its item reuses that model. The
 * lantern gets the vanilla-style standing and hanging variants. Each remaining item gets a flat 2D
 * model. The `blockModels` generators write blockstates and block models, while `itemModels`
 * writes item models.
 */
package net.sellemex.dynamicenchants.data;

import net.sellemex.dynamicenchants.registers.DynamicRegister;
import net.minecraft.client.data.models.BlockModelGenerators;
import net.minecraft.client.data.models.ItemModelGenerators;
import net.minecraft.client.data.models.ModelProvider;
import net.minecraft.client.data.models.model.ModelLocationUtils;
import net.minecraft.client.data.models.model.ModelTemplates;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class BlockModleProvider extends ModelProvider {

    public BlockModleProvider(PackOutput output, String modid) {
        super(output, modid);
    }

    @Override
    protected void registerModels(BlockModelGenerators blockModels, ItemModelGenerators itemModels) {
        // One texture is used on all six faces.
        blockModels.createTrivialCube(DynamicRegister.MAGNET_NULLIFIER.get());
        Block lectern = DynamicRegister.LECTERN_OF_WISDOM.get();
        // Writes no block model of its own; the referenced model file has to exist in the
        // resources.
        blockModels.createNonTemplateHorizontalBlock(lectern);
        // Points the lectern item at the block model instead of generating a flat icon.
        blockModels.registerSimpleItemModel(lectern, ModelLocationUtils.getModelLocation(lectern));
        itemModels.generateFlatItem(DynamicRegister.GRINDSTONE_CORE.get(), ModelTemplates.FLAT_ITEM);
        itemModels.generateFlatItem(DynamicRegister.KNOWLEDGE_CORE.get(), ModelTemplates.FLAT_ITEM);
        itemModels.generateFlatItem(DynamicRegister.SELECTION_CORE.get(), ModelTemplates.FLAT_ITEM);
        itemModels.generateFlatItem(DynamicRegister.XP_CORE.get(), ModelTemplates.FLAT_ITEM);
        itemModels.generateFlatItem(DynamicRegister.ANVIL_CORE.get(), ModelTemplates.FLAT_ITEM);
        itemModels.generateFlatItem(DynamicRegister.OP_CORE.get(), ModelTemplates.FLAT_ITEM);
        itemModels.generateFlatItem(DynamicRegister.EMPTY_JAR.get(), ModelTemplates.FLAT_ITEM);
        itemModels.generateFlatItem(DynamicRegister.EXPERIENCE_JAR.get(), ModelTemplates.FLAT_ITEM);
        // The handheld template makes this item render held like a tool in the hand.
        itemModels.generateFlatItem(DynamicRegister.SOUL_CAGE_BREAKER.get(), ModelTemplates.FLAT_HANDHELD_ITEM);
        // Produces both the standing and the hanging lantern states from one call.
        blockModels.createLantern(DynamicRegister.LANTERN_OF_SOULS.get());
        itemModels.generateFlatItem(DynamicRegister.REPAIR_CORE.get(), ModelTemplates.FLAT_ITEM);
    }
}
