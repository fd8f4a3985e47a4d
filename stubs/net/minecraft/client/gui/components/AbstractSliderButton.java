// Stand-in for Minecraft's AbstractSliderButton: a value from 0 to 1, set from the mouse's x
// across the width on a click or drag, then applied.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int w, int h, Component message, double value) {
        super(x, y, w, h, message);
        this.value = value;
    }

    @Override
    public void onClick(double mx, double my) {
        onDrag(mx, my);
    }

    @Override
    public void onDrag(double mx, double my) {
        // Spans the whole width, unlike Minecraft's slider, which leaves 4 units at each end.
        value = Math.max(0, Math.min(1, (mx - x) / width));
        applyValue();
        updateMessage();
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();
}
