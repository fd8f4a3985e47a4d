/*
 * Provides an in-game editor for the keystroke overlay: it draws every configured key at the same
 * origin and scale the HUD helpers compute, and turns mouse and keyboard input into edits of the
 * shared KeystrokesConfig. The selected set decides the scope of every toolbar action, with an
 * empty selection meaning the global settings. Handlers only set the dirty flag; the next
 * extractRenderState call rebuilds the toolbar through init, which re-reads displayStyle,
 * displayCps and the selection so widgets show current values. Most edits call config.save()
 * immediately, and onClose saves once more.
 */
package de.tallebex.keystrokes;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * Edit mode. Toolbar widgets + canvas: drag to move, right-click
 * removes, empty space starts a marquee that selects keys, "New key" enters
 * capture mode. Colours apply to the selection, or the global theme when
 * nothing is selected.
 */
public class KeystrokesScreen extends Screen {

    /**
     * Edited in place: drags, styles, scales and CPS flags mutate its KeyDef and Style objects
     * directly.
     */
    private final KeystrokesConfig config;
    /**
     * A HashSet, so with several keys selected the key used by displayStyle, displayCps and the
     * scale slider is whichever iteration returns first, not the first one clicked.
     */
    private final Set<KeystrokesConfig.KeyDef> selected = new HashSet<>();
    /**
     * Fed once per frame for every key while this screen is drawn.
     */
    private final KeystrokesHudElement.CpsTracker tracker = new KeystrokesHudElement.CpsTracker();

    /**
     * True from a left press on a key until release; mouseDragged then moves the whole selection.
     */
    private boolean dragging;
    /**
     * True while a left drag that began on empty space draws a selection box.
     */
    private boolean marquee;
    /**
     * Set by the New key button; the next key or mouse press that no widget handles becomes a new
     * binding.
     */
    private boolean capturing;
    /**
     * Deferred rebuild request: extractRenderState calls rebuildWidgets before drawing, so init
     * re-reads selection and style after the event has finished.
     */
    private boolean dirty;
    /**
     * Kept so its visibility can follow the selection every frame.
     */
    private Slider scaleSlider;
    // Gradient "stop B" sliders, only visible when gradient is on.
    private Slider rB, gB, bB;

    /**
     * Drag deltas are divided by the scale into config units; only whole units are applied and the
     * fraction is carried, e.g. at scale 2 two 1-pixel drags give 0.5 then 1.0, so keys move 1
     * unit on the second.
     */
    private double accX, accY;          // sub-pixel drag remainder
    /**
     * The first pair is the press point and the second follows the mouse; either may be smaller,
     * so readers take min and max.
     */
    private double mx0, my0, mx1, my1;  // marquee corners

    public KeystrokesScreen(KeystrokesConfig config) {
        super(Component.literal("eXc Keystrokes"));
        this.config = config;
    }

