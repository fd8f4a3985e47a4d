// Stand-in for Minecraft's CycleButton: a click moves to the next value, wrapping, shows it and
// calls back.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Builder<T> builder;
    private final Component name;
    private final OnValueChange<T> onChange;
    private int index;

    private CycleButton(int x, int y, int w, int h, Component name, Builder<T> builder, OnValueChange<T> onChange) {
        super(x, y, w, h, name);
        this.builder = builder;
        this.name = name;
        this.onChange = onChange;
        this.index = builder.values.indexOf(builder.initial);
        show(builder.initial);
    }

    /** The value's own text is shown alone. */
    public static <T> Builder<T> builder(Function<T, Component> toText, T initial) {
        // Minecraft's builder labels the button "name: value" unless displayOnlyValue is called,
        // but this one never adds the name.
        return new Builder<>(toText, initial, false);
    }

    /** Shown as "name: ON" or "name: OFF". */
    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return new Builder<Boolean>(on -> Component.literal(on ? "ON" : "OFF"), initial, true)
                .withValues(true, false);
    }

    @Override
    public void onClick(double mx, double my) {
        // This stub always steps forward, while Minecraft's CycleButton steps back when Shift is
        // held.
        index = (index + 1) % builder.values.size();
        T value = builder.values.get(index);
        show(value);
        onChange.onValueChange(this, value);
    }

    private void show(T value) {
        String text = builder.toText.apply(value).getString();
        setMessage(Component.literal(builder.named ? name.getString() + ": " + text : text));
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> toText;
        private final T initial;
        private final boolean named;
        private List<T> values = List.of();

        private Builder(Function<T, Component> toText, T initial, boolean named) {
            this.toText = toText;
            this.initial = initial;
            this.named = named;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        public CycleButton<T> create(int x, int y, int w, int h, Component name, OnValueChange<T> onChange) {
            return new CycleButton<>(x, y, w, h, name, this, onChange);
        }
    }
}
