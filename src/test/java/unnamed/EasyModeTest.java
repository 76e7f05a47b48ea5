package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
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
        assertEquals(1, phone.num("halfTimeFlag"));
        phone.press(SELECT, SELECT, SELECT, SELECT, SELECT, SELECT);
        phone.waitFor("playMode", 33);
        phone.press(SELECT);
        phone.waitFor("playMode", 32);
        Thread.sleep(2000);
        phone.press(SELECT);
        Class<?> vehicle = phone.game.getClassLoader().loadClass("unnamed.Vehicle");
        Field holder = vehicle.getDeclaredField("partner");
        holder.setAccessible(true);
        for (int i = 0; i < 200 && holder.get(null) == null; i++) {
            Thread.sleep(50);
        }
        Field stuck = holder.getType().getDeclaredField("stuck");
        stuck.setAccessible(true);
        for (String lineup : new String[] {"homeLineup", "awayLineup"}) {
            for (int i = 1; i < 11; i++) {
                Object player = Array.get(phone.get(lineup), i);
                stuck.set(player, player != holder.get(null));
            }
        }
        // The holder has kept the ball for five seconds.
        Field held = vehicle.getDeclaredField("elapsedMs");
        held.setAccessible(true);
        held.set(null, 5000L);
        phone.waitFor("playMode", 11);
    }

    @Test
    public void anotherKeyBetweenTheDigitsBreaksTheCode() throws Exception {
        Phone phone = Phone.start();
        phone.press(SELECT, '2', '0', '0', DOWN, '4', '0', '6');
        assertEquals(6, ((String[]) phone.get("menuItems")).length);
    }
}
