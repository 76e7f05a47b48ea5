package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;

/** The two cups played through their screens: draw, groups, matches, knockout, autosave, continue. */
public class CupTest {
    static Phone last;

    @After
    public void stop() throws Exception {
        last.set("running", false);
        Thread.sleep(500);
    }

    /** Leaves the title for the main menu. */
    static Phone menu(Phone phone) throws Exception {
        last = phone;
        phone.press(SELECT);
        phone.waitFor("menuScreen", 4);
        return phone;
    }

    /** Main menu, then the cup at Down x down (1 = 32 teams, 2 = 16 teams), then "new". */
    static Phone newCup(int down, boolean randomDraw) throws Exception {
        Phone phone = menu(Phone.start());
        for (int i = 0; i < down; i++) phone.press(DOWN);
        next(phone, 5, 2);
        // On screen 2, two rows down, RIGHT switches the fixed draw to a random one.
        if (randomDraw) phone.press(DOWN, DOWN, RIGHT);
        next(phone, 0);
        return phone;
    }

    /**
     * Plays a started match: skips the walk-out, kicks off, sets the score and runs the clock out
     * as the second half's (inFirstHalf false).
     */
    static void play(Phone phone, int home, int away) throws Exception {
        MatchTest.play(phone);
        MatchTest.put(phone, MatchTest.team(phone, 0), "goalsScored", (byte) home);
        MatchTest.put(phone, MatchTest.team(phone, 1), "goalsScored", (byte) away);
        phone.set("inFirstHalf", false);
        // This is 300 ms short of a full half, so the clock runs out within a few frames. With
        // inFirstHalf false, that ends the match (playMode 11).
        phone.set("elapsed", phone.num("halfMinutes") * 60000L - 300);
        phone.waitFor("playMode", 11);
        // The score panel waits for 5 once 50 frames have passed.
        phone.set("endTimer", 60);
        // Lets a frame see the timer before 5 is pressed.
        Thread.sleep(300);
        next(phone, 26);
    }

    /** Presses 5 for each screen and waits for it. */
    static void next(Phone phone, int... screens) throws Exception {
        for (int screen : screens) {
            phone.press(SELECT);
            phone.waitFor("menuScreen", screen);
        }
    }

