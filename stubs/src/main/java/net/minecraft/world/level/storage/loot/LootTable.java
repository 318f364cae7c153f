// Stand-in for Minecraft's LootTable: a table's pools, read from data/<ns>/loot_table/*.json and rolled for drops.
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    /**
     * Only pools are read; table-level functions, which Minecraft applies to drops, are ignored.
     */
    public static final Codec<LootTable> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            LootPool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter(t -> t.pools)).apply(i, LootTable::new));

    private final List<LootPool> pools;

    private LootTable(List<LootPool> pools) {
        this.pools = pools;
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> items = new ArrayList<>();
        for (LootPool pool : pools) pool.addRandomItems(items::add, params);
        return items;
    }
}
