/*
 * Carries a lectern UI command plus one long argument from the client and, on the main thread,
 * dispatches it to the matching method of the player's open lectern menu. The action goes over the
 * wire as an enum ordinal and the argument as a var-long. The meaning of amount depends on the
 * action: a count for DEPOSIT_N and WITHDRAW_N, an index for SET_TAB and SET_XP_SOURCE, an int
 * value for WITHDRAW_TO_LEVEL and SET_POWER_OVERRIDE, and nothing for the deposit-all,
 * withdraw-all and toggle actions.
 */
package net.sellemex.dynamicenchants.network;

import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomBlockEntity;
import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomMenu;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record LecternUIActionPacket(Action action, long amount) implements CustomPacketPayload {
    /**
     * Constants are identified on the wire by ordinal, so their order must match on client and
     * server; reordering them changes what each sent number means.
     */
    public enum Action { 
        DEPOSIT_ALL, DEPOSIT_N, 
        WITHDRAW_ALL, WITHDRAW_N, 
        TOGGLE_VACUUM, 
        SET_TAB, 
        WITHDRAW_TO_LEVEL,
        SET_XP_SOURCE,
        TOGGLE_VACUUM_BOX,
        SET_POWER_OVERRIDE,
        TOGGLE_BLACKLIST,
        TOGGLE_FILTER_WING,
        TOGGLE_FUZZY
    }
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("dynamicenchants", "lectern_xp_action");
    public static final Type<LecternUIActionPacket> TYPE = new Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, LecternUIActionPacket> CODEC = StreamCodec.composite(ByteBufCodecs.idMapper(LecternUIActionPacket::actionById, Enum::ordinal), LecternUIActionPacket::action, ByteBufCodecs.VAR_LONG, LecternUIActionPacket::amount, LecternUIActionPacket::new);
    private static Action actionById(int i) {
        Action[] values = Action.values();
        // An unknown ordinal fails decoding with a DecoderException, so no handler runs for it.
        if (i < 0 || i >= values.length) throw new io.netty.handler.codec.DecoderException("Unknown lectern action: " + i);
        return values[i];
    }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (player.containerMenu instanceof LecternOfWisdomMenu menu) {
                switch (action) {
                    case DEPOSIT_ALL -> menu.depositAll();
                    case DEPOSIT_N -> menu.depositN(amount);
                    case WITHDRAW_ALL -> menu.withdrawAll();
                    case WITHDRAW_N -> menu.withdrawN(amount);
                    case TOGGLE_VACUUM -> menu.toggleVacuum();
                    case SET_TAB -> {
                        LecternOfWisdomMenu.Tab[] tabs = LecternOfWisdomMenu.Tab.values();
                        // The index is checked against the Tab values before the int cast, so for
                        // example amount 5 with only four tabs is ignored.
                        if (amount >= 0 && amount < tabs.length) {
                            menu.setActiveTab(tabs[(int)amount]);
                        }
                    }
                    case WITHDRAW_TO_LEVEL -> {
                        // The cast keeps only the low 32 bits of amount, and no range check is
                        // made here.
                        menu.withdrawToLevel((int)amount);
                    }
                    case SET_XP_SOURCE -> {
                        // Same bounds check as SET_TAB, but against the XP source modes.
                        LecternOfWisdomBlockEntity.XpSourceMode[] modes = LecternOfWisdomBlockEntity.XpSourceMode.values();
                        if (amount >= 0 && amount < modes.length) {
                            menu.setXpSourceMode(modes[(int)amount]);
                        }
                    }
                    case TOGGLE_VACUUM_BOX -> menu.toggleVacuumBox();
                    // Also cast to int without a range check in this handler.
                    case SET_POWER_OVERRIDE -> menu.setPowerOverride((int)amount);
                    // Each toggle reads the menu's current flag and writes its negation, so two
                    // such packets in a row restore the original state; amount is not read.
                    case TOGGLE_BLACKLIST -> menu.setBlacklistMode(!menu.isBlacklistMode());
                    case TOGGLE_FILTER_WING -> menu.setFilterWingOpen(!menu.isFilterWingOpen());
                    case TOGGLE_FUZZY -> menu.setFuzzyFilterMode(!menu.isFuzzyFilterMode());
                }
            }
        });
    }
}
