// Stand-in for Minecraft's ItemEnchantments: enchantment -> level map of a stack (immutable, with a Mutable builder).
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;

/**
 * Stores enchantment levels in insertion order, capped at 255 by both the codec and Mutable;
 * unlike vanilla, whose lookup matches the holder alone, a level lookup here falls back to
 * comparing registry keys, so a different holder of the same enchantment still finds its level.
 */
public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());
    public static final Codec<ItemEnchantments> CODEC = Codec.unboundedMap(Enchantment.CODEC, Codec.intRange(1, Enchantment.MAX_LEVEL))
            .xmap(map -> {
                Object2IntLinkedOpenHashMap<Holder<Enchantment>> m = new Object2IntLinkedOpenHashMap<>();
                map.forEach((k, v) -> m.put(k, v.intValue()));
                return new ItemEnchantments(m);
            }, e -> {
                Map<Holder<Enchantment>, Integer> map = new LinkedHashMap<>();
                e.enchantments.object2IntEntrySet().forEach(en -> map.put(en.getKey(), en.getIntValue()));
                return map;
            });

    final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

    ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments) {
        this.enchantments = enchantments;
    }

    public int getLevel(Holder<Enchantment> enchantment) { return levelOf(enchantments, enchantment); }

    /** By holder, else by registry key (e.g. a DeferredHolder of the same enchantment). */
    static int levelOf(Object2IntLinkedOpenHashMap<Holder<Enchantment>> map, Holder<Enchantment> enchantment) {
        if (map.containsKey(enchantment)) return map.getInt(enchantment);
        var key = enchantment.unwrapKey();
        if (key.isEmpty()) return 0;
        for (Object2IntMap.Entry<Holder<Enchantment>> e : map.object2IntEntrySet()) {
            if (e.getKey().unwrapKey().equals(key)) return e.getIntValue();
        }
        return 0;
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return java.util.Collections.unmodifiableSet(enchantments.object2IntEntrySet()); }
    public boolean isEmpty() { return enchantments.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.enchantments.equals(enchantments); }
    @Override public int hashCode() { return enchantments.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ItemEnchantments{enchantments={");
        boolean first = true;
        for (Object2IntMap.Entry<Holder<Enchantment>> e : enchantments.object2IntEntrySet()) {
            if (!first) sb.append(", ");
            first = false;
            sb.append(e.getKey().unwrapKey().map(k -> k.location().toString()).orElse("[unregistered]")).append('=').append(e.getIntValue());
        }
        return sb.append("}}").toString();
    }

    public static class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

        public Mutable(ItemEnchantments from) { this.enchantments = new Object2IntLinkedOpenHashMap<>(from.enchantments); }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) enchantments.removeInt(enchantment);
            else enchantments.put(enchantment, Math.min(level, Enchantment.MAX_LEVEL));
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) enchantments.mergeInt(enchantment, Math.min(level, Enchantment.MAX_LEVEL), Math::max);
        }

        public int getLevel(Holder<Enchantment> enchantment) { return levelOf(enchantments, enchantment); }
        public Set<Holder<Enchantment>> keySet() { return enchantments.keySet(); }
        public ItemEnchantments toImmutable() { return new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(enchantments)); }
    }
}
