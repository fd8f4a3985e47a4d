// Stand-in for Minecraft's KeyMapping: a named binding, its held state and unconsumed presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    public final String name;
    public final InputConstants.Key key;
    public final Category category;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.name = name;
        this.key = type.getOrCreate(code);
        this.category = category;
    }

    public boolean isDown() {
        return down;
    }

    /** Takes one press not yet consumed, if there is one. */
    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** Host input: held or released; a press also counts a click. */
    void set(boolean down) {
        if (down) clicks++;
        this.down = down;
    }

    public record Category(Identifier id) {
    }
}
