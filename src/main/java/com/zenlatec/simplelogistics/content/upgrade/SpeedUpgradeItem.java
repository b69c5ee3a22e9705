package com.zenlatec.simplelogistics.content.upgrade;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Speed Upgrade item — an upgrade that increases the work speed of
 * compatible machine block entities.
 *
 * <p>Each upgrade instance carries a speed multiplier (e.g. 1.25× = +25%).</p>
 *
 * <p>The tooltip shows the speed boost percentage.</p>
 */
public class SpeedUpgradeItem extends Item {

    /**
     * Fixed per item type, so every stack of this item shares the same multiplier.
     */
    private final float speedMultiplier;

    /**
     * @param speedMultiplier the multiplicative speed boost (e.g. 1.25 = +25%)
     * @param props item properties
     */
    public SpeedUpgradeItem(float speedMultiplier, Properties props) {
        super(props);
        this.speedMultiplier = speedMultiplier;
    }

    /** Returns the speed multiplier of this upgrade instance. */
    public float getSpeedMultiplier() {
        return this.speedMultiplier;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // The cast truncates toward zero: 1.25 shows 25, and 0.5 shows -50.
        int pct = (int) ((speedMultiplier - 1.0f) * 100);
        tooltip.add(Component.translatable("tooltip.simplelogistics.speed_upgrade", pct)
                .withStyle(ChatFormatting.AQUA));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
