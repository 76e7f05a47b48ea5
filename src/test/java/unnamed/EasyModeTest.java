/*
 * Checks a key sequence typed on the main menu right after leaving the title. Six digits add a
 * seventh menu item that starts a match in easy mode with extra time off; another key between the
 * digits leaves six items.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MatchTest.at;
import static unnamed.MatchTest.put;
import static unnamed.Phone.*;

import java.lang.reflect.Array;
import org.junit.Test;

/** The code 2 0 0 4 0 6 on the main menu and the match it opens. */
public class EasyModeTest {
    @Test
    public void theCodeOpensAMatchThatEndsWhenAllOutfieldPlayersAreFrozen() throws Exception {
        Phone phone = Phone.start();
        phone.press(SELECT, '2', '0', '0', '4', '0', '6');
        assertEquals(7, ((String[]) phone.get("menuItems")).length);
        // The 2 moved the cursor up to the last item.
        phone.press(DOWN, DOWN, DOWN, SELECT);
        assertTrue((Boolean) phone.get("easyMode"));
        assertEquals(1, phone.num("extraTimeOff"));
        phone.press(SELECT, SELECT, SELECT, SELECT, SELECT, SELECT);
        MatchTest.play(phone);
        // Waits up to ten seconds (200 x 50 ms) for a player to gain the ball.
        for (int i = 0; i < 200 && at(phone, "Vehicle", "ballOwner") == null; i++) {
            Thread.sleep(50);
        }
        Object holder = at(phone, "Vehicle", "ballOwner");
        for (String lineup : new String[] {"homeLineup", "awayLineup"}) {
            // Every outfield player (indexes 1 to 10 of each lineup) except the ball's holder is
            // frozen; index 0 is left alone.
            for (int i = 1; i < 11; i++) {
                Object player = Array.get(phone.get(lineup), i);
                put(phone, player, "stuck", player != holder);
            }
        }
        // The holder has kept the ball for five seconds.
        put(phone, "Vehicle", "possessionMillis", 5000L);
        // The match must then reach playMode 11, the mode the other tests wait for at full time.
        phone.waitFor("playMode", 11);
    }

    @Test
    public void anotherKeyBetweenTheDigitsBreaksTheCode() throws Exception {
        Phone phone = Phone.start();
        phone.press(SELECT, '2', '0', '0', DOWN, '4', '0', '6');
        assertEquals(6, ((String[]) phone.get("menuItems")).length);
    }
}
