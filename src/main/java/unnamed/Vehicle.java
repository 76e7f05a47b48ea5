package unnamed;

import javax.microedition.lcdui.Graphics;

public class Vehicle {
	public int layer = 2;
	public GliSprite animation;
	public int type;
	public byte lane;
	public int prevY;
	public int prevX;
	public int posX;
	public int posY;
	public int angle;
	public int angularVel;
	public int pitchVel;
	public boolean[] flip = new boolean[2];
	public int frame;
	public int step;
	public int animId;
	public byte frameTick;
	public boolean looping;
	public boolean finished;
	public int facing;
	public int speed = 1;
	public int elapsed;
	public int prevMode;
	public int mode;
	public int age;
	public int idleTicks;
	boolean visible;
	public int screenX = 0;
	public int screenY = 0;
	public static int projY = 0;
	public static int projX = 0;
	public int[] offsets = new int[4];
	public static int velX;
	public static int velY;
	public static int dragX;
	public static int dragY;
	static int turnRate;
	static int spinRate;
	static boolean locked = false;
	static int[] trail = new int[18];
	public static Soldier chaser;
	static int tickCount = 0;
	public static int camX;
	public static int camY;
	public static int phase = 0;
	public static int brakeSteps = 0;
	public static int dirY = 0;
	public static int dirX = 0;
	public static int chaseX = 0;
	public static int chaseY = 0;
	public static boolean leftTurn = false;
	public static int driveState;
	public static boolean pursuing = false;
	public static boolean recording = false;
	static Soldier target;
	static boolean paused = false;
	public static int[] history = new int[15];
	static int historyIndex = 0;
	static long startTime;
	static long elapsedMs;
	static int elapsedSec;
	static boolean busy = false;
	static int prevPosX = 0;
	static int prevPosY = 0;
	static int prevAngle = 0;
	public static boolean scored = false;
	public static Soldier partner;
	public static Soldier lastPartner;
	public static byte state;
	static short headingIndex;
	static int speedMag;
	static boolean nitro;
	static int shake;

	void setPosition(int x, int y, int ang) {
		posX = x;
		posY = y;
		angle = ang;
	}

	public void load(byte[] data, int pos) {
		pos += 2;
		type = data[pos++];
		animation = Game.animations[type];
		animId = data[pos++] & 0xFF;
		byte flags = data[pos++];
		flip[0] = (flags & 1) != 0;
		flip[1] = (flags & 2) != 0;
		byte flags2 = data[pos++];
		posX = Game.readShort(data, pos) << 8;
		pos += 2;
		posY = Game.readShort(data, pos) << 8;
		pos += 2;
		pos += 8;
		setAnimation(animId, 1);
		prevX = posX;
		prevY = posY;
		reset();
	}

	public void setAnimation(int animId, int unused) {
		if (type == 1 && speed > 200)
			animation = Game.animations[0];
		prevMode = mode;
		finished = false;
		this.animId = animId;
		if (this.animId == -1) {
			frame = -1;
			step = -1;
		} else {
			step = 0;
			frameTick = 0;
			frame = animation.getCellValue(this.animId, step);
			looping = false;
		}
		if (type == 1)
			animation = Game.animations[1];
	}

	public void stop(boolean now) {
		if (now)
			frameTick = -1;
		else
			looping = true;
	}

