// Stand-in for Minecraft's LootPool: rolls of minecraft:item entries, kept by minecraft:survives_explosion conditions only.
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootPool {
    private static final Codec<Item> ITEM_ENTRY = RecordCodecBuilder.create(i -> i.group(
            kind("minecraft:item").fieldOf("type").forGetter(item -> "minecraft:item"),
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("name").forGetter(item -> item)).apply(i, (type, item) -> item));
    // Nothing explodes in the stand-in, so a survives_explosion condition always passes.
    private static final Codec<String> SURVIVES_EXPLOSION = kind("minecraft:survives_explosion").fieldOf("condition").codec();
    /**
     * Rolls must be a plain integer here, not a number provider as in Minecraft.
     */
    public static final Codec<LootPool> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("rolls").forGetter(p -> p.rolls),
            ITEM_ENTRY.listOf().fieldOf("entries").forGetter(p -> p.entries),
            SURVIVES_EXPLOSION.listOf().optionalFieldOf("conditions", List.of()).forGetter(p -> p.conditions)).apply(i, LootPool::new));

    private final int rolls;
    private final List<Item> entries;
    private final List<String> conditions;

    private LootPool(int rolls, List<Item> entries, List<String> conditions) {
        this.rolls = rolls;
        this.entries = entries;
        this.conditions = conditions;
    }

    private static Codec<String> kind(String id) {
        return Codec.STRING.validate(s -> s.equals(id) ? DataResult.success(s) : DataResult.error(() -> "Unsupported loot kind " + s));
    }

    /** Each roll adds one of the entries' items, picked at random. */
    public void addRandomItems(Consumer<ItemStack> output, LootParams params) {
        for (int r = 0; r < rolls && !entries.isEmpty(); r++) {
            // Entry weights are ignored, so picks are uniform instead of weighted as in Minecraft.
            output.accept(new ItemStack(entries.get(params.getLevel().getRandom().nextInt(entries.size()))));
        }
    }
}
