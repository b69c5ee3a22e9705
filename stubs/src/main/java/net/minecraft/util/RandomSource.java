// Stand-in for Minecraft's RandomSource, written from the mod's own calls; not the real code.
package net.minecraft.util;

import java.util.Random;

/**
 * Only these five draws exist here, unlike Minecraft's RandomSource, which also has nextBoolean,
 * setSeed and fork.
 */
public interface RandomSource {
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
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

            @Override
            public long nextLong() {
                return random.nextLong();
            }

            @Override
            public double nextGaussian() {
                return random.nextGaussian();
            }
        };
    }

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    long nextLong();

    double nextGaussian();
}
