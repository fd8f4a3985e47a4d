/*
 * Checks the helpers the HUD is built on, each called on its own with a bare Options or
 * GuiGraphicsExtractor and no client. CpsTracker must count only rising edges per id within the
 * last second. The colour helpers must pack, read and replace ARGB channels with clamping, and
 * drawBox must pick the text colour and shadow from the box's brightness. Action names must map to
 * vanilla mappings without regard to case.
 */
package de.tallebex.keystrokes;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.Test;

/** The rules the HUD rests on: CPS, colours and bindings. */
class KeystrokesHudElementTest {

    @Test
    void cpsCountsRisingEdgesPerKeyWithinOneSecond() throws Exception {
        // Trace: the first true is a rising edge (1); true again is no new edge (1); false keeps
        // the count (1); the next true is an edge (2). "a:use" has its own count (0). After
        // sleeping 1.1 s the old presses have aged out, and true after true is no edge, so 0.
        KeystrokesHudElement.CpsTracker tracker = new KeystrokesHudElement.CpsTracker();
        assertEquals(1, tracker.update("a:attack", true));
        assertEquals(1, tracker.update("a:attack", true));
        assertEquals(1, tracker.update("a:attack", false));
        assertEquals(2, tracker.update("a:attack", true));
        assertEquals(0, tracker.update("a:use", false));
        Thread.sleep(1100);
        assertEquals(0, tracker.update("a:attack", true));
    }

    @Test
    void colourHelpersWorkPerChannelAndSaturate() {
        // 300 clamps to 0xFF and -5 to 0. Channel 0 is red, 1 green and 2 blue. brighten by 1.35
        // keeps alpha and clamps: red stays 0xFF, green 0 stays 0, and blue 64 × 1.35 = 86.4
        // truncates to 0x56.
        int c = KeystrokesHudElement.argb(0x80, 300, -5, 0x40);
        assertEquals(0x80FF0040, c);
        assertEquals(0xFF, KeystrokesHudElement.channel(c, 0));
        assertEquals(0x40, KeystrokesHudElement.channel(c, 2));
        assertEquals(0x80FF1240, KeystrokesHudElement.withChannel(c, 1, 0x12));
        assertEquals(0x80FF0056, KeystrokesHudElement.brighten(c, 1.35f));

        // Dark text without a shadow on light boxes, light text with one on dark boxes.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        // Each drawBox adds three draws, the text being the third, so index 2 is the white box's
        // text, index 3 the black box's first draw and index 5 its text.
        KeystrokesHudElement.drawBox(g, new Font(), 0, 0, 20, 20, false, KeystrokesConfig.Style.byName("white"), "W");
        KeystrokesHudElement.drawBox(g, new Font(), 0, 0, 20, 20, false, KeystrokesConfig.Style.byName("black"), "W");
        assertEquals("text", g.draws.get(2).kind());
        assertEquals(0xFF161616, g.draws.get(2).color());
        assertEquals("text+sh", g.draws.get(5).kind());
        // The idle border: idleTop plus 40, 38, 52, opaque and clamped.
        assertEquals(0xFF42404E, g.draws.get(3).color());
    }

    @Test
    void bindingAliasesIgnoreCaseAndUnknownActionsAreNeverPressed() {
        // The aliases cover the vanilla names and the HUD's labels alike; null and unknown names
        // must give null, not a default mapping.
        Options options = new Options();
        assertSame(options.keyUp, KeystrokesHudElement.binding(options, "Forward"));
        assertSame(options.keyDown, KeystrokesHudElement.binding(options, "backward"));
        assertSame(options.keyJump, KeystrokesHudElement.binding(options, "SPACE"));
        assertSame(options.keyShift, KeystrokesHudElement.binding(options, "shift"));
        assertSame(options.keyAttack, KeystrokesHudElement.binding(options, "lmb"));
        assertSame(options.keyUse, KeystrokesHudElement.binding(options, "rmb"));
        assertSame(options.keySwapOffhand, KeystrokesHudElement.binding(options, "swap"));
        assertNull(KeystrokesHudElement.binding(options, "dance"));
        assertNull(KeystrokesHudElement.binding(options, null));

        // An unknown action does not fall back to its raw input.
        KeystrokesConfig.KeyDef k = new KeystrokesConfig.KeyDef("key", 65, "A", 0, 0, 20, 20);
        // Setting an action makes the binding decide, so isPressed must answer false here even
        // though the raw key code 65 is also set.
        k.action = "dance";
        assertFalse(KeystrokesHudElement.isPressed(null, options, k));
    }
}
