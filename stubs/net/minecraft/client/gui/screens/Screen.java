// Stand-in for Minecraft's Screen: widgets drawn and fed the host's input; Esc closes.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class Screen {
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    /** The widget a press went to; drags and the release follow it. */
    private AbstractWidget pressed;

    public Screen(Component title) {
    }

    /** Host part: opens the screen at the GUI size. */
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        widgets.clear();
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : widgets) if (w.visible) w.render(graphics, font);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false;
        for (AbstractWidget w : widgets) {
            if (w.visible && w.isMouseOver(event.x(), event.y())) {
                pressed = w;
                w.onClick(event.x(), event.y());
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (pressed == null) return false;
        pressed.onDrag(event.x(), event.y());
        return true;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        boolean had = pressed != null;
        pressed = null;
        return had;
    }

    public boolean keyPressed(KeyEvent event) {
        // Esc closes every screen here, while Minecraft first asks shouldCloseOnEsc, and its keys
        // such as Tab also move focus.
        if (event.key() != GLFW.GLFW_KEY_ESCAPE) return false;
        onClose();
        return true;
    }

    public void onClose() {
        minecraft.setScreenAndShow(null);
    }
}
