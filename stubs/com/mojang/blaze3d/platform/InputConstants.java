// Stand-in for Minecraft's InputConstants: input types, keys and their names, and key state
// read from the real GLFW window.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static boolean isKeyDown(Window window, int code) {
        return GLFW.glfwGetKey(window.handle(), code) == GLFW.GLFW_PRESS;
    }

    public enum Type {
        KEYSYM, MOUSE;

        public Key getOrCreate(int code) {
            // A new Key on each call; Minecraft's reuses cached ones.
            return new Key(this, code);
        }
    }

    public record Key(Type type, int code) {
        /** A printable key's character, else a plain name with the code. */
        public Component getDisplayName() {
            boolean printable = code > GLFW.GLFW_KEY_SPACE && code <= GLFW.GLFW_KEY_GRAVE_ACCENT;
            return Component.literal(printable ? Character.toString(code) : "Key " + code);
        }
    }
}
