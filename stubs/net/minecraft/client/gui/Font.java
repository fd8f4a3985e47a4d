// Stand-in for Minecraft's Font: 6 units a character, 8 high.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        // Fixed 6 a character; Minecraft's Font measures each glyph.
        return text.length() * 6;
    }
}
