/*
 * Speeds up blocks around a player, choosing the work by the kind of tool that carries the
 * enchantment, and separately rolls for rare bonus drops. runTick is the entry point: it builds a
 * cube of positions centred on the player from a level-based range, handleTick reads the
 * random-tick gamerule, and tickArea passes every position to tickBlock. tickBlock sends swords to
 * spawners, axes to saplings, hoes to crops and kelp, and pickaxes or shovels to everything else.
 * Each block is handled either by running its block entity's ticker speed times or by rolling
 * random ticks. An on/off flag is kept in the stack's custom data under its own key.
 */
package net.sellemex.dynamicenchants.enchantment.custom;

import com.mojang.serialization.MapCodec;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import net.sellemex.dynamicenchants.DynamicEnchants;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantedItemInUse;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SpawnerBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public record TickarinoEnchant() implements EnchantmentEntityEffect {

    public static final MapCodec<TickarinoEnchant> CODEC = MapCodec.unit(TickarinoEnchant::new);
    private static final String NBT_TOGGLE_KEY = "dynamicenchants_tickorino_active";

    // Very rare bonus drops from stone, sand or dirt, depending on the tool
    public static void dropSecretItems (ServerLevel serverLevel, BlockPos pos, BlockState blockState, ItemStack enchantedItem) {
        RandomSource random = serverLevel.getRandom();

        // nextFloat returns a value in [0,1), so a drop happens only on a roll of 1e-05 or lower,
        // about once per 100,000 calls. The roll comes before any tool check, so other tools use
        // up the roll and get nothing.
        if (random.nextFloat() > 1e-05F) return;

        // The pickaxe and shovel checks are independent ifs rather than an else chain, so an item
        // in both tags goes through both branches.
        if (enchantedItem.is(ItemTags.PICKAXES)) {
            Item[] oreDrops = {Items.RAW_IRON, Items.RAW_GOLD, Items.RAW_COPPER, Items.COAL};

            if (blockState.is(BlockTags.BASE_STONE_OVERWORLD)) {
                var randomDrop = oreDrops[random.nextInt(oreDrops.length)];
                Block.popResource(serverLevel, pos, new ItemStack(randomDrop, 1));
            }
        }

        if (enchantedItem.is(ItemTags.SHOVELS)) {
            Item[] dirtDrops = {Items.WHEAT_SEEDS, Items.MELON_SEEDS, Items.PUMPKIN_SEEDS, Items.BEETROOT_SEEDS,
                    Items.CARROT, Items.POTATO};
            Item[] sandDrops = {Items.CLAY_BALL, Items.SUGAR_CANE, Items.CACTUS};

            // Sand is tested first, so a block in both the sand and dirt tags gets a sand drop.
            if (blockState.is(BlockTags.SAND)) {
                var randomDrop = sandDrops[random.nextInt(sandDrops.length)];
                Block.popResource(serverLevel, pos, new ItemStack(randomDrop, 1));
            }
            else if (blockState.is(BlockTags.DIRT)) {
                var randomDrop = dirtDrops[random.nextInt(dirtDrops.length)];
                Block.popResource(serverLevel, pos, new ItemStack(randomDrop, 1));
            }
        }
    }

    public static boolean isActive(net.minecraft.world.item.ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        var customData = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        if (customData == null) return false;
        net.minecraft.nbt.CompoundTag nbt = customData.copyTag();
        // An absent key reads as off and any non-zero byte reads as on. The key differs from the
        // magnet flag's, so both flags can sit on one stack independently.
        byte active = nbt.contains(NBT_TOGGLE_KEY) ? nbt.getByte(NBT_TOGGLE_KEY).orElse((byte)0) : 0;
        return active != 0;
    }

    public static boolean toggleActive(net.minecraft.world.item.ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        var customData = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        net.minecraft.nbt.CompoundTag nbt = (customData == null) ? new net.minecraft.nbt.CompoundTag() : customData.copyTag();
        byte active = nbt.contains(NBT_TOGGLE_KEY) ? nbt.getByte(NBT_TOGGLE_KEY).orElse((byte)0) : 0;
        boolean newState = (active == 0);
        nbt.putByte(NBT_TOGGLE_KEY, (byte) (newState ? 1 : 0));
        stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(nbt));
        return newState;
    }

    public static void setActive(net.minecraft.world.item.ItemStack stack, boolean on) {
        if (stack == null || stack.isEmpty()) return;
        var customData = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        net.minecraft.nbt.CompoundTag nbt = (customData == null) ? new net.minecraft.nbt.CompoundTag() : customData.copyTag();
        nbt.putByte(NBT_TOGGLE_KEY, (byte) (on ? 1 : 0));
        stack.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(nbt));
    }

    public static void runTick (ServerLevel serverLevel, ServerPlayer player, ItemStack enchantedItem, int level) {
        // Swords always use range 16, whatever the level. calculateArea returns (2r+1)^3
        // positions, for example 7^3 = 343 at level 1 and 33^3 = 35,937 for a sword, and every one
        // of them is visited on each call.
        var area = calculateArea(player.blockPosition(), getRange(level, enchantedItem.is(ItemTags.SWORDS)));
        handleTick(serverLevel, enchantedItem, area, getSpeed(level));
    }

    public static void handleTick (ServerLevel serverLevel, ItemStack enchantedItem, Set<BlockPos> tickableArea, int speed) {
        // The random-tick gamerule is read on every call, so a change to it takes effect on the
        // next run; tickRandom compares its rolls against this value.
        var rule = serverLevel.getGameRules().getInt(GameRules.RULE_RANDOMTICKING);

        tickArea(serverLevel, speed, enchantedItem, tickableArea, rule);
    }

    public static void tickArea (ServerLevel serverLevel, int speed, ItemStack enchantedItem, Set<BlockPos> area, int rule) {

        for (var pos : area) {
            tickBlock(serverLevel, pos, speed, enchantedItem, rule);
        }
    }

    public static void tickBlock (ServerLevel serverLevel, BlockPos pos, int speed, ItemStack enchantedItem, int rule) {
        var blockState = serverLevel.getBlockState(pos);
        var block = blockState.getBlock();

        // Air variants, water and lava return before any tool check, so the empty parts of the
        // cube cost only a block-state lookup.
        if (block == Blocks.AIR || block == Blocks.VOID_AIR || block == Blocks.CAVE_AIR || block == Blocks.LAVA || block == Blocks.WATER) return;

        // The tool branches below are independent ifs, so a stack in several tool tags runs every
        // matching branch on the same block.
        if (enchantedItem.is(ItemTags.SWORDS) && isSpawner(block)) {
            tickEntity(serverLevel, pos, blockState, speed);

        }

        if (enchantedItem.is(ItemTags.AXES) && isSapling(block)) {
            tickRandom(serverLevel, pos, speed, blockState, rule);
        }

        // isAny keeps pickaxes and shovels off spawners, saplings and crops, which belong to the
        // sword, axe and hoe branches. For all other blocks a block entity takes precedence, so a
        // block that has one and also ticks randomly only gets its ticker run.
        if ((enchantedItem.is(ItemTags.PICKAXES) || enchantedItem.is(ItemTags.SHOVELS)) && !isAny(block)) {
            if (serverLevel.getBlockEntity(pos) != null) {
                tickEntity(serverLevel, pos, blockState, speed);
            }
            else if (blockState.isRandomlyTicking()) {
                tickRandom(serverLevel, pos, speed, blockState, rule);
            }
        }

        if (enchantedItem.is(ItemTags.HOES)) {

            if (block == Blocks.KELP_PLANT) {
                var above = pos;

                // Walks up the column from this segment to the first block that is not a kelp
                // plant, looking for the KELP head at the top.
                while (serverLevel.getBlockState(above).is(Blocks.KELP_PLANT)) {
                    above = above.above();
                }

                var aboveState = serverLevel.getBlockState(above);

                if (aboveState.is(Blocks.KELP)) {
                    tickRandom(serverLevel, above, speed, aboveState, rule);
                    // Every KELP_PLANT segment in the area walks up to the same head, so a column
                    // with n plant segments inside the cube ticks its head n times per run.
                    return;
                }

                // When the column does not end in a KELP head, the plant segment itself is ticked
                // instead.
                tickRandom(serverLevel, pos, speed, blockState, rule);
            }

            else if (block == Blocks.KELP) {
                tickRandom(serverLevel, pos, speed, blockState, rule);
            }
            else if (isCrops(block)){
                tickRandom(serverLevel, pos, speed, blockState, rule);
            }
        }
    }

    public static boolean isAny(Block block) {
        return isSpawner(block) || isSapling(block) || isCrops(block);
    }

    public static boolean isSpawner (Block block) {
        return block instanceof SpawnerBlock;
    }

    public static boolean isSapling (Block block) {
        // Bamboo, bamboo shoots and cactus count as saplings here, so only axes speed them up;
        // hoes don't match them and isAny keeps pickaxes and shovels off them.
        return block instanceof SaplingBlock || block == Blocks.BAMBOO || block == Blocks.BAMBOO_SAPLING
                || block == Blocks.CACTUS;
    }

    public static boolean isCrops (Block block) {
        // Kelp and kelp plant are listed so that pickaxes and shovels skip them; hoes test for
        // both kelp blocks before they reach isCrops.
        return block instanceof CropBlock || block == Blocks.SUGAR_CANE || block == Blocks.PUMPKIN_STEM ||
                block == Blocks.MELON_STEM || block == Blocks.NETHER_WART || block == Blocks.KELP_PLANT
                || block == Blocks.KELP;
    }

    /**
     * The raw cast lets the block entity's own type be passed where getTicker expects a matching
     * type parameter, which yields a ticker typed for BlockEntity.
     */
    @SuppressWarnings("unchecked")
    public static void tickEntity (ServerLevel serverLevel, BlockPos pos, BlockState state, int speed) {
        var blockEntity = serverLevel.getBlockEntity(pos);

        if (blockEntity != null) {
            // A spawner has its nearby-entity cap raised before the extra ticks run, so the
            // sped-up spawning is less likely to stop at the cap.
            if (blockEntity instanceof SpawnerBlockEntity spawnerBlockEntity) {
                boostSpawner(spawnerBlockEntity);
            }

            BlockEntityTicker<BlockEntity> ticker = state.getTicker(serverLevel, (BlockEntityType<BlockEntity>) blockEntity.getType());

            // getTicker gives null when the block has no ticker for this block entity, and in that
            // case nothing runs.
            if (ticker == null) return;

            // Runs the ticker speed times in one call, e.g. 324 times at level 4. Each pass reads
            // the state again, since a tick may change it (a furnace lighting up).
            for (int i = 0; i < speed; i++) {
                    ticker.tick(serverLevel, pos, serverLevel.getBlockState(pos), blockEntity);
            }
        }
    }

    /**
     * Cached reflective handle to BaseSpawner's maxNearbyEntities. It is looked up on the first
     * boost and shared by all later calls; if the lookup throws it stays null, so the next boost
     * tries again.
     */
    private static Field maxNearbyEntitiesField = null;

    private static void boostSpawner (SpawnerBlockEntity spawnerBlockEntity) {
        try {

            if (maxNearbyEntitiesField == null) {
                maxNearbyEntitiesField = BaseSpawner.class.getDeclaredField("maxNearbyEntities");
                maxNearbyEntitiesField.setAccessible(true);
            }

            BaseSpawner spawner = spawnerBlockEntity.getSpawner();

            int currentMax = maxNearbyEntitiesField.getInt(spawner);

            // The cap is only raised to 32, never lowered, so a spawner already set above 32 keeps
            // its value.
            if (currentMax < 32) {
                maxNearbyEntitiesField.setInt(spawner, 32);
            }
        }

        catch (Exception e) {
            // Any reflection failure is logged with its message and swallowed, so the ticking that
            // follows in tickEntity still runs.
            DynamicEnchants.LOGGER.error("Failed to boost spawner: {}", e.getMessage());
        }
    }

    public static void tickRandom(ServerLevel serverLevel, BlockPos pos, int speed, BlockState blockState, int rule) {
        // Each pass ticks when nextInt(chance) is below the gamerule value. With the gamerule at
        // 3: speed 4 gives chance 4096/16 = 256, so there are 4 passes at 3/256 each. Speed 36
        // gives 4096/144 = 28 by integer division. Speed 324 or 330 gives 3, and nextInt(3) is
        // always below 3, so every pass ticks. A gamerule of 0 means no pass ever ticks.
        var chance = Mth.clamp(4096 / (speed * 4), 1, 4096);

        for (int i = 0; i < speed; i++) {
             if (serverLevel.getRandom().nextInt(chance) < rule) {
                 blockState.randomTick(serverLevel, pos, serverLevel.getRandom());
             }
        }
    }

    /**
     * Every offset gives a distinct position, so the set keeps all of them: a cube with side
     * 2·rad+1. A rad of 0 yields only the centre.
     */
    public static Set<BlockPos> calculateArea(BlockPos pos, int rad) {
        Set<BlockPos> area = new HashSet<>();

        for (int i = -rad; i <= rad; i++) {
            for (int j = -rad; j <= rad; j++) {
                for (int k = -rad; k <= rad; k++) {
                    area.add(pos.offset(i, j, k));
                }
            }
        }

        return area;
    }

    private static int getSpeed(int enchantLevel) {

        // Levels 5 to 9 share speed 330. Levels 2 to 4 triple each step (36, 108, 324), and level
        // 1, 0, negatives or anything above 9 fall to the default of 4.
        if (enchantLevel >= 5 && enchantLevel <= 9) {
            return 330;
        }

        return switch (enchantLevel) {
            case 2 -> 36;
            case 3 -> 108;
            case 4 -> 324;
            default -> 4;
        };
    }

    private static int getRange(int enchantLevel, boolean sword) {

        if (sword) {
            return 16;
        }

        // Ranges for tools other than swords: 5 at level 2, 7 at level 3, 9 from level 4 through
        // 9, and 3 for level 1 or any other level.
        if (enchantLevel >= 5 && enchantLevel <= 9) {
            return 9;
        }

        return switch (enchantLevel) {
            case 2 -> 5;
            case 3 -> 7;
            case 4 -> 9;
            default -> 3;
        };
    }



    @Override
    public MapCodec<? extends EnchantmentEntityEffect> codec() {
        return CODEC;
    }

    @Override
    public void apply(ServerLevel serverLevel, int i, EnchantedItemInUse enchantedItemInUse, Entity entity, Vec3 vec3) {

    }
}
