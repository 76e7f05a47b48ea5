/*
 * Drives the real MIDlet through Phone and checks the main menu's screens by reading Game's fields
 * after key presses. Each test starts on wiped record stores with Phone.start. Phone.restart keeps
 * the stores, so values read after a restart are what the game saved. Each key press takes 300 ms,
 * so a test waits on menuScreen values rather than on fixed timing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.media.Player;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu's options, help, credits and exit, and the sound option. */
public class MenuTest {
    @Test
    public void optionsAreSavedOnLeavingAndRestoredAtTheNextStart() throws Exception {
        Phone phone = Phone.start();
        // SELECT leaves the title; three DOWNs and SELECT pick the fourth menu item. waitFor fails
        // if menuScreen does not reach the value within 20 seconds.
        phone.press(SELECT, DOWN, DOWN, DOWN, SELECT);
        phone.waitFor("menuScreen", 8);
        phone.press(RIGHT, DOWN, RIGHT, LEFT_SOFT);
        phone.waitFor("menuScreen", 4);
        // Stopped without stopGame, so only the save on leaving the options can restore them.
        phone.set("running", false);
        // The pause lets the game loop see running false before a new MIDlet takes over.
        Thread.sleep(500);
        phone = Phone.restart();
        assertEquals(1, phone.num("soundOff"));
        assertEquals(1, phone.num("controlType"));
    }

    @Test
    public void helpScrollsAndLeftSoftReturnsToTheOptions() throws Exception {
        Phone phone = Phone.start();
        phone.press(SELECT, DOWN, DOWN, DOWN, SELECT, DOWN, DOWN, SELECT);
        phone.waitFor("menuScreen", 219);
        // scrollTextY is read as the screen appears and again 500 ms later, with no key pressed
        // between the reads.
        int top = phone.num("scrollTextY");
        Thread.sleep(500);
        assertTrue(phone.num("scrollTextY") < top);
        phone.press(LEFT_SOFT);
        phone.waitFor("menuScreen", 8);
    }

    @Test
    public void aboutShowsTheCreditsEndingWithTheVersion() throws Exception {
        Phone phone = Phone.start();
        phone.press(SELECT, DOWN, DOWN, DOWN, DOWN, SELECT);
        phone.waitFor("menuScreen", 129);
        // The generated string table stores label 96 as VERSION with a trailing space, so this
        // passes only once the running game has added the version.
        assertTrue(((String[]) phone.get("labels"))[96].endsWith("1.0.0"));
        phone.press(LEFT_SOFT);
        phone.waitFor("menuScreen", 4);
    }

    @Test
    public void exitSavesTheSettingsReleasesTheSoundsAndDestroysTheMidlet() throws Exception {
        Phone phone = Phone.start();
        phone.press(SELECT);
        // soundOff is written to the field directly, so the restart shows that exit itself saves
        // it.
        phone.set("soundOff", 1);
        phone.press(UP, SELECT);
        Thread.sleep(500);
        assertFalse((Boolean) phone.get("running"));
        assertNull(((Object[]) phone.get("sounds"))[0]);
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(1, Phone.restart().num("soundOff"));
    }

    @Test
    public void theTitleMusicAndMenuSoundsPlayOnlyWithTheSoundOn() throws Exception {
        Phone phone = Phone.start();
        phone.press(SELECT);
        assertEquals(Player.STARTED, ((Player) phone.get("musicPlayer")).getState());
        phone.press(DOWN, DOWN, DOWN, SELECT, RIGHT, LEFT_SOFT);
        // The DOWN below would overwrite -1 if a menu sound started.
        phone.set("currentSoundId", -1);
        phone.press(DOWN);
        assertEquals(-1, phone.num("currentSoundId"));
        assertNotEquals(Player.STARTED, ((Player) phone.get("musicPlayer")).getState());
    }
}
