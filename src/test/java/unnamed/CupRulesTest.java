/*
 * Tests the cup logic by calling private game methods directly, on a game stopped at the main menu
 * after its tournament is reset. Before each test, every team gets the same strength and the
 * random source always returns zero. The tests then call playRound, storeWorldCup and
 * storeSmallCup through reflection and read the results back from the game's shared cup table,
 * bracket slots and fixtures. They check group ranking, the first knockout pairings, knockout
 * results, and that each cup saves and loads its own state. The after-method stops the game's
 * loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules the cups rest on, run on the real game's tables at the main menu. */
public class CupRulesTest {
    /**
     * Set in the before-method from the game's cupTable and bracketSlots; the tests write into
     * these arrays before calling game methods and read the results back from the same arrays.
     */
    Phone phone;
    byte[][] table;
    byte[] slots;

    @Before
    public void mainMenuWithEvenTeams() throws Exception {
        phone = CupTest.menu(Phone.start());
        call("resetTournament");
        table = (byte[][]) phone.get("cupTable");
        slots = (byte[]) phone.get("bracketSlots");
        // Column 0 is a team's strength, so every team is equally strong and no simulated match is
        // decided by strength.
        for (byte[] team : table) team[0] = 50;
        // Every random draw gives its lowest value, so even sides draw 0-0 unless a rule says otherwise.
        phone.set("random", new Random() {
            @Override
            public int nextInt() {
                return 0;
            }
        });
        phone.set("cupType", 0);
        phone.set("qualifierCount", (byte) 16);
        // The player's team goes in slot 31, in group H (31 / 4 = 7); cupType 0 is the 32-team
        // world cup.
        phone.set("userCupSlot", (byte) 31);
        phone.set("cupMatchResult", (byte) 2);
    }

    @After
    public void stop() throws Exception {
        phone.set("running", false);
        // The pause gives the game's loop time to see the flag before the next test starts another
        // game.
        Thread.sleep(500);
    }

    Object call(String name, Object... save) throws Exception {
        // Any extra argument selects the overload with one boolean parameter, the shape of the
        // store methods; with none, the no-parameter method is taken. Either is invoked on the
        // game's instance.
        Method m = save.length == 0 ? phone.game.getDeclaredMethod(name) : phone.game.getDeclaredMethod(name, boolean.class);
        m.setAccessible(true);
        return m.invoke(phone.get("instance"), save);
    }

    /** Gives a team points and goals for match days 0 and 1. */
    void days(int team, int points, int goalsFor, int goalsAgainst) {
        table[team][3] = (byte) points;
        table[team][4] = (byte) goalsFor;
        table[team][5] = (byte) goalsAgainst;
    }

    /** Plays the last group day (all simulated games 0-0) and returns the first knockout round. */
    byte[] lastGroupDay() throws Exception {
        // Group A after two days: slots 0 to 3 have 3, 3, 4 and 1 points and goal differences 0,
        // +2, -1 and -1 before the 0-0 last day.
        days(0, 3, 1, 1);
        days(1, 3, 3, 1);
        days(2, 4, 0, 1);
        days(3, 1, 0, 1);
        phone.set("cupRound", (byte) 2);
        call("playRound");
        // The first 16 bracket slots hold the first knockout round; the copy keeps the returned
        // values apart from later writes to bracketSlots.
        return java.util.Arrays.copyOf(slots, 16);
    }

    static int indexOf(byte[] values, int value) {
        // Returns the first position of value, or -1 when it is absent.
        for (int i = 0; i < values.length; i++) if (values[i] == value) return i;
        return -1;
    }

    @Test
    public void groupsRankByPointsThenGoalDifferenceAndTheTopTwoGoThrough() throws Exception {
        byte[] round = lastGroupDay();
        // Final points 5, 4 (+2), 4 (0), 2: slot 2 wins group A, slot 1 is second.
        assertEquals(2, round[0]);
        assertTrue(indexOf(round, 1) > 0);
        assertEquals(-1, indexOf(round, 0));
        assertEquals(-1, indexOf(round, 3));
        // Each group sends exactly two teams; the level group H keeps its order, so slot 31 is out.
        for (int group = 0; group < 8; group++) {
            int through = 0;
            // Slots 4g to 4g+3 form group g, so slot 13 counts for group 3.
            for (byte s : round) if (s / 4 == group) through++;
            assertEquals(2, through);
        }
        assertTrue((Boolean) phone.get("eliminatedInGroup"));
    }

