/*
 * Turns keystroke config into drawn boxes: isPressed reads live input for a key, effectiveStyle
 * picks its colours, and drawKey moves and scales the pose before drawBox paints the border, fill
 * and centred label. The colour helpers derive border and text colours from the four packed ARGB
 * gradient colours of a style, so a style needs nothing else. Callers apply the HUD origin and
 * scale before drawing keys, as renderDimmed does, and each push of the pose stack here is matched
 * by a pop. CpsTracker keeps per-id state between calls, so its counts only make sense if one
 * instance lives across frames.
 */
package de.tallebex.keystrokes;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * Rendering helpers shared by the live HUD layer and the dimmed preview
 * drawn behind open screens.
 */
public final class KeystrokesHudElement {

    private KeystrokesHudElement() {}

    /** Per-key click tracker for CPS, keyed by {@link KeystrokesConfig.KeyDef#id}. */
    public static final class CpsTracker {
        /**
         * Press timestamps per key id, oldest first; entries more than one second old are dropped
         * on each update.
         */
        private final Map<String, ArrayDeque<Long>> clicks = new HashMap<>();
        private final Map<String, Boolean> prev = new HashMap<>();

        /**
         * Adds a click only on a released-to-pressed edge, so holding a key counts once, not once
         * per frame. Returns presses within the last 1000 ms: presses at 0, 400 and 900 ms read 3
         * at 1000 ms and 2 at 1200 ms. A count only falls when update is called again for that id.
         */
        public int update(String id, boolean pressed) {
            long now = System.currentTimeMillis();
            ArrayDeque<Long> deque = clicks.computeIfAbsent(id, k -> new ArrayDeque<>());
            boolean was = prev.getOrDefault(id, false);
            if (pressed && !was) deque.addLast(now);
            prev.put(id, pressed);
            while (!deque.isEmpty() && now - deque.peekFirst() > 1000) deque.pollFirst();
            return deque.size();
        }
    }

    /** Draws a keystroke box at {@code (k.x, k.y)}, scaled by the key's own scale, with label. */
    public static void drawKey(GuiGraphicsExtractor g, Font font, KeystrokesConfig.KeyDef k,
                               boolean pressed, boolean dim, KeystrokesConfig.Style style, String label) {
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(k.x, k.y);
        // A non-positive key scale falls back to 1 so the box cannot collapse or mirror.
        // Translating before scaling keeps x and y in HUD units while the box grows from its own
        // top-left corner.
        float ks = k.keyScale <= 0 ? 1f : k.keyScale;
        pose.scale(ks, ks);
        drawBox(g, font, 0, 0, k.w, k.h, pressed, dim, style, label);
        pose.popMatrix();
    }

    /** Resolves a key's effective style (override -> global). */
    public static KeystrokesConfig.Style effectiveStyle(KeystrokesConfig.KeyDef k, KeystrokesConfig cfg) {
        // An override replaces the whole global style; fields are never mixed between the two.
        return k.style != null ? k.style : cfg.style;
    }

    /** Is this keystroke currently down? Vanilla action wins over raw input. */
    public static boolean isPressed(Minecraft client, Options options, KeystrokesConfig.KeyDef k) {
        // An empty action counts as absent, matching KeyDef.id(), so the raw inputType and code
        // are used instead.
        if (k.action != null && !k.action.isEmpty()) {
            KeyMapping km = binding(options, k.action);
            return km != null && km.isDown();
        }
        // Codes go to GLFW unchanged; any inputType other than "mouse" or "key" reads as not
        // pressed.
        if ("mouse".equals(k.inputType)) {
            return GLFW.glfwGetMouseButton(client.getWindow().handle(), k.code) == GLFW.GLFW_PRESS;
        }
        if ("key".equals(k.inputType)) {
            return InputConstants.isKeyDown(client.getWindow(), k.code);
        }
        return false;
    }

    /** Origin + scale vector {x, y, scale} for a config; the GUI size is not used. */
    public static float[] originAndScale(KeystrokesConfig c, int guiW, int guiH) {
        // Same non-positive fallback to 1 as the per-key scale.
        float scale = c.scale <= 0 ? 1f : c.scale;
        return new float[]{c.offsetX, c.offsetY, scale};
    }

    /**
     * Maps action ids and aliases, case-insensitively, to the player's current bindings, so
     * rebinding changes what counts as pressed without touching the config. Unknown ids give null,
     * which isPressed treats as not pressed.
     */
    public static KeyMapping binding(Options options, String action) {
        if (action == null) return null;
        return switch (action.toLowerCase()) {
            case "up", "forward" -> options.keyUp;
            case "down", "back", "backward" -> options.keyDown;
            case "left" -> options.keyLeft;
            case "right" -> options.keyRight;
            case "jump", "space" -> options.keyJump;
            case "sneak", "shift" -> options.keyShift;
            case "sprint" -> options.keySprint;
            case "attack", "lmb" -> options.keyAttack;
            case "use", "rmb" -> options.keyUse;
            case "inventory" -> options.keyInventory;
            case "drop" -> options.keyDrop;
            case "swap" -> options.keySwapOffhand;
            default -> null;
        };
    }

