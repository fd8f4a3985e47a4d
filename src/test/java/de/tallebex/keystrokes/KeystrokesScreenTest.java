/*
 * Drives the settings screen through the host's input. Before each test the shared config is reset
 * to the default keys, the dark style, scale 1 and offsetX 8; any screen is closed, and K is
 * pressed, released and ticked so that a fresh KeystrokesScreen is open. Tests click the centres
 * of drawn texts through Frames, drag sliders and selection rectangles, and check both the live
 * config and the JSON file, which the screen is expected to write after each change.
 */
package de.tallebex.keystrokes;

import static de.tallebex.keystrokes.Frames.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import de.tallebex.keystrokes.example.Example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Draw;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Jobs 6 to 13: the settings screen, opened with K and played through the host's input. */
class KeystrokesScreenTest {

    /**
     * Static like the client, so every test uses the same directory and file; the player is set
     * once because no test clears it.
     */
    @TempDir
    static Path game;
    static Minecraft client;
    KeystrokesConfig config;

    @BeforeAll
    static void load() {
        client = Example.start(game.toFile());
        client.player = new LocalPlayer();
    }

    @BeforeEach
    void openWithK() {
        // The same object the mod and the screen use, so resetting its fields here undoes what
        // earlier tests changed.
        config = KeystrokesMod.config();
        config.keys = KeystrokesConfig.defaults();
        config.style = KeystrokesConfig.Style.byName("dark");
        config.scale = 1;
        config.offsetX = 8;
        client.setScreenAndShow(null);
        client.key(GLFW.GLFW_KEY_K, true);
        client.key(GLFW.GLFW_KEY_K, false);
        client.tick();
    }

    /**
     * Parses the file with a plain Gson, so the check is on what reached disk rather than on the
     * object in memory.
     */
    private KeystrokesConfig saved() throws Exception {
        return new Gson().fromJson(Files.readString(game.resolve("config/exc_keystrokes.json")), KeystrokesConfig.class);
    }

    private static List<String> labels(KeystrokesConfig c) {
        return c.keys.stream().map(k -> k.label).toList();
    }

    private KeystrokesConfig.KeyDef key(String label) {
        return config.keys.stream().filter(k -> label.equals(k.label)).findFirst().orElseThrow();
    }

    /**
     * Counts draws in the selection colour; a selected key is expected to give four of them, so
     * one key gives 4 and two give 8.
     */
    private static long outlines(List<Draw> draws) {
        return draws.stream().filter(d -> d.color() == 0xFFFFC83D).count();
    }

    @Test
    void themeCyclesGloballyOrOnTheSelection() throws Exception {
        // With nothing selected, Theme moves the global style from dark to black and copies
        // black's colours. With W selected, W gets a style of its own, the next one after black
        // (grey), while the global stays black and A keeps a null style.
        click(client, "Theme", 0);
        assertEquals("black", config.style.theme);
        assertEquals(KeystrokesConfig.Style.byName("black").idleTop, config.style.idleTop);
        assertEquals("black", saved().style.theme);

        click(client, "W", 0);
        click(client, "Theme", 0);
        assertEquals("grey", key("W").style.theme);
        assertEquals("black", config.style.theme);
        assertNull(key("A").style);
    }

