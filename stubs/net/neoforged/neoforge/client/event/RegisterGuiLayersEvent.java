// Stand-in for NeoForge's RegisterGuiLayersEvent: adds a mod's layers to the host's HUD.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event {
    private final Map<Identifier, GuiLayer> layers;

    /** The host's layers, in drawing order. */
    public RegisterGuiLayersEvent(Map<Identifier, GuiLayer> layers) {
        this.layers = layers;
    }

    /** Drawn last, so on top of every other layer. */
    public void registerAboveAll(Identifier id, GuiLayer layer) {
        // A repeated id replaces the old layer here; NeoForge throws.
        layers.put(id, layer);
    }
}
