/*
 * Drives the anvil tab of the lectern screen: a rename text field, drawn slots for an input pair
 * and result (menu slots 13, 14, 15), an anvil core slot (16), and a second input row (18, 17)
 * that shows only while the core slot holds an item. init builds and registers the field, tick
 * fills it with the name of the slot-13 item whenever that item changes, and each non-empty edit
 * sends a rename packet to the server; cleanup unregisters the field. keyPressed sends typing to
 * the field and swallows E and F over the active slots. render draws faded, cycling ghost items in
 * empty slots and, between inputs and result, either the cost or an error sprite.
 */
package net.sellemex.dynamicenchants.blocks.lectern.pages;

import java.util.ArrayList;
import java.util.List;

import net.sellemex.dynamicenchants.blocks.lectern.LecternOfWisdomScreen;
import net.sellemex.dynamicenchants.util.Utils;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public class AnvilPage extends LecternPage {

    /**
     * Sprite locations are resolved once here, while the rename background in render is looked up
     * again on every frame.
     */
    private static final ResourceLocation PLUS_SPRITE = Utils.getSpriteLocation("plus_sign");
    private static final ResourceLocation ARROW_SPRITE = Utils.getSpriteLocation("arrow_right_pointing");
    private static final ResourceLocation ERROR_SPRITE = Utils.getSpriteLocation("error");

    private EditBox nameField;
    /**
     * Copy of the last slot-13 stack that tick saw; EMPTY means the next tick treats whatever is
     * in the slot as new.
     */
    private ItemStack lastItemA = ItemStack.EMPTY;

    public AnvilPage(LecternOfWisdomScreen screen) {
        super(screen);
    }

    @Override
    public void init() {
        super.init();
        int x = screen.getGuiLeft() + 45;
        int y = screen.getGuiTop() + 9;

        // A new EditBox is built on every init, so cleanup must remove the previous one first or
        // the screen keeps an extra field. The 90x12 box at (45, 9) sits 2 px in and 3 px down
        // inside the 94x12 background that render draws at (43, 6).
        nameField = new EditBox(getFont(), x, y, 90, 12, Component.literal("Rename"));
        nameField.setCanLoseFocus(true);
        nameField.setTextColor(0xFFFFFFFF);
        nameField.setBordered(false);
        nameField.setMaxLength(50);
        // The responder is attached before the setValue calls below and in tick, so those
        // programmatic changes also reach onNameChanged, not only typing.
        nameField.setResponder(this::onNameChanged);

        // Initial state. Forgetting the last item makes the next tick fill the new field with
        // the name of the item in slot A.
        nameField.setValue("");
        lastItemA = ItemStack.EMPTY;

        screen.addWidgetPublic(nameField);
    }

    @Override
    public void tick() {
        super.tick();
        // Slot 13 is input A of the anvil row. The comparison looks at the item and its
        // components, so renaming or enchanting the same item also counts as a change.
        ItemStack currentA = menu.getSlot(13).getItem();
        if (!ItemStack.isSameItemSameComponents(currentA, lastItemA)) {
            // A copy is stored so that later in-place changes to the slot's stack cannot make it
            // compare equal to this snapshot.
            lastItemA = currentA.copy();
            if (!currentA.isEmpty()) {
                // Filling the field with the item's current name passes through the responder,
                // which sends that name to the server as a rename.
                nameField.setValue(currentA.getHoverName().getString());
            } else {
                nameField.setValue("");
            }
        }
    }

    private void onNameChanged(String newName) {
        // Empty names are never sent, so clearing the field or emptying slot A sends no packet;
        // any other value, including each keystroke while typing, sends one.
        if (!newName.isEmpty()) {
            net.sellemex.dynamicenchants.network.Messages.sendToServer(
                    new net.sellemex.dynamicenchants.network.LecternRenamePacket(newName));
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Mirrors the addWidgetPublic call in init so the field stops taking input and drawing
        // once this page is left.
        screen.removeWidgetPublic(nameField);
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        // While the field can take input, every key except Escape goes to it and is consumed, so
        // letters such as E never reach the screen's own key handling.
        if (nameField.canConsumeInput() && !keyEvent.isEscape()) {
            nameField.keyPressed(keyEvent);
            return true;
        }
        // Escape on a focused field drops focus from both the field and the screen and is
        // consumed, so the first press leaves the field instead of closing the screen.
        if (nameField.isFocused() && keyEvent.isEscape()) {
            nameField.setFocused(false);
            screen.setFocused(null);
            return true;
        }

        // Block E/F keys while hovering over an active anvil slot
        double mouseX = minecraft.mouseHandler.xpos() * (double) minecraft.getWindow().getGuiScaledWidth()
                / (double) minecraft.getWindow().getWidth();
        // The raw cursor position is in window pixels; scaling by GUI width over window width
        // gives GUI coordinates. Example: window width 1920, scaled width 480, cursor x 800 gives
        // 800 * 480 / 1920 = 200.
        double mouseY = minecraft.mouseHandler.ypos() * (double) minecraft.getWindow().getGuiScaledHeight()
                / (double) minecraft.getWindow().getHeight();
        int left = screen.getGuiLeft();
        int top = screen.getGuiTop();

        // Slot 16 is the anvil core; the lower row is drawn only while it holds an item, so its
        // hit boxes count only then.
        boolean hasAnvilCore = !menu.getSlot(16).getItem().isEmpty();

        // The vanilla row only counts when an anvil core is present
        if (Utils.within(mouseX, mouseY, left + 20, top + 24, 18, 18) || // Slot A
                Utils.within(mouseX, mouseY, left + 58, top + 24, 18, 18) || // Slot B
                Utils.within(mouseX, mouseY, left + 145, top + 24, 18, 18) || // Result
                Utils.within(mouseX, mouseY, left + 145, top + 55, 18, 18) || // Anvil core
                (hasAnvilCore && Utils.within(mouseX, mouseY, left + 20, top + 55, 18, 18)) || // Vanilla A
                (hasAnvilCore && Utils.within(mouseX, mouseY, left + 58, top + 55, 18, 18))) { // Vanilla B
            // Raw GLFW key codes are checked rather than key bindings, so E and F are blocked over
            // these slots whatever the player has bound to them.
            if (keyEvent.key() == GLFW.GLFW_KEY_E || keyEvent.key() == GLFW.GLFW_KEY_F) {
                return true; // Consume event
            }
        }

        // Keys not handled above, and E or F outside the listed areas, fall through to the
        // inherited handling.
        return super.keyPressed(keyEvent);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, int leftPos, int topPos,
            int imageWidth, int imageHeight) {
        // Drawn before everything else on the page, so the page contents are painted over it.
        renderArmorWing(guiGraphics, leftPos, topPos);

        // Title
        guiGraphics.drawString(getFont(), Component.literal("Anvil"), leftPos + 8, topPos + 8, 0xFF404040, false);

        // Align EditBox with background
        ResourceLocation renameBg = Utils.getSpriteLocation("button_disabled");
        // Background drawn behind the rename EditBox, 94x12 at (43, 6), matching the field placed
        // in init.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, renameBg, leftPos + 43, topPos + 6, 0, 0, 94, 12, 94, 12);

        ItemStack itemA = menu.getSlot(13).getItem();
        ItemStack itemB = menu.getSlot(14).getItem();

        // Returning here still leaves the title and rename background drawn, but no slots, because
        // the ghost cycling below needs the game time.
        if (minecraft.level == null)
            return;
        long time = minecraft.level.getGameTime();

        int flowY = 22;

        // Slot A
        renderSlot(guiGraphics, leftPos + 20, topPos + flowY);
        if (itemA.isEmpty()) {
            net.minecraft.world.item.ItemStack[] ghosts = {
                    new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_PICKAXE),
                    new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_SWORD),
                    new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_CHESTPLATE),
                    new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.SHIELD),
                    new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ENCHANTED_BOOK)
            };
            // Game time counts ticks, so time / 20 changes once every 20 ticks. Example: time 105
            // gives 105 / 20 = 5, and 5 % 5 = 0 picks the iron pickaxe.
            net.minecraft.world.item.ItemStack ghost = ghosts[(int) ((time / 20) % ghosts.length)];
            guiGraphics.renderFakeItem(ghost, leftPos + 21, topPos + flowY + 1);
            // A white fill at alpha 0x99 over the ghost item makes it look faded, so it reads as a
            // hint rather than a real stack.
            guiGraphics.fill(leftPos + 21, topPos + flowY + 1, leftPos + 21 + 16, topPos + flowY + 1 + 16, 0x99FFFFFF);
        }

        // Plus
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, PLUS_SPRITE, leftPos + 42, topPos + flowY + 1, 0, 0, 13, 13, 13,
                13);

        // Slot B
        renderSlot(guiGraphics, leftPos + 58, topPos + flowY);
        if (itemB.isEmpty()) {
            // With both inputs empty, slot B cycles generic materials; with a filled slot A, it
            // only shows hints when A is damageable or an enchanted book.
            if (itemA.isEmpty()) {
                net.minecraft.world.item.ItemStack[] ghosts = {
                        new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_INGOT),
                        new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND),
                        new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ENCHANTED_BOOK)
                };
                net.minecraft.world.item.ItemStack ghost = ghosts[(int) ((time / 20) % ghosts.length)];
                guiGraphics.renderFakeItem(ghost, leftPos + 59, topPos + flowY + 1);
                guiGraphics.fill(leftPos + 59, topPos + flowY + 1, leftPos + 59 + 16, topPos + flowY + 1 + 16,
                        0x99FFFFFF);
            } else if (itemA.isDamageableItem() || itemA.is(net.minecraft.world.item.Items.ENCHANTED_BOOK)) {
                // This list is rebuilt on every frame from the current slot A item and the tag
                // contents in the client registry.
                List<net.minecraft.world.item.ItemStack> reactiveGhosts = new ArrayList<>();

                // Always add same-item and enchanted book as baseline options
                net.minecraft.world.item.ItemStack sameItem = itemA.copy();
                // The count is forced to 1 so the hint shows a single item even if slot A holds a
                // stack.
                sameItem.setCount(1);
                reactiveGhosts.add(sameItem);
                reactiveGhosts.add(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ENCHANTED_BOOK));

                // Add specific repair materials based on Tags
                net.minecraft.core.Registry<net.minecraft.world.item.Item> registry = minecraft.level
                        .registryAccess()
                        .lookupOrThrow(net.minecraft.core.registries.Registries.ITEM);

                java.util.List<net.minecraft.tags.TagKey<net.minecraft.world.item.Item>> materialTags = java.util.List
                        .of(
                                net.neoforged.neoforge.common.Tags.Items.INGOTS,
                                net.neoforged.neoforge.common.Tags.Items.GEMS,
                                net.minecraft.tags.ItemTags.STONE_CRAFTING_MATERIALS,
                                net.minecraft.tags.ItemTags.PLANKS,
                                net.minecraft.tags.ItemTags.REPAIRS_LEATHER_ARMOR,
                                net.minecraft.tags.ItemTags.REPAIRS_TURTLE_HELMET);

                // A tag absent from the registry is skipped, and every item in a present tag
                // becomes a hint only if slot A accepts it as a repair item.
                for (net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tagKey : materialTags) {
                    java.util.Optional<net.minecraft.core.HolderSet.Named<net.minecraft.world.item.Item>> optionalTag = registry
                            .get(tagKey);
                    if (optionalTag.isPresent()) {
                        for (net.minecraft.core.Holder<net.minecraft.world.item.Item> holder : optionalTag.get()) {
                            net.minecraft.world.item.ItemStack testMat = new net.minecraft.world.item.ItemStack(
                                    holder.value());
                            if (itemA.isValidRepairItem(testMat)) {
                                // Avoid duplicates (especially same-item if it's in a material tag)
                                boolean exists = false;
                                for (net.minecraft.world.item.ItemStack existing : reactiveGhosts) {
                                    // isSameItem compares item types only, so a material of the
                                    // same type as slot A is not added a second time next to its
                                    // copy.
                                    if (net.minecraft.world.item.ItemStack.isSameItem(existing, testMat)) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    reactiveGhosts.add(testMat);
                                }
                            }
                        }
                    }
                }

                if (!reactiveGhosts.isEmpty()) {
                    net.minecraft.world.item.ItemStack ghost = reactiveGhosts
                            .get((int) ((time / 20) % reactiveGhosts.size()));
                    guiGraphics.renderFakeItem(ghost, leftPos + 59, topPos + flowY + 1);
                    guiGraphics.fill(leftPos + 59, topPos + flowY + 1, leftPos + 59 + 16, topPos + flowY + 1 + 16,
                            0x99FFFFFF);
                }
            }
        }

        // Arrow
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, ARROW_SPRITE, leftPos + 95, topPos + flowY, 0, 0, 22, 15, 22, 15);

        boolean isAEmpty = itemA.isEmpty();
        boolean isBEmpty = itemB.isEmpty();
        net.minecraft.world.item.ItemStack result = menu.getSlot(15).getItem();
        if (!isAEmpty && !isBEmpty) {
            // Both inputs filled but no result means the pair cannot combine, so the error sprite
            // is drawn over the arrow at (95, flowY), starting 3 px left and 3 px up.
            if (result.isEmpty()) {
                guiGraphics.blit(RenderPipelines.GUI_TEXTURED, ERROR_SPRITE, leftPos + 92, topPos + flowY - 3, 0, 0, 28,
                        21, 28, 21);
            } else {
                int cost = menu.getAnvilCost();
                // A cost of zero or less draws no text at all.
                if (cost > 0) {
                    int levelValue = net.sellemex.dynamicenchants.util.Utils.getLevelForXp(cost);
                    net.minecraft.network.chat.Component costText;
                    // When the XP cost converts to a level and back to exactly the same amount, it
                    // is shown as a level count; otherwise the raw XP number is shown.
                    if (net.sellemex.dynamicenchants.util.Utils.getXpForLevel(levelValue) == cost) {
                        costText = net.minecraft.network.chat.Component
                                .translatable("gui.dynamicenchants.levels_label", levelValue);
                    } else {
                        costText = net.minecraft.network.chat.Component.literal(cost + " XP");
                    }

                    int textWidth = getFont().width(costText);

                    // Centres the text in a 28 px span from 117 to 145. Example: text 16 px wide
                    // gives 117 + 6 = 123, so it covers 123 to 139 around 131; text wider than 28
                    // gives a negative offset and extends further left.
                    int textX = leftPos + 117 + (28 - textWidth) / 2; // Centered at 131

                    // This return leaves render entirely, so in that frame the result slot, the
                    // lower row and the core slot are not drawn either.
                    if (minecraft.player == null)
                        return;

                    // Color logic
                    int color = canAfford(cost) ? 0xFF00AA00 : 0xFFAA0000; // Green if can afford, red if not

                    guiGraphics.drawString(getFont(), costText, textX, topPos + flowY + 11, color, false);
                }
            }
        } else if (!isAEmpty && isBEmpty) {
            // Flag if item A is not repairable at all
            if (!itemA.isDamageableItem() && !itemA.is(net.minecraft.world.item.Items.ENCHANTED_BOOK)) {
                guiGraphics.blit(RenderPipelines.GUI_TEXTURED, ERROR_SPRITE, leftPos + 92, topPos + flowY - 3, 0, 0,
                        28, 21, 28, 21);
            }
        }

        // Result
        renderSlot(guiGraphics, leftPos + 145, topPos + flowY);

        // Vanilla Anvil Row
        boolean hasAnvilCore = !menu.getSlot(16).getItem().isEmpty();

        if (hasAnvilCore) {
            // Vanilla A
            renderSlot(guiGraphics, leftPos + 20, topPos + 55);
            // Slot 18 is the left slot of the lower row and is hinted with an enchanted book.
            if (menu.getSlot(18).getItem().isEmpty()) {
                guiGraphics.renderFakeItem(
                        new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ENCHANTED_BOOK),
                        leftPos + 21, topPos + 56);
                guiGraphics.fill(leftPos + 21, topPos + 56, leftPos + 21 + 16, topPos + 56 + 16, 0x99FFFFFF);
            }

            // Vanilla B
            renderSlot(guiGraphics, leftPos + 58, topPos + 55);
            // Slot 17 is the right slot; its hints depend on the enchantments of the book in slot
            // 18.
            if (menu.getSlot(17).getItem().isEmpty()) {
                net.minecraft.world.item.ItemStack catalyst = menu.getSlot(18).getItem();
                java.util.List<net.minecraft.world.item.ItemStack> repairGhosts = new java.util.ArrayList<>();
                // Only a book in slot 18 chooses a themed set; an empty slot or any other item
                // uses the three iron items in the last branch.
                if (!catalyst.isEmpty() && catalyst.is(net.minecraft.world.item.Items.ENCHANTED_BOOK)) {
                    net.minecraft.core.Registry<net.minecraft.world.item.enchantment.Enchantment> registry = minecraft.level
                            .registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
                    net.minecraft.world.item.enchantment.ItemEnchantments enchants = net.minecraft.world.item.enchantment.EnchantmentHelper
                            .getEnchantmentsForCrafting(catalyst);

                    // Armour, tool and weapon repair are checked in that order, and the first with
                    // a level above zero picks the set, so a book carrying several shows only the
                    // first match. getOrThrow fails if the enchantment key is missing from the
                    // registry.
                    if (enchants.getLevel(registry
                            .getOrThrow(net.sellemex.dynamicenchants.enchantment.DynamicEnchantments.ARMOR_REPAIR)) > 0) {
                        repairGhosts.add(new net.minecraft.world.item.ItemStack(
                                net.minecraft.world.item.Items.IRON_CHESTPLATE));
                        repairGhosts.add(new net.minecraft.world.item.ItemStack(
                                net.minecraft.world.item.Items.DIAMOND_LEGGINGS));
                        repairGhosts.add(new net.minecraft.world.item.ItemStack(
                                net.minecraft.world.item.Items.NETHERITE_BOOTS));
                    } else if (enchants.getLevel(registry
                            .getOrThrow(net.sellemex.dynamicenchants.enchantment.DynamicEnchantments.TOOL_REPAIR)) > 0) {
                        repairGhosts.add(
                                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_PICKAXE));
                        repairGhosts
                                .add(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND_AXE));
                        repairGhosts.add(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.SHEARS));
                    } else if (enchants.getLevel(registry
                            .getOrThrow(net.sellemex.dynamicenchants.enchantment.DynamicEnchantments.WEAPON_REPAIR)) > 0) {
                        repairGhosts.add(
                                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_SWORD));
                        repairGhosts.add(
                                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND_SWORD));
                        repairGhosts.add(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BOW));
                        repairGhosts
                                .add(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND_AXE));
                    } else {
                        // A book carrying none of the three repair enchantments still gets a
                        // two-item fallback.
                        repairGhosts.add(
                                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_CHESTPLATE));
                        repairGhosts
                                .add(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_PICKAXE));
                    }
                } else {
                    repairGhosts.add(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_CHESTPLATE));
                    repairGhosts.add(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_PICKAXE));
                    repairGhosts.add(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_SWORD));
                }
                net.minecraft.world.item.ItemStack ghost = repairGhosts
                        .get((int) ((time / 20) % repairGhosts.size()));
                guiGraphics.renderFakeItem(ghost, leftPos + 59, topPos + 56);
                guiGraphics.fill(leftPos + 59, topPos + 56, leftPos + 59 + 16, topPos + 56 + 16, 0x99FFFFFF);
            }
        }

        // Anvil core slot, always visible
        renderSlot(guiGraphics, leftPos + 145, topPos + 55);
        // The core slot is always drawn and shows a faded anvil core hint while empty, since
        // filling it is what reveals the lower row.
        if (menu.getSlot(16).getItem().isEmpty()) {
            guiGraphics.renderFakeItem(
                    new net.minecraft.world.item.ItemStack(
                            net.sellemex.dynamicenchants.registers.DynamicRegister.ANVIL_CORE.get()),
                    leftPos + 146, topPos + 56);
            guiGraphics.fill(leftPos + 146, topPos + 56, leftPos + 146 + 16, topPos + 56 + 16, 0x99FFFFFF);
        }
    }
}
