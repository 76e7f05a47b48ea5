package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void startReachesTheMainMenu() throws Exception {
        Phone phone = Phone.start();
        // A digit key also leaves the title, not only SELECT.
        phone.press('2');
        phone.waitFor("menuScreen", 4);
        assertEquals(6, ((String[]) phone.get("menuItems")).length);
        // The phone pauses the MIDlet and resumes it: the same game goes on where it was and takes keys.
        Object game = phone.get("instance");
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        // This is the pause and resume the phone would drive; the instance must survive it.
        access.pauseApp();
        access.startApp();
        Thread.sleep(500);
        assertSame(game, phone.get("instance"));
        phone.press(Phone.SELECT);
        // SELECT on the first main menu item leads to menuScreen 2.
        phone.waitFor("menuScreen", 2);
    }
}
