// Stand-in for Minecraft's client: holds what the mod reads, and plays the host's part
// (tick, frame, input) as a plain program, with no game behind it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final DeltaTracker DELTA = new DeltaTracker() {};
    private static Minecraft instance;

    /** Null until the host joins a world. */
    public LocalPlayer player;
    public final Options options = new Options();
    public final Font font = new Font();
    public final File gameDirectory;
    public Screen screen;
    /** The HUD layers, in drawing order. */
    public final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();
    private final Window window;
    private int heldButton = -1;
    private double mouseX, mouseY;

    public Minecraft(File gameDirectory, int guiWidth, int guiHeight) {
        this.gameDirectory = gameDirectory;
        this.window = new Window(guiWidth, guiHeight);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** Opens a screen at the GUI size; null leaves the screen. */
    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void tick() {
        // Posts only ClientTickEvent.Post; NeoForge's client tick also posts Pre before it.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One frame: every layer, then the open screen, then the screen's post event. */
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        window.pollEvents();
        for (GuiLayer layer : layers.values()) layer.render(graphics, DELTA);
        if (screen != null) {
            screen.extractRenderState(graphics, mouseX, mouseY, 0f);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics));
        }
    }

    /** A key going down or up: a press goes to the open screen, else to the mappings. */
    public void key(int key, boolean down) {
        if (screen != null && down) screen.keyPressed(new KeyEvent(key));
        else set(InputConstants.Type.KEYSYM.getOrCreate(key), down);
    }

    /** A mouse button going down or up at x, y. */
    public void mouseButton(int button, boolean down, double x, double y) {
        mouseX = x;
        mouseY = y;
        heldButton = down ? button : -1;
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        if (screen == null) set(InputConstants.Type.MOUSE.getOrCreate(button), down);
        else if (down) screen.mouseClicked(event, false);
        else screen.mouseReleased(event);
    }

    /** The mouse moving to x, y; a drag for the open screen while a button is held. */
    public void mouseMove(double x, double y) {
        if (screen != null && heldButton >= 0) {
            screen.mouseDragged(new MouseButtonEvent(x, y, heldButton), x - mouseX, y - mouseY);
        }
        mouseX = x;
        mouseY = y;
    }

    private void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.key.equals(key)) mapping.set(down);
        }
    }
}
