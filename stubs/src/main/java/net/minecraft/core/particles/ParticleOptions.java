// Stand-in for Minecraft's ParticleOptions: what a particle to send is.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