    @Test
    void gradientAndSlidersSetTheColours() throws Exception {
        // With the gradient off, each bottom colour must equal its top, and exactly one "R" slider
        // label is drawn.
        click(client, "Gradient", 0);
        assertFalse(config.style.gradient);
        assertEquals(config.style.idleTop, config.style.idleBottom);
        assertEquals(config.style.pressedTop, config.style.pressedBottom);
        List<Draw> draws = frame(client);
        assertEquals(1, texts(draws, "R").size());

        Draw r = text(draws, "R");
        // Dragging from the R label's left edge to x 300 is expected to push red to 255, to set
        // pressedTop to idleTop brightened by 1.35, and to mark the theme "custom".
        drag(client, r.x1(), r.y1(), 300, r.y1());
        assertEquals(255, KeystrokesHudElement.channel(config.style.idleTop, 0));
        assertEquals(KeystrokesHudElement.brighten(config.style.idleTop, 1.35f), config.style.pressedTop);
        assertEquals(config.style.idleTop, config.style.idleBottom);
        assertEquals("custom", saved().style.theme);

        // A selected key gets its own copy; the global style stays.
        int global = config.style.idleTop;
        // Once W is selected, the same drag down to x 0 changes only W's copy of the style.
        click(client, "W", 0);
        drag(client, r.x1(), r.y1(), 0, r.y1());
        assertEquals(0, KeystrokesHudElement.channel(key("W").style.idleTop, 0));
        assertEquals(global, config.style.idleTop);
    }

    @Test
    void newKeyCapturesAKeyOrMouseButtonAndEscCancels() throws Exception {
        // A captured Z is placed at x 0, y 100; the next capture, mouse button 3, lands at y 122,
        // 22 below it. Esc during a capture cancels only the capture, so the screen stays open,
        // and the file holds 8 + 2 = 10 keys.
        click(client, "New key", 0);
        client.key(GLFW.GLFW_KEY_Z, true);
        KeystrokesConfig.KeyDef z = key("Z");
        assertEquals("key", z.inputType);
        assertEquals(GLFW.GLFW_KEY_Z, z.code);
        assertEquals(0, z.x);
        assertEquals(100, z.y);

        click(client, "New key", 0);
        click(client, 250, 200, 3);
        assertEquals("mouse", key("M4").inputType);
        assertEquals(122, key("M4").y);

        click(client, "New key", 0);
        client.key(GLFW.GLFW_KEY_ESCAPE, true);
        assertInstanceOf(KeystrokesScreen.class, client.screen);
        assertTrue(drawn(frame(client), "Editing: all keys"));
        assertEquals(10, saved().keys.size());
    }

    @Test
    void captureLabelsAndWidths() {
        // While capturing, a left click on a key binds LMB rather than selecting.
        click(client, "New key", 0);
        // During a capture, a left click on W binds button 0 as "LMB" 24 wide, button 2 becomes
        // "MMB", and F1 (code 290), which has no short name, becomes "KEY 290" 48 wide. The keys
        // are appended at indices 8, 9 and 10.
        click(client, "W", 0);
        assertEquals(24, config.keys.get(8).w);
        assertEquals("LMB", config.keys.get(8).label);
        click(client, "New key", 0);
        click(client, 250, 200, 2);
        assertEquals("MMB", config.keys.get(9).label);
        click(client, "New key", 0);
        client.key(GLFW.GLFW_KEY_F1, true);
        assertEquals("KEY 290", config.keys.get(10).label);
        assertEquals(48, config.keys.get(10).w);
    }

    @Test
    void rightClickOrRemoveSelectedRemovesKeys() throws Exception {
        click(client, "W", 1);
        assertFalse(labels(config).contains("W"));
        // The rectangle from 2,32 to 45,45 takes in A and S, so removing the selection leaves the
        // five keys shown.
        drag(client, 2, 32, 45, 45);
        click(client, "Remove selected", 0);
        assertEquals(List.of("D", "LMB", "RMB", "SPACE", "SHIFT"), labels(saved()));
    }

    @Test
    void resetLayoutGivesTheDefaultKeys() throws Exception {
        click(client, "SHIFT", 1);
        click(client, "Reset layout", 0);
        assertEquals(labels(config), List.of("W", "A", "S", "D", "LMB", "RMB", "SPACE", "SHIFT"));
        assertEquals(8, saved().keys.size());
    }

    @Test
    void cpsToggleForAllKeysOrTheSelection() throws Exception {
        // With nothing selected the toggle sets CPS on every key; with W selected it flips only W,
        // so in the file W (index 0) is off and A (index 1) is still on.
        click(client, "CPS counter", 0);
        assertTrue(config.keys.stream().allMatch(k -> k.cps));
        click(client, "W", 0);
        click(client, "CPS counter", 0);
        assertFalse(saved().keys.get(0).cps);
        assertTrue(saved().keys.get(1).cps);
    }

