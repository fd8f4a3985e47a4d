// Stand-in for Minecraft's Options: the vanilla key mappings at their default bindings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public class Options {
    private static final KeyMapping.Category GAMEPLAY =
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("minecraft", "gameplay"));

    /** Every mapping that gets input: the vanilla ones, then those registered by mods. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    /**
     * This stub holds only these twelve mappings and never reads options.txt, unlike Minecraft's
     * Options, which has many more bindings (hotbar, chat and others) and loads the saved ones.
     */
    public final KeyMapping keyUp = key("key.forward", GLFW.GLFW_KEY_W);
    public final KeyMapping keyLeft = key("key.left", GLFW.GLFW_KEY_A);
    public final KeyMapping keyDown = key("key.back", GLFW.GLFW_KEY_S);
    public final KeyMapping keyRight = key("key.right", GLFW.GLFW_KEY_D);
    public final KeyMapping keyJump = key("key.jump", GLFW.GLFW_KEY_SPACE);
    public final KeyMapping keyShift = key("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT);
    public final KeyMapping keySprint = key("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL);
    public final KeyMapping keyInventory = key("key.inventory", GLFW.GLFW_KEY_E);
    public final KeyMapping keyDrop = key("key.drop", GLFW.GLFW_KEY_Q);
    public final KeyMapping keySwapOffhand = key("key.swapOffhand", GLFW.GLFW_KEY_F);
    public final KeyMapping keyAttack = mapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    public final KeyMapping keyUse = mapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT);

    private KeyMapping key(String name, int code) {
        return mapping(name, InputConstants.Type.KEYSYM, code);
    }

    private KeyMapping mapping(String name, InputConstants.Type type, int code) {
        KeyMapping mapping = new KeyMapping(name, type, code, GAMEPLAY);
        keyMappings.add(mapping);
        return mapping;
    }
}
