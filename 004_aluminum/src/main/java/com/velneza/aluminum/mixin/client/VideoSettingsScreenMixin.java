/*
 * Hooks the end of the video settings screen's init to add one Aluminum button at the bottom
 * centre. Clicking it opens AluminumOptionsScreen, with this screen as its argument. Extending
 * OptionsSubScreen lets the injected method use the inherited screen fields and m_142416_.
 */
package com.velneza.aluminum.mixin.client;

import com.velneza.aluminum.AluminumOptionsScreen;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.OptionsSubScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.VideoSettingsScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds an Aluminum entry button to the Video Settings screen. */
@Mixin(VideoSettingsScreen.class)
public abstract class VideoSettingsScreenMixin extends OptionsSubScreen {

    private VideoSettingsScreenMixin() {
        // Never called; only needed so the mixin class compiles.
        super(null, null, (Component) null);
    }

    @Inject(method = "init()V", at = @At("TAIL"))
    private void aluminum$addEntry(CallbackInfo ci) {
        // The click handler calls through f_96541_, so no button is added while it is null.
        if (this.f_96541_ == null) {
            return;
        }
        int width = 200;
        int height = 20;
        // Centres the 200-wide button, e.g. f_96543_ of 854 gives 427 - 100 = 327.
        int x = this.f_96543_ / 2 - width / 2;
        // Places the button 46 above f_96544_, clamped to at least 4, e.g. 30 gives -16, which
        // becomes 4.
        int y = Math.max(this.f_96544_ - 46, 4);

        // The trailing space separates the aqua label from the white translated text.
        String label = "Aluminum ";
        Button button = Button.m_253074_(
                        Component.m_237113_(label).m_130940_(ChatFormatting.AQUA)
                                .m_7220_(Component.m_237115_("aluminum.video.entry").m_130940_(ChatFormatting.WHITE)),
                        b -> this.f_96541_.m_91152_(new AluminumOptionsScreen((Screen) (Object) this)))
                .m_252987_(x, y, width, height)
                .m_253136_();
        this.m_142416_(button);
    }
}
