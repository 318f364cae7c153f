package net.sellemex.dynamicenchants.items;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Thrown like a bottle o' enchanting: the jar flies off and bursts into experience orbs on hit.
 */
public class Experience_Jar extends Item {

    public Experience_Jar(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            Thrown_Experience_jar jar = new Thrown_Experience_jar(level, player, stack);
            jar.shootFromRotation(player, player.getXRot(), player.getYRot(), -20.0F, 0.7F, 1.0F);
            level.addFreshEntity(jar);
        }
        // One jar is used up per throw, except in creative.
        if (!player.getAbilities().instabuild)
            stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