    static byte[] record(String store) throws Exception {
        // false means the store must already exist. Record ID 1 is the first record written to it.
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void worldCupGroupDayWithFixedDraw() throws Exception {
        Phone phone = newCup(1, false);
        assertEquals(0, phone.num("cupType"));
        assertEquals(1, phone.num("matchType"));
        phone.press(RIGHT, SELECT);
        phone.waitFor("menuScreen", 169);
        assertEquals(1, phone.num("userCupSlot"));
        // The World Cup's draw is entries 0 to 31 of cupEntrants. A fixed draw equals the default.
        assertArrayEquals(Arrays.copyOf((byte[]) phone.get("defaultCupEntrants"), 32), Arrays.copyOf((byte[]) phone.get("cupEntrants"), 32));
        next(phone, 6);
        assertEquals(0, phone.num("opponentSlot"));
        phone.press(LEFT);
        // Group browsing wraps: LEFT from group 0 gives 7, and two RIGHTs go 7, 0, 1.
        assertEquals(7, phone.num("shownGroup"));
        phone.press(RIGHT, RIGHT);
        assertEquals(1, phone.num("shownGroup"));
        next(phone, 7, 189, 1, 3);
        phone.press(SELECT);
        play(phone, 0, 2);
        next(phone, 27);
        assertEquals(1, phone.num("cupRound"));
        byte[] fixtures = (byte[]) phone.get("fixtures");
        // 16 fixtures on day 0 of a 32-team cup, the player's first: slot 0 beat the player (slot 1) 2-0.
        int n = 0;
        while (n < 16 && fixtures[n * 4] != -1) n++;
        assertEquals(16, n);
        assertEquals(0, fixtures[0]);
        assertEquals(1, fixtures[1]);
        assertEquals(2, fixtures[2]);
        assertEquals(0, fixtures[3]);
        byte[][] table = (byte[][]) phone.get("cupTable");
        // Column 2 counts losses and column 3 points: the winner (slot 0) has 3, the player none.
        assertEquals(1, table[1][2]); // a loss
        assertEquals(0, table[1][3]);
        assertEquals(3, table[0][3]);
        // The save's first byte is the round, 1 after day 0.
        assertEquals(1, record("/wc.sav")[0]);
        next(phone, 6);
        assertEquals(0, phone.num("shownGroup"));
    }

    @Test
    public void smallCupWithRandomDrawIsSavedAfterAMatchAndContinuedAfterARestart() throws Exception {
        Phone phone = newCup(2, true);
        assertEquals(1, phone.num("cupType"));
        phone.press(RIGHT, SELECT);
        phone.waitFor("menuScreen", 169);
        // The small cup's draw is entries 32 to 47.
        byte[] draw = Arrays.copyOfRange((byte[]) phone.get("cupEntrants"), 32, 48);
        byte[] fixed = Arrays.copyOfRange((byte[]) phone.get("defaultCupEntrants"), 32, 48);
        // A random draw reorders the default teams but keeps slot 1, the player's, in place.
        assertFalse(Arrays.equals(fixed, draw));
        assertEquals(fixed[1], draw[1]);
        byte[] sorted = draw.clone();
        Arrays.sort(sorted);
        Arrays.sort(fixed);
        assertArrayEquals(fixed, sorted);
        // Each slot's strength for the simulated matches is that of the team drawn to it.
        byte[] strength = (byte[]) phone.get("teamStrengths");
        for (int slot = 0; slot < 16; slot++) {
            assertEquals(strength[draw[slot]], ((byte[][]) phone.get("cupTable"))[slot][0]);
        }
        next(phone, 6);
        phone.press(LEFT);
        // The 16-team cup has four groups, so LEFT from group 0 wraps to 3.
        assertEquals(3, phone.num("shownGroup"));
        next(phone, 7, 189, 1, 3);
        phone.press(SELECT);
        play(phone, 3, 1);
        // Leaving for the main menu. The save was already written after the match.
        phone.press(DOWN, SELECT);
        phone.waitFor("menuScreen", 4);
        byte[] saved = record("/uc.sav");
        assertEquals(582, saved.length);
        assertEquals(1, saved[0]);
        assertEquals(1, saved[1]);
        // Copied before the restart, to compare with what the load brings back.
        byte[] row = ((byte[][]) phone.get("cupTable"))[1].clone();
        assertEquals(3, row[3]);
        phone.set("running", false);
        Thread.sleep(500);
        // The game starts again. Everything checked below must come from /uc.sav.
        phone = menu(Phone.restart());
        phone.press(DOWN, DOWN, SELECT);
        phone.waitFor("menuScreen", 5);
        // The second item of the cup menu continues the saved cup.
        phone.press(DOWN, SELECT);
        phone.waitFor("menuScreen", 27);
        assertEquals(1, phone.num("cupRound"));
        assertEquals(1, phone.num("userCupSlot"));
        assertEquals(3, phone.num("opponentSlot"));
        assertEquals(3, phone.num("halfMinutes"));
        assertArrayEquals(draw, Arrays.copyOfRange((byte[]) phone.get("cupEntrants"), 32, 48));
        assertArrayEquals(row, ((byte[][]) phone.get("cupTable"))[1]);
        next(phone, 6, 7, 189, 1);
        phone.press(SELECT);
        phone.waitFor("screenState", 30);
    }

    @Test
    public void losingTheLastGroupMatchKnocksTheTeamOut() throws Exception {
        Phone phone = newCup(2, false);
        next(phone, 169, 6, 7);
        // Skips to the last group day (opponent slot 3), with the earlier days unplayed.
        phone.set("cupRound", (byte) 2);
        phone.set("opponentSlot", (byte) 3);
        next(phone, 189, 1);
        phone.press(SELECT);
        play(phone, 0, 3);
        next(phone, 229);
        // The 16-team cup goes from the groups to the quarter-finals.
        assertEquals(4, phone.num("cupRound"));
        assertTrue((Boolean) phone.get("eliminatedInGroup"));
        // The save's first byte follows the round to 4.
        assertEquals(4, record("/uc.sav")[0]);
        phone.waitFor("menuScreen", 4);
    }

    @Test
    public void winningTheFinalShowsTheTrophyAndEndsTheCup() throws Exception {
        Phone phone = newCup(1, false);
        next(phone, 169, 6);
        // The board at the final: the player's team (slot 0) came through the left half's second
        // semi-final slot, and the final's line on its side is lit red, the other yellow.
        byte[] slots = (byte[]) phone.get("bracketSlots");
        // 30 slots: 0 to 15 for the last 16, 16 to 23 for the quarter-finals, 24 to 27 for the
        // semi-finals, and 28 and 29 for the final. Slot 30 holds the winner, as checked after the
        // final.
        System.arraycopy(new byte[] {8, 9, 10, 11, 0, 1, 2, 3, 4, 5, 6, 7, 12, 13, 14, 15, 8, 10, 0, 2, 4, 6, 12, 14, 8, 0, 4, 12, 0, 4}, 0, slots, 0, 30);
        phone.set("cupRound", (byte) 6);
        // Lets a frame paint the board.
        Thread.sleep(300);
        // Pixels of a 176-pixel-wide screen, row 127. The mask drops the alpha byte.
        assertEquals(0xff3000, screen()[127 * 176 + 110] & 0xffffff);
        assertEquals(0xffff00, screen()[127 * 176 + 150] & 0xffffff);
        Arrays.fill(slots, (byte) -1);
        phone.set("cupRound", (byte) 0);
        next(phone, 7);
        // Skips to the final, slot 0 against slot 1.
        slots[28] = 1;
        slots[29] = 0;
        phone.set("cupRound", (byte) 6);
        next(phone, 189, 1);
        phone.press(SELECT);
        play(phone, 2, 1);
        next(phone, 169);
        // Round 7 follows a won final.
        assertEquals(7, phone.num("cupRound"));
        assertEquals(0, slots[30]);
        next(phone, 4);
        // Leaving resets the round to 0: the cup is over.
        assertEquals(0, phone.num("cupRound"));
    }
}
