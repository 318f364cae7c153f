// Stand-in for Minecraft's BlockBehaviour: only what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

/** The overridable behaviour of a block; BlockState forwards to these. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    public abstract Item asItem();

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return properties.isRandomlyTicking;
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /**
     * What breaking drops: the roll of the block's loot table (data/<ns>/loot_table/blocks/<block>.json; none loaded
     * means no drops). The stand-in ships no vanilla tables, so a vanilla block without one drops its own item
     * (nothing for air, blocks without an item and noLootTable blocks).
     */
    protected List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
            @Nullable Entity breaker, ItemStack tool) {
        if (properties.noLootTable || state.isAir()) return List.of();
        LootTable table = properties.id == null ? LootTable.EMPTY : level.getServer().reloadableRegistries().getLootTable(
                ResourceKey.create(Registries.LOOT_TABLE, properties.id.location().withPrefix("blocks/")));
        boolean vanilla = properties.id == null || properties.id.location().getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE);
        // The loot roll gets no origin, block state, tool or breaker, because the arguments are
        // not passed on. Minecraft's block loot context supplies these.
        if (table != LootTable.EMPTY || !vanilla) return table.getRandomItems(new LootParams.Builder(level).create(LootContextParamSets.BLOCK));
        Item item = asItem();
        return item == null || item == Items.AIR ? List.of() : List.of(new ItemStack(item));
    }

    public static class Properties {
        @Nullable
        ResourceKey<Block> id;
        boolean isAir;
        boolean canOcclude = true;
        boolean hasCollision = true;
        boolean isRandomlyTicking;
        boolean noLootTable;
        ToIntFunction<BlockState> lightEmission = s -> 0;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        @Nullable
        public ResourceKey<Block> id() {
            return id;
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        public Properties noCollission() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        public Properties dynamicShape() {
            return this;
        }

        /**
         * Ignored here. Minecraft stores the destroy time and the explosion resistance.
         */
        public Properties strength(float destroyTime, float explosionResistance) {
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties randomTicks() {
            isRandomlyTicking = true;
            return this;
        }

        public Properties air() {
            isAir = true;
            return this;
        }

        /**
         * A no-op here. In Minecraft it marks blocks that placing another block may overwrite.
         */
        public Properties replaceable() {
            return this;
        }

        public Properties noLootTable() {
            noLootTable = true;
            return this;
        }

        /**
         * A no-op here. In Minecraft it makes drops depend on breaking the block with the right
         * tool.
         */
        public Properties requiresCorrectToolForDrops() {
            return this;
        }

        public boolean isAir() {
            return isAir;
        }

        public boolean isSolidRender() {
            // Minecraft tests whether the state's occlusion shape is a full cube. Here any block
            // that occludes, collides and is not air counts, whatever its shape.
            return canOcclude && hasCollision && !isAir;
        }

        public int lightEmission(BlockState state) {
            return lightEmission.applyAsInt(state);
        }
    }
}
