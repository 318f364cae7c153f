// Stand-in for Minecraft's Ingredient: an item set (ids or #tag) or a NeoForge custom ingredient, with its JSON codec.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.RegistryHolderCodecs;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Unlike Minecraft's Ingredient, there is no equals or hashCode, so two ingredients over the same
 * items are equal only when they are one object, and there is no way to list the matching items.
 */
public final class Ingredient implements Predicate<ItemStack> {
    private static final String TYPE_KEY = "neoforge:ingredient_type";
    private static final Codec<HolderSet<Item>> SET_CODEC = RegistryHolderCodecs.holderSet(Registries.ITEM);

    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient input) {
            if (input.custom == null) return SET_CODEC.encodeStart(ops, input.values);
            IngredientType<ICustomIngredient> type = (IngredientType<ICustomIngredient>) input.custom.getType();
            ResourceLocation id = types().getKey(type);
            if (id == null) return DataResult.error(() -> "Unregistered ingredient type " + type);
            Map<String, T> map = new LinkedHashMap<>();
            map.put(TYPE_KEY, ops.createString(id.toString()));
            return type.codec().encode(input.custom, ops, map).map(ops::createMap);
        }

        @Override
        public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
            DataResult<Map<String, T>> map = ops.getMap(input);
            if (map.isSuccess() && map.getOrThrow().containsKey(TYPE_KEY)) {
                return ops.getStringValue(map.getOrThrow().get(TYPE_KEY)).flatMap(id -> {
                    IngredientType<?> type = types().getValue(ResourceLocation.parse(id));
                    if (type == null) return DataResult.error(() -> "Unknown ingredient type " + id);
                    MapCodec<? extends ICustomIngredient> codec = type.codec();
                    return codec.decode(ops, map.getOrThrow()).map(c -> new Ingredient(c));
                });
            }
            return SET_CODEC.parse(ops, input).map(Ingredient::new);
        }
    };

    private final HolderSet<Item> values;
    @Nullable private final ICustomIngredient custom;

    private Ingredient(HolderSet<Item> values) {
        this.values = values;
        this.custom = null;
    }

    public Ingredient(ICustomIngredient custom) {
        this.values = null;
        this.custom = custom;
    }

    private static MappedRegistry<IngredientType<?>> types() {
        return BuiltInRegistries.byKey(NeoForgeRegistries.Keys.INGREDIENT_TYPES);
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(HolderSet.direct(Arrays.stream(items).map(i -> (Holder<Item>) i.asItem().builtInRegistryHolder()).toList()));
    }

    public static Ingredient of(HolderSet<Item> items) { return new Ingredient(items); }

    @Override
    public boolean test(ItemStack stack) {
        return custom != null ? custom.test(stack) : !stack.isEmpty() && values.contains(stack.getItemHolder());
    }

    @Override
    public String toString() { return "Ingredient{" + (custom != null ? custom : values) + "}"; }
}
