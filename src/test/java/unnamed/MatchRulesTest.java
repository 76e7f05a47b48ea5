package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.MatchTest.at;
import static unnamed.MatchTest.put;
import static unnamed.MatchTest.score;
import static unnamed.MatchTest.team;
import static unnamed.Phone.*;

import org.junit.Test;

/** The rules under a match: the clock and its halves, the shoot-out winner, a driven flight, the key masks. Run on the game idle at the title. */
public class MatchRulesTest {
    /** Runs updateMatchClock once in open play, at a score of home-away. */
    static void clock(Phone p, int minutes, long elapsed, boolean inFirstHalf, boolean inExtraTime, boolean extraTime, int home, int away) throws Exception {
        // Sets each field updateMatchClock reads, so one call decides only on clock, score and
        // flags. playMode 4 is open play.
        p.set("halfMinutes", minutes);
        p.set("elapsed", elapsed);
        p.set("inFirstHalf", inFirstHalf);
        p.set("inExtraTime", inExtraTime);
        p.set("extraTimeAllowed", extraTime);
        p.set("penaltyShootout", false);
        p.set("playMode", (byte) 4);
        p.set("blinkTick", 0);
        put(p, team(p, 0), "goalsScored", (byte) home);
        put(p, team(p, 1), "goalsScored", (byte) away);
        put(p, "Vehicle", "ballOwner", null);
        java.lang.reflect.Method m = p.game.getDeclaredMethod("updateMatchClock");
        m.setAccessible(true);
        m.invoke(p.get("instance"));
    }

    @Test
    public void theClockScalesEachHalfTo45MinutesAndEndsTheHalves() throws Exception {
        Phone p = Phone.start();
        // The run loop paints no frame while canvasHidden holds, so blinkTick stays where clock sets it.
        p.set("canvasHidden", true);
        // Gives the run loop time to see the flag before clock() runs.
        Thread.sleep(200);
        // Half way through a 1-minute first half the clock shows 22:30; at the start of the second, 45:00.
        clock(p, 1, 30000, true, false, false, 0, 0);
        assertArrayEquals(new int[] {2, 2, 10, 3, 0}, (int[]) p.get("clockDigits"));
        assertEquals(4, p.num("playMode"));
        clock(p, 1, 0, false, false, false, 0, 0);
        assertArrayEquals(new int[] {4, 5, 10, 0, 0}, (int[]) p.get("clockDigits"));
        // The first half ends into half time.
        clock(p, 3, 180001, true, false, true, 0, 0);
        assertEquals(1, p.num("playMode"));
        assertEquals(false, p.get("inFirstHalf"));
        assertEquals(0L, p.get("elapsed"));
        // The second half ends the match without extra time, or with a winner.
        clock(p, 3, 180001, false, false, false, 1, 1);
        assertEquals(11, p.num("playMode"));
        clock(p, 3, 180001, false, false, true, 2, 1);
        assertEquals(11, p.num("playMode"));
        // Level with extra time on: extra time of a third of the half length.
        clock(p, 3, 180001, false, false, true, 1, 1);
        assertEquals(1, p.num("playMode"));
        assertEquals(true, p.get("inExtraTime"));
        // A third of 3 minutes is 1.
        assertEquals(1, p.num("halfMinutes"));
        // Still level after extra time: the shoot-out follows.
        clock(p, 1, 60001, false, true, true, 1, 1);
        assertEquals(1, p.num("playMode"));
        assertEquals(true, p.get("penaltyShootout"));
    }

    /** Sets the kicks so far (index of the latest kick, 1 = scored) and asks for a winner after a kick by side kicker. */
    static boolean shootout(Phone p, int kicker, int[] home, int[] away) throws Exception {
        int[][] kicks = {home, away};
        for (int i = 0; i < 2; i++) {
            byte[] results = new byte[5];
            for (int k = 0; k < kicks[i].length; k++) {
                // Only five results are kept. Kick k lands at k % 5, so a sixth kick overwrites
                // the first.
                results[k % 5] = (byte) kicks[i][k];
            }
            put(p, team(p, i), "shootoutResults", results);
            // The index of the latest kick, or -1 when the side has not kicked.
            put(p, team(p, i), "shootoutKickIndex", kicks[i].length - 1);
            // The score is reset, so a decided shoot-out shows as 1-0 or 0-1.
            put(p, team(p, i), "goalsScored", (byte) 0);
        }
        // The side that has just kicked.
        p.set("activeIndex", kicker);
        java.lang.reflect.Method m = p.game.getDeclaredMethod("checkShootoutWinner");
        m.setAccessible(true);
        return (Boolean) m.invoke(p.get("instance"));
    }

