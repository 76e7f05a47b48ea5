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

/**
 * Canvas that owns sound, key mapping, menu text and panel drawing; most state is static and
 * shared through instance.
 */
public class Engine extends FullCanvas implements Runnable{
final boolean DIRECT_MS;
public static Engine instance;
static int audioState = 0;
static Sound[] sounds;
static byte[][] soundData;
static Sound currentSound = null;
static Player musicPlayer = null;
static Player[] musicPlayers;
static int soundCount;
static int currentSoundPriority;
static int currentSoundId = -1;
public static boolean easyMode = false;
static Graphics screenGraphics;
static Graphics drawGraphics;
static DirectGraphics directGraphics = null;
static DirectGraphics drawDirectGraphics = null;
static Image backImage = Image.createImage(8, 8);
static Graphics backGraphics = backImage.getGraphics();
public static int inputMode = 109;
int gameState;
int phase;
int currentGroup;
int selectedRow;
int selectedColumn;
int menuSelection;
int menuTop;
int halfTimeFlag;
int scrollY;
int itemCount;
int pageCount;
static int soundMode = 0;
int keyState;
static int lastKey = 0;
public int pressedKeys;
public static boolean paused = false;
static int messageIndex = -1;
static long messageUntil = 0L;
final byte[] stateBuffer;
int stateLength;
final byte[] saveBuffer;
int saveLength;
final byte[] loadBuffer;
int loadLength;
int cardCount;
int[] cardValues;
int cardIndex;
int cardOffset;
public static int globalTick = 0;
public static int scrollX = 0;
int offsetX;
int offsetY;
int viewWidth;
int viewHeight;
String[] menuItems;
int loadStage;
int kickoffY;
int kickoffX;
/**
 * Single-bit masks for bits 0 to 8.
 */
static final short[] bitMasks = {1, 2, 4, 8, 16, 32, 64, 128, 256};
int animFrame;
int menuLeft;
int menuRight;
int menuWidth;
/**
 * Two ints per goal: even slot is the scorer index (above 10 means the second team, index minus
 * 11), odd slot is seconds shifted left by one, with the flag in bit 0.
 */
public static int[] eventLog = new int[120];
int entryCount2;
int entryCount;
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
int subScreen;
int resumeState;
boolean screenChanged;
int textScroll;
int textLineCount;
int textPage;
int[] lineOffsets;
static Image[] splashImages = new Image[2];
static RecordStore recordStore = null;
static byte[] settingsData = new byte[2];
static byte[] saveData = new byte[1094];
static byte[] compactSaveData = new byte[582];
byte[][] teamTables;
byte[] teamRow;
byte blankIndex;
byte teamIndex;
byte opponentIndex;
byte cardGroup;
boolean groupDone;
byte groupRound;
boolean roundDone;
byte roundIndex;
byte depth;
int matchIndex;
byte[] matchResults;
int resultCount;
byte[] standings;
boolean standingsSorted;
long lastTime;
public static int loadProgress = 0;
public static Image imageMenu;
public static Image imageBall;
public static Image imageField;
public static Image background;
public static Image imageTitle;
public static Image logoImage;
public static Image imageSplash;
public static Image countdownImage;
public static Image bubbleImage;
public static Image digitImage;
public static int frameCounter = 0;
public static int fadeCounter = 15;
public static int maxFrames = 0;
public static int introTimer = 0;
public static int penaltyTimer = 0;
public static int halftimeTimer = 0;
static boolean clockRunning = false;
public static int endTimer = 0;
public static int[] clockDigits = new int[5];
public int difficulty;
boolean timeUp;
boolean firstHalfDone;
public boolean busy;
public boolean firstTurn;
int baseDuration;
public int matchTimer;
public int actionCount;
public int periodNumber;
long frameStart;
static int screenState;
static byte[] intBuffer = new byte[4];
static String[] labels;
static int labelCount;
static int textLength;
static DataInputStream dataStream = null;
String statusText;
static int playfieldOffset = 0;
static Image fieldImage;
static Graphics fieldGraphics;
static Image overlayImage;
static byte[] imageBytes;
public static int clipLeft;
public static int clipRight;
public static int clipTop;
public static int clipBottom;
public static int bufferWidth;
static boolean sceneReady;
int cursorX;
int cursorY;
int targetX;
int targetY;
int startX;
int startY;
int stepCount;
static Image offscreenBuffer = null;
static Image backBuffer = null;
static Graphics offscreen = null;
static int shakeFrames = 0;
static boolean animating = false;
static int animStart = 0;
static boolean animDirection = false;
/**
 * Proportional face, bold style, small size.
 */
public static Font font = Font.getFont(64, 1, 8);
/**
 * Eight headings clockwise from up, scaled by 2048; 1448 is 2048 divided by the square root of
 * two, so diagonals keep the same length.
 */
public static int[] directionX = {0, 1448, 2048, 1448, 0, -1448, -2048, -1448};
public static int[] directionY = {-2048, -1448, 0, 1448, 2048, 1448, 0, -1448};
public static boolean[] keyFlags = new boolean[10];
public static final String modeNames[] = {
"AI_MYTEAM_ONLY", "AI_CPU_VS_CPU", "QUICK MATCH", "AI_NORMAL"
};
int selectedTeam;
int cursor2;
int[] teamOrder;
boolean matchStarted;
String resultText;
static boolean saveLoaded = false;
public static boolean started;
public byte[][] formations;
public static GliSprite spriteSheet;
static boolean running = true;
static long frameTime = 0L;
static long pauseStart = 0L;
static boolean musicOn = false;
private static int fpsFrames = 0;
private static int fpsTime = 0;
private static int fpsValue = 0;
private static int sleepTime = 0;
private static int frameDelay = 0;
public static boolean replayMode = false;
public static int[][][] playerStats = new int[2][11][10];
public static int homeScore = 0;
public static int awayScore = 0;
public static int shotCount = 0;
public static int passCount = 0;
public static int foulCount = 0;
public static int cornerCount = 0;
public static int saveCount = 0;
public static int tackleCount = 0;
public static int blinkTick = 0;
public static int hudOffset = 0;
public static int menuIndex = 0;
static byte[] cheatKeys;
static final byte[] groupTable = new byte[38];
static final byte[] paletteA = new byte[48];
static final byte[] paletteB = new byte[48];
static String titleText;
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
public int mapStage;
public long animEnd;
public int ballHolder;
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
public static byte gameState2;
public static byte lastAction = 0;
public static byte lastResult = 0;
static boolean transitionActive = false;
static int transitionStep;
public static short[] fieldMap = new short[484];
public static final short[] fieldMapBackup = new short[484];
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
public static int actorTotal;
public static Vehicle[] actors;
static Vehicle[] sortedActors;
public static Vehicle cursorSprite;
public static Vehicle playerSprite;
public static Vehicle hintSprite;
public static Vehicle pointerSprite;
public static Vehicle ballActor;
public static Vehicle arrowSprite;
public static Vehicle goalkeeper;
public static Vehicle dragSprite;
public static Vehicle ball;
public static Vehicle goalSprite;
public static Vehicle shadowSprite;
public static Soldier[] homeSoldiers = new Soldier[11];
public static Soldier[] awaySoldiers = new Soldier[11];
public static Vehicle backdrop;
public static Soldier passTarget;
public static Soldier shooter;
public static Vehicle flagSprite;
public static Vehicle scoreSprite;
public static Vehicle titleActor;
public static int[][] spriteFrames;
static int[] spriteOffsets;
static byte[] levelData;
static byte[] tileData;
static GliSprite[] animations;
public static int cameraY2;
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
boolean busy2;
static int[] highScores = new int[6];
static int[] highScoreTeams = new int[6];
static int[] buildDigits = {50, 48, 48, 52, 48, 54};
static boolean versionChecked = false;

// Reads a little-endian 32-bit integer.
static int readInt(byte[] data, int offset) {
// Bytes are taken from offset+3 down to offset, so the byte at offset ends up lowest.
int value = 0;
for (int i = 3; i >= 0; i--) {
value = (value << 8) + data[i + offset];
// Java bytes are signed; 0xFF arrives as -1 and the added 256 turns it back into 255.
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
int entries = readInt(header, 0);
// The offset table has one more entry than there are blocks, because each block's size is the next
// offset minus its own.
soundCount = entries - 1;
sounds = new Sound[8];
musicPlayers = new Player[1];
// Holds blocks 6 onward only, so block i lives at soundData[i - 6].
soundData = new byte[soundCount - 6][];
int[] offsets = new int[entries];
byte[] table = new byte[4 * entries];
// Bytes are read one at a time; a short stream stores -1 as a byte instead of failing.
for (int i = 0; i < 4 * entries; i++) {
table[i] = (byte) in.read();
}
for (int i = 0; i < entries; i++) {
offsets[i] = readInt(table, 4 * i);
}
for (int i = 0; i < soundCount; i++) {
int size = offsets[i + 1] - offsets[i];
byte[] data = new byte[size];
for (int j = 0; j < size; j++) {
data[j] = (byte) in.read();
}
// The first six blocks are created with type 5, every later block with type 1.
int type = i < 6 ? 5 : 1;
if (i < 6) {
sounds[i] = new Sound(data, type);
} else {
soundData[i - 6] = data;
// Blocks 6 and 12 get Sound objects of their own; the other data blocks are loaded into sounds[6]
// when they are played.
if (i == 6) {
sounds[6] = new Sound(data, type);
}
if (i == 12) {
sounds[7] = new Sound(data, type);
}
if (i == 15) {
ByteArrayInputStream stream = new ByteArrayInputStream(data);
// Only block 15 becomes a Player, stored at musicPlayers[0]; prefetching here lets playMusic start
// it without a delay.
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
// 6, 13 and 14 give 0; 10, 11 and 12 give 1; 1 gives 2; any other id gives 10.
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
if (soundMode == 1) {
return;
}
// While the music Player is started (state 400), effects are dropped, except on screen 30.
if (musicPlayer != null && musicPlayer.getState() == 400 && screenState != 30) {
return;
}
// A lower-priority effect may not cut off a sound that is still in state 0.
if (soundPriority(id) > currentSoundPriority && currentSound != null && currentSound.getState() == 0) {
return;
}
// Id 9 is played with a loop count of 0; every other id uses 1.
playSound(id, id == 9 ? 0 : 1);
return;
}
}

static void playMusicTrack(int id) {
if (id >= 0 && id < soundCount) {
if (soundMode == 1) {
return;
}
if (soundPriority(id) > currentSoundPriority && musicPlayer != null && musicPlayer.getState() == 400) {
return;
}
// The range and priority checks use the sound id; playMusic needs the index into musicPlayers, so
// 15 becomes 0.
id -= 15;
playMusic(id, 1);
return;
}
}

static void playMusic(int id, int loops) {
try {
currentSoundPriority = soundPriority(id);
currentSoundId = id;
// Stopping a started Player returns it to prefetched (300), so the same track can be started
// again.
stopAllSounds();
musicPlayer = musicPlayers[id];
if (musicPlayer != null && musicPlayer.getState() == 300) {
musicPlayer.setLoopCount(loops);
musicPlayer.start();
}
} catch (Exception e) {
e.printStackTrace();
}
}

static void playSound(int id, int loops) {
try {
// This first call stops the sound that was playing before.
stopAllSounds();
if (id < 6) {
currentSound = sounds[id];
} else if (id == 12) {
currentSound = sounds[7];
} else {
currentSound = sounds[6];
// Ids other than 0 to 5 and 12 share sounds[6]; it is reloaded with their block only when a
// different id played last.
if (currentSoundId != id) {
currentSound.init(soundData[id - 6], 1);
}
}
currentSoundPriority = soundPriority(id);
currentSoundId = id;
// This second call runs on the newly chosen sound, so play only starts from state 1.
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
if (musicPlayer != null && musicPlayer.getState() == 400) {
musicPlayer.stop();
}
} catch (Exception e) {}
}

void releaseSounds() {
if (sounds != null) {
for (int i = 0; i < sounds.length; i++) {
// stopAllSounds acts on currentSound, so each entry is made current before it is stopped.
currentSound = sounds[i];
if (sounds[i] != null) {
stopAllSounds();
sounds[i] = null;
}
}
}
currentSound = null;
}

/**
 * Keeps the DirectGraphics wrapper tied to the same Graphics that is drawn on.
 */
static void setDrawGraphics(Graphics g) {
drawGraphics = g;
drawDirectGraphics = DirectUtils.getDirectGraphics(g);
}

// Maps a key code to its action bit.
public static int getKeyMask(int keyCode) {
// Several codes share one bit: '2', -1 and 1 all give 1, '6', -4 and 5 give 4. Unknown codes give
// 0, so results can be ORed together.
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
 * Takes a screen code, not a key; the code is stored in inputMode and picks the music and setup
 * for that screen.
 */
public void handleKey(int keyCode) {
inputMode = keyCode;
if (inputMode == 199 || inputMode == 239) {
gameState = 1;
} else {
gameState = 0;
}
// Restarts the banner text from the right edge.
menuLeft = 176;
screenTick = 0;
screenChanged = true;
if (inputMode == 209) {
playMusicTrack(15);
} else if (inputMode == 229) {
playSoundChecked(6);
} else if (inputMode == 169) {
playSoundChecked(13);
} else if (inputMode == 4) {
gameState = resumeState;
playMusicTrack(15);
} else if (inputMode == 6) {
loadStage = 5;
kickoffY = 55;
} else if (inputMode == 5) {
// The current data is saved before the tables are rebuilt.
if (currentGroup == 0) {
persistFullState(false);
} else {
persistCompactState(false);
}
instance.loadPlayerTemplate(0, paletteA[32 * currentGroup + blankIndex]);
// Group 0 gives depth 16 and 32 entries; group 1 gives depth 8 and 16 entries.
depth = (byte)(16 / (1 + currentGroup));
entryCount2 = 16 * (2 - currentGroup);
instance.loadTeamSlots(0);
cardValues[0] = blankIndex;
// Four slots per card group, e.g. blankIndex 9 gives group 2.
cardGroup = (byte)(blankIndex / 4);
GliSprite.buildTeamPalettes();
buildPanelImages();
updateSprites();
} else if (inputMode == 2 && easyMode) {
halfTimeFlag = 1;
}
}

void drawRightLabel(int n) {
drawSmallText(labels[n], 175, 198, 2, 181, 195, 231);
}

void drawLeftLabel(int n) {
drawSmallText(labels[n], 2, 198, 0, 181, 195, 231);
}

/**
 * Draws a 13 px bar (1+1+9+2 rows) and scrolls text left by 2 px per call.
 */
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
drawText(screenGraphics, text, menuLeft, y + 4, false);
menuLeft -= 2;
// Text is taken as about 5 px per character; a 10-character string starts again at 176 once
// menuLeft reaches -50.
if (menuLeft + 5 * text.length() <= 0) {
menuLeft = 176;
}
}
}

String buildScoreText(boolean oneLine) {
String line2;
if (phase == 0) {
line2 = new StringBuffer().append(new StringBuffer().append(String.valueOf(String.valueOf(Team.labels[0]))).append(" ").toString()).append(teams[0].mode).toString();
line2 = new StringBuffer().append(String.valueOf(String.valueOf(line2))).append("-").toString();
line2 = new StringBuffer().append(String.valueOf(String.valueOf(line2))).append(teams[1].mode).toString();
line2 = new StringBuffer().append(String.valueOf(String.valueOf(line2))).append(" ").toString();
line2 = new StringBuffer().append(String.valueOf(String.valueOf(line2))).append(Team.labels[1]).toString();
} else {
line2 = new StringBuffer().append(new StringBuffer().append(String.valueOf(String.valueOf(Team.labels[0]))).append(" ").toString()).append(teams[0].mode).toString();
line2 = new StringBuffer().append(String.valueOf(String.valueOf(line2))).append("-").toString();
line2 = new StringBuffer().append(String.valueOf(String.valueOf(line2))).append(teams[1].mode).toString();
line2 = new StringBuffer().append(String.valueOf(String.valueOf(line2))).append(" ").toString();
line2 = new StringBuffer().append(String.valueOf(String.valueOf(line2))).append(Team.labels[1]).toString();
}
// The two scores added together give the number of goals, and each goal fills two eventLog slots.
int n = teams[0].mode + teams[1].mode;
if (!oneLine) {
for (int i = 0; i < n; i++) {
String marker = "      ";
if ((eventLog[2 * i + 1] & 1) == 1) {
marker = new StringBuffer().append(marker).append(labels[18]).toString();
marker = new StringBuffer().append(marker).append("  ").toString();
}
int sec = eventLog[2 * i + 1] >> 1;
// Seconds are zero-padded, e.g. 65 becomes "1:05".
if (sec % 60 < 10) {
line2 = new StringBuffer().append(line2).append(marker).append(sec / 60).append(":0").append(sec % 60).toString();
} else {
line2 = new StringBuffer().append(line2).append(marker).append(sec / 60).append(":").append(sec % 60).toString();
}
if (eventLog[2 * i] > 10) {
line2 = new StringBuffer().append(line2).append(" ").append(Soldier.names[1][eventLog[2 * i] - 11]).toString();
} else {
line2 = new StringBuffer().append(line2).append(" ").append(Soldier.names[0][eventLog[2 * i]]).toString();
}
}
} else if (n > 0) {
String marker = "      ";
if ((eventLog[2 * n - 1] & 1) == 1) {
marker = new StringBuffer().append(marker).append(labels[18]).toString();
marker = new StringBuffer().append(marker).append("  ").toString();
}
int sec = eventLog[2 * n - 1] >> 1;
if (sec % 60 < 10) {
line2 = new StringBuffer().append(line2).append(marker).append(sec / 60).append(":0").append(sec % 60).toString();
} else {
line2 = new StringBuffer().append(line2).append(marker).append(sec / 60).append(":").append(sec % 60).toString();
}
if (eventLog[2 * n - 2] > 10) {
line2 = new StringBuffer().append(line2).append(" ").append(Soldier.names[1][eventLog[2 * n - 2] - 11]).toString();
} else {
line2 = new StringBuffer().append(line2).append(" ").append(Soldier.names[0][eventLog[2 * n - 2]]).toString();
}
}
return line2;
}

void drawMenuItem() {
// The last digit of inputMode selects the caption: 0 to 8 index labels 68 to 76, and 9 shows the
// score text.
subScreen = inputMode % 10;
String caption = "";
if (subScreen < 9) {
String label = labels[68 + subScreen];
if (inputMode == 0) {
if (phase == 1) {
label = labels[77];
}
if (easyMode) {
label = new StringBuffer().append(label).append(labels[177]).toString();
}
}
drawBanner(48, label);
} else {
// For screen 139 the score text is left out while gameState2 is one of the listed values.
if (inputMode == 139 && gameState2 != 10 && gameState2 != 36 && gameState2 != 40 && gameState2 != 14 && gameState2 != 25) {
caption = buildScoreText(false);
}
drawBanner(48, caption);
}
}

/**
 * bg, accent and fill are RGB parts. A y of -1 fills the whole middle area and draws the title
 * actor, 0 fills rows 61 to 192, and any other value fills y rows at the top and at the bottom.
 */
void drawPanel(Graphics g, String title, int bg, int accent, int fill, int y, boolean singleLine) {
g.setColor(bg, accent, fill);
if (y == -1) {
g.setColor(164, 182, 196);
g.fillRect(0, 55, 176, 153);
titleActor.setAnimation(0, 0);
titleActor.animation.drawFrame(g, 88, 150, false, false, titleActor.frame, 0);
} else if (y == 0) {
g.fillRect(0, 61, 176, 132);
} else {
g.fillRect(0, 61, 176, y);
g.fillRect(0, 192 - y, 176, y);
}
clipToScreen(g);
g.setColor(0, 0, 49);
g.fillRect(0, 0, 176, 45);
g.setColor(0xffffff);
g.fillRect(0, 45, 176, 3);
clipToScreen(g);
g.setColor(0, 0, 49);
g.fillRect(0, 192, 176, 16);
int d = -1;
d = title.indexOf(" ");
int len = title.length();
// Titles are split at the first space onto two lines unless singleLine is set or there is no
// space.
if (d == -1 || singleLine) {
drawLargeText(title, 88, 20, true, 0);
} else {
drawLargeText(title.substring(0, d), 88, 5, true, 0);
drawLargeText(title.substring(d + 1, len), 88, 25, true, 0);
}
}

public static void drawMessage(Graphics g) {
// The message is drawn only until messageUntil has passed.
if (messageIndex >= 0 && messageUntil > frameTime) {
g.setColor(0xffffff);
drawText(g, labels[messageIndex], 88, 94, 0x10 | 1);
}
}

public void drawSelectIcon(Graphics g, int x, int y, int i, boolean selected) {
if (selected) {
clipToScreen(g);
g.setColor(0, 0, 66);
g.fillRect(x + 3, y + 2, 11, 9);
}
// Icons are stacked 10 px apart in one strip; shifting it up i*10 under a 13x10 clip shows icon i,
// e.g. i=3 draws at y-30.
g.setClip(x, y, 13, 10);
if (imageMenu == null) {
imageMenu = images[1];
}
g.drawImage(imageMenu, x, y - i * 10, 0);
}

String ordinalLabel(byte n) {
// Values above 9 are capped at 10, so n of 1 to 10 maps to labels 50 to 59; n must be at least 1.
if (n > 9) {
n = 10;
}
return labels[50 + n - 1];
}
}
