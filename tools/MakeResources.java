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
    static final Path OUT = Path.of("src/main/resources");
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

    static final Sheet[] SHEETS = {
        new Sheet("cup.png", 32, 32, CLEAR), new Sheet("goal.png", 32, 32, CLEAR),
        new Sheet("menu_ball.png", 16, 16, CLEAR), new Sheet("pitch_3.png", 8, 8, GRASS),
        new Sheet("pitch_other.png", 8, 8, GRASS), new Sheet("shadow.png", 16, 16, CLEAR),
    };

    public static void main(String[] args) throws IOException {
        Files.createDirectories(OUT);
        save("logo.png", png(176, 208, CLEAR));
        save("splash.png", png(176, 208, CLEAR));
        save("menu_title.png", png(170, 56, CLEAR));
        for (Sheet s : SHEETS) {
            save(s.name(), sheet(s.name()));
        }
        save("gfx.bin", gfx());
        save("o.bin", obin());
        byte[] gli = gli();
        save("player.gli", gli);
        save("goalkeeper.gli", gli);
        save("db.dat", db());
        save("sound.bin", sound());
    }

    // Byte sink with big-endian (s, i) and little-endian (le) writers.
    static class Out extends ByteArrayOutputStream {
        Out b(int v) { write(v); return this; }
        Out s(int v) { return b(v >> 8).b(v); }
        Out i(int v) { return s(v >> 16).s(v); }
        Out le16(int v) { return b(v).b(v >> 8); }
        Out le(int v) { return le16(v).le16(v >> 16); }
        Out raw(byte[] d) { writeBytes(d); return this; }
        Out ascii(String t) { return raw(t.getBytes(StandardCharsets.US_ASCII)); }
    }

    static void save(String name, byte[] data) throws IOException {
        Files.write(OUT.resolve(name), data);
        System.out.println(name + " " + data.length);
    }

    static byte[] png(int w, int h, int argb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] sheet(String name) throws IOException {
        for (Sheet s : SHEETS) {
            if (s.name().equals(name)) {
                return png(s.w(), s.h(), s.fill());
            }
        }
        throw new IllegalArgumentException(name);
    }

    // gfx.bin: LE count N, N LE offsets, then N-1 PNGs in the order of Engine's images[].
    static byte[] gfx() throws IOException {
        List<byte[]> imgs = List.of(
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
        return packLe(imgs);
    }

    // LE count N, N LE offsets (block i spans offset i to i+1), then the N-1 blocks.
    static byte[] packLe(List<byte[]> blocks) {
        Out out = new Out().le(blocks.size() + 1);
        int offset = 4 + 4 * (blocks.size() + 1);
        out.le(offset);
        for (byte[] b : blocks) {
            out.le(offset += b.length);
        }
        blocks.forEach(out::raw);
        return out.toByteArray();
    }

    // A section holding one entry: BE count 1, BE entry end, entry.
    static byte[] oneEntry(Out entry) {
        return new Out().s(1).i(entry.size()).raw(entry.toByteArray()).toByteArray();
    }

    // o.bin: BE section count, cumulative section ends, then strings, playfield, scene, animations.
    static byte[] obin() {
        byte[][] sections = {strings(), playfield(), scene(), animations()};
        Out out = new Out().s(sections.length);
        int end = 0;
        for (byte[] s : sections) {
            out.i(end += s.length);
        }
        for (byte[] s : sections) {
            out.raw(s);
        }
        return out.toByteArray();
    }

    static byte[] strings() {
        String[] labels = new String[186];
        Arrays.fill(labels, "");
        for (String line : LABELS.split("\n")) {
            int space = line.indexOf(' ');
            labels[Integer.parseInt(line.substring(0, space))] = line.substring(space + 1);
        }
        Out out = new Out().s(labels.length).raw(new byte[4 * labels.length]);
        for (String t : labels) {
            out.s(t.length()).ascii(t);
        }
        return out.toByteArray();
    }

    // 152x76 tiles of 8 px on sheet 181 (pitch_3.png), every cell tile 0.
    static byte[] playfield() {
        int w = 152, h = 76;
        return oneEntry(new Out().s(181).s(w).s(h).s(8).s(8).raw(new byte[2 * w * h]));
    }

    // 37 actors: {type, x, y}. Types 0-2 are placed again at kick-off; 3, 4 and 7-10 are parked.
    static byte[] scene() {
        List<int[]> actors = new ArrayList<>();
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
        for (int type : new int[] {7, 7, 7, 7, 7, 7, 7, 4, 3, 8, 9, 10}) {
            actors.add(new int[] {type, -1000, -1000});
        }
        Out entry = new Out().s(actors.size());
        for (int[] a : actors) {
            int x = a[1], y = a[2];
            entry.s(16).b(a[0]).b(0).b(0).b(0).s(x).s(y).s(x - 16).s(y - 32).s(x + 16).s(y + 8);
        }
        return oneEntry(entry);
    }

    // One sprite per actor type: 184 = player.gli, 183 = goalkeeper.gli, others name a sheet.
    static byte[] animations() {
        int[] fileIds = {184, 183, 180, 185, 185, 179, 178, 180, 179, 180, 178};
        Out out = new Out().s(fileIds.length);
        for (int id : fileIds) {
            out.s(0).s(id);
            if (id != 183 && id != 184) {
                out.s(1).s(0).s(0).b(16).b(16);
                out.s(64);
                for (int f = 0; f < 64; f++) {
                    out.b(0).b(0).b(1).s(0).s(0).s(-8).s(-8);
                }
            }
            // Each animation: four cells of frame 0, two ticks each, so actions last eight ticks.
            out.s(128);
            for (int a = 0; a < 128; a++) {
                out.b(0).b(4);
                for (int c = 0; c < 4; c++) {
                    out.b(0).b(2 << 1);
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
        int[] rows = {12, 12, 0, 0, 0, 2, 2, 2, 2, 2, 2, 17, 17, 17, 23, 23};
        Out out = new Out().i(1).b(5).i(rows.length).b(COLOURS.length).b(32);
        for (int c : COLOURS) {
            for (int j = 0; j < 32; j++) {
                out.s(c);
            }
        }
        for (int index : rows) {
            out.b(7 << 5 | index);
        }
        return out.s(1).b(8).b(16).b(-4).b(-16).i(0).toByteArray();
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

    static int strength(int team) {
        return 90 - 40 * team / (TEAMS - 1);
    }

    // db.dat: 10,250 bytes, big-endian, laid out as Engine.loadDatabase reads it.
    static byte[] db() {
        Out out = new Out();
        for (int t = 0; t < TEAMS; t++) {
            out.b(strength(t));
        }
        // Cup entrants: teams 0-31 for the 32-team cup, 22-37 for the 16-team cup.
        for (int i = 0; i < 32; i++) {
            out.b(i);
        }
        for (int i = 0; i < 16; i++) {
            out.b(22 + i);
        }
        // Table sizes (atan, cos, sin), two unused counts, then the tables scaled by 256, in degrees.
        out.s(128).s(360).s(360).b(0).b(0);
        for (int i = 0; i < 128; i++) {
            out.s(i < 90 ? (int) Math.round(256 * Math.tan(Math.toRadians(i))) : 32767);
        }
        for (int i = 0; i < 360; i++) {
            out.s((int) Math.round(256 * Math.cos(Math.toRadians(i))));
        }
        for (int i = 0; i < 360; i++) {
            out.s((int) Math.round(256 * Math.sin(Math.toRadians(i))));
        }
        out.b(FORMATIONS.length).b(TEAMS).s(11 * TEAMS);
        // Slot: home spot, attacking spot, zone min x,y, zone max x,y, role.
        for (Object[] f : FORMATIONS) {
            out.ascii(String.format("%-7s", f[0]));
            int[] d = (int[]) f[1];
            for (int k = 0; k < 33; k += 3) {
                int role = d[k], x = d[k + 1], y = d[k + 2];
                out.s(x).s(y).s(x + (role == 10 ? 20 : 150)).s(y);
                if (role == 10) {
                    out.s(0).s(150).s(250).s(450);
                } else {
                    out.s(Math.max(0, x - 250)).s(Math.max(0, y - 150)).s(Math.min(1040, x + 250)).s(Math.min(600, y + 150));
                }
                out.b(role);
            }
        }
        Out pool = new Out();
        int[] teamName = new int[TEAMS];
        for (int t = 0; t < TEAMS; t++) {
            teamName[t] = pool.size();
            pool.ascii("TEAM " + letters(t));
        }
        int[] playerName = new int[11];
        for (int s = 0; s < 11; s++) {
            playerName[s] = pool.size();
            pool.ascii(player(s));
        }
        // Team: name, code, kits {shirt, shorts, socks} x home/away as .gli palettes, formation, first player.
        for (int t = 0; t < TEAMS; t++) {
            String l = letters(t);
            int home = t % 12, away = (home + 5) % 12;
            out.s(teamName[t]).b(5 + l.length()).ascii(l.length() == 1 ? "TM" + l : "T" + l);
            out.b(home).b(home == 0 ? 1 : 0).b(home).b(away).b(away == 1 ? 0 : 1).b(away);
            out.b(t % FORMATIONS.length).s(1 + 11 * t);
        }
        // Player: name, speed | skill << 4, shooting | tackling << 4, hair << 6 | skin << 3.
        for (int t = 0; t < TEAMS; t++) {
            int base = 5 + (strength(t) - 50) / 10;
            for (int s = 0; s < 11; s++) {
                int[] st = new int[4];
                for (int k = 0; k < 4; k++) {
                    st[k] = Math.min(9, Math.max(3, base + (s + k) % 3 - 1));
                }
                out.s(playerName[s]).b(player(s).length());
                out.b(st[0] | st[1] << 4).b(st[2] | st[3] << 4).b((s % 2) << 6 | (t % 4) << 3);
            }
        }
        out.raw(pool.toByteArray());
        if (out.size() > 10250) {
            throw new IllegalStateException("db.dat: " + out.size());
        }
        return out.raw(new byte[10250 - out.size()]).toByteArray();
    }

    static String player(int slot) {
        return "PLAYER " + (slot + 1);
    }

    // Team letters: A..Z, then AA..LL.
    static String letters(int t) {
        char c = (char) ('A' + t % 26);
        return t < 26 ? "" + c : "" + c + c;
    }

    // sound.bin: 6 WAVs (ids 0-5), 9 tones (6-14) and 1 MIDI (15).
    static byte[] sound() {
        List<byte[]> blocks = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            blocks.add(wav());
        }
        for (int i = 0; i < 9; i++) {
            blocks.add(tone());
        }
        blocks.add(midi());
        return packLe(blocks);
    }

    // 10 ms of 8-bit mono silence at 8 kHz.
    static byte[] wav() {
        int n = 80;
        Out out = new Out().ascii("RIFF").le(36 + n).ascii("WAVEfmt ").le(16);
        out.le16(1).le16(1).le(8000).le(8000).le16(1).le16(8);
        out.ascii("data").le(n);
        for (int i = 0; i < n; i++) {
            out.b(0x80);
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
        for (int[] f : fields) {
            for (int k = f[0] - 1; k >= 0; k--) {
                bits.append(f[1] >> k & 1);
            }
        }
        while (bits.length() % 8 != 0) {
            bits.append(0);
        }
        bits.append("00000000");
        Out out = new Out();
        for (int k = 0; k < bits.length(); k += 8) {
            out.b(Integer.parseInt(bits.substring(k, k + 8), 2));
        }
        return out.toByteArray();
    }

    // Format 0 MIDI, 96 ticks per beat: one middle C for one beat.
    static byte[] midi() {
        byte[] track = {0, (byte) 0x90, 60, 64, 96, (byte) 0x80, 60, 64, 0, (byte) 0xFF, 0x2F, 0};
        return new Out().ascii("MThd").i(6).s(0).s(1).s(96).ascii("MTrk").i(track.length).raw(track).toByteArray();
    }
}
