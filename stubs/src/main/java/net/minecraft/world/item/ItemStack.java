// Stand-in for Minecraft's ItemStack: item, count and data components (enchantments, damage, name, custom data...).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's ItemStack, components are one plain map of values set on this stack, with no
 * layer of the item's default components behind it, so equality and the codec see just what was
 * set, and item defaults come in only through fallbacks such as those in getMaxStackSize and
 * getMaxDamage.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());
    /** {"id": item, "count": n (default 1), "components": {"minecraft:damage": 3, ...}}; empty stacks are rejected. */
    public static final Codec<ItemStack> CODEC = codec(false);
    /** As CODEC, but an empty stack is written and read as {}. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = codec(true);

    @Nullable private final Item item;
    private int count;
    final Map<DataComponentType<?>, Object> components;

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this(item.asItem(), count, new LinkedHashMap<>()); }
    public ItemStack(Holder<Item> item) { this(item.value(), 1); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return isSameItem(a, b) && a.components.equals(b.components);
    }
    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Holder<Item> getItemHolder() { return getItem().builtInRegistryHolder(); }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { grow(-amount); }
    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, getItem().getDefaultMaxStackSize()); }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack out = copyWithCount(n);
        shrink(n);
        return out;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }
    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components));
    }

    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return getItemHolder().is(tag); }
    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }

    /**
     * A component not set on this stack gives null even when the item defines it, unlike
     * Minecraft, whose get falls back to the item's defaults.
     */
    @SuppressWarnings("unchecked")
    @Nullable public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }
    /**
     * Minecraft drops a value from the patch whenever it equals the item's own default; here only
     * null, a zero DAMAGE or REPAIR_COST and empty enchantments are dropped, so other default
     * values stay stored.
     */
    @Nullable public <T> T set(DataComponentType<T> type, @Nullable T value) {
        if (this == EMPTY) return null;
        // Values equal to the item's default are kept out of the patch, so equal stacks compare equal.
        boolean isDefault = value == null || Integer.valueOf(0).equals(value) && (type == DataComponents.DAMAGE || type == DataComponents.REPAIR_COST)
                || value == ItemEnchantments.EMPTY || value instanceof ItemEnchantments e && e.isEmpty();
        @SuppressWarnings("unchecked") T old = (T) (isDefault ? components.remove(type) : components.put(type, value));
        return old;
    }

    public boolean isEnchanted() { return !getTagEnchantments().isEmpty(); }
    public boolean isEnchantable() { return getItem().isEnchantable(this) && !isEnchanted() && !is(Items.ENCHANTED_BOOK); }
    public ItemEnchantments getTagEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }
    public int getEnchantmentLevel(Holder<Enchantment> enchantment) { return getTagEnchantments().getLevel(enchantment); }
    public void enchant(Holder<Enchantment> enchantment, int level) {
        DataComponentType<ItemEnchantments> type = is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(getOrDefault(type, ItemEnchantments.EMPTY));
        mutable.upgrade(enchantment, level);
        set(type, mutable.toImmutable());
    }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, getItem().getMaxDamage()); }
    public boolean isDamageableItem() { return getMaxDamage() > 0 && !isEmpty(); }
    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }
    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }
    public void setDamageValue(int damage) {
        if (isDamageableItem()) set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    /**
     * The slot is ignored and the full amount is applied; Minecraft damages only on the server,
     * lets Unbreaking reduce the amount and tells the entity when its equipped item breaks.
     */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || amount <= 0) return;
        if (entity instanceof Player player && player.getAbilities().instabuild) return;
        int damage = getOrDefault(DataComponents.DAMAGE, 0) + amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            set(DataComponents.DAMAGE, 0);
        } else {
            set(DataComponents.DAMAGE, damage);
        }
    }

    public boolean isValidRepairItem(ItemStack repair) { return getItem().isValidRepairItem(this, repair); }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : Component.translatable(getItem().getDescriptionId());
    }

    public boolean isBarVisible() { return isDamaged(); }
    public int getBarWidth() { return Math.round(13.0F - getDamageValue() * 13.0F / getMaxDamage()); }
    public int getBarColor() {
        float left = Math.max(0.0F, (getMaxDamage() - (float) getDamageValue()) / getMaxDamage());
        // hue 0 (red) .. 1/3 (green) at full saturation and brightness
        float h = left / 3.0F * 6.0F;
        int r = h < 1 ? 255 : Math.round((2 - h) * 255);
        int g = h < 1 ? Math.round(h * 255) : 255;
        return 0xFF000000 | r << 16 | g << 8;
    }

    /**
     * Goes straight to the item, without Minecraft's adventure-mode placement check or use
     * statistic.
     */
    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    private static Codec<ItemStack> codec(boolean optional) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
                if (stack.isEmpty()) return optional ? DataResult.success(ops.emptyMap()) : DataResult.error(() -> "Empty ItemStack not allowed");
                Map<String, T> map = new LinkedHashMap<>();
                map.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
                if (stack.getCount() != 1) map.put("count", ops.createInt(stack.getCount()));
                Map<String, T> components = new LinkedHashMap<>();
                for (Map.Entry<DataComponentType<?>, Object> e : stack.components.entrySet()) {
                    @SuppressWarnings("unchecked") Codec<Object> c = (Codec<Object>) e.getKey().codec();
                    if (c == null) continue;
                    DataResult<T> value = c.encodeStart(ops, e.getValue());
                    if (value.isError()) return value;
                    components.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()).toString(), value.getOrThrow());
                }
                if (!components.isEmpty()) map.put("components", ops.createMap(components));
                return DataResult.success(ops.createMap(map));
            }

            @Override
            public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    if (optional && map.isEmpty()) return DataResult.success(EMPTY);
                    T id = map.get("id");
                    if (id == null) return DataResult.error(() -> "Missing item id in " + input);
                    return ops.getStringValue(id).flatMap(name -> {
                        Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(name)).orElse(null);
                        if (item == null || item == Items.AIR) return DataResult.error(() -> "Unknown item " + name);
                        int count = 1;
                        // Count is taken as it is, unlike Minecraft's codec, which limits it to 1
                        // through 99.
                        if (map.containsKey("count")) {
                            DataResult<Number> n = ops.getNumberValue(map.get("count"));
                            if (n.isError()) return n.map(x -> null);
                            count = n.getOrThrow().intValue();
                        }
                        ItemStack stack = new ItemStack(item, count);
                        T components = map.get("components");
                        if (components == null) return DataResult.success(stack);
                        return ops.getMap(components).flatMap(c -> {
                            for (Map.Entry<String, T> e : c.entrySet()) {
                                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(ResourceLocation.parse(e.getKey()));
                                if (type == null || type.codec() == null) return DataResult.error(() -> "Unknown component " + e.getKey());
                                DataResult<?> value = type.codec().parse(ops, e.getValue());
                                if (value.isError()) return value.map(x -> null);
                                stack.components.put(type, value.getOrThrow());
                            }
                            return DataResult.success(stack);
                        });
                    });
                });
            }
        };
    }

    @Override
    public String toString() { return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components); }
}
