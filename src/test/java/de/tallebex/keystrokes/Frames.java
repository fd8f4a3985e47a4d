package de.tallebex.keystrokes;

import de.tallebex.keystrokes.example.Example;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Draw;

/** Test helper: reads what the host drew, and clicks where it drew it. */
final class Frames {

    private Frames() {}

    static List<Draw> frame(Minecraft client) {
        return Example.frame(client, 0, 0).draws;
    }

    /** The texts drawn that are the given words, or start with them and a space or colon. */
    static List<Draw> texts(List<Draw> draws, String words) {
        // The space-or-colon rule keeps "W" from matching "Width" yet still matches "LMB 2" and
        // "Scale: 1.00".
        return draws.stream().filter(d -> d.text() != null && (d.text().equals(words)
                || d.text().startsWith(words + " ") || d.text().startsWith(words + ":"))).toList();
    }

    /** The last such text drawn. */
    static Draw text(List<Draw> draws, String words) {
        List<Draw> found = texts(draws, words);
        if (found.isEmpty()) throw new AssertionError("not drawn: " + words + " in " + draws);
        // The last match is used because the screen draws after the HUD layers, so its copy of a
        // label wins.
        return found.get(found.size() - 1);
    }

    static boolean drawn(List<Draw> draws, String words) {
        return !texts(draws, words).isEmpty();
    }

    /** The box face drawn under a key's label. */
    static Draw face(List<Draw> draws, String label) {
        // Each box is drawn as border, face, label, so the face is the draw just before its label.
        return draws.get(draws.lastIndexOf(text(draws, label)) - 1);
    }

    /** Presses and releases a mouse button on the centre of the text drawn there. */
    static void click(Minecraft client, String words, int button) {
        Draw d = text(frame(client), words);
        // Integer centre: x1 30 and x2 50 give 40.
        click(client, (d.x1() + d.x2()) / 2, (d.y1() + d.y2()) / 2, button);
    }

    static void click(Minecraft client, double x, double y, int button) {
        client.mouseButton(button, true, x, y);
        client.mouseButton(button, false, x, y);
    }

    static void drag(Minecraft client, double x0, double y0, double x1, double y1) {
        // The move between press and release is what the host reports to the screen as a drag.
        client.mouseButton(0, true, x0, y0);
        client.mouseMove(x1, y1);
        client.mouseButton(0, false, x1, y1);
    }
}
