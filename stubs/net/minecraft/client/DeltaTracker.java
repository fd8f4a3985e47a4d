// Stand-in for Minecraft's DeltaTracker: the frame timing handed to HUD layers, unused here.
package net.minecraft.client;

/**
 * Empty here; Minecraft's declares frame-timing methods.
 */
public interface DeltaTracker {
}
