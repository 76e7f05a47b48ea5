/*
 * Runs a football game on a full-screen canvas. run() repaints about every 50 ms, and paint()
 * dispatches on screenState: loading states 10, 11, 20 and 50, mode choice 21, match setup 22,
 * menu state 23 and live play 30. State 23 calls updateScreen, which draws and handles input for
 * the screen held in menuScreen; state 30 advances the clock, runs runStateLogic for playMode,
 * then projects, sorts and draws actors, overlays and the scoreboard. Keys set a held mask that
 * updateKeyState turns into per-frame presses at the start of each paint. Data comes from four
 * resource files, and settings and cup progress persist in record stores.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public class Game extends FullCanvas implements Runnable{
/**
 * Points at the most recently constructed Game. The menu code reaches loadTeamRecord,
 * loadTeamPlayers, halfMinutes and teams through it as well as through this, so both must name the
 * same canvas.
 */
public static Game instance;
static int audioState = 0;
/**
 * Eight Sound objects. Slots 0 to 5 hold blocks 0 to 5 of sound.bin; slot 6 is shared by every
 * other effect id and reinitialised from soundData; slot 7 always holds block 12 for id 12.
 */
static Sound[] sounds;
/**
 * Raw blocks from index 6 of sound.bin onwards, so soundData[id - 6] holds the data for effect id.
 * playSound feeds these into the shared sounds[6].
 */
static byte[][] soundData;
static Sound currentSound = null;
static Player musicPlayer = null;
static Player[] musicPlayers;
static int soundCount;
/**
 * Priority of the sound or track last started, as soundPriority gives it, with currentSoundId as
 * its id. playSoundChecked refuses an effect with a larger priority value while the current Sound
 * is still in state 0. playSound skips reinitialising sounds[6] when the same id repeats.
 */
static int currentSoundPriority;
static int currentSoundId = -1;
public static boolean easyMode = false;
static Graphics screenGraphics;
static Graphics drawGraphics;
static DirectGraphics directGraphics = null;
static DirectGraphics drawDirectGraphics = null;
static Image backImage = Image.createImage(8, 8);
/**
 * Screen 109 has no case in updateScreen, so the menu switch draws nothing until setMenuScreen
 * chooses a screen; state 21 sets 209 before the menu state runs.
 */
public static int menuScreen = 109;
int menuRow;
int matchType;
int cupType;
int selectedRow;
int selectedColumn;
int menuSelection;
int menuTop;
int extraTimeOff;
int scrollY;
int itemCount;
int pageCount;
int keyState;
public int pressedKeys;
public static boolean paused = false;
/**
 * Index into labels of a timed message, or -1 for none. drawMessage shows it while messageUntil,
 * in milliseconds, is later than frameTime, which paint refreshes at the end of every frame.
 */
static int messageIndex = -1;
static long messageUntil = 0L;
int stateLength;
int saveLength;
int loadLength;
int cardCount;
int[] matchTeams;
int cardIndex;
int cardOffset;
public static int globalTick = 0;
public static int scrollX = 0;
int offsetX;
int offsetY;
int viewWidth;
int viewHeight;
String[] menuItems;
int bracketX;
int bracketY;
int kickoffX;
int animFrame;
int scrollTextX;
int scrollTextY;
int menuWidth;
/**
 * Two ints per goal, in scoring order. The even slot holds the scorer: 0 to 10 for home, and 11
 * upward for away, where minus 11 indexes Soldier.names[1]. The odd slot holds seconds shifted
 * left by one, with bit 0 as a flag that adds labels[18]. buildScoreText reads as many pairs as
 * both goalsScored add up to, so 120 ints cover 60 goals.
 */
public static int[] eventLog = new int[120];
int teamChoiceCount;
int listedFixtures;
int entryIndex;
int screenTick;
int screenDelay;
boolean introShown;
boolean menuActive;
boolean confirmPending;
boolean redrawAll;
boolean repaintNeeded;
boolean inputLocked;
boolean cheatActive;
boolean demoMode;
String[] textLines;
int captionIndex;
int resumeState;
boolean screenChanged;
int textScroll;
int textLineCount;
int textPage;
int[] lineOffsets;
static Image[] splashImages = new Image[2];
static RecordStore recordStore = null;
/**
 * These three buffers have the same sizes as settingsRecord, worldCupBuffer and smallCupBuffer: 2,
 * 1094 and 582 bytes.
 */
static byte[] settingsData = new byte[2];
static byte[] saveData = new byte[1094];
static byte[] compactSaveData = new byte[582];
byte[][] teamTables;
byte[] teamRow;
byte userCupSlot;
byte userCupGroup;
boolean groupDone;
byte groupRound;
boolean roundDone;
byte roundIndex;
byte cupRound;
int matchIndex;
byte[] matchResults;
int resultCount;
byte[] standings;
boolean standingsSorted;
public static int loadProgress = 0;
public static Image flagStrip;
public static Image largeFontStrip;
public static Image smallFontStrip;
public static Image fontStrip;
public static Image imageTitle;
public static Image logoImage;
public static Image imageSplash;
public static Image smallDigitStrip;
public static Image bubbleImage;
public static Image largeDigitStrip;
public static int awayKit = 0;
/**
 * Frame counters for the cut scenes: introTimer for playMode 33, goalTimer for 34, halftimeTimer
 * for 1 and endTimer for 11. State 30 of paint increments each one only while its mode runs, and
 * drawOverlay keys its animation steps to the same counts.
 */
public static int introTimer = 0;
public static int goalTimer = 0;
public static int halftimeTimer = 0;
static boolean clockRunning = false;
public static int endTimer = 0;
/**
 * Five glyph rows of smallDigitStrip for the match clock: two minute digits, the fixed glyph 10
 * between them, and two second digits. updateMatchClock refreshes them every fourth frame, and
 * drawScoreboard draws them 8 px apart from x 130.
 */
public static int[] clockDigits = new int[5];
/**
 * Minutes of real time per half. updateMatchClock multiplies it by 60000 to get halfDuration in
 * milliseconds and divides it by 3 for extra time, so case 26 of updateScreen restores it from
 * chosenHalfMinutes after every match.
 */
public int halfMinutes;
boolean timeUp;
boolean extraTimeAllowed;
public boolean inExtraTime;
public boolean inFirstHalf;
int chosenHalfMinutes;
public int homeFormation;
public int actionCount;
long frameStart;
/**
 * Top-level state dispatched by paint: 10 logo, 11 loading, 20 scene load, 50 team creation, 21
 * mode choice, 22 match setup, 23 menus and 30 live play. setScreenState also restarts blinkTick,
 * which states 11 and 30 count frames with.
 */
static int screenState;
/**
 * Four-byte scratch shared by readUnsignedShort and readIntHeader. Because it is static, two reads
 * running at once would overwrite each other's bytes.
 */
static byte[] intBuffer = new byte[4];
/**
 * String table from o.bin, filled by readStringTable. Menus and overlays index it by fixed
 * numbers: for example, 91 to 143 hold the credits and 144 to 156 the help text.
 */
static String[] labels;
static int labelCount;
static int textLength;
static DataInputStream dataStream = null;
String statusText;
/**
 * Byte position in o.bin where the playfield section starts, recorded by loadGameData as the end
 * of the string section.
 */
static int playfieldOffset = 0;
static Image fieldImage;
static Graphics fieldGraphics;
static Image overlayImage;
static byte[] imageBytes;
static boolean sceneReady;
/**
 * Set to 0, 1 or 2 on the settings screen. Case 2 and continueCup turn it into chosenHalfMinutes
 * of 3, 5 or 10, and the cup saves store it at byte 1058 or 562.
 */
int matchLengthOption;
int cursorY;
int targetX;
int targetY;
int stepCount;
static Image offscreenBuffer = null;
static Graphics offscreen = null;
/**
 * While positive, scrollCamera adds 8 px up or down to cameraY, chosen by parity, and counts it
 * down, so the view jolts for that many frames.
 */
static int shakeFrames = 0;
/**
 * Page-slide state for the team grid in menu case 0. slideStartFrame is the screenFrame at which
 * the slide began, slidingRight picks the direction of the 17 px steps, and the slide ends after
 * 10 frames.
 */
static boolean pageSliding = false;
static int slideStartFrame = 0;
static boolean slidingRight = false;
/**
 * System font that the static drawText overload sets before calling drawString. The three bitmap
 * fonts are drawn by the instance methods instead.
 */
public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
/**
 * Eight direction offsets, clockwise from index 0 = (0, -2048). Index 2 points along +x and index
 * 4 along +y. 1448 is 2048 divided by the square root of 2, rounded, so diagonals have the same
 * length as straight steps.
 */
public static int[] dirOffX = {0, 1448, 2048, 1448, 0, -1448, -2048, -1448};
public static int[] dirOffY = {-2048, -1448, 0, 1448, 2048, 1448, 0, -1448};
public static boolean[] keyFlags = new boolean[10];
public static final String modeNames[] = {
"AI_MYTEAM_ONLY", "AI_CPU_VS_CPU", "QUICK MATCH", "AI_NORMAL"
};
int selectedTeam;
int[] teamOrder;
boolean matchStarted;
String resultText;
static boolean saveLoaded = false;
public static boolean started;
public byte[][] formations;
public static GliSprite playerSheet;
/**
 * Cleared by stopGame. run() then leaves its loop, releases sounds, unloads the scene and destroys
 * the application.
 */
static boolean running = true;
/**
 * Wall-clock time at the end of the last paint, which drawMessage compares with messageUntil to
 * expire messages.
 */
static long frameTime = 0L;
static long pauseStart = 0L;
private static int fpsFrames = 0;
private static int fpsTime = 0;
private static int fpsValue = 0;
private static int sleepTime = 0;
private static int frameDelay = 0;
public static boolean replayMode = false;
public static int[][][] playerStats = new int[2][11][10];
public static int shotCount = 0;
public static int passCount = 0;
public static int foulCount = 0;
public static int cornerCount = 0;
public static int saveCount = 0;
public static int tackleCount = 0;
/**
 * Frames since the last setScreenState, incremented at the end of every paint. The team grid uses
 * its parity for the blinking cursor, and updateMatchClock refreshes the clock digits when it is a
 * multiple of 4.
 */
public static int blinkTick = 0;
public static int playerRecordCount = 0;
public static int mainMenuRow = 0;
static byte[] cheatKeys;
static final byte[] groupTable = new byte[38];
/**
 * Indices 0..31 belong to cupType 0 and 32..47 to cupType 1. defaultCupEntrants is the source
 * order, and cupEntrants is the shuffled copy.
 */
static final byte[] cupEntrants = new byte[48];
static final byte[] defaultCupEntrants = new byte[48];
static String titleText;
/**
 * Shared generator behind randomRange, used for the cup draw shuffle, simulated scores and player
 * pause lengths.
 */
public static Random random = new Random();
static short[] pathTable;
private static int seedA;
private static int seedB;
private static int seedC;
public static short[] angleTable;
public static short[] distanceTable;
public int teamCount;
public Team[] teams;
public static int playersPerMatch = 22;
public int controlledSlot;
public long animEnd;
public int smallTextWidth;
public int turnNumber;
public static byte kickPower = 5;
public static byte shotRange = 10;
public static byte passRange = 8;
public byte myCoach;
public boolean aStarted;
public boolean bStarted;
public static byte actionDelay = 5;
public int passCounter;
public byte actionType;
public boolean pendingFormation;
/**
 * Phase of live play dispatched by runStateLogic and drawOverlay: 4 open play, 32 kickoff, 33
 * walkout intro, 34 goal, 35 announcement before a set piece, 1 the break after a half, 11 full
 * time, 40 shoot-out, 101 the fade between phases, and 6 to 10 the set pieces. Change it through
 * setPlayMode.
 */
public static byte playMode;
public static byte lastCutScene = 0;
public static byte lastResult = 0;
static boolean transitionActive = false;
static int transitionStep;
public static short[] fieldMap = new short[484];
boolean buttonPressed;
public static Soldier coachA;
public static Soldier coachB;
byte autoStep;
public short ballX;
public short ballY;
public short ballZ;
static int selectedSoldierIndex;
static Soldier activeSoldier;
static Soldier targetSoldier;
static Soldier preferredTarget;
static Soldier backupTarget;
/**
 * Number of actor records in the loaded scene, read from the first short of its data; sprites,
 * spriteFrames and spriteOffsets all have this length.
 */
public static int actorTotal;
public static Vehicle[] actors;
static Vehicle[] sortedActors;
public static Vehicle groundShadow;
public static Vehicle selectionMarker;
public static Vehicle hintSprite;
public static Vehicle pointerSprite;
public static Vehicle ballActor;
public static Vehicle arrowSprite;
public static Vehicle goalkeeper;
public static Vehicle aimDotSprite;
public static Vehicle goalSprite;
public static Vehicle shadowSprite;
public static Soldier[] homeSoldiers = new Soldier[11];
public static Soldier[] awaySoldiers = new Soldier[11];
public static Vehicle backdrop;
public static Soldier passTarget;
public static Soldier shooter;
public static Vehicle flagSprite;
public static Vehicle scoreSprite;
/**
 * Four shorts per actor, read by loadActors from bytes 10 to 17 of its scene record.
 */
public static int[][] spriteFrames;
static int[] spriteOffsets;
static byte[] sceneData;
static byte[] tileData;
static GliSprite[] animations;
/**
 * Top edge of the view in projected playfield pixels, paired with cameraX. drawPlayfieldAt and
 * every render call subtract both from screen coordinates.
 */
public static int cameraY;
/**
 * Projected x of field point (0, 153600); farLeftCornerX is that of (0, 0). Both are set by
 * loadTileImages, and scrollCamera interpolates its side margin between them by the followed
 * actor's y.
 */
public static int baseHeight;
static int cameraStep;
public static int mapTilesX;
public static int mapTilesY;
int typedSpriteCount;
static int spriteCount;
public static int targetCameraX;
public static int targetCameraY;
static int imageCount;
static Image[] images;
static int[] highScores = new int[6];
static int[] highScoreTeams = new int[6];
static int[] buildDigits = {50, 48, 48, 52, 48, 54};
static boolean versionChecked = false;

// Reads a little-endian 32-bit integer.
static int readIntLittleEndian(byte[] data, int offset) {
int value = 0;
// The loop starts at the last byte and shifts left on each step, so byte offset+3 ends up most
// significant; adding 256 after a negative byte undoes Java's sign extension. Bytes 2C 01 00 00
// give 0x012C = 300.
for (int i = 3; i >= 0; i--) {
value = (value << 8) + data[i + offset];
if (data[i + offset] < 0) {
value += 256;
}
}
return value;
}

// sound.bin: entry count, offset table, then the raw sound blocks.
// Blocks 0..5 are tones, the rest are kept as data; block 15 is the MIDI music.
void loadSounds() {
byte[] header = new byte[4];
String path = "/sound.bin";
try {
InputStream in = path.getClass().getResourceAsStream(path);
in.read(header);
int entries = readIntLittleEndian(header, 0);
// The count includes one closing offset, so entries offsets bound entries - 1 blocks. A file with
// 17 offsets holds 16 blocks, enough to reach block 15, the only one turned into a music player.
soundCount = entries - 1;
sounds = new Sound[8];
musicPlayers = new Player[1];
// Blocks from 6 on are also kept raw, so soundData has soundCount - 6 entries and the file needs
// more than six blocks.
soundData = new byte[soundCount - 6][];
int[] offsets = new int[entries];
byte[] table = new byte[4 * entries];
for (int i = 0; i < 4 * entries; i++) {
table[i] = (byte) in.read();
}
for (int i = 0; i < entries; i++) {
offsets[i] = readIntLittleEndian(table, 4 * i);
}
for (int i = 0; i < soundCount; i++) {
// Block sizes are differences of consecutive offsets, and blocks are read back to back, so the
// table must ascend and the data must follow it directly.
int size = offsets[i + 1] - offsets[i];
byte[] data = new byte[size];
for (int j = 0; j < size; j++) {
data[j] = (byte) in.read();
}
// The format argument passed to the Sound constructor is 5 for blocks 0 to 5 and 1 for every later
// block.
int type = i < 6 ? 5 : 1;
if (i < 6) {
sounds[i] = new Sound(data, type);
} else {
soundData[i - 6] = data;
// Blocks 6 and 12 also seed sounds[6] and sounds[7]. playSound reinitialises sounds[6] with other
// blocks on demand, while sounds[7] always plays block 12.
if (i == 6) {
sounds[6] = new Sound(data, type);
}
if (i == 12) {
sounds[7] = new Sound(data, type);
}
if (i == 15) {
ByteArrayInputStream stream = new ByteArrayInputStream(data);
// musicPlayers has one slot, so i - 15 is 0. Prefetching here lets playMusic start the track,
// since playMusic only starts a player it finds in the PREFETCHED state.
musicPlayers[i - 15] = Manager.createPlayer(stream, "audio/midi");
musicPlayers[i - 15].prefetch();
}
}
}
in.close();
} catch (Exception e) {
e.printStackTrace();
}
}

// Lower value means higher priority.
static int soundPriority(int id) {
if (id != 14 && id != 13 && id != 6) {
if (id != 10 && id != 11 && id != 12) {
if (id == 1) {
return 2;
}
return 10;
}
return 1;
}
return 0;
}

static void playSoundChecked(int id) {
if (id >= 0 && id < soundCount) {
if (soundOff == 1) {
return;
}
if (musicPlayer != null && musicPlayer.getState() == Player.STARTED && screenState != 30) {
return;
}
if (soundPriority(id) > currentSoundPriority && currentSound != null && currentSound.getState() == 0) {
return;
}
playSound(id, id == 9 ? 0 : 1);
return;
}
}

static void playMusicTrack(int id) {
if (id >= 0 && id < soundCount) {
if (soundOff == 1) {
return;
}
if (soundPriority(id) > currentSoundPriority && musicPlayer != null && musicPlayer.getState() == Player.STARTED) {
return;
}
id -= 15;
playMusic(id, 1);
return;
}
}

static void playMusic(int id, int loops) {
try {
currentSoundPriority = soundPriority(id);
currentSoundId = id;
stopAllSounds();
musicPlayer = musicPlayers[id];
if (musicPlayer != null && musicPlayer.getState() == Player.PREFETCHED) {
musicPlayer.setLoopCount(loops);
musicPlayer.start();
}
} catch (Exception e) {
e.printStackTrace();
}
}

static void playSound(int id, int loops) {
try {
stopAllSounds();
if (id < 6) {
currentSound = sounds[id];
} else if (id == 12) {
currentSound = sounds[7];
} else {
currentSound = sounds[6];
if (currentSoundId != id) {
currentSound.init(soundData[id - 6], 1);
}
}
currentSoundPriority = soundPriority(id);
currentSoundId = id;
stopAllSounds();
if (currentSound != null && currentSound.getState() == 1) {
currentSound.play(loops);
}
} catch (Exception e) {}
}

static void stopAllSounds() {
try {
if (currentSound != null && currentSound.getState() == 0) {
currentSound.stop();
}
if (musicPlayer != null && musicPlayer.getState() == Player.STARTED) {
musicPlayer.stop();
}
} catch (Exception e) {}
}

void releaseSounds() {
if (sounds != null) {
for (int i = 0; i < sounds.length; i++) {
currentSound = sounds[i];
if (sounds[i] != null) {
stopAllSounds();
sounds[i] = null;
}
}
}
currentSound = null;
// The prefetched music player holds the audio device until it is closed.
if (musicPlayers != null && musicPlayers[0] != null) {
musicPlayers[0].close();
}
}

static void setDrawGraphics(Graphics g) {
drawGraphics = g;
drawDirectGraphics = DirectUtils.getDirectGraphics(g);
}

// Maps a key code to its action bit.
public static int getKeyMask(int keyCode) {
switch (keyCode) {
case -22:
case -5:
case 53:
return 256;
case -21:
case -7:
return 131072;
case -20:
case -6:
return 65536;
case -13:
case -4:
case 5:
case 54:
return 4;
case -12:
case -3:
case 2:
case 52:
return 64;
case -11:
case -2:
case 6:
case 56:
return 16;
case -10:
case -1:
case 1:
case 50:
return 1;
case 35:
return 512;
case 42:
return 2048;
case 48:
return 1024;
case 49:
return 128;
case 51:
return 2;
case 55:
return 32;
case 57:
return 8;
default:
return 0;
}
}

/**
 * Takes a screen code, not a key; the code is stored in menuScreen and picks the music and setup
 * for that screen.
 */
public void setMenuScreen(int screen) {
menuScreen = screen;
if (menuScreen == 199 || menuScreen == 239) {
menuRow = 1;
} else {
menuRow = 0;
}
scrollTextX = 176;
screenFrame = 0;
needsRedraw = true;
if (menuScreen == 209) {
playMusicTrack(15);
} else if (menuScreen == 229) {
playSoundChecked(6);
} else if (menuScreen == 169) {
playSoundChecked(13);
} else if (menuScreen == 4) {
menuRow = mainMenuRow;
playMusicTrack(15);
} else if (menuScreen == 6) {
bracketX = 5;
bracketY = 55;
} else if (menuScreen == 5) {
if (cupType == 0) {
storeWorldCup(false);
} else {
storeSmallCup(false);
}
instance.loadTeamRecord(0, cupEntrants[32 * cupType + userCupSlot]);
// Cup type 0 gives qualifierCount 16 and 32 entries; cup type 1 gives 8 and 16 entries.
qualifierCount = (byte)(16 / (1 + cupType));
teamChoiceCount = 16 * (2 - cupType);
instance.loadTeamPlayers(0);
matchTeams[0] = userCupSlot;
// Four slots per cup group, e.g. userCupSlot 9 gives group 2.
userCupGroup = (byte)(userCupSlot / 4);
GliSprite.buildTeamPalettes();
buildPlayerNameStrips();
loadSprites();
} else if (menuScreen == 2 && easyMode) {
extraTimeOff = 1;
}
}

void drawRightSoftkey(int label) {
drawSmallText(labels[label], 175, 198, 2, 181, 195, 231);
}

void drawLeftSoftkey(int label) {
drawSmallText(labels[label], 2, 198, 0, 181, 195, 231);
}

void drawBanner(int y, String text) {
clipToScreen(screenGraphics);
screenGraphics.setColor(0xff3000);
screenGraphics.fillRect(0, y, 176, 1);
screenGraphics.setColor(0xfd8b70);
screenGraphics.fillRect(0, y + 1, 176, 1);
screenGraphics.setColor(0xff3000);
screenGraphics.fillRect(0, y + 2, 176, 9);
screenGraphics.setColor(0xcf2700);
screenGraphics.fillRect(0, y + 11, 176, 2);
if (text.length() > 0) {
drawText(screenGraphics, text, scrollTextX, y + 4, false);
scrollTextX -= 2;
// Text is taken as about 5 px per character; a 10-character string starts again at 176 once
// scrollTextX reaches -50.
if (scrollTextX + 5 * text.length() <= 0) {
scrollTextX = 176;
}
}
}

String buildScoreText(boolean oneLine) {
String text;
if (matchType == 0) {
text = new StringBuffer().append(new StringBuffer().append(String.valueOf(String.valueOf(Team.labels[0]))).append(" ").toString()).append(teams[0].goalsScored).toString();
text = new StringBuffer().append(String.valueOf(String.valueOf(text))).append("-").toString();
text = new StringBuffer().append(String.valueOf(String.valueOf(text))).append(teams[1].goalsScored).toString();
text = new StringBuffer().append(String.valueOf(String.valueOf(text))).append(" ").toString();
text = new StringBuffer().append(String.valueOf(String.valueOf(text))).append(Team.labels[1]).toString();
} else {
text = new StringBuffer().append(new StringBuffer().append(String.valueOf(String.valueOf(Team.labels[0]))).append(" ").toString()).append(teams[0].goalsScored).toString();
text = new StringBuffer().append(String.valueOf(String.valueOf(text))).append("-").toString();
text = new StringBuffer().append(String.valueOf(String.valueOf(text))).append(teams[1].goalsScored).toString();
text = new StringBuffer().append(String.valueOf(String.valueOf(text))).append(" ").toString();
text = new StringBuffer().append(String.valueOf(String.valueOf(text))).append(Team.labels[1]).toString();
}
int goalCount = teams[0].goalsScored + teams[1].goalsScored;
if (!oneLine) {
for (int i = 0; i < goalCount; i++) {
String marker = "      ";
if ((eventLog[2 * i + 1] & 1) == 1) {
marker = new StringBuffer().append(marker).append(labels[18]).toString();
marker = new StringBuffer().append(marker).append("  ").toString();
}
int seconds = eventLog[2 * i + 1] >> 1;
if (seconds % 60 < 10) {
text = new StringBuffer().append(text).append(marker).append(seconds / 60).append(":0").append(seconds % 60).toString();
} else {
text = new StringBuffer().append(text).append(marker).append(seconds / 60).append(":").append(seconds % 60).toString();
}
if (eventLog[2 * i] > 10) {
text = new StringBuffer().append(text).append(" ").append(Soldier.names[1][eventLog[2 * i] - 11]).toString();
} else {
text = new StringBuffer().append(text).append(" ").append(Soldier.names[0][eventLog[2 * i]]).toString();
}
}
} else if (goalCount > 0) {
String marker = "      ";
if ((eventLog[2 * goalCount - 1] & 1) == 1) {
marker = new StringBuffer().append(marker).append(labels[18]).toString();
marker = new StringBuffer().append(marker).append("  ").toString();
}
int seconds = eventLog[2 * goalCount - 1] >> 1;
if (seconds % 60 < 10) {
text = new StringBuffer().append(text).append(marker).append(seconds / 60).append(":0").append(seconds % 60).toString();
} else {
text = new StringBuffer().append(text).append(marker).append(seconds / 60).append(":").append(seconds % 60).toString();
}
if (eventLog[2 * goalCount - 2] > 10) {
text = new StringBuffer().append(text).append(" ").append(Soldier.names[1][eventLog[2 * goalCount - 2] - 11]).toString();
} else {
text = new StringBuffer().append(text).append(" ").append(Soldier.names[0][eventLog[2 * goalCount - 2]]).toString();
}
}
return text;
}

void drawScreenCaption() {
// The last digit of menuScreen selects the caption: 0 to 8 index labels 68 to 76, and 9 shows the
// score text.
captionIndex = menuScreen % 10;
String caption = "";
if (captionIndex < 9) {
String label = labels[68 + captionIndex];
if (menuScreen == 0) {
if (matchType == 1) {
label = labels[77];
}
if (easyMode) {
label = new StringBuffer().append(label).append(labels[177]).toString();
}
}
drawBanner(48, label);
} else {
// For screen 139 the score text is left out while playMode is one of the listed values.
if (menuScreen == 139 && playMode != 10 && playMode != 36 && playMode != 40 && playMode != 14 && playMode != 25) {
caption = buildScoreText(false);
}
drawBanner(48, caption);
}
}

/**
 * red, green and blue give the fill colour. A bandHeight of -1 fills the whole middle area and
 * draws the title actor, 0 fills rows 61 to 192, and others fill bandHeight rows top and bottom.
 */
void drawScreenFrame(Graphics g, String title, int red, int green, int blue, int bandHeight, boolean singleLine) {
g.setColor(red, green, blue);
if (bandHeight == -1) {
g.setColor(164, 182, 196);
g.fillRect(0, 55, 176, 153);
backdrop.setAnimation(0, 0);
backdrop.animation.drawFrame(g, 88, 150, false, false, backdrop.frame, 0);
} else if (bandHeight == 0) {
g.fillRect(0, 61, 176, 132);
} else {
g.fillRect(0, 61, 176, bandHeight);
g.fillRect(0, 192 - bandHeight, 176, bandHeight);
}
clipToScreen(g);
g.setColor(0, 0, 49);
g.fillRect(0, 0, 176, 45);
g.setColor(0xffffff);
g.fillRect(0, 45, 176, 3);
clipToScreen(g);
g.setColor(0, 0, 49);
g.fillRect(0, 192, 176, 16);
int spaceIndex = title.indexOf(" ");
int titleLength = title.length();
if (spaceIndex == -1 || singleLine) {
drawLargeText(title, 88, 20, true, 0);
} else {
drawLargeText(title.substring(0, spaceIndex), 88, 5, true, 0);
drawLargeText(title.substring(spaceIndex + 1, titleLength), 88, 25, true, 0);
}
}

public static void drawMessage(Graphics g) {
if (messageIndex >= 0 && messageUntil > frameTime) {
g.setColor(0xffffff);
drawText(g, labels[messageIndex], 88, 94, Graphics.TOP | Graphics.HCENTER);
}
}

public void drawTeamFlag(Graphics g, int x, int y, int team, boolean selected) {
if (selected) {
clipToScreen(g);
g.setColor(0, 0, 66);
g.fillRect(x + 3, y + 2, 11, 9);
}
// Flags are stacked 10 px apart in one strip; shifting it up team*10 under a 13x10 clip shows
// the flag of team, e.g. team=3 draws at y-30.
g.setClip(x, y, 13, 10);
if (flagStrip == null) {
flagStrip = images[1];
}
g.drawImage(flagStrip, x, y - team * 10, 0);
}

