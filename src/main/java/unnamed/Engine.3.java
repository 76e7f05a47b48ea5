package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Engine extends FullCanvas implements Runnable {
    static Graphics screenGraphics;
    int bracketMode;
    int subState;
    public static boolean confirmed = false;
    int[] cardValues;
    int loadStage;
    int kickoffY;
    /**
     * Powers of two, 2^0 to 2^8, used for bracket slot offsets and spacing.
     */
    static final short[] powers = {1,2,4,8,16,32,64,128,256};
    int frame;
    boolean enabled;
    byte[] cardSlots;
    byte blankIndex;
    byte depth;
    byte selection;
    byte[] roundData;
    public static Image titleImage;
    public static Image splashImage;
    int[] positions;
    /**
     * Indices 0..31 belong to mode 0 and 32..47 to mode 1. paletteB is the source order, and
     * paletteA is the shuffled copy.
     */
    static final byte[] paletteA = new byte[48];
    static final byte[] paletteB = new byte[48];
    public static Random random = new Random();
    public static Ball ball;

    void drawBoard() {

        // Mode 0 draws 8 cards per side, mode 1 draws 4. The right side's slots follow the left
        // side's.
        for(int inc = 0; inc<8/(1+bracketMode); inc++){

            // The entry equal to cardValues[0] blinks, drawn only in 5 of every 10 frames.
            if(cardSlots[16*bracketMode+inc] != cardValues[0] || frame %10 < 5)
                drawCard(screenGraphics, loadStage+ 15+bracketMode*20, kickoffY+ 8*(1+bracketMode)+inc*(16+bracketMode*16), paletteA[32*bracketMode +cardSlots[16*bracketMode+inc]],true);
            if(cardSlots[16*bracketMode+inc+8/(1+bracketMode)] != cardValues[0] || frame %10 < 5)
                drawCard(screenGraphics, loadStage+ 250-15-bracketMode*20-13,kickoffY+ 8*(1+bracketMode)+inc*(16+bracketMode*16), paletteA[32*bracketMode +cardSlots[16*bracketMode+inc+8/(1+bracketMode)]],true);

            clipToScreen(screenGraphics);
            screenGraphics.setColor(0x427194);
            ball.setAnimation(0+bracketMode*3, 0);
            ball.animation.drawFrame(screenGraphics, loadStage+126, 140,
                    false, false, ball.frame, 0);
        }

        //Draw Lines

        screenGraphics.setClip(0,0,176, 208);
        screenGraphics.clipRect(0,0,176, 208);

        for(int layer = 4; layer > 0; layer--){
            // Mode 1 has one round fewer, so the outermost layer is skipped.
            if(bracketMode == 1 && layer == 4) {
                 continue;
            }else {

                for(int inc = 0; inc<2<<(layer-1); inc++){

                    int k = inc%2;
                    // m is -1 on the left and +1 on the right, so the same formula mirrors the
                    // bracket around x = 250.
                    int m = k*2-1;
                    // The bracket is coloured only once depth passes this round (layer 4 needs
                    // depth above 2). Earlier rounds stay in the base blue.
                    if (depth > 6-layer) {
                     // The slot base moves by round: layer 4 reads slots 0..15 and layer 3 reads
                     // 16..23. k picks the left or right half of each round.
                     if(cardSlots[(4-layer)*(10-2*(4-layer))*2+k * powers[layer-1] +inc/2] == cardValues[0]){
                         screenGraphics.setColor(0xff3000);
                     }else{
                         screenGraphics.setColor(0xffff00);
                     }
                    }else{
                        screenGraphics.setColor(0x427194);
                    }

                    // Vertical placement doubles each round and centres a line between its two
                    // feeders: layer 4 rows are 16 apart from 0, layer 3 starts at 8 with a step
                    // of 32. For example, feeders at 32 and 48 meet at 40.
                    int y1 = 8*(powers[4-layer]-1)+((inc/2)*powers[4+(4-layer)]);
                    int y2 = 8*(powers[4-(layer-1)]-1)+((inc/2/2)*powers[4+(4-(layer-1))]);


                    // Each line is drawn three pixels thick, and the last pixel is grey as a
                    // shadow.
                    for(int aa = 0; aa < 3; aa++) {
                        if(aa == 2){
                            screenGraphics.setColor(0xa7a7a7);
                        }

                        screenGraphics.drawLine(loadStage+ k*250-35*m -(4-layer)*20*m, kickoffY +16+y1+aa, loadStage+ k*250-35*m -(4-layer+1)*20*m, kickoffY +16+y1+aa);
                    }
                    // The final round has no later round to connect to.
                    if(layer == 1){
                        continue;
                    }else {
                        // The connector is lit only if the entry also holds the slot one round
                        // further on, meaning it advanced, and the board has reached that depth.
                        if(cardSlots[16+(4-layer)*(10-2*(4-layer))+k *powers[layer-2] +inc/2/2] == cardSlots[(4-layer)*(10-2*(4-layer))*2+k *powers[layer-1] +inc/2] && depth > 6-layer+1){
                            if(cardSlots[16+(4-layer)*(10-2*(4-layer))+k *powers[layer-2] +inc/2/2] == cardValues[0]){
                                screenGraphics.setColor(0xff3000);
                            }else{
                                screenGraphics.setColor(0xffff00);
                            }
                        }else{
                            screenGraphics.setColor(0x427194);
                        }

                        for(int aa = 0; aa < 3; aa++) {
                            if(aa == 2){
                                screenGraphics.setColor(0xa7a7a7);
                            }
                            screenGraphics.drawLine(loadStage+ k*250-35*m -(4-layer+1)*20*m +aa, kickoffY +16+y1, loadStage+ k*250-35*m -(4-layer+1)*20*m +aa, kickoffY +16+y2);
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
        // The shadow is filled first so that the panel covers all but its offset edge. The frame
        // is then 2 px thick around the inner fill.
        screenGraphics.fillRect(x + 4, y + 3, width - 1, height);
        clipToScreen(screenGraphics);
        screenGraphics.setColor(255, 48, 0);
        screenGraphics.fillRect(x, y, width, height);
        clipToScreen(screenGraphics);
        screenGraphics.setColor(16, 65, 115);
        screenGraphics.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    // Shuffles the entries of the current bracket, leaving the one at blankIndex in place
    void shuffleTeams() {
        if (bracketMode == 0) {
            for (int i = 0; i < 32; i++) {
                if (i != blankIndex) {
                    paletteA[i] = -1;
                }
            }
            for (int i = 0; i < 32; i++) {
                if (i != blankIndex) {
                    // The search probes forward from a random start. Index blankIndex is never
                    // drawn from, so its entry stays put. A value already placed is counted as
                    // taken, so the values in paletteB must be distinct.
                    int candidate = randomRange(0, 31);
                    while (true) {
                        int taken = 0;
                        if (candidate != blankIndex) {
                            for (int j = 0; j < i; j++) {
                                if (paletteA[j] == paletteB[candidate]) {
                                    taken = 1;
                                    break;
                                }
                            }
                        } else {
                            taken = 1;
                        }
                        if (taken == 0) {
                            paletteA[i] = paletteB[candidate];
                            break;
                        }
                        candidate++;
                        candidate = wrap(candidate, 32);
                    }
                }
            }
            blankIndex = blankIndex;
            return;
        }
        for (int i = 0; i < 16; i++) {
            if (i != blankIndex) {
                paletteA[32 + i] = -1;
            }
        }
        for (int i = 0; i < 16; i++) {
            if (i != blankIndex) {
                int candidate = randomRange(0, 15);
                while (true) {
                    int taken = 0;
                    if (candidate != blankIndex) {
                        for (int j = 0; j < i; j++) {
                            if (paletteA[32 + j] == paletteB[32 + candidate]) {
                                taken = 1;
                                break;
                            }
                        }
                    } else {
                        taken = 1;
                    }
                    if (taken == 0) {
                        paletteA[32 + i] = paletteB[32 + candidate];
                        break;
                    }
                    candidate++;
                    candidate = wrap(candidate, 16);
                }
            }
        }
        bracketMode = bracketMode;
    }

    void resetTeams() {
        // Restores both brackets, all 48 entries, to the source order.
        for (int i = 0; i < 48; i++) {
            paletteA[i] = paletteB[i];
        }
    }

    void drawSplash() {
        clipToScreen(screenGraphics);
        screenGraphics.setColor(164, 182, 196);
        screenGraphics.fillRect(0, 0, 176, 208);
        clipToScreen(screenGraphics);
        // Images load once and stay cached in static fields.
        if (splashImage == null) {
            splashImage = Resources.loadImage("splash.png");
        }
        screenGraphics.drawImage(splashImage, 0, 0, 0);
        if (titleImage == null) {
            titleImage = Resources.loadImage("menu_title.png");
        }
        screenGraphics.drawImage(titleImage, 3, 104, 0);
    }

}
