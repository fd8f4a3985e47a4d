// Stand-in for Minecraft's MouseButtonEvent: where, and which GLFW mouse button.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
