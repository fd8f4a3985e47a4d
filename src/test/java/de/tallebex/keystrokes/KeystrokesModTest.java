/*
 * Loads the mod once through Example.start into a client shared by all tests, and before each test
 * puts a fresh player in the world and closes any screen. The tests check that the K settings
 * mapping and the HUD layer are registered, that the HUD follows held keys and counts clicks, that
 * K opens the settings screen only on the next tick, and that a dimmed preview shows only behind
 * other screens in a world. The client and KeystrokesMod.config() outlive each test, so tests that
 * change the key list restore it.
 */
package de.tallebex.keystrokes;

import static de.tallebex.keystrokes.Frames.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import de.tallebex.keystrokes.example.Example;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Draw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Jobs 1 to 4: the mod loaded as NeoForge loads it, in a world. */
class KeystrokesModTest {

    @TempDir
    static Path game;
    static Minecraft client;

    @BeforeAll
    static void load() {
        client = Example.start(game.toFile());
    }

    @BeforeEach
    void inWorld() {
        // A test may leave a screen open or the player cleared, so each test starts in a world
        // with no screen.
        client.player = new LocalPlayer();
        client.setScreenAndShow(null);
    }

    @Test
    void registersTheSettingsMappingAndTheLayerAboveAll() {
        // The mod's mapping is added after the twelve vanilla mappings that Options makes, so it
        // is the last in the list.
        KeyMapping settings = client.options.keyMappings.get(client.options.keyMappings.size() - 1);
        assertEquals("key.exc_keystrokes.settings", settings.name);
        assertEquals(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_K), settings.key);
        assertEquals(Identifier.fromNamespaceAndPath("exc_keystrokes", "main"), settings.category.id());
        // layers is a LinkedHashMap kept in drawing order, so the last key is the layer drawn
        // above all others.
        List<Identifier> layers = List.copyOf(client.layers.keySet());
        assertEquals(Identifier.fromNamespaceAndPath("exc_keystrokes", "keystrokes"), layers.get(layers.size() - 1));
        assertTrue(drawn(frame(client), "SHIFT"));

        // With no screen open, Minecraft.key sends the press to the mappings, which is why
        // settings is down; the screen opens only on the tick after the release.
        client.key(GLFW.GLFW_KEY_K, true);
        assertTrue(settings.isDown());
        client.key(GLFW.GLFW_KEY_K, false);
        client.tick();
        assertInstanceOf(KeystrokesScreen.class, client.screen);
    }

    @Test
    void liveHudFollowsInputAndCountsClicks() {
        KeystrokesConfig config = KeystrokesMod.config();
        client.key(GLFW.GLFW_KEY_W, true);
        // A frame is drawn after each press and each release, so the HUD sees both edges of each
        // click; two rising edges give "LMB 2".
        for (int i = 0; i < 2; i++) {
            client.mouseButton(0, true, 100, 100);
            frame(client);
            client.mouseButton(0, false, 100, 100);
            frame(client);
        }
        List<Draw> draws = frame(client);
        // W is released only after the frame was taken, so that frame still shows W pressed.
        client.key(GLFW.GLFW_KEY_W, false);
        assertEquals(config.style.pressedTop, face(draws, "W").color());
        assertEquals(config.style.pressedBottom, face(draws, "W").color2());
        assertEquals(config.style.idleTop, face(draws, "A").color());
        assertTrue(drawn(draws, "LMB 2"));
        assertTrue(drawn(draws, "RMB 0"));
        // Offset 8,8 at scale 1: W's face starts at 8 + 22.
        assertEquals(30, face(draws, "W").x1());

        // Raw keys follow the real GLFW window, where nothing is held.
        config.keys.add(new KeystrokesConfig.KeyDef("key", GLFW.GLFW_KEY_Z, "Z", 0, 100, 20, 20));
        // Mouse code 3 is the fourth button. The two keys land at indices 8 and 9, and subList(8,
        // 10).clear() removes them right after drawing so the shared config is left as it was.
        config.keys.add(new KeystrokesConfig.KeyDef("mouse", 3, "M4", 22, 100, 20, 20));
        draws = frame(client);
        config.keys.subList(8, 10).clear();
        assertEquals(config.style.idleTop, face(draws, "Z").color());
        assertEquals(config.style.idleTop, face(draws, "M4").color());

        // With no player there is no world, and the HUD is expected to draw nothing at all.
        client.player = null;
        assertEquals(List.of(), frame(client));
    }

    @Test
    void kOpensTheSettingsOnTheSharedConfigAtTheNextTick() {
        client.key(GLFW.GLFW_KEY_K, true);
        client.key(GLFW.GLFW_KEY_K, false);
        assertNull(client.screen);
        client.tick();
        assertInstanceOf(KeystrokesScreen.class, client.screen);
        // A right click on SHIFT in the screen deletes the key, so neither the HUD nor the screen
        // draws it and seven keys remain; the defaults are put back for the tests that follow.
        click(client, "SHIFT", 1);
        assertFalse(drawn(frame(client), "SHIFT"));
        assertEquals(7, KeystrokesMod.config().keys.size());
        KeystrokesMod.config().keys = KeystrokesConfig.defaults();
    }

    @Test
    void ghostPreviewOnlyBehindOtherScreensInAWorld() {
        client.key(GLFW.GLFW_KEY_W, true);
        client.setScreenAndShow(new Screen(Component.literal("Pause")));
        // All eight default faces are dimmed, W among them even though it is held, so the preview
        // is expected to show every key idle.
        assertEquals(8, dimmed(frame(client)));
        client.key(GLFW.GLFW_KEY_W, false);

        client.setScreenAndShow(new KeystrokesScreen(KeystrokesMod.config()));
        // Behind the mod's own settings screen no preview is drawn, and on a title screen with no
        // player nothing is drawn.
        assertEquals(0, dimmed(frame(client)));
        client.setScreenAndShow(new Screen(Component.literal("Title")));
        client.player = null;
        assertEquals(List.of(), frame(client));
    }

    /** Key faces drawn in the idle colours with their alpha scaled to 45%. */
    private static long dimmed(List<Draw> draws) {
        int top = KeystrokesMod.config().style.idleTop;
        // Only alpha is scaled, and the cast truncates: an alpha of 0xFF gives 255 × 0.45 =
        // 114.75, so 114 (0x72), and the RGB bits stay as they were.
        int dim = ((int) ((top >>> 24) * 0.45f) << 24) | (top & 0xFFFFFF);
        return draws.stream().filter(d -> d.kind().equals("gradient") && d.color() == dim).count();
    }
}
