/*
 * Draws the live keystroke HUD each frame while a player exists: it reads the shared config,
 * applies origin and scale once, then for each key polls its pressed state, feeds the CPS tracker
 * and draws the box. The one tracker field holds press history across frames, so CPS counts rely
 * on this layer instance being reused.
 */
package de.tallebex.keystrokes;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.neoforged.neoforge.client.gui.GuiLayer;

import org.joml.Matrix3x2fStack;

/**
 * The keystrokes HUD layer; renders every keystroke of the user's config.
 */
public class KeystrokesHudLayer implements GuiLayer {

    /**
     * Keys whose id() matches share one history; a second update in the same frame sees the key as
     * already down and adds nothing.
     */
    private final KeystrokesHudElement.CpsTracker tracker = new KeystrokesHudElement.CpsTracker();

    @Override
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        // Nothing is drawn outside a world, for example on the title screen.
        if (client.player == null) return;

        KeystrokesConfig config = KeystrokesMod.config();
        Options options = client.options;
        Font font = client.font;
        if (options == null || font == null) return;
        if (config.keys == null || config.keys.isEmpty()) return;

        float[] o = KeystrokesHudElement.originAndScale(config,
                client.getWindow().getGuiScaledWidth(), client.getWindow().getGuiScaledHeight());
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(o[0], o[1]);
        pose.scale(o[2], o[2]);

        for (KeystrokesConfig.KeyDef k : config.keys) {
            boolean pressed = KeystrokesHudElement.isPressed(client, options, k);
            // Runs for every key, even with cps off, so the count is already current when cps is
            // switched on.
            int cps = tracker.update(k.id(), pressed);
            String label = k.label == null ? "" : k.label;
            // A label "LMB" with 7 recent presses shows as "LMB 7".
            if (k.cps) label = label + " " + cps;
            KeystrokesHudElement.drawKey(graphics, font, k, pressed, false,
                    KeystrokesHudElement.effectiveStyle(k, config), label);
        }
        pose.popMatrix();
    }
}