    @Test
    void scaleSliderSetsTheSelectedKeysScale() throws Exception {
        // The Scale slider is drawn only while a key is selected, and it starts at 1.00; dragging
        // to x 300 is expected to give its top value of 3.0, to W alone.
        assertFalse(drawn(frame(client), "Scale"));
        click(client, "W", 0);
        Draw s = text(frame(client), "Scale");
        assertEquals("Scale: 1.00", s.text());
        drag(client, s.x1(), s.y1(), 300, s.y1());
        assertEquals(3.0f, key("W").keyScale);
        assertEquals(1.0f, key("A").keyScale);
        assertEquals(3.0f, saved().keys.get(0).keyScale);
        assertTrue(drawn(frame(client), "Scale: 3.00"));
    }

    @Test
    void selectBoxSelectAndMoveAtScale() throws Exception {
        click(client, "W", 0);
        // One selected key gives four outlines; after the rectangle there are eight, two keys'
        // worth.
        assertEquals(4, outlines(frame(client)));
        drag(client, 2, 32, 45, 45);
        assertEquals(8, outlines(frame(client)));

        // At scale 2, two 3-pixel moves add up to 3 units.
        config.scale = 2;
        click(client, "W", 0);
        client.mouseButton(0, true, 70, 28);
        client.mouseMove(73, 28);
        client.mouseMove(76, 28);
        assertEquals(25, key("W").x);
        assertEquals(22, saved().keys.get(0).x);
        client.mouseButton(0, false, 76, 28);
        assertEquals(25, saved().keys.get(0).x);
        assertEquals(22, key("S").x);
    }

    @Test
    void hitTestingFollowsKeyScaleAndTheTopmostKey() {
        // With keyScale 2, W's hit area grows enough to cover 60,15. Where A's enlarged box
        // overlaps S at 35,35, only S is removed, the key later in the list and drawn on top.
        key("W").keyScale = 2;
        click(client, 60, 15, 1);
        assertFalse(labels(config).contains("W"));
        key("A").keyScale = 2;
        click(client, 35, 35, 1);
        assertEquals(List.of("A", "D", "LMB", "RMB", "SPACE", "SHIFT"), labels(config));
    }

    @Test
    void marqueeSelectsTheKeysItOverlapsDrawnEitherWay() {
        // W's face starts at x 30, so a rectangle that ends on 30,28 touches it without
        // overlapping and selects nothing. One drawn backwards from 31,29 overlaps it, and only W
        // is removed.
        drag(client, 2, 2, 30, 28);
        click(client, "Remove selected", 0);
        assertEquals(8, config.keys.size());
        drag(client, 31, 29, 2, 2);
        click(client, "Remove selected", 0);
        assertEquals(List.of("A", "S", "D", "LMB", "RMB", "SPACE", "SHIFT"), labels(config));
    }

    @Test
    void doneOrEscSavesAndCloses() throws Exception {
        // The header text changes with the selection and during a capture; Esc first ends only the
        // capture, and Done then saves offsetX 20 and closes the screen.
        click(client, "W", 0);
        assertTrue(drawn(frame(client), "Editing: selected key(s)"));
        click(client, "New key", 0);
        assertTrue(drawn(frame(client), "Press any key or mouse button to bind"));
        client.key(GLFW.GLFW_KEY_ESCAPE, true);
        config.offsetX = 20;
        click(client, "Done", 0);
        assertNull(client.screen);
        assertEquals(20, saved().offsetX);

        // Calling the setup again resets the config and reopens the screen; Esc with no capture
        // running saves offsetX 30 and closes it.
        openWithK();
        config.offsetX = 30;
        client.key(GLFW.GLFW_KEY_ESCAPE, true);
        assertNull(client.screen);
        assertEquals(30, saved().offsetX);
    }
}
