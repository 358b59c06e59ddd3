/*
 * Hooks screen initialization so that the Video Settings screen gets one centered button that
 * opens the Aluminum options screen, and every other screen is left as it was.
 */
package com.velneza.aluminum.client;

import com.velneza.aluminum.AluminumOptionsScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_446;

public class AluminumClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Add an "Aluminum" button to the Video Settings screen.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof class_446)) {
                return;
            }
            // The button sits 46 pixels above the bottom edge, and Math.max keeps it at least 4
            // pixels from the top: a scaled height of 40 gives y = -6, so it is drawn at 4.
            int y = scaledHeight - 46;
            class_2561 label = new class_2585("Aluminum ")
                    .method_27692(class_124.field_1075)
                    .method_10852(new class_2588("aluminum.video.entry")
                            .method_27692(class_124.field_1068));
            // The button is 200 wide and starts 100 left of the middle, which centers it; the
            // current screen is passed into the options screen's constructor.
            class_4185 button = new class_4185(scaledWidth / 2 - 100, Math.max(y, 4),
                    200, 20, label, pressed -> client.method_1507(new AluminumOptionsScreen(screen)));
            Screens.getButtons(screen).add(button);
        });
    }
}
