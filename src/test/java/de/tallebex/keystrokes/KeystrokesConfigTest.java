/*
 * Checks the config file at config/exc_keystrokes.json in a temporary game directory. Loading the
 * mod with no file must give the eight default keys and write them out; a version 2 file must be
 * read, with the theme "galaxy" in any case turned into "dark"; and files that are empty,
 * malformed, version 1 or keyless must be replaced by the defaults. Tests that call
 * KeystrokesConfig.load directly first build a Minecraft on the directory, because its constructor
 * makes it the instance that Minecraft.getInstance returns.
 */
package de.tallebex.keystrokes;

import static org.junit.jupiter.api.Assertions.*;

import de.tallebex.keystrokes.example.Example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: config/exc_keystrokes.json in the game directory. */
class KeystrokesConfigTest {

    /**
     * An instance field, so JUnit makes a fresh directory for each test and no test sees another's
     * file.
     */
    @TempDir
    Path game;

    private Path file() {
        return game.resolve("config/exc_keystrokes.json");
    }

    private static List<String> labels(KeystrokesConfig c) {
        return c.keys.stream().map(k -> k.label).toList();
    }

    private static final List<String> DEFAULTS = List.of("W", "A", "S", "D", "LMB", "RMB", "SPACE", "SHIFT");

    @Test
    void noFileGivesTheDefaultsAndWritesThem() throws Exception {
        Example.start(game.toFile());
        KeystrokesConfig c = KeystrokesMod.config();
        assertEquals(DEFAULTS, labels(c));
        // The CPS flag is on only at positions 4 and 5, the LMB and RMB keys.
        assertEquals(List.of(false, false, false, false, true, true, false, false), c.keys.stream().map(k -> k.cps).toList());
        // The check matches the text `"version": 2` with a space after the colon, so it relies on
        // the file being written pretty-printed.
        assertTrue(Files.readString(file()).contains("\"version\": 2"));
    }

    @Test
    void versionTwoFileIsUsedWithGalaxyRenamedAndMissingStyleMadeDark() throws Exception {
        new Minecraft(game.toFile(), 320, 240);
        // The fresh directory has no config folder yet, and writeString does not create one.
        Files.createDirectories(file().getParent());
        // Given fields are expected to stay (offsetX 40, idleTop 1, gradient false, the key's own
        // idleTop 3), while the raw key Z, which has no width, is expected to get w 20.
        Files.writeString(file(), """
                {"version": 2, "offsetX": 40,
                 "style": {"theme": "Galaxy", "gradient": false, "idleTop": 1, "idleBottom": 2},
                 "keys": [{"action": "jump", "label": "JUMP", "style": {"theme": "galaxy", "idleTop": 3}},
                          {"inputType": "key", "code": 90, "label": "Z"}]}""");
        KeystrokesConfig c = KeystrokesConfig.load();
        assertEquals(40, c.offsetX);
        assertEquals("dark", c.style.theme);
        assertEquals(1, c.style.idleTop);
        assertFalse(c.style.gradient);
        assertEquals("dark", c.keys.get(0).style.theme);
        assertEquals(3, c.keys.get(0).style.idleTop);
        assertEquals(20, c.keys.get(1).w);

        // A null style is expected to become the dark style's values, and a one-key list is kept
        // as given, unlike the empty list in the next test.
        Files.writeString(file(), "{\"version\": 2, \"style\": null, \"keys\": [{\"action\": \"up\", \"label\": \"W\"}]}");
        c = KeystrokesConfig.load();
        assertEquals(List.of("W"), labels(c));
        assertEquals(KeystrokesConfig.Style.byName("dark").idleTop, c.style.idleTop);
    }

    @Test
    void unusableFilesAreReplacedByTheDefaults() throws Exception {
        new Minecraft(game.toFile(), 320, 240);
        Files.createDirectories(file().getParent());
        // Four cases: an empty file, unparseable text, version 1, and version 2 with no keys. The
        // text is passed as the failure message, and the SHIFT label in the rewritten file shows
        // that the defaults overwrote it.
        for (String text : List.of("", "{not json", "{\"version\": 1, \"keys\": [{\"label\": \"X\"}]}",
                "{\"version\": 2, \"keys\": []}")) {
            Files.writeString(file(), text);
            assertEquals(DEFAULTS, labels(KeystrokesConfig.load()), text);
            assertTrue(Files.readString(file()).contains("\"label\": \"SHIFT\""), "overwritten: " + text);
        }
    }
}
