package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Engine extends FullCanvas implements Runnable {
  static Graphics screenGraphics;
  int phase;
  int currentGroup;
  int[] cardValues;
  String[] teamNames;
  int menuLeft;
  int menuRight;
  int listY;
  boolean dirty;
  public static Image bubbleImage, digitImage;
  public static int introTimer = 0, penaltyTimer = 0, flag = 0, halftimeTimer = 0,
      endTimer = 0;
  public boolean busy, firstTurn;
  static String labels [];
  public static boolean [] flags = new boolean[10];
  int scores[];
  boolean hasBall;
  String statusText;
  private static int counter = 0;
  public static int cardStats[][][] = new int[2][11][10];

  final static byte paletteA[] = new byte[0x30];
  public static Random random = new Random();
  public int animTick;
  public Team teams[];
  public static byte gameState2;
  public static byte nextPhase = 0;
  boolean cupFinished;

  public static Vehicle playerAvatar, ball;

  static Image [] images;
  boolean busy2;

  // Draws one penalty mark box; kinds 2, 3 and 4 blink with the animation tick
  void drawIndicator(int x, int y, int mark) {
    // Mark 0 and 1 draw a steady result frame (animation 10 or 11). Marks 2 and 3 draw the same
    // frames blinking. Mark 4 draws the blinking ball. Any other value, such as 10, leaves only
    // the empty box.
    resetClip(screenGraphics);
    screenGraphics.setColor(198, 227, 247);
    screenGraphics.fillRect(x, y, 8, 11);
    screenGraphics.setColor(129, 129, 129);
    screenGraphics.fillRect(x, y, 1, 11);
    screenGraphics.fillRect(x, y, 8, 1);
    if (mark == 1) {
      playerAvatar.setAnimation(11, 0);
      playerAvatar.sprite.draw(screenGraphics, x + 4, y + 9, false, false, playerAvatar.frame, 0);
    } else if (mark == 0) {
      playerAvatar.setAnimation(10, 0);
      playerAvatar.sprite.draw(screenGraphics, x + 4, y + 9, false, false, playerAvatar.frame, 0);
    } else if (mark == 3) {
      // Blinking shows the sprite on ticks 0–4 of every 10.
      if (animTick % 10 < 5) {
        playerAvatar.setAnimation(11, 0);
        playerAvatar.sprite.draw(screenGraphics, x + 4, y + 9, false, false, playerAvatar.frame, 0);
      }
    } else if (mark == 2) {
      if (animTick % 10 < 5) {
        playerAvatar.setAnimation(10, 0);
        playerAvatar.sprite.draw(screenGraphics, x + 4, y + 9, false, false, playerAvatar.frame, 0);
      }
    } else if (mark == 4 && animTick % 10 < 5) {
      ball.animate(false);
      ball.sprite.draw(screenGraphics, x + 4, y + 7, false, false, ball.frame, 0);
    }
  }

  public void render(Graphics graphics) {
    switch (gameState2) {
      case 1:
      case 11:
        if (digitImage == null)
          digitImage = images[9];
        // A team 0 win with phase 0 leaves for state 14 once the end panel is up. Line 88 holds
        // endTimer at exactly 51, so this check keeps firing on later frames.
        if (gameState2 == 11 && endTimer == 51 && teams[0].phase == 0 && teams[0].mode > teams[1].mode) {
          setState(14);
        }
        // On the first frame only, reset the caption start and compute the status text once.
        if (halftimeTimer == 1 || endTimer == 1) {
          menuLeft = 176;
          statusText = statusFor(false);
        }
        // Key 256 skips the wait. Holding both timers at 51 keeps the panel drawn on every later
        // frame.
        if (halftimeTimer > 50 && gameState2 == 1 || endTimer > 50 && gameState2 == 11 || wasKeyPressed(256)) {
          halftimeTimer = 51;
          endTimer = 51;
          // team names and kits at the top of the score panel
          resetClip(graphics);
          graphics.setColor(68, 138, 206);
          graphics.fillRect(0, 60, 176, 23);
          if (phase == 0) {
            drawLargeText(teamNames[cardValues[0]], 10, 63, false, 0);
            drawLargeText(teamNames[cardValues[1]], 120, 63, false, 0);
            drawCard(graphics, 65, 65, cardValues[0], true);
            drawCard(graphics, 100, 65, cardValues[1], true);
          } else {
            // Outside phase 0, each group owns a 32-byte row of paletteA, and cardValues are slots
            // in that row. For example, group 1 slot 3 reads index 35.
            drawLargeText(teamNames[paletteA[currentGroup * 32 + cardValues[0]]], 10, 63, false, 0);
            drawLargeText(teamNames[paletteA[currentGroup * 32 + cardValues[1]]], 120, 63, false, 0);
            drawCard(graphics, 65, 65, paletteA[currentGroup * 32 + cardValues[0]], true);
            drawCard(graphics, 100, 65, paletteA[currentGroup * 32 + cardValues[1]], true);
          }
          resetClip(graphics);
          graphics.setColor(255, 255, 255);
          graphics.fillRect(85, 70, 8, 3);
          graphics.setColor(16, 69, 115);
          graphics.fillRect(0, 83, 176, 32);
          // score digits, one or two per team
          for (int a2 = 0; a2 < 2; a2++) {
            // digitImage is a vertical strip of 23 px glyphs, and the clip shows one. Score 7
            // draws the strip at 88 - 161 = -73, so glyph 7 lands at y 88. Score 13 draws glyph 1
            // at x 20 and glyph 3 at x 41.
            if (teams[a2].mode < 10) {
              graphics.setClip(40 + a2 * 80, 88, 20, 23);
              graphics.clipRect(40 + a2 * 80, 88, 20, 23);
              graphics.drawImage(digitImage, 40 + a2 * 80, 88 - teams[a2].mode * 23, 0);
            } else {
              graphics.setClip(20 + a2 * 80, 88, 41, 23);
              graphics.clipRect(20 + a2 * 80, 88, 41, 23);
              graphics.drawImage(digitImage, 20 + a2 * 80, 88 - teams[a2].mode / 10 * 23, 0);
              graphics.drawImage(digitImage, 41 + a2 * 80, 88 - teams[a2].mode % 10 * 23, 0);
            }
          }
          drawCaption(115, statusText + "   " + labels[75]);
        }
        break;

      case 32:
        if (animTick > 5 && animTick < 30) {
          resetClip(graphics);
          graphics.setColor(68, 138, 206);
          graphics.fillRect(0, 60, 176, 23);
          if (cupFinished) {
            if (!busy) {
              if (firstTurn) drawLargeText(labels[158], 88, 63, true, 2);
              else drawLargeText(labels[159], 88, 63, true, 2);
            } else {
              if (firstTurn) drawLargeText(labels[160], 88, 63, true, 2);
              else drawLargeText(labels[161], 88, 63, true, 2);
            }
          } else {
            drawLargeText(labels[0], 88, 63, true, 2);
          }
        }
        break;

      case 33:
        // At tick 150 the line-up starts at y 115, the bottom of the panel.
        if (introTimer == 150) {
          menuRight = 115;
          menuLeft = 176;
        }
        if (introTimer > 150) {
          graphics.setColor(16, 69, 115);
          graphics.fillRect(0, 83, 176, 32);
          // scrolling line-up of both teams
          listY = menuRight;
          for (int cardNum = 0; cardNum < 11; cardNum++) {
            // Only rows inside the panel band 83..115 are drawn. listY still advances for hidden
            // rows, so the spacing stays 7 px.
            if (listY < 115 && listY > 83) {
              for (int a2 = 0; a2 < 2; a2++) {
                drawText(graphics, Soldier.names[a2][cardNum], 10 + a2 * 85, listY, false);
                if (cardNum == 0)
                  drawText(graphics, "GK", 75 + a2 * 85, listY, false);
                else
                  drawText(graphics, labelFor((byte) cardStats[a2][cardNum][8]), 75 + a2 * 85, listY, false);
              }
            }
            listY += 7;
          }
          menuRight--;
          // Eleven rows of 7 px span 77 px. Once the last row has scrolled above y 83, the list
          // restarts at the bottom.
          if (menuRight + 77 < 83)
            menuRight = 115;
          drawCaption(115, labels[89]);
        }
        resetClip(graphics);
        graphics.setColor(68, 138, 206);
        graphics.fillRect(0, 60, 176, 23);
        if (phase == 0) {
          drawLargeText(teamNames[cardValues[0]], 10, 63, false, 0);
          drawLargeText(teamNames[cardValues[1]], 120, 63, false, 0);
          drawCard(graphics, 65, 65, cardValues[0], true);
          drawCard(graphics, 100, 65, cardValues[1], true);
        } else {
          drawLargeText(teamNames[paletteA[currentGroup * 32 + cardValues[0]]], 10, 63, false, 0);
          drawLargeText(teamNames[paletteA[currentGroup * 32 + cardValues[1]]], 120, 63, false, 0);
          drawCard(graphics, 65, 65, paletteA[currentGroup * 32 + cardValues[0]], true);
          drawCard(graphics, 100, 65, paletteA[currentGroup * 32 + cardValues[1]], true);
        }
        resetClip(graphics);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(85, 70, 8, 3);
        break;

      case 34:
        if (digitImage == null)
          digitImage = images[9];
        if (penaltyTimer == 1) {
          menuLeft = 176;
          statusText = statusFor(true);
        }
        // For the first 47 ticks only the bubbles are drawn; the break skips the score panel.
        if (penaltyTimer < 47) {
          // the five bubbles slide in from the right one by one, then out to the left
          if (penaltyTimer < 6) {
            // scores[] holds bubble x positions here, and 181 parks a bubble off the 176 px
            // screen. Bubble 0 moves 31 px per tick, from 181 at tick 0 to 26 at tick 5. The
            // resting slots are 26, 57, 88, 119 and 150.
            this.scores[0] = 26 + (5 - penaltyTimer) * 31;
            scores[4] = scores[3] = scores[2] = scores[1] = 181;
          }
          else if (penaltyTimer < 10) this.scores[1] = 57 + (9 - penaltyTimer) * 31;
          else if (penaltyTimer < 13) this.scores[2] = 88 + (12 - penaltyTimer) * 31;
          else if (penaltyTimer < 15) this.scores[3] = 119 + (14 - penaltyTimer) * 31;
          else if (penaltyTimer < 26) scores[4] = 150;
          else if (penaltyTimer < 28) this.scores[0] = -31 + (27 - penaltyTimer) * 31;
          else if (penaltyTimer < 31) this.scores[1] = -31 + (30 - penaltyTimer) * 31;
          else if (penaltyTimer < 35) this.scores[2] = -31 + (34 - penaltyTimer) * 31;
          else if (penaltyTimer < 40) this.scores[3] = -31 + (39 - penaltyTimer) * 31;
          else if (penaltyTimer < 46) this.scores[4] = -31 + (45 - penaltyTimer) * 31;
          if (bubbleImage == null)
            bubbleImage = images[8];
          for (int i = 0; i < 5; i++) {
            graphics.setClip(scores[i] - 5, 89, 30, 30);
            graphics.clipRect(scores[i] - 5, 89, 30, 30);
            // The bubble image is a strip of 30 px cells, and bubble i shows cell i.
            graphics.drawImage(bubbleImage, scores[i] - 5, 89 - i * 30, 0);
          }
          break;
        }
        resetClip(graphics);
        graphics.setColor(68, 138, 206);
        graphics.fillRect(0, 60, 176, 23);
        if (phase == 0) {
          drawLargeText(teamNames[cardValues[0]], 10, 63, false, 0);
          drawLargeText(teamNames[cardValues[1]], 120, 63, false, 0);
          drawCard(graphics, 65, 65, cardValues[0], true);
          drawCard(graphics, 100, 65, cardValues[1], true);
        } else {
          drawLargeText(teamNames[paletteA[currentGroup * 32 + cardValues[0]]], 10, 63, false, 0);
          drawLargeText(teamNames[paletteA[currentGroup * 32 + cardValues[1]]], 120, 63, false, 0);
          drawCard(graphics, 65, 65, paletteA[currentGroup * 32 + cardValues[0]], true);
          drawCard(graphics, 100, 65, paletteA[currentGroup * 32 + cardValues[1]], true);
        }
        resetClip(graphics);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(85, 70, 8, 3);
        graphics.setColor(16, 69, 115);
        graphics.fillRect(0, 83, 176, 32);

        // the score of the side that is not active blinks
        int side = teams[0].active ? 0 : 1;
        // Only the score of teams[side] blinks, showing on ticks 5–9 of every 10. The other score
        // is always drawn.
        for (int a2 = 0; a2 < 2; a2++) {
          if (a2 != side || penaltyTimer % 10 >= 5) {
            if (teams[a2].mode < 10) {
              graphics.setClip(40 + a2 * 80, 88, 20, 23);
              graphics.clipRect(40 + a2 * 80, 88, 20, 23);
              graphics.drawImage(digitImage, 40 + a2 * 80, 88 - teams[a2].mode * 23, 0);
            } else {
              graphics.setClip(20 + a2 * 80, 88, 41, 23);
              graphics.drawImage(digitImage, 20 + a2 * 80, 88 - teams[a2].mode / 10 * 23, 0);
              graphics.drawImage(digitImage, 41 + a2 * 80, 88 - teams[a2].mode % 10 * 23, 0);
            }
          }
        }
        drawCaption(115, statusText);
        break;

      case 35:
        if (flag > 5 && flag < 40) {
          resetClip(graphics);
          graphics.setColor(68, 138, 206);
          graphics.fillRect(0, 60, 176, 23);
          if (nextPhase == 7)
            drawLargeText(labels[1], 88, 63, true, 2);
          else if (nextPhase == 6)
            drawLargeText(labels[3], 88, 63, true, 2);
          else if (nextPhase == 8)
            drawLargeText(labels[2], 88, 63, true, 2);
          else if (nextPhase == 9 || nextPhase == 10) {
            if (flag < 20) {
              if (hasBall)
                drawLargeText(labels[8], 88, 63, true, 2);
              else
                drawLargeText(labels[6], 88, 63, true, 2);
            } else if (flag > 25) {
              if (nextPhase == 9) {
                drawLargeText(labels[4], 88, 63, true, 2);
                hasBall = false;
              } else
                drawLargeText(labels[5], 88, 63, true, 2);
            }
          }
        }
        break;

      case 40:
        resetClip(graphics);
        graphics.setColor(68, 138, 206);
        graphics.fillRect(0, 60, 176, 23);
        if (phase == 0) {
          drawLargeText(teamNames[cardValues[0]], 10, 63, false, 0);
          drawLargeText(teamNames[cardValues[1]], 120, 63, false, 0);
          drawCard(graphics, 65, 65, cardValues[0], true);
          drawCard(graphics, 100, 65, cardValues[1], true);
        } else {
          drawLargeText(teamNames[paletteA[currentGroup * 32 + cardValues[0]]], 10, 63, false, 0);
          drawLargeText(teamNames[paletteA[currentGroup * 32 + cardValues[1]]], 120, 63, false, 0);
          drawCard(graphics, 65, 65, paletteA[currentGroup * 32 + cardValues[0]], true);
          drawCard(graphics, 100, 65, paletteA[currentGroup * 32 + cardValues[1]], true);
        }
        resetClip(graphics);
        graphics.setColor(255, 255, 255);
        graphics.fillRect(85, 70, 8, 3);
        graphics.setColor(16, 69, 115);
        graphics.fillRect(0, 83, 176, 32);

        // penalty shoot-out marks, five per team and round
        int h = teams[0].score;
        int h2 = teams[1].score;
        // When both teams have filled slot 4 of a round and tick 50 is reached, all ten boxes go
        // blank to start the next round.
        int tied3 = h % 5 == 4 && h2 % 5 == 4 && animTick >= 50 ? 1 : 0;
        for (int a2 = 0; a2 < 5; a2++) {
          // Team 0 shows results up to slot h % 5.
          if (a2 <= h % 5 && tied3 == 0)
            drawIndicator(25 + a2 * 10, 90, teams[0].scratch[a2]);
          else
            drawIndicator(25 + a2 * 10, 90, 10);

          // If team 0 has opened a new round while team 1 still sits on slot 4 of the old one,
          // team 1's row is blanked.
          if (a2 <= h2 % 5 && tied3 == 0 && (h % 5 != 0 || h2 % 5 != 4))
            drawIndicator(97 + a2 * 10, 90, teams[1].scratch[a2]);
          else
            drawIndicator(97 + a2 * 10, 90, 10);

          // Java's remainder keeps the sign, so h = -1 gives -1. Before any kick, the ball blinks
          // on team 0's first box.
          if (h % 5 == -1)
            drawIndicator(25, 90, 4);

          // Equal counts mean team 1 kicked last. Its latest result blinks until tick 50, then the
          // ball blinks on team 0's next box.
          if (h == h2 && h >= 0) {
            if (animTick < 50)
              drawIndicator(97 + h2 % 5 * 10, 90, 2 + teams[1].scratch[h2 % 5]);
            else
              drawIndicator(25 + (h + 1) % 5 * 10, 90, 4);
          } else if (h > h2 || h % 5 == 0 && h2 % 5 == 4) {
            if (animTick < 50)
              drawIndicator(25 + h % 5 * 10, 90, 2 + teams[0].scratch[h % 5]);
            else
              drawIndicator(97 + (h2 + 1) % 5 * 10, 90, 4);
          }
        }
        drawCaption(115, "");
        break;

      default:
        break;
    }
  }
}
