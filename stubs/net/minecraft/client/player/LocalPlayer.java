// Stand-in for Minecraft's LocalPlayer: present while the host is in a world.
package net.minecraft.client.player;

public class LocalPlayer {
}