	public int nextFrame(boolean hold) {
		if (type == 1 && speed > 200)
			animation = Game.animations[0];
		if (((type != 0 && type != 1) || !((Soldier) this).stuck)) {
			if (frame == -1)
				return -1;
			if (frameTick < 0)
				return -1;
			if (!hold) {
				frameTick++;
				if (frameTick < animation.getCellIndex(animId, step))
					return frame;

			}
			step++;
			if (step >= animation.frameCellCounts[animId]) {
				if (looping)
					step--;
				else
					step = 0;
				finished = true;
			}
			frame = animation.getCellValue(animId, step);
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
	public static void project(int x, int y, int depth) {
		// Depth is added straight to the screen Y, so a negative angle (height) lifts the sprite
		// up the screen. The Y term maps pitch Y 0..600 px (153600 in 8.8) onto a band of about
		// 479 px, inverted so larger Y ends up nearer the top.
		projY = depth + 139008 + (153600 - y) * -479 / 600;
		int left = 16384 + x * 1088 / 1040;
		int right = 26880 + x * 1006 / 1040;
		// Interpolates between the left and right edge mappings by depth row, giving the trapezoid
		// of a perspective pitch. For example, at projY - depth = 139008 the factor is 0 and projX
		// equals left.
		projX = (139008 - (projY - depth)) * (right - left) / 122624 + left;
		// Both results are only shifted down to whole pixels after the interpolation, so the
		// fractional bits take part in the multiply.
		projX >>= 8;
		projY >>= 8;
	}

	public void updateScreen() {
		if (type == 2 || type == 0 || type == 1 || type == 4) {
			project(posX, posY, angle);
			screenX = projX;
			screenY = projY;
		} else if (type != 7) {
			screenX = posX >> 8;
			screenY = posY >> 8;
		}
	}

	public void render(Graphics graphics, int viewX, int viewY) {
		if (!visible) {
			nextFrame(false);
			return;
		}
		int dx = screenX - viewX;
		int dy = screenY - viewY;
		if (type == 2) {
			if (locked) {
				nextFrame(false);
				return;
			}
			int rate = 16 - ((turnRate > 0 ? turnRate : -turnRate) >> 6);
			if (tickCount++ >= rate / 4 && rate < 14) {
				tickCount = 0;
				nextFrame(false);
			}
			Game.groundShadow.setPosition(posX, posY, 0);
			Game.groundShadow.updateScreen();
			Game.groundShadow.setAnimation(angle < -3840 ? 2 : 1, 1);
			Game.groundShadow.render(graphics, Game.cameraX - 1, Game.cameraY2 - 1);
			camX = Game.groundShadow.screenX;
			camY = Game.groundShadow.screenY;
			animation.drawParts(graphics, dx, dy, flip[0], flip[1], frame);
			return;
		}
		short rowIndex = 0;
		if (type == 0 || type == 1) {
			Soldier soldier = (Soldier) this;
			rowIndex = soldier.attributes[5];
			if (soldier.stuck)
				rowIndex = GliSprite.lastCell;
			if (type == 1 && speed > 200) {
				if (soldier.team.lineupSet == 0) {
					rowIndex = GliSprite.firstTeamCell;
				} else {
					rowIndex = GliSprite.secondTeamCell;
				}
			}
		}
		if (type == 1 && speed > 200)
			animation = Game.animations[0];
		animation.drawFrame(graphics, dx, dy, flip[0], flip[1], frame, rowIndex);
		if (type == 1)
			animation = Game.animations[1];
		nextFrame(false);
		if (Game.debugDraw && (type == 1 || type == 0)) {
			Soldier soldier = (Soldier) this;
			graphics.setColor(255, 0, 0);
			graphics.drawString(Long.toString(soldier.slot), soldier.screenX - Game.cameraX,
					soldier.screenY - Game.cameraY2 - 30, 4 | 16);
		}
	}

	public void reset() {
		for (byte i = 0; i < 4; i++) {
			offsets[i] = Game.spriteFrames[lane][i]
					- (((i & 1) == 0 ? prevX : prevY) >> 8);
		}
		angle = 0;
		pitchVel = 0;
		angularVel = 0;
		updateScreen();
		switch (type) {
		case 2:
			spinRate = 0;
			turnRate = 0;
			lastPartner = null;
			partner = null;
			setState(0);
			break;
		case 5: {
			int i = Game.actorTotal - 1;
			while (i >= 0) {
				Vehicle v;
				label_block: {
					v = Game.sprites[i];
					if (v == null || v.type != 5) {
						break label_block;
					}
					if (v.posX >> 8 < 200)
						Game.extraSprite = v;
					else
						Game.spareSprite = v;
				}
				i--;
			}
			break;
		}
		}
	}

	public boolean tick(int dx, int dy) {
		if (frame == -1)
			return false;
		prevMode = mode;
		age++;
		idleTicks++;
		switch (type) {
		default:
			break;
		case 2:
			move();
			break;
		case 5:
			setFlipX(this == Game.spareSprite);
			break;
		case 7:
			if (this == Game.pointerSprite) {
				Soldier owner = Game.selectedHomePlayer;
				if (owner.team.phase == 0 && owner.isVisible()) {
					if (partner == null && pursuing) {
						steerAt(owner, Game.pointerSprite);
						break;
					}
					if (partner != null && partner.team.phase == 0
							&& !Soldier.shotTaken) {
						steerAt(owner, Game.pointerSprite);
					}
				}
				break;
			}
			if (this == Game.ballActor) {
				mode = 12;
				if (prevMode != mode)
					Game.ballActor.setAnimation(mode, 1);
			}
			break;
		case 8:
			if (elapsedSec >= 5 && !busy && partner != null) {
				busy = true;
				startTime = 0L;
				partner.stuck = true;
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
				partner.release();
				setPosition(Game.ball.posX, Game.ball.posY,
						Game.ball.angle);
				setAnimation(0, 1);
				Game.ball.onEvent(null, 13);
			}
			if (finished)
				busy = false;
			break;
		}
		return true;
	}

	void steerAt(Soldier soldier, Vehicle marker) {
		int baseX = 88 + Game.cameraX;
		int barCenter = 57 / 2 - Soldier.barWidth / 2;
		int barDelta = Soldier.barOffset - barCenter;
		if (Soldier.barWidth == 0)
			Soldier.barWidth = 1;
		int scaled = barDelta * 102 / Soldier.barWidth;
		int markerX;
		if (soldier.team.flipped)
			markerX = 1040;
		else
			markerX = 0;
		int markerY = soldier.team.flipped ? 249 + scaled : 351 - scaled;
		if (markerY <= 0)
			markerY = 0;
		if (markerY >= 600)
			markerY = 600;
		Game.pointerSprite.posX = markerX << 8;
		Game.pointerSprite.posY = markerY << 8;
		project(Game.pointerSprite.posX, Game.pointerSprite.posY, 0);
		Game.pointerSprite.screenX = projX;
		Game.pointerSprite.screenY = projY;
		if (soldier.team.flipped)
			setFlipX(false);
		else
			setFlipX(true);
		mode = 1;
		if (prevMode != mode)
			marker.setAnimation(mode, 1);
	}

	void setVelocity(Vehicle source, int heading, int speed, boolean reverse) {
		brakeSteps = 0;
		velX = 0;
		velY = 0;
		int mag = Soldier.clamp(speed, 0, 2048);
		int angleIdx = Soldier.angleOf(heading);
		velX = mag * Game.cosTable[angleIdx] >> 8;
		velY = mag * Game.sinTable[angleIdx] >> 8;
	}

	void aimAt(Soldier anchor, int side, int dist, int speed) {
		byte dir = (byte) (anchor.facing + side);
		int angleIdx = Game
				.angleOf(anchor.posX + Game.dirOffX[dir & 7] * dist - posX,
						anchor.posY + Game.dirOffY[dir & 7] * dist - posY);
		velX = speed * Game.cosTable[angleIdx] >> 8;
		velY = speed * Game.sinTable[angleIdx] >> 8;
	}

	void setVelocityAlong(Soldier ref, int speed) {
		int angleIdx = Soldier.angleOf(ref.facing);
		if (ref.kickType != 0) {
		}
		velX = speed * Game.cosTable[angleIdx] >> 8;
		velY = speed * Game.sinTable[angleIdx] >> 8;
		int stepSize = (speed >> 8) / 5;
		turnRate = Game
				.randomRange(stepSize << 8, (stepSize << 8) + 256);
	}

	void setState(int value) {
		state = (byte) value;
	}

	public byte getRenderMode() {
		if (state == 1)
			return 3;
		if (state == 3 && nitro)
			return 2;
		if ((state == 4 || state == 8) && nitro)
			return 1;
		if (state == 0 || state == 2 || state == 7 || state == 6)
			return 0;
		return 0;
	}

	// getRenderMode() under the name that Team and PlayerAi use
	public byte motionState() {
		return getRenderMode();
	}

	void physics() {
		if (locked) {
			return;
		}
		switch (phase) {
		case 0: {
			int mag;
			angularVel = 0;
			angle = 0;
			dragX = -velX * 16 >> 8;
			dragY = -velY * 16 >> 8;
			if (Game.approxDistance(velX, velY) > 512) {
				spinRate = -turnRate * 16 >> 8;
				turnRate += spinRate;
			} else {
				mag = speedMag;
				turnRate = mag > 256 ? mag : 256;
			}
			velX += dragX;
			velY += dragY;
			if (Math.abs(velX) < 16 && Math.abs(velY) < 16) {
				turnRate = 0;
				velY = 0;
				velX = 0;
			}
			break;
		}
		case 1:
			if (driveState == 1) {
				dragX = -(brakeSteps * dirX >> 8);
				dragY = -(brakeSteps * dirY >> 8);
				velX += dragX;
				velY += dragY;
			}
			pitchVel = 128;
			angularVel += pitchVel;
			if (angle >= -128 && angularVel > 0) {
				Game.ball.onEvent(null, 4);
			}
			break;
		default:
			break;
		}
	}

	boolean enterMenu() {
		Soldier.resetSelection();
		Game.playSoundChecked(12);
		if (Game.penaltyShootout) {
			if (!Game.instance.checkShootoutWinner()) {
				Game.instance.sendEvent((byte) 36);
			}
			return false;
		}
		Game.instance.clearCache();
		Game.instance.sendEvent((byte) 35);
		Game.setPieceTimer = 0;
		target = partner == null ? lastPartner : partner;
		Game.instance.stateTicks = 0;
		pursuing = false;
		return true;
	}

	void checkBounds() {
		if (Game.playMode != 4)
			return;
		if (posX < 0) {
			if (!enterMenu())
				return;
			if (target.team.flipped) {
				Game.prevState = 6;
				Game.instance.cornerIndex = posY < 76800 ? (byte) 0 : (byte) 1;
			} else {
				Game.prevState = 8;
				Game.instance.goalKickTop = posY < 76800;
				Game.instance.leftSpawn = true;
			}
		} else if (posX > 266240) {
			if (!enterMenu())
				return;
			if (!target.team.flipped) {
				Game.prevState = 6;
				Game.instance.cornerIndex = posY < 76800 ? (byte) 2 : (byte) 3;
			} else {
				Game.prevState = 8;
				Game.instance.goalKickTop = posY < 76800;
				Game.instance.leftSpawn = false;
			}
		} else if (posY < 0 || posY > 153600) {
			if (!enterMenu())
				return;
			Game.prevState = 7;
			Game.instance.startY = posY < 76800 ? (byte) 0 : (byte) 1;
			Game.instance.startX = posX;
		}
	}

	void move() {
		if (partner == null || partner.rank != 0 || scored) {
			locked = false;
		}
		physics();
		prevPosX = posX;
		prevPosY = posY;
		prevAngle = angle;
		posX += velX;
		posY += velY;
		angle += angularVel;
		// Save the state, simulate six steps ahead for the trail, then restore it.
		historyIndex = 0;
		history[historyIndex++] = posX;
		history[historyIndex++] = posY;
		history[historyIndex++] = angle;
		history[historyIndex++] = velX;
		history[historyIndex++] = velY;
		history[historyIndex++] = angularVel;
		history[historyIndex++] = turnRate;
		history[historyIndex++] = dragX;
		history[historyIndex++] = dragY;
		history[historyIndex++] = pitchVel;
		history[historyIndex++] = spinRate;
		history[historyIndex++] = phase;
		history[historyIndex++] = driveState;
		history[historyIndex++] = state;
		history[historyIndex++] = brakeSteps;
		// Set while predicting, so event handlers such as case 4 of onEvent can skip side effects
		// that must only happen once on the real step.
		recording = true;
		// The trail holds 6 steps of (x, y, angle), which fills all 18 slots of trail. Changing
		// the step count means resizing trail too.
		for (int i = 0; i < 6; i++) {
			physics();
			posX += velX;
			posY += velY;
			angle += angularVel;
			trail[i * 3] = posX;
			trail[i * 3 + 1] = posY;
			trail[i * 3 + 2] = angle;
		}
		recording = false;
		historyIndex = 0;
		posX = history[historyIndex++];
		posY = history[historyIndex++];
		angle = history[historyIndex++];
		velX = history[historyIndex++];
		velY = history[historyIndex++];
		angularVel = history[historyIndex++];
		turnRate = history[historyIndex++];
		dragX = history[historyIndex++];
		dragY = history[historyIndex++];
		pitchVel = history[historyIndex++];
		spinRate = history[historyIndex++];
		phase = history[historyIndex++];
		driveState = history[historyIndex++];
		state = (byte) history[historyIndex++];
		brakeSteps = history[historyIndex++];
		// This bounces only when the edge was crossed on this step, not while the ball stays
		// beyond it. The outward speed is reversed and cut to a third.
		if ((prevPosY >= -11520 && posY < -11520)
				|| (posY > 168960 && prevPosY <= 168960)) {
			velY = -velY;
			velY /= 3;
		}
		checkCollisions();
		checkBounds();
		headingIndex = (short) Game.angleOf(velX, velY);
		if (velX == 0 && velY == 0 && partner != null) {
			headingIndex = (short) Soldier.angleOf(partner.facing);
		}
		Soldier.ballDirection = Soldier.toDirection(headingIndex);
		speedMag = Game.approxDistance(velX, velY);
		shake++;
		// startTime of 0 means the timer is idle; the running total is built up from wall-clock
		// deltas only while menuRow is 4.
		if (Game.easyMode && startTime != 0L) {
			if (Game.playMode == 4) {
				long now = System.currentTimeMillis();
				elapsedMs += now - startTime;
				startTime = now;
				elapsedSec = (int) (elapsedMs / 1000L);
				if (elapsedSec == 4) {
					setAnimation(1, 1);
				}
			}
		} else {
			elapsedMs = 0L;
			elapsedSec = 0;
		}
	}

	void checkCollisions() {
		if (Game.extraSprite.animId != 0 && Game.extraSprite.age > 14) {
			Game.extraSprite.age = 0;
			Game.extraSprite.setFlipX(false);
			Game.extraSprite.setAnimation(0, 1);
		}
		if (Game.spareSprite.animId != 5 && Game.spareSprite.age > 14) {
			Game.spareSprite.age = 0;
			Game.spareSprite.setFlipX(true);
			Game.spareSprite.setAnimation(5, 1);
		}
		boolean rightSide = posX > 133120;
		// Only the strips within 30 px of either goal line (7680 and 258560 in 8.8) need the goal
		// tests below; everywhere else returns early.
		if (posX > 7680 && posX < 258560)
			return;
		int punchX = 0;
		int punchY = 0;
		int punchDist = 0;
		int hitDist = 0;
		int gapDist = -256000;
		int dx = posX - prevPosX;
		int dy = posY - prevPosY;
		int dAngle = angle - prevAngle;
		int hitX = 0;
		int hitY = 0;
		int hitAng = 0;
		int yAtEdge = 0;
		int angAtEdge = -256000;
		int edgeX = rightSide ? 266240 : 0;
		int outside = (prevPosX >= 0 && prevPosX <= 266240) ? 0 : 1;
		if (dx != 0) {
			// Interpolates the Y where the path crossed the goal line. When the previous position
			// was already off the pitch, the midpoint is used instead, because the line was not
			// crossed on this step.
			yAtEdge = posY - dy * (posX - edgeX) / dx;
			if (outside != 0)
				yAtEdge = (posY + prevPosY) / 2;
			angAtEdge = angle - dAngle * (posX - edgeX) / dx;
			if (outside != 0)
				angAtEdge = (angle + prevAngle) / 2;
		}
		if (dx != 0) {
			hitX = (posX < 0 && prevPosX >= 0)
					|| (posX > 266240 && prevPosX <= 266240) ? 1 : 0;
			// These two narrow Y bands are the posts, about 8 px wide around 63744 and 89856. A
			// hit there while above the bar height pushes the ball back 1 px inside and reports
			// event 12.
			hitY = (yAtEdge >= 62720 && yAtEdge <= 64768)
					|| (yAtEdge >= 88832 && yAtEdge <= 90880) ? 1 : 0;
			hitAng = angAtEdge > -7168 ? 1 : 0;
		}
		if (hitX != 0 && hitY != 0 && hitAng != 0) {
			posX = edgeX - (rightSide ? 256 : -256);
			Game.ball.onEvent(null, 12);
			return;
		}
		int inMouth = yAtEdge > 63744 && yAtEdge < 89856 ? 1 : 0;
		// This window is the crossbar: a line crossing between the posts with height near -7168
		// sends the ball back in and sharply upward.
		int atBar = angAtEdge >= -7680 && angAtEdge <= -6656 ? 1 : 0;
		if (hitX != 0 && inMouth != 0 && atBar != 0) {
			posX = edgeX - (rightSide ? 256 : -256);
			velX *= 3;
			angle = -7424;
			angularVel = -Game.randomRange(512, 768);
			Game.ball.onEvent(null, 12);
			return;
		}
		if (dx != 0) {
			hitX = (posX < 0 && prevPosX >= 0)
					|| (posX > 266240 && prevPosX <= 266240) ? 1 : 0;
			inMouth = yAtEdge > 63744 && yAtEdge < 89856 ? 1 : 0;
			atBar = angAtEdge > -7168 ? 1 : 0;
		}
		// The goal test requires crossing the line between the posts and below the bar height. The
		// scored flag makes it fire at most once until it is cleared elsewhere.
		if (hitX != 0 && inMouth != 0 && atBar != 0 && !scored && Game.playMode == 4) {
			Game.playSoundChecked(1);
			scored = true;
			if (!Game.penaltyShootout) {
				// Chooses the team whose goal the ball went into by comparing team 0's orientation
				// with the side of the pitch.
				int idx = Game.instance.teams[0].flipped == rightSide ? 0 : 1;
				if (Game.instance.teams[idx].mode < 30)
					Game.instance.teams[idx].mode++;
				Game.instance.teams[idx].active = true;
				Game.instance.teams[1 - idx].active = false;
				Game.instance.teams[idx].humanControlled = false;
				Game.instance.teams[1 - idx].humanControlled = true;
				Game.instance.sendEvent((byte) 34);
				PlayerAi.playerAction = 0;
				if (Game.instance.matchType == 1 && Game.instance.inExtraTime) {
					Game.playMusicTrack(23);
					Game.instance.setMenuScreen(149);
				}
				Soldier scorer = lastPartner;
				int scoreIdx = Game.instance.teams[0].mode
						+ Game.instance.teams[1].mode - 1;
				byte side = scorer.team.side;
				// The scoreBoard holds two ints per goal, so it is capped at 60 goals (120
				// entries).
				if (scoreIdx < 60) {
					Game.eventLog[scoreIdx * 2] = side * 11 + scorer.slot;
					// Maps match progress onto 0..2700 and clamps it there. The value is stored
					// doubled, with the low bit set when match.ready; without hasFlag an offset of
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
				Team team = Game.instance.teams[Game.activeIndex];
				team.scratch[team.spareCounter % 5] = 1;
				if (!Game.instance.checkShootoutWinner()) {
					int idx = Game.instance.teams[0].flipped == rightSide ? 0 : 1;
					Game.instance.teams[idx].active = true;
					Game.instance.teams[1 - idx].active = false;
					Game.instance.sendEvent((byte) 34);
					PlayerAi.playerAction = 0;
				}
			}
		}
		// Before a goal, a side-net bounce takes priority over a bar bounce. After a goal, all
		// three net surfaces are tested so the ball stays inside the net.
		if (!scored) {
			if (!bounceY(false)) {
				bounceAngle(false);
			}
		} else {
			bounceY(true);
			bounceAngle(true);
			bounceX(true);
		}
	}

	boolean bounceY(boolean flag) {
		boolean rightSide = posX > 133120;
		Vehicle goalie = rightSide ? Game.spareSprite : Game.extraSprite;
		int side = 0;
		int dyA = 63744 - prevPosY;
		int dyB = 63744 - posY;
		// A zero product or a sign change means this step reached or crossed that side-net line.
		// Testing the 63744 line first means it wins when both are crossed.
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
		// Accepts the crossing only within the net depth behind either goal line, from -36 px to 0
		// or from 1040 to 1076 px; crossings over the pitch itself are ignored.
		if (xAt < -9216
				|| (xAt > 0 && xAt < 266240)
				|| xAt > 275456)
			return false;
		int angAt = angle - (posY - edgeY) * (angle - prevAngle)
				/ (posY - prevPosY);
		if (angAt < -7168)
			return false;
		posX = xAt;
		// The ball is pushed 1 px off the net, toward the outside before a goal or toward the
		// inside after one, so the same crossing is not found again next step.
		posY = edgeY + side * (flag ? -1 : 1) * 256;
		angle = angAt;
		velX /= 2;
		velY = -Game.signOf(velY) * Game.randomRange(256, 384);
		goalie.setFlipX(rightSide);
		goalie.age = 0;
		if (velX * velX + velY * velY > 16)
			goalie.setAnimation(side == -1 ? (rightSide ? 7 : 2) : (rightSide ? 6 : 1), 1);
		headingIndex = (short) Game.angleOf(velX, velY);
		// The previous position is rebuilt from the new velocity so that later interpolations in
		// the same step use the bounced path.
		prevPosX = posX - velX;
		prevPosY = posY - velY;
		prevAngle = angle - angularVel;
		return true;
	}

	boolean bounceAngle(boolean flag) {
		boolean rightSide = posX > 133120;
		Vehicle goalie = rightSide ? Game.spareSprite : Game.extraSprite;
		int dA = -7168 - prevAngle;
		int dB = -7168 - angle;
		if (dA != 0 && dB != 0 && Game.signOf(dA) * Game.signOf(dB) >= 0)
			return false;
		if (angle - prevAngle == 0)
			return false;
		// The subtracted -7168 is written as "- -7168", which is the bar height; xAt and yAt are
		// where the path crossed that height.
		int xAt = posX - (angle - -7168) * (posX - prevPosX)
				/ (angle - prevAngle);
		if (xAt < -9216
				|| (xAt > 0 && xAt < 266240)
				|| xAt > 275456)
			return false;
		int yAt = posY - (angle - -7168) * (posY - prevPosY)
				/ (angle - prevAngle);
		if (yAt < 63744 || yAt > 89856)
			return false;
		posX = xAt;
		posY = yAt;
		angle = -7168 + 256 * (flag ? 1 : -1);
		angularVel = -angularVel / 2;
		velX /= 2;
		velY /= 2;
		goalie.setFlipX(rightSide);
		goalie.age = 0;
		if (velX * velX + velY * velY > 16)
			goalie.setAnimation(rightSide ? 9 : 4, 1);
		headingIndex = (short) Game.angleOf(velX, velY);
		prevPosX = posX - velX;
		prevPosY = posY - velY;
		prevAngle = angle - angularVel;
		return true;
	}

	boolean bounceX(boolean flag) {
		boolean rightSide = posX > 133120;
		Vehicle goalie = rightSide ? Game.spareSprite : Game.extraSprite;
		int edge = rightSide ? 266240 : 0;
		// The back of the net is 36 px (9216) beyond the goal line on the side the ball is on.
		int edgeX = rightSide ? edge + 9216 : edge - 9216;
		int dA = edgeX - prevPosX;
		int dB = edgeX - posX;
		if (dA != 0 && dB != 0 && Game.signOf(dA) * Game.signOf(dB) >= 0)
			return false;
		if (posX - prevPosX == 0)
			return false;
		int yAt = posY - (posX - edgeX) * (posY - prevPosY)
				/ (posX - prevPosX);
		if (yAt < 63744 || yAt > 89856)
			return false;
		int angAt = angle - (posX - edgeX) * (angle - prevAngle)
				/ (posX - prevPosX);
		if (angAt < -7168)
			return false;
		posX = edgeX + (rightSide ? -1 : 1) * 256;
		posY = yAt;
		angle = angAt;
		velX = -Game.signOf(velX) * Game.randomRange(128, 256);
		velY = -velY / 4;
		goalie.setFlipX(rightSide);
		goalie.age = 0;
		if (velX * velX + velY * velY > 16)
			goalie.setAnimation(rightSide ? 8 : 3, 1);
		headingIndex = (short) Game.angleOf(velX, velY);
		prevPosX = posX - velX;
		prevPosY = posY - velY;
		prevAngle = angle - angularVel;
		return true;
	}

	void onEvent(Soldier other, int event) {
		if (other != null) {
			if (other.team.phase == 0 && !Soldier.shotTaken) {
				pursuing = true;
			} else if (event != 11 && event != 12 && event != 3) {
				pursuing = false;
			} else {
				pursuing = true;
			}
		}
		brakeSteps = 0;
		switch (event) {
		default:
			break;
		case 2:
			if (partner == null) {
				other.stop();
			} else if (partner != other) {
				Soldier.savedKickType = 0;
				Soldier.resetSelection();
				break;
			}
			if (((other.speed == 24 || other.speed == 49 || other.speed == 57) && other.kickType == 2)
					|| other.speed == 19 || other.speed == 20
					|| other.speed == 21 || other.speed == 202
					|| other.speed == 152 || other.speed == 149) {
				if (other.speed == 24 || other.speed == 49)
					leftTurn = true;
				else
					leftTurn = false;
				driveState = 1;
				int dx = other.passTargetX - posX;
				int dy = other.passTargetY - posY;
				int dist = Game.approxDistance(dx, dy) >> 8;
				int spare = 0;
				int clampSpeed = Soldier.clamp(dist / 10 << 8, 3840, 10240);
				if (clampSpeed >> 8 == 0)
					clampSpeed = 256;
				// Flight time is roughly twice the distance divided by speed, in 8.8. clampSpeed
				// is at least 15 px per step, so the division is never by zero.
				int reach = (2 * (dist << 8) * 1000 / clampSpeed << 8) / 1000;
				int scratch = 0;
				int inset;
				if (reach - 1280 < 1280) {
					inset = reach * 3 >> 3;
				} else {
					inset = 1280;
				}
				int rem = reach - inset;
				// brakeSteps becomes the per-step slowdown that physics() applies in phase 1 while
				// driveState is 1.
				brakeSteps = (rem - inset) / (clampSpeed >> 8);
				// Integer division keeps only a coarse direction here: with dx at 8.8 scale and
				// dist in pixels, dirX is about 256 times the cosine. dist of 0 would throw, which
				// the clamp above does not prevent.
				dirY = dy / dist;
				dirX = dx / dist;
				velX = rem * dx / dist >> 8;
				velY = rem * dy / dist >> 8;
				if (Game.randomRange(0, 10) < 2 && leftTurn) {
					angularVel = 512;
				} else {
					int climb = 2 * (2560 - Math.abs(angle));
					int lift = 128 * (clampSpeed >> 8) * (clampSpeed >> 8);
					int divisor = 2 * (clampSpeed >> 8);
					angularVel = -((climb + lift) / divisor);
				}
				// Simulate the flight to find where it lands.
				int px = velX;
				int py = velY;
				int spin = angularVel;
				int cx = posX;
				int cy = posY;
				int ang = angle;
				// The loop only ends once spin turns positive and the height reaches -128. Spin
				// rises by 128 each step, so it always ends.
				while (true) {
					if (ang >= -128 && spin > 0)
						break;
					px += -(brakeSteps * dirX >> 8);
					py += -(brakeSteps * dirY >> 8);
					spin += 128;
					cx += px;
					cy += py;
					ang += spin;
				}
				chaseX = cx;
				chaseY = cy;
				turnRate = -400;
				if (Soldier.receiver != null && !Soldier.receiver.stuck) {
					other.leaveFight();
					Soldier.receiver.enterFight();
					nitro = true;
				} else {
					nitro = false;
				}
				Game.instance.teams[0].reset();
				Game.instance.teams[1].reset();
				phase = 1;
				if (other.speed == 57 || other.speed == 149) {
					setState(8);
				} else {
					Game.playSoundChecked(3);
					setState(4);
				}
			} else if ((other.speed == 57 || other.speed == 24 || other.speed == 49)
					&& other.kickType == 7) {
				if (other.speed != 57)
					Game.playSoundChecked(3);
				chaser = other;
				Game.idleTicks = 0;
				driveState = 1;
				PlayerAi ctrl = (PlayerAi) other.enemyTeam.players[0];
				int dx = Soldier.shotX - posX;
				int dy = Soldier.shotY - posY;
				int dist = Game.approxDistance(dx, dy) >> 8;
				int effDist;
				if (dist > 300)
					effDist = dist - 150;
				else
					effDist = dist;
				int pad2 = 0;
				int spd;
				if (effDist < 200) {
					if (Soldier.shotHeight <= 3584) {
						spd = 2720;
						if (angle < 0)
							angularVel = 256;
					} else {
						spd = 2560;
						angularVel = -((Soldier.shotHeight - Math.abs(angle)) / 10 + 640);
					}
				} else if (Soldier.shotHeight <= 3584) {
					spd = effDist / 32 << 8;
					angularVel = -2048;
					angularVel = angularVel * 3 >> 2;
					if (angle < 0)
						angularVel = 256;
				} else {
					spd = 2560;
					angularVel = -((Soldier.shotHeight - Math.abs(angle)) / 32 + 2048);
				}
				velX = spd * dx / dist >> 8;
				velY = spd * dy / dist >> 8;
				if (other.kickType == 7 && dist < 120) {
					velX = velX * 3 / 2;
					velY = velY * 3 / 2;
					if (Game.randomRange(0, 2) == 0)
						angularVel = -Game.randomRange(0, 1024);
					else
						angularVel = Game.randomRange(0, 512);
				}
				turnRate = Game.randomRange(0, 512);
				if (angularVel >= 0 && angle >= 0) {
					phase = 0;
				} else {
					phase = 1;
				}
				setState(2);
			} else if (other.speed == 7 || other.speed == 6
					|| other.speed == 9 || other.speed == 10
					|| other.speed == 201) {
				Game.playSoundChecked(3);
				driveState = 0;
				int dx = other.passTargetX - posX;
				int dy = other.passTargetY - posY;
				int rawDist = Game.approxDistance(dx, dy);
				int dist = rawDist >> 8;
				int mul = dist / 10;
				// Steps the flight-time divisor by distance band. For example, 120 px gives mul
				// 12, which becomes 7, so speed is rawDist / 7 per step.
				if (mul < 2) {
					mul = 2;
				} else if (2 <= mul && mul < 5) {
					mul = 4;
				} else if (5 <= mul && mul <= 10) {
					mul -= 2;
				} else if (10 <= mul && mul <= 15) {
					mul -= 5;
				} else if (mul > 15) {
					mul -= 7;
				}
				int spd;
				if (dist >= 200) {
					spd = rawDist / mul;
					angularVel = -(mul * 128 >> 1);
					angularVel >>= 1;
					if (angle > 8)
						angularVel = 256;
				} else if (dist >= 100) {
					spd = rawDist / mul;
					angularVel = -(mul * 128 >> 1);
					angularVel >>= 1;
					if (angle > 8)
						angularVel = 256;
				} else if (dist >= 50) {
					spd = rawDist / mul;
					angularVel = 0;
				} else {
					spd = rawDist / mul;
					angularVel = 0;
				}
				// spd already carries the 8.8 scale from rawDist, so no shift follows, unlike the
				// other branches. rawDist of 0 would divide by zero.
				velX = spd * dx / rawDist;
				velY = spd * dy / rawDist;
				if (Math.abs(angularVel) > 256) {
					phase = 1;
				} else {
					phase = 0;
				}
				turnRate = -Game.randomRange(256, 768);
				if (Soldier.receiver != null
						&& !Soldier.receiver.stuck) {
					other.leaveFight();
					Soldier.receiver.enterFight();
					nitro = true;
				} else {
					nitro = false;
					Game.instance.teams[0].reset();
					Game.instance.teams[1].reset();
				}
				setState(3);
			} else if (other.speed == 13 || other.speed == 14
					|| other.speed == 16 || other.speed == 15) {
				Game.playSoundChecked(4);
				chaser = other;
				Game.idleTicks = 0;
				PlayerAi ctrl = (PlayerAi) other.enemyTeam.players[0];
				int dx = Soldier.shotX - posX;
				int dy = Soldier.shotY - posY;
				int dist = Game.approxDistance(dx, dy) >> 8;
				int pad2 = 0;
				int spd;
				if (dist >= 150 && dist <= 220) {
					if (Soldier.shotHeight <= 3584) {
						spd = dist / 11 << 8;
						angularVel = -704;
						angularVel = angularVel * 3 >> 2;
						if (angle < 0)
							angularVel = 256;
					} else {
						spd = 4096;
						angularVel = -((Soldier.shotHeight - Math.abs(angle)) / 11 + 704);
					}
				} else if (Soldier.shotHeight <= 3584) {
					spd = 4096;
					// Six passes of *16/15 raise 4096 to about 6900.
					for (int k = 0; k < 6; k++)
						spd = spd * 16 / 15;
					if (angle < 0)
						angularVel = 256;
				} else {
					spd = 4096;
					angularVel = -((Soldier.shotHeight - Math.abs(angle)) / 6 + 384);
				}
				turnRate = Game.randomRange(768, 1024);
				velX = spd * dx / dist >> 8;
				velY = spd * dy / dist >> 8;
				if (angularVel >= 0 && angle >= 0) {
					phase = 0;
				} else {
					phase = 1;
				}
				setState(2);
			}
			other.kickType = 0;
			other.release();
			Soldier.savedKickType = 0;
			shake = 0;
			if (state == 4 && Soldier.receiver != null) {
				Soldier.receiver.findNearestEnemy();
				Soldier.receiverMarker = Soldier.receiver.enemyTeam.players[Soldier.receiver.nearestIndex];
				if (Soldier.receiverMarker != null)
					Soldier.receiverMarker.enterFight();
			}
			Soldier.resetSelection();
			if (Game.instance.isFireState()) {
				Game.instance.sendEvent((byte) 4);
			}
			break;
		case 3:
			driveState = 2;
			switch (other.speed) {
			case 5:
			case 47:
			case 48:
			case 203:
				if (angle < -1280) {
					angularVel = 336;
					velX = 0;
					velY = 0;
					break;
				}
				angularVel = -336;
				aimAt(other, 0, 1, 80);
				break;
			default:
				break;
			}
			// Shrinks the magnitude of turnRate by 256 toward zero and keeps its sign, never
			// overshooting past zero.
			turnRate = Game.signOf(turnRate)
					* (Math.abs(turnRate) > 256 ? Math.abs(turnRate) - 256
							: 0);
			if (angle > -128 && angularVel >= 0) {
				phase = 0;
			} else {
				phase = 1;
			}
			break;
		case 4:
			if (driveState == 1) {
				// Skipped while the trail is being predicted, so the prediction cannot clear the
				// rally leader or the partner.
				if (!recording && angularVel > 256) {
					Soldier.receiver = null;
					Soldier.receiverMarker = null;
					releaseTarget();
					Game.instance.teams[0].reset();
					Game.instance.teams[1].reset();
					setState(6);
				}
				// Scales velocity by 1/2 after a driven flight and by 11/16 otherwise. Spin is
				// reversed at 160/256 of its size.
				velX = velX * 16 * 8 >> 8;
				velY = velY * 16 * 8 >> 8;
			} else {
				velX = velX * 16 * 11 >> 8;
				velY = velY * 16 * 11 >> 8;
			}
			driveState = 3;
			angularVel = -Game.signOf(angularVel)
					* (Math.abs(angularVel) * 160 >> 8);
			if (turnRate < 256) {
				turnRate += 256;
			} else {
				turnRate += -Math.abs(turnRate) * 16 >> 8;
			}
			if (Math.abs(angularVel) > 256) {
				phase = 1;
			} else {
				phase = 0;
			}
			break;
		case 5:
			if (!other.carriesBall)
				break;
			if (other.speed == 1 || other.speed == 142) {
				other.pullTowardBallAlong(other.facing);
				if (other.ballInReach && other.ballDistanceScaled <= 1024) {
					setVelocityAlong(other, other.baseRunSpeed + 128);
				}
			} else if (other.speed == 29 || other.speed == 30
					|| other.speed == 206 || other.speed == 207) {
				aimAt(other, 4, 4,
						Soldier.clamp(other.baseRunSpeed + 256, 0, 1024));
				turnRate = Game.randomRange(256, 768);
			} else if (other.speed == 27 || other.speed == 204
					|| other.speed == 28 || other.speed == 205) {
				aimAt(other,
						(other.speed == 27 || other.speed == 204) ? -2 : 2,
						3, Soldier.clamp(other.baseRunSpeed - 256, 0, 896));
				turnRate = Game.randomRange(256, 512);
			} else if (other.speed == 59 || other.speed == 60) {
				int dir = other.speed == 59 ? -1 : 1;
				int spin = Soldier.clamp(other.baseRunSpeed + 256, 0, 1536);
				if (Soldier.rotateControl)
					spin -= 512;
				aimAt(other, dir, 5, spin);
				turnRate = Game.randomRange(256, 512);
			}
			if (angle < -2560) {
				velX /= 2;
				velY /= 2;
			}
			setState(1);
			break;
		case 6:
			if (!other.carriesBall)
				break;
			setVelocityAlong(other, 64);
			turnRate = Game.randomRange(64, 128);
			break;
		case 11:
		case 12: {
			if (!scored) {
				// The horizontal speed is reversed and kept at 25 to 37 percent of itself. Event
				// 11 then enforces a minimum of 3 px per step, so a slow ball still rebounds.
				velX = -(velX * Game.randomRange(64, 96)) >> 8;
				if (event == 11) {
					if (Math.abs(velX) < 768)
						velX = 768 * Game.signOf(velX);
				}
			}
			velY = velY * Game.randomRange(48, 80) >> 8;
			velX = Soldier.clamp(velX, -1536, 1536);
			velY = Soldier.clamp(velY, -1024, 1024);
			// shake is only cleared here; the 20 is reached only if shake had been set to -1.
			if (shake == -1) {
				shake = 20;
			} else {
				shake = 0;
			}
			if (event == 12)
				Game.playSoundChecked(2);
			else if (speedMag > 2048)
				Game.playSoundChecked(0);
			if (Game.penaltyShootout && event == 12 && !Game.instance.checkShootoutWinner()) {
				Game.instance.sendEvent((byte) 36);
			}
			setState(6);
			break;
		}
		case 13: {
			// Speeds are random in -8..8 px per step. The lift goes to Engine.ball and not to this
			// object.
			velX = Game.randomRange(-8, 8) << 8;
			velY = Game.randomRange(-8, 8) << 8;
			Game.ball.angularVel = -(Game.randomRange(4, 8) << 8);
			turnRate = Game.randomRange(256, 768);
			setState(6);
			if (Math.abs(Game.ball.angularVel) > 256) {
				phase = 1;
			} else {
				phase = 0;
			}
			break;
		}
		}
	}

	void releaseTarget() {
		if (partner != null) {
			lastPartner = partner;
		}
		partner = null;
		startTime = 0L;
		setAnimation(0, 1);
	}
}
