/*
 * Static helpers for building registry keys and resource locations, converting between experience
 * points and levels, parsing numbers and hit-testing screen rectangles. Most keys and locations
 * are created in the dynamicenchants namespace; getLevelForXp builds on getXpForLevel by counting
 * upward.
 */
package net.sellemex.dynamicenchants.util;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

public class Utils {

        /**
         * The key is created in the minecraft namespace, where the vanilla entity types are.
         */
        public static ResourceKey<EntityType<?>> vanillaEntityId(String name) {

                return ResourceKey.create(Registries.ENTITY_TYPE,
                                ResourceLocation.fromNamespaceAndPath(
                                                "minecraft", name));
        }

        /**
         * Every helper below builds ids in the dynamicenchants namespace. id must be a valid
         * resource path (lowercase, no spaces) or ResourceLocation throws.
         */
        public static TagKey<Enchantment> getEnchantmentTag(String id) {

                return TagKey.create(Registries.ENCHANTMENT,
                                ResourceLocation.fromNamespaceAndPath(
                                                "dynamicenchants", id));
        }

        /**
         * Prefixes the id, so "foo" becomes the tag dynamicenchants:exclusive_set/foo.
         */
        public static TagKey<Enchantment> getExclusiveTag(String id) {
                return getEnchantmentTag("exclusive_set/" + id);
        }

        /**
         * Item tag in the mod namespace; getEnchantableTag below adds the "enchantable/" prefix to
         * it.
         */
        public static TagKey<Item> getItemTag(String id) {

                return TagKey.create(Registries.ITEM, ResourceLocation
                                .fromNamespaceAndPath("dynamicenchants", id));
        }

        public static TagKey<Item> getEnchantableTag(String id) {

                return getItemTag("enchantable/" + id);
        }

        public static TagKey<Block> getBlockTag(String id) {
                return TagKey.create(Registries.BLOCK, ResourceLocation
                                .fromNamespaceAndPath("dynamicenchants", id));
        }

        public static ResourceLocation getLocation(String id) {
                return ResourceLocation.fromNamespaceAndPath("dynamicenchants", id);
        }

        /**
         * Produces a path under textures/gui/ with no extension added, so the caller supplies the
         * file name.
         */
        public static ResourceLocation getGuiLocation(String id) {
                return getLocation("textures/gui/" + id);
        }

        /**
         * Adds both the sprites folder and the .png extension, so "button" becomes
         * dynamicenchants:textures/gui/sprites/button.png.
         */
        public static ResourceLocation getSpriteLocation(String id) {
                return getLocation("textures/gui/sprites/" + id + ".png");
        }

        /**
         * Points needed to go from currentLevel to the next one, in three linear ranges: level 0
         * needs 7, level 15 needs 37 and level 30 needs 112.
         */
        public static int getXpNeededForNextLevel(int currentLevel) {
                if (currentLevel >= 30) {
                        return 112 + (currentLevel - 30) * 9; // +9 por nivel en el rango 30+
                } else if (currentLevel >= 15) {
                        return 37 + (currentLevel - 15) * 5; // +5 por nivel en el rango 15-29
                } else {
                        return 7 + currentLevel * 2; // +2 por nivel antes de 15
                }
        }

        /**
         * Total points needed to reach a level, with a quadratic formula per range; level 15 gives
         * 225 + 90 = 315, and level 16 gives 640 - 648 + 360 = 352, truncated to int.
         */
        public static int getXpForLevel(int level) {
                if (level >= 31) {
                        return (int) (4.5 * level * level - 162.5 * level + 2220);
                } else if (level >= 16) {
                        return (int) (2.5 * level * level - 40.5 * level + 360);
                } else {
                        return level * level + 6 * level;
                }
        }

        /**
         * Counts up from 0 while the next level's total is still affordable; 315 points returns 15
         * because reaching 16 needs 352, and a negative total returns 0.
         */
        public static int getLevelForXp(long totalXp) {
                int level = 0;
                while (Utils.getXpForLevel(level + 1) <= totalXp) {
                        level++;
                }
                return level;
        }

        /**
         * Zero counts as valid; negative values, non-numeric text and null all return def, since
         * parseLong reports null as a NumberFormatException.
         */
        public static long parsePositiveLong(String s, long def) {
                try {
                        long val = Long.parseLong(s);
                        return val >= 0 ? val : def;
                } catch (NumberFormatException e) {
                        return def;
                }
        }

        /**
         * Bounds are inclusive on both sides, so with x = 10 and w = 20 any mx from 10 through 30
         * is inside.
         */
        public static boolean within(double mx, double my, int x, int y, int w, int h) {
                return mx >= x && mx <= x + w && my >= y && my <= y + h;
        }
}
