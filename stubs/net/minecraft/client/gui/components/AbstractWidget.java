// Stand-in for Minecraft's AbstractWidget: the base that buttons and sliders share, bounds,
// visibility and a message, drawn as a box with the message centred.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final int x, y, width, height;
    public boolean visible = true;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /**
     * Ignores visible, which Minecraft's check also requires.
     */
    public boolean isMouseOver(double mx, double my) {
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }

    public void render(GuiGraphicsExtractor g, Font font) {
        g.fill(x, y, x + width, y + height, 0xFF3C3C3C);
        g.centeredText(font, message.getString(), x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    public abstract void onClick(double mx, double my);

    public void onDrag(double mx, double my) {
    }
}