    @Test
    public void theShootOutEndsOnceOneSideCannotBeCaught() throws Exception {
        Phone p = Phone.start();
        // 1-0 after one kick, with five still to come for the other side: not decided.
        assertEquals(false, shootout(p, 0, new int[] {1}, new int[] {}));
        // 3-1 after three each. The two kicks left can still make it 3-3.
        assertEquals(false, shootout(p, 1, new int[] {1, 1, 1}, new int[] {1, 0, 0}));
        // 3-0 after three each. The two kicks left reach only 2, so home wins and the match ends
        // (playMode 11).
        assertEquals(true, shootout(p, 1, new int[] {1, 1, 1}, new int[] {0, 0, 0}));
        assertEquals(1, score(p, 0));
        assertEquals(11, p.num("playMode"));
        // 3-2 after five each.
        assertEquals(true, shootout(p, 1, new int[] {1, 1, 1, 0, 0}, new int[] {1, 1, 0, 0, 0}));
        assertEquals(1, score(p, 0));
        // 3-3 after five each: sudden death follows.
        assertEquals(false, shootout(p, 1, new int[] {1, 1, 1, 0, 0}, new int[] {1, 1, 1, 0, 0}));
        // Sudden death: decided when both have taken the same number of kicks and only one scored.
        assertEquals(false, shootout(p, 0, new int[] {1, 1, 1, 0, 0, 1}, new int[] {1, 1, 1, 0, 0}));
        assertEquals(false, shootout(p, 1, new int[] {1, 1, 1, 0, 0, 1}, new int[] {1, 1, 1, 0, 0, 1}));
        assertEquals(true, shootout(p, 1, new int[] {1, 1, 1, 0, 0, 0}, new int[] {1, 1, 1, 0, 0, 1}));
        assertEquals(0, score(p, 0));
        assertEquals(1, score(p, 1));
    }

    @Test
    public void aDrivenFlightKeepsItsBrakingThroughTheTrailPreviewOfItsLanding() throws Exception {
        Phone p = Phone.start();
        Object ball = p.get("ball");
        // High over the centre, landing within the six steps that move() previews for the trail.
        put(p, ball, "posX", 133120);
        put(p, ball, "posY", 76800);
        put(p, ball, "posZ", -1000);
        put(p, ball, "velZ", 200);
        put(p, "Vehicle", "ballOwner", null);
        put(p, "Vehicle", "flightPhase", 1);
        put(p, "Vehicle", "driveState", 1);
        put(p, "Vehicle", "dirX", 256);
        put(p, "Vehicle", "brakeAmount", 10);
        // Vehicle is loaded through the game's class loader, the one the ball's class comes from.
        java.lang.reflect.Method move = p.game.getClassLoader().loadClass("unnamed.Vehicle").getDeclaredMethod("move");
        move.setAccessible(true);
        move.invoke(ball);
        // The preview steps of move() must leave the static brakeAmount as it was.
        assertEquals(10, at(p, "Vehicle", "brakeAmount"));
    }

    @Test
    public void keysMapToTheirActionBits() throws Throwable {
        Phone p = Phone.start();
        // Each row gives a key code, a second code for the same key, and the mask both must give.
        // The twelve keys take bits 1 to 2048, the soft keys 65536 and 131072, and 'A' and -8
        // none.
        int[][] map = {{UP, '2', 1}, {'3', '3', 2}, {RIGHT, '6', 4}, {'9', '9', 8}, {DOWN, '8', 16}, {'7', '7', 32},
            {LEFT, '4', 64}, {'1', '1', 128}, {SELECT, '5', 256}, {'#', '#', 512}, {'0', '0', 1024}, {'*', '*', 2048},
            {LEFT_SOFT, -20, 65536}, {RIGHT_SOFT, -21, 131072}, {'A', -8, 0}};
        // A method handle: reflective calls past the inflation threshold fail in the emulator's class loader.
        java.lang.invoke.MethodHandle mask = java.lang.invoke.MethodHandles.publicLookup()
                .findStatic(p.game, "getKeyMask", java.lang.invoke.MethodType.methodType(int.class, int.class));
        for (int[] m : map) {
            assertEquals("key " + m[0], m[2], (int) mask.invoke(m[0]));
            assertEquals("key " + m[1], m[2], (int) mask.invoke(m[1]));
        }
    }

}
