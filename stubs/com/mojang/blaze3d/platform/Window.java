// Stand-in for Minecraft's Window: the GUI size, and a real GLFW window (no client API, so no
// OpenGL) made the first time its handle is asked for. It needs a display.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryUtil;

public class Window {
    private final int guiWidth, guiHeight;
    private long handle;

    public Window(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int getGuiScaledWidth() {
        return guiWidth;
    }

    public int getGuiScaledHeight() {
        return guiHeight;
    }

    public long handle() {
        if (handle == 0) {
            if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: no display?");
            GLFW.glfwDefaultWindowHints();
            GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
            handle = GLFW.glfwCreateWindow(guiWidth, guiHeight, "Keystrokes", MemoryUtil.NULL, MemoryUtil.NULL);
            if (handle == 0) throw new IllegalStateException("GLFW could not make a window");
        }
        return handle;
    }

    /** Host part: takes the window's pending input, if the window exists. */
    public void pollEvents() {
        if (handle != 0) GLFW.glfwPollEvents();
    }
}
