/*
 * Holds per-object state for animated sprites built from a byte record, and, in static fields, the
 * motion, spin, owner and status of the one shared ball. Each frame tick() dispatches on type. For
 * the ball (type 2) it runs move(), which steps physics(), predicts six future positions while
 * saving and restoring the ball fields, then handles net, post and crossbar contact, goals and the
 * ball leaving the pitch. onEvent() is where kicks, passes, shots, dribble touches and bounces set
 * the ball's velocity, flight phase and state. render() projects, draws and advances the
 * animation, and for the ball also draws its ground shadow. Because the ball fields are static,
 * every instance reads and writes the same ball.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Vehicle {
	public int layer = 2;
	public GliSprite animation;
	public int type;
	public byte spriteIndex;
	public int originY;
	public int originX;
	/**
	 * Positions are 8.8 fixed point: load() shifts pixel values left by 8 and updateScreen()
	 * shifts them back.
	 */
	public int posX;
	public int posY;
	/**
	 * Height, with negative values above the ground; project() adds it straight to screen Y.
	 */
	public int posZ;
	/**
	 * Added to posZ on each move step; in flightPhase 1 physics() adds 128 per step, so a negative
	 * (upward) value slows, turns and falls.
	 */
	public int velZ;
	public int gravity;
	/**
	 * Index 0 is the horizontal flip and index 1 the vertical flip, set from bits 0 and 1 of the
	 * load record.
	 */
	public boolean[] flip = new boolean[2];
	public int frame;
	public int animCell;
	public int animId;
	/**
	 * Counts ticks spent on the current cell; a negative value, set by stopAnimation(true),
	 * freezes the animation and makes nextFrame() return -1.
	 */
	public byte frameTick;
	/**
	 * When set, an animation that reaches its last cell stays there instead of looping to cell 0.
	 */
	public boolean holdLastCell;
	/**
	 * Set whenever the animation passes its last cell, and cleared by setAnimation().
	 */
	public boolean finished;
	public int facing;
	public int action = 1;
	public int previousAction;
	public int prevWantedAnim;
	/**
	 * Compared with prevWantedAnim so an animation restarts only when the wanted one changes;
	 * tick() copies it to prevWantedAnim first.
	 */
	public int wantedAnim;
	/**
	 * Goal nets zero this on each bounce and return to their idle animation once it passes 14.
	 */
	public int age;
	public int ticksSinceSelected;
	boolean visible;
	public int screenX = 0;
	public int screenY = 0;
	public static int projY = 0;
	public static int projX = 0;
	/**
	 * Filled by reset(): even indexes hold a spriteFrames value minus originX in pixels, odd
	 * indexes the same minus originY.
	 */
	public int[] offsets = new int[4];
	/**
	 * Ball velocity in 8.8 per move step, static like the other ball fields below.
	 */
	public static int velX;
	public static int velY;
	public static int dragX;
	public static int dragY;
	/**
	 * Ball spin; render() changes the ball's frames faster as its magnitude grows.
	 */
	static int ballSpin;
	static int spinDecay;
	static boolean heldByKeeper = false;
	static int[] trail = new int[18];
	public static Soldier lastShooter;
	static int spinFrameTicks = 0;
	public static int shadowScreenX;
	public static int shadowScreenY;
	/**
	 * 0 means rolling: physics() pins the height to 0 and applies ground friction. 1 means
	 * airborne: gravity acts and touching the ground raises event 4.
	 */
	public static int flightPhase = 0;
	/**
	 * Per-step slowdown for a lofted pass, set in onEvent() and cleared at the start of every
	 * event.
	 */
	public static int brakeAmount = 0;
	/**
	 * Direction of a lofted pass as an 8.8 unit vector: dy / dist, with dy in 8.8 and dist in
	 * pixels.
	 */
	public static int dirY = 0;
	public static int dirX = 0;
	/**
	 * Where the simulated lofted pass comes down, in 8.8.
	 */
	public static int landingX = 0;
	public static int landingY = 0;
	public static boolean volleyed = false;
	/**
	 * 1 for lofted passes and kickType 7 shots, 0 for ground passes, 2 after event 3, 3 after a
	 * bounce; physics() and event 4 read it.
	 */
	public static int driveState;
	public static boolean showAimWhileLoose = false;
	public static boolean predicting = false;
	static Soldier putOutBy;
	static boolean paused = false;
	/**
	 * Fifteen slots, one per ball field that move() saves before the prediction; the save and
	 * restore sequences must list the fields in the same order.
	 */
	public static int[] ballSnapshot = new int[15];
	static int snapshotIndex = 0;
	/**
	 * Start of the current possession interval in wall-clock milliseconds; 0 means the timer is
	 * stopped.
	 */
	static long possessionStart;
	static long possessionMillis;
	static int possessionSeconds;
	static boolean freezeEffectOn = false;
	static int prevPosX = 0;
	static int prevPosY = 0;
	static int prevPosZ = 0;
	public static boolean scored = false;
	public static Soldier ballOwner;
	public static Soldier lastToucher;
	/**
	 * Codes set in this class: 0 after reset, 1 after a dribble touch, 2 after a shot, 3 after a
	 * ground pass, 4 or 8 after a lofted pass, 6 when the ball is loose after a bounce, deflection
	 * or pop.
	 */
	public static byte ballState;
	static short ballHeading;
	static int ballSpeed;
	/**
	 * True when the last pass went to a receiver that was set and not stuck; getPossessionKind()
	 * depends on it.
	 */
	static boolean passHasReceiver;
	/**
	 * Set to 0 by kicks and rebounds and increased by one on each move step.
	 */
	static int ticksSinceKick;

	void setPosition(int x, int y, int z) {
		posX = x;
		posY = y;
		posZ = z;
	}

	/**
	 * Reads one record: skips two bytes, then reads the type, an unsigned animation id, a flag
	 * byte whose bits 0 and 1 set the flips, one skipped byte, then X and Y as shorts converted to
	 * 8.8. The animation starts, the loaded position becomes the origin, and reset() derives the
	 * offsets and screen position from it.
	 */
	public void load(byte[] data, int pos) {
		pos += 2;
		type = data[pos++];
		animation = Game.animations[type];
		animId = data[pos++] & 0xFF;
		byte flags = data[pos++];
		flip[0] = (flags & 1) != 0;
		flip[1] = (flags & 2) != 0;
		pos++;
		posX = Game.readShort(data, pos) << 8;
		pos += 2;
		posY = Game.readShort(data, pos) << 8;
		pos += 2;
		pos += 8;
		setAnimation(animId, 1);
		// The origin must be stored before reset(), which subtracts it when computing offsets.
		originX = posX;
		originY = posY;
		reset();
	}

	public void setAnimation(int animId, int unused) {
		// A type 1 object normally holds animations[1]; while its action is above 200 the frame
		// lookup uses animations[0], and the field is set back to animations[1] before returning.
		if (type == 1 && action > 200)
			animation = Game.animations[0];
		prevWantedAnim = wantedAnim;
		finished = false;
		this.animId = animId;
		// An id of -1 means no animation: frame and cell become -1, after which nextFrame()
		// returns -1 and tick() returns false.
		if (this.animId == -1) {
			frame = -1;
			animCell = -1;
		} else {
			animCell = 0;
			frameTick = 0;
			frame = animation.getCellFrame(this.animId, animCell);
			holdLastCell = false;
		}
		if (type == 1)
			animation = Game.animations[1];
	}

	/**
	 * true freezes the current cell at once; false lets the animation play to its last cell and
	 * stay there.
	 */
	public void stopAnimation(boolean now) {
		if (now)
			frameTick = -1;
		else
			holdLastCell = true;
	}

	/**
	 * Returns the frame to draw and advances the animation by one tick. A cell is left once
	 * frameTick reaches its duration, so with duration 3 the same frame comes back for three
	 * calls; skipWait moves on a cell in this call. Returns -1 for no animation, a frozen
	 * animation, or a stuck type 0 or 1 object, which must be a Soldier for the cast.
	 */
	public int nextFrame(boolean skipWait) {
		if (type == 1 && action > 200)
			animation = Game.animations[0];
		if (((type != 0 && type != 1) || !((Soldier) this).stuck)) {
			if (frame == -1)
				return -1;
			if (frameTick < 0)
				return -1;
			if (!skipWait) {
				frameTick++;
				if (frameTick < animation.getCellDuration(animId, animCell))
					return frame;

			}
			animCell++;
			// Past the last cell it loops to 0, or stays on the last cell when holdLastCell is
			// set; finished is set in both cases.
			if (animCell >= animation.frameCellCounts[animId]) {
				if (holdLastCell)
					animCell--;
				else
					animCell = 0;
				finished = true;
			}
			frame = animation.getCellFrame(animId, animCell);
			frameTick = 0;
			if (type == 1) {
				animation = Game.animations[1];
			}
			return frame;
		} else
			return -1;
	}

	public void setFlipX(boolean value) {
		if (flip[0] == value) {
			return;
		}
		flip[0] = value;
	}

	public void setFlipY(boolean value) {
		if (flip[1] == value) {
			return;
		}
		flip[1] = value;
	}

	// Perspective projection of pitch coordinates (8.8 fixed point) to screen pixels.
	public static void project(int x, int y, int z) {
		// z is added straight to the screen Y, so a negative z (height) lifts the sprite
		// up the screen. The Y term maps pitch Y 0..600 px (153600 in 8.8) onto a band of about
		// 479 px, so larger Y ends up nearer the bottom.
		projY = z + 139008 + (153600 - y) * -479 / 600;
		// left maps pitch X 0..1040 px onto 1088 px starting at screen x 64 and applies at pitch Y
		// 600; right maps it onto 1006 px starting at x 105 and applies at pitch Y 0, where the
		// interpolation factor reaches 1.
		int left = 16384 + x * 1088 / 1040;
		int right = 26880 + x * 1006 / 1040;
		// Interpolates between the left and right edge mappings by depth row, giving the trapezoid
		// of a perspective pitch. For example, at projY - z = 139008 the factor is 0 and projX
		// equals left.
		projX = (139008 - (projY - z)) * (right - left) / 122624 + left;
		// The shift to pixels comes after the interpolation, so the 8.8 fraction is kept through
		// the mix.
		projX >>= 8;
		projY >>= 8;
	}

	/**
	 * Types 0, 1, 2 and 4 are perspective-projected. Type 7 keeps whatever screen position was
	 * written elsewhere, as placeAimPointer() does for the pointer. Other types use their 8.8
	 * position directly as screen pixels.
	 */
	public void updateScreen() {
		if (type == 2 || type == 0 || type == 1 || type == 4) {
			project(posX, posY, posZ);
			screenX = projX;
			screenY = projY;
		} else if (type != 7) {
			screenX = posX >> 8;
			screenY = posY >> 8;
		}
	}

	/**
	 * Draws relative to the view offset and advances the animation by one tick; hidden objects
	 * still advance, so their timing keeps running.
	 */
	public void render(Graphics graphics, int viewX, int viewY) {
		if (!visible) {
			nextFrame(false);
			return;
		}
		int dx = screenX - viewX;
		int dy = screenY - viewY;
		if (type == 2) {
			// A ball held by the keeper is not drawn, though its animation keeps ticking.
			if (heldByKeeper) {
				nextFrame(false);
				return;
			}
			// Spin sets how often the ball's frame changes: |spin| >> 6 is taken from 16, and
			// frames change only when the result is under 14. For spin 768 the rate is 4 and the
			// counter must reach 1, so the frame changes every second render. The counter rises on
			// every call because ++ is evaluated first.
			int rate = 16 - ((ballSpin > 0 ? ballSpin : -ballSpin) >> 6);
			if (spinFrameTicks++ >= rate / 4 && rate < 14) {
				spinFrameTicks = 0;
				nextFrame(false);
			}
			// The shadow sits at the ball's ground point with height 0 and is drawn before the
			// ball, which covers it; it uses animation 2 while the ball is more than 15 px up.
			Game.groundShadow.setPosition(posX, posY, 0);
			Game.groundShadow.updateScreen();
			Game.groundShadow.setAnimation(posZ < -3840 ? 2 : 1, 1);
			Game.groundShadow.render(graphics, Game.cameraX - 1, Game.cameraY - 1);
			shadowScreenX = Game.groundShadow.screenX;
			shadowScreenY = Game.groundShadow.screenY;
			animation.drawParts(graphics, dx, dy, flip[0], flip[1], frame);
			return;
		}
		// Soldiers take a palette row from attribute 5, a frozen row when stuck, and a keeper row
		// chosen by the team's lineup set when a type 1 action is above 200.
		short paletteRow = 0;
		if (type == 0 || type == 1) {
			Soldier soldier = (Soldier) this;
			paletteRow = soldier.attributes[5];
			if (soldier.stuck)
				paletteRow = GliSprite.frozenPalette;
			if (type == 1 && action > 200) {
				if (soldier.team.lineupSet == 0) {
					paletteRow = GliSprite.homeKeeperPalette;
				} else {
					paletteRow = GliSprite.awayKeeperPalette;
				}
			}
		}
		if (type == 1 && action > 200)
			animation = Game.animations[0];
		animation.drawFrame(graphics, dx, dy, flip[0], flip[1], frame, paletteRow);
		if (type == 1)
			animation = Game.animations[1];
		nextFrame(false);
		// Debug aid: writes the soldier's slot in red 30 px above it.
		if (Game.debugDraw && (type == 1 || type == 0)) {
			Soldier soldier = (Soldier) this;
			graphics.setColor(255, 0, 0);
			graphics.drawString(Long.toString(soldier.slot), soldier.screenX - Game.cameraX,
					soldier.screenY - Game.cameraY - 30, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Recomputes the offsets from the origin, puts the object on the ground at rest and refreshes
	 * its screen position. A ball also loses its spin, owner and last toucher and returns to state
	 * 0.
	 */
	public void reset() {
		for (byte i = 0; i < 4; i++) {
			offsets[i] = Game.spriteFrames[spriteIndex][i]
					- (((i & 1) == 0 ? originX : originY) >> 8);
		}
		posZ = 0;
		gravity = 0;
		velZ = 0;
		updateScreen();
		switch (type) {
		case 2:
			spinDecay = 0;
			ballSpin = 0;
			lastToucher = null;
			ballOwner = null;
			setBallState(0);
			break;
		case 5: {
			// Each goal's reset scans all actors and assigns every type 5 sprite by X: under 200
			// px becomes leftGoal, otherwise rightGoal.
			int i = Game.actorTotal - 1;
			while (i >= 0) {
				Vehicle sprite;
				label_block: {
					sprite = Game.sprites[i];
					if (sprite == null || sprite.type != 5) {
						break label_block;
					}
					if (sprite.posX >> 8 < 200)
						Game.leftGoal = sprite;
					else
						Game.rightGoal = sprite;
				}
				i--;
			}
			break;
		}
		}
	}

	/**
	 * Returns false without updating anything while the object has no animation frame. Otherwise
	 * it counts age and runs the per-type work: ball movement, goal flip, aim pointer or
	 * ball-actor animation, and the possession freeze effect.
	 */
	public boolean tick(int dx, int dy) {
		if (frame == -1)
			return false;
		prevWantedAnim = wantedAnim;
		age++;
		ticksSinceSelected++;
		switch (type) {
		default:
			break;
		case 2:
			move();
			break;
		case 5:
			setFlipX(this == Game.rightGoal);
			break;
		case 7:
			// The pointer is placed only for a selected player whose team has controlledBy 0 and
			// who has the ball in shooting range. A loose ball also needs showAimWhileLoose; an
			// owned ball needs an owner from such a team and no shot taken yet.
			if (this == Game.pointerSprite) {
				Soldier selected = Game.selectedHomePlayer;
				if (selected.team.controlledBy == 0 && selected.ballInShootingRange()) {
					if (ballOwner == null && showAimWhileLoose) {
						placeAimPointer(selected, Game.pointerSprite);
						break;
					}
					if (ballOwner != null && ballOwner.team.controlledBy == 0
							&& !Soldier.shotTaken) {
						placeAimPointer(selected, Game.pointerSprite);
					}
				}
				break;
			}
			if (this == Game.ballActor) {
				wantedAnim = 12;
				if (prevWantedAnim != wantedAnim)
					Game.ballActor.setAnimation(wantedAnim, 1);
			}
			break;
		case 8:
			// Runs once when the possession timer in move() reaches 5 seconds. It freezes the
			// owner, runs out the clock if slots 1 to 10 of both lineups are all stuck, frees the
			// ball, plays this effect at the ball and pops the ball with event 13. Zeroing
			// possessionStart makes move() reset the count.
			if (possessionSeconds >= 5 && !freezeEffectOn && ballOwner != null) {
				freezeEffectOn = true;
				possessionStart = 0L;
				ballOwner.stuck = true;
				int allStuck = 1;
				for (int k = 1; k < 11; k++) {
					if (!Game.homeLineup[k].stuck)
						allStuck = 0;
					if (!Game.awayLineup[k].stuck) {
						allStuck = 0;
					}
				}

				if (allStuck != 0) {
					Game.instance.runOutClock();
				}
				ballOwner.release();
				setPosition(Game.ball.posX, Game.ball.posY,
						Game.ball.posZ);
				setAnimation(0, 1);
				Game.ball.onEvent(null, 13);
			}
			// freezeEffectOn blocks a second trigger until this effect's animation completes.
			if (finished)
				freezeEffectOn = false;
			break;
		}
		return true;
	}

	/**
	 * Turns the shot bar into a pointer position on the goal line. The bar is 57 wide, barDelta is
	 * the marker's offset from the centred position, and it is scaled by 102 / barWidth. For
	 * barWidth 20 and barOffset 28, barCenter is 18, barDelta 10 and markerShift 51, so an
	 * unflipped team aims at Y 300 px.
	 */
	void placeAimPointer(Soldier selected, Vehicle pointer) {
		int barCenter = 57 / 2 - Soldier.barWidth / 2;
		int barDelta = Soldier.barOffset - barCenter;
		// A zero width would otherwise divide by zero in the next line.
		if (Soldier.barWidth == 0)
			Soldier.barWidth = 1;
		int markerShift = barDelta * 102 / Soldier.barWidth;
		int goalLineX;
		if (selected.team.flipped)
			goalLineX = 1040;
		else
			goalLineX = 0;
		// 249 and 351 px are the mouth edges used by the net checks, so a markerShift of 0 puts
		// the pointer on one of them.
		int markerY = selected.team.flipped ? 249 + markerShift : 351 - markerShift;
		if (markerY <= 0)
			markerY = 0;
		if (markerY >= 600)
			markerY = 600;
		Game.pointerSprite.posX = goalLineX << 8;
		Game.pointerSprite.posY = markerY << 8;
		project(Game.pointerSprite.posX, Game.pointerSprite.posY, 0);
		Game.pointerSprite.screenX = projX;
		Game.pointerSprite.screenY = projY;
		if (selected.team.flipped)
			setFlipX(false);
		else
			setFlipX(true);
		wantedAnim = 1;
		if (prevWantedAnim != wantedAnim)
			pointer.setAnimation(wantedAnim, 1);
	}

	/**
	 * Sets the ball velocity from a direction and a speed clamped to 0..2048, clearing the brake
	 * first; the table product is shifted down by 8 to stay in 8.8.
	 */
	void setVelocity(Vehicle source, int direction, int speed, boolean reverse) {
		brakeAmount = 0;
		velX = 0;
		velY = 0;
		int mag = Soldier.clamp(speed, 0, 2048);
		int angleIdx = Soldier.angleOf(direction);
		velX = mag * Game.cosTable[angleIdx] >> 8;
		velY = mag * Game.sinTable[angleIdx] >> 8;
	}

	/**
	 * Aims the ball at a point dist steps of the dirOff tables ahead of the player, in direction
	 * facing plus octantOffset. The & 7 keeps the index in 0..7, so facing 0 with offset -2 uses
	 * direction 6.
	 */
	void aimAt(Soldier player, int octantOffset, int dist, int speed) {
		byte dir = (byte) (player.facing + octantOffset);
		int angleIdx = Game
				.angleOf(player.posX + Game.dirOffX[dir & 7] * dist - posX,
						player.posY + Game.dirOffY[dir & 7] * dist - posY);
		velX = speed * Game.cosTable[angleIdx] >> 8;
		velY = speed * Game.sinTable[angleIdx] >> 8;
	}

	/**
	 * Pushes the ball along the player's facing and draws spin from a 256-wide band starting at
	 * stepSize << 8. Speed 1280 (5 px) gives stepSize 1 and spin from 256 to about 512.
	 */
	void setVelocityAlong(Soldier player, int speed) {
		int angleIdx = Soldier.angleOf(player.facing);
		velX = speed * Game.cosTable[angleIdx] >> 8;
		velY = speed * Game.sinTable[angleIdx] >> 8;
		int stepSize = (speed >> 8) / 5;
		ballSpin = Game
				.randomRange(stepSize << 8, (stepSize << 8) + 256);
	}

	void setBallState(int value) {
		ballState = (byte) value;
	}

	/**
	 * Maps ballState to a kind: 3 while dribbled (state 1), 2 for a ground pass with a receiver, 1
	 * for a lofted pass with a receiver, 0 otherwise.
	 */
	public byte getPossessionKind() {
		if (ballState == 1)
			return 3;
		if (ballState == 3 && passHasReceiver)
			return 2;
		if ((ballState == 4 || ballState == 8) && passHasReceiver)
			return 1;
		if (ballState == 0 || ballState == 2 || ballState == 7 || ballState == 6)
			return 0;
		return 0;
	}

	/**
	 * One step of ball forces, skipped while the keeper holds the ball. move() also calls it six
	 * times per step for the prediction.
	 */
	void physics() {
		if (heldByKeeper) {
			return;
		}
		switch (flightPhase) {
		case 0: {
			velZ = 0;
			posZ = 0;
			// Ground friction removes 1/16 of the velocity each step: velX 4096 becomes 3840.
			dragX = -velX * 16 >> 8;
			dragY = -velY * 16 >> 8;
			// Above 2 px per step, spin decays by 1/16; at lower speed it is set to the last
			// measured speed, at least 256.
			if (Game.approxDistance(velX, velY) > 512) {
				spinDecay = -ballSpin * 16 >> 8;
				ballSpin += spinDecay;
			} else {
				ballSpin = ballSpeed > 256 ? ballSpeed : 256;
			}
			velX += dragX;
			velY += dragY;
			// Below 1/16 px per step on both axes, the ball stops and loses its spin.
			if (Math.abs(velX) < 16 && Math.abs(velY) < 16) {
				ballSpin = 0;
				velY = 0;
				velX = 0;
			}
			break;
		}
		case 1:
			// Lofted passes brake along their direction by brakeAmount each step.
			if (driveState == 1) {
				dragX = -(brakeAmount * dirX >> 8);
				dragY = -(brakeAmount * dirY >> 8);
				velX += dragX;
				velY += dragY;
			}
			gravity = 128;
			velZ += gravity;
			// Once the ball is falling and at most 0.5 px up, event 4 makes the bounce. During the
			// prediction this changes the saved fields, which move() restores afterwards.
			if (posZ >= -128 && velZ > 0) {
				Game.ball.onEvent(null, 4);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Plays the whistle. Outside a shootout it moves to play mode 35, stores the blamed player in
	 * putOutBy and returns true so the caller picks the restart. In a shootout it returns false
	 * and sets mode 36 unless checkShootoutWinner() reports a winner.
	 */
	boolean whistleOutOfPlay() {
		Soldier.resetBar();
		Game.playSoundChecked(12);
		if (Game.penaltyShootout) {
			if (!Game.instance.checkShootoutWinner()) {
				Game.instance.setPlayMode((byte) 36);
			}
			return false;
		}
		Game.instance.clearPendingReceiver();
		Game.instance.setPlayMode((byte) 35);
		Game.setPieceTimer = 0;
		putOutBy = ballOwner == null ? lastToucher : ballOwner;
		Game.instance.stateTicks = 0;
		showAimWhileLoose = false;
		return true;
	}

	/**
	 * Acts only in play mode 4. The pitch is 0..266240 by 0..153600 in 8.8 (1040 by 600 px), and Y
	 * 76800 (300 px) splits each end into two halves.
	 */
	void checkBounds() {
		if (Game.playMode != 4)
			return;
		if (posX < 0) {
			if (!whistleOutOfPlay())
				return;
			// Past the left line, the team that put the ball out decides: a flipped team gives
			// mode 6 with cornerIndex 0 or 1, otherwise mode 8 on the left at the chosen half. The
			// right line mirrors this with cornerIndex 2 or 3.
			if (putOutBy.team.flipped) {
				Game.nextPlayMode = 6;
				Game.instance.cornerIndex = posY < 76800 ? (byte) 0 : (byte) 1;
			} else {
				Game.nextPlayMode = 8;
				Game.instance.goalKickTop = posY < 76800;
				Game.instance.goalKickLeft = true;
			}
		} else if (posX > 266240) {
			if (!whistleOutOfPlay())
				return;
			if (!putOutBy.team.flipped) {
				Game.nextPlayMode = 6;
				Game.instance.cornerIndex = posY < 76800 ? (byte) 2 : (byte) 3;
			} else {
				Game.nextPlayMode = 8;
				Game.instance.goalKickTop = posY < 76800;
				Game.instance.goalKickLeft = false;
			}
		} else if (posY < 0 || posY > 153600) {
			if (!whistleOutOfPlay())
				return;
			Game.nextPlayMode = 7;
			Game.instance.throwInEdge = posY < 76800 ? (byte) 0 : (byte) 1;
			Game.instance.throwInX = posX;
		}
	}

	/**
	 * One ball step. The order matters: physics, then position, then the prediction from the new
	 * state, then the side barriers, collisions and bounds, which use prevPos from before this
	 * step.
	 */
	void move() {
		// The keeper's hold ends once the owner is gone, is not rank 0, or a goal was scored.
		if (ballOwner == null || ballOwner.rank != 0 || scored) {
			heldByKeeper = false;
		}
		physics();
		prevPosX = posX;
		prevPosY = posY;
		prevPosZ = posZ;
		posX += velX;
		posY += velY;
		posZ += velZ;
		// Save the state, simulate six steps ahead for the trail, then restore it.
		snapshotIndex = 0;
		ballSnapshot[snapshotIndex++] = posX;
		ballSnapshot[snapshotIndex++] = posY;
		ballSnapshot[snapshotIndex++] = posZ;
		ballSnapshot[snapshotIndex++] = velX;
		ballSnapshot[snapshotIndex++] = velY;
		ballSnapshot[snapshotIndex++] = velZ;
		ballSnapshot[snapshotIndex++] = ballSpin;
		ballSnapshot[snapshotIndex++] = dragX;
		ballSnapshot[snapshotIndex++] = dragY;
		ballSnapshot[snapshotIndex++] = gravity;
		ballSnapshot[snapshotIndex++] = spinDecay;
		ballSnapshot[snapshotIndex++] = flightPhase;
		ballSnapshot[snapshotIndex++] = driveState;
		ballSnapshot[snapshotIndex++] = ballState;
		ballSnapshot[snapshotIndex++] = brakeAmount;
		predicting = true;
		// The trail holds 6 steps of (x, y, posZ), which fills all 18 slots of trail. Changing
		// the step count means resizing trail too.
		for (int i = 0; i < 6; i++) {
			physics();
			posX += velX;
			posY += velY;
			posZ += velZ;
			trail[i * 3] = posX;
			trail[i * 3 + 1] = posY;
			trail[i * 3 + 2] = posZ;
		}
		predicting = false;
		snapshotIndex = 0;
		posX = ballSnapshot[snapshotIndex++];
		posY = ballSnapshot[snapshotIndex++];
		posZ = ballSnapshot[snapshotIndex++];
		velX = ballSnapshot[snapshotIndex++];
		velY = ballSnapshot[snapshotIndex++];
		velZ = ballSnapshot[snapshotIndex++];
		ballSpin = ballSnapshot[snapshotIndex++];
		dragX = ballSnapshot[snapshotIndex++];
		dragY = ballSnapshot[snapshotIndex++];
		gravity = ballSnapshot[snapshotIndex++];
		spinDecay = ballSnapshot[snapshotIndex++];
		flightPhase = ballSnapshot[snapshotIndex++];
		driveState = ballSnapshot[snapshotIndex++];
		ballState = (byte) ballSnapshot[snapshotIndex++];
		brakeAmount = ballSnapshot[snapshotIndex++];
		// Barriers 45 px above and 60 px below the pitch reverse velY and cut it to a third: 768
		// becomes -256.
		if ((prevPosY >= -11520 && posY < -11520)
				|| (posY > 168960 && prevPosY <= 168960)) {
			velY = -velY;
			velY /= 3;
		}
		checkCollisions();
		checkBounds();
		// A still ball that is owned takes its heading from the owner's facing instead.
		ballHeading = (short) Game.angleOf(velX, velY);
		if (velX == 0 && velY == 0 && ballOwner != null) {
			ballHeading = (short) Soldier.angleOf(ballOwner.facing);
		}
		Soldier.ballDirection = Soldier.toDirection(ballHeading);
		ballSpeed = Game.approxDistance(velX, velY);
		ticksSinceKick++;
		// possessionStart of 0 means the timer is idle; the running total is built up from wall-clock
		// deltas only while playMode is 4.
		if (Game.easyMode && possessionStart != 0L) {
			// The timer accumulates only in play mode 4; other modes pause it and keep the total.
			// At 4 seconds the ball switches to animation 1, one second before a type 8 object's
			// tick() triggers the freeze.
			if (Game.playMode == 4) {
				long now = System.currentTimeMillis();
				possessionMillis += now - possessionStart;
				possessionStart = now;
				possessionSeconds = (int) (possessionMillis / 1000L);
				if (possessionSeconds == 4) {
					setAnimation(1, 1);
				}
			}
		} else {
			// With easy mode off or the timer stopped, the total is cleared.
			possessionMillis = 0L;
			possessionSeconds = 0;
		}
	}

	/**
	 * Resolves the ball against the goal frames each step. Away from the goal lines it returns
	 * early after updating the net animations. Near a line it interpolates where the step crossed
	 * X 0 or 1040 px, tests the posts, the crossbar and the goal in that order, and finally the
	 * net walls.
	 */
	void checkCollisions() {
		// A net whose bounce animation has run more than 14 ticks returns to its idle animation, 0
		// on the left and 5 on the right.
		if (Game.leftGoal.animId != 0 && Game.leftGoal.age > 14) {
			Game.leftGoal.age = 0;
			Game.leftGoal.setFlipX(false);
			Game.leftGoal.setAnimation(0, 1);
		}
		if (Game.rightGoal.animId != 5 && Game.rightGoal.age > 14) {
			Game.rightGoal.age = 0;
			Game.rightGoal.setFlipX(true);
			Game.rightGoal.setAnimation(5, 1);
		}
		boolean rightSide = posX > 133120;
		// Only the 30 px next to each goal line need the checks below.
		if (posX > 7680 && posX < 258560)
			return;
		int dx = posX - prevPosX;
		int dy = posY - prevPosY;
		int deltaZ = posZ - prevPosZ;
		int crossedLine = 0;
		int atPost = 0;
		int belowBar = 0;
		int yAtEdge = 0;
		int zAtEdge = -256000;
		int goalLineX = rightSide ? 266240 : 0;
		// If the previous position was already outside the pitch in X, the crossing point is taken
		// as the midpoint of the step instead of the line intersection.
		int startedOutside = (prevPosX >= 0 && prevPosX <= 266240) ? 0 : 1;
		if (dx != 0) {
			// Interpolates back to the goal line: for a step from X 4 px to -4 px with Y 300 to
			// 308, yAtEdge is 304 px.
			yAtEdge = posY - dy * (posX - goalLineX) / dx;
			if (startedOutside != 0)
				yAtEdge = (posY + prevPosY) / 2;
			zAtEdge = posZ - deltaZ * (posX - goalLineX) / dx;
			if (startedOutside != 0)
				zAtEdge = (posZ + prevPosZ) / 2;
		}
		if (dx != 0) {
			crossedLine = (posX < 0 && prevPosX >= 0)
					|| (posX > 266240 && prevPosX <= 266240) ? 1 : 0;
			// The posts occupy Y 245..253 px and 347..355 px, and the ball must cross lower than
			// 28 px up.
			atPost = (yAtEdge >= 62720 && yAtEdge <= 64768)
					|| (yAtEdge >= 88832 && yAtEdge <= 90880) ? 1 : 0;
			belowBar = zAtEdge > -7168 ? 1 : 0;
		}
		if (crossedLine != 0 && atPost != 0 && belowBar != 0) {
			// The ball is put back 1 px inside the pitch before the rebound event.
			posX = goalLineX - (rightSide ? 256 : -256);
			Game.ball.onEvent(null, 12);
			return;
		}
		int inMouth = yAtEdge > 63744 && yAtEdge < 89856 ? 1 : 0;
		int atBar = zAtEdge >= -7680 && zAtEdge <= -6656 ? 1 : 0;
		// Crossbar: in the mouth and between 26 and 30 px up. The ball is set 29 px up and velX is
		// tripled, then reversed and scaled by event 12, so 1024 becomes about -768 to -1152
		// before clamping.
		if (crossedLine != 0 && inMouth != 0 && atBar != 0) {
			posX = goalLineX - (rightSide ? 256 : -256);
			velX *= 3;
			posZ = -7424;
			velZ = -Game.randomRange(512, 768);
			Game.ball.onEvent(null, 12);
			return;
		}
		if (dx != 0) {
			crossedLine = (posX < 0 && prevPosX >= 0)
					|| (posX > 266240 && prevPosX <= 266240) ? 1 : 0;
			inMouth = yAtEdge > 63744 && yAtEdge < 89856 ? 1 : 0;
			atBar = zAtEdge > -7168 ? 1 : 0;
		}
		// A goal needs a crossing in the mouth lower than 28 px up, play mode 4, and no goal
		// already scored; scored keeps it from counting twice.
		if (crossedLine != 0 && inMouth != 0 && atBar != 0 && !scored && Game.playMode == 4) {
			Game.playSoundChecked(1);
			scored = true;
			if (!Game.penaltyShootout) {
				// The goal goes to teams[0] when its flipped flag equals rightSide, otherwise to
				// teams[1]; the other team is given possession.
				int idx = Game.instance.teams[0].flipped == rightSide ? 0 : 1;
				// The goal tally stops at 30.
				if (Game.instance.teams[idx].goalsScored < 30)
					Game.instance.teams[idx].goalsScored++;
				Game.instance.teams[idx].scoredLast = true;
				Game.instance.teams[1 - idx].scoredLast = false;
				Game.instance.teams[idx].inPossession = false;
				Game.instance.teams[1 - idx].inPossession = true;
				Game.instance.setPlayMode((byte) 34);
				PlayerAi.playerAction = 0;
				if (Game.instance.matchType == 1 && Game.instance.inExtraTime) {
					Game.playMusicTrack(23);
					Game.instance.setMenuScreen(149);
				}
				Soldier scorer = lastToucher;
				int scoreIdx = Game.instance.teams[0].goalsScored
						+ Game.instance.teams[1].goalsScored - 1;
				byte side = scorer.team.side;
				// Game.eventLog holds two ints per goal, so it is capped at 60 goals (120
				// entries).
				if (scoreIdx < 60) {
					// Stores the scorer as side * 11 + slot.
					Game.eventLog[scoreIdx * 2] = side * 11 + scorer.slot;
					// Maps match progress onto 0..2700 and clamps it there. The value is stored
					// doubled, with the low bit set in extra time; outside the first half an offset of
					// 900 or 2700 (also doubled) is added.
					int timeVal = (int) ((2700L * Game.instance.elapsed)
							/ Game.instance.halfDuration / (Game.instance.inExtraTime ? 3 : 1));
					if (timeVal > 2700)
						timeVal = 2700;
					int timeCode = timeVal << 1;
					if (Game.instance.inExtraTime)
						timeCode++;
					if (Game.instance.inFirstHalf)
						Game.eventLog[scoreIdx * 2 + 1] = timeCode;
					else
						Game.eventLog[scoreIdx * 2 + 1] = timeCode
								+ ((Game.instance.inExtraTime ? 900 : 2700) << 1);
				}
			} else {
				// In a shootout the kicking team's result slot, shootoutKickIndex modulo 5, is
				// marked 1.
				Team team = Game.instance.teams[Game.activeIndex];
				team.shootoutResults[team.shootoutKickIndex % 5] = 1;
				if (!Game.instance.checkShootoutWinner()) {
					int idx = Game.instance.teams[0].flipped == rightSide ? 0 : 1;
					Game.instance.teams[idx].scoredLast = true;
					Game.instance.teams[1 - idx].scoredLast = false;
					Game.instance.setPlayMode((byte) 34);
					PlayerAi.playerAction = 0;
				}
			}
		}
		// Before a goal, only one outer net surface can bounce the ball per step; after a goal the
		// side, roof and back nets are all tested from the inside.
		if (!scored) {
			if (!bounceSideNet(false)) {
				bounceNetRoof(false);
			}
		} else {
			bounceSideNet(true);
			bounceNetRoof(true);
			bounceBackNet(true);
		}
	}

	/**
	 * Handles the ball crossing a side wall of a net at Y 249 or 351 px. A crossing is a sign
	 * change of the distance to the wall, or touching it, and the 249 px wall is tested first. The
	 * crossing point must lie within the 36 px net depth behind either goal line and no higher
	 * than the 28 px roof.
	 */
	boolean bounceSideNet(boolean afterGoal) {
		boolean rightSide = posX > 133120;
		Vehicle goalNet = rightSide ? Game.rightGoal : Game.leftGoal;
		int side = 0;
		int dyA = 63744 - prevPosY;
		int dyB = 63744 - posY;
		if (dyA == 0 || dyB == 0 || Game.signOf(dyA) * Game.signOf(dyB) < 0) {
			side = -1;
		} else {
			int dyC = 89856 - prevPosY;
			int dyD = 89856 - posY;
			if (dyC == 0 || dyD == 0 || Game.signOf(dyC) * Game.signOf(dyD) < 0) {
				side = 1;
			}
		}
		if (side == 0)
			return false;
		int edgeY = side == -1 ? 63744 : 89856;
		if (posY - prevPosY == 0)
			return false;
		int xAt = posX - (posY - edgeY) * (posX - prevPosX) / (posY - prevPosY);
		if (xAt < -9216
				|| (xAt > 0 && xAt < 266240)
				|| xAt > 275456)
			return false;
		int zAt = posZ - (posY - edgeY) * (posZ - prevPosZ)
				/ (posY - prevPosY);
		if (zAt < -7168)
			return false;
		posX = xAt;
		// The ball is placed 1 px off the wall, outside the mouth before a goal and inside it
		// after one.
		posY = edgeY + side * (afterGoal ? -1 : 1) * 256;
		posZ = zAt;
		velX /= 2;
		// velY takes the opposite sign at 1 to 1.5 px per step; a velY of 0 stays 0.
		velY = -Game.signOf(velY) * Game.randomRange(256, 384);
		goalNet.setFlipX(rightSide);
		goalNet.age = 0;
		// The net animates only if velX² + velY² exceeds 16; the clip depends on which wall and
		// which end.
		if (velX * velX + velY * velY > 16)
			goalNet.setAnimation(side == -1 ? (rightSide ? 7 : 2) : (rightSide ? 6 : 1), 1);
		ballHeading = (short) Game.angleOf(velX, velY);
		// prevPos is rebuilt from the new velocity, so the next step's interpolation starts at the
		// bounce point.
		prevPosX = posX - velX;
		prevPosY = posY - velY;
		prevPosZ = posZ - velZ;
		return true;
	}

	/**
	 * Handles a crossing of the net roof, 28 px up, within the net depth and the mouth width. The
	 * ball goes 1 px above the roof before a goal or 1 px below it after one; vertical speed
	 * reverses at half size and horizontal speed halves.
	 */
	boolean bounceNetRoof(boolean afterGoal) {
		boolean rightSide = posX > 133120;
		Vehicle goalNet = rightSide ? Game.rightGoal : Game.leftGoal;
		int dA = -7168 - prevPosZ;
		int dB = -7168 - posZ;
		if (dA != 0 && dB != 0 && Game.signOf(dA) * Game.signOf(dB) >= 0)
			return false;
		if (posZ - prevPosZ == 0)
			return false;
		int xAt = posX - (posZ - -7168) * (posX - prevPosX)
				/ (posZ - prevPosZ);
		if (xAt < -9216
				|| (xAt > 0 && xAt < 266240)
				|| xAt > 275456)
			return false;
		int yAt = posY - (posZ - -7168) * (posY - prevPosY)
				/ (posZ - prevPosZ);
		if (yAt < 63744 || yAt > 89856)
			return false;
		posX = xAt;
		posY = yAt;
		posZ = -7168 + 256 * (afterGoal ? 1 : -1);
		velZ = -velZ / 2;
		velX /= 2;
		velY /= 2;
		goalNet.setFlipX(rightSide);
		goalNet.age = 0;
		if (velX * velX + velY * velY > 16)
			goalNet.setAnimation(rightSide ? 9 : 4, 1);
		ballHeading = (short) Game.angleOf(velX, velY);
		prevPosX = posX - velX;
		prevPosY = posY - velY;
		prevPosZ = posZ - velZ;
		return true;
	}

	/**
	 * Handles the back net 36 px behind the goal line. The ball is placed 1 px in front of it,
	 * bounces back at 0.5 to 1 px per step, and keeps a quarter of its sideways speed, reversed.
	 */
	boolean bounceBackNet(boolean afterGoal) {
		boolean rightSide = posX > 133120;
		Vehicle goalNet = rightSide ? Game.rightGoal : Game.leftGoal;
		int goalLineX = rightSide ? 266240 : 0;
		int backNetX = rightSide ? goalLineX + 9216 : goalLineX - 9216;
		int dA = backNetX - prevPosX;
		int dB = backNetX - posX;
		if (dA != 0 && dB != 0 && Game.signOf(dA) * Game.signOf(dB) >= 0)
			return false;
		if (posX - prevPosX == 0)
			return false;
		int yAt = posY - (posX - backNetX) * (posY - prevPosY)
				/ (posX - prevPosX);
		if (yAt < 63744 || yAt > 89856)
			return false;
		int zAt = posZ - (posX - backNetX) * (posZ - prevPosZ)
				/ (posX - prevPosX);
		if (zAt < -7168)
			return false;
		posX = backNetX + (rightSide ? -1 : 1) * 256;
		posY = yAt;
		posZ = zAt;
		velX = -Game.signOf(velX) * Game.randomRange(128, 256);
		velY = -velY / 4;
		goalNet.setFlipX(rightSide);
		goalNet.age = 0;
		if (velX * velX + velY * velY > 16)
			goalNet.setAnimation(rightSide ? 8 : 3, 1);
		ballHeading = (short) Game.angleOf(velX, velY);
		prevPosX = posX - velX;
		prevPosY = posY - velY;
		prevPosZ = posZ - velZ;
		return true;
	}

	/**
	 * Applies a ball event: 2 kicks, 3 touches for certain actions, 4 bounces, 5 and 6 push a
	 * carried ball, 11 and 12 rebound, 13 pops the ball. This class raises events 4, 12 and 13
	 * with a null player.
	 */
	void onEvent(Soldier player, int event) {
		// A player event sets showAimWhileLoose to true for a team with controlledBy 0 before a
		// shot is taken, or for events 3, 11 and 12, and to false otherwise.
		if (player != null) {
			if (player.team.controlledBy == 0 && !Soldier.shotTaken) {
				showAimWhileLoose = true;
			} else if (event != 11 && event != 12 && event != 3) {
				showAimWhileLoose = false;
			} else {
				showAimWhileLoose = true;
			}
		}
		brakeAmount = 0;
		switch (event) {
		default:
			break;
		case 2:
			// A loose ball is taken first; a ball owned by someone else cancels the kick.
			if (ballOwner == null) {
				player.takePossession();
			} else if (ballOwner != player) {
				Soldier.savedKickType = 0;
				Soldier.resetBar();
				break;
			}
			// Lofted pass: flightSpeed is dist / 10 px clamped to 15..40 px. For 200 px straight
			// along X from the ground: flightSpeed 5120, flightTime 5120 (20 steps), inset 1280,
			// rem 3840, brakeAmount 128, velX 3840 and velZ -1408.
			if (((player.action == 24 || player.action == 49 || player.action == 57) && player.kickType == 2)
					|| player.action == 19 || player.action == 20
					|| player.action == 21 || player.action == 202
					|| player.action == 152 || player.action == 149) {
				if (player.action == 24 || player.action == 49)
					volleyed = true;
				else
					volleyed = false;
				driveState = 1;
				int dx = player.passTargetX - posX;
				int dy = player.passTargetY - posY;
				int dist = Game.approxDistance(dx, dy) >> 8;
				int flightSpeed = Soldier.clamp(dist / 10 << 8, 3840, 10240);
				if (flightSpeed >> 8 == 0)
					flightSpeed = 256;
				// Flight time is roughly twice the distance divided by speed, in 8.8. flightSpeed
				// is at least 15 px per step, so the division is never by zero.
				int flightTime = (2 * (dist << 8) * 1000 / flightSpeed << 8) / 1000;
				int inset;
				// Flights under 10 steps use three eighths of the flight time as inset; longer
				// ones use a fixed 5 steps.
				if (flightTime - 1280 < 1280) {
					inset = flightTime * 3 >> 3;
				} else {
					inset = 1280;
				}
				int rem = flightTime - inset;
				// brakeAmount becomes the per-step slowdown that physics() applies in flightPhase 1 while
				// driveState is 1.
				brakeAmount = (rem - inset) / (flightSpeed >> 8);
				dirY = dy / dist;
				dirX = dx / dist;
				// The starting speed comes from rem, and brakeAmount slows it over the flight.
				velX = rem * dx / dist >> 8;
				velY = rem * dy / dist >> 8;
				if (Game.randomRange(0, 10) < 2 && volleyed) {
					velZ = 512;
				} else {
					int climb = 2 * (2560 - Math.abs(posZ));
					int lift = 128 * (flightSpeed >> 8) * (flightSpeed >> 8);
					int divisor = 2 * (flightSpeed >> 8);
					velZ = -((climb + lift) / divisor);
				}
				// Simulate the flight to find where it lands.
				int flightVelX = velX;
				int flightVelY = velY;
				int flightVelZ = velZ;
				int flightX = posX;
				int flightY = posY;
				int flightZ = posZ;
				// The loop only ends once flightVelZ turns positive and the height reaches -128. It
				// rises by 128 each step, so it always ends.
				while (true) {
					if (flightZ >= -128 && flightVelZ > 0)
						break;
					flightVelX += -(brakeAmount * dirX >> 8);
					flightVelY += -(brakeAmount * dirY >> 8);
					flightVelZ += 128;
					flightX += flightVelX;
					flightY += flightVelY;
					flightZ += flightVelZ;
				}
				landingX = flightX;
				landingY = flightY;
				ballSpin = -400;
				// A valid receiver takes the selection from the kicker.
				if (Soldier.receiver != null && !Soldier.receiver.stuck) {
					player.deselect();
					Soldier.receiver.select();
					passHasReceiver = true;
				} else {
					passHasReceiver = false;
				}
				Game.instance.teams[0].reset();
				Game.instance.teams[1].reset();
				flightPhase = 1;
				// Actions 57 and 149 give state 8 with no kick sound; the others give state 4.
				if (player.action == 57 || player.action == 149) {
					setBallState(8);
				} else {
					Game.playSoundChecked(3);
					setBallState(4);
				}
			} else if ((player.action == 57 || player.action == 24 || player.action == 49)
					&& player.kickType == 7) {
				// Shot with kickType 7: targets beyond 300 px are treated as 150 px closer. Low
				// shots (shotHeight up to 14 px) fly flat; high ones get an upward velZ from the
				// height still to climb.
				if (player.action != 57)
					Game.playSoundChecked(3);
				lastShooter = player;
				Game.chaserCameraTicks = 0;
				driveState = 1;
				int dx = Soldier.shotX - posX;
				int dy = Soldier.shotY - posY;
				int dist = Game.approxDistance(dx, dy) >> 8;
				int shortenedDistance;
				if (dist > 300)
					shortenedDistance = dist - 150;
				else
					shortenedDistance = dist;
				int strikeSpeed;
				if (shortenedDistance < 200) {
					if (Soldier.shotHeight <= 3584) {
						strikeSpeed = 2720;
						if (posZ < 0)
							velZ = 256;
					} else {
						strikeSpeed = 2560;
						velZ = -((Soldier.shotHeight - Math.abs(posZ)) / 10 + 640);
					}
				} else if (Soldier.shotHeight <= 3584) {
					// Low long shot: speed is shortenedDistance / 32 px, so 470 px gives 10 px per
					// step; velZ starts at -1536, or 256 if the ball is already up.
					strikeSpeed = shortenedDistance / 32 << 8;
					velZ = -2048;
					velZ = velZ * 3 >> 2;
					if (posZ < 0)
						velZ = 256;
				} else {
					strikeSpeed = 2560;
					velZ = -((Soldier.shotHeight - Math.abs(posZ)) / 32 + 2048);
				}
				velX = strikeSpeed * dx / dist >> 8;
				velY = strikeSpeed * dy / dist >> 8;
				// Shots closer than 120 px are 1.5 times faster, with a random rise or drop.
				if (player.kickType == 7 && dist < 120) {
					velX = velX * 3 / 2;
					velY = velY * 3 / 2;
					if (Game.randomRange(0, 2) == 0)
						velZ = -Game.randomRange(0, 1024);
					else
						velZ = Game.randomRange(0, 512);
				}
				ballSpin = Game.randomRange(0, 512);
				// Only a ball on the ground and not rising rolls; anything else starts airborne.
				if (velZ >= 0 && posZ >= 0) {
					flightPhase = 0;
				} else {
					flightPhase = 1;
				}
				setBallState(2);
			} else if (player.action == 7 || player.action == 6
					|| player.action == 9 || player.action == 10
					|| player.action == 201) {
				// Ground pass: the divisor banding sets the speed, then velZ depends on distance.
				// For 250 px the divisor is 18 and velZ -576, over 256, so the pass flies; 120 px
				// gives -224 and the ball rolls.
				Game.playSoundChecked(3);
				driveState = 0;
				int dx = player.passTargetX - posX;
				int dy = player.passTargetY - posY;
				int rawDist = Game.approxDistance(dx, dy);
				int dist = rawDist >> 8;
				int timeDivisor = dist / 10;
				// Steps the flight-time divisor by distance band. For example, 120 px gives timeDivisor
				// 12, which becomes 7, so speed is rawDist / 7 per step.
				if (timeDivisor < 2) {
					timeDivisor = 2;
				} else if (2 <= timeDivisor && timeDivisor < 5) {
					timeDivisor = 4;
				} else if (5 <= timeDivisor && timeDivisor <= 10) {
					timeDivisor -= 2;
				} else if (10 <= timeDivisor && timeDivisor <= 15) {
					timeDivisor -= 5;
				} else if (timeDivisor > 15) {
					timeDivisor -= 7;
				}
				int passSpeed;
				if (dist >= 200) {
					passSpeed = rawDist / timeDivisor;
					velZ = -(timeDivisor * 128 >> 1);
					velZ >>= 1;
					if (posZ > 8)
						velZ = 256;
				} else if (dist >= 100) {
					passSpeed = rawDist / timeDivisor;
					velZ = -(timeDivisor * 128 >> 1);
					velZ >>= 1;
					if (posZ > 8)
						velZ = 256;
				} else if (dist >= 50) {
					passSpeed = rawDist / timeDivisor;
					velZ = 0;
				} else {
					passSpeed = rawDist / timeDivisor;
					velZ = 0;
				}
				// passSpeed already carries the 8.8 scale from rawDist, so no shift follows, unlike the
				// other branches. rawDist of 0 would divide by zero.
				velX = passSpeed * dx / rawDist;
				velY = passSpeed * dy / rawDist;
				if (Math.abs(velZ) > 256) {
					flightPhase = 1;
				} else {
					flightPhase = 0;
				}
				ballSpin = -Game.randomRange(256, 768);
				if (Soldier.receiver != null
						&& !Soldier.receiver.stuck) {
					player.deselect();
					Soldier.receiver.select();
					passHasReceiver = true;
				} else {
					// Without a receiver both teams are reset here; with one they are left as they
					// are.
					passHasReceiver = false;
					Game.instance.teams[0].reset();
					Game.instance.teams[1].reset();
				}
				setBallState(3);
			} else if (player.action == 13 || player.action == 14
					|| player.action == 16 || player.action == 15) {
				// Shots by actions 13 to 16: low shots at 150..220 px use speed dist / 11 px; low
				// shots outside that band start at 4096 and are raised six times by 16/15 to 6030;
				// high shots use 4096 with an upward velZ.
				Game.playSoundChecked(4);
				lastShooter = player;
				Game.chaserCameraTicks = 0;
				int dx = Soldier.shotX - posX;
				int dy = Soldier.shotY - posY;
				int dist = Game.approxDistance(dx, dy) >> 8;
				int shotSpeed;
				if (dist >= 150 && dist <= 220) {
					if (Soldier.shotHeight <= 3584) {
						shotSpeed = dist / 11 << 8;
						velZ = -704;
						velZ = velZ * 3 >> 2;
						if (posZ < 0)
							velZ = 256;
					} else {
						shotSpeed = 4096;
						velZ = -((Soldier.shotHeight - Math.abs(posZ)) / 11 + 704);
					}
				} else if (Soldier.shotHeight <= 3584) {
					shotSpeed = 4096;
					for (int k = 0; k < 6; k++)
						shotSpeed = shotSpeed * 16 / 15;
					if (posZ < 0)
						velZ = 256;
				} else {
					shotSpeed = 4096;
					velZ = -((Soldier.shotHeight - Math.abs(posZ)) / 6 + 384);
				}
				ballSpin = Game.randomRange(768, 1024);
				velX = shotSpeed * dx / dist >> 8;
				velY = shotSpeed * dy / dist >> 8;
				if (velZ >= 0 && posZ >= 0) {
					flightPhase = 0;
				} else {
					flightPhase = 1;
				}
				setBallState(2);
			}
			// After any kick the player lets go, ticksSinceKick restarts and a set piece returns
			// to play mode 4.
			player.kickType = 0;
			player.release();
			Soldier.savedKickType = 0;
			ticksSinceKick = 0;
			// For a lofted pass to a receiver, the opponent nearest the receiver is selected as
			// receiverMarker.
			if (ballState == 4 && Soldier.receiver != null) {
				Soldier.receiver.findNearestOpponent();
				Soldier.receiverMarker = Soldier.receiver.opponentTeam.players[Soldier.receiver.nearestIndex];
				if (Soldier.receiverMarker != null)
					Soldier.receiverMarker.select();
			}
			Soldier.resetBar();
			if (Game.instance.isSetPieceState()) {
				Game.instance.setPlayMode((byte) 4);
			}
			break;
		case 3:
			// For these actions a ball above 5 px drops straight down at 336; a lower ball is
			// lifted at -336 and sent at speed 80 toward a point one step along the player's
			// facing.
			driveState = 2;
			switch (player.action) {
			case 5:
			case 47:
			case 48:
			case 203:
				if (posZ < -1280) {
					velZ = 336;
					velX = 0;
					velY = 0;
					break;
				}
				velZ = -336;
				aimAt(player, 0, 1, 80);
				break;
			default:
				break;
			}
			// Shrinks the magnitude of ballSpin by 256 toward zero and keeps its sign, never
			// overshooting past zero.
			ballSpin = Game.signOf(ballSpin)
					* (Math.abs(ballSpin) > 256 ? Math.abs(ballSpin) - 256
							: 0);
			if (posZ > -128 && velZ >= 0) {
				flightPhase = 0;
			} else {
				flightPhase = 1;
			}
			break;
		// Bounce. A lofted pass keeps half its ground speed and any other ball eleven sixteenths;
		// vertical speed reverses at 160/256, so velZ 1024 becomes -640. driveState 3 makes later
		// bounces use the eleven-sixteenths rule.
		case 4:
			if (driveState == 1) {
				// Skipped while the trail is being predicted, so the prediction cannot clear the
				// receiver or the ball owner.
				if (!predicting && velZ > 256) {
					// A lofted pass that lands with velZ above 256 ends the pass: receiver, marker
					// and owner are cleared and the ball becomes loose.
					Soldier.receiver = null;
					Soldier.receiverMarker = null;
					clearBallOwner();
					Game.instance.teams[0].reset();
					Game.instance.teams[1].reset();
					setBallState(6);
				}
				velX = velX * 16 * 8 >> 8;
				velY = velY * 16 * 8 >> 8;
			} else {
				velX = velX * 16 * 11 >> 8;
				velY = velY * 16 * 11 >> 8;
			}
			driveState = 3;
			velZ = -Game.signOf(velZ)
					* (Math.abs(velZ) * 160 >> 8);
			// Spin below 256 gains 256; higher spin loses a sixteenth.
			if (ballSpin < 256) {
				ballSpin += 256;
			} else {
				ballSpin += -Math.abs(ballSpin) * 16 >> 8;
			}
			// The bounce keeps the ball airborne only if it leaves the ground faster than 1 px per
			// step.
			if (Math.abs(velZ) > 256) {
				flightPhase = 1;
			} else {
				flightPhase = 0;
			}
			break;
		// Dribble touch, only for a player carrying the ball. The action picks the push: along the
		// facing when the ball is close, octant offset 4 for actions 29/30/206/207, offset -2 or 2
		// for 27/28/204/205, and offset -1 or 1 for 59/60.
		case 5:
			if (!player.carriesBall)
				break;
			if (player.action == 1 || player.action == 142) {
				player.pullTowardBallAlong(player.facing);
				if (player.ballInReach && player.ballDistanceScaled <= 1024) {
					setVelocityAlong(player, player.baseRunSpeed + 128);
				}
			} else if (player.action == 29 || player.action == 30
					|| player.action == 206 || player.action == 207) {
				aimAt(player, 4, 4,
						Soldier.clamp(player.baseRunSpeed + 256, 0, 1024));
				ballSpin = Game.randomRange(256, 768);
			} else if (player.action == 27 || player.action == 204
					|| player.action == 28 || player.action == 205) {
				aimAt(player,
						(player.action == 27 || player.action == 204) ? -2 : 2,
						3, Soldier.clamp(player.baseRunSpeed - 256, 0, 896));
				ballSpin = Game.randomRange(256, 512);
			} else if (player.action == 59 || player.action == 60) {
				int dir = player.action == 59 ? -1 : 1;
				int pushSpeed = Soldier.clamp(player.baseRunSpeed + 256, 0, 1536);
				if (Soldier.rotateControl)
					pushSpeed -= 512;
				aimAt(player, dir, 5, pushSpeed);
				ballSpin = Game.randomRange(256, 512);
			}
			// A ball more than 10 px up keeps only half of the push.
			if (posZ < -2560) {
				velX /= 2;
				velY /= 2;
			}
			setBallState(1);
			break;
		case 6:
			if (!player.carriesBall)
				break;
			// Nudges the ball a quarter pixel per step along the player's facing.
			setVelocityAlong(player, 64);
			ballSpin = Game.randomRange(64, 128);
			break;
		case 11:
		case 12: {
			if (!scored) {
				// Unless a goal was scored, X speed reverses at 25 to 37.5 percent; event 11 keeps
				// at least 3 px per step with that sign.
				velX = -(velX * Game.randomRange(64, 96)) >> 8;
				if (event == 11) {
					if (Math.abs(velX) < 768)
						velX = 768 * Game.signOf(velX);
				}
			}
			// Y keeps 19 to 31 percent; the clamps then limit X to 6 px and Y to 4 px per step.
			velY = velY * Game.randomRange(48, 80) >> 8;
			velX = Soldier.clamp(velX, -1536, 1536);
			velY = Soldier.clamp(velY, -1024, 1024);
			// ticksSinceKick is set to 0 here, or to 20 when a touch had set it to -1.
			if (ticksSinceKick == -1) {
				ticksSinceKick = 20;
			} else {
				ticksSinceKick = 0;
			}
			if (event == 12)
				Game.playSoundChecked(2);
			else if (ballSpeed > 2048)
				Game.playSoundChecked(0);
			// In a shootout, event 12 sets mode 36 unless a winner is decided.
			if (Game.penaltyShootout && event == 12 && !Game.instance.checkShootoutWinner()) {
				Game.instance.setPlayMode((byte) 36);
			}
			setBallState(6);
			break;
		}
		case 13: {
			// Speeds are random in -8..8 px per step. The lift goes to Game.ball, which is this
			// object.
			velX = Game.randomRange(-8, 8) << 8;
			velY = Game.randomRange(-8, 8) << 8;
			Game.ball.velZ = -(Game.randomRange(4, 8) << 8);
			ballSpin = Game.randomRange(256, 768);
			setBallState(6);
			if (Math.abs(Game.ball.velZ) > 256) {
				flightPhase = 1;
			} else {
				flightPhase = 0;
			}
			break;
		}
		}
	}

	/**
	 * Frees the ball, keeping the previous owner as lastToucher, and stops the possession timer.
	 */
	void clearBallOwner() {
		if (ballOwner != null) {
			lastToucher = ballOwner;
		}
		ballOwner = null;
		possessionStart = 0L;
		setAnimation(0, 1);
	}
}
