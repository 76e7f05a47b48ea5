package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import org.junit.Test;

/** A friendly match played through the keys: set-up, walk-out, play, set pieces, goals, halves, shoot-out, pause. */
public class MatchTest {
    /** A field of an object, or a static field of a game class when owner is a class name. */
    static Field field(Phone p, Object owner, String name) throws Exception {
        // A class name is loaded through the game's class loader, so the field found is the one
        // the running game uses.
        Class<?> c = owner instanceof String ? p.game.getClassLoader().loadClass("unnamed." + owner) : owner.getClass();
        // Walks up the superclasses. It gives up after the class just below Object, whose own
        // fields are never searched.
        for (;; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == Object.class) throw e;
            }
        }
    }

    static Object at(Phone p, Object owner, String name) throws Exception {
        // A class name means a static field, read with a null receiver.
        return field(p, owner, name).get(owner instanceof String ? null : owner);
    }

    static void put(Phone p, Object owner, String name, Object value) throws Exception {
        field(p, owner, name).set(owner instanceof String ? null : owner, value);
    }

    static Object team(Phone p, int i) throws Exception {
        // Index 0 is the user's team, 1 the other.
        return Array.get(p.get("teams"), i);
    }

    static int score(Phone p, int i) throws Exception {
        return ((Number) at(p, team(p, i), "goalsScored")).intValue();
    }

    /** From the title through the default settings to kick-off; extraTime false switches it off. */
    static Phone kickOff(boolean extraTime) throws Exception {
        Phone p = Phone.start();
        // From the title, 2 goes to the main menu (screen 4), and 5 then opens the settings
        // (screen 2).
        p.press('2');
        p.waitFor("menuScreen", 4);
        p.press(SELECT);
        p.waitFor("menuScreen", 2);
        if (!extraTime) {
            // On the third settings row, RIGHT turns extra time off.
            p.press(DOWN, DOWN, RIGHT);
        }
        p.press(SELECT);
        p.waitFor("menuScreen", 0);
        // The team grid ignores keys while its page slides in.
        for (int i = 0; i < 10 && p.num("menuScreen") == 0; i++) {
            p.press(SELECT);
        }
        p.waitFor("menuScreen", 1);
        p.press(SELECT);
        p.waitFor("menuScreen", 3);
        p.press(SELECT);
        play(p);
        return p;
    }

    /** Skips the walk-out with 5 and kicks off. */
    static void play(Phone p) throws Exception {
        p.waitFor("screenState", 30);
        // 33 is the walk-out. 5 skips it to the kick-off wait (32), tried up to eight times.
        p.waitFor("playMode", 33);
        for (int i = 0; i < 8 && p.num("playMode") != 32; i++) {
            p.press(SELECT);
            // In the fade after the walk-out the outfield players run at 1024.
            if (p.num("playMode") == 101 && p.num("fadeCounter") < 15) assertEquals(1024, at(p, Array.get(at(p, team(p, 0), "players"), 1), "runSpeed"));
        }
        p.waitFor("playMode", 32);
        Thread.sleep(1600);
        p.press(SELECT);
        p.waitFor("playMode", 4);
    }

    /**
     * Puts the loose ball at x, y moving along x at vx until play stops for the restart (a playMode
     * or the nextPlayMode of a set piece). A foul called first (the CPU tackles at random) is played
     * out with 5 and the ball placed again.
     */
    static void outOfPlay(Phone p, int x, int y, int vx, int restart) throws Exception {
        // Up to three tries, each with a fresh placing.
        for (int t = 0; t < 3; t++) {
            // Up to 60 presses of 5 to get back to open play (4), such as past a foul's banner.
            for (int i = 0; i < 60 && p.num("playMode") != 4; i++) {
                p.press(SELECT);
            }
            // Placed again on every frame: a player holding the ball drags it back to his feet.
            for (int i = 0; i < 40 && p.num("playMode") == 4; i++) {
                put(p, "Vehicle", "ballOwner", null);
                put(p, p.get("ball"), "posX", x);
                put(p, p.get("ball"), "posY", y);
                put(p, "Vehicle", "velX", vx);
                put(p, "Vehicle", "velY", 0);
                Thread.sleep(50);
            }
            // A restart behind a banner shows first in nextPlayMode: a throw-in is playMode 35
            // with 7 queued.
            if (p.num("playMode") == restart || p.num("nextPlayMode") == restart) {
                return;
            }
        }
    }

    /** Ends the current half of open play through the clock. */
    static void endHalf(Phone p) throws Exception {
        // 1 s past the half: for 3 minutes, 181000 ms. The cast keeps the product long.
        p.set("elapsed", (long) p.num("halfMinutes") * 60000 + 1000);
    }

    @Test
    public void settingsTeamsKitsAndLineUpSetUpTheMatch() throws Exception {
        Phone p = Phone.start();
        p.press('2', SELECT);
        p.waitFor("menuScreen", 2);
        p.press(RIGHT, RIGHT, DOWN, RIGHT, DOWN, RIGHT, SELECT);
        p.waitFor("menuScreen", 0);
        // Waits for the team grid's page to slide in, since keys before then are ignored.
        Thread.sleep(1000);
        assertEquals(10, p.num("halfMinutes"));
        assertEquals(0, p.num("difficultyLevel"));
        assertEquals(false, p.get("extraTimeAllowed"));
        // '0' takes back the pick just made.
        p.press(SELECT, '0');
        assertEquals(0, p.num("teamsPicked"));
        p.press(RIGHT, SELECT, SELECT);
        assertEquals(2, p.num("teamsPicked"));
        int[] picks = (int[]) p.get("matchTeams");
        assertEquals(1, picks[0]);
        assertEquals(0, picks[1]);
        p.press(SELECT);
        p.waitFor("menuScreen", 1);
        p.press(RIGHT, RIGHT, RIGHT);
        // Three RIGHTs from the first kit.
        assertEquals(3, p.num("kitChoice"));
        p.press(SELECT);
        p.waitFor("menuScreen", 3);
        p.press(DOWN, DOWN);
        assertEquals(2, p.num("lineupCursor"));
        p.press(SELECT);
        p.waitFor("screenState", 30);
    }

    @Test
    public void walkOutIsSkippedAndTheKickOffStartsTheClock() throws Exception {
        Phone p = kickOff(true);
        long t = (Long) p.get("elapsed");
        Thread.sleep(1000);
        assertTrue((Long) p.get("elapsed") > t + 500);
    }

    @Test
    public void keysMoveTheSelectedPlayerAndChargeAShot() throws Exception {
        Phone p = kickOff(true);
        // Key down and key up are sent separately, so the key stays held between them.
        org.microemu.DisplayAccess d = org.microemu.MIDletBridge.getMIDletAccess(p.midlet).getDisplayAccess();
        Object player = p.get("selectedHomePlayer");
        int x = (Integer) at(p, player, "posX");
        d.keyPressed(RIGHT);
        Thread.sleep(1000);
        d.keyReleased(RIGHT);
        // More than 5000 position units in the second the key was held.
        assertTrue((Integer) at(p, player, "posX") > x + 5000);
        // With the ball at the selected player's feet, holding 0 charges a shot.
        for (int i = 0; i < 200 && (p.num("playMode") != 4 || at(p, "Vehicle", "ballOwner") != p.get("selectedHomePlayer")); i++) {
            Thread.sleep(50);
            // A foul on the run: 5 past its banner and to take the user's free kick.
            if (p.num("playMode") == 35 || p.num("playMode") == 9) {
                Thread.sleep(300);
                p.press(SELECT);
            }
        }
        Thread.sleep(300);
        d.keyPressed('0');
        int charge = 0;
        // Samples the charge every 20 ms for 0.6 s and keeps the highest, always from the player
        // selected at that moment.
        for (int i = 0; i < 30; i++, Thread.sleep(20)) {
            charge = Math.max(charge, (Integer) at(p, p.get("selectedHomePlayer"), "kickCharge"));
        }
        d.keyReleased('0');
        assertTrue("charge " + charge, charge > 2);
    }

    @Test
    public void aBallOverTheTouchlineGivesAThrowInTakenWithAKey() throws Exception {
        Phone p = kickOff(true);
        // y -2000 lies over a touchline, and vx 0 keeps the ball there.
        outOfPlay(p, 100000, -2000, 0, 7);
        // The banner (35) comes first, with the throw-in (7) queued.
        assertEquals(35, p.num("playMode"));
        assertEquals(7, p.num("nextPlayMode"));
        p.press(SELECT);
        p.waitFor("playMode", 7);
        Thread.sleep(500);
        p.press(SELECT);
        p.waitFor("playMode", 4);
    }

    /** A foul for a side (0 the user's) at the test's spot, to its free kick. */
    static void foul(Phone p, int side) throws Exception {
        java.lang.reflect.Method foul = p.game.getDeclaredMethod("awardFreeKick", int.class, int.class, int.class, boolean.class);
        // A foul for side at x 180000, y 76800.
        foul.invoke(p.get("instance"), side, 180000, 76800, false);
        p.waitFor("playMode", 35);
        // The foul came from this thread, between two frames: a 5 before the banner's first
        // frame would still reach the selected player as a pass.
        Thread.sleep(300);
        p.press(SELECT);
        p.waitFor("playMode", 9);
    }

    @Test
    public void aFoulGivesAFreeKickThatTheTakerKeepsUntilHeTakesIt() throws Exception {
        Phone p = kickOff(true);
        foul(p, 0);
        // No team-mate runs off with the ball while the user aims.
        Thread.sleep(2000);
        // Two seconds on, the free kick still waits for the user.
        assertEquals(9, p.num("playMode"));
        p.press(SELECT);
        Thread.sleep(1000);
        // Taken: open play, or already the next whistle.
        assertNotEquals(9, p.num("playMode"));
    }

    /** Waits up to five seconds for the set piece in playMode to be taken. */
    static void taken(Phone p, int setPiece) throws Exception {
        // 100 checks 50 ms apart make five seconds.
        for (int i = 0; i < 100 && p.num("playMode") == setPiece; i++) {
            Thread.sleep(50);
        }
        assertNotEquals(setPiece, p.num("playMode"));
    }

    // In the CPU's set pieces the taker keeps the ball until he kicks: the user's selected player,
    // who runs at the ball on his own, does not take it off the spot.
    @Test
    public void theCpuTakesItsFreeKickThoughTheUsersPlayersStandNear() throws Exception {
        Phone p = kickOff(true);
        foul(p, 1);
        taken(p, 9);
    }

    @Test
    public void theCpuTakesItsCornerThoughAFullBackStandsNear() throws Exception {
        Phone p = kickOff(true);
        // Over the user's goal line, last touched by the user, who kicked off.
        outOfPlay(p, -3000, 20000, -3000, 6);
        assertEquals(6, p.num("nextPlayMode"));
        p.waitFor("playMode", 6);
        // The taker's team has controlledBy 1: the CPU takes it.
        assertEquals(1, ((Number) at(p, at(p, p.get("setPieceTaker"), "team"), "controlledBy")).intValue());
        taken(p, 6);
    }

    @Test
    public void aGoalIsCelebratedCountedAndListed() throws Exception {
        Phone p = kickOff(true);
        // Past x 266000 at y 76800, the rolling ball goes into the goal at that end.
        outOfPlay(p, 266000, 76800, 3000, 34);
        assertEquals(34, p.num("playMode"));
        // One goal in all, whichever side is credited.
        assertEquals(1, score(p, 0) + score(p, 1));
        // Entry 1 of the event log records it.
        assertNotEquals(0, ((int[]) p.get("eventLog"))[1]);
        Thread.sleep(600);
        p.press(SELECT);
        p.waitFor("playMode", 32);
        // The side that conceded kicks off.
        assertEquals(0, score(p, (Boolean) at(p, team(p, 0), "inPossession") ? 0 : 1));
    }

    @Test
    public void halfTimeLeadsToTheSecondHalfKickedOffByTheOtherSide() throws Exception {
        Phone p = kickOff(false);
        endHalf(p);
        p.waitFor("playMode", 1);
        Thread.sleep(2700);
        p.press(SELECT);
        p.waitFor("playMode", 32);
        assertEquals(false, p.get("inFirstHalf"));
        assertEquals(0L, (long) (Long) p.get("elapsed"));
        // The user's side kicked off the first half, so the other side kicks off the second.
        assertEquals(false, at(p, team(p, 0), "inPossession"));
        // The CPU takes it, though a player still held the ball at the whistle.
        p.waitFor("playMode", 4);
    }

    @Test
    public void aLevelMatchGoesToExtraTimeThenToAShootOutThenToARematch() throws Exception {
        Phone p = kickOff(true);
        // Ends the second half at 0-0 with extra time on.
        p.set("inFirstHalf", false);
        endHalf(p);
        p.waitFor("playMode", 1);
        assertEquals(true, p.get("inExtraTime"));
        assertEquals(1, p.num("halfMinutes"));
        // Marks extra time as played and the shoot-out as due. halftimeTimer 201 ends the break.
        p.set("inExtraTime", true);
        p.set("penaltyShootout", true);
        p.set("halftimeTimer", 201);
        p.waitFor("playMode", 40);
        // Team 0 has scored 2 of 2, team 1 none of 4: whatever team 0's third kick does, team 1 cannot catch up.
        for (int i = 0; i < 2; i++) {
            put(p, team(p, i), "shootoutKickIndex", 1 + 2 * i);
            put(p, team(p, i), "shootoutResults", new byte[] {(byte) (1 - i), (byte) (1 - i), 0, 0, 0});
        }
        Thread.sleep(700);
        p.press(SELECT);
        p.waitFor("playMode", 10);
        Thread.sleep(2000);
        // 0 takes team 0's third kick.
        p.press('0');
        p.waitFor("playMode", 11);
        // The winner is shown 1-0, as checkShootoutWinner sets it.
        assertEquals(1, score(p, 0));
        assertEquals(0, score(p, 1));
        // Rematch from the post-match screen starts the same teams again from 0-0 with the walk-out.
        p.set("endTimer", 201);
        p.waitFor("menuScreen", 26);
        p.press(SELECT);
        p.waitFor("screenState", 30);
        p.waitFor("playMode", 33);
        assertEquals(0, score(p, 0));
    }

    @Test
    public void fullTimeShowsThePostMatchScreenWhoseMenuItemLeadsToTheMainMenu() throws Exception {
        Phone p = kickOff(false);
        p.set("inFirstHalf", false);
        endHalf(p);
        p.waitFor("playMode", 11);
        Thread.sleep(2700);
        p.press(SELECT);
        p.waitFor("menuScreen", 26);
        p.press(DOWN, SELECT);
        p.waitFor("menuScreen", 4);
    }

    /** The phone hides the game, then shows it again. */
    static void hide(Phone p) throws Exception {
        // Hidden, then shown, in that order. Showing again leads to the pause menu (139).
        for (String m : new String[] {"hideNotify", "showNotify"}) {
            java.lang.reflect.Method notify = p.game.getDeclaredMethod(m);
            notify.setAccessible(true);
            notify.invoke(p.get("instance"));
        }
    }

    @Test
    public void backFromTheLineUpReturnsToAPauseCausedByHiding() throws Exception {
        Phone p = kickOff(true);
        hide(p);
        p.waitFor("menuScreen", 139);
        p.press(DOWN, SELECT);
        p.waitFor("menuScreen", 3);
        // Back from the line-up returns to the pause menu, not to play.
        p.press(LEFT_SOFT);
        p.waitFor("menuScreen", 139);
    }

    @Test
    public void thePauseMenuResumesShowsLineUpAndOptionsAndQuitsAfterConfirming() throws Exception {
        Phone p = kickOff(true);
        p.press(RIGHT_SOFT);
        p.waitFor("menuScreen", 139);
        long t = (Long) p.get("elapsed");
        Thread.sleep(500);
        // The clock stands still while paused.
        assertEquals(t, (long) (Long) p.get("elapsed"));
        p.press(LEFT_SOFT);
        p.waitFor("screenState", 30);
        hide(p);
        p.waitFor("menuScreen", 139);
        // 5 on the pause menu's first item resumes play.
        p.press(SELECT);
        p.waitFor("screenState", 30);
        p.press(RIGHT_SOFT);
        p.waitFor("menuScreen", 139);
        p.press(DOWN, SELECT);
        p.waitFor("menuScreen", 3);
        p.press(LEFT_SOFT);
        p.waitFor("menuScreen", 139);
        p.press(DOWN, DOWN, SELECT);
        p.waitFor("menuScreen", 8);
        p.press(LEFT_SOFT);
        p.waitFor("menuScreen", 139);
        // Exit and quit both ask first, with NO chosen.
        p.press(UP, SELECT);
        p.waitFor("menuScreen", 239);
        // 5 with NO chosen returns to the pause menu.
        p.press(SELECT);
        p.waitFor("menuScreen", 139);
        p.press(DOWN, DOWN, DOWN, SELECT);
        p.waitFor("menuScreen", 199);
        // UP moves to YES, and 5 then leads to the main menu.
        p.press(UP, SELECT);
        p.waitFor("menuScreen", 4);
    }
}