    @Override
    protected void init() {
        // Left edge of a 150-pixel column centred on screen; each row is 20 pixels tall and
        // advanced by 24, leaving a 4-pixel gap.
        int cx = width / 2 - 75;
        // Starting from the selection's style means a rebuild after a selection change shows that
        // key's colours.
        KeystrokesConfig.Style ds = displayStyle();
        int y = 22;

        // Row 1: theme + gradient toggle.
        addRenderableWidget(CycleButton
                .builder((String v) -> Component.literal("Theme: " + capitalize(v)),
                        ds.theme == null ? "dark" : ds.theme)
                .withValues("dark", "black", "grey", "white", "custom")
                .create(cx, y, 73, 20, Component.literal("Theme"),
                        (btn, val) -> applyTheme(val)));
        // Its callback goes through setGradient, which sets dirty, so the stop-B row appears or
        // hides after the rebuild.
        addRenderableWidget(CycleButton.onOffBuilder(ds.gradient)
                .create(cx + 77, y, 73, 20, Component.literal("Gradient"),
                        (btn, on) -> setGradient(on)));
        y += 24;

        // Row 2: colour stop A (the whole colour when gradient is off).
        addRenderableWidget(new Slider(cx, y, 48, 20, "R", 0, 255,
                KeystrokesHudElement.channel(ds.idleTop, 0), true, v -> setColorA(0, (int) v)));
        // Each slider starts at channel 0, 1 or 2 of idleTop and passes its rounded 0-255 value to
        // setColorA for that channel.
        addRenderableWidget(new Slider(cx + 51, y, 48, 20, "G", 0, 255,
                KeystrokesHudElement.channel(ds.idleTop, 1), true, v -> setColorA(1, (int) v)));
        addRenderableWidget(new Slider(cx + 102, y, 48, 20, "B", 0, 255,
                KeystrokesHudElement.channel(ds.idleTop, 2), true, v -> setColorA(2, (int) v)));
        y += 24;

        // Row 2b: colour stop B, visible only with the gradient on.
        rB = addRenderableWidget(new Slider(cx, y, 48, 20, "R", 0, 255,
                KeystrokesHudElement.channel(ds.idleBottom, 0), true, v -> setColorB(0, (int) v)));
        gB = addRenderableWidget(new Slider(cx + 51, y, 48, 20, "G", 0, 255,
                KeystrokesHudElement.channel(ds.idleBottom, 1), true, v -> setColorB(1, (int) v)));
        bB = addRenderableWidget(new Slider(cx + 102, y, 48, 20, "B", 0, 255,
                KeystrokesHudElement.channel(ds.idleBottom, 2), true, v -> setColorB(2, (int) v)));
        // The stop-B sliders are always created and their 24-pixel row is always reserved, so the
        // rows below never shift; only visibility follows the gradient flag.
        boolean grad = ds.gradient;
        rB.visible = grad;
        gB.visible = grad;
        bB.visible = grad;
        y += 24;

        // Row 3: key management.
        addRenderableWidget(Button.builder(Component.literal("New key"), b -> {
            // Clearing the selection means the capture is not tied to any key; mouseClicked and
            // keyPressed consume the next input.
            capturing = true;
            selected.clear();
            dirty = true;
        }).bounds(cx, y, 150, 20).build());
        y += 24;
        addRenderableWidget(Button.builder(Component.literal("Remove selected"), b -> {
            // Removes entries equal to any selected key; with an empty selection nothing is
            // removed but the config is still saved.
            config.keys.removeAll(selected);
            selected.clear();
            config.save();
            dirty = true;
        }).bounds(cx, y, 150, 20).build());
        y += 24;
        addRenderableWidget(Button.builder(Component.literal("Reset layout"), b -> {
            // The whole key list is replaced, so the selection is cleared to avoid holding KeyDefs
            // that are no longer in it.
            config.keys = KeystrokesConfig.defaults();
            selected.clear();
            config.save();
            dirty = true;
        }).bounds(cx, y, 150, 20).build());
        y += 24;

        // CPS counters on all keys, or just the selection.
        addRenderableWidget(CycleButton.onOffBuilder(displayCps())
                .create(cx, y, 150, 20, Component.literal("CPS counter"),
                        (btn, on) -> applyCps(on)));
        y += 24;

        // Scale: of the selection, otherwise the global scale.
        float curScale = selected.isEmpty() ? config.scale : selected.iterator().next().keyScale;
        // Range 0.5 to 3.0 with two-decimal labels; values are not rounded because integer is
        // false.
        scaleSlider = addRenderableWidget(new Slider(cx, y, 150, 20, "Scale",
                0.5, 3.0, curScale, false, this::applyScale));
        scaleSlider.visible = !selected.isEmpty();

        // Anchored 28 pixels above the bottom edge rather than following the toolbar rows.
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(cx, height - 28, 150, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Clearing the flag before rebuilding stops the rebuild repeating, and doing it before
        // drawing shows the last event's changes in this frame.
        if (dirty) {
            dirty = false;
            rebuildWidgets();
        }
        if (scaleSlider != null) {
            scaleSlider.visible = !selected.isEmpty(); // selection may change while editing
        }
        // Read after any rebuild so visibility matches the style the widgets now show.
        boolean grad = displayStyle().gradient;
        if (rB != null) {
            rB.visible = grad;
            gB.visible = grad;
            bB.visible = grad;
        }
        super.extractRenderState(g, mouseX, mouseY, partialTick); // widgets

        // Key drawing reads live input through the client, so without it only the widgets are
        // drawn.
        if (minecraft == null) return;
        // o[0] and o[1] are the origin and o[2] the global scale; hit and selectInBox use the same
        // values, so drawn boxes and click areas line up.
        float[] o = KeystrokesHudElement.originAndScale(config, width, height);
        float sc = o[2];

        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(o[0], o[1]);
        pose.scale(sc, sc);

        // Keys draw in list order, so later keys appear on top; hit walks the list backwards to
        // pick that topmost one.
        for (KeystrokesConfig.KeyDef k : config.keys) {
            boolean pressed = KeystrokesHudElement.isPressed(minecraft, minecraft.options, k);
            int cps = tracker.update(k.id(), pressed);
            KeystrokesConfig.Style st = KeystrokesHudElement.effectiveStyle(k, config);
            // A null label draws as empty text; with CPS on the count is appended, e.g. label W
            // and 7 gives "W 7".
            String text = k.label == null ? "" : k.label;
            if (k.cps) text = text + " " + cps;
            KeystrokesHudElement.drawKey(g, font, k, pressed, false, st, text);

            // The outline is drawn in the key's own scaled space so it grows with keyScale; zero
            // or less counts as 1, the same fallback hit and selectInBox use.
            if (selected.contains(k)) {
                pose.pushMatrix();
                pose.translate(k.x, k.y);
                float ks = k.keyScale <= 0 ? 1.0f : k.keyScale;
                pose.scale(ks, ks);
                outline(g, 0, 0, k.w, k.h, 0xFFFFC83D);
                pose.popMatrix();
            }
        }
        pose.popMatrix();

        if (marquee) {
            // Ordering the corners with min and max keeps the box positive when dragging up or
            // left; a translucent fill is followed by four 1-pixel edges.
            int ax = (int) Math.min(mx0, mx1), ay = (int) Math.min(my0, my1);
            int bx = (int) Math.max(mx0, mx1), by = (int) Math.max(my0, my1);
            g.fill(ax, ay, bx, by, 0x3055AAFF);
            g.fill(ax, ay, bx, ay + 1, 0xFF55AAFF);
            g.fill(ax, by - 1, bx, by, 0xFF55AAFF);
            g.fill(ax, ay, ax + 1, by, 0xFF55AAFF);
            g.fill(bx - 1, ay, bx, by, 0xFF55AAFF);
        }

        String scope = selected.isEmpty() ? "all keys" : "selected key(s)";
        String hint = capturing
                ? "Press any key or mouse button to bind  -  Esc to cancel"
                : "Editing: " + scope + "   -   drag to move, box-select empty space, right-click removes, Esc saves";
        g.centeredText(font, hint, width / 2, 8, 0xFFFFFFFF);
    }

    /**
     * Leaves a 1-pixel gap around the box before a 1-pixel frame, e.g. a key 20 wide at x 0 gets
     * strips at x -2 and x 21.
     */
    private static void outline(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x - 2, y - 2, x + w + 2, y - 1, color);
        g.fill(x - 2, y + h + 1, x + w + 2, y + h + 2, color);
        g.fill(x - 2, y - 2, x - 1, y + h + 2, color);
        g.fill(x + w + 1, y - 2, x + w + 2, y + h + 2, color);
    }

