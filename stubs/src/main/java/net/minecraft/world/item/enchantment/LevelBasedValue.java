// Stand-in for Minecraft's LevelBasedValue: a number that may depend on the enchantment level.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public interface LevelBasedValue {
    /** Plain numbers are constants; {"base":b,"per_level_above_first":p} is linear. */
    Codec<LevelBasedValue> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, LevelBasedValue value) {
            return value instanceof Linear l ? Linear.CODEC.encodeStart(ops, l) : Codec.FLOAT.encodeStart(ops, value.calculate(1));
        }

        @Override
        public <T> DataResult<LevelBasedValue> parse(DynamicOps<T> ops, T input) {
            DataResult<Float> f = Codec.FLOAT.parse(ops, input);
            // Linear is read from base and per_level_above_first alone here; Minecraft's codec
            // needs a type field and knows more value kinds than these two.
            return f.isSuccess() ? f.map(Constant::new) : Linear.CODEC.parse(ops, input).map(l -> l);
        }
    };

    float calculate(int level);

    static Constant constant(float value) { return new Constant(value); }

    record Constant(float value) implements LevelBasedValue {
        @Override public float calculate(int level) { return value; }
    }

    record Linear(float base, float perLevelAboveFirst) implements LevelBasedValue {
        public static final Codec<Linear> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.FLOAT.fieldOf("base").forGetter(Linear::base),
                Codec.FLOAT.fieldOf("per_level_above_first").forGetter(Linear::perLevelAboveFirst)
        ).apply(i, Linear::new));

        @Override public float calculate(int level) { return base + perLevelAboveFirst * (level - 1); }
    }
}
