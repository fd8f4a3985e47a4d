package de.tallebex.keystrokes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Configuration model + persistence for the keystrokes HUD.
 *
 * <p>The keystrokes are fully customisable: each key is a {@link KeyDef} that
 * is either a <em>vanilla action</em> (bound to the player's own game
 * binding, so rebinding works automatically) or a raw <em>physical input</em>
 * (keyboard/mouse button). Built-in WASD/mouse presets ship as sensible
 * defaults.</p>
 */
public class KeystrokesConfig {

    /**
     * The loader accepts a file only when its version is exactly 2. Any other value is replaced by
     * the defaults, and the file is overwritten.
     */
    public int version = 2;

    /** HUD anchor offset (top-left) and overall scale. */
    public int offsetX = 8;
    public int offsetY = 8;
    /**
     * A scale of zero or below is treated as 1 when rendering.
     */
    public float scale = 1.0f;

    /** Global style, used for any key without its own override. */
    public Style style = Style.byName("dark");

    /** The keystrokes themselves, in display order. */
    public List<KeyDef> keys = new ArrayList<>();

    // ---------------------------------------------------------------- model

    public static class Style {
        public String theme = "dark";
        public boolean gradient = true;
        public int idleTop;
        public int idleBottom;
        public int pressedTop;
        public int pressedBottom;

        /**
         * Lookup ignores case, and null or unknown names fall back to "dark". Every call builds a
         * new Style, so callers may mutate the result.
         */
        public static Style byName(String name) {
            if (name == null) name = "dark";
            return switch (name.toLowerCase()) {
                case "black" -> make("black", true, 0xF01A1A1A, 0xF0000000, 0xFF4D4D4D, 0xFF2A2A2A);
                case "white" -> make("white", true, 0xF0FFFFFF, 0xF0E0E0E0, 0xFFBFD4FF, 0xFF8FB0FF);
                case "grey" -> make("grey", true, 0xF08A8A8A, 0xF05A5A5A, 0xFFBDBDBD, 0xFF9E9E9E);
                case "custom" -> make("custom", true, 0xF01DE9B6, 0xF0B14BFF, 0xFF5BF5D2, 0xFFC98BFF);
                default -> make("dark", true, 0xC8141228, 0xC81E1433, 0xFF1DE9B6, 0xFFB14BFF);
            };
        }

        private static Style make(String theme, boolean gradient, int idleTop, int idleBottom,
                                           int pressedTop, int pressedBottom) {
            Style s = new Style();
            s.theme = theme;
            s.gradient = gradient;
            s.idleTop = idleTop;
            s.idleBottom = idleBottom;
            s.pressedTop = pressedTop;
            s.pressedBottom = pressedBottom;
            return s;
        }

        /**
         * Copies field by field into a new instance, so edits to the copy never reach the source.
         * The source must be non-null.
         */
        public static Style copy(Style src) {
            return make(src.theme, src.gradient, src.idleTop, src.idleBottom, src.pressedTop, src.pressedBottom);
        }
    }

    /**
     * One keystroke (a single HUD box). Either a vanilla {@link #action}
     * (e.g. "up", "space", "lmb") bound to the configured binding, or a raw
     * {@link #inputType} + {@link #code} (GLFW key or mouse button).
     */
    public static class KeyDef {
        /** Vanilla action id ("up","left","down","right","jump","sneak",
         *  "sprint","attack","use", ...). When present it takes priority. */
        public String action;

        /** Display text. */
        public String label;

        /** Position & size relative to the HUD origin. */
        public int x, y;
        /**
         * Gson runs the no-arg constructor, so these initializers supply the size and keyScale for
         * keys whose JSON omits them.
         */
        public int w = 20, h = 20;

        /** Show clicks-per-second on this key. */
        public boolean cps = false;

        /** "key" or "mouse" + GLFW code, used when {@link #action} is null. */
        public String inputType;
        /**
         * Read only when action is null or empty, and interpreted according to inputType.
         */
        public int code;

        /** Per-key style; null = use the global style. */
        public Style style;

        /** Scale applied to this key's box; 1.0 = no change. */
        public float keyScale = 1.0f;

        public KeyDef() {}