    /**
     * Checks keys from last to first against origin + position * scale with size w * keyScale *
     * scale, edges inclusive, and returns null on empty space; e.g. origin 10, scale 2, x 5, w 20,
     * keyScale 1 covers 20 to 60.
     */
    private KeystrokesConfig.KeyDef hit(double px, double py) {
        float[] o = KeystrokesHudElement.originAndScale(config, width, height);
        float sc = o[2];
        for (int i = config.keys.size() - 1; i >= 0; i--) {
            KeystrokesConfig.KeyDef k = config.keys.get(i);
            float ks = k.keyScale <= 0 ? 1.0f : k.keyScale;
            double bx = o[0] + k.x * sc;
            double by = o[1] + k.y * sc;
            if (px >= bx && px <= bx + k.w * ks * sc && py >= by && py <= by + k.h * ks * sc) return k;
        }
        return null;
    }

    /**
     * Places the new key at x 0, 2 units under the lowest bottom edge, 20 tall and 6 units per
     * label character plus 6, at least 20; e.g. SPACE gives 36 wide, and with no keys it lands at
     * y 2.
     */
    private void addCaptured(String type, int code, String label) {
        int maxY = 0;
        for (KeystrokesConfig.KeyDef k : config.keys) maxY = Math.max(maxY, k.y + k.h);
        int w = Math.max(20, label.length() * 6 + 6);
        config.keys.add(new KeystrokesConfig.KeyDef(type, code, label, 0, maxY + 2, w, 20));
        config.save();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first, so toolbar presses never select, move or capture.
        if (super.mouseClicked(event, doubleClick)) return true;
        if (capturing) {
            // In capture mode every mouse button, left and right included, becomes a binding and
            // no selection or removal happens.
            addCaptured("mouse", event.button(), mouseLabel(event.button()));
            capturing = false;
            return true;
        }
        // Right-click on empty space falls through to return false.
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            KeystrokesConfig.KeyDef k = hit(event.x(), event.y());
            if (k != null) {
                config.keys.remove(k);
                selected.remove(k);
                config.save();
                dirty = true;
                return true;
            }
        } else if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            KeystrokesConfig.KeyDef k = hit(event.x(), event.y());
            if (k != null) {
                // Clicking a key that is already selected keeps the whole group so it can be
                // dragged together; any other key replaces the selection.
                if (!selected.contains(k)) {
                    selected.clear();
                    selected.add(k);
                    dirty = true;
                }
                dragging = true;
                // Clears the previous drag's leftover fraction so it does not shift this one.
                accX = accY = 0;
                return true;
            }
            // Empty space: start a marquee selection.
            selected.clear();
            // The rebuild switches widgets to global values until the box is released.
            dirty = true;
            marquee = true;
            mx0 = mx1 = event.x();
            my0 = my1 = event.y();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (dragging && !selected.isEmpty()) {
            // Screen pixels become config units by dividing by the global scale, with zero or less
            // treated as 1.
            float sc = config.scale <= 0 ? 1.0f : config.scale;
            accX += dragX / sc;
            accY += dragY / sc;
            int sx = (int) accX;
            int sy = (int) accY;
            accX -= sx;
            accY -= sy;
            // Every selected key moves by the same whole-unit step, keeping their relative layout;
            // saving waits for release.
            for (KeystrokesConfig.KeyDef k : selected) {
                k.x += sx;
                k.y += sy;
            }
            return true;
        }
        if (marquee) {
            mx1 = event.x();
            my1 = event.y();
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Positions are saved once here rather than on every drag event.
        if (dragging) {
            dragging = false;
            config.save();
            return true;
        }
        if (marquee) {
            marquee = false;
            // The selection comes only from the final box at release.
            selectInBox();
            dirty = true;
            return true;
        }
        return super.mouseReleased(event);
    }

