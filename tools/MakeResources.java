/*
 * Builds placeholder resources for the game and writes each file into src/main/resources, printing
 * its name and size. main calls one builder per file. The builders lay out binary data through
 * Out, a byte stream with big-endian and little-endian number writers. png makes single-colour
 * images, and SHEETS lists the named sprite sheets that sheet looks up. packLittleEndian frames
 * gfx.bin and sound.bin as an offset table followed by blocks, while o.bin, db.dat and the .gli
 * files are written field by field.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

// Writes the game's placeholder resources into src/main/resources.
// Run from the repository root: java tools/MakeResources.java
public class MakeResources {
    /**
     * The path is relative, so output lands in src/main/resources only when the tool runs from the
     * repository root.
     */
    static final Path OUT = Path.of("src/main/resources");
    /**
     * CLEAR has alpha 0, so images filled with it are fully transparent. GRASS has alpha FF, so it
     * is opaque.
     */
    static final int CLEAR = 0, GRASS = 0xFF2E8B3A;

    // "index text" per line; indices not listed are unused and stay empty. \s keeps a trailing space.
    static final String LABELS = """
        0 KICK OFF
        1 THROW IN
        2 GOAL KICK
        3 CORNER
        4 FREE KICK
        5 PENALTY
        6 FOUL
        8 HANDBALL
        9 FRIENDLY
        10 EASY MATCH
        11 BIG CUP
        12 SMALL CUP
        13 OPTIONS
        14 ABOUT
        15 EXIT
        16 MATCH TIME
        17 LEVEL
        18 EXTRA TIME
        20 POS
        21 PTS
        22 W
        23 L
        24 D
        25 +/-
        26 MENU
        27 PLAY AGAIN
        28 NEXT MATCH
        29 START
        30 BACK
        31 SOUND
        32 CONTROLS
        33 HELP
        34 RESUME
        35 LINE UP
        36 OPTIONS
        37 QUIT MATCH
        38 EASY
        39 NORMAL
        40 HARD
        44 HOME
        45 AWAY
        46 YES
        47 NO
        48 NEW CUP
        49 CONTINUE
        50 FIRST
        51 SECOND
        52 THIRD
        53 FOURTH
        54 FIFTH
        55 SIXTH
        56 SEVENTH
        57 EIGHTH
        58 NINTH
        59 TENTH
        60 SHT
        61 TKL
        62 SPD
        63 SKL
        65 PRESS ANY KEY
        66 SELECT TEAM
        67 LINE UP
        68 PICK TWO TEAMS
        69 PICK THE KITS
        70 SET UP THE MATCH
        71 CHECK THE LINE UP
        72 MAIN MENU
        73 NEW OR SAVED CUP
        74 SCORES
        75 PRESS 5 TO GO ON
        76 GAME OPTIONS
        77 PICK YOUR TEAM
        81 PAUSED
        82 TEAM KITS
        83 STANDINGS
        84 MATCH SETTINGS
        85 RESULTS
        86 FULL TIME
        87 GROUP MATCH
        88 FINAL
        89 TEAM LINE UPS
        91 FOOTBALL
        93 A FOOTBALL GAME
        94 FOR PHONES
        96 VERSION\s
        98 PROGRAMMING
        99 THE DEVELOPERS
        101 GRAPHICS
        102 PLACEHOLDERS
        104 SOUND
        105 PLACEHOLDERS
        107 ALL NAMES
        108 ARE MADE UP
        110 THANKS FOR PLAYING
        144 MOVE: 2 4 6 8
        145 OR JOYSTICK
        146 DIAGONAL: 1 3 7 9
        147 KICK: 5 OR FIRE
        148 SWITCH PLAYER: #
        149 SET PIECES:
        150 AIM LEFT OR RIGHT
        151 THEN KICK WITH 5
        152 PAUSE: RIGHT KEY
        154 CUP: THE BEST TWO
        155 OF EACH GROUP GO
        156 TO THE KNOCKOUTS
        157 KNOCKED OUT
        158 FIRST HALF
        159 SECOND HALF
        160 EXTRA TIME
        161 EXTRA TIME
        162 NEXT MATCHES
        163 TYPE\s
        164 OK
        166 YOU WON THE CUP
        167 BIG CUP
        168 START A NEW CUP
        169 NO SAVED CUP
        170 GROUP\s
        174 TIME UP
        175 FIXED
        176 RANDOM
        177  - EASY
        178 cup.png
        179 goal.png
        180 menu_ball.png
        181 pitch_3.png
        182 pitch_other.png
        183 goalkeeper.gli
        184 player.gli
        185 shadow.png
        """;

    // Sprite sheets named by the string table; each is a file and a gfx.bin entry.
    record Sheet(String name, int w, int h, int fill) {}

    /**
     * Each name matches a file label in LABELS 178-185. sheet finds entries here by that name.
     */
    static final Sheet[] SHEETS = {
        new Sheet("cup.png", 32, 32, CLEAR), new Sheet("goal.png", 32, 32, CLEAR),
        new Sheet("menu_ball.png", 16, 16, CLEAR), new Sheet("pitch_3.png", 8, 8, GRASS),
        new Sheet("pitch_other.png", 8, 8, GRASS), new Sheet("shadow.png", 16, 16, CLEAR),
    };

    public static void main(String[] args) throws IOException {
        // Files.write does not create missing parent folders, so the folder is made first.
        Files.createDirectories(OUT);
        save("logo.png", png(176, 208, CLEAR));
        save("splash.png", png(176, 208, CLEAR));
        save("menu_title.png", png(170, 56, CLEAR));
        for (Sheet s : SHEETS) {
            save(s.name(), sheet(s.name()));
        }
        save("gfx.bin", gfx());
        save("o.bin", obin());
        // One .gli is built and saved under both names, so the two files are byte-identical.
        byte[] gli = gli();
        save("player.gli", gli);
        save("goalkeeper.gli", gli);
        save("db.dat", db());
        save("sound.bin", sound());
    }

    // Byte sink with big-endian and little-endian writers.
    static class Out extends ByteArrayOutputStream {
        /**
         * write keeps only the low 8 bits, so the wider writers shift without masking. For
         * example, putShort(0x1234) writes 0x12 and then 0x34.
         */
        Out putByte(int v) { write(v); return this; }
        Out putShort(int v) { return putByte(v >> 8).putByte(v); }
        Out putInt(int v) { return putShort(v >> 16).putShort(v); }
        /**
         * The low byte goes first, so putShortLittleEndian(0x1234) writes 0x34 and then 0x12.
         */
        Out putShortLittleEndian(int v) { return putByte(v).putByte(v >> 8); }
        Out putIntLittleEndian(int v) { return putShortLittleEndian(v).putShortLittleEndian(v >> 16); }
        Out putBytes(byte[] bytes) { writeBytes(bytes); return this; }
        /**
         * US-ASCII gives one byte per char. A char outside ASCII becomes '?'.
         */
        Out putAscii(String text) { return putBytes(text.getBytes(StandardCharsets.US_ASCII)); }
    }

    static void save(String name, byte[] data) throws IOException {
        Files.write(OUT.resolve(name), data);
        System.out.println(name + " " + data.length);
    }

    /**
     * Every pixel gets the same ARGB value. TYPE_INT_ARGB keeps alpha, so CLEAR yields a
     * transparent PNG.
     */
    static byte[] png(int width, int height, int argb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Does a linear search by name. An unknown name throws IllegalArgumentException, so the run
     * stops instead of writing a wrong sheet.
     */
    static byte[] sheet(String name) throws IOException {
        for (Sheet s : SHEETS) {
            if (s.name().equals(name)) {
                return png(s.w(), s.h(), s.fill());
            }
        }
        throw new IllegalArgumentException(name);
    }

    // gfx.bin: LE count N, N LE offsets, then N-1 PNGs in the order of Game's images[].
    static byte[] gfx() throws IOException {
        // There are 13 blocks, so the header count is 14. Each strip's height is its frame count
        // times the frame height, for example 38 flags × 10 px = 380 and 10 digits × 23 px = 230.
        List<byte[]> images = List.of(
            sheet("cup.png"),
            png(13, 380, CLEAR),   // 1: 38 flags of 13x10
            png(7, 84, CLEAR),     // 2: 12 clock glyphs of 7x7
            png(4, 258, CLEAR),    // 3: 6 px font, 43 rows
            sheet("goal.png"),
            sheet("menu_ball.png"),
            png(17, 646, CLEAR),   // 6: 17 px font, 38 rows
            png(8, 248, CLEAR),    // 7: 8 px font, 31 rows
            png(30, 150, CLEAR),   // 8: 5 bubbles of 30x30
            png(20, 230, CLEAR),   // 9: 10 score digits of 20x23
            sheet("pitch_3.png"),
            sheet("pitch_other.png"),
            sheet("shadow.png"));
        return packLittleEndian(images);
    }

    // LE count N, N LE offsets (block i spans offset i to i+1), then the N-1 blocks.
    static byte[] packLittleEndian(List<byte[]> blocks) {
        // N offsets bound N-1 blocks, so the count is one more than the number of blocks.
        Out out = new Out().putIntLittleEndian(blocks.size() + 1);
        // With 13 blocks, the first block starts at 4 + 4 × 14 = 60, just past the count and the
        // 14 offsets.
        int offset = 4 + 4 * (blocks.size() + 1);
        out.putIntLittleEndian(offset);
        for (byte[] block : blocks) {
            // += yields the updated sum, so each entry is the end of its block. The last entry
            // equals the total file size.
            out.putIntLittleEndian(offset += block.length);
        }
        // Blocks are written in list order, which is the order the offsets were computed in.
        blocks.forEach(out::putBytes);
        return out.toByteArray();
    }

    // A section holding one entry: BE count 1, BE entry end, entry.
    static byte[] oneEntry(Out entry) {
        // An entry of 20 bytes gives 00 01, then 00 00 00 14, then the entry: 26 bytes in all.
        return new Out().putShort(1).putInt(entry.size()).putBytes(entry.toByteArray()).toByteArray();
    }

    // o.bin: BE section count, cumulative section ends, then strings, playfield, scene, animations.
    static byte[] obin() {
        byte[][] sections = {strings(), playfield(), scene(), animations()};
        // The header is a 2-byte count and then a 4-byte cumulative end per section, counted from
        // the first section. For example, sections of 10 and 20 bytes give ends 10 and 30.
        Out out = new Out().putShort(sections.length);
        int end = 0;
        for (byte[] s : sections) {
            out.putInt(end += s.length);
        }
        for (byte[] s : sections) {
            out.putBytes(s);
        }
        return out.toByteArray();
    }

    static byte[] strings() {
        // 186 slots reach the highest listed index, 185. Unlisted indices stay as empty strings.
        String[] labels = new String[186];
        Arrays.fill(labels, "");
        // The text block ends in a newline, and split drops trailing empty strings, so no blank
        // line reaches parseInt.
        for (String line : LABELS.split("\n")) {
            int space = line.indexOf(' ');
            // Only the first space separates index from text, so "177  - EASY" stores " - EASY"
            // with its leading space.
            labels[Integer.parseInt(line.substring(0, space))] = line.substring(space + 1);
        }
        // Writes the count, then a zeroed block of 4 bytes per label (744 bytes for 186), then the
        // labels.
        Out out = new Out().putShort(labels.length).putBytes(new byte[4 * labels.length]);
        for (String label : labels) {
            // length() counts chars, which matches the written byte count because every label is
            // plain ASCII.
            out.putShort(label.length()).putAscii(label);
        }
        return out.toByteArray();
    }

    // 152x76 tiles of 8 px on sheet 181 (pitch_3.png), every cell tile 0.
    static byte[] playfield() {
        // The header is sheet id 181, the size in tiles and the 8 by 8 tile size. Then come 2
        // bytes per cell: 152 × 76 × 2 = 23,104 zero bytes.
        int width = 152, height = 76;
        return oneEntry(new Out().putShort(181).putShort(width).putShort(height).putShort(8).putShort(8).putBytes(new byte[2 * width * height]));
    }

    // 37 actors: {type, x, y}. Types 0-2 are placed again at kick-off; 3, 4 and 7-10 are parked.
    static byte[] scene() {
        List<int[]> actors = new ArrayList<>();
        // Three single actors come first: type 2 at x 520, then type 1 at x 20 and x 1020. Two
        // rows of ten type 0 actors follow, stepping diagonally; the fifth in the first row sits
        // at (320, 280).
        actors.add(new int[] {2, 520, 300});
        actors.add(new int[] {1, 20, 300});
        actors.add(new int[] {1, 1020, 300});
        for (int i = 0; i < 10; i++) {
            actors.add(new int[] {0, 200 + 30 * i, 120 + 40 * i});
        }
        for (int i = 0; i < 10; i++) {
            actors.add(new int[] {0, 840 - 30 * i, 120 + 40 * i});
        }
        actors.add(new int[] {5, 84, 303});
        actors.add(new int[] {5, 1131, 303});
        // Twelve parked actors at (-1000, -1000) bring the total to 3 + 20 + 2 + 12 = 37.
        for (int type : new int[] {7, 7, 7, 7, 7, 7, 7, 4, 3, 8, 9, 10}) {
            actors.add(new int[] {type, -1000, -1000});
        }
        Out entry = new Out().putShort(actors.size());
        for (int[] actor : actors) {
            int x = actor[1], y = actor[2];
            // Each record is a 2-byte 16, the type byte and three zero bytes, then the position,
            // then a box 32 wide and 40 tall. The first actor at (520, 300) gets the box (504,
            // 268)-(536, 308).
            entry.putShort(16).putByte(actor[0]).putByte(0).putByte(0).putByte(0).putShort(x).putShort(y).putShort(x - 16).putShort(y - 32).putShort(x + 16).putShort(y + 8);
        }
        return oneEntry(entry);
    }

    // One sprite per actor type: 184 = player.gli, 183 = goalkeeper.gli, others name a sheet.
    static byte[] animations() {
        // There is one entry per actor type, 0 to 10 in order. Each id is a string-table index.
        int[] fileIds = {184, 183, 180, 185, 185, 179, 178, 180, 179, 180, 178};
        Out out = new Out().putShort(fileIds.length);
        for (int id : fileIds) {
            out.putShort(0).putShort(id);
            // Only ids other than the two .gli files carry an inline frame table. It holds one
            // 16x16 region at 0,0 and 64 identical frames placed at -8,-8.
            if (id != 183 && id != 184) {
                out.putShort(1).putShort(0).putShort(0).putByte(16).putByte(16);
                out.putShort(64);
                for (int f = 0; f < 64; f++) {
                    out.putByte(0).putByte(0).putByte(1).putShort(0).putShort(0).putShort(-8).putShort(-8);
                }
            }
            // Each animation: four cells of frame 0, two ticks each, so actions last eight ticks.
            out.putShort(128);
            // 128 animations of 2 + 4 × 2 = 10 bytes give 1,280 bytes per actor type.
            for (int a = 0; a < 128; a++) {
                out.putByte(0).putByte(4);
                for (int c = 0; c < 4; c++) {
                    // 2 << 1 writes the byte 4 for each cell's duration.
                    out.putByte(0).putByte(2 << 1);
                }
            }
        }
        return out.toByteArray();
    }

    // ARGB4444 colours: 0-11 kits, 12-14 hair, 15-19 skin (15 is also hair 3), 20-21 keepers, 22 spare.
    static final int[] COLOURS = {
        0xFFFF, 0xF111, 0xFE00, 0xF03C, 0xFFE0, 0xF0A0, 0xFF80, 0xF8CF, 0xF80C, 0xF800, 0xF008, 0xF999,
        0xF632, 0xF210, 0xFEC6, 0xFFDB, 0xFEB9, 0xFD97, 0xFA75, 0xF753, 0xF4F4, 0xFF4F, 0xF888,
    };

    // One 8x16 frame in flat zones: hair (12), skin (0), shirt (2), shorts (17), socks (23).
    static byte[] gli() {
        // Rows run top to bottom, and each row holds a single palette index, so every row is one
        // flat colour.
        int[] rows = {12, 12, 0, 0, 0, 2, 2, 2, 2, 2, 2, 17, 17, 17, 23, 23};
        // The header is 1, 5, the row count 16, the palette count 23 and 32 shades per entry. Each
        // entry then repeats its colour 32 times, 23 × 32 × 2 = 1,472 bytes.
        Out out = new Out().putInt(1).putByte(5).putInt(rows.length).putByte(COLOURS.length).putByte(32);
        for (int colour : COLOURS) {
            for (int j = 0; j < 32; j++) {
                out.putShort(colour);
            }
        }
        for (int index : rows) {
            // 7 << 5 fills the top three bits and the index takes the low five, so index 12
            // becomes 0xEC.
            out.putByte(7 << 5 | index);
        }
        // The trailer is 1, the 8 by 16 size, offsets -4 and -16 (putByte(-4) writes 0xFC), then a
        // zero int.
        return out.putShort(1).putByte(8).putByte(16).putByte(-4).putByte(-16).putInt(0).toByteArray();
    }

    // Formations for the side defending x = 0 on the 1040x600 pitch: {role, x, y} per slot.
    static final Object[][] FORMATIONS = {
        {"4-4-2", new int[] {10, 30, 300, 1, 180, 90, 2, 160, 230, 2, 160, 370, 3, 180, 510,
            4, 340, 90, 5, 320, 230, 6, 320, 370, 7, 340, 510, 9, 480, 250, 9, 480, 350}},
        {"4-3-3", new int[] {10, 30, 300, 1, 180, 90, 2, 160, 230, 2, 160, 370, 3, 180, 510,
            4, 330, 150, 6, 310, 300, 7, 330, 450, 9, 460, 100, 9, 490, 300, 9, 460, 500}},
        {"3-5-2", new int[] {10, 30, 300, 1, 170, 150, 2, 150, 300, 3, 170, 450, 4, 340, 60,
            5, 310, 180, 8, 300, 300, 6, 310, 420, 7, 340, 540, 9, 480, 250, 9, 480, 350}},
    };

    static final int TEAMS = 38;

    /**
     * Falls linearly from 90 for team 0 to 50 for team 37. Integer division rounds down, so team
     * 10 gets 90 - 400 / 37 = 80.
     */
    static int strength(int team) {
        return 90 - 40 * team / (TEAMS - 1);
    }

    // db.dat: 10,250 bytes, big-endian, laid out as Game.loadDatabase reads it.
    static byte[] db() {
        Out out = new Out();
        for (int t = 0; t < TEAMS; t++) {
            out.putByte(strength(t));
        }
        // Cup entrants: teams 0-31 for the 32-team cup, 22-37 for the 16-team cup.
        for (int i = 0; i < 32; i++) {
            out.putByte(i);
        }
        for (int i = 0; i < 16; i++) {
            out.putByte(22 + i);
        }
        // Table sizes (atan, cos, sin), two unused counts, then the tables scaled by 256, in degrees.
        out.putShort(128).putShort(360).putShort(360).putByte(0).putByte(0);
        for (int i = 0; i < 128; i++) {
            // tan is out of range at 90° and above, so entries 90-127 hold 32767, the largest
            // short. 45° stores 256.
            out.putShort(i < 90 ? (int) Math.round(256 * Math.tan(Math.toRadians(i))) : 32767);
        }
        for (int i = 0; i < 360; i++) {
            // cos 60° stores 128. Negative values come out as two's-complement shorts because Out
            // keeps the low bytes.
            out.putShort((int) Math.round(256 * Math.cos(Math.toRadians(i))));
        }
        for (int i = 0; i < 360; i++) {
            out.putShort((int) Math.round(256 * Math.sin(Math.toRadians(i))));
        }
        // Writes 3 formations, 38 teams and 418 players, 11 per team.
        out.putByte(FORMATIONS.length).putByte(TEAMS).putShort(11 * TEAMS);
        // Slot: home spot, attacking spot, zone min x,y, zone max x,y, role.
        for (Object[] formationEntry : FORMATIONS) {
            // Names are space-padded to 7 bytes, so "4-4-2" becomes "4-4-2  ".
            out.putAscii(String.format("%-7s", formationEntry[0]));
            int[] slotData = (int[]) formationEntry[1];
            // Each formation holds 33 ints: 11 slots of role, x and y.
            for (int k = 0; k < 33; k += 3) {
                int role = slotData[k], x = slotData[k + 1], y = slotData[k + 2];
                // The second spot is 150 px further in x, or 20 for role 10, so role 10 at (30,
                // 300) gets (50, 300).
                out.putShort(x).putShort(y).putShort(x + (role == 10 ? 20 : 150)).putShort(y);
                if (role == 10) {
                    // Role 10 gets a fixed zone: x 0-150, y 250-450.
                    out.putShort(0).putShort(150).putShort(250).putShort(450);
                } else {
                    // The zone reaches 250 px each way in x and 150 in y, clamped to 0..1040 and
                    // 0..600. Slot (180, 90) gives (0, 0)-(430, 240).
                    out.putShort(Math.max(0, x - 250)).putShort(Math.max(0, y - 150)).putShort(Math.min(1040, x + 250)).putShort(Math.min(600, y + 150));
                }
                out.putByte(role);
            }
        }
        // Names go to a pool appended after all records. Records store each name's offset within
        // the pool.
        Out pool = new Out();
        int[] teamName = new int[TEAMS];
        for (int t = 0; t < TEAMS; t++) {
            teamName[t] = pool.size();
            pool.putAscii("TEAM " + letters(t));
        }
        // Every team shares the same 11 player names.
        int[] playerName = new int[11];
        for (int s = 0; s < 11; s++) {
            playerName[s] = pool.size();
            pool.putAscii(player(s));
        }
        // Team: name, code, kits {shirt, shorts, socks} x home/away as .gli palettes, formation, first player.
        for (int t = 0; t < TEAMS; t++) {
            String teamLetters = letters(t);
            // The home colour is t mod 12 and the away colour is 5 further on. Team 9 gets home 9
            // and away 2.
            int home = t % 12, away = (home + 5) % 12;
            // 5 plus the letter count equals the length of "TEAM " plus the letters. The 3-byte
            // code is TMA for team 0 and TAA for team 26.
            out.putShort(teamName[t]).putByte(5 + teamLetters.length()).putAscii(teamLetters.length() == 1 ? "TM" + teamLetters : "T" + teamLetters);
            // Home shorts are 1 only when the home colour is 0. Away shorts are 0 only when the
            // away colour is 1.
            out.putByte(home).putByte(home == 0 ? 1 : 0).putByte(home).putByte(away).putByte(away == 1 ? 0 : 1).putByte(away);
            // Formations rotate with the team number. The first player index is 1 + 11t, so team 2
            // starts at 23.
            out.putByte(t % FORMATIONS.length).putShort(1 + 11 * t);
        }
        // Player: name, speed | skill << 4, shooting | tackling << 4, hair << 6 | skin << 3.
        for (int t = 0; t < TEAMS; t++) {
            // base runs from 9 at strength 90 down to 5 at strength 50. Strength 80 gives 5 + 3 =
            // 8.
            int base = 5 + (strength(t) - 50) / 10;
            for (int s = 0; s < 11; s++) {
                int[] stats = new int[4];
                for (int k = 0; k < 4; k++) {
                    // Each stat is base-1, base or base+1 by (s + k) mod 3, clamped to 3..9. With
                    // base 9, slot 0 gets 8, 9, 9, 8.
                    stats[k] = Math.min(9, Math.max(3, base + (s + k) % 3 - 1));
                }
                out.putShort(playerName[s]).putByte(player(s).length());
                // Two stats share a byte, with the low nibble first. The last byte puts s mod 2 in
                // bit 6 and t mod 4 in bits 3-4.
                out.putByte(stats[0] | stats[1] << 4).putByte(stats[2] | stats[3] << 4).putByte((s % 2) << 6 | (t % 4) << 3);
            }
        }
        out.putBytes(pool.toByteArray());
        // db.dat is fixed at 10,250 bytes. Oversized data throws; otherwise zero bytes pad the
        // rest.
        if (out.size() > 10250) {
            throw new IllegalStateException("db.dat: " + out.size());
        }
        return out.putBytes(new byte[10250 - out.size()]).toByteArray();
    }

    static String player(int slot) {
        return "PLAYER " + (slot + 1);
    }

    // Team letters: A..Z, then AA..LL.
    static String letters(int t) {
        // Team 25 gives Z, team 26 gives AA and team 37 gives LL.
        char letter = (char) ('A' + t % 26);
        return t < 26 ? "" + letter : "" + letter + letter;
    }

    // sound.bin: 6 WAVs (ids 0-5), 9 tones (6-14) and 1 MIDI (15).
    static byte[] sound() {
        // Ids follow list order: 6 WAVs, 9 tones, then the MIDI. That makes 16 blocks with a
        // header count of 17.
        List<byte[]> blocks = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            blocks.add(wav());
        }
        for (int i = 0; i < 9; i++) {
            blocks.add(tone());
        }
        blocks.add(midi());
        return packLittleEndian(blocks);
    }

    // 10 ms of 8-bit mono silence at 8 kHz.
    static byte[] wav() {
        int sampleCount = 80;
        // The RIFF size counts the 36 header bytes after this field plus 80 samples, 116 in all.
        Out out = new Out().putAscii("RIFF").putIntLittleEndian(36 + sampleCount).putAscii("WAVEfmt ").putIntLittleEndian(16);
        // PCM format 1, one channel, 8000 Hz, byte rate 8000, block align 1, 8 bits per sample.
        out.putShortLittleEndian(1).putShortLittleEndian(1).putIntLittleEndian(8000).putIntLittleEndian(8000).putShortLittleEndian(1).putShortLittleEndian(8);
        out.putAscii("data").putIntLittleEndian(sampleCount);
        for (int i = 0; i < sampleCount; i++) {
            // 0x80 is the zero level of unsigned 8-bit PCM.
            out.putByte(0x80);
        }
        return out.toByteArray();
    }

    // Smart Messaging ringing tone: one basic song, one pattern holding a 1/16 pause.
    static byte[] tone() {
        int[][] fields = {
            {8, 2}, {7, 0b0100101}, {1, 0}, {7, 0b0011101}, {3, 0b001}, {4, 0},
            {8, 1}, {3, 0}, {2, 0}, {4, 0}, {8, 1}, {3, 0b001}, {4, 0}, {3, 0b100}, {2, 0},
        };
        StringBuilder bits = new StringBuilder();
        for (int[] field : fields) {
            // Each pair is a bit width and a value, written high bit first.
            for (int k = field[0] - 1; k >= 0; k--) {
                bits.append(field[1] >> k & 1);
            }
        }
        // Pads to a whole byte with zero bits, then appends one zero byte.
        while (bits.length() % 8 != 0) {
            bits.append(0);
        }
        bits.append("00000000");
        Out out = new Out();
        for (int k = 0; k < bits.length(); k += 8) {
            // Each 8-character slice parses as 0-255 in radix 2, and putByte writes its low byte.
            out.putByte(Integer.parseInt(bits.substring(k, k + 8), 2));
        }
        return out.toByteArray();
    }

    // Format 0 MIDI, 96 ticks per beat: one middle C for one beat.
    static byte[] midi() {
        // Note-on for note 60 at velocity 64, note-off after delta 96 (one beat), then the
        // end-of-track meta event FF 2F 00.
        byte[] track = {0, (byte) 0x90, 60, 64, 96, (byte) 0x80, 60, 64, 0, (byte) 0xFF, 0x2F, 0};
        // The MThd chunk length is 6: format 0, one track, 96 ticks per beat.
        return new Out().putAscii("MThd").putInt(6).putShort(0).putShort(1).putShort(96).putAscii("MTrk").putInt(track.length).putBytes(track).toByteArray();
    }
}
