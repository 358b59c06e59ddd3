/*
 * Adds a full-width entry button to the end of the video settings option list that opens
 * AluminumOptionsScreen with the video screen as its parent.
 */
package com.velneza.aluminum.mixin.client;

import com.velneza.aluminum.AluminumOptionsScreen;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** 往"选项 → ... → 视频设置"末尾追一个入口按钮。纯新增,不碰原版按钮。 */
@Mixin(VideoSettingsScreen.class)
public abstract class VideoSettingsScreenMixin extends OptionsSubScreen {
    /**
     * Extending OptionsSubScreen gives the injected method the inherited list and minecraft
     * fields. This constructor exists only so the class compiles.
     */
    private VideoSettingsScreenMixin() { super(null, null, (Component) null); } // 构造器不会执行

    /**
     * TAIL places the button after every vanilla option added by addOptions.
     */
    @Inject(method = "addOptions", at = @At("TAIL"))
    private void aluminum$addEntry(CallbackInfo ci) {
        // Adds nothing if the list or client is not set yet.
        if (list == null || minecraft == null) return;
        // Width 310 spans the list's full row, and the screen built on click gets this screen as
        // its parent for returning.
        Button button = Button.builder(
                Component.literal("Aluminum ").withStyle(ChatFormatting.AQUA)
                        .append(Component.translatable("aluminum.video.entry").withStyle(ChatFormatting.WHITE)),
                b -> minecraft.setScreen(new AluminumOptionsScreen(this))
        ).width(310).build();
        // 单独成行(右侧留空)
        list.addSmall(button, null);
    }
}
