/*
 * A recipe ingredient that matches a stack by one item or an item tag, and also requires each
 * listed enchantment at or above a minimum level. The map codec reads optional "tag" and "item"
 * fields and an "enchantments" map that defaults to empty. The stream codec reuses that codec with
 * registry access for network sync. test does the matching. display and items list the candidate
 * items for recipe viewers, and both check the tag before the item.
 */
package net.sellemex.dynamicenchants.recipe.ingredient;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

public class MinEnchantedIngredient implements ICustomIngredient {

    /**
     * Null when the "tag" field is absent. Both tag and item may be set, and then a match on
     * either one is enough in test.
     */
    private final TagKey<Item> tag;
    private final Item item;
    /**
     * Maps each enchantment to its minimum level. It is empty when the field is omitted, and then
     * every stack that passes the item or tag check matches.
     */
    private final Map<Holder<Enchantment>, Integer> enchantments;
    /**
     * The getters wrap null fields in Optional so that absent values stay omitted when the
     * ingredient is encoded again.
     */
    public static final MapCodec<MinEnchantedIngredient> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            TagKey.codec(Registries.ITEM).optionalFieldOf("tag").forGetter(e -> Optional.ofNullable(e.tag)),
            BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("item").forGetter(e -> Optional.ofNullable(e.item)),
            Codec.unboundedMap(Enchantment.CODEC, Codec.INT)
                    .optionalFieldOf("enchantments", Map.of())
                    .forGetter(e -> e.enchantments))
            .apply(instance, MinEnchantedIngredient::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, MinEnchantedIngredient> STREAM_CODEC = ByteBufCodecs
            .fromCodecWithRegistries(CODEC.codec());

    @Override
    public SlotDisplay display() {
        Stream<ItemStack> stacksToShow;

        // The tag wins over the item here, so when both are set only the tag's items are shown.
        if (tag != null) {
            stacksToShow = BuiltInRegistries.ITEM.get(tag).map(
                    namedTag -> namedTag.stream()
                            .map(ItemStack::new))
                    .orElse(Stream.empty());
        } else if (item != null) {
            stacksToShow = Stream.of(new ItemStack(this.item));
        } else {
            return SlotDisplay.Empty.INSTANCE;
        }

        List<SlotDisplay> displays = stacksToShow.map(stack -> {
            // Each shown stack gets every required enchantment at exactly its minimum level, so
            // viewers display the lowest stack that qualifies.
            enchantments.forEach(stack::enchant);
            return (SlotDisplay) new SlotDisplay.ItemStackSlotDisplay(stack);
        }).toList();
        // A tag that is missing or has no entries yields Empty. A single stack is returned
        // directly rather than wrapped in a one-element Composite.
        if (displays.isEmpty())
            return SlotDisplay.Empty.INSTANCE;
        if (displays.size() == 1)
            return displays.get(0);
        else
            return new SlotDisplay.Composite(displays);
    }

    public MinEnchantedIngredient(Optional<TagKey<Item>> itemTagKey, Optional<Item> item,
            Map<Holder<Enchantment>, Integer> enchantments) {
        this.tag = itemTagKey.orElse(null);
        this.item = item.orElse(null);
        this.enchantments = enchantments;
    }

    @Override
    public boolean test(ItemStack input) {

        // When both tag and item are null, neither flag can be true, so test returns false
        // whatever the enchantments are.
        boolean matchesItem = item != null && input.is(item);
        boolean matchesTag = tag != null && input.is(tag);

        boolean matchesEnchantments = enchantmentMatch(input);

        return (matchesItem || matchesTag) && (matchesEnchantments);
    }

    @Override
    public boolean isSimple() {
        // Not simple, because a match depends on the stack's enchantment data and not only on its
        // item.
        return false;
    }

    @Override
    public IngredientType<?> getType() {
        return DynamicIngredients.MIN_ENCHANTED.get();
    }

    @Override
    public Stream<Holder<Item>> items() {
        if (tag != null) {
            return BuiltInRegistries.ITEM.getOrThrow(tag)
                    .stream();
        }
        if (item != null) {
            return Stream.of(item.builtInRegistryHolder());
        }
        return Stream.empty();
    }

    private boolean enchantmentMatch(ItemStack stack) {
        // This reads the component crafting uses, which for enchanted books is the stored
        // enchantments rather than the applied ones.
        ItemEnchantments existingEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);

        return enchantments.entrySet().stream().allMatch(entry -> {
            Holder<Enchantment> enchantment = entry.getKey();
            int requiredLevel = entry.getValue();
            // An enchantment the stack lacks reads as level 0. With Sharpness 3 required, a stack
            // with Sharpness 4 passes, and a stack without Sharpness fails because 0 < 3.
            int stackLevel = existingEnchantments.getLevel(enchantment);

            return stackLevel >= requiredLevel;
        });
    }
}
