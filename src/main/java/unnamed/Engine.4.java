package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas and per-frame screen logic. Menu and cup state is kept in fields that persist between
 * frames and screens.
 */
public class Engine extends FullCanvas
    implements Runnable
{

    public static Engine instance;
    static int activeSide;
    public static boolean easyMode = false;
    static Graphics screenGraphics;
    public static int inputMode = 109;
    int gameState;
    int phase;
    int currentGroup;
    int cursorX;
    int lastPlayedB;
    int cameraMode;
    int halfTimeFlag;
    int optionFlag;
    int handicap;
    static int musicOn = 0;
    static int savedCupMode = 0;
    public static boolean confirmed = false;
    final byte animDelays[];
    int menuScroll;
    int cardValues[];
    int matchTimer;
    int matchTimerAway;
    public static int pageIndex = 0;
    public static int frameCounter = 0;
    int pageCursor;
    int focusedButton;
    String teamNames[];
    int loadStage;
    int scrollSpeed;
    /**
     * Powers of two 1..256. Knockout code reads entry 7 - depth as the number of slots in a round.
     */
    static final short powers[] = {
        1, 2, 4, 8, 16, 32, 64, 128, 256
    };
    int entryCount;
    int menuLeft;
    int menuRight;
    int fieldOffsetX;
    int entryCount2;
    int hitFlag;
    int actorCount;
    int frame;
    boolean actionPressed;
    boolean backPressed;
    boolean introDone;
    boolean upPressed;
    boolean downPressed;
    boolean leftPressed;
    boolean dirty;
    boolean clearPressed;
    String menuItems[];
    int subScreen;
    int menuIndex;
    boolean needsRedraw2;
    static byte pair[] = new byte[2];
    byte tileMap[][];
    byte cardSlots[];
    byte blankIndex;
    byte targetCard;
    byte cardRow;
    byte cardGroup;
    byte bounceTimer;
    boolean hasTarget;
    byte depth;
    byte roundSize;
    byte keyBuffer[];
    byte keys[];
    public static int blinkTick = 0;
    public static Image background;
    public static Image imageTitle;
    public static int flag = 0;
    public int difficulty;
    boolean firstHalfDone;
    public boolean firstTurn;
    int baseDuration;
    public int teamSide;
    static int cameraY;
    static byte intBuffer[] = new byte[4];
    static String labels[];
    static byte imageData[];
    static Image cachedPage = null;
    static Image ballSprite = null;
    static Graphics offscreen = null;
    static int periodNumber = 0;
    static boolean animating = false;
    static int animStart = 0;
    static boolean animDirection = false;
    public static boolean flags[] = new boolean[10];
    int scores[];
    static boolean debugMode = false;
    private static int counter = 0;
    public static boolean debugDraw2 = false;
    /**
     * Indexed by side (0 or 1), then by 11 players, then 10 values. The lineup screen reads value
     * 8 as the position.
     */
    public static int cardStats[][][] = new int[2][11][10];
    public static int currentPlayer = 0;
    public static int extraCountB = 0;
    public static int hudOffset = 0;
    public static int dataBlock = 0;
    public static int dataOffset = 0;
    static final byte cardLookup[] = new byte[38];
    static final byte paletteA[] = new byte[48];
    static String caption;
    public static Random random = new Random();
    public Team teams[];
    public long elapsed;
    static int tickCount;
    public static Actor ball;
    public static Actor arrowSprites;
    /**
     * Index 0 of each lineup is the goalkeeper. Menu previews draw and modify entry 1.
     */
    public static Soldier homeLineup[] = new Soldier[11];
    public static Soldier awayLineup[] = new Soldier[11];
    public static Actor ballSprite2;
    public static Actor cupSprite;
    public static Actor backdrop;
    public static int cameraX;
    public static int cameraY2;
    static Image images[];
    static boolean introDone2 = false;

    public void updateScreen()
    {
        if(depth == 3)
            depth = depth;
        actionPressed = isKeyPressed(0x20000);
        backPressed = isKeyPressed(0x10000);
        introDone = isKeyPressed(256);
        upPressed = isKeyPressed(1);
        downPressed = isKeyPressed(16);
        leftPressed = isKeyPressed(64);
        dirty = isKeyPressed(4);
        clearPressed = isKeyPressed(1024);
        // Navigation and confirm sounds are muted on the two scrolling text screens (219, 129).
        // The confirm sound is also muted on 169 and 8.
        if((upPressed || downPressed || leftPressed || dirty) && inputMode != 219 && inputMode != 129)
            playSound(7);
        else
        if(((introDone && (inputMode != 219 && inputMode != 129)) || (actionPressed && (inputMode != 219 && inputMode != 129 && inputMode != 169 && inputMode != 8))))
            playSound(8);
        // Each state's drawing code clears needsRedraw2 itself after the one-time redraw.
        if(needsRedraw2)
            prepareRedraw();
        
        
        // One call per frame: reads keys, then draws and handles input for the screen given by
        // inputMode. State changes go through setState.
        switch(inputMode)
        {
        case 0: // '\0'
        {
            if(needsRedraw2)
            {
                drawHeader(screenGraphics, labels[66], 51, 104, 169, -1, false);
                needsRedraw2 = false;
            }
            drawChrome();
            resetClip(screenGraphics);
            screenGraphics.setColor(66, 113, 148);
            screenGraphics.fillRect(5, 65, 166, 62);
            screenGraphics.fillRect(0, 132, 176, 56);
            if(frame == 1)
            {
                // Page images are rebuilt only on the first frame of this state. ballSprite is
                // created only when there are more than 24 entries, and both slide and page-switch
                // code rely on that.
                cachedPage = Image.createImage(136, 45);
                offscreen = cachedPage.getGraphics();
                drawTeamPage(0);
                if(entryCount2 > 24)
                {
                    ballSprite = Image.createImage(136, 45);
                    offscreen = ballSprite.getGraphics();
                    drawTeamPage(24);
                }
                if(menuScroll >= 24)
                    hitFlag = 24;
                else
                    hitFlag = 0;
            }
            screenGraphics.setClip(22, 140, 136, 45);
            screenGraphics.clipRect(22, 140, 136, 45);
            if(animating)
            {
                int k = -17;
                if(animDirection)
                    k = -k;
                if(hitFlag == 0)
                {
                    // During a page slide both page images move 17 px per frame for 10 frames (170
                    // px, more than the 136 px view). The page being left starts at 22 and the
                    // incoming one starts 10 * k away, so they stay edge to edge.
                    screenGraphics.drawImage(ballSprite, 22 + (frame - animStart) * k, 140, 0x10 | 4);
                    screenGraphics.drawImage(cachedPage, 22 - k * 10 + (frame - animStart) * k, 140, 0x10 | 4);
                } else
                {
                    screenGraphics.drawImage(cachedPage, 22 + (frame - animStart) * k, 140, 0x10 | 4);
                    screenGraphics.drawImage(ballSprite, 22 - k * 10 + (frame - animStart) * k, 140, 0x10 | 4);
                }
                if(frame - animStart == 10)
                    animating = false;
            } else
            if(hitFlag == 0)
                screenGraphics.drawImage(cachedPage, 22, 140, 0x10 | 4);
            else
                screenGraphics.drawImage(ballSprite, 22, 140, 0x10 | 4);
            // Rows on the current page, at most 3 of 8 cells. With 38 entries on page 24 that
            // gives (14 - 1) / 8 + 1 = 2 rows. Down and Up wrap inside this row count.
            if(entryCount2 - hitFlag > 16)
                periodNumber = 3;
            else
                periodNumber = ((entryCount2 - hitFlag) - 1) / 8 + 1;
            if(blinkTick % 2 == 0)
                screenGraphics.setColor(0xfff200);
            else
                screenGraphics.setColor(0xffffff);
            // selection frame around the highlighted team
            int cursorLeft = 21 + (menuScroll - hitFlag) % 8 * 17;
            int cursorTop = 139 + (menuScroll - hitFlag) / 8 * 15;
            if(actorCount != 2)
            {
                screenGraphics.setClip(cursorLeft - 2, cursorTop - 2, 18, 15);
                screenGraphics.clipRect(cursorLeft - 2, cursorTop - 2, 18, 15);
                screenGraphics.drawRect(cursorLeft - 1, cursorTop - 1, 16, 13);
            }
            if(entryCount2 > 24 && !animating && actorCount < 2)
            {
                arrowSprites.setAnimation(8, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 10 - frame % 2, 165, false, false, arrowSprites.frame, 0);
                arrowSprites.setAnimation(7, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 166 + frame % 2, 165, false, false, arrowSprites.frame, 0);
            }
            if(phase == 0)
                drawTeamBanner(screenGraphics, menuScroll, Team.labels[0], 12, 70, true);
            else
                drawTeamBanner(screenGraphics, paletteA[32 * currentGroup + menuScroll], Team.labels[0], 12, 70, true);
            drawTeamBox(14, 85, 12, 47);
            drawPlayerCard(screenGraphics, 40, 85, 0, -1, true);
            if(actorCount > 0)
            {
                if(phase == 0)
                {
                    drawTeamBanner(screenGraphics, cardValues[0], Team.labels[0], 12, 70, true);
                    drawTeamBanner(screenGraphics, menuScroll, Team.labels[1], 96, 70, true);
                } else
                {
                    drawTeamBanner(screenGraphics, paletteA[32 * currentGroup + cardValues[0]], Team.labels[0], 12, 70, true);
                    drawTeamBanner(screenGraphics, paletteA[32 * currentGroup + menuScroll], Team.labels[1], 96, 70, true);
                }
                drawTeamBox(98, 85, 96, 47);
                drawPlayerCard(screenGraphics, 124, 85, 1, -1, true);
            }
            if(animating)
                break;
            drawLeftSoftkey(30);
            drawRightSoftkey(164);
            // Once both sides are chosen (actorCount 2), direction keys fall through to this
            // branch and are ignored, so only confirm, back and clear act.
            if(!dirty & !leftPressed & !upPressed & !downPressed || actorCount == 2)
            {
                if(actionPressed | introDone)
                {
                    // In the cup only the player's own team is picked. Groups hold 4 slots, so
                    // cardGroup is the slot divided by 4.
                    if(actorCount == 0 && phase == 1)
                    {
                        blankIndex = (byte)menuScroll;
                        cardValues[0] = menuScroll;
                        cardGroup = (byte)(blankIndex / 4);
                        setState(169);
                        if(optionFlag == 1)
                            setupCupShuffled();
                        else
                            setupCup();
                    } else
                    if(actorCount == 0)
                    {
                        cardValues[0] = menuScroll;
                        actorCount++;
                        // The second picker starts on the first cell of the current page, or on
                        // the next one if that cell is the team already taken.
                        if(cardValues[0] == hitFlag)
                            menuScroll = hitFlag + 1;
                        else
                            menuScroll = hitFlag;
                        if(phase == 0)
                            instance.loadPlayerTemplate(1, menuScroll);
                        else
                            instance.loadPlayerTemplate(1, paletteA[32 * currentGroup + menuScroll]);
                        instance.loadTeamSlots(1);
                    } else
                    if(actorCount == 1)
                    {
                        cardValues[1] = menuScroll;
                        actorCount++;
                    } else
                    {
                        // When both sides picked the same entry, the second side's option is set
                        // to 1 before colours are refreshed. pageCursor is set to match, since it
                        // encodes pageIndex * 2 + frameCounter.
                        if(cardValues[0] == cardValues[1])
                        {
                            frameCounter = 1;
                            pageCursor = 1;
                        }
                        GameUtil.refreshColors();
                        layoutUnits();
                        resetLineups();
                        setState(1);
                    }
                } else
                if(backPressed)
                    setState(2);
                else
                if(clearPressed)
                    if(actorCount > 1)
                        actorCount--;
                    else
                    if(actorCount == 1)
                    {
                        actorCount--;
                        menuScroll = cardValues[0];
                        // Undoing the second pick returns the cursor to the first pick. If that
                        // pick is on the other page, a slide back to it is started.
                        if((hitFlag == 0 && menuScroll >= 24) || (hitFlag == 24 && menuScroll < 24))
                        {
                            hitFlag = hitFlag != 0 ? 0 : 24;
                            animating = true;
                            animStart = frame;
                            animDirection = true;
                        }
                    } else
                    if(actorCount == 0)
                    {
                        if(hitFlag == 0)
                            menuScroll = 0;
                        else
                            menuScroll = 24;
                        if(phase == 0)
                            instance.loadPlayerTemplate(0, menuScroll);
                        else
                            instance.loadPlayerTemplate(0, paletteA[32 * currentGroup + menuScroll]);
                        instance.loadTeamSlots(0);
                    }
                break;
            }
            if(dirty)
            {
                // Right at column 7 or at the last entry switches to the other page and puts the
                // cursor on its first cell, but only when a second page exists.
                if(menuScroll % 8 != 7 && menuScroll != entryCount2 - 1)
                {
                    menuScroll++;
                } else
                if(entryCount2 > 24)
                {
                    hitFlag = hitFlag != 0 ? 0 : 24;
                    menuScroll = hitFlag;
                    animating = true;
                    animStart = frame;
                    animDirection = false;
                }
            } else
            if(leftPressed)
            {
                if(menuScroll % 8 != 0)
                {
                    menuScroll--;
                } else
                if(entryCount2 > 24)
                {
                    hitFlag = hitFlag != 0 ? 0 : 24;
                    menuScroll = hitFlag;
                    animating = true;
                    animStart = frame;
                    animDirection = true;
                }
            } else
            if(downPressed)
            {
                if((menuScroll - hitFlag) / 8 >= periodNumber - 1)
                    menuScroll -= 8 * (periodNumber - 1);
                else
                if(menuScroll + 8 <= entryCount2 - 1)
                    menuScroll += 8;
            } else
            if(upPressed)
                if(((menuScroll - hitFlag) / 8) <= 0)
                {
                    // Up from the top row jumps to the bottom row of the same column only if that
                    // index exists; otherwise the cursor stays.
                    if(menuScroll + 8 * (periodNumber - 1) <= entryCount2 - 1)
                        menuScroll += 8 * (periodNumber - 1);
                } else
                {
                    menuScroll -= 8;
                }
            // The preview is reloaded every frame for the side currently being picked: side 0
            // until the first pick, side 1 after it.
            if(actorCount == 0)
            {
                if(phase == 0)
                    instance.loadPlayerTemplate(0, menuScroll);
                else
                    instance.loadPlayerTemplate(0, paletteA[32 * currentGroup + menuScroll]);
                instance.loadTeamSlots(0);
            } else
            {
                if(phase == 0)
                    instance.loadPlayerTemplate(1, menuScroll);
                else
                    instance.loadPlayerTemplate(1, paletteA[32 * currentGroup + menuScroll]);
                instance.loadTeamSlots(1);
            }
            break;
        }

        case 1: // '\001'
            if(needsRedraw2)
            {
                drawHeader(screenGraphics, labels[82], 51, 104, 169, -1, false);
                if(phase == 0)
                    drawLeftSoftkey(30);
                drawRightSoftkey(164);
                needsRedraw2 = false;
            }
            drawChrome();
            resetClip(screenGraphics);
            screenGraphics.setColor(66, 113, 148);
            screenGraphics.fillRect(0, 90, 176, 50);
            screenGraphics.fillRect(0, 145, 176, 20);
            for(int j = 0; j < 2; j++)
                if(phase == 0)
                    drawFlag(screenGraphics, 20 + j * 123, 110, cardValues[j], true);
                else
                    drawFlag(screenGraphics, 20 + j * 123, 110, paletteA[currentGroup * 32 + cardValues[j]], true);

            resetClip(screenGraphics);
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawString(labels[44 + pageIndex], 55, 149, 0x10 | 1);
            screenGraphics.drawString(labels[44 + frameCounter], 121, 149, 0x10 | 1);
            arrowSprites.setAnimation(8, 0);
            arrowSprites.animation.drawFrame(screenGraphics, 10 - frame % 2, 158, false, false, arrowSprites.frame, 0);
            arrowSprites.setAnimation(7, 0);
            arrowSprites.animation.drawFrame(screenGraphics, 164 - frame % 2, 158, false, false, arrowSprites.frame, 0);
            resetClip(screenGraphics);
            for(int j = 0; j < 2; j++)
            {
                screenGraphics.setColor(20, 42, 107);
                screenGraphics.fillArc(43 + j * 76, 123, 14, 6, 0, 360);
                Soldier pl = j != 0 ? awayLineup[1] : homeLineup[1];
                // The preview writes its own pathSteps into lineup entry 1 of each side. The pause
                // path of state 3 puts table[0][1] back for the home side.
                pl.pathSteps = Soldier.table[j][1];
                pl.updateFrame(false);
                pl.animTick++;
                pl.rank = 1;
                pl.stance = 4;
                pl.applyStance(1);
                pl.animation.drawFrame(screenGraphics, 50 + j * 76, 125, pl.flips[0], pl.flips[1], pl.frame, pl.pathSteps[5]);
            }

            if(actionPressed | introDone)
            {
                // Friendlies and the first cup match go through the lineup screen. Later cup
                // rounds start the match directly.
                if(phase == 0 || depth == 0)
                    setState(3);
                else
                    startMatch(22);
                applyTeamSetting(0, matchTimer);
                applyTeamSetting(1, matchTimerAway);
            }  else
            if(backPressed)
            {
                if(phase == 0)
                {
                    setState(0);
                    actorCount = 2;
                }
            }  else
            if(dirty | leftPressed)
            {
                if(leftPressed)
                    pageCursor = wrapIndex(--pageCursor, 4);
                else
                    pageCursor = wrapIndex(++pageCursor, 4);
                // pageCursor cycles 0..3 and splits into two independent toggles. Value 3, for
                // example, gives pageIndex 1 and frameCounter 1.
                pageIndex = pageCursor / 2;
                frameCounter = pageCursor % 2;
                GameUtil.refreshColors();
            }
            break;

        case 2: // '\002'
        {
            drawHeader(screenGraphics, labels[84], 51, 104, 169, -1, false);
            drawChrome();
            drawLeftSoftkey(30);
            drawRightSoftkey(29);
            resetClip(screenGraphics);
            screenGraphics.setColor(66, 113, 148);
            screenGraphics.fillRect(0, 84, 176, 60);
            resetClip(screenGraphics);
            screenGraphics.setColor(0xffffff);
            for(int j = 0; j < 2; j++)
                screenGraphics.drawString(labels[16 + j], 20, 91 + 17 * j, 0);

            // cursorX 0, 1 and 2 give 3, 5 and 10. The screen shows twice that: 6, 10, 20.
            baseDuration = cursorX >= 2 ? 10 : 3 + cursorX * 2;
            screenGraphics.drawString("" + baseDuration * 2, 127, 91, 0x10 | 1);
            screenGraphics.drawString(labels[38 + lastPlayedB], 127, 108, 0x10 | 1);
            if(phase == 0)
            {
                screenGraphics.drawString(labels[18], 20, 125, 0);
                screenGraphics.drawString(labels[46 + halfTimeFlag], 127, 125, 0x10 | 1);
            } else
            {
                screenGraphics.drawString(labels[170], 20, 125, 0);
                screenGraphics.drawString(labels[175 + optionFlag], 127, 125, 0x10 | 1);
            }
            for(int j = 0; j < 3; j++)
            {
                int flag1 = 0;
                if(j == gameState)
                    flag1 = frame % 2;
                arrowSprites.setAnimation(8, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 85 - flag1, 100 + j * 17, false, false, arrowSprites.frame, 0);
                arrowSprites.setAnimation(7, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 170 + flag1, 100 + j * 17, false, false, arrowSprites.frame, 0);
            }

            ballSprite2.updateFrame(false);
            ballSprite2.animation.drawFrame(screenGraphics, 10, 99 + gameState * 17, false, false, ballSprite2.frame, 0);
            if(downPressed)
                gameState = wrapIndex(++gameState, 3);
            else
            if(upPressed)
                gameState = wrapIndex(--gameState, 3);
            else
            if(dirty || leftPressed)
            {
                int step = dirty ? 1 : -1;
                switch(gameState)
                {
                case 0: // '\0'
                    cursorX = wrapIndex(cursorX + step, 3);
                    break;

                case 1: // '\001'
                    lastPlayedB = wrapIndex(lastPlayedB + step, 3);
                    break;

                case 2: // '\002'
                    if(phase == 0)
                    {
                        halfTimeFlag = 1 - halfTimeFlag;
                        // In easy mode the toggle always ends at 1, so firstHalfDone is always
                        // false for that mode.
                        if(easyMode)
                            halfTimeFlag = 1;
                    } else
                    {
                        optionFlag = 1 - optionFlag;
                    }
                    break;
                }
            } else
            if(actionPressed | introDone)
            {
                instance.difficulty = baseDuration;
                instance.firstHalfDone = halfTimeFlag == 0;
                instance.teamSide = handicap;
                actorCount = 0;
                menuScroll = 0;
                if(phase == 0)
                {
                    setState(0);
                    instance.loadPlayerTemplate(0, menuScroll);
                } else
                if(phase == 1)
                {
                    // A 32-team cup (currentGroup 0) fills 32 rows, the 16-team cup 16. roundSize
                    // becomes 16 or 8 and entryCount2 32 or 16.
                    for(int l = 0; l < 32 / (1 + currentGroup); l++)
                        tileMap[l][0] = cardLookup[paletteA[32 * currentGroup + l]];

                    instance.loadPlayerTemplate(0, paletteA[32 * currentGroup + menuScroll]);
                    roundSize = (byte)(16 / (1 + currentGroup));
                    setState(0);
                    entryCount2 = 16 * (2 - currentGroup);
                }
                instance.loadTeamSlots(0);
            } else
            if(backPressed)
                setState(4);
            break;
        }

        case 3: // '\003'
        {
            if(needsRedraw2)
            {
                drawHeader(screenGraphics, labels[67], 66, 146, 214, -1, false);
                resetClip(screenGraphics);
                screenGraphics.setColor(66, 113, 148);
                screenGraphics.fillRect(5, 65, 80, 122);
                screenGraphics.fillRect(90, 65, 84, 122);
                if(phase == 0)
                    drawTeamBanner(screenGraphics, cardValues[0], Team.labels[0], 100, 66, true);
                else
                    drawTeamBanner(screenGraphics, paletteA[32 * currentGroup + cardValues[0]], Team.labels[0], 100, 66, true);
                resetClip(screenGraphics);
                int x = 93;
                int y = 81;
                int w = 63;
                int h = 16;
                resetClip(screenGraphics);
                screenGraphics.setColor(16, 65, 115);
                screenGraphics.fillRect(90, y + 9 * focusedButton, 84, 9);
                for(int j = 0; j < 11; j++)
                {
                    drawText(screenGraphics, Soldier.names[0][j], x + w / 2, y + 2 + j * 9, true);
                    if(j == 0)
                        drawText(screenGraphics, "GK", x + w + 2, y + 2 + j * 9, false);
                    else
                        drawText(screenGraphics, positionLabel((byte)cardStats[0][j][8]), x + w + 2, y + 2 + j * 9, false);
                }

                drawFrameBox(screenGraphics, 9, 68, 71, 35, false);
                drawText(screenGraphics, caption, 35, 105, false);
                resetClip(screenGraphics);
                drawTeamBox(12, 145, 10, 20);
                drawPlayerCard(screenGraphics, 30, 145, 0, focusedButton, true);
                drawText(screenGraphics, Soldier.names[0][focusedButton], 59, 131, true);
                // confirmed marks a visit from the pause menu. The right softkey is hidden and
                // confirm does nothing, so only back leaves, returning to 139.
                if(phase == 0 || confirmed)
                    drawLeftSoftkey(30);
                if(!confirmed)
                    drawRightSoftkey(29);
                needsRedraw2 = false;
            }
            drawChrome();
            resetClip(screenGraphics);
            screenGraphics.setColor(66, 113, 148);
            screenGraphics.fillRect(8, 109, 24, 34);
            resetClip(screenGraphics);
            screenGraphics.setColor(20, 42, 107);
            screenGraphics.fillArc(13, 134, 14, 6, 0, 360);
            Soldier pl = homeLineup[1];
            pl.pathSteps = Soldier.table[0][focusedButton];
            pl.updateFrame(false);
            pl.animTick++;
            pl.rank = 1;
            pl.stance = 4;
            pl.applyStance(1);
            int k1 = 0;
            short l1;
            // The goalkeeper row (index 0) is drawn in the keeper colour instead of the one from
            // its path data.
            if(focusedButton == 0)
                l1 = GameUtil.keeperColor;
            else
                l1 = pl.pathSteps[5];
            pl.animation.drawFrame(screenGraphics, 20, 136, pl.flips[0], pl.flips[1], pl.frame, l1);
            if(actionPressed | introDone)
            {
                if(!confirmed)
                {
                    startMatch(22);
                    break;
                }
                break;
            }

            if(upPressed)
            {
                needsRedraw2 = true;
                focusedButton = wrapIndex(--focusedButton, 11);
            }  else
            if(downPressed)
            {
                needsRedraw2 = true;
                focusedButton = wrapIndex(++focusedButton, 11);
            }  else
            if(backPressed)
            {
                if(confirmed)
                {
                    setState(139);
                    GameUtil.refreshColors();
                    // Restores the home preview entry that this screen overwrote with the focused
                    // player's data.
                    homeLineup[1].pathSteps = Soldier.table[0][1];
                } else
                if(phase == 0)
                    setState(1);
            }
            break;
        }

        case 4: // '\004'
        {
            // The first frame where historyMatches() is true only sets introDone2 and draws
            // nothing. From then on the seven-item menu is used.
            if(!introDone2 && historyMatches())
            {
                introDone2 = true;
                break;
            }
            resetClip(screenGraphics);
            if(frame == 1)
            {
                screenGraphics.setColor(164, 182, 196);
                screenGraphics.fillRect(0, 59, 176, 149);
                backdrop.setAnimation(0, 0);
                backdrop.animation.drawFrame(screenGraphics, 88, 150, false, false, backdrop.frame, 0);
                resetClip(screenGraphics);
                screenGraphics.setColor(0, 42, 122);
                screenGraphics.fillRect(0, 0, 176, 59);
                screenGraphics.drawImage(imageTitle, 3, 0, 0);
                screenGraphics.setColor(0xffffff);
                screenGraphics.fillRect(0, 59, 176, 3);
                needsRedraw2 = false;
            }
            // Within this case inputMode is 4, so the bar text is labels[72].
            subScreen = inputMode % 10;
            if(subScreen < 9)
            {
                drawTopBar(59, labels[68 + subScreen]);
                resetClip(screenGraphics);
            } else
            {
                drawTopBar(59, "");
            }
            screenGraphics.setColor(0, 0, 49);
            screenGraphics.fillRect(0, 192, 176, 16);
            drawRightSoftkey(164);
            if(introDone2)
            {
                menuItems = new String[7];
                System.arraycopy(labels, 9, menuItems, 0, 7);
                drawMenu(menuItems, 80);
                if(downPressed)
                    gameState = wrapIndex(++gameState, 7);
                else
                if(upPressed)
                    gameState = wrapIndex(--gameState, 7);
                else
                if(actionPressed | introDone)
                {
                    easyMode = false;
                    menuIndex = gameState;
                    switch(gameState)
                    {
                    case 0: // '\0'
                        phase = 0;
                        entryCount2 = 38;
                        o2();
                        break;

                    case 1: // '\001'
                        phase = 0;
                        entryCount2 = 38;
                        easyMode = true;
                        setState(2);
                        break;

                    case 2: // '\002'
                        phase = 1;
                        currentGroup = 0;
                        setState(5);
                        break;

                    case 3: // '\003'
                        phase = 1;
                        currentGroup = 1;
                        setState(5);
                        break;

                    case 4: // '\004'
                        setState(8);
                        break;

                    case 5: // '\005'
                        setState(129);
                        menuRight = 175;
                        break;

                    case 6: // '\006'
                        exitGame();
                        break;
                    }
                }
                break;
            }
            // Without introDone2, item 1 of labels 9..15 is left out. Every index after it shifts
            // down by one, which is why this switch differs from the seven-item one.
            menuItems = new String[6];
            System.arraycopy(labels, 9, menuItems, 0, 6);
            int i2 = 0;
            for(int j1 = 0; j1 < 7; j1++)
            {
                if(j1 == 1)
                    continue;
                menuItems[i2] = labels[9 + j1];
                i2++;
            }

            drawMenu(menuItems, 80);
            if(downPressed)
                gameState = wrapIndex(++gameState, 6);
            else
            if(upPressed)
                gameState = wrapIndex(--gameState, 6);
            else
            if(actionPressed | introDone)
            {
                easyMode = false;
                menuIndex = gameState;
                switch(gameState)
                {
                case 0: // '\0'
                    phase = 0;
                    entryCount2 = 38;
                    setState(2);
                    break;

                case 1: // '\001'
                    phase = 1;
                    currentGroup = 0;
                    setState(5);
                    break;

                case 2: // '\002'
                    phase = 1;
                    currentGroup = 1;
                    setState(5);
                    break;

                case 3: // '\003'
                    setState(8);
                    break;

                case 4: // '\004'
                    setState(129);
                    menuRight = 175;
                    break;

                case 5: // '\005'
                    exitGame();
                    break;
                }
            }
            break;
        }

        case 5: // '\005'
            if(frame == 1)
            {
                menuItems = new String[2];
                System.arraycopy(labels, 48, menuItems, 0, 2);
            }
            if(needsRedraw2)
            {
                if(currentGroup == 0)
                    drawHeader(screenGraphics, labels[11], 51, 104, 169, -1, true);
                else
                    drawHeader(screenGraphics, labels[12], 51, 104, 169, -1, false);
                drawBox(10, 120, 153, 50);
                if(gameState == 0)
                {
                    resetClip(screenGraphics);
                    screenGraphics.setColor(255, 255, 255);
                    screenGraphics.drawString(labels[168], 88, 139, 0x10 | 1);
                } else
                if(depth == 0)
                {
                    resetClip(screenGraphics);
                    screenGraphics.setColor(255, 255, 255);
                    screenGraphics.drawString(labels[169], 88, 139, 0x10 | 1);
                } else
                {
                    drawFlag(screenGraphics, 32, 134, paletteA[32 * currentGroup + blankIndex], true);
                    drawText(screenGraphics, Team.labels[0], 62, 137, false);
                    cupSprite.setAnimation(0 + currentGroup * 3, 0);
                    cupSprite.animation.drawFrame(screenGraphics, 133, 157, false, false, cupSprite.frame, 0);
                    resetClip(screenGraphics);
                    screenGraphics.setColor(66, 113, 148);
                    screenGraphics.fillRect(32, 151, 90, 6);
                    resetClip(screenGraphics);
                    screenGraphics.setColor(244, 254, 36);
                    // Progress bar of 86 px spread over 7 depth steps. Depth 3, for example, fills
                    // 36 px.
                    screenGraphics.fillRect(34, 151, (86 * depth) / 7, 6);
                }
                drawLeftSoftkey(30);
                drawRightSoftkey(164);
                needsRedraw2 = false;
            }
            drawMenu(menuItems, 70);
            drawChrome();
            if(upPressed | downPressed)
            {
                gameState = 1 - gameState;
                needsRedraw2 = true;
            } else
            if(actionPressed | introDone)
            {
                if(gameState == 0)
                {
                    setState(2);
                    resetCup();
                    setupCup();
                } else
                {
                    // continueCup() runs even at depth 0; only the move to state 179 requires
                    // depth above 0.
                    if(depth > 0)
                        setState(179);
                    continueCup();
                }
            } else
            if(backPressed)
                setState(4);
            break;

        case 6: // '\006'
            drawHeader(screenGraphics, labels[83], 51, 104, 169, -1, true);
            drawChrome();
            drawRightSoftkey(164);
            drawLeftSoftkey(26);
            // Depths 0..2 are the group match days and show the group table. From depth 3 the
            // knockout bracket is shown.
            if(depth < 3)
            {
                resetClip(screenGraphics);
                screenGraphics.setColor(66, 113, 148);
                screenGraphics.fillRect(0, 73, 176, 20);
                screenGraphics.fillRect(20, 105, 136, 80);
                arrowSprites.setAnimation(8, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 30 - frame % 2, 86, false, false, arrowSprites.frame, 0);
                arrowSprites.setAnimation(7, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 142 + frame % 2, 86, false, false, arrowSprites.frame, 0);
                resetClip(screenGraphics);
                screenGraphics.setColor(0xffffff);
                screenGraphics.drawString(labels[170] + (char)(65 + cardRow), 88, 77, 0x10 | 1);
                resetClip(screenGraphics);
                screenGraphics.setColor(0xf73000);
                screenGraphics.fillRect(40, 115, 108, 12);
                screenGraphics.setColor(0xffb2a1);
                screenGraphics.fillRect(40, 126, 108, 1);
                screenGraphics.setColor(0xcf2700);
                screenGraphics.fillRect(40, 126, 108, 1);
                for(int i1 = 0; i1 < 4; i1++)
                {
                    if(i1 % 2 == 0)
                        screenGraphics.setColor(16, 65, 115);
                    else
                        screenGraphics.setColor(66, 113, 148);
                    screenGraphics.fillRect(40, 127 + i1 * 12, 114, 12);
                }

                resetClip(screenGraphics);
                screenGraphics.setColor(0, 32, 99);
                for(int j1 = 0; j1 < 6; j1++)
                    screenGraphics.drawLine(40, 115 + j1 * 12, 148, 115 + j1 * 12);

                for(int k1 = 0; k1 < 7; k1++)
                    if(k1 == 6)
                        screenGraphics.drawLine(40 + k1 * 18 + 6, 115, 40 + k1 * 18 + 6, 175);
                    else
                        screenGraphics.drawLine(40 + k1 * 18, 115, 40 + k1 * 18, 175);

                for(int l1 = 0; l1 < 6; l1++)
                    if(l1 == 5)
                    {
                        resetClip(screenGraphics);
                        screenGraphics.setColor(0xffffff);
                        screenGraphics.drawString(labels[20 + l1], 40 + l1 * 18 + 7, 116, 0);
                    } else
                    {
                        drawText(screenGraphics, labels[20 + l1], 40 + l1 * 18 + 10, 120, true);
                    }
                byte byte0 = 4;
                byte abyte1[] = new byte[4];
                byte abyte2[] = new byte[4];
                for(int k2 = 0; k2 < byte0; k2++)
                {
                    // Points are the sum of columns 3, 7 and 11, one per group match day. Goal
                    // difference is summed only over the days already played (j3 < depth), as
                    // goals-for at +2 minus goals-against at +3.
                    abyte1[k2] = (byte)(tileMap[cardRow * 4 + k2][3] + tileMap[cardRow * 4 + k2][7] + tileMap[cardRow * 4 + k2][11]);
                    for(int j3 = 0; j3 < depth; j3++)
                        abyte2[k2] += tileMap[cardRow * 4 + k2][2 + j3 * 4 + 2] - tileMap[cardRow * 4 + k2][2 + j3 * 4 + 3];

                }

                byte abyte3[] = {
                    0, 1, 2, 3
                };
                // order the group table by points, then by goal difference
                for(int l2 = 0; l2 < byte0; l2++)
                {
                    for(int k3 = l2 + 1; k3 < byte0; k3++)
                    {
                        if(abyte1[l2] >= abyte1[k3] && (abyte1[l2] != abyte1[k3] || abyte2[l2] >= abyte2[k3]))
                            continue;
                        byte byte1 = abyte1[l2];
                        abyte1[l2] = abyte1[k3];
                        abyte1[k3] = byte1;
                        byte goalDiff = abyte2[l2];
                        abyte2[l2] = abyte2[k3];
                        abyte2[k3] = goalDiff;
                        byte byte2 = abyte3[l2];
                        abyte3[l2] = abyte3[k3];
                        abyte3[k3] = byte2;
                    }

                }

                for(int i3 = 0; i3 < byte0; i3++)
                {
                    // The player's own team flag blinks: it is hidden on frames 5..9 of every 10.
                    if(cardRow * 4 + abyte3[i3] != blankIndex || frame % 10 < 5)
                        drawFlag(screenGraphics, 23, 129 + i3 * 12, paletteA[32 * currentGroup + cardRow * 4 + abyte3[i3]], true);
                    int l3 = tileMap[cardRow * 4 + abyte3[i3]][3] + tileMap[cardRow * 4 + abyte3[i3]][7] + tileMap[cardRow * 4 + abyte3[i3]][11];
                    drawText(screenGraphics, "" + l3, 66, 115 + 12 * (i3 + 1) + 4, false);
                    byte byte3 = 0;
                    byte byte4 = 0;
                    byte byte5 = 0;
                    short w = 0;
                    for(int i4 = 0; i4 < 3; i4++)
                    {
                        // Result codes 3, 1 and 2 are counted into the columns drawn at x = 84,
                        // 102 and 120 respectively.
                        if(tileMap[cardRow * 4 + abyte3[i3]][2 + i4 * 4] == 3)
                            byte3++;
                        else
                        if(tileMap[cardRow * 4 + abyte3[i3]][2 + i4 * 4] == 2)
                            byte5++;
                        else
                        if(tileMap[cardRow * 4 + abyte3[i3]][2 + i4 * 4] == 1)
                            byte4++;
                        if(i4 < depth)
                            w += tileMap[cardRow * 4 + abyte3[i3]][2 + i4 * 4 + 2] - tileMap[cardRow * 4 + abyte3[i3]][2 + i4 * 4 + 3];
                    }

                    drawText(screenGraphics, "" + (i3 + 1), 48, 115 + 12 * (i3 + 1) + 4, false);
                    drawText(screenGraphics, "" + byte3, 84, 115 + 12 * (i3 + 1) + 4, false);
                    drawText(screenGraphics, "" + byte4, 102, 115 + 12 * (i3 + 1) + 4, false);
                    drawText(screenGraphics, "" + byte5, 120, 115 + 12 * (i3 + 1) + 4, false);
                    drawText(screenGraphics, "" + w, 138, 115 + 12 * (i3 + 1) + 4, false);
                }

                // Groups wrap over 8 (32-team cup) or 4 (16-team cup).
                if(leftPressed)
                    cardRow = (byte)wrapIndex(--cardRow, 8 / (1 + currentGroup));
                else
                if(dirty)
                    cardRow = (byte)wrapIndex(++cardRow, 8 / (1 + currentGroup));
            } else
            {
                screenGraphics.setClip(5, 70, 166, 124);
                screenGraphics.clipRect(5, 70, 166, 124);
                drawBracket();
                // scrollSpeed is not cleared on release, so the bracket keeps sliding until
                // loadStage reaches the -75 or 5 limit.
                if(leftPressed || isKeyHeld(64))
                    scrollSpeed = 12;
                else
                if(dirty || isKeyHeld(4))
                    scrollSpeed = -12;
            }
            loadStage += scrollSpeed;
            if(loadStage > 5)
                loadStage = 5;
            else
            if(loadStage < -75)
                loadStage = -75;
            if(actionPressed | introDone)
            {
                setState(7);
                saveProgress();
                menuRight = 130;
            } else
            if(backPressed)
                setState(4);
            break;

        case 7: // '\007'
            if(background == null)
                background = images[3];
            if(needsRedraw2)
            {
                if(depth == 6)
                    drawHeader(screenGraphics, labels[162].substring(0, 10), 51, 104, 169, -1, false);
                else
                    drawHeader(screenGraphics, labels[162], 51, 104, 169, -1, false);
                needsRedraw2 = false;
            }
            drawChrome();
            drawRightSoftkey(164);
            entryCount = 0;
            drawBox(20, 75, 136, 100);
            // keyBuffer holds 4-byte fixtures (home slot, away slot, home goals, away goals). The
            // list ends at the first home byte equal to -1, and at most 16 fixtures are counted.
            for(; entryCount < 16 && keyBuffer[entryCount * 4] != -1; entryCount++);
            fieldOffsetX = menuRight;
            for(int j2 = 0; j2 < entryCount && frame >= 4; j2++)
            {
                if(j2 % 2 == 0 && depth <= 2)
                {
                    fieldOffsetX += 36;
                    if(fieldOffsetX + 3 > 100 && fieldOffsetX + 3 < 160)
                    {
                        drawText(screenGraphics, labels[170], 67, fieldOffsetX + 3, false);
                        screenGraphics.setClip(103, fieldOffsetX + 3, 5, 6);
                        // Shows a 5x6 window into background, chosen by the fixture pair index at
                        // 6 px per step. The clip set just before it limits the draw to that
                        // window.
                        screenGraphics.drawImage(background, 103, (fieldOffsetX - 6 * (10 + j2 / 2)) + 3, 0);
                    }
                }
                // Each fixture takes 18 px, plus a 36 px round header before every pair while the
                // cup is in its group days. Rows are drawn only while their text line lies
                // strictly between y = 90 and y = 157.
                if((fieldOffsetX += 18) + 3 <= 90 || fieldOffsetX + 3 >= 157)
                    continue;
                if(keyBuffer[j2 * 4] != cardValues[0] || frame % 10 < 5)
                    drawFlag(screenGraphics, 40, fieldOffsetX, paletteA[32 * currentGroup + keyBuffer[j2 * 4]], false);
                if(keyBuffer[j2 * 4 + 1] != cardValues[0] || frame % 10 < 5)
                    drawFlag(screenGraphics, 123, fieldOffsetX, paletteA[32 * currentGroup + keyBuffer[j2 * 4 + 1]], false);
                drawText(screenGraphics, teamNames[paletteA[32 * currentGroup + keyBuffer[j2 * 4]]], 60, fieldOffsetX + 3, false);
                drawText(screenGraphics, teamNames[paletteA[32 * currentGroup + keyBuffer[j2 * 4 + 1]]], 103, fieldOffsetX + 3, false);
            }

            menuRight--;
            // The list moves up 1 px per frame and restarts at 130 once the estimated height
            // (entryCount * 36) has scrolled past y = 100. With 16 fixtures that happens when
            // menuRight drops below -476.
            if(menuRight + (entryCount * 4 * 18) / 2 < 100)
                menuRight = 130;
            drawRightSoftkey(164);
            if(actionPressed | introDone)
                setState(189);
            break;

        case 8: // '\b'
        {
            drawHeader(screenGraphics, labels[13], 51, 104, 169, -1, true);
            drawChrome();
            if(gameState > 1)
                drawRightSoftkey(164);
            drawLeftSoftkey(30);
            resetClip(screenGraphics);
            screenGraphics.setColor(66, 113, 148);
            screenGraphics.fillRect(0, 94, 176, 60);
            resetClip(screenGraphics);
            screenGraphics.setColor(0xffffff);
            for(int l2 = 0; l2 < 3; l2++)
                screenGraphics.drawString(labels[31 + l2], 27, 101 + l2 * 17, 4 | 0x10);

            ballSprite2.updateFrame(false);
            ballSprite2.animation.drawFrame(screenGraphics, 10, 109 + gameState * 17, false, false, ballSprite2.frame, 0);
            for(int i3 = 0; i3 < 2; i3++)
            {
                int i4 = 0;
                if(i3 == gameState)
                    i4 = frame % 2;
                arrowSprites.setAnimation(8, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 90 - i4, 110 + i3 * 17, false, false, arrowSprites.frame, 0);
                arrowSprites.setAnimation(7, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 165 + i4, 110 + i3 * 17, false, false, arrowSprites.frame, 0);
            }

            resetClip(screenGraphics);
            screenGraphics.drawString(labels[46 + musicOn], 127, 101, 0x10 | 1);
            screenGraphics.drawString(labels[163] + (savedCupMode + 1), 127, 118, 0x10 | 1);
            if(downPressed)
                gameState = wrapIndex(++gameState, 3);
            else
            if(upPressed)
                gameState = wrapIndex(--gameState, 3);
            else
            if(dirty || leftPressed || introDone)
            {
                // Right, left and the key read into introDone all toggle the focused option. Row 2
                // has no toggle; confirm on it opens the help text.
                switch(gameState)
                {
                case 0: // '\0'
                    musicOn = 1 - musicOn;
                    if(musicOn == 1)
                        playMusic();
                    break;

                case 1: // '\001'
                    savedCupMode = 1 - savedCupMode;
                    break;
                }
            }
            if((introDone || actionPressed) && gameState == 2)
            {
                setState(219);
                menuRight = 175;
            } else
            if(backPressed)
            {
                // Settings are saved on leaving. Soldier.human then follows savedCupMode 1 and
                // lockedGuard follows value 2.
                saveSettings(true);
                Soldier.human = savedCupMode == 1;
                Soldier.lockedGuard = savedCupMode == 2;
                if(confirmed)
                {
                    setState(139);
                    gameState = 0;
                } else
                {
                    setState(4);
                }
            }
            break;
        }

        case 26: // '\032'
            if(frame == 0)
            {
                menuItems = new String[2];
                menuItems[0] = labels[27 + phase];
                menuItems[1] = labels[26];
            }
            if(needsRedraw2)
            {
                drawHeader(screenGraphics, labels[86], 51, 104, 169, -1, true);
                needsRedraw2 = false;
            }
            drawChrome();
            drawBox(20, 75, 136, 60);
            if(phase == 0)
            {
                drawFlag(screenGraphics, 50, 90, cardValues[0], true);
                drawFlag(screenGraphics, 113, 90, cardValues[1], true);
            } else
            {
                drawFlag(screenGraphics, 50, 90, paletteA[32 * currentGroup + cardValues[0]], true);
                drawFlag(screenGraphics, 113, 90, paletteA[32 * currentGroup + cardValues[1]], true);
            }
            resetClip(screenGraphics);
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawString("" + instance.teams[0].mode, 56, 105, 1 | 0x10);
            screenGraphics.drawString("" + instance.teams[1].mode, 120, 105, 1 | 0x10);
            drawRightSoftkey(164);
            drawMenu(menuItems, 150);
            if(upPressed | downPressed)
                gameState = 1 - gameState;
            if(actionPressed | introDone)
            {
                if(phase == 1)
                {
                    if(teams[0].mode > teams[1].mode)
                        bounceTimer = (byte)(0 + 3);
                    else
                    if(teams[0].mode == teams[1].mode)
                        bounceTimer = (byte)(0 + 2);
                    else
                        bounceTimer = (byte)(0 + 1);
                    // Chained assignment: the player's goals-for equal the opponent's
                    // goals-against for this round, and the reverse. Each round uses four bytes
                    // from column 2 + depth * 4.
                    tileMap[blankIndex][2 + depth * 4 + 2] = tileMap[targetCard][2 + depth * 4 + 3] = teams[0].mode;
                    tileMap[blankIndex][2 + depth * 4 + 3] = tileMap[targetCard][2 + depth * 4 + 2] = teams[1].mode;
                    saveProgress();
                    // A cup with currentGroup 1 goes from depth 2 straight to depth 4, so it has
                    // one knockout round less than the 32-team cup.
                    if(depth == 2)
                        depth += currentGroup;
                    depth++;
                    firstTurn = true;
                    // elapsed and firstTurn are reset before the other cup results are simulated
                    // for the next depth. No simulation runs once depth reaches 7.
                    elapsed = 0L;
                    if(depth < 7)
                        if(currentGroup == 0)
                            simulateRound(true);
                        else
                            simulateRoundLarge(true);
                }
                if(gameState == 0)
                {
                    if(phase == 1)
                        setState(179);
                    else
                    {
                        firstTurn = true;
                        elapsed = 0L;
                        startMatch(22);
                    }
                } else
                {
                    firstTurn = true;
                    setState(4);
                }
                // Restores the match length chosen in the settings screen.
                difficulty = baseDuration;
            }
            break;

        case 27: // '\033'
            if(background == null)
                background = images[3];
            if(needsRedraw2)
            {
                drawHeader(screenGraphics, labels[85], 51, 104, 169, -1, true);
                needsRedraw2 = false;
            }
            drawChrome();
            drawRightSoftkey(29);
            entryCount = 0;
            drawBox(20, 75, 136, 100);
            for(; entryCount < 16 && keyBuffer[entryCount * 4] != -1; entryCount++);
            fieldOffsetX = menuRight;
            for(int i1 = 0; i1 < entryCount && frame >= 4; i1++)
            {
                if(i1 % 2 == 0 && depth <= 3)
                {
                    fieldOffsetX += 36;
                    if(fieldOffsetX + 3 > 100 && fieldOffsetX + 3 < 160)
                    {
                        drawText(screenGraphics, labels[170], 67, fieldOffsetX + 3, false);
                        screenGraphics.setClip(103, fieldOffsetX + 3, 5, 6);
                        screenGraphics.drawImage(background, 103, (fieldOffsetX - 6 * (10 + i1 / 2)) + 3, 0);
                    }
                }
                if((fieldOffsetX += 18) + 3 <= 90 || fieldOffsetX + 3 >= 157)
                    continue;
                if(keyBuffer[i1 * 4] != cardValues[0] || frame % 10 < 5)
                    drawFlag(screenGraphics, 40, fieldOffsetX, paletteA[32 * currentGroup + keyBuffer[i1 * 4]], false);
                if(keyBuffer[i1 * 4 + 1] != cardValues[0] || frame % 10 < 5)
                    drawFlag(screenGraphics, 123, fieldOffsetX, paletteA[32 * currentGroup + keyBuffer[i1 * 4 + 1]], false);
                drawText(screenGraphics, teamNames[paletteA[32 * currentGroup + keyBuffer[i1 * 4]]], 58, fieldOffsetX + 3, false);
                drawText(screenGraphics, teamNames[paletteA[32 * currentGroup + keyBuffer[i1 * 4 + 1]]], 105, fieldOffsetX + 3, false);
                drawText(screenGraphics, "" + keyBuffer[i1 * 4 + 2], 81, fieldOffsetX + 3, false);
                drawText(screenGraphics, "" + keyBuffer[i1 * 4 + 3], 94, fieldOffsetX + 3, false);
            }

            menuRight--;
            if(menuRight + (entryCount * 4 * 18) / 2 < 100)
                menuRight = 130;
            drawRightSoftkey(164);
            if(actionPressed | introDone)
            {
                // Depth 3 means the group stage has just finished, so the cup banner is shown
                // before the table.
                if(depth == 3)
                    setState(169);
                else
                    setState(6);
            }
            break;

        case 129: 
            if(needsRedraw2)
            {
                drawHeader(screenGraphics, labels[14], 51, 104, 169, -1, true);
                drawChrome();
                drawLeftSoftkey(30);
                needsRedraw2 = false;
            }
            drawBox(10, 75, 156, 100);
            screenGraphics.setClip(12, 77, 152, 96);
            screenGraphics.clipRect(12, 77, 152, 96);
            screenGraphics.setColor(0xffffff);
            for(int j2 = 0; j2 < 53; j2++)
                screenGraphics.drawString(labels[91 + j2], 88, menuRight + j2 * 15, 0x10 | 1);

            menuRight--;
            // 53 lines of 15 px. 780 = 52 * 15 is the offset of the last line, so the list
            // restarts once that line passes y = 70.
            if(menuRight + 780 < 70)
                menuRight = 175;
            if(backPressed)
                setState(4);
            break;

        case 139: 
            drawHeader(screenGraphics, labels[81], 0, 0, 0, 1, true);
            drawChrome();
            drawRightSoftkey(164);
            drawLeftSoftkey(30);
            if(needsRedraw2)
            {
                instance.drawPlayfieldAt(screenGraphics, cameraX, cameraY2);
                renderScene(screenGraphics);
                screenGraphics.setColor(0, 0, 49);
                screenGraphics.fillRect(0, 192, 176, 16);
                resetClip(screenGraphics);
                for(int i2 = 0; i2 < 88; i2++)
                {
                    // The test reduces to i2 % 2 == k3 % 2 because 176 is even. That gives a
                    // checkerboard of 2x2 black cells over the 176x132 area below y=61, which dims
                    // the frozen match scene behind the menu.
                    for(int k3 = 0; k3 < 66; k3++)
                        if(((i2 + k3 * 176) % 2) == k3 % 2)
                        {
                            screenGraphics.setColor(0, 0, 0);
                            screenGraphics.fillRect(i2 * 2, 61 + k3 * 2, 2, 2);
                        }

                }

                needsRedraw2 = false;
            }
            menuItems = new String[5];
            System.arraycopy(labels, 34, menuItems, 0, 4);
            menuItems[4] = labels[15];
            drawMenu(menuItems, 80);
            if(downPressed)
                gameState = wrapIndex(++gameState, 5);
            else
            if(upPressed)
                gameState = wrapIndex(--gameState, 5);
            else
            if(backPressed)
            {
                startMatch(30);
                confirmed = false;
            } else
            if(actionPressed | introDone)
                switch(gameState)
                {
                case 0: // '\0'
                    startMatch(30);
                    confirmed = false;
                    break;

                case 1: // '\001'
                    setState(3);
                    break;

                case 2: // '\002'
                    setState(8);
                    break;

                case 3: // '\003'
                    setState(199);
                    break;

                case 4: // '\004'
                    setState(239);
                    break;
                }
            break;

        case 169: 
        {
            resetClip(screenGraphics);
            // Depth 7 lowers the animation index by one, giving 1 or 4 instead of 2 or 5.
            cupSprite.setAnimation(2 + currentGroup * 3 - depth / 7, 0);
            cupSprite.animation.drawFrame(screenGraphics, 88, 150, false, false, cupSprite.frame, 0);
            String s;
            if(currentGroup == 0)
                s = labels[167];
            else
                s = labels[12];
            if(depth != 7)
                drawScrollingText(s, menuLeft, 70, false, 0);
            menuLeft -= 2;
            // Text moves 2 px per frame at 17 px per character and restarts at the right edge once
            // fully off screen.
            if(menuLeft + s.length() * 17 < 0)
                menuLeft = 176;
            if(depth == 3)
                drawColoredText(labels[166], 88, 120, 1, 0xff, 0xff, 0);
            else
            if(depth == 7)
                drawColoredText(labels[166], 88, 160, 1, 0xff, 0xff, 0);
            // Only depths 7, 3 and 0 leave this screen. Any other depth keeps the banner
            // scrolling.
            if(introDone || actionPressed || backPressed || menuLeft + s.length() * 17 < 2)
                if(depth == 7)
                {
                    setState(4);
                    // The cup is over, so depth returns to 0 for the next cup.
                    depth = 0;
                } else
                if(depth == 3)
                {
                    setState(6);
                } else
                if(depth == 0)
                {
                    GameUtil.refreshColors();
                    layoutUnits();
                    resetLineups();
                    setState(179);
                }
            break;
        }

        case 179: 
            cardRow = (byte)(blankIndex / 4);
            // Matches from the knockout stage on (depth above 2) are run with firstHalfDone set.
            if(depth > 2)
                firstHalfDone = true;
            else
                firstHalfDone = false;
            // Group opponents for the three match days. For blankIndex 5 (cardGroup 1) they are
            // slot 4 on day 0 (pair 0-1), slot 7 on day 1 (5 % 4 = 1, 1 / 2 = 0, so +2), and 4 + 3
            // - 1 = 6 on day 2. Each team meets every other team of its group once.
            if(depth == 0)
            {
                if(blankIndex % 2 == 0)
                    targetCard = (byte)(blankIndex + 1);
                else
                    targetCard = (byte)(blankIndex - 1);
            } else
            if(depth == 1)
            {
                if((blankIndex % 4) / 2 == 0)
                    targetCard = (byte)(blankIndex + 2);
                else
                    targetCard = (byte)(blankIndex - 2);
            } else
            if(depth == 2)
            {
                targetCard = (byte)(cardGroup * 4 + 3 - blankIndex % 4);
            } else
            if(depth < 7)
            {
                // Once past the group stage, a result code of 1 from the last match, or hasTarget,
                // ends the run on the 229 screen instead of drawing another opponent.
                if(hasTarget || bounceTimer == 1)
                {
                    setState(229);
                    break;
                }
                int slot = 0;
                // The knockout round starting at depth 3 is stored in cardSlots from keys[depth -
                // 3] and holds powers[7 - depth] slots: 16, 8, 4 and 2 for depths 3 to 6. The
                // opponent is the other half of the even/odd pair that holds blankIndex.
                for(; slot < powers[7 - depth] && cardSlots[keys[depth - 3] + slot] != blankIndex; slot++);
                if(slot % 2 == 0)
                    targetCard = cardSlots[keys[depth - 3] + slot + 1];
                else
                    targetCard = cardSlots[keys[depth - 3] + slot - 1];
            } else
            if(depth == 7)
            {
                if(bounceTimer == 1)
                {
                    setState(229);
                    break;
                }
                setState(169);
                break;
            }
            cardValues[1] = targetCard;
            instance.loadPlayerTemplate(1, paletteA[32 * currentGroup + targetCard]);
            instance.loadTeamSlots(1);
            GameUtil.refreshColors();
            layoutUnits();
            resetLineups();
            teams[0].mode = 0;
            teams[1].mode = 0;
            // Before the first match the group table is shown. Later rounds show the previous
            // results first.
            if(depth == 0)
            {
                setState(6);
            } else
            {
                setState(27);
                menuRight = 130;
            }
            break;

        case 189: 
        {
            resetClip(screenGraphics);
            screenGraphics.setColor(0, 0, 49);
            screenGraphics.fillRect(0, 0, 176, 202);
            String s1;
            if(currentGroup == 0)
                s1 = labels[167];
            else
                s1 = labels[12];
            drawScrollingText(s1, menuLeft, 40, false, 0);
            menuLeft -= 2;
            if(menuLeft + s1.length() * 17 < 0)
                menuLeft = 176;
            screenGraphics.setColor(181, 195, 231);
            resetClip(screenGraphics);
            if(depth < 3)
                screenGraphics.drawString(labels[87], 88, 60, 0x10 | 1);
            else
            if(depth < 6)
                screenGraphics.drawString("1/" + power(2, 6 - depth) + " " + labels[88], 88, 60, 0x10 | 1);
            else
                screenGraphics.drawString(labels[88], 88, 60, 0x10 | 1);
            drawFlag(screenGraphics, 45, 100, paletteA[32 * currentGroup + cardValues[0]], false);
            drawFlag(screenGraphics, 118, 100, paletteA[32 * currentGroup + cardValues[1]], false);
            drawText(screenGraphics, Team.labels[0], 51, 120, true);
            drawText(screenGraphics, Team.labels[1], 124, 120, true);
            arrowSprites.setAnimation(9, 0);
            arrowSprites.animation.drawFrame(screenGraphics, 81, 110, false, false, arrowSprites.frame, 0);
            if(dirty || introDone || menuLeft + labels[11 + currentGroup].length() * 17 < 2)
                setState(1);
            break;
        }

        case 199: 
            if(frame == 1)
            {
                menuItems = new String[2];
                System.arraycopy(labels, 46, menuItems, 0, 2);
            }
            if(needsRedraw2)
            {
                instance.drawPlayfieldAt(screenGraphics, cameraX, cameraY2);
                renderScene(screenGraphics);
                drawHeader(screenGraphics, labels[37], 0, 0, 0, 1, true);
                drawChrome();
                resetClip(screenGraphics);
                for(int j3 = 0; j3 < 88; j3++)
                {
                    for(int l3 = 0; l3 < 66; l3++)
                        if(((j3 + l3 * 176) % 2) == l3 % 2)
                        {
                            screenGraphics.setColor(0, 0, 0);
                            screenGraphics.fillRect(j3 * 2, 61 + l3 * 2, 2, 2);
                        }

                }

                needsRedraw2 = false;
            }
            drawRightSoftkey(164);
            drawLeftSoftkey(30);
            drawMenu(menuItems, 80);
            if(upPressed | downPressed)
                gameState = 1 - gameState;
            else
            if(actionPressed | introDone)
            {
                if(gameState == 0)
                {
                    // Leaving the match resets game state and clears confirmed, so a later lineup
                    // screen behaves as before a match.
                    quitMatch();
                    resetGame();
                    setState(4);
                    confirmed = false;
                } else
                {
                    setState(139);
                }
            } else
            if(backPressed)
                setState(139);
            break;

        case 209: 
            drawSplash();
            screenGraphics.setColor(0, 17, 136);
            // Keys are ignored for the first 15 frames. The prompt blinks on frames 0..4 of every
            // 10.
            if(frame % 10 < 5 && frame > 15)
                screenGraphics.drawString(labels[65], 88, 171, 0x10 | 1);
            if(isAnyKeyPressed() && frame > 15)
                setState(4);
            break;

        case 219: 
            if(needsRedraw2)
            {
                drawHeader(screenGraphics, labels[33], 51, 104, 169, -1, true);
                drawLeftSoftkey(30);
                needsRedraw2 = false;
            }
            drawBox(10, 75, 156, 100);
            drawChrome();
            screenGraphics.setClip(12, 77, 152, 96);
            screenGraphics.clipRect(12, 77, 152, 96);
            screenGraphics.setColor(0xffffff);
            for(int k2 = 0; k2 < 13; k2++)
                screenGraphics.drawString(labels[144 + k2], 88, menuRight + k2 * 15, 0x10 | 1);

            menuRight--;
            // 13 lines of 15 px. The text restarts once its end (195 px) passes y = 70.
            if(menuRight + 195 < 70)
                menuRight = 175;
            if(backPressed)
                setState(8);
            break;

        case 229: 
            drawScrollingText(labels[157], 88, 100, true, 0);
            // The message stays for 50 frames, then the main menu returns.
            if(frame > 50)
                setState(4);
            break;

        case 239: // '\u00ef'
            if(frame == 1)
            {
                menuItems = new String[2];
                System.arraycopy(labels, 46, menuItems, 0, 2);
            }
            if(needsRedraw2)
            {
                instance.drawPlayfieldAt(screenGraphics, cameraX, cameraY2);
                renderScene(screenGraphics);
                drawHeader(screenGraphics, labels[15], 0, 0, 0, 1, true);
                drawChrome();
                resetClip(screenGraphics);
                for(int l2 = 0; l2 < 88; l2++)
                {
                    for(int j3 = 0; j3 < 66; j3++)
                        if(((l2 + j3 * 176) % 2) == j3 % 2)
                        {
                            screenGraphics.setColor(0, 0, 0);
                            screenGraphics.fillRect(l2 * 2, 61 + j3 * 2, 2, 2);
                        }

                }

                needsRedraw2 = false;
            }
            drawRightSoftkey(164);
            drawLeftSoftkey(30);
            drawMenu(menuItems, 80);
            if(upPressed | downPressed)
                gameState = 1 - gameState;
            else
            if(actionPressed | introDone)
            {
                if(gameState == 0)
                    exitGame();
                else
                    setState(139);
            } else
            if(backPressed)
                setState(139);
            break;

        default:
            break;
        }
    }
}