    /** Draws a single keystroke box at local (x,y) of size (w,h) with a centred label. */
    public static void drawBox(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h,
                               boolean pressed, KeystrokesConfig.Style s, String label) {
        drawBox(g, font, x, y, w, h, pressed, false, s, label);
    }

    /** Same, with an optional dim flag. */
    public static void drawBox(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h,
                               boolean pressed, boolean dim, KeystrokesConfig.Style s, String label) {
        // Border and text colours come from the undimmed colours; dimming afterwards only lowers
        // alpha.
        int top = pressed ? s.pressedTop : s.idleTop;
        int bottom = pressed ? s.pressedBottom : s.idleBottom;
        int border = pressed ? borderPressed(s) : borderIdle(s);
        int text = textColor(top, bottom);

        if (dim) {
            top = dim(top);
            bottom = dim(bottom);
            border = dim(border);
            text = dim(text);
        }

        // Drawn first, one pixel larger on each side, so the fill leaves a one-pixel frame
        // visible.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, border);
        if (s.gradient) {
            g.fillGradient(x, y, x + w, y + h, top, bottom);
        } else {
            g.fill(x, y, x + w, y + h, top);
        }
        // Only light text gets a shadow; dark text on a light box is drawn flat.
        boolean shadow = lum(text) > 0.5f;
        // Centring uses integer halves and treats the text as 8 high, so h = 20 puts the label at
        // y + 6.
        int tx = x + w / 2 - font.width(label) / 2;
        g.text(font, label, tx, y + (h - 8) / 2, text, shadow);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private static int chA(int c) { return (c >>> 24) & 0xFF; }
    private static int chR(int c) { return (c >>> 16) & 0xFF; }
    private static int chG(int c) { return (c >>> 8) & 0xFF; }
    private static int chB(int c) { return c & 0xFF; }

    /**
     * Alpha is masked while colour channels are clamped to 0..255, so overflow from brightening
     * saturates instead of spilling into a neighbouring channel.
     */
    public static int argb(int a, int r, int g, int b) {
        return ((a & 0xFF) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    /**
     * Index 0 is red, 1 is green and any other value is blue.
     */
    public static int channel(int c, int idx) {
        return idx == 0 ? chR(c) : (idx == 1 ? chG(c) : chB(c));
    }

    public static int withChannel(int c, int idx, int value) {
        int a = chA(c), r = chR(c), gg = chG(c), b = chB(c);
        if (idx == 0) r = value;
        else if (idx == 1) gg = value;
        else b = value;
        return argb(a, r, gg, b);
    }

    /**
     * A factor above 1 brightens and below 1 darkens; alpha is kept.
     */
    public static int brighten(int c, float f) {
        return argb(chA(c), (int)(chR(c) * f), (int)(chG(c) * f), (int)(chB(c) * f));
    }

    /**
     * Moves each channel toward 255 by fraction t and makes the result opaque: red 100 with t 0.55
     * becomes 100 + 155 * 0.55 = 185.
     */
    private static int mixWhite(int c, float t) {
        return argb(255, (int)(chR(c) + (255 - chR(c)) * t),
                (int)(chG(c) + (255 - chG(c)) * t),
                (int)(chB(c) + (255 - chB(c)) * t));
    }

    /**
     * Lightens the idle top colour by fixed per-channel offsets; a red of 20 becomes 60, while 250
     * clamps to 255.
     */
    private static int borderIdle(KeystrokesConfig.Style s) {
        return argb(255, chR(s.idleTop) + 40, chG(s.idleTop) + 38, chB(s.idleTop) + 52);
    }

    private static int borderPressed(KeystrokesConfig.Style s) {
        return mixWhite(s.pressedTop, 0.55f);
    }

    /**
     * Weighted brightness in 0..1; alpha is ignored.
     */
    private static float lum(int c) {
        return (0.299f * chR(c) + 0.587f * chG(c) + 0.114f * chB(c)) / 255f;
    }

    /**
     * Averages both gradient ends; above 0.6 the text is near-black, otherwise near-white.
     */
    private static int textColor(int top, int bottom) {
        float l = (lum(top) + lum(bottom)) / 2f;
        return l > 0.6f ? 0xFF161616 : 0xFFF2F2F2;
    }

    /**
     * Scales alpha to 45% and keeps RGB, so alpha 255 becomes 114.
     */
    private static int dim(int color) {
        int a = (int)(chA(color) * 0.45f);
        return (a << 24) | (color & 0x00FFFFFF);
    }

    /** Dim ghost preview of all keys, drawn behind open screens. */
    public static void renderDimmed(GuiGraphicsExtractor g, KeystrokesConfig config,
                                    int guiW, int guiH, Font font) {
        // An empty layout returns before pushing anything onto the pose stack.
        if (config.keys == null || config.keys.isEmpty()) return;
        float[] o = originAndScale(config, guiW, guiH);
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(o[0], o[1]);
        pose.scale(o[2], o[2]);
        for (KeystrokesConfig.KeyDef k : config.keys) {
            // The preview always draws keys unpressed and without the CPS suffix.
            drawKey(g, font, k, false, true, effectiveStyle(k, config),
                    k.label == null ? "" : k.label);
        }
        pose.popMatrix();
    }
}