    /**
     * Uses hit's rectangles with strict comparisons, so a box that only touches a key's edge does
     * not select it, and a click on empty space without movement selects nothing.
     */
    private void selectInBox() {
        float[] o = KeystrokesHudElement.originAndScale(config, width, height);
        float sc = o[2];
        double ax = Math.min(mx0, mx1), ay = Math.min(my0, my1);
        double bx = Math.max(mx0, mx1), by = Math.max(my0, my1);
        selected.clear();
        for (KeystrokesConfig.KeyDef k : config.keys) {
            float ks = k.keyScale <= 0 ? 1.0f : k.keyScale;
            double kx = o[0] + k.x * sc;
            double ky = o[1] + k.y * sc;
            double kx2 = kx + k.w * ks * sc;
            double ky2 = ky + k.h * ks * sc;
            // Include keys whose box intersects the marquee.
            if (kx < bx && kx2 > ax && ky < by && ky2 > ay) selected.add(k);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (capturing) {
            // Esc cancels capture without adding a key and without closing the screen.
            if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
                capturing = false;
                return true;
            }
            // Any other key becomes a binding labelled with its uppercased KEYSYM display name.
            addCaptured("key", event.key(), keyLabel(event.key()));
            capturing = false;
            return true;
        }
        return super.keyPressed(event); // Esc falls through to onClose (saves)
    }

    /**
     * Buttons beyond the three named ones are numbered from 1, e.g. GLFW button 3 gives M4.
     */
    private static String mouseLabel(int button) {
        return switch (button) {
            case GLFW.GLFW_MOUSE_BUTTON_LEFT -> "LMB";
            case GLFW.GLFW_MOUSE_BUTTON_RIGHT -> "RMB";
            case GLFW.GLFW_MOUSE_BUTTON_MIDDLE -> "MMB";
            default -> "M" + (button + 1);
        };
    }

    private static String keyLabel(int key) {
        return InputConstants.Type.KEYSYM.getOrCreate(key).getDisplayName().getString().toUpperCase();
    }

