package unnamed;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Engine extends FullCanvas implements Runnable {
    static Graphics screenGraphics;
    int gameState;
    final byte[] charWidths;
    int lastKey;
    final byte[] altCharWidths;
    int fadeLevel;
    final byte[] animDelays;
    int ballHolder;
    int focusedButton;
    String[] teamNames;
    boolean dirty;
    static Image[] panelImages = new Image[2];
    public static Image imageBall;
    public static Image imageField;
    public static Image background;
    static String[] labels;
    public static int[][][] cardStats = new int[2][11][10];
    public static int currentPlayer = 0;
    public static int dataOffset2 = 0;
    public static int dataBlock = 0;
    static byte[] dataBuffer;
    public static Vehicle ball;
     static Image[] images;

    /**
     * Every branch must match the drawText branch for the same character, or centring and the clip
     * width will not fit what is drawn. It does not uppercase, so lowercase letters count as 3 px
     * here.
     */
    int measureText(String str) {
        int k = 0;
        for (int l = 0; l < str.length(); l++) if(str.charAt(l) == '\''){ //Apostrophe
                                                                      k += charWidths[39] + 1;
            }else if(str.charAt(l) == '-'){ //Hyphen
                                      k += charWidths[37] + 1;
            }else if(str.charAt(l) == '\u00C4'){ //Ä
                                            k += charWidths[40] + 1;
            }else if(str.charAt(l) == '\u00D6'){ //Ö
                                            k += charWidths[41] + 1;
            }else if(str.charAt(l) == '\u00DC'){ //Ü
                                            k += charWidths[42] + 1;
            }else if(str.charAt(l) == '\u00C9'){ //É
                                            k += charWidths[4] + 1;
            }else if(str.charAt(l) == ':'){ //Colon
                                    k += charWidths[38] + 1;
            }else if(str.charAt(l) == '.'){ //Period
                                    k += charWidths[36] + 1;
            }else if(str.charAt(l) == ' '){ //Space
                                    k += 3;
            }else if(str.charAt(l) < ':' && str.charAt(l) > '/'){ //Digits
                                                            k += charWidths[str.charAt(l) - '0'] + 1;
            }else if(str.charAt(l) <= 'Z' && str.charAt(l) >= 'A'){  //Uppercase
                                                                                   k += charWidths[(str.charAt(l) - 'A') + 10] + 1;
            }else{ //Anything unknown
                                   k += 3;
        }
        return k;
    }

    public void drawText(Graphics g, String str, int l, int i1, boolean flag) {
        if(background == null){ //Initialise the background image (the font spritemap image)
                            background = images[3];
        }
        str = str.toUpperCase();
        // The width is kept in lastKey as a side effect. It is measured after uppercasing so
        // letters get their real widths.
        lastKey = measureText(str);
        int k;
        if(flag){ //Center?
                  // Integer halving puts odd widths 1 px further left: width 25 at l = 88 starts
                  // at 76.
                  k = l - lastKey / 2;
        }else{
                       k = l;
        }
        // setClip replaces any earlier clip with the string's box (6 px tall), so only the current
        // glyph row of the font strip shows. Later fills must reset the clip first.
        g.setClip(k, i1, lastKey, 6);
        g.clipRect(k, i1, lastKey, 6); //Set the clip dimensions based on the length of the string in pixels
        int l1 = k;
        // The font strip is one column of 6 px glyph rows. Each glyph is drawn by shifting the
        // whole strip up by its row times 6 so that row lands at i1. Digits use rows 0-9 and
        // letters rows 10-35, the same indices as charWidths. For example, 'C' is row 12, drawn at
        // i1 - 72, and advances by charWidths[12] + 1.
        for (int i2 = 0; i2 < str.length(); i2++) //Iterate through each character
                                                                                                                                                        if(str.charAt(i2) == '\''){ //Apostrophe
            g.drawImage(background, l1, i1 - 234, 0);
            l1 += charWidths[39] + 1;
        }else if(str.charAt(i2) == '-'){ //Hyphen
                g.drawImage(background, l1, i1 - 222, 0);
            l1 += charWidths[37] + 1;
        }else if(str.charAt(i2) == '\u00C4'){ //Ä
                g.drawImage(background, l1, i1 - 240, 0);
            l1 += charWidths[40] + 1;
        }else if(str.charAt(i2) == '\u00D6'){ //Ö
                g.drawImage(background, l1, i1 - 246, 0);
            l1 += charWidths[41] + 1;
        }else if(str.charAt(i2) == '\u00DC'){ //Ü
                g.drawImage(background, l1, i1 - 252, 0);
            l1 += charWidths[42] + 1;
        }else if(str.charAt(i2) == '\u00C9'){ //É
                // É has no glyph of its own. It uses E's row (60 + 24 = row 14) and E's width.
                g.drawImage(background, l1, i1 - (60 + 24), 0);
            l1 += charWidths[4] + 1;
        }else if(str.charAt(i2) == ':'){ //Colon
                g.drawImage(background, l1, i1 - 228, 0);
            l1 += charWidths[38] + 1;
        }else if(str.charAt(i2) == '.'){ //Period
                g.drawImage(background, l1, i1 - 216, 0);
            l1 += charWidths[36] + 1;
        }else if(str.charAt(i2) == ' '){ //Space
                l1 += 3;
        }else if(str.charAt(i2) < ':' && str.charAt(i2) > '/'){ //Digits
                g.drawImage(background, l1, i1 - (str.charAt(i2) - '0') * 6, 0);
            l1 += charWidths[str.charAt(i2) - '0'] + 1;
        }else if(str.charAt(i2) <= 'Z' && str.charAt(i2) >= 'A'){  //Uppercase
                g.drawImage(background, l1, i1 - (60 + (str.charAt(i2) - 'A') * 6), 0);
            l1 += charWidths[(str.charAt(i2) - 'A') + 10] + 1;
        }else{
            l1 += 3;
        }
    }

    /**
     * The large-font width: each character advances by its glyph width plus 1, less the spacing
     * squeeze l. Letters get no +1. Unknown characters count as 10 - l.
     */
    int measureAltText(String str, int l) {
        int i1 = 0;
        int k = 214;
        str = str.toUpperCase();
        for (int l1 = 0; l1 < str.length(); l1++) if((byte) str.charAt(l1) == '\''){
                                                                                i1 += altCharWidths[26] + 1 - l;
        }else if(str.charAt(l1) == '\u00C4'){ //Ä
                                              i1 += altCharWidths[31] + 1 - l;
        }else if(str.charAt(l1) == '\u00D6'){ //Ö
                                              i1 += altCharWidths[32] + 1 - l;
        }else if(str.charAt(l1) == '\u00DC'){ //Ü
                                              i1 += altCharWidths[33] + 1 - l;
        }else if(str.charAt(l1) == '\u00C9'){ //É
                                              i1 += altCharWidths[4] + 1 - l;
        }else if(str.charAt(l1) == '\u00CD'){ //Í
                                              i1 += altCharWidths[8] + 1 - l;
        }else if(str.charAt(l1) == '\u00D3'){ //Ó
                                              i1 += altCharWidths[14] + 1 - l;
        }else if(str.charAt(l1) == '-'){
                                               i1 += altCharWidths[27] + 1 - l;
        }else if(str.charAt(l1) == '.'){
                                               i1 += altCharWidths[28] + 1 - l;
        }else if(str.charAt(l1) < ':' && str.charAt(l1) > '/'){ //Digits
                                                               i1 += altCharWidths[28 + (char) str.charAt(l1) - '0'] + 1 - l;
        }else if(str.charAt(l1) <= 'Z' && str.charAt(l1) >= 'A'){ //Uppercase
                                                                                  i1 += altCharWidths[(char) str.charAt(l1) - 'A'] - l;
        }else{
                           i1 += 10 - l;
        }
        return i1;
    }

    public void drawLargeText(String str, int l, int i1, boolean flag, int j1) {
        if(imageBall == null){
            imageBall = images[6];
        }
        str = str.toUpperCase();
        fadeLevel = measureAltText(str, j1);
        int k;
        if(flag){
            k = l - fadeLevel / 2;
        }else{
                           k = l;
        }
        screenGraphics.setClip(k, i1, fadeLevel, 17);
        screenGraphics.clipRect(k, i1, fadeLevel, 17);
        int k1 = k;
        for (int l1 = 0; l1 < str.length(); l1++) {
                                                                                                                                                                                                        str.charAt(l1);
            if((byte) str.charAt(l1) == '\''){
                screenGraphics.drawImage(imageBall, k1, i1 - 442, 0);
                k1 += altCharWidths[26] + 1 - j1;
            }else if(str.charAt(l1) == '\u00C4'){ //Ä
                          screenGraphics.drawImage(imageBall, k1, i1 - 527, 0);
                k1 += altCharWidths[31] + 1 - j1;
            }else if(str.charAt(l1) == '\u00D6'){ //Ö
                          screenGraphics.drawImage(imageBall, k1, i1 - 544, 0);
                k1 += altCharWidths[32] + 1 - j1;
            }else if(str.charAt(l1) == '\u00DC'){ //Ü
                          screenGraphics.drawImage(imageBall, k1, i1 - 561, 0);
                k1 += altCharWidths[33] + 1 - j1;
            }else if(str.charAt(l1) == '\u00C9'){ //É
                          screenGraphics.drawImage(imageBall, k1, i1 - 68, 0);
                k1 += altCharWidths[4] + 1 - j1;
            }else if(str.charAt(l1) == '\u00CD'){ //Í
                          screenGraphics.drawImage(imageBall, k1, i1 - 136, 0);
                k1 += altCharWidths[8] + 1 - j1;
            }else if(str.charAt(l1) == '\u00D3'){ //Ó
                          screenGraphics.drawImage(imageBall, k1, i1 - 238, 0);
                k1 += altCharWidths[14] + 1 - j1;
            }else if(str.charAt(l1) == '-'){
                          screenGraphics.drawImage(imageBall, k1, i1 - 459, 0);
                k1 += altCharWidths[27] + 1 - j1;
            }else if(str.charAt(l1) == '.'){
                          screenGraphics.drawImage(imageBall, k1, i1 - 476, 0);
                k1 += altCharWidths[28] + 1 - j1;
            }else if(str.charAt(l1) < ':' && str.charAt(l1) > '/'){ //Digits
                                                                                                                 screenGraphics.drawImage(imageBall, k1, i1 - (28 + (char) (str.charAt(l1) - '0')) * 17, 0);
                k1 += altCharWidths[28 + (char) str.charAt(l1) - '0'] + 1 - j1;
            }else if(str.charAt(l1) <= 'Z' && str.charAt(l1) >= 'A'){ //Uppercase
                                                                                               screenGraphics.drawImage(imageBall, k1, i1 - (char) (str.charAt(l1) - 'A') * 17, 0);
                k1 += altCharWidths[(char) str.charAt(l1) - 'A'] - j1;
            }else{
                                    k1 += 10 - j1;
            }
        }

    } //Draw a large-print text string

    /**
     * gameState serves as the selected row. The widest item sets one shared box width so every row
     * lines up.
     */
    void drawMenuList(String as[], int i) {
        int j = 0;
        for (int k = 0; k < as.length; k++) if(measureSmallText(as[k]) > j){
            j = measureSmallText(as[k]);
        }
        for (int l = 0; l < as.length; l++) {
            // The previous drawSmallText left the clip narrowed to its text box.
            clipToScreen(screenGraphics);
            screenGraphics.setColor(0, 0, 49);
            // The box is centred on x = 88, half the 176 px screen, with 16 px margins each side.
            // Rows are 15 px apart and 12 px tall.
            screenGraphics.fillRect(88 - j / 2 - 16, i + l * 15, j + 32, 12);
            if(gameState == l){
                drawSmallText(as[l], 88, i + l * 15 + 2, 1, 255, 255, 255);
            }else{
                                              drawSmallText(as[l], 88, i + l * 15 + 2, 1, 181, 195, 231);
            }
        }

        // Advancing the frame on every draw animates the cursor. It sits 5 px into the left margin
        // of the selected row.
        ball.nextFrame(false);
        ball.animation.drawFrame(screenGraphics, 88 - j / 2 - 16 + 5, i + 8 + gameState * 15, false, false, ball.frame, 0);
    } //Draw a formatted list of items

    /**
     * There is no digit branch, so digits and spaces fall into the 4 px default. drawSmallText
     * leaves the same 4 px gap for them.
     */
    int measureSmallText(String str) {
        str = str.toUpperCase();
        int j = 0;
        for (int k = 0; k < str.length(); k++) {
                                                                                                                                                                                                                                                                                                                                                                     str.charAt(k);
            if((byte) str.charAt(k) == '\''){
                j += animDelays[26] + 1;
            }else if(str.charAt(k) == '\u00C4'){ //Ä
                                                 j += animDelays[27] + 1;
            }else if(str.charAt(k) == '\u00D6'){ //Ö
                                                 j += animDelays[28] + 1;
            }else if(str.charAt(k) == '\u00DC'){ //Ü
                                                 j += animDelays[29] + 1;
            }else if(str.charAt(k) == '\u00C9'){ //É
                                                 j += animDelays[4] + 1;
            }else if(str.charAt(k) == '\u00D3'){ //Ó
                                                 j += animDelays[14] + 1;
            }else if(str.charAt(k) == '\u00DA'){ //Ú
                                                 j += animDelays[20] + 1;
            }else if(str.charAt(k) == '.'){
                                                 j += animDelays[30] + 1;
            }else if(str.charAt(k) <= 'Z' && str.charAt(k) >= 'A'){ //Uppercase
                                                                                                    j += animDelays[(str.charAt(k) - 'A')] + 1;
            }else{
                               j += 4;
            }
        }

        return j;
    } //Measure the length of a small-print text string in pixels

    /**
     * k picks alignment: 1 centres on i, 2 right-aligns to i, and 0 or any other value
     * left-aligns.
     */
    public void drawSmallText(String str, int i, int j, int k, int l, int i1, int j1) {
        if(imageField == null){
            imageField = images[7];
        }
        str = str.toUpperCase();
        ballHolder = measureSmallText(str);
        int l1;
        if(k == 1){
            l1 = i - ballHolder / 2;
        }else if(k == 0){
            l1 = i;
        }else if(k == 2){
                                         l1 = i - ballHolder;
        }else{
                                         l1 = i;
        }
        screenGraphics.setClip(l1, j, ballHolder, 8);
        screenGraphics.clipRect(l1, j, ballHolder, 8);
        screenGraphics.setColor(l, i1, j1);
        // The whole text box is filled with the given colour before the glyphs are drawn over it.
        screenGraphics.fillRect(l1, j, ballHolder, 8);
        int j2 = l1;
        for (int k2 = 0; k2 < str.length(); k2++) {
            str.charAt(k2);
            if((byte) str.charAt(k2) == '\''){
                screenGraphics.drawImage(imageField, j2, j - 208, 0);
                // + 2 - 1 is the same +1 advance that measureSmallText counts, so the glyphs fill
                // the measured box exactly.
                j2 += (int) animDelays[26] + 2 - 1;
            }else if(str.charAt(k2) == '\u00C4'){ //Ä
                          screenGraphics.drawImage(imageField, j2, j - 216, 0);
                j2 += (int) animDelays[27] + 2 - 1;
            }else if(str.charAt(k2) == '\u00D6'){ //Ö
                          screenGraphics.drawImage(imageField, j2, j - 224, 0);
                j2 += (int) animDelays[28] + 2 - 1;
            }else if(str.charAt(k2) == '\u00DC'){ //Ü
                          screenGraphics.drawImage(imageField, j2, j - 232, 0);
                j2 += (int) animDelays[29] + 2 - 1;
            }else if(str.charAt(k2) == '\u00C9'){ //É
                          screenGraphics.drawImage(imageField, j2, j - 32, 0);
                j2 += (int) animDelays[4] + 2 - 1;
            }else if(str.charAt(k2) == '\u00D3'){ //Ó
                          screenGraphics.drawImage(imageField, j2, j - 112, 0);
                j2 += (int) animDelays[14] + 2 - 1;
            }else if(str.charAt(k2) == '\u00DA'){ //Ú
                          screenGraphics.drawImage(imageField, j2, j - 160, 0);
                j2 += (int) animDelays[20] + 2 - 1;
            }else if(str.charAt(k2) == '.'){
                          screenGraphics.drawImage(imageField, j2, j - 240, 0);
                j2 += (int) animDelays[30] + 2 - 1;
            }else if(str.charAt(k2) <= 'Z' && str.charAt(k2) >= 'A'){ //Uppercase
                                                                                                    // Small glyph rows are 8 px and letters use rows
                                                                                                    // 0-25. Apostrophe (208), Ä/Ö/Ü (216-232) and period
                                                                                                    // (240) follow at rows 26-30. É, Ó and Ú reuse E, O
                                                                                                    // and U.
                                                                                                    screenGraphics.drawImage(imageField, j2, j - (str.charAt(k2) - 'A') * 8, 0);
                j2 += (int) animDelays[(str.charAt(k2) - 'A')] + 2 - 1;
            }else{
                                     // Unrendered characters are painted navy whatever colour the
                                     // box was filled with. That matches the menu row colour in
                                     // drawMenuList.
                                     screenGraphics.setColor(0, 0, 49);
                screenGraphics.fillRect(j2, j, 4, 8);
                j2 += 4;
            }
        }

    } //Draw a small-print text string (at the given coords, with the given justification and colour)

    void drawStatRow(Graphics g, int i, String str, int j, int k, boolean flag) {
            int l = 0;
            int i1 = 0;
            int l1;
            int i2;
            // On the left the icon comes first and the label 20 px right of it. On the right the
            // label is at j and the icon 57 px further.
            if(flag){
                l1 = j;
                i2 = j + 20;
            }else{
                                l1 = j + 57;
                i2 = j;
            }
            drawIcon(g, l1, k, i, true);
            drawLabel(g, str.toUpperCase(), i2, k + 1);
        } //Draw a stat row, on the left or right side of the card

    void drawLabel(Graphics g, String str, int i, int j) {
            drawText(g, str, i + 25, j + 1, true);
        } //Draw a one-word label for a stat bar

    void drawBar(Graphics g, int i, int j, int k, int l, boolean flag) {
            clipToScreen(g);
            g.setColor(16, 65, 115);
            g.fillRect(j, k, 40, 8);
            int i1 = l;
            // The fill is clamped to 8..38 px so even a zero or negative value shows and a large
            // one stays inside the 40 px frame's 1 px border. For example, 50 becomes 38.
            if(i1 > 38){
                i1 = 38;
            }else if(i1 < 8){
                                        i1 = 8;
            }
            if(flag){ //If it's a left stat bar
                    g.setColor(228, 242, 252);
                g.fillRect(j + 1, k + 1, i1, 4);
                g.setColor(181, 195, 231);
                g.fillRect(j + 1, k + 5, i1, 1);
            }else{
                     g.setColor(228, 242, 252);
                // Right-side bars grow leftward from the frame's inner right edge at j + 39.
                g.fillRect((j + 39 - i1), k + 1, i1, 4);
                g.setColor(181, 195, 231);
                g.fillRect((j + 39 - i1), k + 5, i1, 1);
            }
        } //Draw one stat bar of the card

    void drawOptionList(int i, int j, int k, int l) {
            // Always four entries, taken from labels[60] to labels[63]. Bars are 10 px apart and 8
            // px tall, with text 1 px below each bar's top.
            for (int i1 = 0; i1 < 4; i1++) {
                clipToScreen(screenGraphics);
                screenGraphics.setColor(16, 65, 115);
                screenGraphics.fillRect(k, j + i1 * 10, l, 8);
                drawText(screenGraphics, labels[60 + i1].toUpperCase(), i, j + i1 * 10 + 1, false);
            }

        } //Draw a list of options

    /**
     * Copies column j of the 11 entries in Soldier.table[i] and sorts them descending. It then
     * adds the k largest, each less 5, and multiplies by i1. k must not exceed 11. For example,
     * the top five 9, 8, 8, 7, 6 with i1 = 2 give (4+3+3+2+1)*2 = 26. Values under 5 pull the sum
     * down, possibly below zero.
     */
    int sumTopValues(int i, int j, int k, int i1) {
            int j1 = 0;
            int ai[] = new int[11];
            for (int i2 = 0; i2 < 11; i2++) {
                ai[i2] = Soldier.table[i][i2][j];
            }

            for (int j2 = 0; j2 < 11; j2++) {
                for (int k2 = j2 + 1; k2 < 11; k2++) if(ai[j2] < ai[k2]){
                                                         int l2 = ai[j2];
                    ai[j2] = ai[k2];
                    ai[k2] = l2;
                }
            }

            for (int k1 = 0; k1 < k; k1++) {
                j1 += ai[k1] - 5;
            }

            return j1 * i1;
        } //Sum the k largest values of one stat column (each less 5), scaled by i1

    void drawStatBars(Graphics g, int i, int j, int k, int l, boolean flag) {
            // Both branches use stat columns 3, 4, 1, 2 in that order, so team and player bars
            // line up row for row. A single player's value is scaled by 4: 6 becomes 24 px.
            if(l < 0){ //If it's the full team card, not a single player card
                int i1 = 0;
                int j1 = 0;
                int k1 = 0;
                int l1 = 0;
                int i2 = sumTopValues(k, 3, 5, 2);
                int j2 = sumTopValues(k, 4, 5, 2);
                int k2 = sumTopValues(k, 1, 5, 2);
                int l2 = sumTopValues(k, 2, 5, 2);
                drawBar(g, 0, i, j, i2, flag);
                drawBar(g, 1, i, j + 10, j2, flag);
                drawBar(g, 2, i, j + 20, k2, flag);
                drawBar(g, 3, i, j + 30, l2, flag);
            }else{
                                           drawBar(g, 0, i, j, Soldier.table[k][l][3] * 4, flag);
                drawBar(g, 1, i, j + 10, Soldier.table[k][l][4] * 4, flag);
                drawBar(g, 2, i, j + 20, Soldier.table[k][l][1] * 4, flag);
                drawBar(g, 3, i, j + 30, Soldier.table[k][l][2] * 4, flag);
            }
        }

    void buildPanelImages() {
            for (int i = 0; i < 2; i++) {
                // 77 px tall fits 11 names at 7 px each. The names are centred at x = 30 of the 60
                // px width. images[3] must already be loaded, since drawText takes its font from
                // it.
                panelImages[i] = Image.createImage(60, 77);
                Graphics g = panelImages[i].getGraphics();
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
            // Fills the full 176 x 208 screen. It leaves the colour white for whatever draws next.
            screenGraphics.fillRect(0, 0, 176, 208);
            screenGraphics.setColor(16777215);
        } //Clear the screen to navy

    void drawButton(Graphics g, int i, int k, int l, int i1, boolean flag) {
            clipToScreen(g);
            g.setColor(0, 195, 82);
            g.fillRect(i, k, l, i1);
            g.setColor(16777215);
            g.drawRect(i, k, l, i1);
            // Halfway line, two boxes l/5 wide and half the height, and a centre circle l/5
            // across, all scaled to l x i1.
            g.drawLine(i + l / 2, k, i + l / 2, k + i1);
            g.drawRect(i, k + i1 / 4, l / 5, i1 / 2);
            g.drawRect((i + l) - l / 5, k + i1 / 4, l / 5, i1 / 2);
            g.drawArc((i + l / 2) - l / 10, (k + i1 / 2) - l / 10, l / 5, l / 5, 0, 360);
            for (int j = 0; j < 11; j++) {
                if(j == focusedButton){ //If it's the one that's currently highlighted...
                                       g.setColor(255, 2, 4);
                }else{
                                                      g.setColor(255, 255, 0);
                }
                // Positions are fixed point (>> 8). x * 8 / 5 * l / 1040 scales 0-650 across l,
                // and y * i1 / 600 scales 0-600 down i1. For example, x = 325 gives 520 * l / 1040
                // = l / 2. Only team 0's eleven markers are drawn.
                drawMarker(g, i + (((cardStats[0][j][0] >> 8) * 8) / 5) * l / 1040, k + (cardStats[0][j][1] >> 8) * i1 / 600, flag); //X/Y positions come from the first two fields of each entry in cardStats[0]
            }

        } //Draw the pitch outline and the eleven markers, highlighting focusedButton

    void loadNames() { //Reads 38 three-character strings from dataBuffer
        for (int i = 0; i < 38; i++) {
                // The byte offset is dataOffset2 + 4, plus 194 per block, plus 15 per record, plus
                // 3 into the record. With dataOffset2 = 0, block 1 and record 2 this gives 4 + 194
                // + 30 + 3 = 231. teamNames needs at least 38 slots, and the bytes decode with the
                // platform default encoding.
                int j = (dataOffset2 + 4) + dataBlock * 194 + 15 * i;
                j += 2;
                j++;
                teamNames[i] = new String(dataBuffer, j, 3);
            }

    }

    }
