// Stand-in for Minecraft's ExperienceOrb: an XP value that drifts to the nearest player and is absorbed on touch.
package net.minecraft.world.entity;

import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

public class ExperienceOrb extends Entity {
    private static final int[] ORB_SIZES = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
    private static final double FOLLOW_RANGE = 8.0;
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }

    /** Spawns orbs worth `amount` in total at pos, each sent off along `direction` with a little spread. */
    public static void awardWithDirection(ServerLevel level, Vec3 pos, Vec3 direction, int amount) {
        double len = Math.sqrt(direction.x() * direction.x() + direction.y() * direction.y() + direction.z() * direction.z());
        Vec3 dir = len < 1.0e-5 ? Vec3.ZERO : direction.scale(0.1 / len);
        while (amount > 0) {
            int orbValue = sizeFor(amount);
            amount -= orbValue;
            ExperienceOrb orb = new ExperienceOrb(level, pos.x(), pos.y(), pos.z(), orbValue);
            orb.setDeltaMovement(dir.add((orb.random.nextDouble() - 0.5) * 0.05, orb.random.nextDouble() * 0.05,
                    (orb.random.nextDouble() - 0.5) * 0.05));
            level.addFreshEntity(orb);
        }
    }

    private static int sizeFor(int amount) {
        for (int size : ORB_SIZES) {
            if (amount >= size) return size;
        }
        return 1;
    }

    /** Moves, is pulled towards the nearest player within 8 blocks and is absorbed when touching one. */
    @Override
    public void tick() {
        // Unlike Minecraft's orb, this one never merges with nearby orbs, feels no gravity and
        // never despawns with age.
        super.tick();
        if (level().isClientSide() || isRemoved()) return;
        List<Player> players = level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(FOLLOW_RANGE));
        Player nearest = null;
        for (Player player : players) {
            if (player.isSpectator() || !player.isAlive()) continue;
            if (nearest == null || distanceToSqr(player) < distanceToSqr(nearest)) nearest = player;
        }
        if (nearest == null) return;
        if (nearest.getBoundingBox().inflate(1.0).intersects(getBoundingBox())) {
            playerTouch(nearest);
            return;
        }
        Vec3 toPlayer = new Vec3(nearest.getX() - getX(), nearest.getEyeY() / 2.0 + nearest.getY() / 2.0 - getY(),
                nearest.getZ() - getZ());
        double dist = Math.sqrt(distanceToSqr(nearest));
        double pull = 1.0 - dist / FOLLOW_RANGE;
        if (pull > 0.0 && dist > 0.0) {
            setDeltaMovement(getDeltaMovement().add(toPlayer.scale(pull * pull * 0.1 / dist)));
        }
    }

    /** Posts PlayerXpEvent.PickupXp (listeners may change the value or cancel), then gives the value to the player. */
    public void playerTouch(Player player) {
        // Unlike Minecraft, there is no short cooldown between orb pickups and no Mending repair,
        // so the whole value, as it stands after the event, goes to the player's experience.
        if (level().isClientSide() || isRemoved()) return;
        PlayerXpEvent.PickupXp event = NeoForge.EVENT_BUS.post(new PlayerXpEvent.PickupXp(player, this));
        if (event.isCanceled()) return;
        player.giveExperiencePoints(value);
        discard();
    }
}
