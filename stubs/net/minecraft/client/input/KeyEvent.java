// Stand-in for Minecraft's KeyEvent: the GLFW key of a press.
package net.minecraft.client.input;

/**
 * Key only; Minecraft's KeyEvent also carries scancode and modifiers.
 */
public record KeyEvent(int key) {
}
