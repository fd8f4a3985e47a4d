package de.tallebex.keystrokes.example;

import de.tallebex.keystrokes.KeystrokesMod;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Does the host's part and no more: makes the stand-in client, loads the mod on a mod bus as
 * NeoForge does, then plays a short session through the host's input and prints what it drew.
 */
public final class Example {

    private Example() {}

    /** Makes the host on a game directory and loads the mod into it, as NeoForge does. */
    public static Minecraft start(File gameDirectory) {
        Minecraft client = new Minecraft(gameDirectory, 320, 240);
        // The mod is built on this bus before the events are posted, since a listener added after
        // a post would not receive it.
        IEventBus modBus = BusBuilder.builder().build();
        new KeystrokesMod(modBus);
        // Registration fills the client's own mappings list and layer map, so the host's input and
        // frames reach the mod.
        modBus.post(new RegisterKeyMappingsEvent(client.options));
        modBus.post(new RegisterGuiLayersEvent(client.layers));
        return client;
    }

    /** One frame drawn by the host, with the mouse at x, y. */
    public static GuiGraphicsExtractor frame(Minecraft client, int x, int y) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        client.render(graphics, x, y);
        return graphics;
    }

    public static void main(String[] args) {
        Minecraft client = start(new File("run"));
        // A player is needed for the HUD to draw; with none, a frame draws nothing.
        client.player = new LocalPlayer();

        client.key(GLFW.GLFW_KEY_W, true);
        // Each click spans a frame held and a frame released, so two rising edges within a second
        // show as "LMB 2".
        for (int i = 0; i < 2; i++) {
            client.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, true, 100, 100);
            frame(client, 100, 100);
            client.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, false, 100, 100);
            frame(client, 100, 100);
        }
        System.out.println("== HUD, W held, LMB clicked twice ==");
        frame(client, 100, 100).draws.forEach(System.out::println);

        // The K press is only taken at the next tick, which is what opens the settings screen.
        client.key(GLFW.GLFW_KEY_K, true);
        client.key(GLFW.GLFW_KEY_K, false);
        client.tick();
        System.out.println("== K, then a tick: " + client.screen.getClass().getSimpleName() + " ==");
        frame(client, 100, 100).draws.forEach(System.out::println);

        // With a screen open the host hands Esc to the screen, which saves the config and closes.
        client.key(GLFW.GLFW_KEY_ESCAPE, true);
        System.out.println("== Esc: screen " + client.screen + "; config saved to "
                + new File(client.gameDirectory, "config/" + KeystrokesMod.MOD_ID + ".json").getAbsolutePath() + " ==");
    }
}
