package de.tallebex.keystrokes;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

/**
 * Entry point of the keystrokes mod.
 *
 * <p>A lightweight HUD: a compact cluster of keystroke boxes (WASD, LMB, RMB,
 * SPACE, SHIFT by default) drawn at a configurable offset on the screen,
 * with live input state and an optional CPS counter.</p>
 */
@Mod(value = KeystrokesMod.MOD_ID, dist = Dist.CLIENT)
public class KeystrokesMod {

    public static final String MOD_ID = "exc_keystrokes";

    /** The single shared configuration instance (loaded lazily, client-side). */
    private static KeystrokesConfig CONFIG;
    /**
     * Null until key mappings are registered; the tick handler checks for that.
     */
    private static KeyMapping openSettings;

    public KeystrokesMod(IEventBus modBus) {
        modBus.addListener(this::onRegisterKeyMappings);
        modBus.addListener(this::onRegisterGuiLayers);
        NeoForge.EVENT_BUS.addListener(this::onClientTick);
        NeoForge.EVENT_BUS.addListener(this::onScreenRender);
    }

    /** Lazily-loaded shared configuration. */
    public static KeystrokesConfig config() {
        if (CONFIG == null) CONFIG = KeystrokesConfig.load();
        return CONFIG;
    }

    private void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        var category = new KeyMapping.Category(
                Identifier.fromNamespaceAndPath(MOD_ID, "main"));
        event.registerCategory(category);
        // Bound to K by default; opens the keystrokes settings screen when pressed.
        openSettings = new KeyMapping("key." + MOD_ID + ".settings",
                InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, category);
        event.register(openSettings);
    }

    private void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // Registered above every other layer so the keystrokes draw on top.
        event.registerAboveAll(
                Identifier.fromNamespaceAndPath(MOD_ID, "keystrokes"),
                new KeystrokesHudLayer());
    }

    private void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        // Drains every queued click, and each one opens a screen bound to the shared config
        // instance.
        while (openSettings != null && openSettings.consumeClick()) {
            client.setScreenAndShow(new KeystrokesScreen(config()));
        }
    }

    /** Dim ghost preview behind other screens (not the settings screen itself). */
    private void onScreenRender(ScreenEvent.Render.Post event) {
        Minecraft client = Minecraft.getInstance();
        // No preview is drawn on menus shown without a player.
        if (client.player == null) return;
        // Keeps the ghost preview from drawing over the settings screen.
        if (event.getScreen() instanceof KeystrokesScreen) return;
        KeystrokesHudElement.renderDimmed(event.getGuiGraphics(), config(),
                event.getScreen().width, event.getScreen().height, client.font);
    }
}
