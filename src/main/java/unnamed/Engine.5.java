package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Engine extends FullCanvas implements Runnable {

    public static Engine instance;
    public static boolean forceWhistle = false;
    static Image blankImage;
    int phase;
    int currentGroup;
    int cursorX;
    int lastPlayedB;
    static int musicOn = 0;
    static int savedCupMode = 0;
    int cardValues[];
    int stateValue;
    boolean downPressed;
    boolean dirty;
    int leftScoreX;
    int rightScoreX;
    int colonX;
    int scoreX[];
    static Image[] panelImages = new Image[2];
    static RecordStore recordStore = null;
    static byte pair[] = new byte[2];
    static byte mainGameBuffer[] = new byte[1094];
    static byte teamSelectBuffer[] = new byte[582];
    byte tileMap[][];
    byte cardSlots[];
    byte blankIndex;
    boolean pendingMatch;
    byte bounceTimer;
    boolean hasTarget;
    byte depth;
    byte cursor2;
    byte keyBuffer[];
    int keyIndex;
    byte keys[];
    long frameTime;
    public static int blinkTick = 0;
    public static Image imageMenu;
    public static Image countdownImage;
    public static Image imageBall;
    public static Image imageField;
    public static Image background;
    public static Image imageTitle;
    public static Image imageSplash;
    public static Image bubbleImage;
    public static Image digitImage;
    public static int halftimeTimer = 0;
    public static int endTimer = 0;
    public static int clockDigits[] = new int[5];
    public int difficulty;
    boolean timeUp;
    boolean firstHalfDone;
    public boolean busy;
    public boolean firstTurn;
    int baseDuration;
    public int matchMinute;
    public int cursor;
    static String labels[];
    int scores[];
    static boolean debugDraw;
    static boolean debugDraw2;
    public static int dataOffset;
    static final byte paletteA[];
    public Team teams[];
    public long elapsed;
    public static byte gameState2;
    static boolean gameOver;
    boolean cupFinished;
    public static Soldier homeLineup[];
    public static Soldier awayLineup[];
    public static Vehicle ball;
    public static Soldier formationLeft;
    public static Soldier formationRight;
    static Image images[];

    public void drawScoreboard(final Graphics graphics) {
        if (Engine.countdownImage == null) {
            Engine.countdownImage = Engine.images[2];
        }
        this.leftScoreX = 8;
        this.scoreX[0] = this.leftScoreX + 14;
        // A two-digit score needs 16 px instead of 8, which moves the colon and the right-hand
        // fields along.
        if (Engine.instance.teams[0].mode < 9) {
            this.colonX = this.scoreX[0] + 8;
        } else {
            this.colonX = this.scoreX[0] + 16;
        }
        this.scoreX[1] = this.colonX + 8;
        if (Engine.instance.teams[1].mode < 9) {
            this.rightScoreX = this.scoreX[1] + 8;
        } else {
            this.rightScoreX = this.scoreX[1] + 16;
        }
        if (this.phase == 0) {
            this.drawSprite(graphics, this.leftScoreX, 4, this.cardValues[0], false);
            this.drawSprite(graphics, this.rightScoreX, 4, this.cardValues[1], false);
        } else {
            // Outside phase 0, card values map through paletteA, whose rows of 32 start at
            // currentGroup * 32.
            this.drawSprite(graphics, this.leftScoreX, 4, Engine.paletteA[this.currentGroup * 32 + this.cardValues[0]], false);
            this.drawSprite(graphics, this.rightScoreX, 4, Engine.paletteA[this.currentGroup * 32 + this.cardValues[1]], false);
        }
        int n4 = 0;
        while (n4 < 2) {
            if (Engine.instance.teams[n4].mode > 9) {
                graphics.setClip(this.scoreX[n4], 6, 7, 7);
                graphics.clipRect(this.scoreX[n4], 6, 7, 7);
                // countdownImage is a vertical strip of 7-pixel glyphs. Shifting y by digit * 7
                // inside a 7x7 clip shows a single glyph. A mode of 12 draws glyphs 1 and 2 in
                // cells 8 px apart.
                graphics.drawImage(Engine.countdownImage, this.scoreX[n4], 6 - Engine.instance.teams[n4].mode / 10 * 7, 0);
                graphics.setClip(this.scoreX[n4] + 8, 6, 7, 7);
                graphics.clipRect(this.scoreX[n4] + 8, 6, 7, 7);
                graphics.drawImage(Engine.countdownImage, this.scoreX[n4] + 8, 6 - Engine.instance.teams[n4].mode % 10 * 7, 0);
            } else {
                graphics.setClip(this.scoreX[n4], 6, 7, 7);
                graphics.clipRect(this.scoreX[n4], 6, 7, 7);
                graphics.drawImage(Engine.countdownImage, this.scoreX[n4], 6 - Engine.instance.teams[n4].mode * 7, 0);
            }
            ++n4;
        }
        graphics.setClip(this.colonX + 1, 6, 7, 7);
        graphics.clipRect(this.colonX + 1, 6, 7, 7);
        // -71 = 6 - 11 * 7, glyph 11 of the strip.
        graphics.drawImage(Engine.countdownImage, this.colonX + 1, -71, 0);
        for (int i = 0; i < 2; i++) {
            final Soldier obj = (Engine.instance.teams[i].phase == 0) ? Engine.formationLeft : Engine.formationRight;
            graphics.setClip(1 + i * 119, 200, 55, 7);
            graphics.clipRect(1 + i * 119, 200, 55, 7);
            // The panel row is picked by lane2 of the formation matching the team's phase.
            graphics.drawImage(Engine.panelImages[i], -1 + i * 119, 200 - obj.lane2 * 7, 0);
        }
        if (Engine.gameState2 != 10 && Engine.gameState2 != 36 && Engine.gameState2 != 40 && Engine.gameState2 != 14 && Engine.gameState2 != 25) {
            graphics.setClip(130, 5, 46, 7);
            graphics.clipRect(130, 5, 46, 7);
            if (!Engine.instance.timeUp) {
                if (this.busy) {
                    drawText(graphics, Engine.labels[18], 83, 6, false);
                }
                int n6 = 0;
                graphics.setClip(130, 5, 46, 7);
                graphics.clipRect(130, 5, 46, 7);
                for (int j = 0; j < Engine.clockDigits.length; ++j) {
                    graphics.drawImage(Engine.countdownImage, 130 + n6, 5 - Engine.clockDigits[j] * 7, 0);
                    n6 += 8;
                }
            } else {
                drawText(graphics, Engine.labels[174], 90, 6, false);
            }
        }
    }

    static void storeSettings(boolean save) {
        try {
            if (save) {
                recordStore = RecordStore.openRecordStore("/soccer.sav", true);
                pair[0] = (byte) musicOn;
                pair[1] = (byte) savedCupMode;
                recordStore.setRecord(1, pair, 0, pair.length);
            } else {
                recordStore = RecordStore.openRecordStore("/soccer.sav", true);
                // First load writes pair as it stands to create record 1 for later saves.
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, pair, 0);
                    musicOn = pair[0];
                    savedCupMode = pair[1];
                } else {
                    recordStore.addRecord(pair, 0, pair.length);
                }
                // Any saved mode other than 1 or 2 leaves both flags false.
                Soldier.cupModeOne = savedCupMode == 1;
                Soldier.cupModeTwo = savedCupMode == 2;
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Copies the 32-team tournament state into the save buffer
    void packWorldCup() {
        // This layout must match unpackWorldCup byte for byte. 0 is depth and 1 is blankIndex.
        // 2-961 hold the 32 rows of 30 bytes, 962-993 cardSlots and 994-1057 keyBuffer. 1058-1059
        // hold cursorX and lastPlayedB, and 1060-1091 hold paletteA[0..31]. 1092 is hasTarget and
        // 1093 is bounceTimer, 1094 bytes in all.
        mainGameBuffer[0] = depth;
        mainGameBuffer[1] = blankIndex;
        for (int i = 0; i < 32; i++) {
            System.arraycopy(tileMap[i], 0, mainGameBuffer, 2 + i * 30, 30);
        }
        System.arraycopy(cardSlots, 0, mainGameBuffer, 962, 32);
        System.arraycopy(keyBuffer, 0, mainGameBuffer, 994, 64);
        // These are stored as one byte, so values over 127 come back negative from unpack.
        mainGameBuffer[1058] = (byte) cursorX;
        mainGameBuffer[1059] = (byte) lastPlayedB;
        for (int i = 0; i < 32; i++) {
            mainGameBuffer[1060 + i] = paletteA[i];
        }
        if (hasTarget) {
            mainGameBuffer[1092] = 1;
        } else {
            mainGameBuffer[1092] = 0;
        }
        mainGameBuffer[1093] = bounceTimer;
    }

    void unpackWorldCup() {
        depth = mainGameBuffer[0];
        blankIndex = mainGameBuffer[1];
        for (int i = 0; i < 32; i++) {
            System.arraycopy(mainGameBuffer, 2 + i * 30, tileMap[i], 0, 30);
        }
        System.arraycopy(mainGameBuffer, 962, cardSlots, 0, 32);
        System.arraycopy(mainGameBuffer, 994, keyBuffer, 0, 64);
        cursorX = mainGameBuffer[1058];
        lastPlayedB = mainGameBuffer[1059];
        for (int i = 0; i < 32; i++) {
            paletteA[i] = mainGameBuffer[1060 + i];
        }
        hasTarget = mainGameBuffer[1092] == 1;
        bounceTimer = mainGameBuffer[1093];
    }

    void storeWorldCup(boolean save) {
        try {
            if (save) {
                recordStore = RecordStore.openRecordStore("/wc.sav", true);
                packWorldCup();
                recordStore.setRecord(1, mainGameBuffer, 0, mainGameBuffer.length);
            } else {
                recordStore = RecordStore.openRecordStore("/wc.sav", true);
                // A new store gets the current state as record 1, so the save path's setRecord(1,
                // ...) has a record to overwrite.
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, mainGameBuffer, 0);
                    unpackWorldCup();
                } else {
                    packWorldCup();
                    recordStore.addRecord(mainGameBuffer, 0, mainGameBuffer.length);
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Copies the 16-team tournament state into the save buffer
    void packSmallCup() {
        // Same order with only 16 rows. 482-497 hold cardSlots[16..31] and 498-561 keyBuffer.
        // 562-563 hold cursorX and lastPlayedB, and 564-579 hold paletteA[32..47]. 580 and 581
        // complete the 582 bytes.
        teamSelectBuffer[0] = depth;
        teamSelectBuffer[1] = blankIndex;
        for (int i = 0; i < 16; i++) {
            System.arraycopy(tileMap[i], 0, teamSelectBuffer, 2 + i * 30, 30);
        }
        System.arraycopy(cardSlots, 16, teamSelectBuffer, 482, 16);
        System.arraycopy(keyBuffer, 0, teamSelectBuffer, 498, 64);
        teamSelectBuffer[562] = (byte) cursorX;
        teamSelectBuffer[563] = (byte) lastPlayedB;
        for (int i = 0; i < 16; i++) {
            teamSelectBuffer[564 + i] = paletteA[32 + i];
        }
        if (hasTarget) {
            teamSelectBuffer[580] = 1;
        } else {
            teamSelectBuffer[580] = 0;
        }
        teamSelectBuffer[581] = bounceTimer;
    }

    void unpackSmallCup() {
        depth = teamSelectBuffer[0];
        blankIndex = teamSelectBuffer[1];
        for (int i = 0; i < 16; i++) {
            System.arraycopy(teamSelectBuffer, 2 + i * 30, tileMap[i], 0, 30);
        }
        System.arraycopy(teamSelectBuffer, 482, cardSlots, 16, 16);
        System.arraycopy(teamSelectBuffer, 498, keyBuffer, 0, 64);
        cursorX = teamSelectBuffer[562];
        lastPlayedB = teamSelectBuffer[563];
        for (int i = 0; i < 16; i++) {
            paletteA[32 + i] = teamSelectBuffer[564 + i];
        }
        hasTarget = teamSelectBuffer[580] == 1;
        bounceTimer = teamSelectBuffer[581];
    }

    void storeSmallCup(boolean save) {
        try {
            if (save) {
                recordStore = RecordStore.openRecordStore("/uc.sav", true);
                packSmallCup();
                recordStore.setRecord(1, teamSelectBuffer, 0, teamSelectBuffer.length);
            } else {
                recordStore = RecordStore.openRecordStore("/uc.sav", true);
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, teamSelectBuffer, 0);
                    unpackSmallCup();
                } else {
                    packSmallCup();
                    recordStore.addRecord(teamSelectBuffer, 0, teamSelectBuffer.length);
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Records a fixture; matches without the player's team are simulated.
    // Returns 3 for a home win, 2 for a draw, 1 for a home loss.
    byte playMatch(int home, int away, boolean simulate) {
        // keyBuffer holds four bytes per fixture: home, away, home goals, away goals. Its 64 bytes
        // fit 16 fixtures. With the player's side at home, the two teams' mode values fill the
        // goal slots and bounceTimer is returned unchanged.
        if (home == blankIndex) {
            keyBuffer[keyIndex * 4] = (byte) home;
            keyBuffer[keyIndex * 4 + 1] = (byte) away;
            keyBuffer[keyIndex * 4 + 2] = teams[0].mode;
            keyBuffer[keyIndex * 4 + 3] = teams[1].mode;
            keyIndex++;
            return bounceTimer;
        }
        // With the player's side away, the mode values swap slots and the result is flipped with 4
        // - x, which turns 3 into 1 and keeps 2.
        if (away == blankIndex) {
            keyBuffer[keyIndex * 4 + 1] = (byte) away;
            keyBuffer[keyIndex * 4] = (byte) home;
            keyBuffer[keyIndex * 4 + 3] = teams[0].mode;
            keyBuffer[keyIndex * 4 + 2] = teams[1].mode;
            keyIndex++;
            return (byte) (4 - bounceTimer);
        }
        // Strength is byte 0 of a row. With 80 against 40 the average is 60 and margin is (80 -
        // 60) / 10 = 2. Gaps under 20 give 0, raised to 1.
        int[] strengths = new int[2];
        strengths[0] = tileMap[home][0];
        strengths[1] = tileMap[away][0];
        int average = (strengths[0] + strengths[1]) / 2;
        int strongerIndex = strengths[0] >= strengths[1] ? 0 : 1;
        int stronger = strengths[strongerIndex];
        int weaker = strengths[1 - strongerIndex];
        int margin = (stronger - average) / 10;
        if (margin == 0) {
            margin = 1;
        }
        randomBetween(-2, 2);
        // The stronger side scores margin - 2 to margin + 2, floored at 0. The weaker side scores
        // 0 to 2.
        int strongGoals = margin + randomBetween(-2, 2);
        if (strongGoals < 0) {
            strongGoals = 0;
        }
        int weakGoals = randomBetween(0, 2);
        // From depth 3 on, a level score gives the stronger side one more goal, so simulated
        // knockout matches never draw.
        if (depth > 2 && weakGoals == strongGoals) {
            strongGoals++;
        }
        if (strongerIndex == 0) {
            // Round d uses four bytes of a row from 2 + 4d: result, points, goals for, goals
            // against. 2 + 7 rounds * 4 gives the 30-byte row.
            tileMap[home][2 + depth * 4 + 2] = tileMap[away][2 + depth * 4 + 3] = (byte) strongGoals;
            tileMap[home][2 + depth * 4 + 3] = tileMap[away][2 + depth * 4 + 2] = (byte) weakGoals;
            keyBuffer[keyIndex * 4] = (byte) home;
            keyBuffer[keyIndex * 4 + 1] = (byte) away;
            keyBuffer[keyIndex * 4 + 2] = (byte) strongGoals;
            keyBuffer[keyIndex * 4 + 3] = (byte) weakGoals;
            keyIndex++;
            if (strongGoals > weakGoals) {
                return 3;
            }
            if (strongGoals == weakGoals) {
                return 2;
            }
            return 1;
        }
        tileMap[away][2 + depth * 4 + 2] = tileMap[home][2 + depth * 4 + 3] = (byte) strongGoals;
        tileMap[away][2 + depth * 4 + 3] = tileMap[home][2 + depth * 4 + 2] = (byte) weakGoals;
        keyBuffer[keyIndex * 4] = (byte) home;
        keyBuffer[keyIndex * 4 + 1] = (byte) away;
        keyBuffer[keyIndex * 4 + 2] = (byte) weakGoals;
        keyBuffer[keyIndex * 4 + 3] = (byte) strongGoals;
        keyIndex++;
        if (strongGoals > weakGoals) {
            return 1;
        }
        if (strongGoals == weakGoals) {
            return 2;
        }
        return 3;
    }

    // Plays every fixture of the current round: group matches first, then knockout rounds
    void playRound() {
        // Fixture entries not written this round stay -1.
        keyIndex = 0;
        for (int i = 0; i < 64; i++) {
            keyBuffer[i] = -1;
        }
        if (depth < 3) {
            // Group of four at base g * 4: depth 0 plays 0-1 and 2-3, depth 1 plays 0-2 and 1-3,
            // depth 2 plays 0-3 and 1-2. The three rounds cover all six pairings.
            for (int group = 0; group < cursor2 / 2; group++) {
                byte result1 = playMatch(group * 4, group * 4 + depth + 1, true);
                tileMap[group * 4][2 + 4 * depth] = result1;
                tileMap[group * 4 + depth + 1][2 + 4 * depth] = (byte) (4 - result1);
                byte result2 = playMatch(group * 4 + (4 - depth) / 2, group * 4 + 3 - depth / 2, true);
                tileMap[group * 4 + (4 - depth) / 2][2 + 4 * depth] = result2;
                tileMap[group * 4 + 3 - depth / 2][2 + 4 * depth] = (byte) (4 - result2);
            }
            // cursor2 * 2 teams sit in cursor2 / 2 groups, e.g. 16 gives 32 teams in 8 groups.
            for (int team = 0; team < cursor2 * 2; team++) {
                tileMap[team][1] = depth;
                // A win (3) earns 3 points, a draw (2) earns 1, a loss (1) earns 0.
                if (tileMap[team][2 + depth * 4] == 3) {
                    tileMap[team][2 + depth * 4 + 1] = 3;
                } else {
                    tileMap[team][2 + depth * 4 + 1] = (byte) (tileMap[team][2 + depth * 4] - 1);
                }
            }
            if (depth == 2) {
                for (int group = 0; group < cursor2 / 2; group++) {
                    byte[] points = new byte[4];
                    byte[] goalDiff = new byte[4];
                    for (int i2 = 0; i2 < 4; i2++) {
                        // Bytes 3, 7 and 11 hold the points of rounds 0 to 2. Goal difference is
                        // goals for minus against at 4/5, 8/9 and 12/13.
                        points[i2] = (byte) (tileMap[group * 4 + i2][3] + tileMap[group * 4 + i2][7] + tileMap[group * 4 + i2][11]);
                        for (int i3 = 0; i3 < 3; i3++) {
                            goalDiff[i2] += tileMap[group * 4 + i2][2 + i3 * 4 + 2] - tileMap[group * 4 + i2][2 + i3 * 4 + 3];
                        }
                    }
                    // Rank the group by points, then goal difference
                    byte[] order = {0, 1, 2, 3};
                    for (int i2 = 0; i2 < 4; i2++) {
                        for (int i3 = i2 + 1; i3 < 4; i3++) {
                            // Pairs equal on points and goal difference are not swapped.
                            if (points[i2] < points[i3] || points[i2] == points[i3] && goalDiff[i2] < goalDiff[i3]) {
                                byte swapPoints = points[i2];
                                points[i2] = points[i3];
                                points[i3] = swapPoints;
                                byte swapDiff = goalDiff[i2];
                                goalDiff[i2] = goalDiff[i3];
                                goalDiff[i3] = swapDiff;
                                byte swapOrder = order[i2];
                                order[i2] = order[i3];
                                order[i3] = swapOrder;
                            }
                        }
                    }
                    // The winner takes the even slot and the runner-up the odd slot after it.
                    cardSlots[16 * currentGroup + group * 2] = (byte) (order[0] + group * 4);
                    cardSlots[16 * currentGroup + group * 2 + 1] = (byte) (order[1] + group * 4);
                    // hasTarget changes only for the group holding blankIndex. It is true when
                    // that team finished third or fourth.
                    if (group * 4 <= blankIndex && blankIndex <= group * 4 + 3) {
                        if (order[0] + group * 4 != blankIndex && order[1] + group * 4 != blankIndex) {
                            hasTarget = true;
                        } else {
                            hasTarget = false;
                        }
                    }
                }
                // Cross the runners-up between group pairs for the first knockout round
                for (int i1 = 0; i1 < cursor2 / 4; i1++) {
                    // With cursor2 = 16 this swaps slot 1 with slot 8, slot 3 with slot 10, and so
                    // on. Knockout pairs are then adjacent slots.
                    byte swapSlot = cardSlots[16 * currentGroup + i1 * 2 + 1];
                    cardSlots[16 * currentGroup + i1 * 2 + 1] = cardSlots[16 * currentGroup + i1 * 2 + cursor2 / 2];
                    cardSlots[16 * currentGroup + i1 * 2 + cursor2 / 2] = swapSlot;
                }
                return;
            }
            return;
        }
        if (depth < 7) {
            // Depths 3 to 6 play 8, 4, 2 and 1 matches. keys[depth - 3] is where this round's
            // slots start, and keys[depth - 2] where the winners go.
            for (int i1 = 0; i1 < power(2, 6 - depth); i1++) {
                // Any result other than 3 advances the away side, including a 2 returned for the
                // player's match.
                if (playMatch(cardSlots[keys[depth - 3] + i1 * 2], cardSlots[keys[depth - 3] + i1 * 2 + 1], true) == 3) {
                    cardSlots[keys[depth - 2] + i1] = cardSlots[keys[depth - 3] + i1 * 2];
                } else {
                    cardSlots[keys[depth - 2] + i1] = cardSlots[keys[depth - 3] + i1 * 2 + 1];
                }
            }
            return;
        }
        if (depth == 7) {
            depth = depth;
        }
    }

    int power(int base, int exponent) {
        // An exponent of zero or less returns 1.
        int result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= base;
        }
        return result;
    }

    void resetTournament() {
        depth = 0;
        // All 32 rows and cardSlots 0-31 are cleared whichever cup is played.
        for (int i1 = 0; i1 < 32; i1++) {
            for (int i2 = 0; i2 < 30; i2++) {
                tileMap[i1][i2] = 0;
            }
            cardSlots[i1] = -1;
        }
    }

    void loadImages() {
        imageMenu = images[1];
        countdownImage = images[2];
        background = images[3];
        imageBall = images[6];
        imageField = images[7];
        bubbleImage = images[8];
        digitImage = images[9];
        imageTitle = GameUtil.loadImage("menu_title.png");
        imageSplash = GameUtil.loadImage("splash.png");
    }

    void resetMatchClock() {
        firstTurn = true;
        busy = false;
        timeUp = false;
        matchMinute = baseDuration;
    }

    // Updates the on-screen clock and handles the end of each half
    void updateMatchClock() {
        // Zero would make matchMinute zero and the clock arithmetic divide by zero.
        if (difficulty == 0) {
            difficulty = 1;
        }
        int duration = difficulty * 60000;
        if (debugDraw) {}
        matchMinute = duration / 1;
        if (cursor == 0 || matchMinute == 0) {
            matchMinute += 0;
        }
        // Digits are recomputed only every fourth blinkTick.
        if (blinkTick % 4 == 0) {
            int offset = firstTurn ? 0 : busy ? 15 : 45;
            int divisor = busy ? 3 : 1;
            // elapsed * 2700 / matchMinute scales a half to 2700 clock seconds (45:00). With
            // difficulty 1 and elapsed 30000 this is 30000 * 2700 / 60000 = 1350, shown as 22:30
            // in the first half. After the first half, 45 is added to the minutes; while busy, 15
            // is added and the rate is divided by 3. elapsed is cast to int before multiplying, so
            // the product overflows once elapsed passes about 795000.
            clockDigits[0] = ((int) elapsed * 2700 / divisor / matchMinute / 60 + offset) / 10;
            clockDigits[1] = ((int) elapsed * 2700 / divisor / matchMinute / 60 + offset) % 10;
            // Glyph 10 of the strip is the separator.
            clockDigits[2] = 10;
            clockDigits[3] = (int) elapsed * 2700 / divisor / matchMinute % 60 / 10;
            clockDigits[4] = (int) elapsed * 2700 / divisor / matchMinute % 60 % 10;
        }
        if (elapsed > matchMinute) {
            timeUp = true;
        } else {
            timeUp = false;
        }
        int partnerIdle = Vehicle.partner != null && !Vehicle.partner.isBusy() ? 1 : 0;
        int ballLoose = Vehicle.partner == null && Vehicle.mode != 2 && ball.getState() == 0 && (ball.posX < 51200 || ball.posX > 51200)
                && (ball.posY > 38400 || ball.posY < 227840) ? 1 : 0;
        if (!gameOver && timeUp && gameState2 == 4 && (partnerIdle != 0 || ballLoose != 0 || forceWhistle)) {
            if (firstTurn) {
                triggerEvent(11);
            } else {
                triggerEvent(10);
            }
            instance.elapsed = 0L;
            if (firstTurn) {
                pendingMatch = false;
                instance.firstTurn = false;
            } else if (!firstHalfDone) {
                pendingMatch = true;
            } else if (instance.teams[0].mode != instance.teams[1].mode) {
                pendingMatch = true;
            } else if (instance.teams[0].mode == instance.teams[1].mode && !busy) {
                // Level after the second half, extra time runs a third of the length, e.g.
                // difficulty 3 becomes 1. Difficulty 1 or 2 becomes 0, which the next call resets
                // to 1.
                difficulty /= 3;
                busy = true;
                pendingMatch = false;
                instance.firstTurn = true;
            } else if (instance.teams[0].mode == instance.teams[1].mode && busy) {
                gameOver = true;
            }
            if (!pendingMatch) {
                setState((byte) 1);
                halftimeTimer = 0;
            } else {
                setState((byte) 11);
                endTimer = 0;
                busy = false;
            }
        }
    }

    void runOutClock() {
        // Index 0 of each lineup stays active.
        for (int i = 1; i < 11; i++) {
            homeLineup[i].active = false;
            awayLineup[i].active = false;
        }
        firstTurn = false;
        // Ten seconds past the half length makes the next updateMatchClock see timeUp. With
        // firstTurn false, that ends the second half.
        elapsed = difficulty * 60000 + 10000;
    }

    static {
        Engine.blankImage = Image.createImage(8, 8);
        Engine.debugDraw = false;
        Engine.debugDraw2 = false;
        Engine.dataOffset = 0;
        // 48 entries: 0-31 are saved with the 32-team cup, 32-47 with the 16-team cup.
        paletteA = new byte[48];
        Engine.gameOver = false;
        Engine.homeLineup = new Soldier[11];
        Engine.awayLineup = new Soldier[11];
    }
}
