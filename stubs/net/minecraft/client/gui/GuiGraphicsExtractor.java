// Stand-in for Minecraft's GuiGraphicsExtractor: draws no pixels, but records each draw call
// in order, its corners mapped through the pose, so a frame can be printed and read.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    /** One recorded call: kind, corners on screen, colours (the second for gradients) and text. */
    public record Draw(String kind, float x1, float y1, float x2, float y2, int color, int color2, String text) {
        @Override
        public String toString() {
            return String.format("%-8s %6.1f,%6.1f  %6.1f,%6.1f  #%08X #%08X %s",
                    kind, x1, y1, x2, y2, color, color2, text == null ? "" : '"' + text + '"');
        }
    }

    public final List<Draw> draws = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", x1, y1, x2, y2, color, color, null);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        record("gradient", x1, y1, x2, y2, top, bottom, null);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        record(shadow ? "text+sh" : "text", x, y, x + font.width(text), y + 8, color, color, text);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    private void record(String kind, int x1, int y1, int x2, int y2, int color, int color2, String text) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        draws.add(new Draw(kind, a.x, a.y, b.x, b.y, color, color2, text));
    }
}
