package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startReachesTheMainMenu() throws Exception {
        Phone phone = Phone.start();
        phone.press('2');
        phone.waitFor("inputMode", 4);
        assertEquals(6, ((String[]) phone.get("menuItems")).length);
    }
}