    @Test
    public void groupWinnersMeetRunnersUpOfAnotherGroup() throws Exception {
        byte[] round = lastGroupDay();
        for (int pair = 0; pair < 8; pair++) {
            int a = round[pair * 2], b = round[pair * 2 + 1];
            assertNotEquals(a / 4, b / 4);
            // True only for a group winner: slot 2 in group A, and slot 4g in each level group g
            // from 1 on (slot 4 gives true, slot 5 false). Unequal values mean each pair joins a
            // winner with a runner-up.
            assertNotEquals(a == 2 || a % 4 == 0 && a > 3, b == 2 || b % 4 == 0 && b > 3);
        }
    }

    @Test
    public void simulatedKnockoutTiesAreNeverDrawn() throws Exception {
        // Puts slots 0 to 15 into the first knockout round, which cupRound 3 plays.
        for (int i = 0; i < 16; i++) slots[i] = (byte) i;
        phone.set("cupRound", (byte) 3);
        call("playRound");
        byte[] fixtures = (byte[]) phone.get("fixtures");
        for (int i = 0; i < 8; i++) {
            // Each fixture takes four bytes: home slot, away slot, home goals, away goals. The
            // winner's slot is copied to slots[16 + i].
            int home = fixtures[i * 4 + 2], away = fixtures[i * 4 + 3];
            assertNotEquals(home, away);
            assertEquals(fixtures[i * 4 + (home > away ? 0 : 1)], slots[16 + i]);
        }
        // A -1 in the home-slot byte ends the list after the eight fixtures.
        assertEquals(-1, fixtures[8 * 4]);
    }

    @Test
    public void eachCupIsSavedToItsOwnStoreAndLoadedBack() throws Exception {
        // World cup entrants sit at indexes 0 to 31 and the small cup's at 32 to 47, so draw[2]
        // and draw[33] belong to different cups.
        byte[] draw = (byte[]) phone.get("cupEntrants");
        // As on entering a cup's menu: a missing store is created from the current state.
        call("storeWorldCup", false);
        call("storeSmallCup", false);
        // Distinct values are saved to the world cup, then other values to the small cup, so a
        // load that mixed the two stores would fail the checks.
        phone.set("cupRound", (byte) 5);
        phone.set("userCupSlot", (byte) 9);
        table[9][6] = 7;
        slots[3] = 9;
        draw[2] = 20;
        phone.set("eliminatedInGroup", true);
        call("storeWorldCup", true);
        phone.set("cupRound", (byte) 2);
        phone.set("userCupSlot", (byte) 4);
        table[9][6] = 1;
        slots[20] = 4;
        draw[33] = 21;
        phone.set("eliminatedInGroup", false);
        call("storeSmallCup", true);
        // Clears the changed values, so the checks below can only pass by loading.
        phone.set("cupRound", (byte) 0);
        slots[3] = slots[20] = draw[2] = draw[33] = 0;
        call("storeWorldCup", false);
        assertEquals(5, phone.num("cupRound"));
        assertEquals(9, phone.num("userCupSlot"));
        assertEquals(7, table[9][6]);
        assertEquals(9, slots[3]);
        assertEquals(20, draw[2]);
        assertTrue((Boolean) phone.get("eliminatedInGroup"));
        call("storeSmallCup", false);
        assertEquals(2, phone.num("cupRound"));
        assertEquals(4, phone.num("userCupSlot"));
        assertEquals(1, table[9][6]);
        assertEquals(4, slots[20]);
        assertEquals(21, draw[33]);
        assertFalse((Boolean) phone.get("eliminatedInGroup"));
        assertEquals(1094, CupTest.record("/wc.sav").length);
        assertEquals(582, CupTest.record("/uc.sav").length);
    }
}
