// Stand-in for NeoForge's RegisterKeyMappingsEvent: adds a mod's mappings to the host's Options.
package net.neoforged.neoforge.client.event;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;
    private final Set<KeyMapping.Category> categories = new HashSet<>();

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void registerCategory(KeyMapping.Category category) {
        categories.add(category);
    }

    /** A mapping joins the host's mappings, and so gets input; its category must be registered. */
    public void register(KeyMapping mapping) {
        if (!categories.contains(mapping.category)) {
            throw new IllegalStateException("Category not registered: " + mapping.category.id());
        }
        options.keyMappings.add(mapping);
    }
}
