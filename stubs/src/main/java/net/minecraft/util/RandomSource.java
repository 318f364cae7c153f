// Stand-in for Minecraft's RandomSource: a java.util.Random behind Minecraft's interface.
package net.minecraft.util;

import java.util.Random;

/**
 * Declares only five of Minecraft's RandomSource methods. fork, nextBoolean, nextLong,
 * nextGaussian and the range helpers are absent from this stub.
 */
public interface RandomSource {
    static RandomSource create() {
        return new JavaRandom(new Random());
    }

    static RandomSource create(long seed) {
        return new JavaRandom(new Random(seed));
    }

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    record JavaRandom(Random random) implements RandomSource {
        @Override
        public void setSeed(long seed) {
            random.setSeed(seed);
        }

        @Override
        public int nextInt() {
            return random.nextInt();
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }
    }
}
