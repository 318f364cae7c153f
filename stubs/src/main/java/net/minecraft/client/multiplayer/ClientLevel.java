// Stand-in for Minecraft's ClientLevel: the in-process client's level, sharing the server's RegistryAccess.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true, registryAccess);
    }

    /** Follows the server level's clock (as the time packet would). */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