        public KeyDef(String action, String label, int x, int y, int w, int h, boolean cps) {
            this.action = action;
            this.label = label;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.cps = cps;
        }

        public KeyDef(String inputType, int code, String label, int x, int y, int w, int h) {
            this.inputType = inputType;
            this.code = code;
            this.label = label;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        /** Stable id used for per-key CPS bookkeeping. */
        public String id() {
            // For example, action "jump" gives "a:jump" and a raw key with code 65 gives "key:65".
            // Keys that share an id also share one CPS counter.
            return (action != null && !action.isEmpty()) ? "a:" + action : inputType + ":" + code;
        }
    }

    // ----------------------------------------------------------- persistence

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Resolves to <game dir>/config/exc_keystrokes.json.
     */
    private static Path path() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config").resolve(KeystrokesMod.MOD_ID + ".json");
    }

    public static KeystrokesConfig load() {
        Path p = path();
        try {
            if (Files.exists(p)) {
                KeystrokesConfig c = GSON.fromJson(Files.readString(p), KeystrokesConfig.class);
                // A null result (for example from an empty file), a wrong version or an empty key
                // list all count as unusable.
                if (c != null && c.version == 2 && c.keys != null && !c.keys.isEmpty()) {
                    if (c.style == null) c.style = Style.byName("dark");
                    // Only the theme name changes from "galaxy" to "dark"; the stored colours stay
                    // as they were.
                    if ("galaxy".equalsIgnoreCase(c.style.theme)) c.style.theme = "dark";
                    for (KeyDef k : c.keys) {
                        if (k.style != null && "galaxy".equalsIgnoreCase(k.style.theme)) {
                            k.style.theme = "dark";
                        }
                    }
                    return c;
                }
            }
        } catch (Exception ignored) {
            // fall through to defaults
        }
        // Reached on a missing, unreadable or rejected file. The save below then replaces that
        // file with the defaults.
        KeystrokesConfig c = new KeystrokesConfig();
        c.keys = defaults();
        c.save();
        return c;
    }

    /**
     * Write failures are swallowed, so the in-memory config remains the only copy.
     */
    public void save() {
        try {
            Path p = path();
            // Creates the config folder if it does not exist yet.
            Files.createDirectories(p.getParent());
            Files.writeString(p, GSON.toJson(this));
        } catch (Exception ignored) {
        }
    }

    /** Default layout: WASD, mouse buttons, jump and sneak. */
    public static List<KeyDef> defaults() {
        List<KeyDef> list = new ArrayList<>();
        list.add(defaultDef("up", "W"));
        list.add(defaultDef("left", "A"));
        list.add(defaultDef("down", "S"));
        list.add(defaultDef("right", "D"));
        list.add(defaultDef("attack", "LMB"));
        list.add(defaultDef("use", "RMB"));
        list.add(defaultDef("jump", "SPACE"));
        list.add(defaultDef("sneak", "SHIFT"));
        return list;
    }

    /**
     * The boxes are 20 wide and sit at x = 0, 22 and 44, so a row spans 64. The mouse pair, 31 + 2
     * + 31, matches that width. Unknown actions land at 0,0.
     */
    public static KeyDef defaultDef(String action, String label) {
        return switch (action) {
            case "up" -> new KeyDef("up", label, 22, 0, 20, 20, false);
            case "left" -> new KeyDef("left", label, 0, 22, 20, 20, false);
            case "down" -> new KeyDef("down", label, 22, 22, 20, 20, false);
            case "right" -> new KeyDef("right", label, 44, 22, 20, 20, false);
            case "attack" -> new KeyDef("attack", label, 0, 44, 31, 20, true);
            case "use" -> new KeyDef("use", label, 33, 44, 31, 20, true);
            case "jump" -> new KeyDef("jump", label, 0, 66, 64, 14, false);
            case "sneak" -> new KeyDef("sneak", label, 0, 84, 64, 14, false);
            // Sprint is not in defaults(), but it still gets its own row below sneak: 84 + 14 + 4
            // = 102.
            case "sprint" -> new KeyDef("sprint", label, 0, 102, 64, 14, false);
            default -> new KeyDef(action, label, 0, 0, 20, 20, false);
        };
    }
}
