// Stand-in for Minecraft's DamageSource: only what this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

/** A named damage cause with the entity responsible for it. */
public class DamageSource {
    private final String msgId;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(String msgId, @Nullable Entity attacker) {
        this.msgId = msgId;
        this.causingEntity = attacker;
    }

    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