String ordinalLabel(byte n) {
if (n > 9) {
n = 10;
}
return labels[50 + n - 1];
}
    final byte[] charWidths;
    int textWidth;
    final byte[] largeCharWidths;
    int largeTextWidth;
    final byte[] smallCharWidths;
    int lineupCursor;
    String[] teamCodes;
    boolean rightPressed;
    static Image[] playerNameStrips = new Image[2];
    public static int[][][] formationSlots = new int[2][11][10];
    public static int extraCountA = 0;
    public static int teamDataOffset = 0;
    public static int formationCount = 0;
    static byte[] dataBuffer;

    int measureText(String str) {
        int width = 0;
        for (int l = 0; l < str.length(); l++) if(str.charAt(l) == '\''){ //Apostrophe
                                                                      width += charWidths[39] + 1;
            }else if(str.charAt(l) == '-'){ //Hyphen
                                      width += charWidths[37] + 1;
            }else if(str.charAt(l) == '\u00C4'){ //Ä
                                            width += charWidths[40] + 1;
            }else if(str.charAt(l) == '\u00D6'){ //Ö
                                            width += charWidths[41] + 1;
            }else if(str.charAt(l) == '\u00DC'){ //Ü
                                            width += charWidths[42] + 1;
            }else if(str.charAt(l) == '\u00C9'){ //É
                                            width += charWidths[4] + 1;
            }else if(str.charAt(l) == ':'){ //Colon
                                    width += charWidths[38] + 1;
            }else if(str.charAt(l) == '.'){ //Period
                                    width += charWidths[36] + 1;
            }else if(str.charAt(l) == ' '){ //Space
                                    width += 3;
            }else if(str.charAt(l) < ':' && str.charAt(l) > '/'){ //Digits
                                                            width += charWidths[str.charAt(l) - '0'] + 1;
            }else if(str.charAt(l) <= 'Z' && str.charAt(l) >= 'A'){  //Uppercase
                                                                                   width += charWidths[(str.charAt(l) - 'A') + 10] + 1;
            }else{ //Anything unknown
                                   width += 3;
        }
        return width;
    }

    public void drawText(Graphics g, String str, int x, int y, boolean centred) {
        if(fontStrip == null){ //Initialise the font strip (the font spritemap image)
                            fontStrip = images[3];
        }
        str = str.toUpperCase();
        // The width is kept in textWidth as a side effect. It is measured after uppercasing so
        // letters get their real widths.
        textWidth = measureText(str);
        int left;
        if(centred){ //Center?
                  // Integer halving puts odd widths 1 px further left: width 25 at x = 88 starts
                  // at 76.
                  left = x - textWidth / 2;
        }else{
                       left = x;
        }
        g.setClip(left, y, textWidth, 6);
        g.clipRect(left, y, textWidth, 6); //Set the clip dimensions based on the length of the string in pixels
        int glyphX = left;
        // The font strip is one column of 6 px glyph rows. Each glyph is drawn by shifting the
        // whole strip up by its row times 6 so that row lands at y. Digits use rows 0-9 and
        // letters rows 10-35, the same indices as charWidths. For example, 'C' is row 12, drawn at
        // y - 72, and advances by charWidths[12] + 1.
        for (int i = 0; i < str.length(); i++) //Iterate through each character
                                                                                                                                                        if(str.charAt(i) == '\''){ //Apostrophe
            g.drawImage(fontStrip, glyphX, y - 234, 0);
            glyphX += charWidths[39] + 1;
        }else if(str.charAt(i) == '-'){ //Hyphen
                g.drawImage(fontStrip, glyphX, y - 222, 0);
            glyphX += charWidths[37] + 1;
        }else if(str.charAt(i) == '\u00C4'){ //Ä
                g.drawImage(fontStrip, glyphX, y - 240, 0);
            glyphX += charWidths[40] + 1;
        }else if(str.charAt(i) == '\u00D6'){ //Ö
                g.drawImage(fontStrip, glyphX, y - 246, 0);
            glyphX += charWidths[41] + 1;
        }else if(str.charAt(i) == '\u00DC'){ //Ü
                g.drawImage(fontStrip, glyphX, y - 252, 0);
            glyphX += charWidths[42] + 1;
        }else if(str.charAt(i) == '\u00C9'){ //É
                g.drawImage(fontStrip, glyphX, y - (60 + 24), 0);
            glyphX += charWidths[4] + 1;
        }else if(str.charAt(i) == ':'){ //Colon
                g.drawImage(fontStrip, glyphX, y - 228, 0);
            glyphX += charWidths[38] + 1;
        }else if(str.charAt(i) == '.'){ //Period
                g.drawImage(fontStrip, glyphX, y - 216, 0);
            glyphX += charWidths[36] + 1;
        }else if(str.charAt(i) == ' '){ //Space
                glyphX += 3;
        }else if(str.charAt(i) < ':' && str.charAt(i) > '/'){ //Digits
                g.drawImage(fontStrip, glyphX, y - (str.charAt(i) - '0') * 6, 0);
            glyphX += charWidths[str.charAt(i) - '0'] + 1;
        }else if(str.charAt(i) <= 'Z' && str.charAt(i) >= 'A'){  //Uppercase
                g.drawImage(fontStrip, glyphX, y - (60 + (str.charAt(i) - 'A') * 6), 0);
            glyphX += charWidths[(str.charAt(i) - 'A') + 10] + 1;
        }else{
            glyphX += 3;
        }
    }

    /**
     * The large-font width: each character advances by its glyph width plus 1, less the spacing
     * squeeze. Letters get no +1. Unknown characters count as 10 - squeeze.
     */
    int measureLargeText(String str, int squeeze) {
        int width = 0;
        str = str.toUpperCase();
        for (int i = 0; i < str.length(); i++) if((byte) str.charAt(i) == '\''){
                                                                                width += largeCharWidths[26] + 1 - squeeze;
        }else if(str.charAt(i) == '\u00C4'){ //Ä
                                              width += largeCharWidths[31] + 1 - squeeze;
        }else if(str.charAt(i) == '\u00D6'){ //Ö
                                              width += largeCharWidths[32] + 1 - squeeze;
        }else if(str.charAt(i) == '\u00DC'){ //Ü
                                              width += largeCharWidths[33] + 1 - squeeze;
        }else if(str.charAt(i) == '\u00C9'){ //É
                                              width += largeCharWidths[4] + 1 - squeeze;
        }else if(str.charAt(i) == '\u00CD'){ //Í
                                              width += largeCharWidths[8] + 1 - squeeze;
        }else if(str.charAt(i) == '\u00D3'){ //Ó
                                              width += largeCharWidths[14] + 1 - squeeze;
        }else if(str.charAt(i) == '-'){
                                               width += largeCharWidths[27] + 1 - squeeze;
        }else if(str.charAt(i) == '.'){
                                               width += largeCharWidths[28] + 1 - squeeze;
        }else if(str.charAt(i) < ':' && str.charAt(i) > '/'){ //Digits
                                                               width += largeCharWidths[28 + str.charAt(i) - '0'] + 1 - squeeze;
        }else if(str.charAt(i) <= 'Z' && str.charAt(i) >= 'A'){ //Uppercase
                                                                                  width += largeCharWidths[str.charAt(i) - 'A'] - squeeze;
        }else{
                           width += 10 - squeeze;
        }
        return width;
    }

    public void drawLargeText(String str, int x, int y, boolean centred, int squeeze) {
        if(largeFontStrip == null){
            largeFontStrip = images[6];
        }
        str = str.toUpperCase();
        largeTextWidth = measureLargeText(str, squeeze);
        int left;
        if(centred){
            left = x - largeTextWidth / 2;
        }else{
                           left = x;
        }
        screenGraphics.setClip(left, y, largeTextWidth, 17);
        screenGraphics.clipRect(left, y, largeTextWidth, 17);
        int glyphX = left;
        for (int i = 0; i < str.length(); i++) {
            if((byte) str.charAt(i) == '\''){
                screenGraphics.drawImage(largeFontStrip, glyphX, y - 442, 0);
                glyphX += largeCharWidths[26] + 1 - squeeze;
            }else if(str.charAt(i) == '\u00C4'){ //Ä
                          screenGraphics.drawImage(largeFontStrip, glyphX, y - 527, 0);
                glyphX += largeCharWidths[31] + 1 - squeeze;
            }else if(str.charAt(i) == '\u00D6'){ //Ö
                          screenGraphics.drawImage(largeFontStrip, glyphX, y - 544, 0);
                glyphX += largeCharWidths[32] + 1 - squeeze;
            }else if(str.charAt(i) == '\u00DC'){ //Ü
                          screenGraphics.drawImage(largeFontStrip, glyphX, y - 561, 0);
                glyphX += largeCharWidths[33] + 1 - squeeze;
            }else if(str.charAt(i) == '\u00C9'){ //É
                          screenGraphics.drawImage(largeFontStrip, glyphX, y - 68, 0);
                glyphX += largeCharWidths[4] + 1 - squeeze;
            }else if(str.charAt(i) == '\u00CD'){ //Í
                          screenGraphics.drawImage(largeFontStrip, glyphX, y - 136, 0);
                glyphX += largeCharWidths[8] + 1 - squeeze;
            }else if(str.charAt(i) == '\u00D3'){ //Ó
                          screenGraphics.drawImage(largeFontStrip, glyphX, y - 238, 0);
                glyphX += largeCharWidths[14] + 1 - squeeze;
            }else if(str.charAt(i) == '-'){
                          screenGraphics.drawImage(largeFontStrip, glyphX, y - 459, 0);
                glyphX += largeCharWidths[27] + 1 - squeeze;
            }else if(str.charAt(i) == '.'){
                          screenGraphics.drawImage(largeFontStrip, glyphX, y - 476, 0);
                glyphX += largeCharWidths[28] + 1 - squeeze;
            }else if(str.charAt(i) < ':' && str.charAt(i) > '/'){ //Digits
                                                                                                                 screenGraphics.drawImage(largeFontStrip, glyphX, y - (28 + (char) (str.charAt(i) - '0')) * 17, 0);
                glyphX += largeCharWidths[28 + str.charAt(i) - '0'] + 1 - squeeze;
            }else if(str.charAt(i) <= 'Z' && str.charAt(i) >= 'A'){ //Uppercase
                                                                                               screenGraphics.drawImage(largeFontStrip, glyphX, y - (char) (str.charAt(i) - 'A') * 17, 0);
                glyphX += largeCharWidths[str.charAt(i) - 'A'] - squeeze;
            }else{
                                    glyphX += 10 - squeeze;
            }
        }

    } //Draw a large-print text string

    /**
     * menuRow serves as the selected row. The widest item sets one shared box width so every row
     * lines up.
     */
    void drawMenuList(String items[], int y) {
        int maxWidth = 0;
        for (int k = 0; k < items.length; k++) if(measureSmallText(items[k]) > maxWidth){
            maxWidth = measureSmallText(items[k]);
        }
        for (int l = 0; l < items.length; l++) {
            clipToScreen(screenGraphics);
            screenGraphics.setColor(0, 0, 49);
            screenGraphics.fillRect(88 - maxWidth / 2 - 16, y + l * 15, maxWidth + 32, 12);
            if(menuRow == l){
                drawSmallText(items[l], 88, y + l * 15 + 2, 1, 255, 255, 255);
            }else{
                                              drawSmallText(items[l], 88, y + l * 15 + 2, 1, 181, 195, 231);
            }
        }

        ball.nextFrame(false);
        ball.animation.drawFrame(screenGraphics, 88 - maxWidth / 2 - 16 + 5, y + 8 + menuRow * 15, false, false, ball.frame, 0);
    } //Draw a formatted list of items

    int measureSmallText(String str) {
        str = str.toUpperCase();
        int width = 0;
        for (int k = 0; k < str.length(); k++) {
            if((byte) str.charAt(k) == '\''){
                width += smallCharWidths[26] + 1;
            }else if(str.charAt(k) == '\u00C4'){ //Ä
                                                 width += smallCharWidths[27] + 1;
            }else if(str.charAt(k) == '\u00D6'){ //Ö
                                                 width += smallCharWidths[28] + 1;
            }else if(str.charAt(k) == '\u00DC'){ //Ü
                                                 width += smallCharWidths[29] + 1;
            }else if(str.charAt(k) == '\u00C9'){ //É
                                                 width += smallCharWidths[4] + 1;
            }else if(str.charAt(k) == '\u00D3'){ //Ó
                                                 width += smallCharWidths[14] + 1;
            }else if(str.charAt(k) == '\u00DA'){ //Ú
                                                 width += smallCharWidths[20] + 1;
            }else if(str.charAt(k) == '.'){
                                                 width += smallCharWidths[30] + 1;
            }else if(str.charAt(k) <= 'Z' && str.charAt(k) >= 'A'){ //Uppercase
                                                                                                    width += smallCharWidths[(str.charAt(k) - 'A')] + 1;
            }else{
                               width += 4;
            }
        }

        return width;
    } //Measure the length of a small-print text string in pixels

    /**
     * alignment 1 centres on x, 2 right-aligns to x, and 0 or any other value
     * left-aligns.
     */
    public void drawSmallText(String str, int x, int y, int alignment, int red, int green, int blue) {
        if(smallFontStrip == null){
            smallFontStrip = images[7];
        }
        str = str.toUpperCase();
        smallTextWidth = measureSmallText(str);
        int left;
        if(alignment == 1){
            left = x - smallTextWidth / 2;
        }else if(alignment == 0){
            left = x;
        }else if(alignment == 2){
                                         left = x - smallTextWidth;
        }else{
                                         left = x;
        }
        screenGraphics.setClip(left, y, smallTextWidth, 8);
        screenGraphics.clipRect(left, y, smallTextWidth, 8);
        screenGraphics.setColor(red, green, blue);
        screenGraphics.fillRect(left, y, smallTextWidth, 8);
        int glyphX = left;
        for (int i = 0; i < str.length(); i++) {
            if((byte) str.charAt(i) == '\''){
                screenGraphics.drawImage(smallFontStrip, glyphX, y - 208, 0);
                glyphX += smallCharWidths[26] + 2 - 1;
            }else if(str.charAt(i) == '\u00C4'){ //Ä
                          screenGraphics.drawImage(smallFontStrip, glyphX, y - 216, 0);
                glyphX += smallCharWidths[27] + 2 - 1;
            }else if(str.charAt(i) == '\u00D6'){ //Ö
                          screenGraphics.drawImage(smallFontStrip, glyphX, y - 224, 0);
                glyphX += smallCharWidths[28] + 2 - 1;
            }else if(str.charAt(i) == '\u00DC'){ //Ü
                          screenGraphics.drawImage(smallFontStrip, glyphX, y - 232, 0);
                glyphX += smallCharWidths[29] + 2 - 1;
            }else if(str.charAt(i) == '\u00C9'){ //É
                          screenGraphics.drawImage(smallFontStrip, glyphX, y - 32, 0);
                glyphX += smallCharWidths[4] + 2 - 1;
            }else if(str.charAt(i) == '\u00D3'){ //Ó
                          screenGraphics.drawImage(smallFontStrip, glyphX, y - 112, 0);
                glyphX += smallCharWidths[14] + 2 - 1;
            }else if(str.charAt(i) == '\u00DA'){ //Ú
                          screenGraphics.drawImage(smallFontStrip, glyphX, y - 160, 0);
                glyphX += smallCharWidths[20] + 2 - 1;
            }else if(str.charAt(i) == '.'){
                          screenGraphics.drawImage(smallFontStrip, glyphX, y - 240, 0);
                glyphX += smallCharWidths[30] + 2 - 1;
            }else if(str.charAt(i) <= 'Z' && str.charAt(i) >= 'A'){ //Uppercase
                                                                                                    screenGraphics.drawImage(smallFontStrip, glyphX, y - (str.charAt(i) - 'A') * 8, 0);
                glyphX += smallCharWidths[(str.charAt(i) - 'A')] + 2 - 1;
            }else{
                                     screenGraphics.setColor(0, 0, 49);
                screenGraphics.fillRect(glyphX, y, 4, 8);
                glyphX += 4;
            }
        }

    } //Draw a small-print text string (at the given coords, with the given justification and colour)

    void drawTeamNameAndFlag(Graphics g, int team, String name, int x, int y, boolean leftSide) {
            int flagX;
            int nameX;
            // On the left the icon comes first and the label 20 px right of it. On the right the
            // label is at x and the icon 57 px further.
            if(leftSide){
                flagX = x;
                nameX = x + 20;
            }else{
                                flagX = x + 57;
                nameX = x;
            }
            drawTeamFlag(g, flagX, y, team, true);
            drawLabel(g, name.toUpperCase(), nameX, y + 1);
        } //Draw a team's flag and name, on the left or right side of the card

    void drawLabel(Graphics g, String str, int x, int y) {
            drawText(g, str, x + 25, y + 1, true);
        } //Draw a one-word label for a stat bar

    void drawBar(Graphics g, int row, int x, int y, int length, boolean leftSide) {
            clipToScreen(g);
            g.setColor(16, 65, 115);
            g.fillRect(x, y, 40, 8);
            int fillWidth = length;
            if(fillWidth > 38){
                fillWidth = 38;
            }else if(fillWidth < 8){
                                        fillWidth = 8;
            }
            if(leftSide){ //If it's a left stat bar
                    g.setColor(228, 242, 252);
                g.fillRect(x + 1, y + 1, fillWidth, 4);
                g.setColor(181, 195, 231);
                g.fillRect(x + 1, y + 5, fillWidth, 1);
            }else{
                     g.setColor(228, 242, 252);
                // Right-side bars grow leftward from the frame's inner right edge at x + 39.
                g.fillRect((x + 39 - fillWidth), y + 1, fillWidth, 4);
                g.setColor(181, 195, 231);
                g.fillRect((x + 39 - fillWidth), y + 5, fillWidth, 1);
            }
        } //Draw one stat bar of the card

    void drawStatLabels(int textX, int y, int barX, int barWidth) {
            for (int row = 0; row < 4; row++) {
                clipToScreen(screenGraphics);
                screenGraphics.setColor(16, 65, 115);
                screenGraphics.fillRect(barX, y + row * 10, barWidth, 8);
                drawText(screenGraphics, labels[60 + row].toUpperCase(), textX, y + row * 10 + 1, false);
            }

        } //Draw the four stat labels on their bars

    /**
     * Copies column stat of the 11 entries in Soldier.lineupAttributes[team] and sorts them
     * descending. It then adds the count largest, each less 5, and multiplies by scale. count
     * must not exceed 11. For example, the top five 9, 8, 8, 7, 6 with scale = 2 give
     * (4+3+3+2+1)*2 = 26. Values under 5 pull the sum down, possibly below zero.
     */
    int sumTopValues(int team, int stat, int count, int scale) {
            int sum = 0;
            int values[] = new int[11];
            for (int player = 0; player < 11; player++) {
                values[player] = Soldier.lineupAttributes[team][player][stat];
            }

            for (int i = 0; i < 11; i++) {
                for (int j = i + 1; j < 11; j++) if(values[i] < values[j]){
                                                         int smaller = values[i];
                    values[i] = values[j];
                    values[j] = smaller;
                }
            }

            for (int i = 0; i < count; i++) {
                sum += values[i] - 5;
            }

            return sum * scale;
        } //Sum the count largest values of one stat column (each less 5), scaled by scale

    void drawStatBars(Graphics g, int x, int y, int team, int player, boolean leftSide) {
            if(player < 0){ //If it's the full team card, not a single player card
                int shooting = sumTopValues(team, 3, 5, 2);
                int tackling = sumTopValues(team, 4, 5, 2);
                int speed = sumTopValues(team, 1, 5, 2);
                int skill = sumTopValues(team, 2, 5, 2);
                drawBar(g, 0, x, y, shooting, leftSide);
                drawBar(g, 1, x, y + 10, tackling, leftSide);
                drawBar(g, 2, x, y + 20, speed, leftSide);
                drawBar(g, 3, x, y + 30, skill, leftSide);
            }else{
                                           drawBar(g, 0, x, y, Soldier.lineupAttributes[team][player][3] * 4, leftSide);
                drawBar(g, 1, x, y + 10, Soldier.lineupAttributes[team][player][4] * 4, leftSide);
                drawBar(g, 2, x, y + 20, Soldier.lineupAttributes[team][player][1] * 4, leftSide);
                drawBar(g, 3, x, y + 30, Soldier.lineupAttributes[team][player][2] * 4, leftSide);
            }
        }

    void buildPlayerNameStrips() {
            for (int i = 0; i < 2; i++) {
                playerNameStrips[i] = Image.createImage(60, 77);
                Graphics g = playerNameStrips[i].getGraphics();
                g.setColor(16, 97, 49);
                g.fillRect(0, 0, 60, 77);
                for (int j = 0; j < 11; j++) {
                    drawText(g, Soldier.names[i][j].toUpperCase(), 30, j * 7 + 1, true);
                }
            }

        } //Render and store the two team info panel images

    void clearScreen() {
            clipToScreen(screenGraphics);
            screenGraphics.setColor(0, 0, 66);
            screenGraphics.fillRect(0, 0, 176, 208);
            screenGraphics.setColor(16777215);
        } //Clear the screen to navy

    void drawPitchDiagram(Graphics g, int x, int y, int width, int height, boolean largeDots) {
            clipToScreen(g);
            g.setColor(0, 195, 82);
            g.fillRect(x, y, width, height);
            g.setColor(16777215);
            g.drawRect(x, y, width, height);
            // Halfway line, two boxes width/5 wide and half the height, and a centre circle width/5
            // across, all scaled to width x height.
            g.drawLine(x + width / 2, y, x + width / 2, y + height);
            g.drawRect(x, y + height / 4, width / 5, height / 2);
            g.drawRect((x + width) - width / 5, y + height / 4, width / 5, height / 2);
            g.drawArc((x + width / 2) - width / 10, (y + height / 2) - width / 10, width / 5, width / 5, 0, 360);
            for (int j = 0; j < 11; j++) {
                if(j == lineupCursor){ //If it's the one that's currently highlighted...
                                       g.setColor(255, 2, 4);
                }else{
                                                      g.setColor(255, 255, 0);
                }
                // Positions are fixed point (>> 8). x * 8 / 5 * width / 1040 scales 0-650 across
                // width, and y * height / 600 scales 0-600 down height. For example, x = 325 gives
                // 520 * width / 1040 = width / 2. Only team 0's eleven markers are drawn.
                drawDot(g, x + (((formationSlots[0][j][0] >> 8) * 8) / 5) * width / 1040, y + (formationSlots[0][j][1] >> 8) * height / 600, largeDots); //X/Y positions come from the first two fields of each entry in formationSlots[0]
            }

        } //Draw the pitch outline and the eleven markers, highlighting lineupCursor

    void loadTeamCodes() { //Reads 38 three-character strings from dataBuffer
        for (int i = 0; i < 38; i++) {
                // The byte offset is teamDataOffset + 4, plus 194 per block, plus 15 per record, plus
                // 3 into the record. With teamDataOffset = 0, block 1 and record 2 this gives 4 + 194
                // + 30 + 3 = 231. teamCodes needs at least 38 slots, and the bytes decode with the
                // platform default encoding.
                int pos = (teamDataOffset + 4) + formationCount * 194 + 15 * i;
                pos += 2;
                pos++;
                teamCodes[i] = new String(dataBuffer, pos, 3);
            }

    }

    int subState;
    public static boolean matchPaused = false;
    static final short[] powers = {1,2,4,8,16,32,64,128,256};
    int screenFrame;
    boolean enabled;
    byte[] bracketSlots;
    byte selection;
    byte[] roundData;
    public static Image titleImage;
    public static Image splashImage;
    int[] positions;

    void drawBracket() {

        for(int inc = 0; inc<8/(1+cupType); inc++){

            // The entry equal to matchTeams[0] blinks, drawn only in 5 of every 10 frames.
            if(bracketSlots[16*cupType+inc] != matchTeams[0] || screenFrame %10 < 5)
                drawTeamFlag(screenGraphics, bracketX+ 15+cupType*20, bracketY+ 8*(1+cupType)+inc*(16+cupType*16), cupEntrants[32*cupType +bracketSlots[16*cupType+inc]],true);
            if(bracketSlots[16*cupType+inc+8/(1+cupType)] != matchTeams[0] || screenFrame %10 < 5)
                drawTeamFlag(screenGraphics, bracketX+ 250-15-cupType*20-13,bracketY+ 8*(1+cupType)+inc*(16+cupType*16), cupEntrants[32*cupType +bracketSlots[16*cupType+inc+8/(1+cupType)]],true);

            clipToScreen(screenGraphics);
            screenGraphics.setColor(0x427194);
            cupSprite.setAnimation(cupType*3, 0);
            cupSprite.animation.drawFrame(screenGraphics, bracketX+126, 140,
                    false, false, cupSprite.frame, 0);
        }

        //Draw Lines

        screenGraphics.setClip(0,0,176, 208);
        screenGraphics.clipRect(0,0,176, 208);

        for(int layer = 4; layer > 0; layer--){
            if(cupType == 1 && layer == 4) {
                 continue;
            }else {

                for(int inc = 0; inc<2<<(layer-1); inc++){

                    int side = inc%2;
                    // sideSign is -1 on the left and +1 on the right, so the same formula mirrors the
                    // bracket around x = 250.
                    int sideSign = side*2-1;
                    // The bracket is coloured only once cupRound passes this round (layer 4 needs
                    // cupRound above 2). Earlier rounds stay in the base blue.
                    if (cupRound > 6-layer) {
                     // The slot base moves by round: layer 4 reads slots 0..15 and layer 3 reads
                     // 16..23. side picks the left or right half of each round.
                     if(bracketSlots[roundStarts[4-layer]+side * powers[layer-1] +inc/2] == matchTeams[0]){
                         screenGraphics.setColor(0xff3000);
                     }else{
                         screenGraphics.setColor(0xffff00);
                     }
                    }else{
                        screenGraphics.setColor(0x427194);
                    }

                    int y1 = 8*(powers[4-layer]-1)+((inc/2)*powers[4+(4-layer)]);
                    int y2 = 8*(powers[4-(layer-1)]-1)+((inc/2/2)*powers[4+(4-(layer-1))]);


                    for(int lineOffset = 0; lineOffset < 3; lineOffset++) {
                        if(lineOffset == 2){
                            screenGraphics.setColor(0xa7a7a7);
                        }

                        screenGraphics.drawLine(bracketX+ side*250-35*sideSign -(4-layer)*20*sideSign, bracketY +16+y1+lineOffset, bracketX+ side*250-35*sideSign -(4-layer+1)*20*sideSign, bracketY +16+y1+lineOffset);
                    }
                    if(layer == 1){
                        continue;
                    }else {
                        // The connector is lit only if the entry also holds the slot one round
                        // further on, meaning it advanced, and the board has reached that round.
                        if(bracketSlots[16+(4-layer)*(10-2*(4-layer))+side *powers[layer-2] +inc/2/2] == bracketSlots[(4-layer)*(10-2*(4-layer))*2+side *powers[layer-1] +inc/2] && cupRound > 6-layer+1){
                            if(bracketSlots[16+(4-layer)*(10-2*(4-layer))+side *powers[layer-2] +inc/2/2] == matchTeams[0]){
                                screenGraphics.setColor(0xff3000);
                            }else{
                                screenGraphics.setColor(0xffff00);
                            }
                        }else{
                            screenGraphics.setColor(0x427194);
                        }

                        for(int lineOffset = 0; lineOffset < 3; lineOffset++) {
                            if(lineOffset == 2){
                                screenGraphics.setColor(0xa7a7a7);
                            }
                            screenGraphics.drawLine(bracketX+ side*250-35*sideSign -(4-layer+1)*20*sideSign +lineOffset, bracketY +16+y1, bracketX+ side*250-35*sideSign -(4-layer+1)*20*sideSign +lineOffset, bracketY +16+y2);
                        }

                    }
                }

            }
        }

    }

    void drawDot(Graphics graphics, int x, int y, boolean large) {
        clipToScreen(graphics);
        if (large) {
            graphics.fillArc(x - 3, y - 3, 6, 6, 0, 360);
        } else {
            graphics.fillArc(x - 2, y - 2, 4, 4, 0, 360);
        }
    }

    // Draws a bordered panel with a drop shadow
    void drawPanel(int x, int y, int width, int height) {
        clipToScreen(screenGraphics);
        screenGraphics.setColor(137, 137, 139);
        screenGraphics.fillRect(x + 4, y + 3, width - 1, height);
        clipToScreen(screenGraphics);
        screenGraphics.setColor(255, 48, 0);
        screenGraphics.fillRect(x, y, width, height);
        clipToScreen(screenGraphics);
        screenGraphics.setColor(16, 65, 115);
        screenGraphics.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    // Shuffles the entries of the current bracket, leaving the one at userCupSlot in place
    void shuffleTeams() {
        if (cupType == 0) {
            for (int i = 0; i < 32; i++) {
                if (i != userCupSlot) {
                    cupEntrants[i] = -1;
                }
            }
            for (int i = 0; i < 32; i++) {
                if (i != userCupSlot) {
                    // The search probes forward from a random start. Index userCupSlot is never
                    // drawn from, so its entry stays put. A value already placed is counted as
                    // taken, so the values in defaultCupEntrants must be distinct.
                    int candidate = randomRange(0, 31);
                    while (true) {
                        int taken = 0;
                        if (candidate != userCupSlot) {
                            for (int j = 0; j < i; j++) {
                                if (cupEntrants[j] == defaultCupEntrants[candidate]) {
                                    taken = 1;
                                    break;
                                }
                            }
                        } else {
                            taken = 1;
                        }
                        if (taken == 0) {
                            cupEntrants[i] = defaultCupEntrants[candidate];
                            break;
                        }
                        candidate++;
                        candidate = wrapIndex(candidate, 32);
                    }
                }
            }
            return;
        }
        for (int i = 0; i < 16; i++) {
            if (i != userCupSlot) {
                cupEntrants[32 + i] = -1;
            }
        }
        for (int i = 0; i < 16; i++) {
            if (i != userCupSlot) {
                int candidate = randomRange(0, 15);
                while (true) {
                    int taken = 0;
                    if (candidate != userCupSlot) {
                        for (int j = 0; j < i; j++) {
                            if (cupEntrants[32 + j] == defaultCupEntrants[32 + candidate]) {
                                taken = 1;
                                break;
                            }
                        }
                    } else {
                        taken = 1;
                    }
                    if (taken == 0) {
                        cupEntrants[32 + i] = defaultCupEntrants[32 + candidate];
                        break;
                    }
                    candidate++;
                    candidate = wrapIndex(candidate, 16);
                }
            }
        }
    }

    void resetTeams() {
        for (int i = 0; i < 48; i++) {
            cupEntrants[i] = defaultCupEntrants[i];
        }
    }

    void drawSplash() {
        clipToScreen(screenGraphics);
        screenGraphics.setColor(164, 182, 196);
        screenGraphics.fillRect(0, 0, 176, 208);
        clipToScreen(screenGraphics);
        if (splashImage == null) {
            splashImage = GliSprite.loadImage("splash.png");
        }
        screenGraphics.drawImage(splashImage, 0, 0, 0);
        if (titleImage == null) {
            titleImage = GliSprite.loadImage("menu_title.png");
        }
        screenGraphics.drawImage(titleImage, 3, 104, 0);
    }

    static int activeSide;
    int difficultyLevel;
    int cameraMode;
    int randomDraw;
    int handicap;
    static int soundOff = 0;
    static int controlType = 0;
    int teamCursor;
    int awayFormation;
    public static int homeKit = 0;
    int kitChoice;
    int scrollSpeed;
    int fixtureRowY;
    int pageStart;
    int teamsPicked;
    boolean actionPressed;
    boolean backPressed;
    boolean firePressed;
    boolean upPressed;
    boolean downPressed;
    boolean leftPressed;
    boolean clearPressed;
    boolean needsRedraw;
    static byte settingsRecord[] = new byte[2];
    byte cupTable[][];
    byte opponentSlot;
    byte shownGroup;
    byte cupMatchResult;
    boolean eliminatedInGroup;
    byte roundSize;
    byte fixtures[];
    byte roundStarts[];
    public static int setPieceTimer = 0;
    public int teamSide;
    static byte playfieldTiles[];
    static Image firstPageImage = null;
    static Image secondPageImage = null;
    static int pageRows = 0;
    public static boolean modeFlags[] = new boolean[10];
    int bubbleX[];
    private static int heldKeyMask = 0;
    public static boolean painting = false;
    public static int extraCountB = 0;
    public static int nameTableOffset = 0;
    static final byte teamStrengths[] = new byte[38];
    static String formationName;
    public long elapsed;
    static int tickCount;
    public static Soldier homeLineup[] = new Soldier[11];
    public static Soldier awayLineup[] = new Soldier[11];
    public static int cameraX;
    static boolean easyMatchUnlocked = false;

    public void updateScreen()
    {
        actionPressed = wasKeyPressed(0x20000);
        backPressed = wasKeyPressed(0x10000);
        firePressed = wasKeyPressed(256);
        upPressed = wasKeyPressed(1);
        downPressed = wasKeyPressed(16);
        leftPressed = wasKeyPressed(64);
        rightPressed = wasKeyPressed(4);
        clearPressed = wasKeyPressed(1024);
        if((upPressed || downPressed || leftPressed || rightPressed) && menuScreen != 219 && menuScreen != 129)
            playSoundChecked(7);
        else
        if(((firePressed && (menuScreen != 219 && menuScreen != 129)) || (actionPressed && (menuScreen != 219 && menuScreen != 129 && menuScreen != 169 && menuScreen != 8))))
            playSoundChecked(8);
        // Each state's drawing code clears needsRedraw itself after the one-time redraw.
        if(needsRedraw)
            clearScreen();
        
        
        // One call per frame: reads keys, then draws and handles input for the screen given by
        // menuScreen. State changes go through setMenuScreen.
        switch(menuScreen)
        {
        case 0: // '\0'
        {
            if(needsRedraw)
            {
                drawScreenFrame(screenGraphics, labels[66], 51, 104, 169, -1, false);
                needsRedraw = false;
            }
            drawScreenCaption();
            clipToScreen(screenGraphics);
            screenGraphics.setColor(66, 113, 148);
            screenGraphics.fillRect(5, 65, 166, 62);
            screenGraphics.fillRect(0, 132, 176, 56);
            if(screenFrame == 1)
            {
                // Page images are rebuilt only on the first frame of this state. secondPageImage is
                // created only when there are more than 24 entries, and both slide and page-switch
                // code rely on that.
                firstPageImage = Image.createImage(136, 45);
                flagPageGraphics = firstPageImage.getGraphics();
                drawFlagPage(0);
                if(teamChoiceCount > 24)
                {
                    secondPageImage = Image.createImage(136, 45);
                    flagPageGraphics = secondPageImage.getGraphics();
                    drawFlagPage(24);
                }
                if(teamCursor >= 24)
                    pageStart = 24;
                else
                    pageStart = 0;
            }
            screenGraphics.setClip(22, 140, 136, 45);
            screenGraphics.clipRect(22, 140, 136, 45);
            if(pageSliding)
            {
                int slideStep = -17;
                if(slidingRight)
                    slideStep = -slideStep;
                if(pageStart == 0)
                {
                    // During a page slide both page images move 17 px per frame for 10 frames (170
                    // px, more than the 136 px view). The page being left starts at 22 and the
                    // incoming one starts 10 * slideStep away, so they stay edge to edge.
                    screenGraphics.drawImage(secondPageImage, 22 + (screenFrame - slideStartFrame) * slideStep, 140, Graphics.TOP | Graphics.LEFT);
                    screenGraphics.drawImage(firstPageImage, 22 - slideStep * 10 + (screenFrame - slideStartFrame) * slideStep, 140, Graphics.TOP | Graphics.LEFT);
                } else
                {
                    screenGraphics.drawImage(firstPageImage, 22 + (screenFrame - slideStartFrame) * slideStep, 140, Graphics.TOP | Graphics.LEFT);
                    screenGraphics.drawImage(secondPageImage, 22 - slideStep * 10 + (screenFrame - slideStartFrame) * slideStep, 140, Graphics.TOP | Graphics.LEFT);
                }
                if(screenFrame - slideStartFrame == 10)
                    pageSliding = false;
            } else
            if(pageStart == 0)
                screenGraphics.drawImage(firstPageImage, 22, 140, Graphics.TOP | Graphics.LEFT);
            else
                screenGraphics.drawImage(secondPageImage, 22, 140, Graphics.TOP | Graphics.LEFT);
            if(teamChoiceCount - pageStart > 16)
                pageRows = 3;
            else
                pageRows = ((teamChoiceCount - pageStart) - 1) / 8 + 1;
            if(blinkTick % 2 == 0)
                screenGraphics.setColor(0xfff200);
            else
                screenGraphics.setColor(0xffffff);
            // selection frame around the highlighted team
            int cursorLeft = 21 + (teamCursor - pageStart) % 8 * 17;
            int cursorTop = 139 + (teamCursor - pageStart) / 8 * 15;
            if(teamsPicked != 2)
            {
                screenGraphics.setClip(cursorLeft - 2, cursorTop - 2, 18, 15);
                screenGraphics.clipRect(cursorLeft - 2, cursorTop - 2, 18, 15);
                screenGraphics.drawRect(cursorLeft - 1, cursorTop - 1, 16, 13);
            }
            if(teamChoiceCount > 24 && !pageSliding && teamsPicked < 2)
            {
                arrowSprites.setAnimation(8, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 10 - screenFrame % 2, 165, false, false, arrowSprites.frame, 0);
                arrowSprites.setAnimation(7, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 166 + screenFrame % 2, 165, false, false, arrowSprites.frame, 0);
            }
            if(matchType == 0)
                drawTeamNameAndFlag(screenGraphics, teamCursor, Team.labels[0], 12, 70, true);
            else
                drawTeamNameAndFlag(screenGraphics, cupEntrants[32 * cupType + teamCursor], Team.labels[0], 12, 70, true);
            drawStatLabels(14, 85, 12, 47);
            drawStatBars(screenGraphics, 40, 85, 0, -1, true);
            if(teamsPicked > 0)
            {
                if(matchType == 0)
                {
                    drawTeamNameAndFlag(screenGraphics, matchTeams[0], Team.labels[0], 12, 70, true);
                    drawTeamNameAndFlag(screenGraphics, teamCursor, Team.labels[1], 96, 70, true);
                } else
                {
                    drawTeamNameAndFlag(screenGraphics, cupEntrants[32 * cupType + matchTeams[0]], Team.labels[0], 12, 70, true);
                    drawTeamNameAndFlag(screenGraphics, cupEntrants[32 * cupType + teamCursor], Team.labels[1], 96, 70, true);
                }
                drawStatLabels(98, 85, 96, 47);
                drawStatBars(screenGraphics, 124, 85, 1, -1, true);
            }
            if(pageSliding)
                break;
            drawLeftSoftkey(30);
            drawRightSoftkey(164);
            // Once both sides are chosen (teamsPicked 2), direction keys fall through to this
            // branch and are ignored, so only confirm, back and clear act.
            if(!rightPressed & !leftPressed & !upPressed & !downPressed || teamsPicked == 2)
            {
                if(actionPressed | firePressed)
                {
                    // In the cup only the player's own team is picked. Groups hold 4 slots, so
                    // userCupGroup is the slot divided by 4.
                    if(teamsPicked == 0 && matchType == 1)
                    {
                        userCupSlot = (byte)teamCursor;
                        matchTeams[0] = teamCursor;
                        userCupGroup = (byte)(userCupSlot / 4);
                        setMenuScreen(169);
                        if(randomDraw == 1)
                            shuffleTeams();
                        else
                            resetTeams();
                        // The strengths follow the teams to the slots that the draw gave them. A
                        // 32-team cup (cupType 0) fills 32 rows, the 16-team cup 16.
                        for(int l = 0; l < 32 / (1 + cupType); l++)
                            cupTable[l][0] = teamStrengths[cupEntrants[32 * cupType + l]];
                    } else
                    if(teamsPicked == 0)
                    {
                        matchTeams[0] = teamCursor;
                        teamsPicked++;
                        if(matchTeams[0] == pageStart)
                            teamCursor = pageStart + 1;
                        else
                            teamCursor = pageStart;
                        if(matchType == 0)
                            instance.loadTeamRecord(1, teamCursor);
                        else
                            instance.loadTeamRecord(1, cupEntrants[32 * cupType + teamCursor]);
                        instance.loadTeamPlayers(1);
                    } else
                    if(teamsPicked == 1)
                    {
                        matchTeams[1] = teamCursor;
                        teamsPicked++;
                    } else
                    {
                        // When both sides picked the same entry, the second side's option is set
                        // to 1 before colours are refreshed. kitChoice is set to match, since it
                        // encodes homeKit * 2 + awayKit.
                        if(matchTeams[0] == matchTeams[1])
                        {
                            awayKit = 1;
                            kitChoice = 1;
                        }
                        GliSprite.buildTeamPalettes();
                        resetLineups();
                        stopPlayers();
                        setMenuScreen(1);
                    }
                } else
                if(backPressed)
                    setMenuScreen(2);
                else
                if(clearPressed)
                    if(teamsPicked > 1)
                        teamsPicked--;
                    else
                    if(teamsPicked == 1)
                    {
                        teamsPicked--;
                        teamCursor = matchTeams[0];
                        if((pageStart == 0 && teamCursor >= 24) || (pageStart == 24 && teamCursor < 24))
                        {
                            pageStart = pageStart != 0 ? 0 : 24;
                            pageSliding = true;
                            slideStartFrame = screenFrame;
                            slidingRight = true;
                        }
                    } else
                    if(teamsPicked == 0)
                    {
                        if(pageStart == 0)
                            teamCursor = 0;
                        else
                            teamCursor = 24;
                        if(matchType == 0)
                            instance.loadTeamRecord(0, teamCursor);
                        else
                            instance.loadTeamRecord(0, cupEntrants[32 * cupType + teamCursor]);
                        instance.loadTeamPlayers(0);
                    }
                break;
            }
            if(rightPressed)
            {
                if(teamCursor % 8 != 7 && teamCursor != teamChoiceCount - 1)
                {
                    teamCursor++;
                } else
                if(teamChoiceCount > 24)
                {
                    pageStart = pageStart != 0 ? 0 : 24;
                    teamCursor = pageStart;
                    pageSliding = true;
                    slideStartFrame = screenFrame;
                    slidingRight = false;
                }
            } else
            if(leftPressed)
            {
                if(teamCursor % 8 != 0)
                {
                    teamCursor--;
                } else
                if(teamChoiceCount > 24)
                {
                    pageStart = pageStart != 0 ? 0 : 24;
                    teamCursor = pageStart;
                    pageSliding = true;
                    slideStartFrame = screenFrame;
                    slidingRight = true;
                }
            } else
            if(downPressed)
            {
                if((teamCursor - pageStart) / 8 >= pageRows - 1)
                    teamCursor -= 8 * (pageRows - 1);
                else
                if(teamCursor + 8 <= teamChoiceCount - 1)
                    teamCursor += 8;
            } else
            if(upPressed)
                if(((teamCursor - pageStart) / 8) <= 0)
                {
                    if(teamCursor + 8 * (pageRows - 1) <= teamChoiceCount - 1)
                        teamCursor += 8 * (pageRows - 1);
                } else
                {
                    teamCursor -= 8;
                }
            if(teamsPicked == 0)
            {
                if(matchType == 0)
                    instance.loadTeamRecord(0, teamCursor);
                else
                    instance.loadTeamRecord(0, cupEntrants[32 * cupType + teamCursor]);
                instance.loadTeamPlayers(0);
            } else
            {
                if(matchType == 0)
                    instance.loadTeamRecord(1, teamCursor);
                else
                    instance.loadTeamRecord(1, cupEntrants[32 * cupType + teamCursor]);
                instance.loadTeamPlayers(1);
            }
            break;
        }

        case 1: // '\001'
            if(needsRedraw)
            {
                drawScreenFrame(screenGraphics, labels[82], 51, 104, 169, -1, false);
                if(matchType == 0)
                    drawLeftSoftkey(30);
                drawRightSoftkey(164);
                needsRedraw = false;
            }
            drawScreenCaption();
            clipToScreen(screenGraphics);
            screenGraphics.setColor(66, 113, 148);
            screenGraphics.fillRect(0, 90, 176, 50);
            screenGraphics.fillRect(0, 145, 176, 20);
            for(int j = 0; j < 2; j++)
                if(matchType == 0)
                    drawTeamFlag(screenGraphics, 20 + j * 123, 110, matchTeams[j], true);
                else
                    drawTeamFlag(screenGraphics, 20 + j * 123, 110, cupEntrants[cupType * 32 + matchTeams[j]], true);

            clipToScreen(screenGraphics);
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawString(labels[44 + homeKit], 55, 149, Graphics.TOP | Graphics.HCENTER);
            screenGraphics.drawString(labels[44 + awayKit], 121, 149, Graphics.TOP | Graphics.HCENTER);
            arrowSprites.setAnimation(8, 0);
            arrowSprites.animation.drawFrame(screenGraphics, 10 - screenFrame % 2, 158, false, false, arrowSprites.frame, 0);
            arrowSprites.setAnimation(7, 0);
            arrowSprites.animation.drawFrame(screenGraphics, 164 - screenFrame % 2, 158, false, false, arrowSprites.frame, 0);
            clipToScreen(screenGraphics);
            for(int j = 0; j < 2; j++)
            {
                screenGraphics.setColor(20, 42, 107);
                screenGraphics.fillArc(43 + j * 76, 123, 14, 6, 0, 360);
                Soldier previewPlayer = j != 0 ? awayLineup[1] : homeLineup[1];
                // The preview writes its own attributes into lineup entry 1 of each side. The pause
                // path of state 3 puts lineupAttributes[0][1] back for the home side.
                previewPlayer.attributes = Soldier.lineupAttributes[j][1];
                previewPlayer.nextFrame(false);
                previewPlayer.age++;
                previewPlayer.rank = 1;
                previewPlayer.chosenReceiver = 4;
                previewPlayer.setPlayerState(1);
                previewPlayer.animation.drawFrame(screenGraphics, 50 + j * 76, 125, previewPlayer.flip[0], previewPlayer.flip[1], previewPlayer.frame, previewPlayer.attributes[5]);
            }

            if(actionPressed | firePressed)
            {
                if(matchType == 0 || cupRound == 0)
                    setMenuScreen(3);
                else
                    setScreenState(22);
                loadFormation(0, homeFormation);
                loadFormation(1, awayFormation);
            }  else
            if(backPressed)
            {
                if(matchType == 0)
                {
                    setMenuScreen(0);
                    teamsPicked = 2;
                }
            }  else
            if(rightPressed | leftPressed)
            {
                if(leftPressed)
                    kitChoice = wrapIndex(--kitChoice, 4);
                else
                    kitChoice = wrapIndex(++kitChoice, 4);
                // kitChoice cycles 0..3 and splits into two independent toggles. Value 3, for
                // example, gives homeKit 1 and awayKit 1.
                homeKit = kitChoice / 2;
                awayKit = kitChoice % 2;
                GliSprite.buildTeamPalettes();
            }
            break;

        case 2: // '\002'
        {
            drawScreenFrame(screenGraphics, labels[84], 51, 104, 169, -1, false);
            drawScreenCaption();
            drawLeftSoftkey(30);
            drawRightSoftkey(29);
            clipToScreen(screenGraphics);
            screenGraphics.setColor(66, 113, 148);
            screenGraphics.fillRect(0, 84, 176, 60);
            clipToScreen(screenGraphics);
            screenGraphics.setColor(0xffffff);
            for(int j = 0; j < 2; j++)
                screenGraphics.drawString(labels[16 + j], 20, 91 + 17 * j, 0);

            // matchLengthOption 0, 1 and 2 give 3, 5 and 10. The screen shows twice that: 6, 10, 20.
            chosenHalfMinutes = matchLengthOption >= 2 ? 10 : 3 + matchLengthOption * 2;
            screenGraphics.drawString("" + chosenHalfMinutes * 2, 127, 91, Graphics.TOP | Graphics.HCENTER);
            screenGraphics.drawString(labels[38 + difficultyLevel], 127, 108, Graphics.TOP | Graphics.HCENTER);
            if(matchType == 0)
            {
                screenGraphics.drawString(labels[18], 20, 125, 0);
                screenGraphics.drawString(labels[46 + extraTimeOff], 127, 125, Graphics.TOP | Graphics.HCENTER);
            } else
            {
                screenGraphics.drawString(labels[170], 20, 125, 0);
                screenGraphics.drawString(labels[175 + randomDraw], 127, 125, Graphics.TOP | Graphics.HCENTER);
            }
            for(int j = 0; j < 3; j++)
            {
                int arrowShift = 0;
                if(j == menuRow)
                    arrowShift = screenFrame % 2;
                arrowSprites.setAnimation(8, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 85 - arrowShift, 100 + j * 17, false, false, arrowSprites.frame, 0);
                arrowSprites.setAnimation(7, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 170 + arrowShift, 100 + j * 17, false, false, arrowSprites.frame, 0);
            }

            ball.nextFrame(false);
            ball.animation.drawFrame(screenGraphics, 10, 99 + menuRow * 17, false, false, ball.frame, 0);
            if(downPressed)
                menuRow = wrapIndex(++menuRow, 3);
            else
            if(upPressed)
                menuRow = wrapIndex(--menuRow, 3);
            else
            if(rightPressed || leftPressed)
            {
                int step = rightPressed ? 1 : -1;
                switch(menuRow)
                {
                case 0: // '\0'
                    matchLengthOption = wrapIndex(matchLengthOption + step, 3);
                    break;

                case 1: // '\001'
                    difficultyLevel = wrapIndex(difficultyLevel + step, 3);
                    break;

                case 2: // '\002'
                    if(matchType == 0)
                    {
                        extraTimeOff = 1 - extraTimeOff;
                        // In easy mode the toggle always ends at 1, so extraTimeAllowed is always
                        // false for that mode.
                        if(easyMode)
                            extraTimeOff = 1;
                    } else
                    {
                        randomDraw = 1 - randomDraw;
                    }
                    break;
                }
            } else
            if(actionPressed | firePressed)
            {
                instance.halfMinutes = chosenHalfMinutes;
                instance.extraTimeAllowed = extraTimeOff == 0;
                instance.teamSide = handicap;
                teamsPicked = 0;
                teamCursor = 0;
                if(matchType == 0)
                {
                    setMenuScreen(0);
                    instance.loadTeamRecord(0, teamCursor);
                } else
                if(matchType == 1)
                {
                    // qualifierCount becomes 16 or 8 and teamChoiceCount 32 or 16.
                    instance.loadTeamRecord(0, cupEntrants[32 * cupType + teamCursor]);
                    qualifierCount = (byte)(16 / (1 + cupType));
                    setMenuScreen(0);
                    teamChoiceCount = 16 * (2 - cupType);
                }
                instance.loadTeamPlayers(0);
            } else
            if(backPressed)
                setMenuScreen(4);
            break;
        }

        case 3: // '\003'
        {
            if(needsRedraw)
            {
                drawScreenFrame(screenGraphics, labels[67], 66, 146, 214, -1, false);
                clipToScreen(screenGraphics);
                screenGraphics.setColor(66, 113, 148);
                screenGraphics.fillRect(5, 65, 80, 122);
                screenGraphics.fillRect(90, 65, 84, 122);
                if(matchType == 0)
                    drawTeamNameAndFlag(screenGraphics, matchTeams[0], Team.labels[0], 100, 66, true);
                else
                    drawTeamNameAndFlag(screenGraphics, cupEntrants[32 * cupType + matchTeams[0]], Team.labels[0], 100, 66, true);
                clipToScreen(screenGraphics);
                int x = 93;
                int y = 81;
                int w = 63;
                clipToScreen(screenGraphics);
                screenGraphics.setColor(16, 65, 115);
                screenGraphics.fillRect(90, y + 9 * lineupCursor, 84, 9);
                for(int j = 0; j < 11; j++)
                {
                    drawText(screenGraphics, Soldier.names[0][j], x + w / 2, y + 2 + j * 9, true);
                    if(j == 0)
                        drawText(screenGraphics, "GK", x + w + 2, y + 2 + j * 9, false);
                    else
                        drawText(screenGraphics, ordinalLabel((byte)formationSlots[0][j][8]), x + w + 2, y + 2 + j * 9, false);
                }

                drawPitchDiagram(screenGraphics, 9, 68, 71, 35, false);
                drawText(screenGraphics, formationName, 35, 105, false);
                clipToScreen(screenGraphics);
                drawStatLabels(12, 145, 10, 20);
                drawStatBars(screenGraphics, 30, 145, 0, lineupCursor, true);
                drawText(screenGraphics, Soldier.names[0][lineupCursor], 59, 131, true);
                // matchPaused marks a visit from the pause menu. The right softkey is hidden and
                // confirm does nothing, so only back leaves, returning to 139.
                if(matchType == 0 || matchPaused)
                    drawLeftSoftkey(30);
                if(!matchPaused)
                    drawRightSoftkey(29);
                needsRedraw = false;
            }
            drawScreenCaption();
            clipToScreen(screenGraphics);
            screenGraphics.setColor(66, 113, 148);
            screenGraphics.fillRect(8, 109, 24, 34);
            clipToScreen(screenGraphics);
            screenGraphics.setColor(20, 42, 107);
            screenGraphics.fillArc(13, 134, 14, 6, 0, 360);
            Soldier previewPlayer = homeLineup[1];
            previewPlayer.attributes = Soldier.lineupAttributes[0][lineupCursor];
            previewPlayer.nextFrame(false);
            previewPlayer.age++;
            previewPlayer.rank = 1;
            previewPlayer.chosenReceiver = 4;
            previewPlayer.setPlayerState(1);
            short palette;
            if(lineupCursor == 0)
                palette = GliSprite.homeKeeperPalette;
            else
                palette = previewPlayer.attributes[5];
            previewPlayer.animation.drawFrame(screenGraphics, 20, 136, previewPlayer.flip[0], previewPlayer.flip[1], previewPlayer.frame, palette);
            if(actionPressed | firePressed)
            {
                if(!matchPaused)
                {
                    setScreenState(22);
                    break;
                }
                break;
            }

            if(upPressed)
            {
                needsRedraw = true;
                lineupCursor = wrapIndex(--lineupCursor, 11);
            }  else
            if(downPressed)
            {
                needsRedraw = true;
                lineupCursor = wrapIndex(++lineupCursor, 11);
            }  else
            if(backPressed)
            {
                if(matchPaused)
                {
                    setMenuScreen(139);
                    GliSprite.buildTeamPalettes();
                    homeLineup[1].attributes = Soldier.lineupAttributes[0][1];
                } else
                if(matchType == 0)
                    setMenuScreen(1);
            }
            break;
        }

        case 4: // '\004'
        {
            // The first frame where isCodeEntered() is true only sets easyMatchUnlocked and draws
            // nothing. From then on the seven-item menu is used.
            if(!easyMatchUnlocked && isCodeEntered())
            {
                easyMatchUnlocked = true;
                break;
            }
            clipToScreen(screenGraphics);
            if(screenFrame == 1)
            {
                screenGraphics.setColor(164, 182, 196);
                screenGraphics.fillRect(0, 59, 176, 149);
                backdrop.setAnimation(0, 0);
                backdrop.animation.drawFrame(screenGraphics, 88, 150, false, false, backdrop.frame, 0);
                clipToScreen(screenGraphics);
                screenGraphics.setColor(0, 42, 122);
                screenGraphics.fillRect(0, 0, 176, 59);
                screenGraphics.drawImage(imageTitle, 3, 0, 0);
                screenGraphics.setColor(0xffffff);
                screenGraphics.fillRect(0, 59, 176, 3);
                needsRedraw = false;
            }
            // Within this case menuScreen is 4, so the bar text is labels[72].
            captionIndex = menuScreen % 10;
            if(captionIndex < 9)
            {
                drawBanner(59, labels[68 + captionIndex]);
                clipToScreen(screenGraphics);
            } else
            {
                drawBanner(59, "");
            }
            screenGraphics.setColor(0, 0, 49);
            screenGraphics.fillRect(0, 192, 176, 16);
            drawRightSoftkey(164);
            if(easyMatchUnlocked)
            {
                menuItems = new String[7];
                System.arraycopy(labels, 9, menuItems, 0, 7);
                drawMenuList(menuItems, 80);
                if(downPressed)
                    menuRow = wrapIndex(++menuRow, 7);
                else
                if(upPressed)
                    menuRow = wrapIndex(--menuRow, 7);
                else
                if(actionPressed | firePressed)
                {
                    easyMode = false;
                    mainMenuRow = menuRow;
                    switch(menuRow)
                    {
                    case 0: // '\0'
                        matchType = 0;
                        teamChoiceCount = 38;
                        setMenuScreen(2);
                        break;

                    case 1: // '\001'
                        matchType = 0;
                        teamChoiceCount = 38;
                        easyMode = true;
                        setMenuScreen(2);
                        break;

                    case 2: // '\002'
                        matchType = 1;
                        cupType = 0;
                        setMenuScreen(5);
                        break;

                    case 3: // '\003'
                        matchType = 1;
                        cupType = 1;
                        setMenuScreen(5);
                        break;

                    case 4: // '\004'
                        setMenuScreen(8);
                        break;

                    case 5: // '\005'
                        setMenuScreen(129);
                        scrollTextY = 175;
                        break;

                    case 6: // '\006'
                        stopGame();
                        break;
                    }
                }
                break;
            }
            // Without easyMatchUnlocked, item 1 of labels 9..15 is left out. Every index after it shifts
            // down by one, which is why this switch differs from the seven-item one.
            menuItems = new String[6];
            System.arraycopy(labels, 9, menuItems, 0, 6);
            int itemIndex = 0;
            for(int labelOffset = 0; labelOffset < 7; labelOffset++)
            {
                if(labelOffset == 1)
                    continue;
                menuItems[itemIndex] = labels[9 + labelOffset];
                itemIndex++;
            }

            drawMenuList(menuItems, 80);
            if(downPressed)
                menuRow = wrapIndex(++menuRow, 6);
            else
            if(upPressed)
                menuRow = wrapIndex(--menuRow, 6);
            else
            if(actionPressed | firePressed)
            {
                easyMode = false;
                mainMenuRow = menuRow;
                switch(menuRow)
                {
                case 0: // '\0'
                    matchType = 0;
                    teamChoiceCount = 38;
                    setMenuScreen(2);
                    break;

                case 1: // '\001'
                    matchType = 1;
                    cupType = 0;
                    setMenuScreen(5);
                    break;

                case 2: // '\002'
                    matchType = 1;
                    cupType = 1;
                    setMenuScreen(5);
                    break;

                case 3: // '\003'
                    setMenuScreen(8);
                    break;

                case 4: // '\004'
                    setMenuScreen(129);
                    scrollTextY = 175;
                    break;

                case 5: // '\005'
                    stopGame();
                    break;
                }
            }
            break;
        }

        case 5: // '\005'
            if(screenFrame == 1)
            {
                menuItems = new String[2];
                System.arraycopy(labels, 48, menuItems, 0, 2);
            }
            if(needsRedraw)
            {
                if(cupType == 0)
                    drawScreenFrame(screenGraphics, labels[11], 51, 104, 169, -1, true);
                else
                    drawScreenFrame(screenGraphics, labels[12], 51, 104, 169, -1, false);
                drawPanel(10, 120, 153, 50);
                if(menuRow == 0)
                {
                    clipToScreen(screenGraphics);
                    screenGraphics.setColor(255, 255, 255);
                    screenGraphics.drawString(labels[168], 88, 139, Graphics.TOP | Graphics.HCENTER);
                } else
                if(cupRound == 0)
                {
                    clipToScreen(screenGraphics);
                    screenGraphics.setColor(255, 255, 255);
                    screenGraphics.drawString(labels[169], 88, 139, Graphics.TOP | Graphics.HCENTER);
                } else
                {
                    drawTeamFlag(screenGraphics, 32, 134, cupEntrants[32 * cupType + userCupSlot], true);
                    drawText(screenGraphics, Team.labels[0], 62, 137, false);
                    cupSprite.setAnimation(cupType * 3, 0);
                    cupSprite.animation.drawFrame(screenGraphics, 133, 157, false, false, cupSprite.frame, 0);
                    clipToScreen(screenGraphics);
                    screenGraphics.setColor(66, 113, 148);
                    screenGraphics.fillRect(32, 151, 90, 6);
                    clipToScreen(screenGraphics);
                    screenGraphics.setColor(244, 254, 36);
                    // Progress bar of 86 px spread over 7 rounds. cupRound 3, for example, fills
                    // 36 px.
                    screenGraphics.fillRect(34, 151, (86 * cupRound) / 7, 6);
                }
                drawLeftSoftkey(30);
                drawRightSoftkey(164);
                needsRedraw = false;
            }
            drawMenuList(menuItems, 70);
            drawScreenCaption();
            if(upPressed | downPressed)
            {
                menuRow = 1 - menuRow;
                needsRedraw = true;
            } else
            if(actionPressed | firePressed)
            {
                if(menuRow == 0)
                {
                    setMenuScreen(2);
                    resetTournament();
                    resetTeams();
                } else
                {
                    // continueCup() runs even at cupRound 0; only the move to state 179 requires
                    // cupRound above 0.
                    if(cupRound > 0)
                        setMenuScreen(179);
                    continueCup();
                }
            } else
            if(backPressed)
                setMenuScreen(4);
            break;

        case 6: // '\006'
            drawScreenFrame(screenGraphics, labels[83], 51, 104, 169, -1, true);
            drawScreenCaption();
            drawRightSoftkey(164);
            drawLeftSoftkey(26);
            // cupRound 0..2 are the group match days and show the group table. From cupRound 3 the
            // knockout bracket is shown.
            if(cupRound < 3)
            {
                clipToScreen(screenGraphics);
                screenGraphics.setColor(66, 113, 148);
                screenGraphics.fillRect(0, 73, 176, 20);
                screenGraphics.fillRect(20, 105, 136, 80);
                arrowSprites.setAnimation(8, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 30 - screenFrame % 2, 86, false, false, arrowSprites.frame, 0);
                arrowSprites.setAnimation(7, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 142 + screenFrame % 2, 86, false, false, arrowSprites.frame, 0);
                clipToScreen(screenGraphics);
                screenGraphics.setColor(0xffffff);
                screenGraphics.drawString(labels[170] + (char)(65 + shownGroup), 88, 77, Graphics.TOP | Graphics.HCENTER);
                clipToScreen(screenGraphics);
                screenGraphics.setColor(0xf73000);
                screenGraphics.fillRect(40, 115, 108, 12);
                screenGraphics.setColor(0xffb2a1);
                screenGraphics.fillRect(40, 126, 108, 1);
                screenGraphics.setColor(0xcf2700);
                screenGraphics.fillRect(40, 126, 108, 1);
                for(int stripe = 0; stripe < 4; stripe++)
                {
                    if(stripe % 2 == 0)
                        screenGraphics.setColor(16, 65, 115);
                    else
                        screenGraphics.setColor(66, 113, 148);
                    screenGraphics.fillRect(40, 127 + stripe * 12, 114, 12);
                }

                clipToScreen(screenGraphics);
                screenGraphics.setColor(0, 32, 99);
                for(int gridLine = 0; gridLine < 6; gridLine++)
                    screenGraphics.drawLine(40, 115 + gridLine * 12, 148, 115 + gridLine * 12);

                for(int gridColumn = 0; gridColumn < 7; gridColumn++)
                    if(gridColumn == 6)
                        screenGraphics.drawLine(40 + gridColumn * 18 + 6, 115, 40 + gridColumn * 18 + 6, 175);
                    else
                        screenGraphics.drawLine(40 + gridColumn * 18, 115, 40 + gridColumn * 18, 175);

                for(int headerColumn = 0; headerColumn < 6; headerColumn++)
                    if(headerColumn == 5)
                    {
                        clipToScreen(screenGraphics);
                        screenGraphics.setColor(0xffffff);
                        screenGraphics.drawString(labels[20 + headerColumn], 40 + headerColumn * 18 + 7, 116, 0);
                    } else
                    {
                        drawText(screenGraphics, labels[20 + headerColumn], 40 + headerColumn * 18 + 10, 120, true);
                    }
                byte groupSize = 4;
                byte groupPoints[] = new byte[4];
                byte groupGoalDifference[] = new byte[4];
                for(int groupTeam = 0; groupTeam < groupSize; groupTeam++)
                {
                    // Points are the sum of columns 3, 7 and 11, one per group match day. Goal
                    // difference is summed only over the days already played (playedDay < cupRound), as
                    // goals-for at +2 minus goals-against at +3.
                    groupPoints[groupTeam] = (byte)(cupTable[shownGroup * 4 + groupTeam][3] + cupTable[shownGroup * 4 + groupTeam][7] + cupTable[shownGroup * 4 + groupTeam][11]);
                    for(int playedDay = 0; playedDay < cupRound; playedDay++)
                        groupGoalDifference[groupTeam] += cupTable[shownGroup * 4 + groupTeam][2 + playedDay * 4 + 2] - cupTable[shownGroup * 4 + groupTeam][2 + playedDay * 4 + 3];

                }

                byte groupOrder[] = {
                    0, 1, 2, 3
                };
                // order the group table by points, then by goal difference
                for(int place = 0; place < groupSize; place++)
                {
                    for(int laterPlace = place + 1; laterPlace < groupSize; laterPlace++)
                    {
                        if(groupPoints[place] >= groupPoints[laterPlace] && (groupPoints[place] != groupPoints[laterPlace] || groupGoalDifference[place] >= groupGoalDifference[laterPlace]))
                            continue;
                        byte swapPoints = groupPoints[place];
                        groupPoints[place] = groupPoints[laterPlace];
                        groupPoints[laterPlace] = swapPoints;
                        byte swapGoalDifference = groupGoalDifference[place];
                        groupGoalDifference[place] = groupGoalDifference[laterPlace];
                        groupGoalDifference[laterPlace] = swapGoalDifference;
                        byte swapOrder = groupOrder[place];
                        groupOrder[place] = groupOrder[laterPlace];
                        groupOrder[laterPlace] = swapOrder;
                    }

                }

                for(int tablePosition = 0; tablePosition < groupSize; tablePosition++)
                {
                    if(shownGroup * 4 + groupOrder[tablePosition] != userCupSlot || screenFrame % 10 < 5)
                        drawTeamFlag(screenGraphics, 23, 129 + tablePosition * 12, cupEntrants[32 * cupType + shownGroup * 4 + groupOrder[tablePosition]], true);
                    int teamPoints = cupTable[shownGroup * 4 + groupOrder[tablePosition]][3] + cupTable[shownGroup * 4 + groupOrder[tablePosition]][7] + cupTable[shownGroup * 4 + groupOrder[tablePosition]][11];
                    drawText(screenGraphics, "" + teamPoints, 66, 115 + 12 * (tablePosition + 1) + 4, false);
                    byte wins = 0;
                    byte losses = 0;
                    byte draws = 0;
                    short goalDifference = 0;
                    for(int matchDay = 0; matchDay < 3; matchDay++)
                    {
                        if(cupTable[shownGroup * 4 + groupOrder[tablePosition]][2 + matchDay * 4] == 3)
                            wins++;
                        else
                        if(cupTable[shownGroup * 4 + groupOrder[tablePosition]][2 + matchDay * 4] == 2)
                            draws++;
                        else
                        if(cupTable[shownGroup * 4 + groupOrder[tablePosition]][2 + matchDay * 4] == 1)
                            losses++;
                        if(matchDay < cupRound)
                            goalDifference += cupTable[shownGroup * 4 + groupOrder[tablePosition]][2 + matchDay * 4 + 2] - cupTable[shownGroup * 4 + groupOrder[tablePosition]][2 + matchDay * 4 + 3];
                    }

                    drawText(screenGraphics, "" + (tablePosition + 1), 48, 115 + 12 * (tablePosition + 1) + 4, false);
                    drawText(screenGraphics, "" + wins, 84, 115 + 12 * (tablePosition + 1) + 4, false);
                    drawText(screenGraphics, "" + losses, 102, 115 + 12 * (tablePosition + 1) + 4, false);
                    drawText(screenGraphics, "" + draws, 120, 115 + 12 * (tablePosition + 1) + 4, false);
                    drawText(screenGraphics, "" + goalDifference, 138, 115 + 12 * (tablePosition + 1) + 4, false);
                }

                if(leftPressed)
                    shownGroup = (byte)wrapIndex(--shownGroup, 8 / (1 + cupType));
                else
                if(rightPressed)
                    shownGroup = (byte)wrapIndex(++shownGroup, 8 / (1 + cupType));
            } else
            {
                screenGraphics.setClip(5, 70, 166, 124);
                screenGraphics.clipRect(5, 70, 166, 124);
                drawBracket();
                // scrollSpeed is not cleared on release, so the bracket keeps sliding until
                // bracketX reaches the -75 or 5 limit.
                if(leftPressed || isKeyHeld(64))
                    scrollSpeed = 12;
                else
                if(rightPressed || isKeyHeld(4))
                    scrollSpeed = -12;
            }
            bracketX += scrollSpeed;
            if(bracketX > 5)
                bracketX = 5;
            else
            if(bracketX < -75)
                bracketX = -75;
            if(actionPressed | firePressed)
            {
                setMenuScreen(7);
                playRound();
                scrollTextY = 130;
            } else
            if(backPressed)
                setMenuScreen(4);
            break;

        case 7: // '\007'
            if(fontStrip == null)
                fontStrip = images[3];
            if(needsRedraw)
            {
                if(cupRound == 6)
                    drawScreenFrame(screenGraphics, labels[162].substring(0, 10), 51, 104, 169, -1, false);
                else
                    drawScreenFrame(screenGraphics, labels[162], 51, 104, 169, -1, false);
                needsRedraw = false;
            }
            drawScreenCaption();
            drawRightSoftkey(164);
            listedFixtures = 0;
            drawPanel(20, 75, 136, 100);
            // fixtures holds 4-byte fixtures (home slot, away slot, home goals, away goals). The
            // list ends at the first home byte equal to -1, and at most 16 fixtures are counted.
            for(; listedFixtures < 16 && fixtures[listedFixtures * 4] != -1; listedFixtures++);
            fixtureRowY = scrollTextY;
            for(int fixture = 0; fixture < listedFixtures && screenFrame >= 4; fixture++)
            {
                if(fixture % 2 == 0 && cupRound <= 2)
                {
                    fixtureRowY += 36;
                    if(fixtureRowY + 3 > 100 && fixtureRowY + 3 < 160)
                    {
                        drawText(screenGraphics, labels[170], 67, fixtureRowY + 3, false);
                        screenGraphics.setClip(103, fixtureRowY + 3, 5, 6);
                        // Shows a 5x6 window into fontStrip, chosen by the fixture pair index at
                        // 6 px per step. The clip set just before it limits the draw to that
                        // window.
                        screenGraphics.drawImage(fontStrip, 103, (fixtureRowY - 6 * (10 + fixture / 2)) + 3, 0);
                    }
                }
                if((fixtureRowY += 18) + 3 <= 90 || fixtureRowY + 3 >= 157)
                    continue;
                if(fixtures[fixture * 4] != matchTeams[0] || screenFrame % 10 < 5)
                    drawTeamFlag(screenGraphics, 40, fixtureRowY, cupEntrants[32 * cupType + fixtures[fixture * 4]], false);
                if(fixtures[fixture * 4 + 1] != matchTeams[0] || screenFrame % 10 < 5)
                    drawTeamFlag(screenGraphics, 123, fixtureRowY, cupEntrants[32 * cupType + fixtures[fixture * 4 + 1]], false);
                drawText(screenGraphics, teamCodes[cupEntrants[32 * cupType + fixtures[fixture * 4]]], 60, fixtureRowY + 3, false);
                drawText(screenGraphics, teamCodes[cupEntrants[32 * cupType + fixtures[fixture * 4 + 1]]], 103, fixtureRowY + 3, false);
            }

            scrollTextY--;
            // The list moves up 1 px per frame and restarts at 130 once the estimated height
            // (listedFixtures * 36) has scrolled past y = 100. With 16 fixtures that happens when
            // scrollTextY drops below -476.
            if(scrollTextY + (listedFixtures * 4 * 18) / 2 < 100)
                scrollTextY = 130;
            drawRightSoftkey(164);
            if(actionPressed | firePressed)
                setMenuScreen(189);
            break;

        case 8: // '\b'
        {
            drawScreenFrame(screenGraphics, labels[13], 51, 104, 169, -1, true);
            drawScreenCaption();
            if(menuRow > 1)
                drawRightSoftkey(164);
            drawLeftSoftkey(30);
            clipToScreen(screenGraphics);
            screenGraphics.setColor(66, 113, 148);
            screenGraphics.fillRect(0, 94, 176, 60);
            clipToScreen(screenGraphics);
            screenGraphics.setColor(0xffffff);
            for(int optionRow = 0; optionRow < 3; optionRow++)
                screenGraphics.drawString(labels[31 + optionRow], 27, 101 + optionRow * 17, Graphics.LEFT | Graphics.TOP);

            ball.nextFrame(false);
            ball.animation.drawFrame(screenGraphics, 10, 109 + menuRow * 17, false, false, ball.frame, 0);
            for(int optionRow = 0; optionRow < 2; optionRow++)
            {
                int arrowShift = 0;
                if(optionRow == menuRow)
                    arrowShift = screenFrame % 2;
                arrowSprites.setAnimation(8, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 90 - arrowShift, 110 + optionRow * 17, false, false, arrowSprites.frame, 0);
                arrowSprites.setAnimation(7, 0);
                arrowSprites.animation.drawFrame(screenGraphics, 165 + arrowShift, 110 + optionRow * 17, false, false, arrowSprites.frame, 0);
            }

            clipToScreen(screenGraphics);
            screenGraphics.drawString(labels[46 + soundOff], 127, 101, Graphics.TOP | Graphics.HCENTER);
            screenGraphics.drawString(labels[163] + (controlType + 1), 127, 118, Graphics.TOP | Graphics.HCENTER);
            if(downPressed)
                menuRow = wrapIndex(++menuRow, 3);
            else
            if(upPressed)
                menuRow = wrapIndex(--menuRow, 3);
            else
            if(rightPressed || leftPressed || firePressed)
            {
                // Right, left and the key read into firePressed all toggle the focused option. Row 2
                // has no toggle; confirm on it opens the help text.
                switch(menuRow)
                {
                case 0: // '\0'
                    soundOff = 1 - soundOff;
                    if(soundOff == 1)
                        stopAllSounds();
                    break;

                case 1: // '\001'
                    controlType = 1 - controlType;
                    break;
                }
            }
            if((firePressed || actionPressed) && menuRow == 2)
            {
                setMenuScreen(219);
                scrollTextY = 175;
            } else
            if(backPressed)
            {
                // Settings are saved on leaving. Soldier.rotateControl then follows controlType 1 and
                // keepRunningControl follows value 2.
                storeSettings(true);
                Soldier.rotateControl = controlType == 1;
                Soldier.keepRunningControl = controlType == 2;
                if(matchPaused)
                {
                    setMenuScreen(139);
                    menuRow = 0;
                } else
                {
                    setMenuScreen(4);
                }
            }
            break;
        }

        case 26: // '\032'
            if(screenFrame == 0)
            {
                menuItems = new String[2];
                menuItems[0] = labels[27 + matchType];
                menuItems[1] = labels[26];
            }
            if(needsRedraw)
            {
                drawScreenFrame(screenGraphics, labels[86], 51, 104, 169, -1, true);
                needsRedraw = false;
            }
            drawScreenCaption();
            drawPanel(20, 75, 136, 60);
            if(matchType == 0)
            {
                drawTeamFlag(screenGraphics, 50, 90, matchTeams[0], true);
                drawTeamFlag(screenGraphics, 113, 90, matchTeams[1], true);
            } else
            {
                drawTeamFlag(screenGraphics, 50, 90, cupEntrants[32 * cupType + matchTeams[0]], true);
                drawTeamFlag(screenGraphics, 113, 90, cupEntrants[32 * cupType + matchTeams[1]], true);
            }
            clipToScreen(screenGraphics);
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawString("" + instance.teams[0].goalsScored, 56, 105, Graphics.HCENTER | Graphics.TOP);
            screenGraphics.drawString("" + instance.teams[1].goalsScored, 120, 105, Graphics.HCENTER | Graphics.TOP);
            drawRightSoftkey(164);
            drawMenuList(menuItems, 150);
            if(upPressed | downPressed)
                menuRow = 1 - menuRow;
            if(actionPressed | firePressed)
            {
                if(matchType == 1)
                {
                    if(teams[0].goalsScored > teams[1].goalsScored)
                        cupMatchResult = 3;
                    else
                    if(teams[0].goalsScored == teams[1].goalsScored)
                        cupMatchResult = 2;
                    else
                        cupMatchResult = 1;
                    // Chained assignment: the player's goals-for equal the opponent's
                    // goals-against for this round, and the reverse. Each round uses four bytes
                    // from column 2 + cupRound * 4.
                    cupTable[userCupSlot][2 + cupRound * 4 + 2] = cupTable[opponentSlot][2 + cupRound * 4 + 3] = teams[0].goalsScored;
                    cupTable[userCupSlot][2 + cupRound * 4 + 3] = cupTable[opponentSlot][2 + cupRound * 4 + 2] = teams[1].goalsScored;
                    playRound();
                    // A cup with cupType 1 goes from cupRound 2 straight to 4, so it has
                    // one knockout round less than the 32-team cup.
                    if(cupRound == 2)
                        cupRound += cupType;
                    cupRound++;
                    inFirstHalf = true;
                    // elapsed and inFirstHalf are reset before the other cup results are simulated
                    // for the next round. No simulation runs once cupRound reaches 7.
                    elapsed = 0L;
                    if(cupRound < 7)
                        if(cupType == 0)
                            storeWorldCup(true);
                        else
                            storeSmallCup(true);
                }
                if(menuRow == 0)
                {
                    if(matchType == 1)
                        setMenuScreen(179);
                    else
                    {
                        inFirstHalf = true;
                        elapsed = 0L;
                        setScreenState(22);
                    }
                } else
                {
                    inFirstHalf = true;
                    setMenuScreen(4);
                }
                halfMinutes = chosenHalfMinutes;
            }
            break;

        case 27: // '\033'
            if(fontStrip == null)
                fontStrip = images[3];
            if(needsRedraw)
            {
                drawScreenFrame(screenGraphics, labels[85], 51, 104, 169, -1, true);
                needsRedraw = false;
            }
            drawScreenCaption();
            drawRightSoftkey(29);
            listedFixtures = 0;
            drawPanel(20, 75, 136, 100);
            for(; listedFixtures < 16 && fixtures[listedFixtures * 4] != -1; listedFixtures++);
            fixtureRowY = scrollTextY;
            for(int fixture = 0; fixture < listedFixtures && screenFrame >= 4; fixture++)
            {
                if(fixture % 2 == 0 && cupRound <= 3)
                {
                    fixtureRowY += 36;
                    if(fixtureRowY + 3 > 100 && fixtureRowY + 3 < 160)
                    {
                        drawText(screenGraphics, labels[170], 67, fixtureRowY + 3, false);
                        screenGraphics.setClip(103, fixtureRowY + 3, 5, 6);
                        screenGraphics.drawImage(fontStrip, 103, (fixtureRowY - 6 * (10 + fixture / 2)) + 3, 0);
                    }
                }
                if((fixtureRowY += 18) + 3 <= 90 || fixtureRowY + 3 >= 157)
                    continue;
                if(fixtures[fixture * 4] != matchTeams[0] || screenFrame % 10 < 5)
                    drawTeamFlag(screenGraphics, 40, fixtureRowY, cupEntrants[32 * cupType + fixtures[fixture * 4]], false);
                if(fixtures[fixture * 4 + 1] != matchTeams[0] || screenFrame % 10 < 5)
                    drawTeamFlag(screenGraphics, 123, fixtureRowY, cupEntrants[32 * cupType + fixtures[fixture * 4 + 1]], false);
                drawText(screenGraphics, teamCodes[cupEntrants[32 * cupType + fixtures[fixture * 4]]], 58, fixtureRowY + 3, false);
                drawText(screenGraphics, teamCodes[cupEntrants[32 * cupType + fixtures[fixture * 4 + 1]]], 105, fixtureRowY + 3, false);
                drawText(screenGraphics, "" + fixtures[fixture * 4 + 2], 81, fixtureRowY + 3, false);
                drawText(screenGraphics, "" + fixtures[fixture * 4 + 3], 94, fixtureRowY + 3, false);
            }

            scrollTextY--;
            if(scrollTextY + (listedFixtures * 4 * 18) / 2 < 100)
                scrollTextY = 130;
            drawRightSoftkey(164);
            if(actionPressed | firePressed)
            {
                // cupRound 3 means the group stage has just finished, so the cup banner is shown
                // before the table.
                if(cupRound == 3)
                    setMenuScreen(169);
                else
                    setMenuScreen(6);
            }
            break;

        case 129: 
            if(needsRedraw)
            {
                drawScreenFrame(screenGraphics, labels[14], 51, 104, 169, -1, true);
                drawScreenCaption();
                drawLeftSoftkey(30);
                needsRedraw = false;
            }
            drawPanel(10, 75, 156, 100);
            screenGraphics.setClip(12, 77, 152, 96);
            screenGraphics.clipRect(12, 77, 152, 96);
            screenGraphics.setColor(0xffffff);
            for(int creditLine = 0; creditLine < 53; creditLine++)
                screenGraphics.drawString(labels[91 + creditLine], 88, scrollTextY + creditLine * 15, Graphics.TOP | Graphics.HCENTER);

            scrollTextY--;
            if(scrollTextY + 780 < 70)
                scrollTextY = 175;
            if(backPressed)
                setMenuScreen(4);
            break;

        case 139: 
            drawScreenFrame(screenGraphics, labels[81], 0, 0, 0, 1, true);
            drawScreenCaption();
            drawRightSoftkey(164);
            drawLeftSoftkey(30);
            if(needsRedraw)
            {
                instance.drawPlayfieldAt(screenGraphics, cameraX, cameraY);
                renderScene(screenGraphics);
                screenGraphics.setColor(0, 0, 49);
                screenGraphics.fillRect(0, 192, 176, 16);
                clipToScreen(screenGraphics);
                for(int cellColumn = 0; cellColumn < 88; cellColumn++)
                {
                    // The test reduces to cellColumn % 2 == cellRow % 2 because 176 is even. That gives a
                    // checkerboard of 2x2 black cells over the 176x132 area below y=61, which dims
                    // the frozen match scene behind the menu.
                    for(int cellRow = 0; cellRow < 66; cellRow++)
                        if(((cellColumn + cellRow * 176) % 2) == cellRow % 2)
                        {
                            screenGraphics.setColor(0, 0, 0);
                            screenGraphics.fillRect(cellColumn * 2, 61 + cellRow * 2, 2, 2);
                        }

                }

                needsRedraw = false;
            }
            menuItems = new String[5];
            System.arraycopy(labels, 34, menuItems, 0, 4);
            menuItems[4] = labels[15];
            drawMenuList(menuItems, 80);
            if(downPressed)
                menuRow = wrapIndex(++menuRow, 5);
            else
            if(upPressed)
                menuRow = wrapIndex(--menuRow, 5);
            else
            if(backPressed)
            {
                setScreenState(30);
                matchPaused = false;
            } else
            if(actionPressed | firePressed)
                switch(menuRow)
                {
                case 0: // '\0'
                    setScreenState(30);
                    matchPaused = false;
                    break;

                case 1: // '\001'
                    setMenuScreen(3);
                    break;

                case 2: // '\002'
                    setMenuScreen(8);
                    break;

                case 3: // '\003'
                    setMenuScreen(199);
                    break;

                case 4: // '\004'
                    setMenuScreen(239);
                    break;
                }
            break;

        case 169: 
        {
            clipToScreen(screenGraphics);
            // cupRound 7 lowers the animation index by one, giving 1 or 4 instead of 2 or 5.
            cupSprite.setAnimation(2 + cupType * 3 - cupRound / 7, 0);
            cupSprite.animation.drawFrame(screenGraphics, 88, 150, false, false, cupSprite.frame, 0);
            String cupName;
            if(cupType == 0)
                cupName = labels[167];
            else
                cupName = labels[12];
            if(cupRound != 7)
                drawLargeText(cupName, scrollTextX, 70, false, 0);
            scrollTextX -= 2;
            if(scrollTextX + cupName.length() * 17 < 0)
                scrollTextX = 176;
            if(cupRound == 3)
                drawSmallText(labels[166], 88, 120, 1, 0xff, 0xff, 0);
            else
            if(cupRound == 7)
                drawSmallText(labels[166], 88, 160, 1, 0xff, 0xff, 0);
            // Only cupRound 7, 3 and 0 leave this screen. Any other round keeps the banner
            // scrolling.
            if(firePressed || actionPressed || backPressed || scrollTextX + cupName.length() * 17 < 2)
                if(cupRound == 7)
                {
                    setMenuScreen(4);
                    // The cup is over, so cupRound returns to 0 for the next cup.
                    cupRound = 0;
                } else
                if(cupRound == 3)
                {
                    setMenuScreen(6);
                } else
                if(cupRound == 0)
                {
                    GliSprite.buildTeamPalettes();
                    resetLineups();
                    stopPlayers();
                    setMenuScreen(179);
                }
            break;
        }

        case 179: 
            shownGroup = (byte)(userCupSlot / 4);
            // Matches from the knockout stage on (cupRound above 2) are run with extraTimeAllowed set.
            if(cupRound > 2)
                extraTimeAllowed = true;
            else
                extraTimeAllowed = false;
            // Group opponents for the three match days. For userCupSlot 5 (userCupGroup 1) they are
            // slot 4 on day 0 (pair 0-1), slot 7 on day 1 (5 % 4 = 1, 1 / 2 = 0, so +2), and 4 + 3
            // - 1 = 6 on day 2. Each team meets every other team of its group once.
            if(cupRound == 0)
            {
                if(userCupSlot % 2 == 0)
                    opponentSlot = (byte)(userCupSlot + 1);
                else
                    opponentSlot = (byte)(userCupSlot - 1);
            } else
            if(cupRound == 1)
            {
                if((userCupSlot % 4) / 2 == 0)
                    opponentSlot = (byte)(userCupSlot + 2);
                else
                    opponentSlot = (byte)(userCupSlot - 2);
            } else
            if(cupRound == 2)
            {
                opponentSlot = (byte)(userCupGroup * 4 + 3 - userCupSlot % 4);
            } else
            if(cupRound < 7)
            {
                // Once past the group stage, a result code of 1 from the last match, or eliminatedInGroup,
                // ends the run on the 229 screen instead of drawing another opponent.
                if(eliminatedInGroup || cupMatchResult == 1)
                {
                    setMenuScreen(229);
                    break;
                }
                int slot = 0;
                // The knockout round starting at cupRound 3 is stored in bracketSlots from
                // roundStarts[cupRound - 3] and holds powers[7 - cupRound] slots (16, 8, 4, 2). The
                // opponent is the other half of the even/odd pair that holds userCupSlot.
                for(; slot < powers[7 - cupRound] && bracketSlots[roundStarts[cupRound - 3] + slot] != userCupSlot; slot++);
                if(slot % 2 == 0)
                    opponentSlot = bracketSlots[roundStarts[cupRound - 3] + slot + 1];
                else
                    opponentSlot = bracketSlots[roundStarts[cupRound - 3] + slot - 1];
            } else
            if(cupRound == 7)
            {
                if(cupMatchResult == 1)
                {
                    setMenuScreen(229);
                    break;
                }
                setMenuScreen(169);
                break;
            }
            matchTeams[1] = opponentSlot;
            instance.loadTeamRecord(1, cupEntrants[32 * cupType + opponentSlot]);
            instance.loadTeamPlayers(1);
            GliSprite.buildTeamPalettes();
            resetLineups();
            stopPlayers();
            teams[0].goalsScored = 0;
            teams[1].goalsScored = 0;
            if(cupRound == 0)
            {
                setMenuScreen(6);
            } else
            {
                setMenuScreen(27);
                scrollTextY = 130;
            }
            break;

        case 189: 
        {
            clipToScreen(screenGraphics);
            screenGraphics.setColor(0, 0, 49);
            screenGraphics.fillRect(0, 0, 176, 202);
            String cupName;
            if(cupType == 0)
                cupName = labels[167];
            else
                cupName = labels[12];
            drawLargeText(cupName, scrollTextX, 40, false, 0);
            scrollTextX -= 2;
            if(scrollTextX + cupName.length() * 17 < 0)
                scrollTextX = 176;
            screenGraphics.setColor(181, 195, 231);
            clipToScreen(screenGraphics);
            if(cupRound < 3)
                screenGraphics.drawString(labels[87], 88, 60, Graphics.TOP | Graphics.HCENTER);
            else
            if(cupRound < 6)
                screenGraphics.drawString("1/" + power(2, 6 - cupRound) + " " + labels[88], 88, 60, Graphics.TOP | Graphics.HCENTER);
            else
                screenGraphics.drawString(labels[88], 88, 60, Graphics.TOP | Graphics.HCENTER);
            drawTeamFlag(screenGraphics, 45, 100, cupEntrants[32 * cupType + matchTeams[0]], false);
            drawTeamFlag(screenGraphics, 118, 100, cupEntrants[32 * cupType + matchTeams[1]], false);
            drawText(screenGraphics, Team.labels[0], 51, 120, true);
            drawText(screenGraphics, Team.labels[1], 124, 120, true);
            arrowSprites.setAnimation(9, 0);
            arrowSprites.animation.drawFrame(screenGraphics, 81, 110, false, false, arrowSprites.frame, 0);
            if(rightPressed || firePressed || scrollTextX + labels[11 + cupType].length() * 17 < 2)
                setMenuScreen(1);
            break;
        }

        case 199: 
            if(screenFrame == 1)
            {
                menuItems = new String[2];
                System.arraycopy(labels, 46, menuItems, 0, 2);
            }
            if(needsRedraw)
            {
                instance.drawPlayfieldAt(screenGraphics, cameraX, cameraY);
                renderScene(screenGraphics);
                drawScreenFrame(screenGraphics, labels[37], 0, 0, 0, 1, true);
                drawScreenCaption();
                clipToScreen(screenGraphics);
                for(int cellColumn = 0; cellColumn < 88; cellColumn++)
                {
                    for(int cellRow = 0; cellRow < 66; cellRow++)
                        if(((cellColumn + cellRow * 176) % 2) == cellRow % 2)
                        {
                            screenGraphics.setColor(0, 0, 0);
                            screenGraphics.fillRect(cellColumn * 2, 61 + cellRow * 2, 2, 2);
                        }

                }

                needsRedraw = false;
            }
            drawRightSoftkey(164);
            drawLeftSoftkey(30);
            drawMenuList(menuItems, 80);
            if(upPressed | downPressed)
                menuRow = 1 - menuRow;
            else
            if(actionPressed | firePressed)
            {
                if(menuRow == 0)
                {
                    // Leaving the match resets game state and clears matchPaused, so a later lineup
                    // screen behaves as before a match.
                    resetMatchState();
                    resetTurnState();
                    setMenuScreen(4);
                    matchPaused = false;
                } else
                {
                    setMenuScreen(139);
                }
            } else
            if(backPressed)
                setMenuScreen(139);
            break;

        case 209: 
            drawSplash();
            screenGraphics.setColor(0, 17, 136);
            if(screenFrame % 10 < 5 && screenFrame > 15)
                screenGraphics.drawString(labels[65], 88, 171, Graphics.TOP | Graphics.HCENTER);
            if(anyKeyPressed() && screenFrame > 15)
                setMenuScreen(4);
            break;

        case 219: 
            if(needsRedraw)
            {
                drawScreenFrame(screenGraphics, labels[33], 51, 104, 169, -1, true);
                drawLeftSoftkey(30);
                needsRedraw = false;
            }
            drawPanel(10, 75, 156, 100);
            drawScreenCaption();
            screenGraphics.setClip(12, 77, 152, 96);
            screenGraphics.clipRect(12, 77, 152, 96);
            screenGraphics.setColor(0xffffff);
            for(int helpLine = 0; helpLine < 13; helpLine++)
                screenGraphics.drawString(labels[144 + helpLine], 88, scrollTextY + helpLine * 15, Graphics.TOP | Graphics.HCENTER);

            scrollTextY--;
            if(scrollTextY + 195 < 70)
                scrollTextY = 175;
            if(backPressed)
                setMenuScreen(8);
            break;

        case 229: 
            drawLargeText(labels[157], 88, 100, true, 0);
            if(screenFrame > 50)
                setMenuScreen(4);
            break;

        case 239: // '\u00ef'
            if(screenFrame == 1)
            {
                menuItems = new String[2];
                System.arraycopy(labels, 46, menuItems, 0, 2);
            }
            if(needsRedraw)
            {
                instance.drawPlayfieldAt(screenGraphics, cameraX, cameraY);
                renderScene(screenGraphics);
                drawScreenFrame(screenGraphics, labels[15], 0, 0, 0, 1, true);
                drawScreenCaption();
                clipToScreen(screenGraphics);
                for(int cellColumn = 0; cellColumn < 88; cellColumn++)
                {
                    for(int cellRow = 0; cellRow < 66; cellRow++)
                        if(((cellColumn + cellRow * 176) % 2) == cellRow % 2)
                        {
                            screenGraphics.setColor(0, 0, 0);
                            screenGraphics.fillRect(cellColumn * 2, 61 + cellRow * 2, 2, 2);
                        }

                }

                needsRedraw = false;
            }
            drawRightSoftkey(164);
            drawLeftSoftkey(30);
            drawMenuList(menuItems, 80);
            if(upPressed | downPressed)
                menuRow = 1 - menuRow;
            else
            if(actionPressed | firePressed)
            {
                if(menuRow == 0)
                    stopGame();
                else
                    setMenuScreen(139);
            } else
            if(backPressed)
                setMenuScreen(139);
            break;

        default:
            break;
        }
    }

    public static boolean forceWhistle = false;
    static Image blankImage;
    int stateValue;
    int homeFlagX;
    int awayFlagX;
    int colonX;
    int scoreX[];
    static byte worldCupBuffer[] = new byte[1094];
    static byte smallCupBuffer[] = new byte[582];
    boolean matchOver;
    byte qualifierCount;
    int fixtureCount;
    public int halfDuration;
    public int cursor;
    boolean cupFinished;
    public static Soldier selectedHomePlayer;
    public static Soldier selectedAwayPlayer;

    public void drawScoreboard(final Graphics graphics) {
        if (Game.smallDigitStrip == null) {
            Game.smallDigitStrip = Game.images[2];
        }
        this.homeFlagX = 8;
        this.scoreX[0] = this.homeFlagX + 14;
        if (Game.instance.teams[0].goalsScored < 10) {
            this.colonX = this.scoreX[0] + 8;
        } else {
            this.colonX = this.scoreX[0] + 16;
        }
        this.scoreX[1] = this.colonX + 8;
        if (Game.instance.teams[1].goalsScored < 10) {
            this.awayFlagX = this.scoreX[1] + 8;
        } else {
            this.awayFlagX = this.scoreX[1] + 16;
        }
        if (this.matchType == 0) {
            this.drawTeamFlag(graphics, this.homeFlagX, 4, this.matchTeams[0], false);
            this.drawTeamFlag(graphics, this.awayFlagX, 4, this.matchTeams[1], false);
        } else {
            // Outside matchType 0, matchTeams map through cupEntrants, whose rows of 32 start at
            // cupType * 32.
            this.drawTeamFlag(graphics, this.homeFlagX, 4, Game.cupEntrants[this.cupType * 32 + this.matchTeams[0]], false);
            this.drawTeamFlag(graphics, this.awayFlagX, 4, Game.cupEntrants[this.cupType * 32 + this.matchTeams[1]], false);
        }
        int side = 0;
        while (side < 2) {
            if (Game.instance.teams[side].goalsScored > 9) {
                graphics.setClip(this.scoreX[side], 6, 7, 7);
                graphics.clipRect(this.scoreX[side], 6, 7, 7);
                // smallDigitStrip is a vertical strip of 7-pixel glyphs. Shifting y by digit * 7
                // inside a 7x7 clip shows a single glyph. A score of 12 draws glyphs 1 and 2 in
                // cells 8 px apart.
                graphics.drawImage(Game.smallDigitStrip, this.scoreX[side], 6 - Game.instance.teams[side].goalsScored / 10 * 7, 0);
                graphics.setClip(this.scoreX[side] + 8, 6, 7, 7);
                graphics.clipRect(this.scoreX[side] + 8, 6, 7, 7);
                graphics.drawImage(Game.smallDigitStrip, this.scoreX[side] + 8, 6 - Game.instance.teams[side].goalsScored % 10 * 7, 0);
            } else {
                graphics.setClip(this.scoreX[side], 6, 7, 7);
                graphics.clipRect(this.scoreX[side], 6, 7, 7);
                graphics.drawImage(Game.smallDigitStrip, this.scoreX[side], 6 - Game.instance.teams[side].goalsScored * 7, 0);
            }
            ++side;
        }
        graphics.setClip(this.colonX + 1, 6, 7, 7);
        graphics.clipRect(this.colonX + 1, 6, 7, 7);
        graphics.drawImage(Game.smallDigitStrip, this.colonX + 1, -71, 0);
        for (int i = 0; i < 2; i++) {
            final Soldier selectedPlayer = (Game.instance.teams[i].controlledBy == 0) ? Game.selectedHomePlayer : Game.selectedAwayPlayer;
            graphics.setClip(1 + i * 119, 200, 55, 7);
            graphics.clipRect(1 + i * 119, 200, 55, 7);
            // The panel row is the slot of the selected player matching the team's controlledBy.
            graphics.drawImage(Game.playerNameStrips[i], -1 + i * 119, 200 - selectedPlayer.slot * 7, 0);
        }
        if (Game.playMode != 10 && Game.playMode != 36 && Game.playMode != 40 && Game.playMode != 14 && Game.playMode != 25) {
            graphics.setClip(130, 5, 46, 7);
            graphics.clipRect(130, 5, 46, 7);
            if (!Game.instance.timeUp) {
                if (this.inExtraTime) {
                    drawText(graphics, Game.labels[18], 83, 6, false);
                }
                int digitOffset = 0;
                graphics.setClip(130, 5, 46, 7);
                graphics.clipRect(130, 5, 46, 7);
                for (int j = 0; j < Game.clockDigits.length; ++j) {
                    graphics.drawImage(Game.smallDigitStrip, 130 + digitOffset, 5 - Game.clockDigits[j] * 7, 0);
                    digitOffset += 8;
                }
            } else {
                drawText(graphics, Game.labels[174], 90, 6, false);
            }
        }
    }

    static void storeSettings(boolean save) {
        try {
            if (save) {
                recordStore = RecordStore.openRecordStore("/soccer.sav", true);
                settingsRecord[0] = (byte) soundOff;
                settingsRecord[1] = (byte) controlType;
                recordStore.setRecord(1, settingsRecord, 0, settingsRecord.length);
            } else {
                recordStore = RecordStore.openRecordStore("/soccer.sav", true);
                // First load writes settingsRecord as it stands to create record 1 for later saves.
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, settingsRecord, 0);
                    soundOff = settingsRecord[0];
                    controlType = settingsRecord[1];
                } else {
                    recordStore.addRecord(settingsRecord, 0, settingsRecord.length);
                }
                Soldier.rotateControl = controlType == 1;
                Soldier.keepRunningControl = controlType == 2;
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Copies the 32-team tournament state into the save buffer
    void packWorldCup() {
        // This layout must match unpackWorldCup byte for byte. 0 is cupRound and 1 is userCupSlot.
        // 2-961 hold the 32 rows of 30 bytes, 962-993 bracketSlots and 994-1057 fixtures. 1058-1059
        // hold matchLengthOption and difficultyLevel, and 1060-1091 hold cupEntrants[0..31]. 1092 is eliminatedInGroup and
        // 1093 is cupMatchResult, 1094 bytes in all.
        worldCupBuffer[0] = cupRound;
        worldCupBuffer[1] = userCupSlot;
        for (int i = 0; i < 32; i++) {
            System.arraycopy(cupTable[i], 0, worldCupBuffer, 2 + i * 30, 30);
        }
        System.arraycopy(bracketSlots, 0, worldCupBuffer, 962, 32);
        System.arraycopy(fixtures, 0, worldCupBuffer, 994, 64);
        worldCupBuffer[1058] = (byte) matchLengthOption;
        worldCupBuffer[1059] = (byte) difficultyLevel;
        for (int i = 0; i < 32; i++) {
            worldCupBuffer[1060 + i] = cupEntrants[i];
        }
        if (eliminatedInGroup) {
            worldCupBuffer[1092] = 1;
        } else {
            worldCupBuffer[1092] = 0;
        }
        worldCupBuffer[1093] = cupMatchResult;
    }

    void unpackWorldCup() {
        cupRound = worldCupBuffer[0];
        userCupSlot = worldCupBuffer[1];
        for (int i = 0; i < 32; i++) {
            System.arraycopy(worldCupBuffer, 2 + i * 30, cupTable[i], 0, 30);
        }
        System.arraycopy(worldCupBuffer, 962, bracketSlots, 0, 32);
        System.arraycopy(worldCupBuffer, 994, fixtures, 0, 64);
        matchLengthOption = worldCupBuffer[1058];
        difficultyLevel = worldCupBuffer[1059];
        for (int i = 0; i < 32; i++) {
            cupEntrants[i] = worldCupBuffer[1060 + i];
        }
        eliminatedInGroup = worldCupBuffer[1092] == 1;
        cupMatchResult = worldCupBuffer[1093];
    }

    void storeWorldCup(boolean save) {
        try {
            if (save) {
                recordStore = RecordStore.openRecordStore("/wc.sav", true);
                packWorldCup();
                recordStore.setRecord(1, worldCupBuffer, 0, worldCupBuffer.length);
            } else {
                recordStore = RecordStore.openRecordStore("/wc.sav", true);
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, worldCupBuffer, 0);
                    unpackWorldCup();
                } else {
                    packWorldCup();
                    recordStore.addRecord(worldCupBuffer, 0, worldCupBuffer.length);
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Copies the 16-team tournament state into the save buffer
    void packSmallCup() {
        // Same order with only 16 rows. 482-497 hold bracketSlots[16..31] and 498-561 fixtures.
        // 562-563 hold matchLengthOption and difficultyLevel, and 564-579 hold cupEntrants[32..47]. 580 and 581
        // complete the 582 bytes.
        smallCupBuffer[0] = cupRound;
        smallCupBuffer[1] = userCupSlot;
        for (int i = 0; i < 16; i++) {
            System.arraycopy(cupTable[i], 0, smallCupBuffer, 2 + i * 30, 30);
        }
        System.arraycopy(bracketSlots, 16, smallCupBuffer, 482, 16);
        System.arraycopy(fixtures, 0, smallCupBuffer, 498, 64);
        smallCupBuffer[562] = (byte) matchLengthOption;
        smallCupBuffer[563] = (byte) difficultyLevel;
        for (int i = 0; i < 16; i++) {
            smallCupBuffer[564 + i] = cupEntrants[32 + i];
        }
        if (eliminatedInGroup) {
            smallCupBuffer[580] = 1;
        } else {
            smallCupBuffer[580] = 0;
        }
        smallCupBuffer[581] = cupMatchResult;
    }

    void unpackSmallCup() {
        cupRound = smallCupBuffer[0];
        userCupSlot = smallCupBuffer[1];
        for (int i = 0; i < 16; i++) {
            System.arraycopy(smallCupBuffer, 2 + i * 30, cupTable[i], 0, 30);
        }
        System.arraycopy(smallCupBuffer, 482, bracketSlots, 16, 16);
        System.arraycopy(smallCupBuffer, 498, fixtures, 0, 64);
        matchLengthOption = smallCupBuffer[562];
        difficultyLevel = smallCupBuffer[563];
        for (int i = 0; i < 16; i++) {
            cupEntrants[32 + i] = smallCupBuffer[564 + i];
        }
        eliminatedInGroup = smallCupBuffer[580] == 1;
        cupMatchResult = smallCupBuffer[581];
    }

    void storeSmallCup(boolean save) {
        try {
            if (save) {
                recordStore = RecordStore.openRecordStore("/uc.sav", true);
                packSmallCup();
                recordStore.setRecord(1, smallCupBuffer, 0, smallCupBuffer.length);
            } else {
                recordStore = RecordStore.openRecordStore("/uc.sav", true);
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, smallCupBuffer, 0);
                    unpackSmallCup();
                } else {
                    packSmallCup();
                    recordStore.addRecord(smallCupBuffer, 0, smallCupBuffer.length);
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
        // fixtures holds four bytes per fixture: home, away, home goals, away goals. Its 64 bytes
        // fit 16 fixtures. With the player's side at home, the two teams' goalsScored fill the
        // goal slots and cupMatchResult is returned unchanged.
        if (home == userCupSlot) {
            fixtures[fixtureCount * 4] = (byte) home;
            fixtures[fixtureCount * 4 + 1] = (byte) away;
            fixtures[fixtureCount * 4 + 2] = teams[0].goalsScored;
            fixtures[fixtureCount * 4 + 3] = teams[1].goalsScored;
            fixtureCount++;
            return cupMatchResult;
        }
        // With the player's side away, the goals swap slots and the result is flipped with 4
        // - x, which turns 3 into 1 and keeps 2.
        if (away == userCupSlot) {
            fixtures[fixtureCount * 4 + 1] = (byte) away;
            fixtures[fixtureCount * 4] = (byte) home;
            fixtures[fixtureCount * 4 + 3] = teams[0].goalsScored;
            fixtures[fixtureCount * 4 + 2] = teams[1].goalsScored;
            fixtureCount++;
            return (byte) (4 - cupMatchResult);
        }
        int[] strengths = new int[2];
        strengths[0] = cupTable[home][0];
        strengths[1] = cupTable[away][0];
        int average = (strengths[0] + strengths[1]) / 2;
        int strongerIndex = strengths[0] >= strengths[1] ? 0 : 1;
        int stronger = strengths[strongerIndex];
        int weaker = strengths[1 - strongerIndex];
        int margin = (stronger - average) / 10;
        if (margin == 0) {
            margin = 1;
        }
        randomRange(-2, 2);
        int strongGoals = margin + randomRange(-2, 2);
        if (strongGoals < 0) {
            strongGoals = 0;
        }
        int weakGoals = randomRange(0, 2);
        // From cupRound 3 on, a level score gives the stronger side one more goal, so simulated
        // knockout matches never draw.
        if (cupRound > 2 && weakGoals == strongGoals) {
            strongGoals++;
        }
        if (strongerIndex == 0) {
            cupTable[home][2 + cupRound * 4 + 2] = cupTable[away][2 + cupRound * 4 + 3] = (byte) strongGoals;
            cupTable[home][2 + cupRound * 4 + 3] = cupTable[away][2 + cupRound * 4 + 2] = (byte) weakGoals;
            fixtures[fixtureCount * 4] = (byte) home;
            fixtures[fixtureCount * 4 + 1] = (byte) away;
            fixtures[fixtureCount * 4 + 2] = (byte) strongGoals;
            fixtures[fixtureCount * 4 + 3] = (byte) weakGoals;
            fixtureCount++;
            if (strongGoals > weakGoals) {
                return 3;
            }
            if (strongGoals == weakGoals) {
                return 2;
            }
            return 1;
        }
        cupTable[away][2 + cupRound * 4 + 2] = cupTable[home][2 + cupRound * 4 + 3] = (byte) strongGoals;
        cupTable[away][2 + cupRound * 4 + 3] = cupTable[home][2 + cupRound * 4 + 2] = (byte) weakGoals;
        fixtures[fixtureCount * 4] = (byte) home;
        fixtures[fixtureCount * 4 + 1] = (byte) away;
        fixtures[fixtureCount * 4 + 2] = (byte) weakGoals;
        fixtures[fixtureCount * 4 + 3] = (byte) strongGoals;
        fixtureCount++;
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
        fixtureCount = 0;
        for (int i = 0; i < 64; i++) {
            fixtures[i] = -1;
        }
        if (cupRound < 3) {
            // Group of four at base group * 4: round 0 plays 0-1 and 2-3, round 1 plays 0-2 and 1-3,
            // round 2 plays 0-3 and 1-2. The three rounds cover all six pairings.
            for (int group = 0; group < qualifierCount / 2; group++) {
                byte result1 = playMatch(group * 4, group * 4 + cupRound + 1, true);
                cupTable[group * 4][2 + 4 * cupRound] = result1;
                cupTable[group * 4 + cupRound + 1][2 + 4 * cupRound] = (byte) (4 - result1);
                byte result2 = playMatch(group * 4 + (4 - cupRound) / 2, group * 4 + 3 - cupRound / 2, true);
                cupTable[group * 4 + (4 - cupRound) / 2][2 + 4 * cupRound] = result2;
                cupTable[group * 4 + 3 - cupRound / 2][2 + 4 * cupRound] = (byte) (4 - result2);
            }
            // qualifierCount * 2 teams sit in qualifierCount / 2 groups, e.g. 16 gives 32 teams in 8 groups.
            for (int team = 0; team < qualifierCount * 2; team++) {
                cupTable[team][1] = cupRound;
                if (cupTable[team][2 + cupRound * 4] == 3) {
                    cupTable[team][2 + cupRound * 4 + 1] = 3;
                } else {
                    cupTable[team][2 + cupRound * 4 + 1] = (byte) (cupTable[team][2 + cupRound * 4] - 1);
                }
            }
            if (cupRound == 2) {
                for (int group = 0; group < qualifierCount / 2; group++) {
                    byte[] points = new byte[4];
                    byte[] goalDiff = new byte[4];
                    for (int member = 0; member < 4; member++) {
                        points[member] = (byte) (cupTable[group * 4 + member][3] + cupTable[group * 4 + member][7] + cupTable[group * 4 + member][11]);
                        for (int matchDay = 0; matchDay < 3; matchDay++) {
                            goalDiff[member] += cupTable[group * 4 + member][2 + matchDay * 4 + 2] - cupTable[group * 4 + member][2 + matchDay * 4 + 3];
                        }
                    }
                    // Rank the group by points, then goal difference
                    byte[] order = {0, 1, 2, 3};
                    for (int position = 0; position < 4; position++) {
                        for (int candidate = position + 1; candidate < 4; candidate++) {
                            if (points[position] < points[candidate] || points[position] == points[candidate] && goalDiff[position] < goalDiff[candidate]) {
                                byte swapPoints = points[position];
                                points[position] = points[candidate];
                                points[candidate] = swapPoints;
                                byte swapDiff = goalDiff[position];
                                goalDiff[position] = goalDiff[candidate];
                                goalDiff[candidate] = swapDiff;
                                byte swapOrder = order[position];
                                order[position] = order[candidate];
                                order[candidate] = swapOrder;
                            }
                        }
                    }
                    bracketSlots[16 * cupType + group * 2] = (byte) (order[0] + group * 4);
                    bracketSlots[16 * cupType + group * 2 + 1] = (byte) (order[1] + group * 4);
                    // eliminatedInGroup changes only for the group holding userCupSlot. It is true when
                    // that team finished third or fourth.
                    if (group * 4 <= userCupSlot && userCupSlot <= group * 4 + 3) {
                        if (order[0] + group * 4 != userCupSlot && order[1] + group * 4 != userCupSlot) {
                            eliminatedInGroup = true;
                        } else {
                            eliminatedInGroup = false;
                        }
                    }
                }
                // Cross the runners-up between group pairs for the first knockout round
                for (int pair = 0; pair < qualifierCount / 4; pair++) {
                    // With qualifierCount = 16 this swaps slot 1 with slot 9, slot 3 with slot 11, and so
                    // on. Knockout pairs are then adjacent slots.
                    byte swapSlot = bracketSlots[16 * cupType + pair * 2 + 1];
                    bracketSlots[16 * cupType + pair * 2 + 1] = bracketSlots[16 * cupType + pair * 2 + qualifierCount / 2 + 1];
                    bracketSlots[16 * cupType + pair * 2 + qualifierCount / 2 + 1] = swapSlot;
                }
                return;
            }
            return;
        }
        if (cupRound < 7) {
            // Rounds 3 to 6 play 8, 4, 2 and 1 matches. roundStarts[cupRound - 3] is where this
            // round's slots start, and roundStarts[cupRound - 2] where the winners go.
            for (int fixture = 0; fixture < power(2, 6 - cupRound); fixture++) {
                if (playMatch(bracketSlots[roundStarts[cupRound - 3] + fixture * 2], bracketSlots[roundStarts[cupRound - 3] + fixture * 2 + 1], true) == 3) {
                    bracketSlots[roundStarts[cupRound - 2] + fixture] = bracketSlots[roundStarts[cupRound - 3] + fixture * 2];
                } else {
                    bracketSlots[roundStarts[cupRound - 2] + fixture] = bracketSlots[roundStarts[cupRound - 3] + fixture * 2 + 1];
                }
            }
            return;
        }
    }

    int power(int base, int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= base;
        }
        return result;
    }

    void resetTournament() {
        cupRound = 0;
        // All 32 rows and bracketSlots 0-31 are cleared whichever cup is played.
        for (int team = 0; team < 32; team++) {
            for (int column = 0; column < 30; column++) {
                cupTable[team][column] = 0;
            }
            bracketSlots[team] = -1;
        }
    }

    void loadImages() {
        flagStrip = images[1];
        smallDigitStrip = images[2];
        fontStrip = images[3];
        largeFontStrip = images[6];
        smallFontStrip = images[7];
        bubbleImage = images[8];
        largeDigitStrip = images[9];
        imageTitle = GliSprite.loadImage("menu_title.png");
        imageSplash = GliSprite.loadImage("splash.png");
    }

    void resetMatchClock() {
        inFirstHalf = true;
        inExtraTime = false;
        timeUp = false;
        halfDuration = chosenHalfMinutes;
    }

    // Updates the on-screen clock and handles the end of each half
    void updateMatchClock() {
        // Zero would make halfDuration zero and the clock arithmetic divide by zero.
        if (halfMinutes == 0) {
            halfMinutes = 1;
        }
        halfDuration = halfMinutes * 60000;
        if (blinkTick % 4 == 0) {
            int offset = inFirstHalf ? 0 : inExtraTime ? 15 : 45;
            int divisor = inExtraTime ? 3 : 1;
            // elapsed * 2700 / halfDuration scales a half to 2700 clock seconds (45:00). With
            // halfMinutes 1 and elapsed 30000 this is 30000 * 2700 / 60000 = 1350, shown as 22:30
            // in the first half. After the first half, 45 is added to the minutes; while inExtraTime, 15
            // is added and the rate is divided by 3. elapsed is cast to int before multiplying, so
            // the product overflows once elapsed passes about 795000.
            clockDigits[0] = ((int) elapsed * 2700 / divisor / halfDuration / 60 + offset) / 10;
            clockDigits[1] = ((int) elapsed * 2700 / divisor / halfDuration / 60 + offset) % 10;
            clockDigits[2] = 10;
            clockDigits[3] = (int) elapsed * 2700 / divisor / halfDuration % 60 / 10;
            clockDigits[4] = (int) elapsed * 2700 / divisor / halfDuration % 60 % 10;
        }
        if (elapsed > halfDuration) {
            timeUp = true;
        } else {
            timeUp = false;
        }
        int partnerIdle = Vehicle.ballOwner != null && !Vehicle.ballOwner.isBusy() ? 1 : 0;
        int ballLoose = Vehicle.ballOwner == null && Vehicle.ballState != 2 && ball.getPossessionKind() == 0 && (ball.posX < 51200 || ball.posX > 51200)
                && (ball.posY > 38400 || ball.posY < 227840) ? 1 : 0;
        if (!penaltyShootout && timeUp && playMode == 4 && (partnerIdle != 0 || ballLoose != 0 || easyMode)) {
            if (inFirstHalf) {
                playSoundChecked(11);
            } else {
                playSoundChecked(10);
            }
            instance.elapsed = 0L;
            if (inFirstHalf) {
                matchOver = false;
                instance.inFirstHalf = false;
            } else if (!extraTimeAllowed) {
                matchOver = true;
            } else if (instance.teams[0].goalsScored != instance.teams[1].goalsScored) {
                matchOver = true;
            } else if (instance.teams[0].goalsScored == instance.teams[1].goalsScored && !inExtraTime) {
                // Level after the second half, extra time runs a third of the length, e.g.
                // halfMinutes 3 becomes 1. 1 or 2 becomes 0, which the next call resets
                // to 1.
                halfMinutes /= 3;
                inExtraTime = true;
                matchOver = false;
                instance.inFirstHalf = true;
            } else if (instance.teams[0].goalsScored == instance.teams[1].goalsScored && inExtraTime) {
                penaltyShootout = true;
            }
            if (!matchOver) {
                setPlayMode((byte) 1);
                halftimeTimer = 0;
            } else {
                setPlayMode((byte) 11);
                endTimer = 0;
                inExtraTime = false;
            }
        }
    }

    void runOutClock() {
        for (int i = 1; i < 11; i++) {
            homeLineup[i].stuck = false;
            awayLineup[i].stuck = false;
        }
        inFirstHalf = false;
        // Ten seconds past the half length makes the next updateMatchClock see timeUp. With
        // inFirstHalf false, that ends the second half.
        elapsed = halfMinutes * 60000 + 10000;
    }

    static {
        Game.blankImage = Image.createImage(8, 8);
        Game.debugDraw = false;
        Game.painting = false;
        Game.nameTableOffset = 0;
        Game.penaltyShootout = false;
        Game.homeLineup = new Soldier[11];
        Game.awayLineup = new Soldier[11];
    }
   final boolean fullScreen;
   int scrollOffset;
   int editIndex;
   int editRow;
   int editColumn;
   int optionIndex;
   public int gameMode;
   int glyphIndex;
   int textX;
   int textY;
   int[] teamSides;
   int controlMode;
   int matchTime;
   int halfIndex;
   int scoreLeft;
   int scoreRight;
   String[] entryTexts;
   int lineSpacing;
   int textAreaY;
   int viewLimit;
   int firstEntry;
   int entryCursor;
   int blinkState;
   int grayColor;
   int pauseTimer;
   boolean soundEnabled;
   int[] goals;
   byte[][] nameTable;
   byte[] nameLengths;
   byte nameRow;
   byte nameColumn;
   byte nameChar;
   byte nameMode;
   boolean nameEditing;
   byte keyCode;
   boolean keyHeld;
   byte inputDirection;
   byte maxNameLength;
   int menuY;
   int keyBufferLength;
   byte[] roundOffsets;
   boolean cupMode;
   public int matchLength;
   public boolean vibrationEnabled;
   int skillLevel;
   public int teamIndex;
   public int opponentIndex;
   long startTime;
   static int currentScene;
   static int loadedScene;
   String dataPath;
   static Image playfieldBuffer;
   static Graphics playfieldGraphics;
   public static int fieldWidth;
   public static int fieldHeight;
   public static int tileWidth;
   public static int tileHeight;
   public static int tileSheetId;
   static boolean bufferNeedsRedraw;
   int tileSheetColumns;
   int bufferedLeft;
   int bufferedRight;
   int bufferedTop;
   int bufferedBottom;
   int bufferWidth;
   int bufferHeight;
   static Graphics flagPageGraphics = null;
   int loadStep;
   int[] statValues;
   boolean loadingDone;
   public byte[][] lineups;
   static long currentTime = 0L;
   static long resumeTime = 0L;
   static boolean timerPaused = false;
   private static int pauseCount = 0;
   public int kickoffTeam;
   public int homeScore;
   public int awayScore;
   boolean firstHalf;
   public static int farLeftCornerX;

   public Game() {
      fullScreen = true;
      menuSelection = 0;
      matchType = 0;
      cupType = 0;
      menuTop = 0;
      difficultyLevel = 2;
      scrollOffset = 0;
      matchLengthOption = 0;
      cursorY = 0;
      editIndex = 0;
      editRow = 0;
      editColumn = 0;
      optionIndex = 0;
      gameMode = 0;
      charWidths = new byte[]{4, 1, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 1, 3, 4, 3, 4, 4, 4, 4, 4, 4, 4, 3, 4, 4,
            4, 4, 3, 4, 2, 2, 2, 2, 4, 4, 4};
      subState = 0;
      largeCharWidths = new byte[]{17, 16, 15, 16, 14, 14, 16, 16, 8, 14, 16, 13, 17, 17, 16, 15, 16, 16, 15, 14, 16, 17, 17, 16,
            16, 15, 8, 16, 8, 10, 15, 17, 16, 16};
      glyphIndex = 0;
      smallCharWidths = new byte[]{7, 7, 6, 7, 6, 6, 7, 7, 2, 5, 7, 6, 8, 7, 7, 7, 7, 7, 7, 6, 7, 6, 8, 6, 6, 7, 4, 7, 7, 7, 2};
      textX = 0;
      textY = 0;
      matchTeams = new int[]{0, 1};
      selectedTeam = 0;
      controlMode = 1;
      matchTime = 0;
      halfIndex = 0;
      scoreLeft = 0;
      scoreRight = 0;
      teamCodes = new String[38];
      bracketX = 5;
      bracketY = 70;
      scrollY = 0;
      scrollX = 0;
      scrollTextX = 176;
      scrollTextY = 177;
      firstEntry = 0;
      teamChoiceCount = 38;
      entryCursor = 0;
      blinkState = 0;
      animFrame = 0;
      grayColor = 8421504;
      pauseTimer = 0;
      needsRedraw = true;
      scoreX = new int[2];
      cupTable = new byte[32][30];
      bracketSlots = new byte[32];
      nameRow = 0;
      nameColumn = 0;
      nameChar = 0;
      nameMode = 0;
      nameEditing = false;
      keyCode = 0;
      keyHeld = false;
      inputDirection = 0;
      qualifierCount = 16;
      menuY = 70;
      fixtures = new byte[64];
      keyBufferLength = 0;
      roundStarts = new byte[]{0, 16, 24, 28, 30};
      cupMode = false;
      halfMinutes = 3;
      inExtraTime = false;
      inFirstHalf = true;
      chosenHalfMinutes = 5;
      teamIndex = 0;
      opponentIndex = 1;
      startTime = 0L;
      dataPath = "/o.bin";
      loadStep = 0;
      bubbleX = new int[5];
      loadingDone = false;
      statusText = "";
      formations = new byte[2][11];
      kickoffTeam = 0;
      teams = new Team[2];
      homeScore = 0;
      awayScore = 0;
      firstHalf = true;
      canvasHidden = false;
      // The static instance is replaced by the newest Game.
      instance = this;
      setScreenState(10);
   }

   public static void setScreenState(int state) {
      screenState = state;
      resumeTime = currentTime;
      blinkTick = 0;
   }

   static void loadTileImages() {
      GliSprite.clearImageCache();
      mapTilesX = 29;
      mapTilesY = 34;
      Vehicle.project(0, 153600, 0);
      baseHeight = Vehicle.projX;
      Vehicle.project(0, 0, 0);
      farLeftCornerX = Vehicle.projX;
      loadedScene = -1;
   }

   public static void clipToScreen(Graphics graphics) {
      graphics.setClip(0, 0, 176, 208);
      graphics.clipRect(0, 0, 176, 208);
   }

   public static int readResource(String path, byte[] buffer) {
      try {
         InputStream stream = path.getClass().getResourceAsStream(path);

         int count;
         for(count = 0; count < buffer.length; ++count) {
            buffer[count] = (byte)stream.read();
         }

         stream.close();
         return count;
      } catch (Exception e) {
         return -1;
      }
   }

   public static final short readShort(byte[] data, int offset) {
      short high = data[offset++];
      if(high < 0) {
         high += 256;
      }

      short value = (short)((short)(high << 8) + data[offset]);
      if(data[offset] < 0) {
         value += 256;
      }

      return value;
   }

   static int readUnsignedShort(InputStream stream) {
      try {
         for(int i = 0; i < 2; ++i) {
            intBuffer[i] = (byte)stream.read();
         }

         return readShort(intBuffer, 0);
      } catch (Exception e) {
         return -1;
      }
   }

   static int readUnsignedByte(InputStream stream) {
      try {
         int value = (byte)stream.read();
         if(value < 0) {
            value += 256;
         }

         return value;
      } catch (Exception e) {
         return -1;
      }
   }

   static final int readInt(byte[] data, int offset) {
      int value = 0;
      int i = 0;

      while(i < 4) {
         value = (value << 8) + data[offset];
         if(data[offset] < 0) {
            value += 256;
         }

         ++i;
         ++offset;
      }

      return value;
   }

   static int readIntBigEndian(byte[] data, int offset) {
      return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }

   static int readFully(InputStream stream, byte[] buffer, int offset, int length) {
      try {
         for(int i = 0; i < length; ++i) {
            buffer[offset + i] = (byte)stream.read();
         }

         return length;
      } catch (Exception e) {
         e.printStackTrace();
         return -1;
      }
   }

   static int readIntHeader(InputStream stream) {
      try {
         for(int i = 0; i < 4; ++i) {
            intBuffer[i] = (byte)stream.read();
         }

         return readInt(intBuffer, 0);
      } catch (Exception e) {
         e.printStackTrace();
         return -1;
      }
   }

   // Each section's running position is checked against the offset table at the start of the data file.
   void loadGameData() {
      try {
         int position = 0;
         if(dataStream == null) {
            System.gc();
            dataStream = new DataInputStream(this.dataPath.getClass().getResourceAsStream(this.dataPath));
         }

         int sectionCount = readUnsignedShort(dataStream);
         position += 2;
         byte[] offsets = new byte[sectionCount * 4];
         readFully(dataStream, offsets, 0, offsets.length);
         int afterTable = position + offsets.length;
         int headerSize = 2 + sectionCount * 4;
         if(labels == null) {
            System.gc();
            this.readStringTable(dataStream);
         }

         int stringsEnd = afterTable + readIntBigEndian(offsets, 0);
         if(stringsEnd != readIntBigEndian(offsets, 0) + headerSize) {
            throw new Exception("error string size");
         }

         System.gc();
         playfieldOffset = stringsEnd;
         int playfieldEnd = stringsEnd + this.readPlayfield(dataStream, 0);
         if(playfieldEnd != readIntBigEndian(offsets, 4) + headerSize) {
            throw new Exception("error playfield size");
         }

         System.gc();
         int sceneEnd = playfieldEnd + this.readScene(dataStream);
         if(sceneEnd != readIntBigEndian(offsets, 8) + headerSize) {
            throw new Exception("error scene size");
         }

         if(loadedScene != currentScene) {
            System.gc();
            this.readAnimations(dataStream);
         }

         if(sceneEnd + (readIntBigEndian(offsets, 12) - readIntBigEndian(offsets, 8)) != readIntBigEndian(offsets, 12) + headerSize) {
            throw new Exception("error animation size");
         }

         loadedScene = currentScene;
         System.gc();
      } catch (Exception e) {
      }

   }

   int readStringTable(DataInputStream stream) {
      try {
         int position = 0;
         int count = readUnsignedShort(stream);
         position += 2;
         int size = position + count * 4;
         stream.skip(count * 4);
         if(labels == null) {
            labels = new String[count];
         }

         for(int i = 0; i < count; ++i) {
            labels[i] = stream.readUTF();
            size += 2 + labels[i].length();
         }

         labels[96] = new StringBuffer().append(labels[96]).append(RealFootball.instance.getAppProperty("MIDlet-Version")).toString();
         return size;
      } catch (Exception e) {
         return 0;
      }
   }

   int readPlayfield(DataInputStream stream, int index) {
      try {
         int position = 0;
         int count = readUnsignedShort(stream);
         position += 2;
         byte[] offsets = new byte[count * 4];
         readFully(stream, offsets, 0, offsets.length);
         int afterTable = position + offsets.length;
         if(index >= count || index < 0) {
            index = 0;
         }

         int start;
         if(index > 0) {
            start = readIntBigEndian(offsets, (index - 1) * 4);
         } else {
            start = 0;
         }

         int length = readIntBigEndian(offsets, index * 4) - start;
         int size = afterTable + start;
         stream.skip(start);
         int rest = readIntBigEndian(offsets, (count - 1) * 4) - length - start;
         tileSheetId = readUnsignedShort(stream);
         size += 2;
         fieldWidth = readUnsignedShort(stream);
         size += 2;
         fieldHeight = readUnsignedShort(stream);
         size += 2;
         tileWidth = readUnsignedShort(stream);
         size += 2;
         tileHeight = readUnsignedShort(stream);
         size += 2;
         length -= 10;
         playfieldTiles = new byte[length];
         readFully(stream, playfieldTiles, 0, length);
         int total = size + length + rest;
         stream.skip(rest);
         return total;
      } catch (Exception e) {
         return 0;
      }
   }

   int readScene(DataInputStream stream) {
      try {
         int position = 0;
         int count = readUnsignedShort(stream);
         position += 2;
         byte[] offsets = new byte[count * 4];
         readFully(stream, offsets, 0, offsets.length);
         int afterTable = position + offsets.length;
         int start;
         if(currentScene > 0) {
            start = readIntBigEndian(offsets, (currentScene - 1) * 4);
         } else {
            start = 0;
         }

         int length = readIntBigEndian(offsets, currentScene * 4) - start;
         int size = afterTable + start;
         stream.skip(start);
         size += this.loadActors(stream, length);
         int rest = readIntBigEndian(offsets, (count - 1) * 4) - length - start;
         size += rest;
         stream.skip(rest);
         return size;
      } catch (Exception e) {
         return 0;
      }
   }

   int readAnimations(DataInputStream stream) {
      try {
         int size = 0;
         int count = readUnsignedShort(stream);
         size += 2;
         animations = new GliSprite[count];

         for(int i = 0; i < count; ++i) {
            readUnsignedShort(stream);
            size += 2;
            GliSprite sprite = new GliSprite();
            animations[i] = sprite;

            try {
               size += sprite.read(stream);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         return size;
      } catch (Exception e) {
         return 0;
      }
   }

   void unloadScene() {
      loadedScene = -1;
      playfieldTiles = null;
      this.unloadActors();
      tileSheet = null;
   }

   // The off-screen buffer wraps around, so the visible area is copied in up to four pieces.
   void drawPlayfieldAt(Graphics graphics, int x, int y) {
      int left = x >> 3;
      int right = left + 22 + 1;
      int top = y >> 3;
      int bottom = top + 26 + 1;
      // bufferNeedsRedraw forces a redraw of the whole visible tile range. Afterwards only newly exposed
      // columns or rows are drawn as the view scrolls.
      if(bufferNeedsRedraw) {
         bufferNeedsRedraw = false;
         this.drawTileRange(left, top, right, bottom);
         this.bufferedLeft = left;
         this.bufferedTop = top;
         this.bufferedRight = right;
         this.bufferedBottom = bottom;
      }

      if(this.bufferedLeft != left) {
         int from;
         int to;
         if(this.bufferedLeft < left) {
            from = this.bufferedRight + 1;
            to = right;
         } else {
            from = left;
            to = this.bufferedLeft - 1;
         }

         this.drawTileRange(from, top, to, bottom);
         this.bufferedLeft = left;
         this.bufferedRight = right;
      }

      if(this.bufferedTop != top) {
         int from;
         int to;
         if(this.bufferedTop < top) {
            from = this.bufferedBottom + 1;
            to = bottom;
         } else {
            from = top;
            to = this.bufferedTop - 1;
         }

         this.drawTileRange(left, from, right, to);
         this.bufferedTop = top;
         this.bufferedBottom = bottom;
      }

      int startX = x % this.bufferWidth;
      int startY = y % this.bufferHeight;
      int endX = (x + 176) % this.bufferWidth;
      int endY = (y + 208) % this.bufferHeight;
      if(endX > startX) {
         if(endY > startY) {
            this.drawClippedImage(graphics, startX, startY, 176, 208, 0, 0);
         } else {
            this.drawClippedImage(graphics, startX, startY, 176, 208 - endY, 0, 0);
            this.drawClippedImage(graphics, startX, 0, 176, endY, 0, 208 - endY);
         }
      } else if(endY > startY) {
         this.drawClippedImage(graphics, startX, startY, 176 - endX, 208, 0, 0);
         this.drawClippedImage(graphics, 0, startY, endX, 208, 176 - endX, 0);
      } else {
         this.drawClippedImage(graphics, startX, startY, 176 - endX, 208 - endY, 0, 0);
         this.drawClippedImage(graphics, startX, 0, 176 - endX, endY, 0, 208 - endY);
         this.drawClippedImage(graphics, 0, startY, endX, 208 - endY, 176 - endX, 0);
         this.drawClippedImage(graphics, 0, 0, endX, endY, 176 - endX, 208 - endY);
      }

      clipToScreen(graphics);
   }

   void drawFlagPage(int firstTeam) {
      flagPageGraphics.setClip(0, 0, 136, 45);
      flagPageGraphics.clipRect(0, 0, 136, 45);
      flagPageGraphics.setColor(66, 113, 148);
      flagPageGraphics.fillRect(0, 0, 136, 45);
      for(int i = 0; i < 24 && i < this.teamChoiceCount - firstTeam; ++i) {
         int team = 0;
         if(this.matchType == 0) {
            team = i + firstTeam;
         } else if(this.matchType == 1) {
            // cupEntrants holds 48 entries, 32 per group, so the index must stay below 48. Other
            // matchType values draw symbol 0.
            team = cupEntrants[32 * this.cupType + i + firstTeam];
         }

         this.drawTeamFlag(flagPageGraphics, i % 8 * 17, 15 * (i / 8), team, true);
      }

   }

   void drawTileRange(int left, int top, int right, int bottom) {
      int bufferY = (top << 3) % this.bufferHeight;

      for(int row = top; row <= bottom; ++row) {
         int bufferX = (left << 3) % this.bufferWidth;

         for(int column = left; column <= right; ++column) {
            int offset = this.tileOffset(column, row);
            byte tileFlags;
            if(offset >= 0 && (tileFlags = playfieldTiles[offset]) != -1) {
               int tile = (playfieldTiles[offset + 1] & 255) + ((tileFlags & 1) << 8);
               // tileSheetColumns is the tile sheet's width in tiles. Example: with 16 per row, tile 37 is
               // at sheet pixel (40, 16).
               int sourceY = tile / this.tileSheetColumns << 3;
               int sourceX = tile % this.tileSheetColumns << 3;
               int transform = GliSprite.flipFlags((tileFlags & 64) != 0, (tileFlags & 128) != 0);
               playfieldGraphics.setClip(bufferX, bufferY, tileWidth, tileHeight);
               playfieldGraphics.clipRect(bufferX, bufferY, tileWidth, tileHeight);
               if(transform == 0) {
                  GliSprite.drawBackground(0, bufferX - sourceX, bufferY - sourceY);
               } else {
                  GliSprite.drawTwoLayers(0, sourceX, sourceY, transform, bufferX, bufferY);
               }
            }

            bufferX += tileWidth;
            if(bufferX >= this.bufferWidth) {
               bufferX -= this.bufferWidth;
            }
         }

         bufferY += tileHeight;
         if(bufferY >= this.bufferHeight) {
            bufferY -= this.bufferHeight;
         }
      }

   }

   int tileOffset(int column, int row) {
      if(column >= 0 && column < fieldWidth && row >= 0 && row < fieldHeight) {
         return (row * fieldWidth + column) * 2;
      }
      return -1;
   }

   void drawClippedImage(Graphics graphics, int sourceX, int sourceY, int width, int height, int destX, int destY) {
      graphics.setClip(destX, destY, width, height);
      graphics.clipRect(destX, destY, width, height);
      // The whole buffer is placed so the source point lands on the
      // destination, and the clip keeps only the piece.
      graphics.drawImage(playfieldBuffer, destX - sourceX, destY - sourceY, Graphics.LEFT | Graphics.TOP);
   }

   public static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
      graphics.setFont(font);
      graphics.drawString(text, x, y, anchor);
   }

   public static int wrapIndex(int value, int modulus) {
      return (value + modulus) % modulus;
   }

   public static int signOf(int value) {
      if(value < 0) {
         return -1;
      }
      if(value > 0) {
         return 1;
      }
      return 0;
   }

   public static boolean isThreeToFiveApart(int first, int second) {
      int distance = first - second;
      if(distance < 0) {
         distance = -distance;
      }

      return distance > 2 && distance < 6;
   }

   public static boolean isTwoOrSixApart(int first, int second) {
      int distance = first - second;
      if(distance < 0) {
         distance = -distance;
      }

      return distance == 2 || distance == 6;
   }

   public static boolean isOneOrSevenApart(int first, int second) {
      int distance = first - second;
      if(distance < 0) {
         distance = -distance;
      }

      return distance == 1 || distance == 7;
   }

   public static boolean isClockwise(int from, int target) {
      for(int i = 0; i < 3; ++i) {
         ++from;
         if(wrapIndex(from, 8) == target) {
            return true;
         }
      }

      return false;
   }

   public void drawRadar(Graphics graphics) {
      graphics.setColor(255, 255, 255);
      graphics.drawRect(60, 160, 65, 37);
      graphics.drawRect(60, 168, 8, 19);
      graphics.drawRect(116, 168, 8, 19);
      graphics.drawRect(92, 160, 1, 37);
      graphics.setColor(0);
      graphics.drawLine(60 + (this.teams[0].frontX >> 8) / 16, 160, 60 + (this.teams[0].frontX >> 8) / 16, 197);
      graphics.drawLine(60 + (this.teams[1].frontX >> 8) / 16, 160, 60 + (this.teams[1].frontX >> 8) / 16, 197);
      graphics.setColor(255, 0, 0);

      for(int i = 0; i < 11; ++i) {
         Vehicle player = this.teams[1].players[i];
         if(player != null) {
            if(player == selectedAwayPlayer) {
               graphics.setColor(255, 240, 60);
            }

            graphics.fillRect(60 + (player.posX >> 8) / 16, 160 + (player.posY >> 8) / 16, 3, 3);
            graphics.setColor(255, 0, 0);
         }
      }

      graphics.setColor(0, 0, 255);

      for(int i = 0; i < 11; ++i) {
         Vehicle player = this.teams[0].players[i];
         if(player != null) {
            if(player == selectedHomePlayer) {
               graphics.setColor(20, 240, 255);
            }

            graphics.fillRect(60 + (player.posX >> 8) / 16, 160 + (player.posY >> 8) / 16, 3, 3);
            graphics.setColor(0, 0, 255);
         }
      }

      graphics.setColor(0);
      graphics.fillRect((ball.posX >> 8) / 16 + 60, (ball.posY >> 8) / 16 + 160, 2, 2);
   }
  int listY;
  boolean offside;

  public int stateTicks;

  public static Vehicle iconSprite, ball;


  // Draws one penalty mark box; kinds 2, 3 and 4 blink with the animation tick
  void drawShootoutMark(int x, int y, int mark) {
    clipToScreen(screenGraphics);
    screenGraphics.setColor(198, 227, 247);
    screenGraphics.fillRect(x, y, 8, 11);
    screenGraphics.setColor(129, 129, 129);
    screenGraphics.fillRect(x, y, 1, 11);
    screenGraphics.fillRect(x, y, 8, 1);
    if (mark == 1) {
      iconSprite.setAnimation(11, 0);
      iconSprite.animation.drawFrame(screenGraphics, x + 4, y + 9, false, false, iconSprite.frame, 0);
    } else if (mark == 0) {
      iconSprite.setAnimation(10, 0);
      iconSprite.animation.drawFrame(screenGraphics, x + 4, y + 9, false, false, iconSprite.frame, 0);
    } else if (mark == 3) {
      if (stateTicks % 10 < 5) {
        iconSprite.setAnimation(11, 0);
        iconSprite.animation.drawFrame(screenGraphics, x + 4, y + 9, false, false, iconSprite.frame, 0);
      }
    } else if (mark == 2) {
      if (stateTicks % 10 < 5) {
        iconSprite.setAnimation(10, 0);
        iconSprite.animation.drawFrame(screenGraphics, x + 4, y + 9, false, false, iconSprite.frame, 0);
      }
    } else if (mark == 4 && stateTicks % 10 < 5) {
      ball.nextFrame(false);
      ball.animation.drawFrame(screenGraphics, x + 4, y + 7, false, false, ball.frame, 0);
    }
  }

  public void drawOverlay(Graphics graphics) {
    switch (playMode) {
      case 1:
      case 11:
        if (largeDigitStrip == null)
          largeDigitStrip = images[9];
        // A team 0 win with controlledBy 0 leaves for state 14 once the end panel is up. The code
        // below holds endTimer at exactly 51, so this check keeps firing on later frames.
        if (playMode == 11 && endTimer == 51 && teams[0].controlledBy == 0 && teams[0].goalsScored > teams[1].goalsScored) {
          setMenuScreen(14);
        }
        if (halftimeTimer == 1 || endTimer == 1) {
          scrollTextX = 176;
          statusText = buildScoreText(false);
        }
        if (halftimeTimer > 50 && playMode == 1 || endTimer > 50 && playMode == 11 || wasKeyPressed(256)) {
          halftimeTimer = 51;
          endTimer = 51;
          // team names and kits at the top of the score panel
          clipToScreen(graphics);
          graphics.setColor(68, 138, 206);
          graphics.fillRect(0, 60, 176, 23);
          if (matchType == 0) {
            drawLargeText(teamCodes[matchTeams[0]], 10, 63, false, 0);
            drawLargeText(teamCodes[matchTeams[1]], 120, 63, false, 0);
            drawTeamFlag(graphics, 65, 65, matchTeams[0], true);
            drawTeamFlag(graphics, 100, 65, matchTeams[1], true);
          } else {
            // Outside matchType 0, each group owns a 32-byte row of cupEntrants, and matchTeams are slots
            // in that row. For example, group 1 slot 3 reads index 35.
            drawLargeText(teamCodes[cupEntrants[cupType * 32 + matchTeams[0]]], 10, 63, false, 0);
            drawLargeText(teamCodes[cupEntrants[cupType * 32 + matchTeams[1]]], 120, 63, false, 0);
            drawTeamFlag(graphics, 65, 65, cupEntrants[cupType * 32 + matchTeams[0]], true);
            drawTeamFlag(graphics, 100, 65, cupEntrants[cupType * 32 + matchTeams[1]], true);
          }
          clipToScreen(graphics);
          graphics.setColor(255, 255, 255);
          graphics.fillRect(85, 70, 8, 3);
          graphics.setColor(16, 69, 115);
          graphics.fillRect(0, 83, 176, 32);
          // score digits, one or two per team
          for (int sideIndex = 0; sideIndex < 2; sideIndex++) {
            // largeDigitStrip is a vertical strip of 23 px glyphs, and the clip shows one. Score 7
            // draws the strip at 88 - 161 = -73, so glyph 7 lands at y 88. Score 13 draws glyph 1
            // at x 20 and glyph 3 at x 41.
            if (teams[sideIndex].goalsScored < 10) {
              graphics.setClip(40 + sideIndex * 80, 88, 20, 23);
              graphics.clipRect(40 + sideIndex * 80, 88, 20, 23);
              graphics.drawImage(largeDigitStrip, 40 + sideIndex * 80, 88 - teams[sideIndex].goalsScored * 23, 0);
            } else {
              graphics.setClip(20 + sideIndex * 80, 88, 41, 23);
              graphics.clipRect(20 + sideIndex * 80, 88, 41, 23);
              graphics.drawImage(largeDigitStrip, 20 + sideIndex * 80, 88 - teams[sideIndex].goalsScored / 10 * 23, 0);
              graphics.drawImage(largeDigitStrip, 41 + sideIndex * 80, 88 - teams[sideIndex].goalsScored % 10 * 23, 0);
            }
          }
          drawBanner(115, statusText + "   " + labels[75]);
        }
        break;

      case 32:
        if (stateTicks > 5 && stateTicks < 30) {
          clipToScreen(graphics);
          graphics.setColor(68, 138, 206);
          graphics.fillRect(0, 60, 176, 23);
          if (afterBreak) {
            if (!inExtraTime) {
              if (inFirstHalf) drawLargeText(labels[158], 88, 63, true, 2);
              else drawLargeText(labels[159], 88, 63, true, 2);
            } else {
              if (inFirstHalf) drawLargeText(labels[160], 88, 63, true, 2);
              else drawLargeText(labels[161], 88, 63, true, 2);
            }
          } else {
            drawLargeText(labels[0], 88, 63, true, 2);
          }
        }
        break;

      case 33:
        if (introTimer == 150) {
          scrollTextY = 115;
          scrollTextX = 176;
        }
        if (introTimer > 150) {
          graphics.setColor(16, 69, 115);
          graphics.fillRect(0, 83, 176, 32);
          // scrolling line-up of both teams
          listY = scrollTextY;
          for (int playerSlot = 0; playerSlot < 11; playerSlot++) {
            if (listY < 115 && listY > 83) {
              for (int sideIndex = 0; sideIndex < 2; sideIndex++) {
                drawText(graphics, Soldier.names[sideIndex][playerSlot], 10 + sideIndex * 85, listY, false);
                if (playerSlot == 0)
                  drawText(graphics, "GK", 75 + sideIndex * 85, listY, false);
                else
                  drawText(graphics, ordinalLabel((byte) formationSlots[sideIndex][playerSlot][8]), 75 + sideIndex * 85, listY, false);
              }
            }
            listY += 7;
          }
          scrollTextY--;
          if (scrollTextY + 77 < 83)
            scrollTextY = 115;
          drawBanner(115, labels[89]);
        }
        clipToScreen(graphics);
        graphics.setColor(68, 138, 206);
        graphics.fillRect(0, 60, 176, 23);
        if (matchType == 0) {
          drawLargeText(teamCodes[matchTeams[0]], 10, 63, false, 0);
          drawLargeText(teamCodes[matchTeams[1]], 120, 63, false, 0);
          drawTeamFlag(graphics, 65, 65, matchTeams[0], true);
          drawTeamFlag(graphics, 100, 65, matchTeams[1], true);
        } else {
          drawLargeText(teamCodes[cupEntrants[cupType * 32 + matchTeams[0]]], 10, 63, false, 0);
          drawLargeText(teamCodes[cupEntrants[cupType * 32 + matchTeams[1]]], 120, 63, false, 0);
          drawTeamFlag(graphics, 65, 65, cupEntrants[cupType * 32 + matchTeams[0]], true);
          drawTeamFlag(graphics, 100, 65, cupEntrants[cupType * 32 + matchTeams[1]], true);
        }
        clipToScreen(graphics);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(85, 70, 8, 3);
        break;

      case 34:
        if (largeDigitStrip == null)
          largeDigitStrip = images[9];
        if (goalTimer == 1) {
          scrollTextX = 176;
          statusText = buildScoreText(true);
        }
        if (goalTimer < 47) {
          // the five bubbles slide in from the right one by one, then out to the left
          if (goalTimer < 6) {
            // bubbleX[] holds bubble x positions here, and 181 parks a bubble off the 176 px
            // screen. Bubble 0 moves 31 px per tick, from 181 at tick 0 to 26 at tick 5. The
            // resting slots are 26, 57, 88, 119 and 150.
            this.bubbleX[0] = 26 + (5 - goalTimer) * 31;
            bubbleX[4] = bubbleX[3] = bubbleX[2] = bubbleX[1] = 181;
          }
          else if (goalTimer < 10) this.bubbleX[1] = 57 + (9 - goalTimer) * 31;
          else if (goalTimer < 13) this.bubbleX[2] = 88 + (12 - goalTimer) * 31;
          else if (goalTimer < 15) this.bubbleX[3] = 119 + (14 - goalTimer) * 31;
          else if (goalTimer < 26) bubbleX[4] = 150;
          else if (goalTimer < 28) this.bubbleX[0] = -31 + (27 - goalTimer) * 31;
          else if (goalTimer < 31) this.bubbleX[1] = -31 + (30 - goalTimer) * 31;
          else if (goalTimer < 35) this.bubbleX[2] = -31 + (34 - goalTimer) * 31;
          else if (goalTimer < 40) this.bubbleX[3] = -31 + (39 - goalTimer) * 31;
          else if (goalTimer < 46) this.bubbleX[4] = -31 + (45 - goalTimer) * 31;
          if (bubbleImage == null)
            bubbleImage = images[8];
          for (int i = 0; i < 5; i++) {
            graphics.setClip(bubbleX[i] - 5, 89, 30, 30);
            graphics.clipRect(bubbleX[i] - 5, 89, 30, 30);
            graphics.drawImage(bubbleImage, bubbleX[i] - 5, 89 - i * 30, 0);
          }
          break;
        }
        clipToScreen(graphics);
        graphics.setColor(68, 138, 206);
        graphics.fillRect(0, 60, 176, 23);
        if (matchType == 0) {
          drawLargeText(teamCodes[matchTeams[0]], 10, 63, false, 0);
          drawLargeText(teamCodes[matchTeams[1]], 120, 63, false, 0);
          drawTeamFlag(graphics, 65, 65, matchTeams[0], true);
          drawTeamFlag(graphics, 100, 65, matchTeams[1], true);
        } else {
          drawLargeText(teamCodes[cupEntrants[cupType * 32 + matchTeams[0]]], 10, 63, false, 0);
          drawLargeText(teamCodes[cupEntrants[cupType * 32 + matchTeams[1]]], 120, 63, false, 0);
          drawTeamFlag(graphics, 65, 65, cupEntrants[cupType * 32 + matchTeams[0]], true);
          drawTeamFlag(graphics, 100, 65, cupEntrants[cupType * 32 + matchTeams[1]], true);
        }
        clipToScreen(graphics);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(85, 70, 8, 3);
        graphics.setColor(16, 69, 115);
        graphics.fillRect(0, 83, 176, 32);

        // the score of the side that scored last blinks
        int scoringSide = teams[0].scoredLast ? 0 : 1;
        // Only the score of teams[scoringSide] blinks, showing on ticks 5–9 of every 10. The other score
        // is always drawn.
        for (int sideIndex = 0; sideIndex < 2; sideIndex++) {
          if (sideIndex != scoringSide || goalTimer % 10 >= 5) {
            if (teams[sideIndex].goalsScored < 10) {
              graphics.setClip(40 + sideIndex * 80, 88, 20, 23);
              graphics.clipRect(40 + sideIndex * 80, 88, 20, 23);
              graphics.drawImage(largeDigitStrip, 40 + sideIndex * 80, 88 - teams[sideIndex].goalsScored * 23, 0);
            } else {
              graphics.setClip(20 + sideIndex * 80, 88, 41, 23);
              graphics.drawImage(largeDigitStrip, 20 + sideIndex * 80, 88 - teams[sideIndex].goalsScored / 10 * 23, 0);
              graphics.drawImage(largeDigitStrip, 41 + sideIndex * 80, 88 - teams[sideIndex].goalsScored % 10 * 23, 0);
            }
          }
        }
        drawBanner(115, statusText);
        break;

      case 35:
        if (setPieceTimer > 5 && setPieceTimer < 40) {
          clipToScreen(graphics);
          graphics.setColor(68, 138, 206);
          graphics.fillRect(0, 60, 176, 23);
          if (nextPlayMode == 7)
            drawLargeText(labels[1], 88, 63, true, 2);
          else if (nextPlayMode == 6)
            drawLargeText(labels[3], 88, 63, true, 2);
          else if (nextPlayMode == 8)
            drawLargeText(labels[2], 88, 63, true, 2);
          else if (nextPlayMode == 9 || nextPlayMode == 10) {
            if (setPieceTimer < 20) {
              if (offside)
                drawLargeText(labels[8], 88, 63, true, 2);
              else
                drawLargeText(labels[6], 88, 63, true, 2);
            } else if (setPieceTimer > 25) {
              if (nextPlayMode == 9) {
                drawLargeText(labels[4], 88, 63, true, 2);
                offside = false;
              } else
                drawLargeText(labels[5], 88, 63, true, 2);
            }
          }
        }
        break;

      case 40:
        clipToScreen(graphics);
        graphics.setColor(68, 138, 206);
        graphics.fillRect(0, 60, 176, 23);
        if (matchType == 0) {
          drawLargeText(teamCodes[matchTeams[0]], 10, 63, false, 0);
          drawLargeText(teamCodes[matchTeams[1]], 120, 63, false, 0);
          drawTeamFlag(graphics, 65, 65, matchTeams[0], true);
          drawTeamFlag(graphics, 100, 65, matchTeams[1], true);
        } else {
          drawLargeText(teamCodes[cupEntrants[cupType * 32 + matchTeams[0]]], 10, 63, false, 0);
          drawLargeText(teamCodes[cupEntrants[cupType * 32 + matchTeams[1]]], 120, 63, false, 0);
          drawTeamFlag(graphics, 65, 65, cupEntrants[cupType * 32 + matchTeams[0]], true);
          drawTeamFlag(graphics, 100, 65, cupEntrants[cupType * 32 + matchTeams[1]], true);
        }
        clipToScreen(graphics);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(85, 70, 8, 3);
        graphics.setColor(16, 69, 115);
        graphics.fillRect(0, 83, 176, 32);

        // penalty shoot-out marks, five per team and round
        int homeLastKick = teams[0].shootoutKickIndex;
        int awayLastKick = teams[1].shootoutKickIndex;
        int clearRows = homeLastKick % 5 == 4 && awayLastKick % 5 == 4 && stateTicks >= 50 ? 1 : 0;
        for (int kickSlot = 0; kickSlot < 5; kickSlot++) {
          // Team 0 shows results up to slot homeLastKick % 5.
          if (kickSlot <= homeLastKick % 5 && clearRows == 0)
            drawShootoutMark(25 + kickSlot * 10, 90, teams[0].shootoutResults[kickSlot]);
          else
            drawShootoutMark(25 + kickSlot * 10, 90, 10);

          if (kickSlot <= awayLastKick % 5 && clearRows == 0 && (homeLastKick % 5 != 0 || awayLastKick % 5 != 4))
            drawShootoutMark(97 + kickSlot * 10, 90, teams[1].shootoutResults[kickSlot]);
          else
            drawShootoutMark(97 + kickSlot * 10, 90, 10);
        }

        // Java's remainder keeps the sign, so -1 % 5 gives -1. Before any kick, the ball blinks
        // on team 0's first box.
        if (homeLastKick % 5 == -1)
          drawShootoutMark(25, 90, 4);

        if (homeLastKick == awayLastKick && homeLastKick >= 0) {
          if (stateTicks < 50)
            drawShootoutMark(97 + awayLastKick % 5 * 10, 90, 2 + teams[1].shootoutResults[awayLastKick % 5]);
          else
            drawShootoutMark(25 + (homeLastKick + 1) % 5 * 10, 90, 4);
        } else if (homeLastKick > awayLastKick || homeLastKick % 5 == 0 && awayLastKick % 5 == 4) {
          if (stateTicks < 50)
            drawShootoutMark(25 + homeLastKick % 5 * 10, 90, 2 + teams[0].shootoutResults[homeLastKick % 5]);
          else
            drawShootoutMark(97 + (awayLastKick + 1) % 5 * 10, 90, 4);
        }
        drawBanner(115, "");
        break;

      default:
        break;
    }
  }
   static int modeMenuColumn = 0;
   static int modeMenuColumnCount;
   int subFrame;
   int goalLineY;
   public static int fadeCounter = 0;
   static boolean cameraPanDone = false;
   int selectedOption;
   static boolean debugDraw = false;
   static long paintedFrames = 0L;
   private static int keysPressed = 0;
   private static int keysReleased = 0;
   private static int olderKeyMask = 0;
   private static int lastKeyMask = 0;
   public static boolean debugMode = false;
   public static int atanTableSize = 0;
   public static int cosTableSize = 0;
   public static int sinTableSize = 0;
   public static int teamRecordCount = 0;
   static short[] atanTable;
   public static short[] cosTable;
   public static short[] sinTable;
   public int ballCarrier;
   public boolean goalKickTop;
   static boolean penaltyShootout = false;
   public static Vehicle cursorActor;

   public void paint(final Graphics graphics) {
      screenGraphics = graphics;
      directGraphics=DirectUtils.getDirectGraphics(graphics);
      // guard against re-entrant painting
      if (painting) {
         return;
      }
      painting = true;
      updateKeyState();
      try {
    	  
         switch(screenState) {
         case 10:
            clipToScreen(graphics);
            logoImage = GliSprite.loadImage("logo.png");
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 176, 208);
            if (logoImage != null) {
               graphics.drawImage(logoImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            }

            setScreenState(11);
            break;
         case 11:
            if (blinkTick == 24) {
                loadImagePack();
	            this.loadImages();
	            this.drawSplash();
	            graphics.setColor(0, 17, 136);
	            graphics.drawString("LOADING...", 88, 171, Graphics.TOP | Graphics.HCENTER);
            } else if (blinkTick > 24) {
                for(int i=0;i<11;i++){
                    Soldier.names[0][i] = new String();
                    Soldier.names[1][i] = new String();
                }
               this.loadTileImages();
               storeSettings(false);
               this.loadSounds();
               this.loadDatabase();

               setScreenState(20);
            }
            break;
         case 20:
            currentScene = 0;
            this.unloadScene();
            this.loadGameData();
            if (tileSheet == null) {
               tileSheet = GliSprite.getSheetImage(tileSheetId);
            }

            this.tileSheetColumns = tileSheet.getWidth() >> 3;
            this.bufferWidth = 176 + (tileWidth << 1) & ~(tileWidth - 1);
            this.bufferHeight = 208 + (tileHeight << 1) & ~(tileHeight - 1);
            if (playfieldBuffer == null) {
               playfieldBuffer = Image.createImage(this.bufferWidth, this.bufferHeight);
            }

            playfieldGraphics = playfieldBuffer.getGraphics();
            createTileLayer(playfieldGraphics);
            bufferNeedsRedraw = true;
    		loadSprites();
            this.setScreenState(50);
	      break;
         case 21:
        	 currentScene = 0;
        	 this.loadSprites();
        	 for (int i = 0; i < actorTotal; i++)
             {
                 sprites[i].reset();
             }
             elapsed = 0L;
             inFirstHalf = true;
             inExtraTime = false;
             ((PlayerAi)(teams[0].players[0])).reset();
             ((PlayerAi)(teams[1].players[0])).reset();

            int modeCount = 4;
            activeIndex = 3;
            this.keyPressed(Canvas.KEY_NUM5);
            if (wasKeyPressed(64)) {
            	modeMenuColumn=wrapIndex(modeMenuColumn - 1, modeMenuColumnCount);
            	
            } else if (wasKeyPressed(4)) {
               modeMenuColumn=wrapIndex(modeMenuColumn+1, modeMenuColumnCount);
               
               
            } else if (wasKeyPressed(1)) { 
               activeIndex=wrapIndex(activeIndex- 1, modeCount);
               
            } else if (wasKeyPressed(16)) { 
            	activeIndex=wrapIndex(activeIndex + 1, modeCount);
            	
            } else if (wasKeyPressed(256)) {
               resetMatchState();
               modeFlags[activeIndex] = true;

               if (3 != activeIndex) {
                   teamCursor = 0;
                   selectedOption = 0;
                   teams[0].goalsScored = 0;
                   teams[1].goalsScored = 0;
                   this.loadTeamRecord(0 ,0);
                   this.loadTeamPlayers(0);
                   this.loadTeamRecord(1, 1);
                   this.loadTeamPlayers(1);
                   GliSprite.buildTeamPalettes();
                   setScreenState(22);
                   break;
               }else{
            	   setMenuScreen(209);
                   teamCursor = 0;
                   selectedOption = 0;
                   teams[0].goalsScored = 0;
                   teams[1].goalsScored = 0;
                   this.matchStarted = true;
                   setScreenState(23);
                   blinkTick = 0;
                   // The 5 pressed above to choose the mode is let go, so the title sees the next press.
                   clearKeys();
               }
            }
            break;
         case 22:
               clearScreen();
               clearPendingReceiver();
               setUpTeams();
               if(musicPlayer!=null&& musicPlayer.getState()==Player.STARTED)
            	   musicPlayer.stop();
               // The intro state 33 runs only in the first half with modeFlags[3] set and not in
               // extra time; otherwise play starts in state 32.
               if (!inExtraTime&&inFirstHalf&&modeFlags[3]) {
                   resetMatchState();
                   setUpTeams();
                   setPlayMode((byte)33);
                   this.placeForWalkout();
                   Vehicle.project(133120,25600, 0);
                   cameraX = (Vehicle.projX - 88);
                   cameraY = ((Vehicle.projY - 104));
                   introTimer = 0;
                   setScreenState(30);
                   teams[0].goalsScored = 0;
                   teams[1].goalsScored = 0;
                   for (int i = 0; i < 11; i++)
                   {
                       homeLineup[i].stuck = false;
                       awayLineup[i].stuck = false;
                   }
                   break;
               }
               setPlayMode((byte)32);
               this.startKickoff();
               this.stateTicks = 0;
               this.scrollCamera(true);
               this.setScreenState(30);
	         break;
         case 23:
	       	 instance.updateScreen();
	       	 this.screenFrame++;
	       	 break;
         case 30:
            updateMatchClock();
            runStateLogic();
            collectVisible();
            for (int i = actorTotal - 1;i>=0;i--){
			   Vehicle vehicle = sprites[i];

			   // Type 8 actors are projected only while Vehicle.freezeEffectOn; otherwise they sit at 0,0
			   // for the bounds test.
			   if(vehicle.type==2 || vehicle.type==0 || vehicle.type==1 || (vehicle.type==8&&Vehicle.freezeEffectOn)){
			      Vehicle.project(vehicle.posX, vehicle.posY,vehicle.posZ);
			      
			      vehicle.screenX=Vehicle.projX;
			      vehicle.screenY=Vehicle.projY;
			      
			   }else if(vehicle.type==8 &&! Vehicle.freezeEffectOn){
				   vehicle.screenX=0;
		           vehicle.screenY=0;
			   }
			   		
			   // whether the actor's bounds overlap the visible screen area
			   vehicle.visible=(!(vehicle.screenX+vehicle.offsets[2]<cameraX||cameraX+176<vehicle.screenX+vehicle.offsets[0])&&!(vehicle.screenY+vehicle.offsets[3]<cameraY||cameraY+208<vehicle.screenY+vehicle.offsets[1]));
			}
            
            ball.visible=true;
            drawPlayfieldAt(graphics,cameraX,cameraY);
            renderScene(graphics);
            Soldier.drawKickBars(graphics);
            if(debugDraw && Soldier.receiver!=null){
                clipToScreen(graphics);
                Vehicle.project(Soldier.receiverSpotX, Soldier.receiverSpotY,0);
                graphics.setColor(0);
                graphics.fillRect(Vehicle.projX - cameraX -4, Vehicle.projY - cameraY - 4,9,9);
            }
            if (debugDraw) {
               clipToScreen(graphics);

               for(int i = 0; i < 4; ++i) {
                  graphics.setColor(255, 0, 0);
                  Vehicle.project(0, 130 * i << 8, 0);
                  graphics.fillRect(Vehicle.projX - cameraX - 1, Vehicle.projY - cameraY - 1, 2, 2);
                  Vehicle.project(266240, 130 * i << 8, 0);
                  graphics.fillRect(Vehicle.projX - cameraX - 1, Vehicle.projY - cameraY - 1, 2, 2);
               }
            }

            clipToScreen(graphics);
            if (debugDraw) {
               drawRadar(graphics);
            }

            if (playMode == 101) {
         	   graphics.setColor(0, 0, 75);
         	   int fade = fadeCounter;
         	   if (fade > 0) {
         		   for (int col = 0; col < 12; col++) {
         			for (int row = 0; row < 14; row++) {
         				int size = fade % 32 < 16 ? fade % 32 : 32 - fade % 32;
         				graphics.fillRect(col * 16 + 8 - (size >> 1), row * 16 + 8 - (size >> 1), size, size);
         			}
         		   }
         	   }
         	   
         	   fadeCounter++;
         	   break;
         	}
         	   if(playMode==11){
         		  if(endTimer == 0) {
                       for(int t = 0; t < 2; ++t) {
                          this.teams[t].controlledBy = 1;

                          for(int slot = 1; slot < 11; ++slot) {
                             this.teams[t].players[slot].behaviorState = 19;
                             this.teams[t].players[slot].pauseLength = (byte)randomRange(5, 10);
                             this.teams[t].players[slot].nextBehaviorState = 46;
                          }
                       }

                       cameraPanDone = false;
       			}

                	   // At frame 100 the players are sent again, now with nextBehaviorState 45 and
                	   // setPlayerState(62).
                	   if(endTimer == 100) {
                           for(int t = 0; t < 2; ++t) {
                              this.teams[t].controlledBy = 1;

                              for(int slot = 1; slot < 11; ++slot) {
                                 this.teams[t].players[slot].behaviorState = 19;
                                 this.teams[t].players[slot].pauseLength = (byte)randomRange(5, 10);
                                 this.teams[t].players[slot].nextBehaviorState = 45;
                                 this.teams[t].players[slot].setPlayerState(62);
                              }
                           }

                           cameraPanDone = false;
           			}
              	   this.panIntro(endTimer);
                   ++endTimer;
                   if(wasKeyPressed(256) && endTimer > 50 || endTimer > 200) {
                	   setScreenState(23);
                	   setMenuScreen(26);
                   }
         	   }
         	   
         	   if(playMode==1){
         		   if(halftimeTimer == 0) {
                       for(int t = 0; t < 2; ++t) {
                          this.teams[t].controlledBy = 1;

                          for(int slot = 1; slot < 11; ++slot) {
                             this.teams[t].players[slot].behaviorState = 19;
                             this.teams[t].players[slot].pauseLength = (byte)randomRange(5, 10);
                             this.teams[t].players[slot].nextBehaviorState = 45;
                          }
                       }

                       cameraPanDone = false;
       			}

                	   this.panIntro(halftimeTimer);
                   ++halftimeTimer;
                   if(wasKeyPressed(256) && halftimeTimer > 50 || halftimeTimer > 200) {
                	   if(!modeFlags[1]){
                           this.teams[0].controlledBy = 0;
                	   }
                	   if(penaltyShootout)
                		   startShootout();
                	   else
                		   setScreenState(22);
                   }
         	   }
         	   
         	   if(playMode==35){
         		   if(setPieceTimer == 0) {
                        for(int t = 0; t < 2; ++t) {
                           this.teams[t].controlledBy = 1;

                           for(int slot = 1; slot < 11; ++slot) {
                              this.teams[t].players[slot].behaviorState = 19;
                              this.teams[t].players[slot].pauseLength = (byte)randomRange(5, 30);
                              this.teams[t].players[slot].nextBehaviorState = 44;
                           }
                        }
        			}

                	   ++setPieceTimer;
                     this.panIntro(setPieceTimer);
                     if(wasKeyPressed(256) || setPieceTimer > 40) {
                    	 lastCutScene = 35;
             		    setPlayMode((byte)101);
                     }
         	   }
         	   
         	   if(playMode==36 && penaltyShootout){
         		   if(stateTicks == 0) {
                        for(int t = 0; t < 2; ++t) {
                           this.teams[t].controlledBy = 1;

                           for(int slot = 1; slot < 11; ++slot) {
                              this.teams[t].players[slot].firstLegDone = false;
                              this.teams[t].players[slot].lineupDone = false;
                              this.teams[t].players[slot].pauseTicks = 2;
                              this.teams[t].players[slot].behaviorState = 19;
                              this.teams[t].players[slot].pauseLength = (byte)randomRange(5, 30);
                              this.teams[t].players[slot].nextBehaviorState = 47;
                           }
                        }
        			}

                	   if(stateTicks > 40) {
                		   lastCutScene = 36;
                		   instance.setPlayMode((byte)101);
                           nextPlayMode = 40;
                        }

         	   }
         	   
        	   if(playMode==34){
        		   if(goalTimer == 0) {
                       for(int t = 0; t < 2; ++t) {
                          this.teams[t].controlledBy = 1;

                          for(int slot = 1; slot < 11; ++slot) {
                             this.teams[t].players[slot].firstLegDone = false;
                             this.teams[t].players[slot].lineupDone = false;
                             this.teams[t].players[slot].pauseTicks = 2;
                             this.teams[t].players[slot].behaviorState = 19;
                             this.teams[t].players[slot].pauseLength = (byte)randomRange(5, 30);
                             this.teams[t].players[slot].nextBehaviorState = penaltyShootout ? 48 : 43;
                          }
                       }
       			}

                	   ++goalTimer;
                	   // Once penaltyShootout is set, the key is ignored and the state ends after 40
                	   // frames.
                	   if(penaltyShootout){
                		   if(goalTimer > 40) {
                 		   lastCutScene = 34;
                  		   instance.setPlayMode((byte)101);
                   		   nextPlayMode = 40;
                		   }
                	   }else if(wasKeyPressed(256) || goalTimer > 250) {
                           lastCutScene = 34;
                		   setPlayMode((byte)101);
                		   fadeCounter = 0;
                           for(int t = 0; t < 2; ++t) {
                              // The team that did not score last gets the kick-off.
                              this.teams[t].inPossession = !this.teams[t].scoredLast;
                           }

                           nextPlayMode = 32;
                           stateTicks = 0;
                       }
        	   }
        	   
        	   if(playMode==33){
        		   if(introTimer == 0) {
                       for(int t = 0; t < 2; ++t) {
                          this.teams[t].controlledBy = 1;

                          for(int slot = 1; slot < 11; ++slot) {
                             this.teams[t].players[slot].firstLegDone = false;
                             this.teams[t].players[slot].lineupDone = false;
                             this.teams[t].players[slot].pauseTicks = 4;
                             this.teams[t].players[slot].behaviorState = 19;
                             this.teams[t].players[slot].pauseLength = (byte)(slot * 10);
                             this.teams[t].players[slot].nextBehaviorState = 42;
                          }
                       }
       			}

                	   
                	   Vehicle.project(133120, 76800, 0);
                	   if(cameraY<=(Vehicle.projY - 104 - 55) && introTimer>30){
                	   cameraY+=2;
                	   } 
                	   
                       ++introTimer;
                       if(wasKeyPressed(256) || introTimer > 500) {
                    		   setPlayMode((byte)101);
                    		   
                    		   nextPlayMode = 32;
                    		   lastCutScene = 33;
                    	}
        	   }
            
            drawOverlay(graphics);
            if(wasKeyPressed(131072)){
          	  setScreenState(23);
          	  setMenuScreen(139);
          	  matchPaused=true;
          	  menuRow=0;                
          }
            break;
         case 50:
        	 this.releasePlayers();
        	 this.startGame();
        	 this.loadFormation(0, 0);
        	 this.loadFormation(1, 1);
        	 clearKeys();
             setScreenState(21);
             break;
      default:
         break;

   }
      // The scoreboard is drawn after the switch, only on screen 30 once matchStarted, for
      // playMode 4 to 10 or 32.
      if((playMode>3 && playMode<11 ||playMode==32)&&screenState==30 && matchStarted) {
	      instance.drawScoreboard(graphics);
	   }
      frameTime = System.currentTimeMillis();
      blinkTick++;
      } catch (Exception e) {
         e.printStackTrace();
      }

      painting = false;
   }

   void start() {
      Display.getDisplay(RealFootball.instance).setCurrent(this);
      new Thread(this).start();
   }

   public static long getTickCount() {
      return paintedFrames;
   }

   public void run() {
      while(running) {
         Thread.yield();
         // Only playMode 4 on screen 30 advances elapsed; time spent in other states is not
         // counted.
         if(playMode==4 && screenState==30)
         this.elapsed += System.currentTimeMillis() - this.frameStart;
         this.frameStart = System.currentTimeMillis();
         if (!canvasHidden) {
            long frameDeadline = System.currentTimeMillis();
            frameDeadline += 50L;
            this.repaint();

            // wait out the rest of the 50 ms frame
            for(this.serviceRepaints(); System.currentTimeMillis() < frameDeadline; Thread.yield()) {
            }

            ++paintedFrames;
         }
      }
      releaseSounds();
      unloadScene();
      RealFootball.instance.destroyApp(true);
   }

   public static void stopGame() {
      running = false;
      storeSettings(true);
   }

   // derives newly pressed and released keys since the previous frame
   private static void updateKeyState() {
      olderKeyMask = lastKeyMask;
      keysPressed = ~lastKeyMask & heldKeyMask;
      keysReleased = lastKeyMask & ~heldKeyMask;
      lastKeyMask = heldKeyMask;
      if (olderKeyMask != lastKeyMask) {
         debugMode = false;
      }

   }

   protected void keyPressed(int keyCode) {
      if (menuScreen == 4) {
         pushInput(keyCode);
      }

      int mask = getKeyMask(keyCode);
      heldKeyMask |= mask;
   }

   protected void keyReleased(int keyCode) {
      int mask = getKeyMask(keyCode);
      heldKeyMask &= ~mask;
   }

   static boolean anyKeyPressed() {
      return keysPressed != 0;
   }

   public static boolean isKeyHeld(int mask) {
      return (heldKeyMask & mask) != 0;
   }

   public static boolean wasKeyPressed(int mask) {
      return (keysPressed & mask) != 0;
   }

   public static void clearKeys() {
      keysReleased = 0;
      keysPressed = 0;
      heldKeyMask = 0;
      olderKeyMask = 0;
      lastKeyMask = 0;
   }

   public void loadDatabase() {
      dataBuffer = new byte[10250];
      resetTournament();
      readResource("/db.dat", dataBuffer);
      int base = 0;

      for(int i = 0; i < 38; ++i) {
    	  teamStrengths[i] = dataBuffer[base + i];
      }

      // Only the first 32 of the 38 lookup bytes go into column 0 of cupTable.
      for(int i = 0; i < 32; ++i) {
         this.cupTable[i][0] = teamStrengths[i];
      }

      int pos = base + 38;

      // Both entrant tables start as identical copies of the same 48 bytes.
      for(int i = 0; i < 32; ++i) {
         cupEntrants[i] = dataBuffer[pos + i];
         defaultCupEntrants[i] = dataBuffer[pos + i];
      }

      pos += 32;

     for(int i = 0; i < 16; ++i) {
        cupEntrants[32 + i] = dataBuffer[pos + i];
        defaultCupEntrants[32 + i] = dataBuffer[pos + i];
     }

     pos += 16;
      atanTableSize = readShort(dataBuffer, pos + 0);
      cosTableSize = readShort(dataBuffer, pos + 2);
      sinTableSize = readShort(dataBuffer, pos + 4);
      extraCountA = dataBuffer[pos + 6];
      extraCountB = dataBuffer[pos + 7];
      pos += 8;
      atanTable = new short[atanTableSize];

      for(int i = 0; i < atanTableSize; ++i) {
         atanTable[i] = readShort(dataBuffer, pos);
         pos += 2;
      }

      cosTable = new short[cosTableSize];

      for(int i = 0; i < cosTableSize; ++i) {
         cosTable[i] = readShort(dataBuffer, pos);
         pos += 2;
      }

      sinTable = new short[sinTableSize];

      for(int i = 0; i < sinTableSize; ++i) {
         sinTable[i] = readShort(dataBuffer, pos);
         pos += 2;
      }

      teamDataOffset = 94 + (atanTableSize + cosTableSize + sinTableSize + extraCountA +extraCountB) * 2;
      formationCount = dataBuffer[teamDataOffset + 0];
      teamRecordCount = dataBuffer[teamDataOffset + 1];
      playerRecordCount = readShort(dataBuffer, teamDataOffset + 2);
      // After the 4-byte header at teamDataOffset come formationCount blocks of 194 bytes, then
      // teamRecordCount records of 15 bytes, then playerRecordCount records of 6 bytes; nameTableOffset points just
      // past them.
      nameTableOffset = teamDataOffset + 4 + teamRecordCount * 15 + playerRecordCount * 6 + formationCount * 194;
      loadTeamCodes();
   }

   public void loadFormation(int team, int formation) {
      // Each block is 194 bytes: 7 name bytes plus 11 slots of 8 shorts and 1 byte (11 * 17 =
      // 187).
      int pos = teamDataOffset + 4 + formation * 194;
      if(team == 0) {
         byte[] nameBytes = new byte[7];
         System.arraycopy(dataBuffer, pos, nameBytes, 0, 7);
         // Only team 0 sets formationName; the bytes are decoded with the platform default encoding.
         formationName = new String(nameBytes);
      }

      pos += 7;

      for(byte slot = 0; slot < 11; ++slot) {
         for(byte stat = 0; stat < 8; ++stat) {
        	 formationSlots[team][slot][0 + stat] = readShort(dataBuffer, pos) << 8;
            pos += 2;
         }

         if(formationSlots[team][slot][0] > 131840) {
        	 formationSlots[team][slot][0] = 131840;
         }

         formationSlots[team][slot][8] = dataBuffer[pos];
         ++pos;
      }

   }

   public void loadTeamRecord(int team, int teamId) {
      short[] stats = Team.table[team];
      int pos;
      // Team records are 15 bytes: short name offset, name length byte, 3 code bytes, 6 stat bytes,
      // 1 formation byte and a short base.
      pos=teamDataOffset + 4 + formationCount * 194 + 15 * teamId;
      stats[0] = readShort(dataBuffer, pos);
      pos += 2;
      byte nameLength = dataBuffer[pos];
      ++pos;
      Team.labels[team] = readString(stats[0], nameLength);
      pos+=3;

      for(int j = 0; j < 6; ++j) {
         stats[1 + j] = dataBuffer[pos++];
      }

      // The same byte goes to homeFormation for team 0 and to awayFormation for team 1.
      if(team == 0) {
         this.homeFormation = dataBuffer[pos++];
      } else {
         this.awayFormation = dataBuffer[pos++];
      }

      stats[7] = readShort(dataBuffer, pos);
      pos += 2;

      for(int j = 0; j < 11; ++j) {
         stats[7 + j] = (short)(stats[7]+ j);
      }

   }

   public void loadPlayerRecord(int team, int slot, short[] stats, int index) {
      // Player records are 6 bytes after the team records; index is 1-based, so index 1 reads
      // the first record.
      int pos = teamDataOffset + 4 + formationCount * 194 + teamRecordCount * 15 + 6 * (index
    		  - 1);
      stats[0] = readShort(dataBuffer, pos);
      pos += 2;
      byte nameLength = dataBuffer[pos];
      ++pos;
      Soldier.names[team][slot] = readString(stats[0], nameLength);
      short nibbleA = dataBuffer[pos];
      ++pos;
      stats[1] = (short)(byte)(nibbleA & 15);
      stats[2] = (short)(byte)(nibbleA >> 4 & 15);
      short nibbleB = dataBuffer[pos];
      ++pos;
      stats[3] = (short)(byte)(nibbleB & 15);
      stats[4] = (short)(byte)(nibbleB >> 4 & 15);
      stats[6] = dataBuffer[pos];
      ++pos;
   }

   /**
    * Reads the player record numbers in Team.table[team][7..17], so loadTeamRecord must run first for
    * the same team, as screen 21 does.
    */
   public void loadTeamPlayers(int team) {
      for(int slot = 0; slot < 11; ++slot) {
         this.loadPlayerRecord(team, slot,
        		 Soldier.lineupAttributes[team][slot],
        		 Team.table[team][7 + slot]);
      }

   }

    byte[][] pal;
    long bugstart;


    public static int fadeInFrames = 15;


    int currentLoadIndex;



    // binarySearchAngle's working state: the index into atanTable, the step and the tangent sought
    private static int lookupIndex;
    private static int step;
    private static int tangent;


    public int freeKickX;
    public int freeKickY;
    public byte cornerIndex;
    public boolean goalKickLeft;
    public int throwInX;
    public byte throwInEdge;
    public boolean needsPositioning;

    public static byte nextPlayMode = 0;
    static int activeIndex;

    public static short[] distCache = new short[484];
    public static final short[] emptyDistCache = new short[484];

    boolean afterBreak;

    public static Soldier kickingTaker;

    byte receiverIndex;

    public short aimAngle, baseAngle, aimDelta;

    static int kickingSide;
    static Soldier firstWallPlayer;
    static Soldier secondWallPlayer;
    static Soldier thirdWallPlayer;
    static Soldier throwInReceiver;

    public static Vehicle[] units;

    static  int chaserCameraTicks;
    boolean flag2;

    /**
     * Reads length bytes starting at nameTableOffset+offset and decodes them with the platform default charset.
     */
    String readString(int offset, int length) {
	byte[] nameBytes=new byte[length];     
        System.arraycopy(dataBuffer, offset+nameTableOffset, nameBytes, 0, length);
        return new String(nameBytes);
    }

    
    /**
     * Ratings below 4 give 3, 4 to 6 give 4, 7 and 8 give 5, and 9 or more give 6.
     */
    static int levelScale(int rating) {
        return rating < 4 ? 3 : rating < 7 ? 4 : rating < 9 ? 5 : 6;
    }

    static int clampIndex(int rating) {
        return rating < 3 ? 3 : (rating > 9 ? 9 : rating);
    }

    /*
     * Octagonal approximation of the length of (dx, dy)
     */
    public static int approxDistance(int dx, int dy) {
        if (dx<0) dx = -dx;
        if (dy<0) dy =- dy;

        int min,max;
        if (dx > dy) {
            min = dy;
            max = dx;
        } else {
            min = dx;
            max = dy;
        }

        return max + min - (min >> 1) - (min >> 2) + (min >> 4);
    } 

    /**
     * Works only through the static tangent, lookupIndex and step, so calls must not overlap.
     * Assumes atanTable rises with the index.
     */
    private static int binarySearchAngle() {
        lookupIndex = 64;
        step = 64;
        do {
            step = (step+1) / 2;
            if (tangent <= atanTable[lookupIndex])
                lookupIndex -= step;
            else
                lookupIndex += step;
        } while (step > 1);

        return lookupIndex;
    }    

    /*
     * Returns the angle in degrees of the vector (x, y)
     */
    public static int angleOf(int x, int y) {
        if (x==0) 
            tangent = 14667;
        else 
            tangent= (y<<8) / x;

        if (tangent<0) 
            tangent = -tangent;

        if (tangent > 14666) {
            if (y>0) 
                return 90;
            else if (y==0) 
                return 0;
            else 
                return 270;
        } else if (x>0) {
            if (y>0) 
                return binarySearchAngle();
            else if (y==0) 
                return 0;
            else 
                return 360 - binarySearchAngle();
        } else {
            if (y>0) 
                return 180 - binarySearchAngle();
            else if (y==0) 
                return 180;
            else 
                return 180 + binarySearchAngle();
        }
    }

    public static int randomRange(int min, int max) {
        if (max <= min) return min;
        int value = random.nextInt();
        if (value < 0) value = -value;
        return value % (max - min) + min;
    }

    void startShootout() {
        // Prepares the shoot-out. shootoutTaker 11 and shootoutKickIndex -1 make the first tryShootoutKick pick
        // player 10 and kick index 0. After the fade, state 40 runs tryShootoutKick.
        penaltyShootout = true;
        activeIndex = 1;
        for (int side=0;side<2;side++) {
            teams[side].shootoutTaker = 11;
            for (int kick=0;kick<5;kick++) teams[side].shootoutResults[kick] = 0;
            teams[side].shootoutKickIndex=-1;
        }
        instance.setPlayMode((byte)101);
        nextPlayMode = 40;
    }

    /*
     * Ends the shoot-out once one team can no longer be caught
     */
    boolean checkShootoutWinner() {
        if(instance.teams[1].shootoutKickIndex<0)return false;
        int otherSide=1-activeIndex;
        boolean inFirstFive = instance.teams[0].shootoutKickIndex>=2 && instance.teams[0].shootoutKickIndex<= 4 && instance.teams[1].shootoutKickIndex>= 2 && instance.teams[1].shootoutKickIndex<=4 ;
        boolean suddenDeath=instance.teams[0].shootoutKickIndex>4 && instance.teams[1].shootoutKickIndex>4 
                && instance.teams[0].shootoutKickIndex==instance.teams[1].shootoutKickIndex;
        if(suddenDeath) {
            // Only the slot of the latest kick, shootoutKickIndex%5, is compared.
            if(instance.teams[0].shootoutResults[instance.teams[0].shootoutKickIndex%5]!= instance.teams[1].shootoutResults[instance.teams[1].shootoutKickIndex%5]){
                if(instance.teams[0].shootoutResults[instance.teams[0].shootoutKickIndex%5]> instance.teams[1].shootoutResults[instance.teams[1].shootoutKickIndex%5]) 
                    instance.teams[0].goalsScored++;
                else instance.teams[1].goalsScored++;
                instance.matchOver =true;
                resetMatchState();
                instance.setPlayMode((byte)11);
                endTimer = 0;
                penaltyShootout = false;
                instance.inFirstHalf = true;
                playSoundChecked(10);
                return true;
             }
        } else if(inFirstFive) {
            int kickingGoals = 0,otherGoals=0;
            for(int t=0;t<=teams[activeIndex].shootoutKickIndex%5;t++) 
                kickingGoals+=teams[activeIndex].shootoutResults[t];
            for(int t=0;t<=teams[otherSide].shootoutKickIndex%5;t++) 
                otherGoals+=teams[otherSide].shootoutResults[t];
            // Each side can still score at most 4 minus its index more times. Example: both sides
            // at index 2 with 3 and 0 goals gives 0 + 2 < 3, so the leader's goalsScored is raised and
            // the shoot-out ends.
            if(kickingGoals+4-teams[activeIndex].shootoutKickIndex%5>=otherGoals && 
                kickingGoals<=otherGoals+4-teams[otherSide].shootoutKickIndex%5) return false;
            else if(kickingGoals+4-teams[activeIndex].shootoutKickIndex%5<otherGoals)teams[otherSide].goalsScored++;
            else teams[activeIndex].goalsScored++;
            instance.matchOver =true;
            resetMatchState();
            instance.setPlayMode((byte)11);
            endTimer = 0;
            penaltyShootout = false;
            instance.inFirstHalf = true;
            playSoundChecked(10);
            return true;
        }           
        return false;
    }
    
    void tryShootoutKick() {
        if(wasKeyPressed(256) && stateTicks>10 || stateTicks>100) {
            int side;
            if(teams[0].shootoutKickIndex<=teams[1].shootoutKickIndex) side=0;
            else side=1;
            activeIndex=side;
            teams[side].shootoutKickIndex++;
            if(--teams[side].shootoutTaker<1) teams[side].shootoutTaker=10;
            kickingSide=side;
            Vehicle.scored = false;
            setPlayMode((byte)101);
            nextPlayMode = 10;
        }
    }

    boolean isSetPieceState() {
        return playMode == 5 || playMode== 6 || playMode== 7 || playMode== 8 || playMode== 9 || playMode== 10 || playMode== 32;
    }
    
    public void startGame(){
        started=true;
        needsPositioning=false;
        clearPendingReceiver();
        teams[0]=null;
        teams[1]=null;
        teams[0]=new Team(0);
        teams[1]=new Team(1);
    }

    public void clearPendingReceiver(){
        Soldier.pendingReceiver=null;
    }
    
    public  void releasePlayers() {
        for(int i=0;i<2;i++){
            if(teams[i]!=null){
                teams[i].clearPlayers();
                teams[i]=null;
            }
        }
    }
    
    public void setUpTeams() {
        System.arraycopy(emptyDistCache, 0, distCache, 0, emptyDistCache.length);
        teams[0].setup(teams[1],inFirstHalf, modeFlags[1] ?1:0, started?0:1);
        teams[1].setup(teams[0], !inFirstHalf, 1, started?1:0);
        for( byte o=0;o<2;o++){
            teams[o].inPossession = teams[o].flipped;
            teams[o].players[9].select();
        }
        teams[0].placePlayers();
        teams[1].placePlayers();
        setPlayMode((byte)0);
    }

    public void setPlayMode(byte state) {
        // Checks the old playMode, so it must come before the assignment below.
        if (playMode == 32 && state == 4 && afterBreak) {
            afterBreak=false;
        }
        if (state == 1 || state == 11) afterBreak=true;
        playMode=state;

        // Entering the fade hands control to the side opposing Vehicle.putOutBy's team.
        if (playMode ==101) {
            if (Vehicle.putOutBy != null) {
                Vehicle.putOutBy.team.inPossession = false;
                Vehicle.putOutBy.opponentTeam.inPossession = true;
            }

            fadeCounter=0;
            instance.stateTicks =0;
            Vehicle.showAimWhileLoose =false;
        } else if(playMode==36) {
            stateTicks=0;
        } else if(playMode== 35) {
            Soldier.resetBar();
        }

        // Any state other than 4 clears the receiver roles and the kickType of players 1 to 10.
        // Player 0 is left alone.
        if(playMode!=4) {
            Soldier.receiver = null;Soldier.receiverMarker = null;
            for(int i=0;i<2;i++){
                for(int j=1;j<11;j++){teams[i].players[j].kickType=0;}
            }
        } else clearPendingReceiver();
        
        // Every state change drops the kicking taker.
        kickingTaker=null;
    }
        
    public void runStateLogic() {
        teams[0].updateTeam();
        teams[1].updateTeam();  
        switch(playMode) {
            case 0: {
                setPlayMode((byte)28);
                break;
            }
            case 3:{
                setPlayMode((byte)32);
                break;
            }
            case 6: {
                updateSetPiece(false,true);
                break;
            }
            case 7: {
                updateThrowIn();
                break;
            }
            case 8: {
                updateSetPiece(false,false);
                break;
            }
            case 9:
            case 10: {
                updateSetPiece(true,false);
                break;
            }
            case 28: {
                setPlayMode((byte)3);
                break;
            }
            case 32: {
                updateKickoff();
                break;
            }
            case 40: {
                tryShootoutKick();
                break;
            }
            case 101:{
                // With fadeInFrames 15, the teams reset at fade frame 15, the phase for nextPlayMode is
                // built at 16, and nextPlayMode is entered at 32.
                if(fadeCounter==fadeInFrames){
                    teams[0].reset();
                    teams[1].reset();
                    needsPositioning=true;
                } else if(fadeCounter==fadeInFrames+1){
                    if((lastCutScene==33 || lastCutScene==35 ||lastCutScene==36 || lastCutScene==34) && !modeFlags[1]) {
                        teams[0].controlledBy=0;
                    }
                    if(nextPlayMode ==7)startThrowIn();
                    else if(nextPlayMode ==10) {
                        startPenalty();
                        // Java's remainder keeps the sign, so a shootoutKickIndex of -1 gives -1 here.
                        // The goal slots are also wiped when team 0 is at index 0 of a new set of
                        // five while team 1 is still at index 4.
                        if(penaltyShootout && (teams[0].shootoutKickIndex%5==-1||(teams[0].shootoutKickIndex%5==0 &&
                                        teams[1].shootoutKickIndex%5==4))) {
                            for(int kick=0;kick<5;kick++) {
                                teams[0].shootoutResults[kick]=0;
                                teams[1].shootoutResults[kick]=0;
                            }
                        }
                    }
                    else if(nextPlayMode ==9)startFreeKick();
                    else if(nextPlayMode ==6)startCorner();
                    else if(nextPlayMode ==8)startGoalKick();
                    else if(nextPlayMode ==32) startKickoff();
                    else if(nextPlayMode==40){Vehicle.scored=false;placeBall(133120,76800);stopPlayers();}
                    if(setPieceTaker!=null)setPieceTaker.stuck=false;
                    ball.updateScreen();scrollCamera(true);
                } else if(fadeCounter==fadeInFrames+17) {
                    setPlayMode(nextPlayMode);
                    stateTicks=1;
                }
                // For nextPlayMode 7, the ball and kicker are reset on every fade frame from 16 to
                // 32.
                if(nextPlayMode ==7 && fadeCounter>=fadeInFrames+1 && fadeCounter<=fadeInFrames+17){
                    holdBallForThrowIn();
                    restartThrowInAnimation();
                }
                break;
            } 
            default:
                break;
        }
        ++stateTicks;
        System.arraycopy(emptyDistCache, 0, distCache, 0, emptyDistCache.length);
        positionPlayers();
    }       

    void positionPlayers() {
        if(!needsPositioning)return;
        for(byte side=0;side<2;side++){
            for(byte slot=0;slot<11;slot++){
                Soldier player=teams[side].players[slot];
                if(player==null||player.stuck) continue;
                if(slot!=0){
                    if(penaltyShootout){
                        player.posX=player.bounds[0]+133120>>1;
                        player.posY=player.bounds[1]+76800>>1;
                        player.posY+=76800;
                    } else { player.posX=player.bounds[0];player.posY=player.bounds[1];
                        // Reads as (nextPlayMode 8, 6 or 7 and a player opposing Vehicle.putOutBy's
                        // team) or (nextPlayMode 9 or 10 and a player of the kickingSide team).
                        // Vehicle.putOutBy must be non-null for the first group.
                        if((nextPlayMode ==8||nextPlayMode ==6||nextPlayMode ==7) && Vehicle.putOutBy.team!=null && Vehicle.putOutBy.team==player.opponentTeam || (nextPlayMode ==9 || nextPlayMode ==10) && player.team == teams[kickingSide]) {
                            player.posX=player.bounds[2];
                            player.posY=player.bounds[3];
                            // The shift is +38400 for a flipped team and -38400 otherwise, with no
                            // shift for nextPlayMode 8.
                            if(nextPlayMode !=8) player.posX+= player.team.flipped? 38400:-38400;
                        }
                    }
                    if(nextPlayMode ==32 || playMode==32) {
                        if(player.team.flipped&&player.posX>=133120 || !player.team.flipped && player.posX<=133120)player.posX=133120+(player.team.flipped?-2560:2560);
                        if(approxDistance(player.posX-133120,player.posY-76800)<23040)player.posX=133120+(player.team.flipped?-23040:23040);
                    }
                } else ((PlayerAi)player).reset();
            }
        }
        // Placement runs once per needsPositioning. The flag is set by the fade in state 101 and by
        // startKickoff.
        needsPositioning=false;
    }
    

    void stopPlayers() {
        for(int i=0;i<2;i++){
            for(int j=0;j<11;j++){
                if(j==0){
                    ((PlayerAi)teams[i].players[j]).idle();
                    continue;
                }
                Soldier player=teams[i].players[j];
                player.updateTargeting();player.facing=player.ballBearing;
                player.setPlayerState(0);player.runSpeed = 0;
            }
        }
    }

    public void startKickoff(){
        // needsPositioning and nextPlayMode are set first so that positionPlayers uses the state-32
        // rules.
        needsPositioning=true;
        nextPlayMode =32;
        positionPlayers();
        int takerSide=teams[0].inPossession?0:1;
        setPieceTaker=teams[takerSide].players[9];
        receiverIndex=10;
        setPieceTaker.setPosition(133120,78080,0);
        setPieceTaker.takePossessionTwice();
        Vehicle.lastShooter=null;                  
        teams[takerSide].players[receiverIndex].setPosition(133120,71680,0);
        placeBall(133120,76800);
        stopPlayers();
    }
    
    public void updateKickoff() {
        for(int i=0;i<11;i++){
            homeLineup[i].stuck=false;
            awayLineup[i].stuck=false;
        }
        if(stateTicks==4)
            playSoundChecked(12);
        int takerSide=teams[0].inPossession?0:1;
        if(kickingTaker==null) {
            if(teams[takerSide].controlledBy==0 && stateTicks>30)
                setPieceTaker.decide(true);
            else if(stateTicks>=40)setPieceTaker.preparePass(receiverIndex);
        } 
        setPieceTaker.updateTargeting();
        short receiverHeading=setPieceTaker.headingTo(teams[takerSide].players[receiverIndex].posX,teams[takerSide].players[receiverIndex].posY);
        setPieceTaker.aimDir=setPieceTaker.kickDirection= Soldier.toDirection(receiverHeading);
        // Once attacking, kickType is forced to 40, and the first such taker becomes kickingTaker.
        if(setPieceTaker.kickType!=0) {
            setPieceTaker.kickType=40;
            if(kickingTaker==null){
                kickingTaker=setPieceTaker;Vehicle.scored=false;
            }
        }
    }
        
    public void startGoalKick() {
        int takerSide=teams[0].inPossession?0:1;
        setPieceTaker=teams[takerSide].players[0];
        setPieceTaker.posX=goalKickLeft?2560:263680;
        setPieceTaker.posY=goalKickTop?69120:84480;
        setPieceTaker.takePossessionTwice();
        setPieceTaker.facing=goalKickLeft?2:6;
        placeBall(goalKickLeft?12800:253440,setPieceTaker.posY);
        stopPlayers();
        aimAngle=baseAngle= (short)Soldier.angleOf(setPieceTaker.bearingToGoal());
        aimDelta=0;        
    }

    public void updateSetPiece(boolean shotAllowed,boolean isCorner) {
        steerSetPiece(shotAllowed,isCorner);
    }
    
    public void steerSetPiece(boolean shotAllowed,boolean isCorner) {
        if(setPieceTaker.team.controlledBy==0 && setPieceTaker.kickType==0) {
            if(isKeyHeld(0x40 | (setPieceTaker.team.flipped?1:16))) {
                aimDelta-=5;
            } else if(isKeyHeld(4 | (setPieceTaker.team.flipped?16:1))) aimDelta+=5;
            aimDelta= (short)Soldier.clamp(aimDelta,-40,40);
            aimAngle= (short)((baseAngle+aimDelta+360)%360);
        }
        
        int takerSide=teams[0].inPossession?0:1;
        setPieceTaker.aimDir=setPieceTaker.kickDirection= Soldier.toDirection(aimAngle);
        int cpuKickTick=40;
        if(kickingTaker==null) {
            if(teams[takerSide].controlledBy==0 && stateTicks>10) {
                setPieceTaker.previewReceiver();
                setPieceTaker.decide(true);
            }
            else if(teams[takerSide].controlledBy==1 && stateTicks>=cpuKickTick) {
                if(shotAllowed && setPieceTaker.ballInShootingRange())setPieceTaker.prepareShot();
                else {
                    setPieceTaker.preparePass(setPieceTaker.pickRandomForwardSlot());
                }
            }
        }
        
       if(setPieceTaker.kickType==40||setPieceTaker.shouldSwing()){
            // A pending kickType 6 becomes 5 or 4, chosen by isCorner, when shotAllowed is false.
            if(setPieceTaker.kickType==6 && !shotAllowed)setPieceTaker.kickType=isCorner?5:4;
            setPieceTaker.aimDir=setPieceTaker.kickDirection= Soldier.toDirection(aimAngle);
            if(kickingTaker==null){
                kickingTaker=setPieceTaker;Vehicle.scored=false;
                if(penaltyShootout) {
                    Vehicle.lastShooter=kickingTaker;
                    chaserCameraTicks=20;
                }
            }
        } 
    }

    public void startCorner(){
        int takerSide=teams[0].inPossession?0:1;
        setPieceTaker=teams[takerSide].players[6];
        setPieceTaker.setPosition(cornerIndex/2==0?-3840:270080,cornerIndex%2==0?-3840:157440,0);
        setPieceTaker.facing=cornerIndex>1?cornerIndex*2:2-(cornerIndex*2);
        setPieceTaker.takePossessionTwice();
        placeBall(cornerIndex/2==0?0:266240,cornerIndex%2==0?0:153600);
        stopPlayers();
        aimAngle=baseAngle= (short)Soldier.angleOf(setPieceTaker.facing);
        aimDelta=0;
    }

    public void awardFreeKick(int side,int x,int y,boolean penalty) {
        if(playMode!=4)return;
        clearPendingReceiver();
        setPlayMode((byte)35);
        setPieceTimer=0;
        // A later fade with nextPlayMode 10 leads to startPenalty, and with nextPlayMode 9 to
        // startFreeKick.
        if(penalty)nextPlayMode =10;
        else nextPlayMode =9;
        kickingSide=side;
        freeKickX=x;
        freeKickY=y;
        stateTicks=0;
    }

    public void startFreeKick(){
        for(int i=0;i<2;i++)teams[i].inPossession=kickingSide==i;
        int takerSide=teams[0].inPossession?0:1;
        setPieceTaker=teams[takerSide].players[6];
        placeBall(freeKickX,freeKickY);
        aimAngle=baseAngle=setPieceTaker.ballHeadingToGoal();
        aimDelta=0;
        // aimAngle must be a valid index into cosTable and sinTable. The kicker stands 30 steps
        // back along it, with x clamped to 0..266240.
        setPieceTaker.setPosition(Soldier.clamp(freeKickX-cosTable[aimAngle]*30,0,266240),freeKickY-sinTable[aimAngle]*30,0);        
        setPieceTaker.takePossessionTwice();
        thirdWallPlayer=secondWallPlayer=firstWallPlayer=null;
        int nearest=findNearestToBall(1-takerSide,null,null,null);
        firstWallPlayer=teams[1-takerSide].players[nearest];
        nearest=findNearestToBall(1-takerSide,firstWallPlayer,null,null);
        secondWallPlayer=teams[1-takerSide].players[nearest];
        nearest=findNearestToBall(1-takerSide,firstWallPlayer,secondWallPlayer,null);
        thirdWallPlayer=teams[1-takerSide].players[nearest];
        int sideOffset;
        if(aimAngle>=0 && aimAngle<90)sideOffset=-90;
        else if(aimAngle>=90 && aimAngle<180)sideOffset=90;
        else if(aimAngle>=180 && aimAngle<270)sideOffset=-90;
        else sideOffset=90;
        short acrossAngle=(short)((aimAngle+sideOffset+360)%360);
        // firstWallPlayer goes 90 along the aim and 12 across it.
        firstWallPlayer.setPosition(freeKickX+cosTable[aimAngle]*90+cosTable[acrossAngle]*12,freeKickY+sinTable[aimAngle]*90+sinTable[acrossAngle]*12,0);
        // secondWallPlayer and thirdWallPlayer stand further across only when ballInOwnHalf or
        // ballInOwnQuarter of firstWallPlayer holds, respectively. Otherwise they are set to null.
        if(firstWallPlayer.ballInOwnHalf()) secondWallPlayer.setPosition(firstWallPlayer.posX+cosTable[acrossAngle]*12,firstWallPlayer.posY+sinTable[acrossAngle]*12,0);
        else secondWallPlayer=null;
        if(firstWallPlayer.ballInOwnQuarter())thirdWallPlayer.setPosition(firstWallPlayer.posX+cosTable[acrossAngle]*12*2,firstWallPlayer.posY+sinTable[acrossAngle]*12*2,0);
        else thirdWallPlayer=null;
        stopPlayers();
        PlayerAi keeper=(PlayerAi)setPieceTaker.opponentTeam.players[0];
        keeper.setPosition(keeper.team.flipped?5:264960,76800,0);
        keeper.posY+=sinTable[aimAngle]*30;
    }

    public void startPenalty(){
        for(int i=0;i<2;i++)teams[i].inPossession=kickingSide==i;
        int takerSide=teams[0].inPossession?0:1;
        // In the shoot-out the kicker follows shootoutTaker. Otherwise player 6 takes the kick.
        if(penaltyShootout) setPieceTaker=teams[takerSide].players[teams[takerSide].shootoutTaker];
        else setPieceTaker=teams[takerSide].players[6];
        placeBall(setPieceTaker.team.flipped?241920:24320,76800);
        aimAngle=baseAngle=setPieceTaker.ballHeadingToGoal();
        aimDelta=0;
        setPieceTaker.setPosition(setPieceTaker.team.flipped?234240:32000,76800,0);
        setPieceTaker.takePossessionTwice();
        stopPlayers();
        PlayerAi keeper=(PlayerAi)setPieceTaker.opponentTeam.players[0];
        keeper.setPosition(keeper.team.flipped?0:266240,76800,0);
        if(setPieceTaker.opponentTeam.controlledBy==0) PlayerAi.playerAction=1;
    }

    /*
     * Gets the player of the given side nearest to the ball, skipping the excluded ones
     */
    int findNearestToBall(int side,Soldier firstExcluded,Soldier secondExcluded,Soldier thirdExcluded){
        int nearest=1;int nearestDistance=256000;
        for(int i=1;i<11;i++){
            Vehicle player=teams[side].players[i];
            if(player==firstExcluded ||player==secondExcluded ||player==thirdExcluded)continue; 
            int dist=approxDistance(player.posX-ball.posX,player.posY-ball.posY);
            if(dist<nearestDistance){
                nearestDistance=dist;
                nearest=i;
            }
        }
        return nearest;
    }

    public void startThrowIn(){
        int takerSide=teams[0].inPossession?0:1;
        setPieceTaker=teams[takerSide].players[6];
        setPieceTaker.posX=throwInX;
        // throwInEdge 0 means the top edge. The support player stands 12800 in from the same edge.
        setPieceTaker.posY=throwInEdge==0?-256:153856;
        setPieceTaker.takePossessionTwice();
        int nearest=findNearestToBall(takerSide,setPieceTaker,null,null);
        throwInReceiver=teams[takerSide].players[nearest];
        throwInReceiver.posX=throwInX;
        throwInReceiver.posY=throwInEdge==0?12800:140800;
        placeBall(setPieceTaker.posX,throwInEdge==0?0:153600);
        stopPlayers();
    }
    
    void holdBallForThrowIn(){
        ball.posZ=-29*256;
        ball.velZ=0;
        Vehicle.spinDecay=0;
        Vehicle.ballSpin=0;
        Vehicle.flightPhase=1;
    }

    void restartThrowInAnimation(){
        setPieceTaker.setPlayerState(0);setPieceTaker.setPlayerState(57);
    }
    
    public void updateThrowIn(){
        int takerSide = teams[0].inPossession?0:1;
        if(kickingTaker==null){
            holdBallForThrowIn();
            restartThrowInAnimation();
            if(kickingTaker==null &&teams[takerSide].controlledBy==0){
                setPieceTaker.decide(true);
                setPieceTaker.facing=setPieceTaker.posY>>8 < 300?4:0;
                setPieceTaker.previewReceiver();
            }
            if(teams[takerSide].controlledBy==0&&setPieceTaker.kickType!=0 || teams[takerSide].controlledBy==1&&stateTicks>=40){
                setPieceTaker.kickType=2;
                setPieceTaker.setPlayerState(57);                 
                if(kickingTaker==null){
                    kickingTaker=setPieceTaker;Vehicle.scored=false;
                }
            }
        }
    }    



	public void placeForWalkout()
	{
		for ( int i = 0; i < 2; i++ )
		{
			for ( int j = 1; j < 11; j++ )
			{
				teams[i].players[j].facing = 4;
				teams[i].players[j].posX = 520 + ( i * 2 - 1 ) * 10 << 8;
				teams[i].players[j].posY = -20480;
			}
		}
		ball.posX = 133120;
		ball.posY = 76800;
	}
	void placeBall( int x, int y )
	{
		ball.setPosition( x, y, 0 );
		Vehicle.velX = 0;
		Vehicle.velY = 0;
		ball.velZ = 0;
	}

	public int loadActors( DataInputStream in, int size ) throws Exception
	{
		sceneData = new byte[size];
		sceneDataCopy = new byte[size];
		readFully( in, sceneData, 0, size );
		actorTotal = readShort( sceneData, 0 );
		spriteFrames = new int[actorTotal][];
		sprites = new Vehicle[actorTotal];
		spriteOffsets = new int[actorTotal];
		int offset = 2;
		drawableCount = 0;
		int outfieldCount = 0;
		int keeperCount = 0;
		int overlayCount = 0;
		for ( int i = 0; i < actorTotal; i++ )
		{
			spriteOffsets[i] = offset;
			if ( sceneData[offset + 2] == 2 )
			{
				ball = new Vehicle();
				sprites[i] = ball;
				sprites[i].layer = 0;
				drawableCount++;
			}
			else if ( sceneData[offset + 2] == 1 )
			{
				if ( keeperCount == 0 )
				{
					homeLineup[0] = new PlayerAi();
					sprites[i] = homeLineup[0];
				}
				else
				{
					awayLineup[0] = new PlayerAi();
					sprites[i] = awayLineup[0];
				}
				keeperCount++;
				sprites[i].layer = 0;
				drawableCount++;
			}
			else if ( sceneData[offset + 2] == 0 )
			{
				if ( outfieldCount < 10 )
				{
					homeLineup[outfieldCount + 1] = new Soldier();
					sprites[i] = homeLineup[outfieldCount + 1];
				}
				else
				{
					int awayIndex = outfieldCount - 10;
					awayLineup[awayIndex + 1] = new Soldier();
					sprites[i] = awayLineup[awayIndex + 1];
				}
				outfieldCount++;
				sprites[i].layer = 0;
				drawableCount++;
			}
			else if ( sceneData[offset + 2] == 5 )
			{
				sprites[i] = new Vehicle();
				sprites[i].layer = 0;
				drawableCount++;
			}
			else if ( sceneData[offset + 2] == 7 )
			{
				sprites[i] = new Vehicle();
				sprites[i].layer = 1;
				if ( overlayCount == 0 )
				{
					selectionMarker = sprites[i];
				}
				else if ( overlayCount == 1 )
				{
					hintSprite = sprites[i];
				}
				else if ( overlayCount == 2 )
				{
					pointerSprite = sprites[i];
				}
				else if ( overlayCount == 3 )
				{
					ballActor = sprites[i];
				}
				else if ( overlayCount == 4 )
				{
					markerSprite = sprites[i];
				}
				else if ( overlayCount == 5 )
				{
					iconSprite = sprites[i];
				}
				else
				{
					arrowSprites = sprites[i];
				}
				overlayCount++;
			}
			else if ( sceneData[offset + 2] == 4 )
			{
				groundShadow = new Vehicle();
				sprites[i] = groundShadow;
			}
			else if ( sceneData[offset + 2] == 3 )
			{
				aimDotSprite = new Vehicle();
				sprites[i] = aimDotSprite;
			}
			else if ( sceneData[offset + 2] == 8 )
			{
				goalSprite = new Vehicle();
				goalSprite.layer = 0;
				drawableCount++;
				sprites[i] = goalSprite;
			}
			else if ( sceneData[offset + 2] == 9 )
			{
				cupSprite = new Vehicle();
				sprites[i] = cupSprite;
			}
			else if ( sceneData[offset + 2] == 10 )
			{
				backdrop = new Vehicle();
				sprites[i] = backdrop;
			}
			else
			{
				sprites[i] = new Vehicle();
			}
			sprites[i].spriteIndex = (byte)i;
			spriteFrames[i] = new int[4];
			for ( byte j = 0; j < 4; j++ )
			{
				spriteFrames[i][j] = readShort( sceneData, offset + 10 + j * 2 );
			}
			offset += 2 + readShort( sceneData, offset );
		}
		// Sized by drawableCount, which counts only actor types 2, 1, 0, 5 and 8. This is the largest
		// number of entries collectVisible can place here.
		drawOrder = new Vehicle[drawableCount];
		return offset;
	}

	public void unloadActors()
	{
		if ( animations == null )
		{
			return;
		}
		for ( int i = 0; i < animations.length; i++ )
		{
			animations[i] = null;
		}
		animations = null;
		GliSprite.clearImageCache();
		for ( int i = 0; i < actorTotal; i++ )
		{
			sprites[i] = null;
		}
		sprites = null;
		drawOrder = null;
		spriteOffsets = null;
		actorTotal = 0;
		sceneData = null;
		sceneDataCopy = null;
	}

	public void loadSprites()
	{
		for ( int i = 0; i < actorTotal; i++ )
		{
			if ( sprites[i] != null )
			{
				sprites[i].load( sceneData, spriteOffsets[i] );
			}
		}
		scrollCamera( true );
	}

	public void renderScene( Graphics graphics )
	{
		try
		{
			groundShadow.visible = true;
			sortSprites( 0, visibleCount - 1 );
			for ( int i = 0; i < actorTotal; i++ )
			{
				Vehicle sprite = sprites[i];
				if ( sprite == null || sprite.type != 6 )
				{
					continue;
				}
				sprite.render( graphics, cameraX, cameraY );
			}
			clipToScreen( graphics );
			if ( ( playMode == 9 || playMode == 8 || playMode == 6 )
				&& setPieceTaker.team.controlledBy == 0 )
			{
				// aiming dots in front of the ball
				graphics.setColor( 0xff0000 );
				for ( int i = 0; i < 3; i++ )
				{
					aimDotSprite.posX = ball.posX + cosTable[aimAngle] * 20 * ( i + 1 );
					aimDotSprite.posY = ball.posY + sinTable[aimAngle] * 20 * ( i + 1 );
					Vehicle.project( aimDotSprite.posX, aimDotSprite.posY, 0 );
					graphics.fillArc( Vehicle.projX - cameraX - 2, Vehicle.projY - cameraY - 2, 5, 5, 0, 360 );
				}
			}
			groundShadow.setAnimation( 0, 1 );
			for ( int idx = 0; idx < visibleCount; idx++ )
			{
				Vehicle sprite = drawOrder[idx];
				if ( sprite == null || !sprite.visible
					|| ( sprite.type != 0 && sprite.type != 1 ) )
				{
					continue;
				}
				groundShadow.screenX = sprite.screenX;
				groundShadow.screenY = sprite.screenY - ( sprite.posZ >> 8 );
				groundShadow.render( graphics, cameraX, cameraY );
			}
			if ( Vehicle.ballState == 4 )
			{
				clipToScreen( graphics );
				markerSprite.posX = Vehicle.landingX;
				markerSprite.posY = Vehicle.landingY;
				Vehicle.project( markerSprite.posX, markerSprite.posY, 0 );
				markerSprite.screenX = Vehicle.projX;
				markerSprite.screenY = Vehicle.projY;
				markerSprite.wantedAnim = 13;
				if ( markerSprite.prevWantedAnim != markerSprite.wantedAnim )
				{
					markerSprite.setAnimation( markerSprite.wantedAnim, 1 );
				}
				markerSprite.render( graphics, cameraX, cameraY );
			}
			for ( int idx = 0; idx < visibleCount; idx++ )
			{
				Vehicle sprite = drawOrder[idx];
				if ( sprite == null || !sprite.visible )
				{
					continue;
				}
				// The sheet sprites drawn before leave the clip on their last part.
				clipToScreen( graphics );
				sprite.render( graphics, cameraX, cameraY );
			}
			if ( playMode == 10 && setPieceTaker.opponentTeam.controlledBy != 1 )
			{
				int hudX = setPieceTaker.opponentTeam.players[0].screenX - cameraX;
				int hudY = setPieceTaker.opponentTeam.players[0].screenY - cameraY;
				boolean flipX = false;
				boolean flipY = false;
				if ( PlayerAi.playerAction == 0 )
				{
					hudX += 3;
					hudY -= 30;
					flipY = true;
					hintSprite.wantedAnim = 0;
				}
				else if ( PlayerAi.playerAction == 2 )
				{
					hudX += 3;
					hudY += 10;
					hintSprite.wantedAnim = 0;
				}
				else
				{
					if ( setPieceTaker.opponentTeam.flipped )
					{
						hudX += 18;
						hudY -= 6;
						hintSprite.wantedAnim = 1;
					}
					else
					{
						hudX -= 18;
						hudY -= 6;
						flipX = true;
						hintSprite.wantedAnim = 1;
					}
				}
				hintSprite.setAnimation( hintSprite.wantedAnim, 1 );
				hintSprite.animation.drawFrame( graphics, hudX, hudY, flipX, flipY, hintSprite.frame, 0 );
			}
			else
			{
				if ( selectedHomePlayer != null )
				{
					clipToScreen( graphics );
					positionMarker( selectedHomePlayer, selectionMarker );
					selectionMarker.render( graphics, cameraX, cameraY );
					if ( Soldier.pendingReceiver != null )
					{
						positionMarker( Soldier.pendingReceiver, hintSprite );
						hintSprite.render( graphics, cameraX, cameraY );
					}
				}
				if ( selectedHomePlayer != null && selectedHomePlayer.team.controlledBy == 0 && selectedHomePlayer.ballInShootingRange() )
				{
					if ( Vehicle.ballOwner == null && Vehicle.showAimWhileLoose || Vehicle.ballOwner != null && Vehicle.ballOwner.team.controlledBy == 0 && !Soldier.shotTaken )
					{
						pointerSprite.render( graphics, cameraX, cameraY );
					}
				}
			}
			if ( screenState == 30 )
			{
				ballActor.animation.drawFrame( graphics, 166, 199, false, false, ballActor.frame, 0 );
			}
			if ( easyMode && playMode == 4
				&& Vehicle.ballState == 1 && Vehicle.possessionSeconds != 5 )
			{
				drawText( graphics, Integer.toString( 5 - Vehicle.possessionSeconds ), 83, 1, true );
			}
			clipToScreen( graphics );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	// quicksort of the draw order by posY
	public void sortSprites( int lo, int hi )
	{
		if ( hi <= lo )
		{
			return;
		}
		int i = lo - 1;
		int j = hi;
		int pivotY = drawOrder[hi].posY;
		do
		{
			while ( true )
			{
				++i;
				if ( drawOrder[i].posY >= pivotY )
				{
					break;
				}
			}
			while ( pivotY < drawOrder[--j].posY && j != lo )
			{
			}
			if ( i >= j )
			{
				break;
			}
			Vehicle s = drawOrder[i];
			drawOrder[i] = drawOrder[j];
			drawOrder[j] = s;
		}
		while ( true );
		Vehicle c = drawOrder[i];
		drawOrder[i] = drawOrder[hi];
		drawOrder[hi] = c;
		sortSprites( lo, i - 1 );
		sortSprites( i + 1, hi );
	}

	public void collectVisible()
	{
		int i = 0;
		visibleCount = 0;
		for ( int idx = actorTotal - 1; idx >= 0; idx-- )
		{
			Vehicle sprite = sprites[idx];
			if ( sprite == null || sprite.layer == 2 )
			{
				continue;
			}
			if ( sprite.type != 0 )
			{
				sprite.tick( cameraX, cameraY );
			}
			if ( sprite.layer == 0 && sprite.visible )
			{
				drawOrder[i++] = sprite;
				visibleCount++;
			}
		}
		scrollCamera( false );
	}

	/**
	 * step is the wanted camera step and motion is how far the followed point moved this frame. A large
	 * step is eased to 1..3 px plus any motion in the same direction. Example: step=20, motion=4 gives
	 * 3+4=7.
	 */
	private static int clampScroll( int step, int motion, boolean followingBall )
	{
		if ( Math.abs( step ) > Math.abs( motion ) )
		{
			if ( step > 0 )
			{
				if ( step < 8 )
				{
					step = 1;
				}
				else if ( step < 16 )
				{
					step = 2;
				}
				else
				{
					step = 3;
				}
				if ( motion > 0 )
				{
					step += motion;
				}
			}
			else
			{
				if ( step > -8 )
				{
					step = -1;
				}
				else if ( step > -16 )
				{
					step = -2;
				}
				else
				{
					step = -3;
				}
				if ( motion < 0 )
				{
					step += motion;
				}
			}
		}
		else
		{
			if ( followingBall )
			{
				if ( playMode == 6 && Game.instance.stateTicks < 40
					&& Math.abs( step ) > 1 )
				{
					return signOf( step );
				}
				return step;
			}
		}
		if ( step < 2 && playMode == 6 && Game.instance.stateTicks < 40 )
		{
			return step * 2;
		}
		return step;
	}

	public void panIntro( int timer )
	{
		// This is the ball's starting point from placeForWalkout. The camera moves 2 px per call
		// toward the x that centres it. Once it arrives, cameraPanDone stops further panning.
		Vehicle.project( 133120, 76800, 0 );
		if ( cameraX <= Vehicle.projX - 88 && timer > 5
			&& !cameraPanDone )
		{
			cameraX += 2;
			if ( cameraX >= Vehicle.projX - 88 )
			{
				cameraPanDone = true;
			}
		}
		else if ( cameraX >= Vehicle.projX - 88 && timer > 5
			&& !cameraPanDone )
		{
			cameraX -= 2;
			if ( cameraX <= Vehicle.projX - 88 )
			{
				cameraPanDone = true;
			}
		}
	}

	public void scrollCamera( boolean snap )
	{
		if ( ( playMode == 33 || playMode == 11 )
			|| playMode == 1 || playMode == 40 || ( playMode == 101 && fadeCounter <= fadeInFrames ) )
		{
			return;
		}
		int oldX = cameraX;
		int oldY = cameraY;
		int stepX = -1;
		int stepY = -1;
		Soldier player = Vehicle.ballOwner;
		// Following Vehicle.lastShooter only happens when the camera is not being snapped.
		// chaserCameraTicks counts such calls, and the camera switches to him after more than 10.
		boolean followChaser = ( Vehicle.scored || playMode == 36 ) && Vehicle.lastShooter != null && !snap;
		if ( followChaser )
		{
			player = Vehicle.lastShooter;
			chaserCameraTicks++;
		}
		Vehicle followed;
		if ( ( followChaser && chaserCameraTicks > 10 )
			|| ( player != null && player.possessionTicks > 2 && playMode == 4 ) )
		{
			followed = player;
			lookAheadX = 0;
			lookAheadY = 0;
			Vehicle.project( followed.posX, followed.posY, followed.posZ );
			int projX = Vehicle.projX;
			int projY = Vehicle.projY;
			// look ahead in the direction the actor is facing
			switch ( followed.facing )
			{
				case 0:
					lookAheadY = -10;
					break;

				case 1:
				case 2:
				case 3:
					lookAheadX = 29;
					break;

				case 4:
					lookAheadY = 10;
					break;

				case 5:
				case 6:
				case 7:
					lookAheadX = -29;
					break;

				default:
					break;
			}
			if ( stepX == -1 )
			{
				int x = projX - 88;
				int y = projY - 104;
				x += lookAheadX - cameraX;
				y += lookAheadY - cameraY;
				stepX = x;
				stepY = y;
			}
			if ( snap )
			{
				bufferNeedsRedraw = true;
				cameraX += stepX;
				cameraY += stepY;
			}
			else
			{
				cameraX += clampScroll( stepX, projX - followed.screenX, false );
				cameraY += clampScroll( stepY, projY - followed.screenY, false );
				if ( shakeFrames > 0 )
				{
					cameraY += ( shakeFrames & 1 ) != 1 ? -8 : 8;
					shakeFrames--;
				}
			}
		}
		else
		{
			followed = ball;
			if ( Vehicle.ballOwner == null || Vehicle.ballOwner != null && Vehicle.ballOwner.possessionTicks < 2 || playMode != 4 )
			{
				Vehicle.project( followed.posX, followed.posY, 0 );
				int projX = Vehicle.projX;
				int projY = Vehicle.projY;
				if ( playMode == 10 || nextPlayMode == 10 || playMode == 9 || nextPlayMode == 9 )
				{
					if ( setPieceTaker != null )
					{
						if ( setPieceTaker.team.flipped )
						{
							lookAheadX = 29;
						}
						else
						{
							lookAheadX = -29;
						}
					}
					else
					{
						lookAheadX = 0;
					}
					lookAheadY = 0;
				}
				else
				{
					lookAheadX = 0;
					lookAheadY = 0;
				}
				if ( stepX == -1 )
				{
					int x = projX - 88;
					int y = projY - 104;
					x += lookAheadX - cameraX;
					y += lookAheadY - cameraY;
					stepX = x;
					stepY = y;
				}
				if ( snap )
				{
					bufferNeedsRedraw = true;
					cameraX += stepX;
					cameraY += stepY;
				}
				else
				{
					cameraX += clampScroll( stepX, projX - Vehicle.shadowScreenX, true );
					cameraY += clampScroll( stepY, projY - Vehicle.shadowScreenY, true );
					if ( shakeFrames > 0 )
					{
						cameraY += ( shakeFrames & 1 ) != 1 ? -8 : 8;
						shakeFrames--;
					}
				}
			}
		}
		int marginX = 0;
		int marginY = 0;
		if ( playMode == 4 )
		{
			marginX =
				70 - ( ( farLeftCornerX - baseHeight ) * followed.posY ) / 153600;
			marginY = 30;
		}
		if ( cameraX < marginX && cameraX < oldX )
		{
			if ( marginX == 0 )
			{
				cameraX = 0;
			}
			else
			{
				cameraX = oldX;
			}
		}
		else if ( cameraX > fieldWidth * tileWidth - 176 - marginX && cameraX > oldX )
		{
			if ( marginX == 0 )
			{
				cameraX = fieldWidth * tileWidth - 176;
			}
			else
			{
				cameraX = oldX;
			}
		}
		if ( cameraY < marginY && cameraY < oldY )
		{
			cameraY = oldY;
		}
		else
		{
			if ( cameraY > fieldHeight * tileHeight - 208 - marginY && cameraY > oldY )
			{
				cameraY = oldY;
			}
		}
	}

	void positionMarker( Soldier target, Vehicle marker )
	{
		// Markers with no target, or whose target's team the user does not control, are parked at -10,-10,
		// off the screen.
		if ( target == null || ( target != null && target.team.controlledBy != 0 ) )
		{
			marker.screenX = -10;
			marker.screenY = -10;
			return;
		}
		if ( target != null )
		{
			if ( target.visible )
			{
				marker.screenX = target.screenX;
				marker.screenY = target.screenY - 34;
				marker.setFlipX( false );
				marker.setFlipY( false );
				if ( marker == selectionMarker )
				{
					if ( target.carriesBall || ( Vehicle.ballState == 1 && Vehicle.lastToucher.team == target.team ) )
					{
						marker.wantedAnim = 6;
					}
					else
					{
						marker.wantedAnim = 0;
					}
				}
				else
				{
					marker.wantedAnim = 3;
				}
			}
			else
			{
				// off screen: pin the marker to the screen edge towards the target
				int x = target.screenX - ball.screenX;
				int y = target.screenY - ball.screenY;
				if ( x == 0 )
				{
					x = 1;
				}
				if ( y == 0 )
				{
					y = 1;
				}
				int w;
				if ( x < 0 )
				{
					w = Math.abs( ball.screenX - cameraX );
				}
				else
				{
					w = Math.abs( ( cameraX + 176 ) - ball.screenX );
				}
				int h;
				if ( y < 0 )
				{
					h = Math.abs( ball.screenY - cameraY );
				}
				else
				{
					h = Math.abs( ( cameraY + 208 ) - ball.screenY );
				}
				// sx is how far from the ball, vertically, the ray to the target meets the left or
				// right edge. If that lies within h, the marker sits on a side edge; otherwise it
				// sits on the top or bottom. Example: x=100, y=50, w=60, h=80 gives sx=30, so the
				// marker goes 8 px inside the right edge at ball.screenY+30.
				int sx = Math.abs( ( y * w ) / x );
				int sy = Math.abs( ( x * h ) / y );
				if ( sx < h )
				{
					marker.screenX = cameraX + ( x < 0 ? 8 : 176 - 8 );
					marker.screenY = ball.screenY + sx * signOf( y );
					marker.posZ = 0;
					if ( x < 0 )
					{
						marker.setFlipX( true );
					}
					else
					{
						marker.setFlipX( false );
					}
					if ( marker == selectionMarker )
					{
						marker.wantedAnim = 1;
					}
					else
					{
						marker.wantedAnim = 5;
					}
				}
				else
				{
					marker.screenY = cameraY + ( y < 0 ? 8 : 208 - 8 );
					marker.screenX = ball.screenX + sy * signOf( x );
					marker.posZ = 0;
					if ( y < 0 )
					{
						marker.setFlipY( true );
					}
					else
					{
						marker.setFlipY( false );
					}
					if ( marker == selectionMarker )
					{
						marker.wantedAnim = 0;
					}
					else
					{
						marker.wantedAnim = 3;
					}
				}
			}
			if ( marker.prevWantedAnim != marker.wantedAnim )
			{
				marker.setAnimation( marker.wantedAnim, 1 );
			}
		}
	}

	void resetMatchState()
	{
		penaltyShootout = false;
		Vehicle.putOutBy = null;
		// In a friendly (matchType 0), extra time is allowed when extraTimeOff is 0. In a cup it is
		// allowed once cupRound exceeds 2.
		if ( matchType == 0 )
		{
			extraTimeAllowed = extraTimeOff == 0;
		}
		else
		{
			if ( cupRound > 2 )
			{
				extraTimeAllowed = true;
			}
			else
			{
				extraTimeAllowed = false;
			}
		}
		inExtraTime = false;
		inFirstHalf = true;
		elapsed = 0;
	}

	void resetTurnState()
	{
		teamCursor = 0;
		selectedOption = 0;
		teams[0].goalsScored = 0;
		teams[1].goalsScored = 0;
	}

	void loadImagePack()
	{
		InputStream stream = null;
		byte[] buffer = new byte[4];
		String path = "/gfx.bin";
		try
		{
			stream = path.getClass().getResourceAsStream( path );
			for ( int i = 0; i < buffer.length; i++ )
			{
				buffer[i] = (byte)stream.read();
			}
			int nImages = readIntLittleEndian( buffer, 0 );
			images = new Image[nImages - 1];
			int nOffsets = nImages;
			int[] offsets = new int[nOffsets];
			buffer = new byte[4 * nOffsets];
			readFully( stream, buffer, 0, buffer.length );
			for ( int i = 0; i < nOffsets; i++ )
			{
				offsets[i] = readIntLittleEndian( buffer, 4 * i );
			}
			for ( int i = 0; i < nImages - 1; i++ )
			{
				int size = offsets[i + 1] - offsets[i];
				buffer = new byte[size];
				readFully( stream, buffer, 0, buffer.length );
				images[i] = Image.createImage( buffer, 0, buffer.length );
			}
			stream.close();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	protected void hideNotify()
	{
		if ( screenState == 30 )
		{
			screenState = 23;
			setMenuScreen( 139 );
			// As with the right soft key: the screens opened from this menu return to it.
			matchPaused = true;
		}
		canvasHidden = true;
		clearKeys();
	}

	protected void showNotify()
	{
		canvasHidden = false;
		clearKeys();
	}

	// shifts the key history left and appends the new key
	static void pushInput( int key )
	{
		System.arraycopy( inputHistory, 1, inputTemp, 0, 5 );
		System.arraycopy( inputTemp, 0, inputHistory, 0, 5 );
		inputHistory[5] = key;
	}

	static boolean isCodeEntered()
	{
		for ( int i = 0; i < 6; i++ )
		{
			if ( inputHistory[i] != cheatCode[i] )
			{
				return false;
			}
		}
		return true;
	}

	int matchStage;
	int gameTimer;
	public static Image tileSheet;
	public boolean canvasHidden;
	static boolean charTileId;
	private static int camX2 = 0;
	static final byte[] workBuffer = new byte[48];
	static boolean levelFlag = false;
	public static Soldier setPieceTaker;
	public short angle;
	public static Vehicle[] sprites;
	static Vehicle[] drawOrder;
	public static Vehicle markerSprite;
	public static Vehicle arrowSprites;
	public static Vehicle leftGoal;
	public static Vehicle rightGoal;
	public static Vehicle cupSprite;
	static byte[] sceneDataCopy;
	int drawableCount;
	static int visibleCount;
	public static int lookAheadX;
	public static int lookAheadY;
	boolean hidden;
	static int[] inputHistory = new int[6];
	static int[] inputTemp = new int[6];
	static int[] cheatCode =
		{ 50, 48, 48, 52, 48, 54 };

    // The chosen lineups: the teams are set up for their players to be laid out, and the name
    // panels of the match HUD are drawn.
    void resetLineups() {
        setUpTeams();
        buildPlayerNameStrips();
    }

    // A flipped tile is drawn through a one-tile image onto the playfield buffer.
    static Image layerImage;
    static Graphics layerGraphics;
    static DirectGraphics layerDirectGraphics;

    void createTileLayer(Graphics g) {
        layerImage = Image.createImage(tileWidth, tileHeight);
        layerGraphics = layerImage.getGraphics();
        layerDirectGraphics = DirectUtils.getDirectGraphics(g);
    }

    // Continuing a saved cup skips the settings screen, so the match length comes from the saved
    // matchLengthOption as that screen computes it.
    void continueCup() {
        chosenHalfMinutes = matchLengthOption >= 2 ? 10 : 3 + matchLengthOption * 2;
        halfMinutes = chosenHalfMinutes;
    }
    static boolean cueStop;
}