    private static String capitalize(String s) {
        // Used for the theme button text; null or empty gives an empty string.
        return s == null || s.isEmpty() ? "" : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** Style shown by the colour widgets: selection's per-key style, else global. */
    private KeystrokesConfig.Style displayStyle() {
        // A selected key without its own style shows the global one.
        if (!selected.isEmpty()) {
            KeystrokesConfig.KeyDef k = selected.iterator().next();
            if (k.style != null) return k.style;
        }
        return config.style;
    }

    /** CPS shown by the toggle: selection, else whether all keys have CPS on. */
    private boolean displayCps() {
        // With no keys the toggle shows off; otherwise it is on only when every key has CPS on.
        if (!selected.isEmpty()) return selected.iterator().next().cps;
        if (config.keys.isEmpty()) return false;
        for (KeystrokesConfig.KeyDef k : config.keys) if (!k.cps) return false;
        return true;
    }

    private void applyCps(boolean on) {
        if (selected.isEmpty()) {
            for (KeystrokesConfig.KeyDef k : config.keys) k.cps = on;
        } else {
            for (KeystrokesConfig.KeyDef k : selected) k.cps = on;
        }
        config.save();
        dirty = true;
    }

    /**
     * Runs on every slider move and saves each time; dirty is not set, so the slider is not
     * rebuilt while being dragged.
     */
    private void applyScale(double v) {
        if (selected.isEmpty()) {
            config.scale = (float) v;
        } else {
            for (KeystrokesConfig.KeyDef k : selected) k.keyScale = (float) v;
        }
        config.save();
    }

    /**
     * A selected key without a style first gets a Style.copy of the global one, so the edit goes
     * to that copy rather than to config.style; existing per-key styles are edited in place.
     */
    private void applyStyle(Consumer<KeystrokesConfig.Style> mut) {
        if (selected.isEmpty()) {
            mut.accept(config.style);
        } else {
            for (KeystrokesConfig.KeyDef k : selected) {
                if (k.style == null) k.style = KeystrokesConfig.Style.copy(config.style);
                mut.accept(k.style);
            }
        }
        config.save();
    }

    private void applyTheme(String name) {
        if (selected.isEmpty()) {
            // The theme replaces the whole Style object, gradient included, so the rebuild resets
            // every colour widget.
            config.style = KeystrokesConfig.Style.byName(name);
        } else {
            // Each selected key gets its own style.
            for (KeystrokesConfig.KeyDef k : selected) k.style = KeystrokesConfig.Style.byName(name);
        }
        config.save();
        dirty = true; // sync the colour widgets
    }

    /**
     * pressedTop is recomputed from idleTop with factor 1.35 on each change, overwriting any
     * earlier pressed colour, and the theme is marked custom.
     */
    private void setColorA(int idx, int value) {
        applyStyle(s -> {
            s.idleTop = KeystrokesHudElement.withChannel(s.idleTop, idx, value);
            s.pressedTop = KeystrokesHudElement.brighten(s.idleTop, 1.35f);
            if (!s.gradient) {
                // no gradient: keep stop B locked to stop A
                s.idleBottom = s.idleTop;
                s.pressedBottom = s.pressedTop;
            }
            s.theme = "custom";
        });
    }

    private void setColorB(int idx, int value) {
        applyStyle(s -> {
            s.idleBottom = KeystrokesHudElement.withChannel(s.idleBottom, idx, value);
            s.pressedBottom = KeystrokesHudElement.brighten(s.idleBottom, 1.35f);
            s.theme = "custom";
        });
    }

    /**
     * Runs through applyStyle, so it affects either the global style or each selected key's own
     * copy.
     */
    private void setGradient(boolean on) {
        applyStyle(s -> {
            s.gradient = on;
            if (!on) {
                s.idleBottom = s.idleTop; // collapse to a single colour
                s.pressedBottom = s.pressedTop;
            }
        });
        dirty = true; // stop-B sliders appear/disappear
    }

    @Override
    public void onClose() {
        // Saves even if nothing changed, then passes null to setScreenAndShow to leave the editor.
        config.save();
        if (minecraft != null) minecraft.setScreenAndShow(null);
    }

    /** Slider mapping its position to min..max and applying the value on change. */
    private static final class Slider extends AbstractSliderButton {
        private final double min, max;
        private final String label;
        private final boolean integer;
        private final DoubleConsumer apply;

        Slider(int x, int y, int w, int h, String label, double min, double max, double current,
               boolean integer, DoubleConsumer apply) {
            // The position is stored normalised, e.g. 128 on 0..255 becomes 128/255, about 0.502.
            super(x, y, w, h, Component.empty(), (current - min) / (max - min));
            this.min = min;
            this.max = max;
            this.label = label;
            this.integer = integer;
            this.apply = apply;
            updateMessage();
        }

        private double real() {
            // Maps the 0..1 position back, e.g. 0.5 on 0.5..3.0 gives 1.75.
            return min + value * (max - min);
        }

        @Override
        protected void updateMessage() {
            if (integer) {
                // Integer sliders round, both for display and for the value applied.
                setMessage(Component.literal(label + ": " + Math.round(real())));
            } else {
                setMessage(Component.literal(label + ": " + String.format("%.2f", real())));
            }
        }

        @Override
        protected void applyValue() {
            // Integer sliders pass a rounded value, so the colour callbacks' int cast sees whole
            // numbers, e.g. 127.6 becomes 128.
            apply.accept(integer ? Math.round(real()) : real());
        }
    }
}
