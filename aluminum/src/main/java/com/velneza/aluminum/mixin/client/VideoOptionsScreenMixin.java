/*
 * Adds a full-width button that opens AluminumOptionsScreen to the video options list once the
 * screen has added its own options.
 */
package com.velneza.aluminum.mixin.client;

import com.velneza.aluminum.AluminumOptionsScreen;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_446;
import net.minecraft.class_4667;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_446.class)
public abstract class VideoOptionsScreenMixin extends class_4667 {

    /**
     * Only there so the class compiles against its superclass's three-argument constructor.
     */
    private VideoOptionsScreenMixin() {
        super(null, null, null);
    }

    /**
     * Appends a button leading to the Aluminum options screen at the end of the video settings list.
     */
    @Inject(method = "addOptions", at = @At("TAIL"))
    private void aluminum$addEntry(CallbackInfo callback) {
        // If the option list or the client is missing, no button is added.
        if (field_51824 == null || field_22787 == null) {
            return;
        }

        // The label joins "Aluminum " in one colour with the translated entry text in another. The
        // width is 310, and a press opens the Aluminum screen with this screen as its parent.
        class_4185 button = class_4185.method_46430(
                        class_2561.method_43470("Aluminum ").method_27692(class_124.field_1075)
                                .method_10852(class_2561.method_43471("aluminum.video.entry").method_27692(class_124.field_1068)),
                        press -> field_22787.method_1507(new AluminumOptionsScreen(this)))
                .method_46432(310)
                .method_46431();

        // A null second widget leaves the button alone on its row.
        field_51824.method_20407(button, null);
    }

}
