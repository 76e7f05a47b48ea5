/*
 * Drives one football player. Each tick, tick calls chooseAction, which refreshes ball distance
 * and bearing through updateTargeting. It then either turns key input into an aim and kick type
 * (decide, readKickInput) for the selected user player, or runs the team-AI behavior machine in
 * runBehavior. Last, updateFsm advances the action state machine, where kicks, passes, shots,
 * tackles and keeper moves take effect. Walks go through steerTo or walkTo, which set headingAngle
 * and the walk and pause behaviors 40 and 19. The static fields here, Team.roleCounts and
 * Vehicle's ball statics are shared by every player. action changes only through setPlayerState in
 * this class, and positions are fixed point with 8 fractional bits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Soldier extends Vehicle {
   /**
    * Whole-unit distance to the attacked goal, filled lazily by goalDistance; several methods call
    * goalDistance only for its side effect and then read this field directly.
    */
   private int goalDist;

   /**
    * Slot of the nearest opponent as found by findNearestOpponent; tryPassUnderPressure,
    * receivePass and blockOctantToCarrier index opponentTeam.players with it right after that
    * call.
    */
   byte nearestIndex;

   /**
    * Fixed-point distance to that opponent, with whole-unit precision because it comes from
    * opponentDistance; stays at 102400 when no opponent qualified.
    */
   int nearestDist;

   /**
    * Fixed-point distance to the nearest opponent that isTargetable also accepts, filled in the
    * same scan as nearestDist.
    */
   int nearestClearDist;

   /**
    * Hesitation from lineup stat 2: 9 minus its scaled value. It lengthens the pause after a walk
    * arrives (steerTo and behavior 40) and the timeout of a non-direct walk.
    */
   public byte reactionDelay = 0;

   /**
    * Press hesitation from lineup stat 4: 9 minus its clamped value, at most 5. closeIn and
    * blockBallPath turn it into pause lengths, shortened by difficulty.
    */
   public byte pressDelay = 0;

   /**
    * Fixed-point speed from lineup stat 1 before keeper, mode, boost and carrying adjustments;
    * leadPass reads the receiver's value to size a through ball.
    */
   public int baseRunSpeed;

   /**
    * While true, tick skips chooseAction for a type-0 player, so neither input, AI nor updateFsm
    * runs for him.
    */
   boolean stuck = false;

   /**
    * Set by select and cleared by deselect; chooseAction routes the selected player of a user team
    * to key input instead of the AI.
    */
   boolean isSelected = false;

   /**
    * Ball within 8 units (12 while carrying) and at most 20 units higher than the player; posZ
    * grows negative upward, hence the -0x1400 test.
    */
   boolean ballInReach = false;

   /**
    * Ball within 12 units and at most 20 units higher than the player; wider than ballInReach and
    * used for tackles, slides and kick timing.
    */
   boolean ballClose = false;

   /**
    * First sprite frame of the current action; applyFrame and applyKeeperFrame add an offset
    * derived from facing.
    */
   public int baseFrame;

   /**
    * Pending kick: 0 none, 40 ground pass, 4 lofted pass, 5 cross, 6 shot, 2 and 7 the volley
    * forms set by tryVolley, 99 a throw-in played through state 57.
    */
   public int kickType = 0;

   /**
    * Kick chosen by a player without the ball; readKickInput copies it to whichever player without
    * the ball reads input next while his kickType is 0.
    */
   static int savedKickType = 0;

   /**
    * Set by tryVolley; selects state 49 over 24, and when the volley finishes it sends the player
    * to 5000 instead of possibly the fall 5001.
    */
   static boolean retreating = false;

   /**
    * Facing restored when a collect or volley animation ends.
    */
   public int targetFacing;

   /**
    * Wanted octant 0-7 from keys or AI, -1 for none; turnWithBall, tryCollect and the carrier
    * branches of updateFsm turn toward it.
    */
   public int aimDir = -1;

   /**
    * Octant the next kick is aimed at; the kick states in updateFsm fall back to facing when it is
    * -1.
    */
   public int kickDirection = -1;

   /**
    * Set once a key direction became the kick direction; select clears it when it replaces another
    * selected player, and without it decide aims kicks along facing.
    */
   boolean hasDirection;

   /**
    * Whole-unit distance to the ball, refreshed on every decision tick, cheap or full.
    */
   public int ballDistance = 0;

   /**
    * Octant from this player toward the ball, via toDirection.
    */
   public int ballBearing = 0;

   /**
    * Shared octant that tryCollect and receivePass compare with aimDir and facing.
    */
   static int ballDirection;

   /**
    * Under rotateControl, asks the player to start or stop running; key 128 sets it in decide and
    * the carrier branch clears it once the run starts or the ball is stopped.
    */
   public static boolean runToggle = false;

   /** kick charge, capped at 12 */
   int kickCharge;

   /**
    * Direction key held last, kept after the key is released so the player keeps turning that way
    * until facing matches it; -1 when none.
    */
   public int lastDir = -1;

   /**
    * Hold ticks for recovery state 5000, divided there by difficulty plus one before the player
    * stands again.
    */
   int holdTicks;

   static boolean frozen;

   /**
    * When set, the selected user player keeps chasing a loose ball without further input; select
    * sets it and deselect clears it.
    */
   boolean autoChase;

   /**
    * Tick count of the last rotate-control turn with the ball; a new turn needs the tick count to
    * have advanced by at least 2.
    */
   long lastCmdTime = 0L;

   /**
    * Raised on the first tick of a 27/28 quarter turn with the ball and lowered when that
    * animation finishes.
    */
   static boolean pendingFlag = false;

   static int keeperReachHeight;

   /**
    * Teammate slot the AI has lined up for a pass in the dribble and wing-run behaviors.
    */
   byte chosenReceiver;

   /**
    * Target of the last steerTo; behavior 40 measures arrival against it unless a detour is being
    * followed.
    */
   int walkTargetX = 0;

   int walkTargetY = 0;

   /** octants blocked by a nearby ball carrier */
   boolean[] blocked = new boolean[8];

   boolean speedBoost;

   public static boolean shotTaken = false;

   /**
    * Marker position on the aim bar, 0 to 62 pixels; shoot converts its place inside the target
    * zone into a spot across the goal mouth.
    */
   public static int barOffset = 0;

   /**
    * Speed the marker takes after bouncing off an end; from lineup stat 3 in open play, 3
    * otherwise.
    */
   int barSpeed = 3;

   /**
    * Current per-frame marker step; 0 freezes the marker, which readKickInput does when a shot is
    * chosen, and a finished shot or volley restores it to barSpeed.
    */
   static int barDir = 3;

   /**
    * Width in pixels of the target zone on the aim bar, capped at 57; shoot divides the marker
    * position by it.
    */
   public static int barWidth = 0;

   /**
    * The ball; reset points it at Game.ball.
    */
   public Vehicle ball;

   public Team team;

   public Team opponentTeam;

   /** true while this soldier carries the ball */
   public boolean carriesBall;

   /**
    * Set when a walk reaches its target, on selection and on taking possession; walkTo and steerTo
    * clear it while still moving.
    */
   public boolean arrived;

   /**
    * Ball inside this player's zone rectangle bounds[4..7]; gates pressing and the goal-side
    * block.
    */
   public boolean ballInZone;

   /**
    * Marks the player designated to chase the ball; it admits him to chasing, pressing, loose-ball
    * touches and the selection switch in tick.
    */
   boolean chasing;

   /**
    * Number of ticks behavior 19 pauses before switching to nextBehaviorState.
    */
   public int pauseLength;

   /**
    * Opponent slot that opponentInPath found straight ahead; planDetour sidesteps away from him.
    */
   byte blockingOpponent;

   /**
    * True while a direct steerTo follows detourX/detourY instead of the target; cleared when that
    * walk arrives or a pause begins.
    */
   boolean detouring;

   public int ballDistanceScaled;

   /**
    * Sidestep point chosen by planDetour, clamped in y to the pitch.
    */
   int detourX = 0;

   int detourY = 0;

   /**
    * Target of the current positional run (side-step, wing run, cross waits), kept between ticks
    * so it is not redrawn each call.
    */
   int spotX = 0;

   int spotY = 0;

   /** heading in degrees */
   public short headingAngle;

   /**
    * Ticks the ball has been carried, reset whenever not carrying; AI pass and press decisions
    * compare it with thresholds.
    */
   public int possessionTicks;

   /**
    * Ticks spent in the goal-side block (behavior 18); reset on entry and on arriving.
    */
   int stepCount;

   /**
    * Ticks counted in the pause behavior 19 toward pauseLength.
    */
   int pauseTicks;

   /**
    * Counter of the box run and wide wait; 0 makes them draw a new target.
    */
   byte waitTicks;

   /**
    * Random lane y of the box run, drawn at the start of each cycle.
    */
   int cycleY;

   /**
    * 0 on the outward leg of the box run, 1 on the return leg.
    */
   byte cycleIdle;

   /**
    * Counter whose low 4 bits make supportCarrier and runDownWing draw a new lane every 16 calls;
    * 0 also makes waitForCrossDeep draw its spot.
    */
   byte frameCounter;

   /**
    * Lane y drawn by supportCarrier.
    */
   int lineY;

   /**
    * Step of the wing run to the corner (behavior 13): 0 means the corner target is still to be
    * drawn.
    */
   byte stage;

   /**
    * Counts passes through behavior 10; the free spot is drawn while it is 0.
    */
   byte repeats = 0;

   /**
    * Set by moveToFormationSpot when the carrier is heading straight at this player, which sends
    * him into the side-step behavior 10.
    */
   boolean blockedAhead;

   /**
    * Set once the first leg of the lineup walk (behavior 42) or of the post-goal walk (43) has
    * arrived.
    */
   boolean firstLegDone = false;

   /**
    * Set once the lineup walk has ended and the player stands facing octant 4.
    */
   boolean lineupDone = false;

   /**
    * 0 is the goalkeeper, who uses the keeper states 140-207 and applyKeeperFrame; ranks 1 to 3
    * choose different positional behaviors in runBehavior.
    */
   public int rank;

   /**
    * Team-AI behavior that runBehavior executes; 19 is a pause and 40 a walk, both of which hand
    * over to nextBehaviorState.
    */
   public int behaviorState;

   /**
    * Behavior resumed after the pause (19) or walk (40); also what releaseAttackingRole and
    * releaseDefendingRole inspect while in those.
    */
   public int nextBehaviorState;

   /**
    * Index of this player in team.players and the lineup tables, and his row in Game.distCache
    * (plus 11 for side 1).
    */
   public byte slot;

   public short[] attributes;

   /**
    * Set by preparePass when the prepared pass goes along the ground.
    */
   boolean groundPass;

   /**
    * Set by preparePass when the prepared pass is lofted.
    */
   boolean loftedPass;

   /**
    * Request armed while waiting for the carrier; runBehavior and updateFsm then try tryIntercept
    * and clear it on success.
    */
   boolean interceptPending;

   /**
    * Request armed by jockeyCarrier; the end of runBehavior turns it into a slide tackle (54)
    * while the other side has the ball.
    */
   boolean slidePending;

   /**
    * Ticks since the AI behavior last ran; its value modulo 4 paces the cheap refresh in
    * chooseAction.
    */
   int decisionTicks;

   /**
    * Ticks left for the current steerTo walk; behavior 40 gives up and pauses when it runs out.
    */
   int timeout = 0;

   /**
    * Output of pickFreeSpot, copied into spotX/spotY by behavior 10.
    */
   int freeSpotX = 0;

   int freeSpotY = 0;

   /**
    * Teammate slot chosen by the AI for the next kick; pickReceiver takes it as the receiver for
    * keepers and CPU teams.
    */
   public byte receiverIndex = -1;

   /**
    * Ball target of the last pass, throw or cross, in fixed point.
    */
   public int passTargetX = 0;

   public int passTargetY = 0;

   /**
    * Effective fixed-point speed this tick, used by stepForward, moveForward and the overshoot
    * test of walks.
    */
   public int runSpeed;

   /**
    * Teammate the last pass went to; receivePass walks him to receiverSpotX/Y and lets him take
    * the ball.
    */
   public static Soldier receiver = null;

   /**
    * Second player that runs toward the pass target, 16 table steps back along the ball's path.
    */
   public static Soldier receiverMarker = null;

   /**
    * Spot the receiver runs to: his position, a through-ball lead point or the landing point found
    * by tryVolley.
    */
   public static int receiverSpotX = 0;

   public static int receiverSpotY = 0;

   /**
    * Through-ball point computed for this player, as receiver, by leadPass.
    */
   public int leadX = 0;

   public int leadY = 0;

   /**
    * Kind of pass being made, set by the pass methods before pickReceiver, which uses it to choose
    * the angle reference and distance window.
    */
   static boolean isLoftedPass = false;

   static boolean isCrossPass = false;

   /**
    * Upper whole-unit distance for ground receivers in pickReceiver: 300 for passes and previews,
    * 150 for throws.
    */
   static int maxPassRange = 0;

   /**
    * Shot target once shoot runs, in fixed point: x on the attacked goal line, y across the goal,
    * and height.
    */
   public static int shotX = 0;

   public static int shotY = 0;

   public static int shotHeight = 0;

   /**
    * Multipliers of the table entries for a lofted pass without a receiver: the short one for
    * charge up to 6, the long one above.
    */
   static int loftShortRange = 300;

   static int loftLongRange = 450;

   /**
    * Multipliers of the table entries for a cross without a receiver, short and long by charge as
    * for lofted passes.
    */
   static int crossShortRange = 300;

   static int crossLongRange = 400;

   /**
    * Receiver that previewReceiver found for the current aim; pass uses it for teams not
    * controlled by the CPU instead of searching again.
    */
   public static Soldier pendingReceiver = null;

   /**
    * Control scheme in which keys 4 and 64 rotate facing by one octant and key 128 toggles
    * running.
    */
   public static boolean rotateControl = false;

   /**
    * Control option that keeps a user player running instead of stopping when the direction keys
    * are released.
    */
   public static boolean keepRunningControl = false;

   public static String[][] names = new String[2][11];

   /**
    * Stats per side and slot; this class reads index 1 for baseRunSpeed, 2 for reactionDelay, 3
    * for bar speed, bar width and shot spread, and 4 for pressDelay and tackle reach.
    */
   public static short[][][] lineupAttributes = new short[2][11][10];

   /**
    * Fixed-point positions: [0],[1] formation spot, [2],[3] attacking spot, [4] to [7] the zone
    * rectangle as min x, min y, max x, max y, and [8] a position code read by isFullBack and
    * isWideMidfielder.
    */
   public int[] bounds = new int[10];

   /**
    * Puts the player back to idle state 0, unselected, with no pending kick, facing octant 0;
    * prevWantedAnim is zeroed after setPlayerState has applied a frame.
    */
   public void reset() {
      super.reset();
      ball = Game.ball;
      isSelected = false;
      kickType = 0;
      setPlayerState(0);
      facing = 0;
      prevWantedAnim = 0;
   }

   /** Cached distance to the goal this team attacks */
   public int goalDistance() {
      // goalDist == -1 marks the cache as stale; updateTargeting resets it every refresh. The goal
      // sits at x 0 or 266240 (1040 << 8) and y 76800 (300 << 8), and the result is shifted down
      // to whole units.
      if (goalDist == -1) {
         goalDist = team.flipped ? Game.approxDistance(posX - 266240, posY - 76800) >> 8 : Game.approxDistance(posX - 0, posY - 76800) >> 8;
      }

      return goalDist;
   }

   /** Returns the index of the nearest opponent player to this soldier */
   public int findNearestOpponent() {
      // nearestIndex == -1 marks the cache as stale; updateTargeting resets it. 102400 (400 << 8)
      // is the starting "no opponent yet" distance for both minima.
      if (nearestIndex == -1) {
         nearestClearDist = 102400;
         nearestDist = 102400;
         nearestIndex = 0;
         for (byte idx = 0; idx < 11; idx++) {
            // Opponents whose state (action) is 5000 or above are skipped, so the 5000-5002 recovery
            // states never count as nearest.
            if (opponentTeam.players[idx] != null && opponentTeam.players[idx].action < 5000) {
               int range = opponentDistance(idx);
               if (range < nearestDist) {
                  nearestDist = range;
                  nearestIndex = idx;
               }
               // nearestClearDist only counts opponents that isTargetable accepts, so it can stay at
               // 102400 while nearestDist is smaller.
               if (range < nearestClearDist && isTargetable(idx)) {
                  nearestClearDist = range;
               }
            }
         }
      }
      return nearestIndex;
   }

   /** True when the indexed opponent is close ahead of this soldier on about the same line */
   boolean isTargetable(byte index) {
     if (opponentTeam.players[index] == null)
       return false;

     // 10240 is 40 units across and 23040 is 90 units ahead. "Ahead" flips sign with team.flipped,
     // and opponents behind give a negative gap, which also passes.
     if (Math.abs(posY - opponentTeam.players[index].posY) < 10240 &&
           (team.flipped && opponentTeam.players[index].posX - posX < 23040 ||
            !team.flipped && posX - opponentTeam.players[index].posX < 23040)) {
         return true;
     } else {
         return false;
     }
   }

   /**
    * Runs one tick and returns false only when the sprite has frame -1. Type 0 players decide here
    * through chooseAction; type 1 players delegate to PlayerAi.update.
    */
   public boolean tick(int cameraX, int cameraY) {
      if (frame == -1) {
         return false;
      }

      // prevWantedAnim is saved before any state change this tick so applyFrame only restarts the
      // animation when the frame actually changes.
      prevWantedAnim = wantedAnim;
      // age counts ticks since the last setPlayerState and times every step in updateFsm.
      age++;
      ticksSinceSelected++;

      switch (type) {
         case 0:
            // Type 0 runs the full decision step when play is not in modes 6, 7 or 9 (or their 101
            // follow-ups past fadeInFrames), or always for Game.setPieceTaker.
            if (Game.playMode != 7 && Game.playMode != 6 && Game.playMode != 9
                  && (Game.playMode != 101 || Game.nextPlayMode != 7 || Game.fadeCounter <= Game.fadeInFrames + 1)
                  && (Game.playMode != 101 || Game.nextPlayMode != 6 || Game.fadeCounter <= Game.fadeInFrames + 1)
                  && (Game.playMode != 101 || Game.nextPlayMode != 9 || Game.fadeCounter <= Game.fadeInFrames + 1)
                  || this == Game.setPieceTaker) {
               // In modes above 4 only Game.kickingTaker decides, except modes 11 and 33 to 36
               // where everyone does; during mode 101 nobody decides once fadeCounter reaches
               // fadeInFrames.
               if (Game.playMode > 4 && Game.playMode != 101 && this != Game.kickingTaker && Game.playMode != 33
                     && Game.playMode != 34 && Game.playMode != 36 && Game.playMode != 35 && Game.playMode != 1
                     && Game.playMode != 11
                     || Game.playMode == 101 && Game.fadeCounter >= Game.fadeInFrames || stuck) {
                  break;
               }

               chooseAction();
               break;
            }

            // During modes 6, 7 and 9 a chasing player of the side without the ball takes over
            // selection, unless the selected receiverMarker exists or he is one of Game's three
            // wall players.
            if (chasing && !team.inPossession && (receiverMarker == null || !receiverMarker.isSelected)
                  && (this != Game.thirdWallPlayer && this != Game.secondWallPlayer && this != Game.firstWallPlayer)) {
               select();
            }

            if (!stuck) {
               chooseAction();
            }
            break;
         case 1:
            ((PlayerAi) this).update();
            break;
         default:
            break;
      }

      // Simple gravity on the vertical axis: velocity grows by 256 each tick and posZ (height,
      // negative = up) is clamped at 0, the ground.
      velZ += 256;
      posZ += velZ;
      if (posZ > 0) {
         posZ = 0;
      }

      return true;
   }

   /** Refreshes distance, bearing, zone flags and speeds toward the ball */
   public void updateTargeting() {
      // Clearing both caches here makes goalDistance and findNearestOpponent recompute at most once
      // per refresh.
      goalDist = -1;
      nearestIndex = -1;

      // Fixed-point vector from this player to the ball.
      int dx = ball.posX - posX;
      int dy = ball.posY - posY;

      // ballDistance is in whole units; ballDistanceScaled below turns it back into fixed point without the
      // fraction.
      ballDistance = Game.approxDistance(dx, dy) >> 8;

      ballBearing = toDirection(Game.angleOf(dx, dy));

      ballClose = ballDistance <= 12 && ball.posZ - posZ > -0x1400;

      int extra = carriesBall ? 4 : 0;

      ballInReach = ballDistance <= 8 + extra && ball.posZ - posZ > -0x1400;

      ballInZone = ball.posX > bounds[4] && ball.posX < bounds[6]
            && ball.posY > bounds[5] && ball.posY < bounds[7];

      // carriesBall is set after the reach test above, so that test uses the previous tick's value.
      if (Vehicle.ballOwner == this) {
         carriesBall = true;
      } else {
         carriesBall = false;
      }

      ballDistanceScaled = ballDistance << 8;
      // baseRunSpeed is the scaled speed stat in fixed point. Keepers (rank 0) instead run at a flat
      // 0x400.
      baseRunSpeed = Game.levelScale(lineupAttributes[team.side][slot][1]) << 8;

      if (rank == 0) {
        runSpeed = 0x400;
      } else {
        runSpeed = baseRunSpeed;
      }
      // A speed of exactly 0x300 is raised to 0x350 before the other adjustments.
      if (runSpeed == 768)
        runSpeed = 848;
      // Mode 33, and mode 101 fading in after cut scene 33, run everyone at 0x400.
      if (Game.playMode == 33
            || Game.lastCutScene == 33 && Game.playMode == 101 && Game.fadeCounter <= Game.fadeInFrames) {
        runSpeed = 1024;
      }

      // Higher stats give shorter delays. For example, a stat of 7 gives reactionDelay 2; pressDelay
      // is capped at 5.
      reactionDelay = (byte) (9 - Game.levelScale(lineupAttributes[team.side][slot][2]));
      pressDelay = (byte) (9 - Game.clampIndex(lineupAttributes[team.side][slot][4]));
      if (pressDelay > 5) {
        pressDelay = 5;
      }

      // In open play the aim-bar marker speed is the clamped stat 3 minus 2, at least 1; for
      // example a clamped 6 gives 4.
      if (Game.playMode == 4) {
        barSpeed = Game.clampIndex(lineupAttributes[team.side][slot][3]) - 2;
        if (barSpeed <= 1)
          barSpeed = 1;
      } else {
        barSpeed = 3;
      }

      // speedBoost is set by coverBall and blockBallPath during the previous tick and applies once,
      // as a +0x80 speed bonus.
      if (speedBoost) {
        runSpeed += 0x80;
      }
      speedBoost = false;

      // The carrier runs 0x100 slower while the ball is at his feet.
      if (carriesBall && ballInReach) {
         runSpeed -= 0x100;
      }

      if (carriesBall) {
         possessionTicks++;
      } else {
        possessionTicks = 0;
      }

      // blocked[] is rebuilt every refresh. blockOctantToCarrier, called just below, is what can set an entry
      // again.
      for (int k = 0; k < 8; k++) {
         blocked[k] = false;
      }

      // Near the ball in open play, a player not holding it and not facing a keeper-held ball
      // marks the octant toward a close opponent carrier and may slow down.
      if (Game.playMode == 4 && (chasing || ballDistance < 30) && !carriesBall && !Vehicle.heldByKeeper) {
         blockOctantToCarrier();
      }

      // Only the ball carrier keeps a kick type; it is cleared for others as soon as someone
      // else holds the ball.
      if (kickType != 0 && Vehicle.ballOwner != null && Vehicle.ballOwner != this) {
         kickType = 0;
      }

      // keeperReachHeight is static, so the last soldier refreshed sets it for everyone. It is read by
      // keeper state 154.
      keeperReachHeight = 26 + Game.instance.difficultyLevel;
   }

   /** Per-tick decision step: refreshes targeting, then runs input or AI behavior */
   void chooseAction() {
      // Runs inside tick in a fixed order: targeting, then input or AI, then the state machine.
      // decide and runBehavior read the distances refreshed first, and updateFsm acts on the kick
      // type and aim they set.
      decisionTicks++;

      // While the CPU controls this team and modeFlags[0] is set, the soldier does nothing outside the
      // set-piece modes.
      if (team.controlledBy == 1 && Game.playMode != 34 && Game.playMode != 36 && Game.playMode != 35
            && Game.playMode != 1 && Game.playMode != 11 && (Game.playMode != 101 || Game.fadeCounter > Game.fadeInFrames) && Game.modeFlags[0]) {
         return;
      }

      // idle players refresh their full targeting only every fourth tick
      boolean cheap = !isSelected && kickType == 0 && this != receiver && this != receiverMarker
            && (isIdle() || isMoving()) && !chasing && behaviorState != 15 && nextBehaviorState != 15 && behaviorState != 18
            && nextBehaviorState != 18 && (decisionTicks % 4) != 3 && (slot != 2 && slot != 3 || team.inPossession)
            && Game.playMode != 33 && Game.playMode != 34 && Game.playMode != 36 && Game.playMode != 35
            && Game.playMode != 1 && Game.playMode != 11 && (Game.playMode != 101 || Game.fadeCounter > Game.fadeInFrames);

      // In the cheap path only distance, bearing and ballInReach are refreshed. The zone flags, speeds
      // and caches keep last tick's values.
      if (!cheap) {
         updateTargeting();
      } else {
         int dx = ball.posX - posX;
         int dy = ball.posY - posY;

         ballDistance = Game.approxDistance(dx, dy) >> 8;
         ballBearing = toDirection(Game.angleOf(dx, dy));

         // The cheap path drops the carrier's extra reach.
         ballInReach = ballDistance <= 8 && ball.posZ - posZ > -0x1400;
      }

      // The selected player of a team not controlled by the CPU is driven by keys; kick buttons
      // are only read when the flag passed to decide is true.
      if (team.controlledBy != 1 && isSelected) {
        if (this != Game.kickingTaker) {
          // The input flag is true when the team is in possession, the ball's possession kind is 0,
          // or the ball state is 4.
          decide(team.inPossession || ball.getPossessionKind() == 0 || Vehicle.ballState == 4);
        }
      } else if (action < 5000 && (isIdle() || isMoving()) && kickType == 0 && this != receiver
            && this != receiverMarker && rank != 0 && !cheap) {
         // decisionTicks restarts so the every-fourth-tick throttle is counted from this behavior run.
         decisionTicks = 0;
         runBehavior();
      }

      // The state machine runs each time this method gets past the early return, whichever branch
      // above was taken.
      updateFsm();
   }

   /** Switches to a new animation state and picks its base frame */
   public void setPlayerState(int newState) {
      // Leaving a state that is neither moving nor idle holds the animation on its last cell.
      if (!isMoving() && !isIdle()) {
         stopAnimation(false);
      }

      // age and finished restart for the new state; updateFsm times its steps from age and detects
      // the end of an animation through finished.
      finished = false;
      age = 0;
      // previousAction keeps the state being left.
      previousAction = action;
      action = newState;

      // action is the animation/FSM state. baseFrame is the base sprite frame that
      // applyFrame offsets by facing.
      switch (newState) {
      case 0:
      case 5000:
         baseFrame = 82;
         break;
      case 1:
      case 61:
         baseFrame = 87;
         break;
      case 5:
         baseFrame = 0;
         break;
      case 6:
      case 7:
         baseFrame = 42;
         break;
      case 9:
      case 10:
         baseFrame = 38;
         break;
      case 13:
         baseFrame = 26;
         break;
      case 14:
         baseFrame = 42;
         break;
      case 15:
      case 16:
         baseFrame = 34;
         break;
      case 19:
         baseFrame = 26;
         break;
      case 20:
      case 21:
         baseFrame = 34;
         break;
      case 24:
         baseFrame = 53;
         break;
      case 27:
      case 28:
         baseFrame = 5;
         break;
      case 29:
      case 30:
         baseFrame = 13;
         break;
      case 34:
         baseFrame = 42;
         break;
      case 47:
      case 48:
         baseFrame = 77;
         break;
      case 49:
         baseFrame = 50;
         break;
      case 54:
         baseFrame = 21;
         break;
      case 57:
         baseFrame = 59;
         break;
      case 59:
      case 60:
         baseFrame = 95;
         break;
      case 62:
         baseFrame = 81;
         break;
      case 63:
         baseFrame = 73;
         break;
      case 64:
         baseFrame = 75;
         break;
      case 65:
         baseFrame = 66;
         break;
      case 66:
         baseFrame = 68;
         break;
      case 67:
         baseFrame = 82;
         break;
      case 140:
         baseFrame = 0;
         break;
      case 141:
         baseFrame = 5;
         break;
      case 142:
         baseFrame = 6;
         break;
      case 143:
         baseFrame = 11;
         break;
      case 144:
         baseFrame = 13;
         break;
      case 145:
         baseFrame = 15;
         break;
      case 146:
         baseFrame = 17;
         break;
      case 147:
         baseFrame = 19;
         break;
      case 148:
         baseFrame = 21;
         break;
      case 149:
         baseFrame = 23;
         break;
      case 150:
         baseFrame = 25;
         break;
      case 151:
         baseFrame = 27;
         break;
      case 152:
         baseFrame = 29;
         break;
      case 153:
         baseFrame = 30;
         break;
      case 154:
         baseFrame = 31;
         break;
      case 155:
         baseFrame = 33;
         break;
      case 201:
         baseFrame = 42;
         break;
      case 202:
         baseFrame = 26;
         break;
      case 203:
         baseFrame = 0;
         break;
      case 204:
      case 205:
         baseFrame = 5;
         break;
      case 206:
      case 207:
         baseFrame = 13;
         break;
      case 5001:
         baseFrame = 56;
         break;
      case 5002:
         baseFrame = 63;
         break;
      default:
         baseFrame = 0;
         break;
      }

      // Keepers in states up to 200 take their frame from applyKeeperFrame; every other case,
      // including a keeper's 5000-range states, uses applyFrame.
      if (rank == 0 && action <= 200) {
         applyKeeperFrame();
      } else {
         applyFrame();
      }
   }

   /** Reads the kick buttons and picks the kick type (40 pass, 4/5 long pass, 6 shot) */
   void readKickInput(Vehicle actor) {
     // For the first 3 ticks after selection no kick is read and the shared saved kick is dropped.
     if (ticksSinceSelected < 3) {
       kickType = 0;
       savedKickType = 0;
       return;
     }

     // savedKickType is static, so a kick chosen while not holding the ball carries over to
     // whichever player without the ball reads the keys next.
     if (!carriesBall && kickType == 0 && savedKickType != 0) {
       kickType = savedKickType;
       return;
     }

     // Keys: 256 ground pass, 512 lofted pass or, when the carrier is in a crossing position,
     // cross, 1024 shot. A new kick is only chosen while none is pending.
     if ((team.inPossession || ball.getPossessionKind() == 0) && kickType == 0) {
        if (Game.wasKeyPressed(256)) {
          kickType = 40;
          if (!carriesBall) {
           savedKickType = kickType;
          }
        } else if (Game.wasKeyPressed(512)) {
          if (carrierInCrossingPosition()) {
            kickType = 5;
          } else {
            kickType = 4;
          }
          if (!carriesBall) {
           savedKickType = kickType;
          }
        } else if (Game.wasKeyPressed(1024)) {
          kickType = 6;
          barDir = 0;
          if (!carriesBall) {
           savedKickType = kickType;
          }
        }
     }

     // While the key of a chargeable kick is held, kickCharge grows by one per tick; when its
     // value before the increment is above 12 it is set to 12.
     if ((kickType == 6 && Game.isKeyHeld(1024)
        || (kickType == 5 || kickType == 4) && Game.isKeyHeld(512)) && kickCharge++ > 12) {
       kickCharge = 12;
     }
   }

   /** Distance to the indexed trail point */
   int distToPoint(int point) {
      // Vehicle.trail holds predicted ball points as x, y, z triples, so point n starts at index
      // 3n. The differences are shifted to whole units before measuring, so the result is in whole
      // units.
      point++;
      return Game.approxDistance(Vehicle.trail[(point - 1 << 1) + (point - 1)] - posX >> 8,
            Vehicle.trail[(point - 1 << 1) + (point - 1) + 1] - posY >> 8);
   }

   /** Octant direction to the indexed trail point */
   int bearingToPoint(int point) {
      // Same triple indexing as distToPoint; the angle is converted to an octant by toDirection.
      point++;
      return toDirection(Game.angleOf(Vehicle.trail[(point - 1 << 1) + (point - 1)] - posX >> 8,
            Vehicle.trail[(point - 1 << 1) + (point - 1) + 1] - posY >> 8));
   }

   /** Octant direction from this soldier to the goal this team attacks */
   int bearingToGoal() {
      // That goal is at x 0 or 266240 depending on team.flipped, and always at y 76800.
      return toDirection(
            Game.angleOf((team.flipped ? 266240 : 0) - posX >> 8, 76800 - posY >> 8));
   }

   /** Heading in degrees from the ball toward the goal this team attacks */
   short ballHeadingToGoal() {
      // Unlike bearingToGoal this measures from the ball, not the player, and returns degrees
      // rather than an octant.
      return (short) Game.angleOf((team.flipped ? 266240 : 0) - Game.ball.posX >> 8,
            76800 - Game.ball.posY >> 8);
   }

   /**
    * Turns a pending kick into a volley or throw when the ball drops onto this player without an
    * owner. Returns true once state 24 or 49 starts; the ball is struck later in updateFsm.
    */
   boolean tryVolley() {
     if (kickType == 0) {
       return false;
     }

     if (Vehicle.heldByKeeper && rank != 0) {
       return false;
     }

     // posZ is negative upward and gravity adds to velZ, so a negative velZ means the ball is
     // still rising; only a falling or flat ball is taken.
     if (ball.velZ < 0) {
       return false;
     }

     if (!carriesBall && kickType != 0) {
       int extra = (this == receiverMarker) ? 4 : 0;
       if (kickType != 0) {
         // Heights of predicted points 3 and 4 in whole units, negated so that up is positive.
         int pointThreeHeight = -(Vehicle.trail[11] >> 8);
         int pointFourHeight = -(Vehicle.trail[14] >> 8);
         // A ball above 30 units at point 3 that is down to 20 units or lower at point 4 moves the
         // receiver's spot to point 5's x and y.
         if (pointThreeHeight > 30 + extra && pointFourHeight <= 20) {
           receiverSpotX = Vehicle.trail[15];
           receiverSpotY = Vehicle.trail[16];
         }
       }

       // Height of predicted point 0, positive upward.
       int pointZeroHeight = -(Vehicle.trail[2] >> 8);
       // The ball at point 0 must be within 12 units and between 16 and 30 units high (wider for
       // receiverMarker).
       boolean reachable = distToPoint(0) <= 12 && pointZeroHeight < 30 + extra && pointZeroHeight > 16 - extra;
       if (!reachable) {
         return false;
       }

       // Passes (40, 4, 5) turn into kick type 2 (a throw); any other becomes 7.
       if (kickType != 40 && kickType != 4 && kickType != 5) {
         kickType = 7;
       } else {
         kickType = 2;
       }

       // receiverMarker always takes the state-49 variant; others pick between 24 and 49 at
       // random.
       retreating = Game.randomRange(0, 2) < 1 || this == receiverMarker;
       if (!retreating) {
         setPlayerState(24);
       } else {
         setPlayerState(49);
       }

       // A volley ends the pass, so both receiver roles are dropped.
       receiver = null;
       receiverMarker = null;
       return true;
     }
     return false;
   }

   /** True when a held kick should be released now */
   public boolean shouldSwing() {
     // near holds when predicted point 0 lies closer to this player than the ball does now, so the
     // ball is coming toward him, and it is in reach (when carrying) or within 12 units
     // (otherwise).
     boolean near = ballDistance > distToPoint(0) && (carriesBall ? ballInReach : ballClose);

     // Own-control kicks fire on button release, at full charge (12) or when the ball arrives. For
     // a CPU team (controlledBy 1) they fire at once.
     if ((kickType == 6 && team.controlledBy == 0 && (!Game.isKeyHeld(1024) || kickCharge >= 12 || near))
           || (kickType == 6 && team.controlledBy == 1)
           || (kickType == 5 && team.controlledBy == 0 && (!Game.isKeyHeld(512) || kickCharge >= 12 || near))
           || (kickType == 5 && team.controlledBy == 1)
           || (kickType == 4 && team.controlledBy == 0 && (!Game.isKeyHeld(512) || kickCharge >= 12 || near))
           || (kickType == 4 && team.controlledBy == 1)
           || (kickType == 6 && team.controlledBy == 0 && isAutoAim())) {
        return true;
     }

     return false;
   }

   /**
    * Starts the pending kick's animation when the ball can be struck, or first turns the carrier
    * toward the aim. Returns true when a state change happened; the ball itself leaves later in
    * updateFsm.
    */
   boolean tryKick() {
      if (kickType == 0) {
         return false;
      } else if (Game.playMode != 4 && this != Game.kickingTaker) {
         return false;
      } else if (Vehicle.heldByKeeper && rank != 0) {
         return false;
      } else if (kickType == 99) {
         // Kick type 99 goes straight into state 57, which holds the ball for two ticks and then
         // throws it.
         facing = aimDir;
         setPlayerState(57);
         return true;
      } else if (rank != 0 && tryVolley()) {
         return true;
      }

      int pointRange = distToPoint(0);
      boolean aligned = Game.isThreeToFiveApart(ballBearing, bearingToPoint(0));
      int extra = carriesBall ? 4 : 0;

      // Strikable: the ball within 12 units with isThreeToFiveApart holding for its octant and
      // point 0's octant, or point 0 within 8 units (12 when carrying); either way predicted point
      // 1 must be at most 10 units above the player.
      boolean canKick = ((aligned && ballDistance <= 12) || pointRange <= 8 + extra) && Vehicle.trail[5] - posZ > -0xA00;

      // A ground pass needs the ball within 6 units of the player's height.
      if (kickType == 40 && Math.abs(ball.posZ - posZ) >> 8 <= 6) {
         // When isThreeToFiveApart(facing, kickDirection) holds, the player turns first: aimDir
         // becomes facing plus or minus two octants on the side isClockwise picks, for example
         // facing 7 turned clockwise gives 1.
         if (Game.isThreeToFiveApart(facing, kickDirection)) {
            aimDir = Game.isClockwise(facing, kickDirection) ? Game.wrapIndex(facing + 2, 8) : Game.wrapIndex(facing - 2, 8);

            if (carriesBall) {
               return turnWithBall(false);
            }
         } else if (canKick) {
           if (startKick(this, kickDirection)) {
             return true;
           }

           return false;
         }
      } else if (shouldSwing()) {
         // A committed kick drops the latched direction key.
         lastDir = -1;
         int dir = kickDirection;
         // Shots and crosses always aim at the goal returned by bearingToGoal, not at the stick
         // direction.
         if (kickType == 6 || isAutoAim() || kickType == 5) {
           dir = bearingToGoal();
         }
         if (Game.isThreeToFiveApart(facing, dir)) {
            aimDir = dir;
            if (carriesBall) {
               return turnWithBall(false);
            }
         } else if (canKick) {
            if (startKick(this, dir)) {
               return true;
            }

            return false;
         }
      }

      return false;
   }

   /** Tries to take a loose ball: either turning with it or collecting it */
   boolean tryCollect() {
      // Only a loose ball in open play, within 50 units, for a player not already carrying it can
      // be taken.
      if (Vehicle.ballOwner != null) {
         return false;
      } else if (Game.playMode != 4) {
         return false;
      } else if (ballDistance > 50) {
         return false;
      } else if (Vehicle.heldByKeeper && rank != 0) {
         return false;
      } else if (carriesBall) {
         return false;
      }

      boolean turning = false;
      boolean collect = false;
      // For a CPU team or with rotateControl, a roll or the attacking direction (2 or 6) decides which
      // way to turn.
      if (rotateControl) {
         if (rank != 0) {
            if (team.controlledBy == 1) {
              int roll = Game.randomRange(0, 2);
              if (!opponentAhead()) {
                aimDir = team.flipped ? 2 : 6;
              } else if (roll == 0) {
                aimDir = 0;
              } else if (roll == 1) {
                aimDir = 4;
              }
            } else if (!opponentAhead()) {
              aimDir = team.flipped ? 2 : 6;
            }
         }
      } else if (team.controlledBy == 1) {
         int roll = Game.randomRange(0, 2);
         if (!opponentAhead()) {
            aimDir = team.flipped ? 2 : 6;
         } else if (roll == 0) {
            aimDir = 0;
         } else if (roll == 1) {
            aimDir = 4;
         }
      }

      // A ball 10 units or more above the ground counts as high and cannot be turned with.
      boolean ballHigh = ball.posZ <= -2560;
      int range = ballDistance;
      int dir = ballBearing;
      boolean aligned = Game.isThreeToFiveApart(dir, bearingToPoint(0));

      // A player whose aim differs from facing turns with the ball when it is close and its octant
      // fails isThreeToFiveApart against facing.
      if (aimDir != -1 && !ballHigh && facing != aimDir) {
         boolean offLine = !Game.isThreeToFiveApart(dir, facing);
         turning = (aligned && range <= 12 || range <= 8) && offLine && ball.posZ > -2560;
      } else if (aimDir == -1 || aimDir != -1 && facing == aimDir || ballHigh) {
         // When the aim differs from ballDirection, only alignment and height are checked, so the ball
         // may be farther than 12 units.
         if (aimDir != -1 && !Game.isThreeToFiveApart(aimDir, ballDirection) && !ballHigh) {
            collect = aligned && Vehicle.trail[5] - posZ > -5120;
         } else {
            collect = (aligned && range <= 12 || range <= 8) && Vehicle.trail[5] - posZ > -5120;
         }

         // A player more than 5 units in the air cannot collect a ball that is rising or level.
         if (posZ < -1280 && ball.velZ <= 0) {
            collect = false;
         }
      }

      if (!collect && !turning) {
         // This method returns false for receiverMarker, who only runs to the spot.
         return false;
      } else if (this == receiverMarker) {
         return false;
      }

      receiver = null;
      receiverMarker = null;
      // A turn takes the ball first and then plays the turn animation.
      if (turning) {
         takePossessionTwice();
         return turnWithBall(true);
      }

      if (collect) {
         // If isThreeToFiveApart(facing, ballDirection) fails and the ball state is not 2, 4 or 7,
         // a player with no aim turns on the spot (47/48) and one with an aim takes the ball and
         // runs on with it.
         if (!Game.isThreeToFiveApart(facing, ballDirection) && Vehicle.ballState != 4 && Vehicle.ballState != 2 && Vehicle.ballState != 7) {
            if (aimDir == -1) {
               setPlayerState(Game.isClockwise(facing, ballBearing) ? 47 : 48);
            } else {
               takePossessionTwice();
               setPlayerState(1);
               moveBehindBall();
               stepForward();
            }

            targetFacing = facing;
         } else {
            // Otherwise it is a plain collect: state 5 (203 for a keeper) places the ball at the
            // feet on its first tick.
            if (rank == 0) {
               setPlayerState(203);
            } else {
               setPlayerState(5);
            }

            targetFacing = ballBearing;
            possessionTicks = 0;
            takePossession();
         }
      }

      return true;
   }

   void stopBallAtFeet() {
     Vehicle.velX = 0;
     Vehicle.velY = 0;

     moveBehindBall();
   }

   /** Places the soldier just behind the ball along its facing */
   void moveBehindBall() {
     ball.onEvent(this, 6);
     // dirOff is a per-octant step, and a quarter of it behind the ball leaves the player just
     // behind it along facing.
     posX = ball.posX - Game.dirOffX[facing] / 4;
     posY = ball.posY - Game.dirOffY[facing] / 4;
   }

   /** Clamps value into [lo, hi] */
   public static int clamp(int value, int lo, int hi) {
      if (value > hi) {
         return hi;
      } else if (value < lo) {
         return lo;
      } else {
         return value;
      }
   }

   /** Drifts toward the ball along two octants */
   void pullTowardBall(int dir, int offset) {
     // The neighbouring octant offset away is applied first and then dir itself, so both axes can
     // move in one call.
     pullTowardBallAlong(Game.wrapIndex(dir + offset, 8));
     pullTowardBallAlong(dir);
   }

   /**
    * Octants 0 and 4 pull x by a third of the gap, 2 and 6 pull y by a third, diagonals pull both
    * by a sixth; each step is clamped to one unit (256). For example a gap of 600 on octant 0
    * moves x by 200.
    */
   void pullTowardBallAlong(int dir) {
     switch (dir) {
     case 0:
     case 4:
       posX += clamp((ball.posX - posX) / 3, -256, 256);
       break;
     case 1:
     case 3:
     case 5:
     case 7:
       posX += clamp((ball.posX - posX) / 6, -256, 256);
       posY += clamp((ball.posY - posY) / 6, -256, 256);
       break;
     case 2:
     case 6:
       posY += clamp((ball.posY - posY) / 3, -256, 256);
       break;
     default:
       break;
     }
   }

   /** Turns with the ball toward aimDir when it is at the feet */
   boolean turnWithBall(boolean force) {
      if (Vehicle.heldByKeeper && rank != 0) {
         return false;
      } else if (this == Game.kickingTaker) {
         return false;
      }

      // Close means the ball within 8 units and lower than 10 units.
      boolean close = ballDistance <= 8 && ball.posZ > -0xA00;
      if (!close) {
         return false;
      }

      // A target where isThreeToFiveApart holds needs a turn-around: facing is set opposite the
      // target and 29/30 (206 for a keeper) plays; updateFsm then flips facing once more, which
      // lands on the target, and runs on.
      if (Vehicle.ballOwner == this && aimDir != -1 && Game.isThreeToFiveApart(aimDir, facing)) {
         if (ballInReach || force) {
            targetFacing = aimDir;
            Vehicle.velX = 0;
            Vehicle.velY = 0;
            if (Game.isClockwise(facing, aimDir)) {
              facing = Game.wrapIndex(targetFacing + 4, 8);
              setPlayerState(rank == 0 ? 206 : 30);
            } else {
              facing = Game.wrapIndex(targetFacing + 4, 8);
              setPlayerState(rank == 0 ? 206 : 29);
            }
            return true;
         }
      } else if (Vehicle.ballOwner == this && aimDir != -1 && Game.isTwoOrSixApart(aimDir, facing)) {
         if (close || force) {
            if (Game.isClockwise(facing, aimDir)) {
               setPlayerState(rank == 0 ? 205 : 28);
            } else {
               setPlayerState(rank == 0 ? 204 : 27);
            }

            Vehicle.velX = 0;
            Vehicle.velY = 0;
            return true;
         }
      } else if (Vehicle.ballOwner == this && aimDir != -1 && Game.isOneOrSevenApart(aimDir, facing)) {
         // One octant off: a type 0 player plays the short turn 59/60; a type 1 player turns at
         // once and keeps the ball under him.
         if ((ballInReach || force) && type == 0) {
            if (Game.isClockwise(facing, aimDir)) {
              setPlayerState(60);
            } else {
              setPlayerState(59);
            }

            Vehicle.velX = 0;
            Vehicle.velY = 0;
            return true;
         }

         if ((ballInReach || force) && type == 1) {
            if (action == 1) {
              posX += Game.cosTable[angleOf(facing)] * runSpeed >> 8;
              posY += Game.sinTable[angleOf(facing)] * runSpeed >> 8;
            }

            facing = aimDir;
            setPlayerState(rank == 0 ? 142 : 1);
            ball.posX = posX;
            ball.posY = posY;

            if (ballInReach) {
              Game.ball.onEvent(this, 5);
            }
            return true;
         }
      }

      return false;
   }

   /** Starts the kick animation that matches the kick type and direction */
   boolean startKick(Vehicle actor, int dir) {
      if (kickType == 40) {
         // Ground pass: two octants off picks the side passes 9/10, straight ahead 6, one octant
         // clockwise 7, any other case 6.
         if (Game.isTwoOrSixApart(facing, dir)) {
            if (Game.isClockwise(facing, dir)) {
              setPlayerState(10);
            } else {
              setPlayerState(9);
            }
         } else if (facing == dir) {
            setPlayerState(6);
         } else if (Game.isClockwise(facing, dir)) {
           setPlayerState(7);
         } else {
           setPlayerState(6);
         }

         // A keeper's ground pass uses 201 whatever was picked above.
         if (rank == 0) {
           setPlayerState(201);
         }
      } else if (kickType != 4 && kickType != 5) {
         // Shot: two octants off picks 15/16, otherwise 14 for a charge up to 4 and 13 above.
         if (kickType == 6) {
            int toGoal = bearingToGoal();
            if (Game.isTwoOrSixApart(facing, toGoal)) {
               if (Game.isClockwise(facing, toGoal)) {
                 setPlayerState(16);
               } else {
                 setPlayerState(15);
               }
            } else if (kickCharge <= 4) {
               setPlayerState(14);
            } else {
               setPlayerState(13);
            }

            if (rank == 0) {
              setPlayerState(202);
            }
            possessionTicks = 0;
         }
      } else {
         // Lofted passes take the input direction unless auto aim is on; crosses keep the dir
         // given.
         if (kickType == 4 && !isAutoAim()) {
           dir = kickDirection;
         }

         if (Game.isTwoOrSixApart(facing, dir)) {
            if (Game.isClockwise(facing, dir)) {
              setPlayerState(21);
            } else {
              setPlayerState(20);
            }
         } else {
           setPlayerState(19);
         }

         if (rank == 0) {
           setPlayerState(202);
         }
      }
      // Starting a kick halves the ball's velocity.
      Vehicle.velX /= 2;
      Vehicle.velY /= 2;

      return true;
   }

   /** True when any direction key is held during own-team control */
   public boolean isDirectionHeld() {
      return Game.isKeyHeld(255) && team.controlledBy == 0;
   }

   /** Direction from the held keys, or -1 */
   public int pickDirection() {
     int dir = -1;
     // Without rotateControl, key bits 1-128 map to octants 0-7. rotateControl only
     // rotates facing by one octant with bits 4 and 64.
     if (!rotateControl) {
       if (Game.isKeyHeld(1)) {
         dir = 0;
       } else if (Game.isKeyHeld(2)) {
         dir = 1;
       } else if (Game.isKeyHeld(4)) {
         dir = 2;
       } else if (Game.isKeyHeld(8)) {
         dir = 3;
       } else if (Game.isKeyHeld(16)) {
         dir = 4;
       } else if (Game.isKeyHeld(32)) {
         dir = 5;
       } else if (Game.isKeyHeld(64)) {
         dir = 6;
       } else if (Game.isKeyHeld(128)) {
         dir = 7;
       }
     } else if (Game.isKeyHeld(4)) {
       dir = (facing + 1) & 7;
     } else if (Game.isKeyHeld(64)) {
       dir = (facing - 1) & 7;
     }

     return dir;
   }

   /** Applies player input to direction and kick type */
   public void decide(boolean readKicks) {
      // aimDir is rebuilt from the keys on each call; a keeper without the ball does not latch it
      // into lastDir.
      aimDir = -1;
      if (isDirectionHeld()) {
        aimDir = pickDirection();
        lastDir = aimDir;
        if (rank == 0 && !carriesBall) {
          lastDir = -1;
        }
      }

      if (!rotateControl) {
        // The latch is dropped once facing has reached it with no key held; until then it keeps
        // steering.
        if (lastDir != -1 && aimDir == -1 && lastDir == facing) {
          lastDir = -1;
        }

        if (lastDir != -1) {
          aimDir = lastDir;
        }
      }

      // Kicks that do not charge start from charge 2.
      if (kickType != 6 && kickType != 5 && kickType != 4) {
         kickCharge = 2;
      }

      if (readKicks) {
         readKickInput(this);
         // The key direction becomes the kick direction; a keeper without the ball gets none.
         if (aimDir != -1) {
            hasDirection = true;
            kickDirection = aimDir;
            if (rank == 0 && !carriesBall) {
               kickDirection = -1;
               aimDir = -1;
            }
         }

         // With no direction given, kicks go along facing.
         if (kickDirection == -1 || !hasDirection) {
           kickDirection = facing;
         }
      } else {
         kickType = 0;
         kickDirection = facing;
      }

      // Under rotateControl kicks go along facing, and key 128 requests a run.
      if (rotateControl && !runToggle) {
         if (Game.wasKeyPressed(128)) {
           runToggle = true;
         }

         kickDirection = facing;
      }
   }

   /** Runs one step along the facing octant while in a running state */
   void stepForward() {
      // Only the running states (1 and keeper 142) move. runSpeed is fixed point, so a 0x400 speed
      // covers 4 units per tick.
      if (action == 1 || action == 142) {
         if (ballInReach) {
            Game.ball.onEvent(this, 5);
         }

         posX += Game.cosTable[angleOf(facing)] * runSpeed >> 8;
         posY += Game.sinTable[angleOf(facing)] * runSpeed >> 8;
      }
   }

   /** Runs one step along the heading while in a running state */
   public void moveForward() {
      // The running states 1 and 142 and the walk states 62 and 63 move along headingAngle; facing
      // follows the heading's octant.
      if (action == 1 || action == 142 || action == 62 || action == 63) {
         facing = toDirection(headingAngle);
         int angleIdx = (headingAngle + 360) % 360;

         posX += Game.cosTable[angleIdx] * runSpeed >> 8;
         posY += Game.sinTable[angleIdx] * runSpeed >> 8;
      }
   }

   /**
    * chaseBall and receivePass treat a true result as the cue to charge a shot. goalDistance is
    * called first because goalDist is then read straight from the field.
    */
   boolean shouldRegroup() {
      if (team.controlledBy != 1) {
         return false;
      }
      goalDistance();
      // Within 100 units of goal it always regroups, between 100 and 130 half the time, and beyond
      // 130 never. Only a CPU team regroups at all.
      if (goalDist > 100 && (goalDist > 130 || Game.randomRange(0, 10) >= 5)) {
         return false;
      }
      return true;
   }

   /** Advances the current animation state */
   void updateFsm() {
      // ownControl: this player is the one taking key input.
      boolean ownControl = team.controlledBy == 0 && isSelected;

      // A chasing player who is not the current or last carrier and not the receiver reacts to a
      // loose ball at reach shortly after a kick (ticksSinceKick low).
      if (this != Vehicle.ballOwner && this != Vehicle.lastToucher && this != receiver && chasing
            && (isIdle() || isMoving()) && ballInReach
            && (Vehicle.ticksSinceKick < 4 || Vehicle.ticksSinceKick < 10 && Vehicle.ballState == 2)) {
        // Read before the event, which may change the ball state.
        byte ballState = Vehicle.ballState;
        // ticksSinceKick -1 and event 11 mark the touch. lastToucher blocks the same player from repeating
        // it next tick.
        Vehicle.ticksSinceKick = -1;
        Game.ball.onEvent(null, 11);
        Vehicle.lastToucher = this;
        if (ballState == 2 || ballState == 4) {
           // A fast ball (ballSpeed above 0x800) knocks the player into recovery 5001; a slower one
           // only pauses him for 5 ticks.
           if (Vehicle.ballSpeed > 0x800) {
              setPlayerState(rank == 0 ? 140 : 5001);
           } else {
              holdTicks = 5;
              setPlayerState(rank == 0 ? 140 : 5000);
           }
           return;
        }
      }

      // Each case handles one action; most return to 0 (140 for keepers) or a recovery state
      // through setPlayerState once finished is set.
      switch (action) {
         case 0:
         case 1:
         case 140:
         case 142:
            if (Game.playMode != 11 && Game.playMode != 34 && Game.playMode != 36) {
               // The previewed receiver is dropped while the CPU side holds the ball.
               if (Vehicle.ballOwner != null && Vehicle.ballOwner.team.controlledBy == 1) {
                  pendingReceiver = null;
               }

               if (!carriesBall) {
                  // A keeper without the ball acts here only when he is the pass receiver.
                  if (rank == 0) {
                     if (receiver == this) {
                        if (arrived) {
                           facing = ballBearing;
                        }
                        receivePass();
                     }
                     break;
                  }

                  if (receiver != this && receiverMarker != this) {
                     // The selected user player without the ball.
                     if (ownControl) {
                        if (team.controlledBy == 0) {
                           previewReceiver();
                        }
                        if (tryKick()) {
                           break;
                        }

                        if (Vehicle.ballOwner == null) {
                           // autoChase means the player should keep chasing the ball on his own.
                           if (autoChase && Vehicle.ballState != 8) {
                              chaseBall();
                              moveForward();
                              if (rotateControl) {
                                 if (action == 0) {
                                    runToggle = true;
                                 } else {
                                    runToggle = false;
                                 }
                              }
                           } else if (rotateControl) {
                              if (runToggle) {
                                 autoChase = true;
                              } else {
                                 setPlayerState(0);
                              }
                           } else if (kickType == 0 && aimDir == -1 || Game.playMode != 4) {
                              if (!keepRunningControl && age >= 3) {
                                 setPlayerState(0);
                              }
                           } else {
                              autoChase = true;
                           }

                           // Against opponents in possession, holding the shot key while the ball
                           // is farther than 16 units starts a slide (54).
                           if (opponentTeam.inPossession && ball.getPossessionKind() == 2 && Game.isKeyHeld(1024) && ballDistance > 16) {
                              setPlayerState(54);
                              slidePending = false;
                           }
                           break;
                        }

                        // The CPU side holds the ball.
                        if (Vehicle.ballOwner != this && Vehicle.ballOwner.team.controlledBy == 1) {
                           // While a keeper holds the ball in open play, defenders fall back to
                           // formation behavior 2.
                           if (Vehicle.heldByKeeper && rank != 0 && Game.playMode == 4) {
                              moveToFormationSpot(2);
                              moveForward();
                              break;
                           }

                           // At set pieces the user defender marks the set-piece taker's teammate
                           // in behavior 9, or stands still if there is none; wall players stay
                           // put.
                           if (Game.playMode != 4) {
                              byte escort = Game.setPieceTaker.findWingRunnerSlot();
                              if (Game.playMode != 9 && Game.nextPlayMode != 9
                                    || this != Game.thirdWallPlayer && this != Game.secondWallPlayer && this != Game.firstWallPlayer) {
                                 if (escort != 0) {
                                    markPlayer(escort, -1);
                                 } else {
                                    setPlayerState(0);
                                 }
                                 moveForward();
                              }
                              break;
                           }

                           // Within 100 units, while moving or idle for at most 10 ticks: with no
                           // input he stands and tries to tackle, a direction runs him that way,
                           // and the pass key runs him at the ball.
                           if (ballDistance <= 100 && (!isIdle() || age <= 10)) {
                              if (aimDir == -1 && !Game.isKeyHeld(256)) {
                                 if (!isIdle()) {
                                    setPlayerState(rank == 0 ? 140 : 0);
                                 }
                                 if (tryTackle()) {
                                    break;
                                 }
                              } else if (aimDir != -1) {
                                 facing = aimDir;
                                 headingAngle = (short) angleOf(facing);
                                 setPlayerState(1);
                                 moveForward();
                                 if (tryTackle()) {
                                    break;
                                 }
                              } else if (Game.isKeyHeld(256)) {
                                 runAtBall(-1);
                                 if (tryTackle()) {
                                    break;
                                 }
                                 waitToIntercept();
                                 moveForward();
                              }
                           } else {
                              // Farther away he covers the ball's path.
                              coverBall(-1);
                              moveForward();
                              if (tryTackle()) {
                                 break;
                              }
                           }

                           // The pass key within 40 units drops a pending intercept.
                           if (!Vehicle.heldByKeeper && Game.wasKeyPressed(256) && ballDistanceScaled < 10240) {
                              interceptPending = false;
                              break;
                           }

                           if (!Vehicle.heldByKeeper && Game.isKeyHeld(1024) && ballDistanceScaled < 25600) {
                              setPlayerState(54);
                              slidePending = false;
                              break;
                           }

                           if (interceptPending && tryIntercept()) {
                              interceptPending = false;
                           }
                        }
                        break;
                     }

                     // A player without input and without a pass role tries his pending kick.
                     if (tryKick()) {
                        break;
                     }

                     // A pending kick survives only when shouldRegroup allows it; the player
                     // chases either way.
                     if (kickType != 0) {
                        if (!shouldRegroup()) {
                           kickType = 0;
                        }
                        chaseBall();
                     }

                     moveForward();
                     break;
                  }

                  // Receiver or receiverMarker path.
                  if (team.controlledBy == 0) {
                     previewReceiver();
                  }

                  // With possession kind 0 both pass roles end.
                  if (ball.getPossessionKind() == 0) {
                     receiver = null;
                     receiverMarker = null;
                  }

                  // A driveState other than 1 ends the marker role.
                  if (Vehicle.driveState != 1) {
                     receiverMarker = null;
                  }

                  receivePass();
                  if (!arrived) {
                     moveForward();
                  }
                  break;
               }

               // While a keeper holds the ball, a carrier who is not a keeper lets go at once.
               if (rank != 0 && Vehicle.heldByKeeper && Vehicle.ballOwner == this) {
                  release();
                  break;
               }

               if (team.controlledBy == 0) {
                  previewReceiver();
               }

               // Carrier branch: when the ball has run from his feet he chases it 0x100 faster.
               if (!ballClose) {
                  chaseBall();
                  runSpeed += 0x100;
                  moveForward();
                  break;
               }

               if (!ballInReach && (kickType != 0 || aimDir != -1)) {
                  chaseBall();
                  runSpeed += 0x100;
                  moveForward();
                  break;
               }

               // A ball at least 10 units up and within 4 units stops the carrier.
               if (ball.posZ >> 8 <= -10 && ballDistance <= 4) {
                  runSpeed = 0;
                  setPlayerState(0);
                  break;
               }

               if (ownControl) {
                  // User carrier: a kick or, without rotateControl and with no kick, a turn toward
                  // the aim comes first.
                  if (tryKick() || !rotateControl && kickType == 0 && turnWithBall(false)) {
                     break;
                  }

                  if (rotateControl) {
                     if (isIdle() && (runToggle || aimDir != -1)) {
                        setPlayerState(rank == 0 ? 142 : 1);
                        runToggle = false;
                     }

                     if (isMoving()) {
                        if (runToggle && ballInReach) {
                           stopBallAtFeet();
                           setPlayerState(rank == 0 ? 140 : 0);
                           runToggle = false;
                        } else if (aimDir != -1 && Game.getTickCount() - lastCmdTime > 1L) {
                           if (kickType == 0) {
                              turnWithBall(false);
                           }
                           lastCmdTime = Game.getTickCount();
                        } else if (aimDir == -1) {
                           setPlayerState(rank == 0 ? 142 : 1);
                        }
                     }

                     stepForward();
                     break;
                  }

                  if (keepRunningControl) {
                     if (ballInReach && aimDir != -1 && isIdle()) {
                        setPlayerState(rank == 0 ? 142 : 1);
                     }

                     if (isMoving() && aimDir == -1) {
                        aimDir = facing;
                     }
                     stepForward();
                     break;
                  }

                  // Default scheme: a held direction keeps him running; without one, after more
                  // than 4 ticks of running the ball is stopped at his feet.
                  if (ballInReach && aimDir != -1) {
                     setPlayerState(rank == 0 ? 142 : 1);
                  } else if (aimDir == -1 && !isIdle() && age > 4 && kickType == 0) {
                     Game.cueStop = false;
                     if (ballInReach) {
                        stopBallAtFeet();
                        setPlayerState(rank == 0 ? 140 : 0);
                     }
                  }

                  stepForward();
                  break;
               }

               // AI carrier: aim along the kick direction when a kick is pending, along the
               // heading while walking, or nowhere once arrived.
               if (kickType != 0 && (isIdle() || isMoving())) {
                  aimDir = kickDirection;
               } else if (!arrived) {
                  aimDir = toDirection(headingAngle);
               } else {
                  aimDir = -1;
               }

               if (rank == 0) {
                  // An AI keeper always lines up a pass to a random forward.
                  preparePass(pickRandomForwardSlot());
               }

               if (turnWithBall(false) || tryKick()) {
                  break;
               }

               if (kickType == 0) {
                  if (!arrived) {
                     setPlayerState(rank == 0 ? 142 : 1);
                  }

                  stepForward();
                  break;
               }

               chaseBall();
               if (carriesBall) {
                  stepForward();
                  break;
               }

               moveForward();
               break;
            }

            moveForward();
            break;

         case 5:
         case 47:
         case 48:
         case 203:
            // Collect states: on tick 1 the ball is put half an octant step ahead of the feet and
            // owned, and on tick 3 the player returns to idle.
            if (age == 1 && !Vehicle.heldByKeeper) {
               Game.ball.posX = posX;
               Game.ball.posY = posY;

               Game.ball.posX += Game.dirOffX[facing] / 2;
               Game.ball.posY += Game.dirOffY[facing] / 2;

               takePossessionTwice();
               Game.ball.onEvent(this, 3);
            }

            if (age == 3) {
               if (rotateControl) {
                 runToggle = true;
               }
               setPlayerState(rank == 0 ? 140 : 0);
            }
            break;

         case 6:
         case 7:
         case 9:
         case 10: {
            // Ground pass states: the ball leaves at age 1 for 6/7 and at age 3 for the side
            // passes 9/10, or at age 1 when the player is not carrying it.
            int kickAge = 3;
            if (action != 9 && action != 10) {
               if (action == 7 || action == 6) {
                  kickAge = 1;
               }
            } else {
               kickAge = 3;
            }

            if (!carriesBall) {
              kickAge = 1;
            }

            // The player drifts toward the ball while the kick animation plays.
            pullTowardBall(ballBearing, 2);

            if (finished) {
               facing = ballBearing;
               holdTicks = 0;
               setPlayerState(rank == 0 ? 140 : 5000);
            }

            if (age == kickAge) {
               int dir = this.kickDirection;
               if (dir == -1) {
                 dir = facing;
               }

               pass((byte) dir);
            }
            break;
         }

         case 13:
         case 14:
         case 15:
         case 16: {
            // Shots leave at age 1 for 13/14 and age 2 for 15/16, or at age 1 without the ball.
            int kickAge = 2;
            if (action == 14 || action == 13) {
              kickAge = 1;
            }

            if (!carriesBall) {
              kickAge = 1;
            }

            pullTowardBall(ballBearing, 2);
            if (age == kickAge) {
               int dir = this.kickDirection;
               if (dir == -1) {
                 dir = facing;
               }
               shoot((byte) dir);
               break;
            }

            if (finished) {
              facing = ballBearing;
              holdTicks = 0;
              setPlayerState(rank == 0 ? 140 : 5000);
              // shotTaken clears so the aim bar may show again, and the marker moves again at
              // barSpeed.
              shotTaken = false;
              barDir = barSpeed;
            }
            break;
         }

         case 19:
         case 20:
         case 21: {
            // Lofted kicks: a carrier in a crossing position crosses, otherwise a lofted pass is
            // played.
            int kickAge = 2;
            if (action == 19) {
              kickAge = 1;
            }

            if (!carriesBall) {
              kickAge = 1;
            }

            pullTowardBall(ballBearing, 2);
            if (age == kickAge) {
               int dir = this.kickDirection;
               if (dir == -1) {
                 dir = facing;
               }

               if (carrierInCrossingPosition()) {
                 crossPass((byte) dir);
                 break;
               }
               loftPass((byte) dir);
               break;
            }

            if (finished) {
              facing = ballBearing;
              holdTicks = 0;
              setPlayerState(rank == 0 ? 140 : 5000);
            }
            break;
         }

         case 24:
         case 49: {
            int kickAge = 1;

            if (finished) {
              facing = targetFacing;
              // On finishing, a volley that was not retreating may end in the fall 5001.
              if (Game.randomRange(0, 2) >= 1 && !retreating) {
                setPlayerState(rank == 0 ? 140 : 5001);
              } else {
                 holdTicks = 0;
                 setPlayerState(rank == 0 ? 140 : 5000);
              }
              shotTaken = false;
              barDir = barSpeed;
              break;
            }

            // More than 3 ticks must have passed since the last kick before the volley is played.
            if (age == kickAge && Vehicle.ticksSinceKick > 3) {
              int dir;
              // A CPU volley goes toward octant 4 from below y 300 units and 0 from above, with a
              // supporter or random forward as receiver.
              if (team.controlledBy == 0) {
                dir = this.kickDirection;
              } else {
                 dir = posY >> 8 < 300 ? 4 : 0;
                 receiverIndex = findSupporterSlot();
                 if (receiverIndex == -1) {
                   receiverIndex = pickRandomForwardSlot();
                 }
              }
              if (dir == -1) {
                dir = facing;
              }

              // Kick type 2 came from a pass key and becomes a throw; the other volley form is a
              // shot.
              if (kickType == 2) {
                 throwBall((byte) dir);
                 break;
              }
              shoot((byte) dir);
            }
            break;
         }

         case 27:
         case 28:
         case 204:
         case 205: {
            int turn;
            int stepsAfter;
            // 27 and 204 turn by -1 and continue from animation cell 3; 28 and 205 turn by +1 and
            // continue from cell 7.
            if (action == 27 || action == 204) {
              turn = -1;
              stepsAfter = 3;
            } else {
              turn = 1;
              stepsAfter = 7;
            }

            // On tick 1 the ball gets event 5 and pendingFlag marks the turn in progress.
            if (age == 1) {
              pendingFlag = true;
              Game.ball.onEvent(this, 5);
            } else if (age <= 3) {
              facing = Game.wrapIndex(facing + turn, 8);
            }

            // The run resumes in 61 (142 for keepers) at the chosen cell.
            if (finished) {
              pendingFlag = false;
              setPlayerState(rank == 0 ? 142 : 61);
              animCell = stepsAfter;
              nextFrame(false);
            }
            break;
         }

         case 29:
         case 30:
         case 206:
         case 207: {
            // back is the octant opposite facing; turnWithBall set facing opposite the target, so
            // back is the target.
            int back = Game.wrapIndex(facing + 4, 8);

            if (age == 1) {
              Game.ball.onEvent(this, 5);
            }

            // The reversed facing is kept until the ball's octant matches back or the animation
            // ends.
            if (ballBearing != back && !finished) {
              break;
            }

            facing = back;
            setPlayerState(rank == 0 ? 142 : 1);
            break;
         }

         case 34:
            // A tackle only takes effect while the ball is near and no keeper holds it. It works on a
            // loose ball or an opponent carrier, never a teammate.
            if (age >= 1 && ballClose && !Vehicle.heldByKeeper) {
               boolean foul = false;

               // Against an opponent carrier the tackle may foul, and the carrier goes down: a
               // keeper to 140, others to 5001 or, less often, 5002.
               if (Vehicle.ballOwner != null && Vehicle.ballOwner.team != team) {
                 // In open play there is a 1-in-4 chance of a foul when the tackle comes
                 // from the side or behind.
                 if (Game.playMode == 4 && Game.randomRange(0, 4) == 3
                       && !Game.isThreeToFiveApart(facing, Vehicle.ballOwner.facing)) {
                    foul = true;
                 }

                 if (Vehicle.ballOwner.isIdle() || Vehicle.ballOwner.isMoving()) {
                    Vehicle.ballOwner.setPlayerState(Vehicle.ballOwner.rank == 0 ? 140
                          : Game.randomRange(0, 10) < 8 ? 5001 : 5002);
                 }

                 resetBar();
               }

               // Winning the ball: possession passes to this player only long enough to knock it
               // along facing at 1536, after which it is loose in ball state 6.
               if (Vehicle.ballOwner == null || Vehicle.ballOwner != null && Vehicle.ballOwner.team != team) {
                 Vehicle.ticksSinceKick = 0;
                 takePossession();
                 ball.setVelocity(this, facing, 1536, false);
                 release();
                 ball.setBallState(6);

                 // A foul gives the opponent a free kick at this player's spot.
                 if (foul) {
                   Game.instance.offside = false;
                   Game.playSoundChecked(12);
                   Game.instance.awardFreeKick(opponentTeam.side, posX, posY, ballInOwnPenaltyArea());
                 }

                 // The tackler keeps running and chasing.
                 setPlayerState(1);
                 autoChase = true;
                 chasing = true;
               }
            }

            // A tackle that ends leaves the player in 5000 with 8 hold ticks.
            if (finished) {
              holdTicks = 8;
              setPlayerState(rank == 0 ? 140 : 5000);
            }
            break;

         case 54:
            if (age == 1) {
              Game.playSoundChecked(5);
            }

            // The slide moves half an octant step per tick.
            posX += Game.dirOffX[facing] >> 1;
            posY += Game.dirOffY[facing] >> 1;

            if (ballClose && !Vehicle.heldByKeeper) {
               boolean foul = false;

               if (Vehicle.ballOwner != null && Vehicle.ballOwner.team != team) {
                  // The carrier goes into the fall 5002 (140 for a keeper).
                  Vehicle.ballOwner.setPlayerState(Vehicle.ballOwner.rank == 0 ? 140 : 5002);

                  // A foul is called 1 time in 4 from the side and 3 times in 4 from the front.
                  if (Game.playMode == 4
                     && (!Game.isThreeToFiveApart(facing, Vehicle.ballOwner.facing) && Game.randomRange(0, 4) == 3
                        || Game.isThreeToFiveApart(facing, Vehicle.ballOwner.facing)
                           && Game.randomRange(0, 4) != 3)) {
                     foul = true;
                  }
               }

               if (Vehicle.ballOwner == null || Vehicle.ballOwner != null && Vehicle.ballOwner.team != team) {
                  Vehicle.ticksSinceKick = 0;
                  takePossession();
                  // The ball is knocked on at 2048, faster than after a standing tackle.
                  ball.setVelocity(this, facing, 2048, false);
                  release();
                  ball.setBallState(6);

                  if (foul) {
                    Game.instance.offside = false;
                    Game.playSoundChecked(12);
                    Game.instance.awardFreeKick(opponentTeam.side, posX, posY, ballInOwnPenaltyArea());
                  }

                  holdTicks = 0;
                  setPlayerState(rank == 0 ? 140 : 5000);
                  autoChase = true;
               }
            }

            if (finished) {
              holdTicks = 5;
              setPlayerState(rank == 0 ? 140 : 5000);
            }
            break;

         case 57:
            if (finished) {
              facing = ballBearing;
              holdTicks = 10;
              setPlayerState(rank == 0 ? 140 : 5000);
              shotTaken = false;
            }

            // The ball is held for the throw for the first ticks (age below 2) and thrown at age
            // 2.
            if (age < 2) {
              Game.instance.holdBallForThrowIn();
              break;
            }

            if (age == 2) {
               // The throw goes toward octant 4 from the half below y 300 units and toward 0 from
               // the other; a CPU thrower takes Game.throwInReceiver as receiver.
               int dir = posY >> 8 < 300 ? 4 : 0;
               if (team.controlledBy != 0) {
                  receiverIndex = Game.throwInReceiver.slot;
               }

               Game.throwInReceiver = null;
               throwBall((byte) dir);
            }
            break;

         case 59:
         case 60: {
            // Short turn: one octant on tick 1, then steps along facing at 0x300; when it
            // finishes, running resumes at cell 7 after 59 or cell 3 after 60.
            if (age == 1) {
               Game.ball.onEvent(this, 5);

               if (action == 59) {
                 facing = Game.wrapIndex(facing - 1, 8);
               } else {
                 facing = Game.wrapIndex(facing + 1, 8);
               }
            }

            runSpeed = 0x300;
            int angleIdx = angleOf(facing);
            posX += Game.cosTable[angleIdx] * runSpeed >> 8;
            posY += Game.sinTable[angleIdx] * runSpeed >> 8;

            if (finished) {
               setPlayerState(61);
               if (action == 59) {
                  animCell = 7;
               } else {
                 animCell = 3;
               }

               nextFrame(false);
            }
            break;
         }

         case 61:
           // 61 is a one-tick link that pulls toward the ball and then becomes the run 1.
           pullTowardBall(facing, 2);

           if (age >= 1) {
              setPlayerState(1);
           }
           break;

         case 62:
           // 62 walks at 0x200 and 63 at 0x400.
           runSpeed = 0x200;
           moveForward();
           break;

         case 63:
           runSpeed = 0x400;
           moveForward();
           break;

         case 143:
         case 150:
            // Keeper catch states: the catch on the first tick, holdBall when the animation ends.
            if (age == 0) {
              ((PlayerAi) this).catchBall();
            }

            if (finished) {
              ((PlayerAi) this).holdBall();
            }
            break;

         case 144:
         case 145:
         case 146: {
            if (Vehicle.ballOwner == null && !carriesBall) {
               // The keeper's x lies between the ball and predicted point 0, so the ball crosses
               // his line.
               boolean between = ball.posX >= posX && posX >= Vehicle.trail[0]
                     || ball.posX <= posX && posX <= Vehicle.trail[0];

               // Reach is 15 units on the dive's y side. The ball's y must lie from 4 units on the
               // other side to 15 units on the dive side; with moveY 0 it must be within 4 units
               // either way.
               int reach = 3840 * Game.signOf(((PlayerAi) this).moveY);
               // Height limit: at most 12 units up, or for 146 from 16 units above the keeper to 6
               // below.
               boolean heightOk = ball.posZ > -0xc00;
               if (action == 146) {
                  heightOk = ball.posZ >= posZ - 4096
                        && ball.posZ <= posZ + 0x600;
               }

               // The keeper parries a fast ball 8 times in 10 and otherwise catches it.
               if (heightOk && (ball.posY <= posY + 1024 && ball.posY >= posY + reach
                     || ball.posY >= posY - 1024 && ball.posY <= posY + reach)
                     && between && !carriesBall && Vehicle.ticksSinceKick > 1) {
                  if (Vehicle.ballSpeed >= 4096 && Game.randomRange(0, 10) <= 7) {
                    ((PlayerAi) this).parryBall();
                  } else {
                    ((PlayerAi) this).catchBall();
                  }
               }
            } else if (Vehicle.ballOwner != null && !carriesBall && ballDistance <= 16) {
              ((PlayerAi) this).catchBall();
            }

            // The dive moves by moveX/moveY for 3 ticks, 5 for 146, and 2 once someone owns the
            // ball.
            int moveTicks = 3;
            if (action == 146) {
              moveTicks = 5;
            }
            if (Vehicle.ballOwner != null) {
              moveTicks = 2;
            }

            if (age < moveTicks) {
               posX += ((PlayerAi) this).moveX;
               posY += ((PlayerAi) this).moveY;
               // x stays within the pitch end at the keeper's own goal.
               if (team.flipped && posX < 0) {
                  posX = 0;
               }

               if (!team.flipped && posX > 266240) {
                  posX = 266240;
               }
            }

            if (finished) {
               ((PlayerAi) this).moveX = 0;
               ((PlayerAi) this).moveY = 0;

               if (carriesBall) {
                 setPlayerState(147);
                 break;
               }
               setPlayerState(148);
            }
            break;
         }

         case 147:
            if (finished) {
              ((PlayerAi) this).holdBall();
            }
            break;

         case 148:
            stopAnimation(false);
            // After the animation the keeper stays down until age passes 15 ticks at difficulty 0,
            // 11 at 1 and 7 at 2.
            if (finished && age > 15 - Game.instance.difficultyLevel * 4) {
              ((PlayerAi) this).idle();
            }
            break;

         case 149:
         case 152:
            // Distribution: 152 lofts to a random midfielder on tick 1, 149 lofts to a random
            // defender on tick 3.
            if (age == (action == 152 ? 1 : 3)) {
               if (action == 152) {
                  receiverIndex = pickRandomMidfielderSlot();
               } else {
                  receiverIndex = pickRandomDefenderSlot();
               }

               loftPass((byte) facing);
               Vehicle.heldByKeeper = false;
            }

            if (finished) {
              ((PlayerAi) this).mirror(2);
              ((PlayerAi) this).idle();
            }
            break;

         case 154: {
            boolean between = ball.posX >= posX && posX >= Vehicle.trail[0]
                  || ball.posX <= posX && posX <= Vehicle.trail[0];

            // The ball is parried when it is loose, crossing the keeper's line and lower than
            // keeperReachHeight at point 0; its x is put on the keeper first.
            if (Vehicle.ballOwner == null && !carriesBall && between && Vehicle.trail[2] > -keeperReachHeight << 8) {
               ball.posX = posX;
               ((PlayerAi) this).parryBall();
            }

            if (finished) {
              setPlayerState(148);
            }
            break;
         }

         case 201:
         case 202:
            stopAnimation(false);
            // The keeper kicks on tick 1, after which heldByKeeper is cleared.
            if (age == 1) {
               if (team.controlledBy == 0) {
                  // rank is set to 2 only for the pass call, so pickReceiver runs its field-player
                  // receiver search; it is restored to 0 right after.
                  rank = 2;

                  if (action == 202) {
                    loftPass(Game.playMode == 4 ? (byte) facing : (byte) this.kickDirection);
                  } else {
                    pass(Game.playMode == 4 ? (byte) facing : (byte) this.kickDirection);
                  }

                  rank = 0;
               } else if (action == 202) {
                  receiverIndex = pickRandomMidfielderSlot();
                  loftPass((byte) facing);
               } else {
                  receiverIndex = pickRandomDefenderSlot();
                  pass((byte) facing);
               }

               Vehicle.heldByKeeper = false;
            }

            if (finished) {
              setPlayerState(140);
              ((PlayerAi) this).keeperState = 0;
            }
            break;

         case 5000:
            // Stays down while age is at most holdTicks divided by difficulty plus one, and for a
            // user player at most 6 ticks; holdTicks 10 at difficulty 1 gives 5.
            if (age <= holdTicks / (Game.instance.difficultyLevel + 1) && (!ownControl || age <= 6)) {
               break;
            }

            setPlayerState(0);
            break;

         case 5001:
            // The drift per tick is dirOff * runSpeed >> 12.
            posX += Game.dirOffX[facing] * runSpeed >> 3 >> 9;
            posY += Game.dirOffY[facing] * runSpeed >> 3 >> 9;

            if (finished) {
              holdTicks = 3;
              setPlayerState(rank == 0 ? 140 : 5000);
            }
            break;

         case 5002:
            // 5002 drifts only for its first 6 ticks; when it finishes it leads into 5000 with 10
            // hold ticks, while 5001 leads in with 3.
            if (age < 6) {
               posX += Game.dirOffX[facing] * runSpeed >> 3 >> 9;
               posY += Game.dirOffY[facing] * runSpeed >> 3 >> 9;
            }

            if (finished) {
              holdTicks = 10;
              setPlayerState(rank == 0 ? 140 : 5000);
            }
            break;

         default:
            break;
      }
   }

   /** Stops and faces the ball when the opponent carrier's path leads onto this soldier */
   void waitToIntercept() {
      if (Vehicle.heldByKeeper && rank != 0) {
         return;
      } else if (Game.playMode != 4) {
         return;
      }

      if (Vehicle.ballOwner != null && Vehicle.ballOwner.team != team) {
         // When trail point 3 is within 12 units, or the octants to points 1 and 2 pass
         // isThreeToFiveApart and the ball's y is above -10 units, the player stops, faces the
         // ball and arms interceptPending.
         boolean aligned = Game.isThreeToFiveApart(bearingToPoint(1), bearingToPoint(2));
         if (distToPoint(3) <= 12 || aligned && ball.posY >> 8 > -10) {
            facing = ballBearing;
            setPlayerState(0);
            interceptPending = true;
         }
         return;
      }
   }

   /** Tackles the ball when it is close in front */
   boolean tryTackle() {
      if (Vehicle.heldByKeeper && rank != 0) {
         return false;
      } else if (Game.playMode != 4) {
         return false;
      } else if (Vehicle.ballOwner != null && team.controlledBy == 1) {
         // A CPU team does not tackle a carried ball here.
         return false;
      } else if (Vehicle.ticksSinceKick < 5 - Game.instance.difficultyLevel) {
         return false;
      }

      // For example a clamped stat 8 gives reachBonus 2: a user team reaches (8+2)/2 = 5 units, a
      // CPU team at difficulty 1 reaches 10/2 + 1 = 6.
      int reachBonus = Game.clampIndex(lineupAttributes[team.side][slot][4]) - 6;

      // The ball must be outside the facing octant both ways, yet within a reach that shrinks for
      // a CPU team and grows with difficulty.
      boolean close = !Game.isThreeToFiveApart(ballBearing, facing) && !Game.isThreeToFiveApart(facing, ballBearing)
            && ballDistance <= (8 + reachBonus) / (team.controlledBy == 1 ? 3 - Game.instance.difficultyLevel : 2) + (team.controlledBy == 1 ? Game.instance.difficultyLevel : 0)
            && ball.posZ - posZ > -0xa00;

      // Possession kind 0 prevents the tackle, as does being the receiver or facing a carrier of
      // the same control kind.
      if (close && ball.getPossessionKind() != 0 && this != receiver
            && (Vehicle.ballOwner == null || Vehicle.ballOwner.team.controlledBy != team.controlledBy)) {
         // Facing the ball already, he takes it and steps on; otherwise he faces it, starts
         // running and takes it.
         if (facing == ballBearing) {
            if (Vehicle.ballOwner != null) {
               Vehicle.ballOwner.setPlayerState(Vehicle.ballOwner.rank == 0 ? 140 : 5001);
               resetBar();
            }
            takePossessionTwice();
            stepForward();
            return true;
         }

         if (Vehicle.ballOwner != null) {
            Vehicle.ballOwner.setPlayerState(Vehicle.ballOwner.rank == 0 ? 140 : 5001);
            resetBar();
         }

         facing = ballBearing;
         setPlayerState(rank == 0 ? 142 : 1);
         takePossessionTwice();
         stepForward();
         return true;
      }

      return false;
   }

   /** Number of defenders currently pressing the ball */
   byte countPressingPlayers() {
     // roleCounts[12..14] count pressing players for ranks 1-3 (see addPressingPlayer and removePressingPlayer).
     return (byte) (Team.roleCounts[14] + Team.roleCounts[13] + Team.roleCounts[12]);
   }

   /** Team AI: picks and runs the positional behavior in behaviorState */
   void runBehavior() {
      // While the opposing keeper holds the ball, everyone falls back to formation behavior 2.
      if (Vehicle.heldByKeeper && Vehicle.ballOwner != null && Vehicle.ballOwner.team == opponentTeam
            && Game.playMode == 4) {
        behaviorState = 2;
        moveToFormationSpot(behaviorState);
        return;
      }

      if (Vehicle.ballOwner != null && Vehicle.ballOwner.rank == 0
            && Vehicle.ballOwner.team == team && Game.playMode == 4) {
        // With this team's keeper holding the ball in open play, everyone goes to the attacking
        // formation spot (behavior 1).
        behaviorState = 1;
        moveToFormationSpot(behaviorState);
        return;
      }

      boolean isBack = rank == 3;

      // pressLimit is 40, 24 or 8 ticks for difficulty 0, 1 or 2. It is compared against how long
      // the opponent has held the ball.
      int pressLimit = 40 - (Game.instance.difficultyLevel << 4);

      // Team.roleCounts counts how many players hold each role, so roles are shared out. Every
      // entry increment here is paired with a decrement on leaving the role (or in
      // releaseAttackingRole/releaseDefendingRole).
      switch (behaviorState) {
      // 0 dispatches: attack (1) when in possession, defend (2) otherwise.
      case 0:
        arrived = true;
        if (team.inPossession) {
          behaviorState = 1;
          break;
        }
        behaviorState = 2;
        break;

      case 1:
         // The throw-in receiver runs down the wing at a random offset of -20 to 20 units around
         // the ball.
         if (Game.playMode != 4 && this == Game.throwInReceiver) {
           runDownWing(Game.randomRange(0, 40) - 20, 1);
           break;
         }

         if (ball.getPossessionKind() == 0 && chasing) {
           chaseBall();
           break;
         }

         // The new carrier switches to the own-half dribble (11).
         if (carriesBall) {
           behaviorState = 11;
           break;
         }

         switch (rank) {
         case 1:
            // Only one player at a time may take the wing run (roleCounts[10]).
            if (Team.roleCounts[10] == 0 && ballInOwnHalf() && isFullBack() && ballOnSameWing()) {
               behaviorState = 9;
               frameCounter = 0;
               Team.roleCounts[10]++;
               break;
            }
            moveToFormationSpot(behaviorState);
            break;
         case 2:
            // The run toward the box (4) is allowed for one rank-2 player (roleCounts[1]); forwards allow
            // two (roleCounts[2]).
            if (ballDistanceToGoal() < 370 && Team.roleCounts[1] < 1) {
               behaviorState = 4;
               waitTicks = 0;
               Team.roleCounts[1]++;
               break;
            }
            // A central midfielder ahead of his attacking spot supports the carrier (7), one at a
            // time through roleCounts[6].
            if (!isWideMidfielder() && isAheadOfAttackingSpot() && Team.roleCounts[6] < 1) {
               behaviorState = 7;
               frameCounter = 0;
               Team.roleCounts[6]++;
               break;
            }
            // A wide midfielder on the ball's wing in the attacking half runs down the wing (9)
            // while no cross is on.
            if (isWideMidfielder() && isAheadOfAttackingSpot() && !ballInOwnHalf() && ballOnSameWing() && !carrierInCrossingPosition()) {
               behaviorState = 9;
               frameCounter = 0;
               Team.roleCounts[10]++;
               break;
            }
            blockedAhead = false;
            moveToFormationSpot(behaviorState);
            // moveToFormationSpot sets blockedAhead when the carrier is heading straight at this soldier. The
            // player then side-steps via behavior 10.
            if (blockedAhead) {
               repeats = 0;
               behaviorState = 10;
            }
            break;
         case 3:
            // Forwards within 340 units of goal (measured from the ball) join the box run, or,
            // ahead of the spot and outside the own half, support the carrier (7) through
            // roleCounts[7].
            if (ballDistanceToGoal() < 340 && Team.roleCounts[2] < 2) {
               behaviorState = 4;
               waitTicks = 0;
               Team.roleCounts[2]++;
               break;
            }
            if (isAheadOfAttackingSpot() && Team.roleCounts[7] < 1 && !ballInOwnHalf()) {
               behaviorState = 7;
               frameCounter = 0;
               Team.roleCounts[7]++;
               break;
            }
            blockedAhead = false;
            moveToFormationSpot(behaviorState);
            if (blockedAhead) {
               repeats = 0;
               behaviorState = 10;
            }
            break;
         default:
            break;
         }
         break;

      case 2:
         // At set pieces, players outside the wall mark an opponent running into their zone or
         // hold their formation spot.
         if (Game.playMode != 4) {
            if (Game.playMode != 9 && Game.nextPlayMode != 9
                  || this != Game.thirdWallPlayer && this != Game.secondWallPlayer && this != Game.firstWallPlayer) {
               if (findOpponentRunnerInZone() != 0 && !isBack && rank != 3) {
                  behaviorState = 17;
                  break;
               }
               moveToFormationSpot(behaviorState);
            }
            break;
         }

         // User team defending: the chaser chases; a player goal-side of the ball blocks its path
         // (18) while no one else does; otherwise he presses, marks or holds shape.
         if (team.controlledBy == 0) {
            if (chasing) {
               chaseBall();
               break;
            }

            if (isGoalSideOfBall() && (ballInOwnThird() && Team.roleCounts[15] < 1
                  || !ballInOwnThird() && Team.roleCounts[15] < 1)) {
               Team.roleCounts[15]++;
               stepCount = 0;
               behaviorState = 18;
               break;
            }

            // The press branch below is reached when the ball is in the zone or he is chasing, and
            // countPressingPlayers is below 1 in the own third or below 0 elsewhere.
            if (!ballInZone && !chasing || (!ballInOwnThird() || countPressingPlayers() >= 1) && (ballInOwnThird() || countPressingPlayers() >= 0)) {
               // When the opponent carrier has held the ball longer than pressLimit and no one
               // presses, the chaser starts pressing.
               if (chasing && countPressingPlayers() == 0 && Vehicle.ballOwner != null && Vehicle.ballOwner.possessionTicks > pressLimit) {
                  behaviorState = 15;
                  addPressingPlayer();
                  break;
               }

               if (findOpponentRunnerInZone() != 0 && !isBack) {
                  behaviorState = 17;
                  break;
               }

               moveToFormationSpot(behaviorState);
               break;
            }

            behaviorState = 15;
            addPressingPlayer();
            break;
         }

         // CPU team: with possession kind other than 0 and 2, or when not chasing, the same logic
         // as the user team runs; otherwise a chasing CPU player goes straight for the ball.
         if (ball.getPossessionKind() != 0 && ball.getPossessionKind() != 2 || !chasing) {
            if (isGoalSideOfBall() && (ballInOwnThird() && Team.roleCounts[15] < 1
                  || !ballInOwnThird() && Team.roleCounts[15] < 1)) {
               Team.roleCounts[15]++;
               stepCount = 0;
               behaviorState = 18;
               break;
            }

            if (!ballInZone && !chasing || (!ballInOwnThird() || countPressingPlayers() >= 1) && (ballInOwnThird() || countPressingPlayers() >= 0)) {
               if (chasing && countPressingPlayers() == 0 && Vehicle.ballOwner != null && Vehicle.ballOwner.possessionTicks > pressLimit) {
                  behaviorState = 15;
                  addPressingPlayer();
                  break;
               }

               if (findOpponentRunnerInZone() != 0 && !isBack) {
                  behaviorState = 17;
                  break;
               }

               moveToFormationSpot(behaviorState);
               break;
            }

            behaviorState = 15;
            addPressingPlayer();
            break;
         }

         chaseBall();
         break;

      case 4:
         // Leaving the run decrements the counter that matches the rank used on entry: rank 2 uses
         // roleCounts[1], others roleCounts[2].
         if (ball.getPossessionKind() == 0 && chasing || carriesBall || ballDistanceToGoal() > 370) {
            behaviorState = 0;
            if (rank == 2) {
               Team.roleCounts[1]--;
               break;
            }
            Team.roleCounts[2]--;
            break;
         }

         // When roleCounts[11] is free and no cross is on, a rank-3 player waits wide on the
         // opponents' last line (6).
         if (isBack && Team.roleCounts[11] == 0 && waitTicks == 0 && !carrierInCrossingPosition()) {
            waitTicks = 0;
            behaviorState = 6;
            Team.roleCounts[11]++;
            break;
         }

         // Up to two players switch to waiting for a cross (5).
         if (carrierInCrossingPosition() && Team.roleCounts[9] < 2) {
            waitTicks = 0;
            behaviorState = 5;
            Team.roleCounts[9]++;
            break;
         }

         runTowardBox(4);
         break;

      case 5:
         if (ball.getPossessionKind() == 0 && chasing || carriesBall || !carrierInCrossingPosition()) {
            behaviorState = 4;
            waitTicks = 0;
            Team.roleCounts[9]--;
            break;
         }

         waitForCross(5);
         break;

      case 6:
         if (ball.getPossessionKind() == 0 && chasing || carriesBall) {
            behaviorState = 4;
            Team.roleCounts[11]--;
            waitTicks = 0;
            break;
         }

         // When the carrier reaches a crossing position, the wide waiter switches to the cross
         // wait if a place is free, else back to the box run.
         if (carrierInCrossingPosition()) {
            waitTicks = 0;
            Team.roleCounts[11]--;
            if (Team.roleCounts[9] < 2) {
               Team.roleCounts[9]++;
               behaviorState = 5;
               break;
            }
            behaviorState = 4;
            break;
         }

         stayWideOnLastLine(6);
         break;

      case 7:
         if (ball.getPossessionKind() == 0 && chasing || carriesBall || !isAheadOfAttackingSpot()) {
            behaviorState = 11;
            // rank 2 maps to roleCounts[6] and rank 3 to roleCounts[7], the same entries
            // incremented on entry.
            Team.roleCounts[5 + (rank - 1)]--;
            break;
         }

         // Rank 2 supports 80 units behind the ball in the attacking quarter and 70 ahead
         // elsewhere; rank 3 goes 60 or 100 ahead.
         if (rank == 2) {
            if (ballInAttackingQuarter()) {
               supportCarrier(-80, 7);
               break;
            }
            supportCarrier(70, 7);
            break;
         }

         if (rank == 3) {
            // One rank-3 supporter switches to the deep cross wait (8).
            if (carrierInCrossingPosition() && Team.roleCounts[8] < 1) {
               frameCounter = 0;
               behaviorState = 8;
               Team.roleCounts[8]++;
               break;
            }
            if (ballInAttackingQuarter()) {
               supportCarrier(60, 7);
               break;
            }
            supportCarrier(100, 7);
         }
         break;

      case 8:
         if (ball.getPossessionKind() == 0 && chasing || carriesBall || !carrierInCrossingPosition()) {
            behaviorState = 7;
            Team.roleCounts[8]--;
            frameCounter = 0;
            break;
         }

         waitForCrossDeep(8);
         break;

      case 9:
         // The wing run ends when the ball changes wing or a cross is on.
         if (ball.getPossessionKind() == 0 && chasing || carriesBall || !ballOnSameWing() || carrierInCrossingPosition()) {
            Team.roleCounts[10]--;
            behaviorState = 0;
            break;
         }

         // While a wide waiter exists the wing runner stays 40 units behind the ball; otherwise 20
         // to 85 units ahead.
         if (Team.roleCounts[11] > 0) {
            runDownWing(-40, 9);
            break;
         }

         runDownWing(Game.randomRange(20, 85), 9);
         break;

      case 10:
         // The free spot is drawn only while repeats is 0.
         if (repeats == 0) {
            pickFreeSpot();
            spotX = freeSpotX;
            spotY = freeSpotY;
            repeats++;
         }

         // Behavior 10 walks to a random free spot picked once by pickFreeSpot.
         steerTo(spotX, spotY, false, 20, false, 10);

         if (!arrived && repeats <= 1) {
           break;
         }

         behaviorState = 0;
         break;

      case 11:
         Game.randomRange(0, 10);

         // A carrier past halfway switches to the attacking-half dribble (12).
         if (!ballInOwnHalf()) {
            behaviorState = 12;
            break;
         }

         if (!carriesBall) {
            behaviorState = 0;
            break;
         }

         if (tryPassUnderPressure()) {
            break;
         }

         // After 12 ticks on the ball with an opponent just ahead, the carrier makes a random
         // pass.
         if (possessionTicks > 12 && opponentAhead()) {
            prepareRandomPass();
            break;
         }

         dribbleTowardGoal(11);
         break;

      case 12:
         if (!carriesBall) {
            behaviorState = 0;
            break;
         }

         if (ballInOwnHalf()) {
            behaviorState = 11;
            break;
         }

         // A wide carrier in the attacking half may take the wing run to the corner (13).
         if (isWideInAttackingHalf() && Game.randomRange(0, 10) < 5) {
            stage = 0;
            behaviorState = 13;
            break;
         }

         if (tryShot() || tryPassUnderPressure()) {
            break;
         }

         // The possession threshold for a random pass is rerolled each tick between 0 and 30.
         if (possessionTicks > Game.randomRange(0, 30) && opponentAhead()) {
            prepareRandomPass();
            break;
         }

         dribbleTowardGoal(12);
         break;

      case 13:
         goalDistance();
         if (!carriesBall) {
            behaviorState = 11;
            break;
         }

         if (!isWideInAttackingHalf() && possessionTicks > Game.randomRange(0, 30)) {
            behaviorState = 12;
            break;
         }

         if (stage == 0) {
            // Target x is near the goal line attacked: 50-100 units in, or 950-1000 units for a flipped
            // team. Target y is near the touchline on this soldier's side.
            spotX = team.flipped ? Game.randomRange(95, 100) * 10 << 8 : Game.randomRange(5, 10) * 10 << 8;
            spotY = posY > 76800 ? 140800 : 12800;
            stage++;
         } else if (arrived) {
            if (Game.randomRange(0, 2) != 0) {
              chosenReceiver = findBoxRunnerSlot();
            } else {
              chosenReceiver = findCrossTargetSlot();
            }

            preparePass(chosenReceiver);
            break;
         }

         if (tryShot() || tryPassUnderPressure()) {
            break;
         }

         // In the corner he passes to the cross target if that teammate is in the box, or in
         // shooting range on a high roll.
         if (inAttackingCorner()) {
            chosenReceiver = findCrossTargetSlot();
            if (team.players[chosenReceiver].inAttackingPenaltyArea()
                  || team.players[chosenReceiver].inShootingRange() && Game.randomRange(0, 5) > 2) {
               preparePass(chosenReceiver);
               break;
            }
         }

         steerTo(spotX, spotY, true, 2, false, 13);
         break;

      case 15:
         // Pressing continues while possession kind is not 0, he does not carry, and the ball is
         // in his zone, he is chasing or no one presses: a non-chaser in the opponent half covers,
         // otherwise he closes in.
         if (ball.getPossessionKind() != 0 && !carriesBall && (ballInZone || chasing || countPressingPlayers() <= 0)) {
            if (!ballInOwnHalf() && !chasing) {
               coverBall(15);
               break;
            }

            closeIn(15);
            break;
         }

         possessionTicks = 0;
         behaviorState = 0;
         removePressingPlayer();
         break;

      case 17:
         // Marking lasts while an opponent carries; a rank-2 marker goes back to defending (2)
         // when the ball is in his zone or he chases and no rank-2 player presses.
         if (Vehicle.ballOwner != null && !carriesBall) {
            if (rank == 2) {
               if (!ballInZone && !chasing || Team.roleCounts[13] != 0) {
                  byte threat = findOpponentRunnerInZone();
                  if (threat != 0) {
                    markPlayer(threat, 17);
                    break;
                  }
                  behaviorState = 0;
                  break;
               }
               behaviorState = 2;
               break;
            }

            if (rank == 1) {
               if (!ballInZone && !chasing || Team.roleCounts[12] != 0) {
                  byte threat = findOpponentRunnerInZone();
                  if (threat != 0) {
                    markPlayer(threat, 17);
                    break;
                  }

                  byte loose = findOpponentInZone();
                  if (loose != 0) {
                    markPlayer(loose, 17);
                    break;
                  }
                  behaviorState = 0;
                  break;
               }
               behaviorState = 2;
            }
            break;
         }

         possessionTicks = 0;
         behaviorState = 11;
         break;

      case 18:
         stepCount++;
         // Blocking the ball's path continues while the opponent holds the ball and this soldier stays
         // behind it in its zone.
         if (Vehicle.ballOwner != null && !carriesBall && isGoalSideOfBall()) {
            // Arrived, with the carrier over pressLimit and no one pressing: switch from blocking
            // to pressing.
            if (arrived && Vehicle.ballOwner != null && Vehicle.ballOwner.possessionTicks > pressLimit && countPressingPlayers() == 0) {
               Team.roleCounts[15]--;
               behaviorState = 15;
               addPressingPlayer();
               break;
            }

            blockBallPath(18);
            break;
         }

         Team.roleCounts[15]--;
         possessionTicks = 0;
         behaviorState = 0;
         break;

      case 19:
         // pause between two moves
         arrived = true;
         detouring = false;
         // A pause ends at once when the possession kind is 0 outside the set-piece modes.
         if (ball.getPossessionKind() == 0 && Game.playMode != 33 && Game.playMode != 34
               && Game.playMode != 36 && Game.playMode != 35 && Game.playMode != 1
               && Game.playMode != 11 && (Game.playMode != 101 || Game.fadeCounter > Game.fadeInFrames)) {
            behaviorState = 0;
            break;
         }

         waitToIntercept();
         if (tryTackle()) {
            break;
         }

         // Behaviors 11 and 13 resume without pausing.
         if (nextBehaviorState != 11 && nextBehaviorState != 13) {
            // The pause lasts until pauseTicks passes pauseLength. Then the saved next behavior
            // resumes.
            if (nextBehaviorState != 22 && nextBehaviorState != 17 || pauseTicks != 2) {
               if (pauseTicks++ >= 0) {
                  if (Game.playMode != 33 || Game.lastCutScene == 33 && Game.playMode == 101
                        && Game.fadeCounter > Game.fadeInFrames) {
                     facing = ballBearing;
                  }
                  setPlayerState(rank == 0 ? 140 : 0);
               }

               if (pauseTicks > pauseLength) {
                  pauseTicks = 0;
                  behaviorState = nextBehaviorState;
               }
               break;
            }

            behaviorState = nextBehaviorState;
            break;
         }

         behaviorState = nextBehaviorState;
         break;

      case 22: {
         int farLimit = 40;

         if (rank != 3) {
            farLimit = 36;
         }

         if (Vehicle.ballOwner != null && !carriesBall && (ballInZone || chasing || countPressingPlayers() <= 0)) {
            if (ballDistanceScaled > farLimit << 8) {
               behaviorState = 15;
               break;
            }

            jockeyCarrier(22);
            break;
         }

         behaviorState = 0;
         removePressingPlayer();
         break;
      }

      case 23: {
         int limit = 40;
         if (rank == 1) {
           limit = 50;
         }

         if (Vehicle.ballOwner != null && !carriesBall && (ballInZone || chasing || countPressingPlayers() <= 0)) {
            if (ballDistanceScaled > limit << 8) {
              behaviorState = 15;
              break;
            }

            runAtBall(23);
            break;
         }

         behaviorState = 11;
         removePressingPlayer();
         break;
      }

      case 40: {
         // walking to a target point
         if (ball.getPossessionKind() == 0 && chasing && Game.playMode != 33
               && Game.playMode != 34 && Game.playMode != 36 && Game.playMode != 35
               && Game.playMode != 1 && Game.playMode != 11
               && (Game.playMode != 101 || Game.fadeCounter > Game.fadeInFrames)) {
            releaseAttackingRole();
            releaseDefendingRole();
            behaviorState = 0;
            break;
         }

         if (Game.playMode == 4 || Game.instance.isSetPieceState()) {
           // Off-pitch check in whole units: the walk stops when the player is outside x 30 to
           // 1010 or y 20 to 580.
           int cellX = posX >> 8;
           int cellY = posY >> 8;

            if (cellX < 30 || cellX > 1010 || cellY < 20 || cellY > 580) {
              releaseAttackingRole();
              releaseDefendingRole();
              behaviorState = 0;
              setPlayerState(rank == 0 ? 140 : 0);
              break;
            }
         }

         int dir = toDirection(headingAngle);
         // If the walking octant is blocked by the opponent carrier, the soldier starts pressing
         // instead.
         if (blocked[dir] && Game.playMode == 4 && nextBehaviorState != 15) {
           releaseDefendingRole();
           behaviorState = 15;
           addPressingPlayer();
           break;
         }

         int remaining;
         // Arrival: within 6 units (10 for a keeper) of the target or detour point, or, for the
         // target, when the next step would take him farther away.
         if (!detouring) {
            remaining = Game.approxDistance(posX - walkTargetX, posY - walkTargetY);
            int angleIdx = (headingAngle + 360) % 360;
            int stepX = Game.cosTable[angleIdx] * runSpeed >> 8;
            int stepY = Game.sinTable[angleIdx] * runSpeed >> 8;
            int before = Game.approxDistance(posX - walkTargetX, posY - walkTargetY);
            int after = Game.approxDistance(posX + stepX - walkTargetX, posY + stepY - walkTargetY);
            if (remaining < (rank == 0 ? 10 : 6) << 8 || after > before) {
              arrived = true;
            }
         } else {
            remaining = Game.approxDistance(posX - detourX, posY - detourY);
            if (remaining < (rank == 0 ? 10 : 6) << 8) {
              arrived = true;
            }
         }

         if (remaining < (rank == 0 ? 10 : 6) << 8) {
           arrived = true;
         }

         waitToIntercept();
         // The walk goes on until timeout runs out or he arrives; a successful tackle also keeps
         // it going.
         if (tryTackle() || timeout-- > 0 && !arrived) {
            break;
         }

         // The walk ends in the pause (19); before a goal-side block (18) the pause is
         // reactionDelay - 2 - difficulty.
         behaviorState = 19;
         if (nextBehaviorState == 18) {
            // Higher reactionDelay means a longer pause before behavior 18, and higher difficulty a
            // shorter one.
            pauseLength = (byte) (reactionDelay - 2 - Game.instance.difficultyLevel);
            if (arrived) {
              stepCount = 0;
            }
            break;
         }

         // A following behavior that is not pressing, with no chase, waits reactionDelay -
         // difficulty in open play and not at all elsewhere; pressing follow-ups skip the pause.
         if (nextBehaviorState != 23 && nextBehaviorState != 15 && !chasing) {
            if (Game.playMode == 4) {
               pauseLength = (byte) (reactionDelay - Game.instance.difficultyLevel);
               break;
            }
            pauseLength = 0;
            break;
         }

         behaviorState = nextBehaviorState;
         break;
      }

      case 42:
         if (!firstLegDone) {
            // Lineup: first to y 150 units at the current x, then to y 300 at x 520 plus or minus
            // (10 + 20 times slot) units, side 0 below 520 and side 1 above; side 1 slot 3 ends at
            // x 590.
            steerTo(posX, 38400, false, 200, false, 42);
            if (arrived) {
               firstLegDone = true;
               steerTo(520 + (team.side * 2 - 1) * (10 + slot * 20) << 8, 76800, false, 200,
                     false, 42);
            }
            break;
         }

         if (!lineupDone && arrived) {
            lineupDone = true;
            facing = 4;
            setPlayerState(0);
         }
         break;

      case 43:
         // The scoring side walks past halfway (63), then faces octant 4 or the goal it attacks
         // and plays 65 or 66; the other side faces the same way and plays 64 or 67.
         if (team.scoredLast) {
            boolean pastMid = team.flipped ? posX >> 8 <= 520 : posX >> 8 >= 520;
            if (!pastMid && !firstLegDone) {
               setPlayerState(63);
               steerTo(team.flipped ? 520 - slot * 10 << 8 : 520 + slot * 10 << 8, posY, false,
                     200, false, 43);
               if (arrived) {
                  firstLegDone = true;
               }
               break;
            }

            if (Game.randomRange(0, 2) < 1) {
               facing = 4;
            } else if (team.flipped) {
               facing = 2;
            } else {
               facing = 6;
            }

            if (Game.randomRange(0, 2) < 1) {
               setPlayerState(65);
               break;
            }
            setPlayerState(66);
            break;
         }

         if (Game.randomRange(0, 2) < 1) {
            facing = 4;
         } else if (team.flipped) {
            facing = 2;
         } else {
            facing = 6;
         }

         if (Game.randomRange(0, 2) < 1) {
            setPlayerState(64);
            break;
         }
         setPlayerState(67);
         break;

      case 44:
         setPlayerState(62);
         // Walks to the formation spot.
         steerTo(bounds[0], bounds[1], false, 200, false, 44);
         break;

      case 45:
         setPlayerState(62);
         // Walks toward x 0 or 1024 units at y 0.
         steerTo(team.flipped ? 0 : 262144, 0, false, 200, false, 45);
         break;

      case 46:
         // The leading team plays 65/66, the trailing team 64/67; at a level score they walk off
         // as in behavior 45.
         if (team.goalsScored > opponentTeam.goalsScored) {
            if (Game.randomRange(0, 3) < 2) {
               facing = 4;
            } else if (team.flipped) {
               facing = 2;
            } else {
               facing = 6;
            }

            if (Game.randomRange(0, 2) < 1) {
               setPlayerState(65);
               break;
            }
            setPlayerState(66);
            break;
         }

         if (opponentTeam.goalsScored > team.goalsScored) {
            if (Game.randomRange(0, 3) < 2) {
               facing = 4;
            } else if (team.flipped) {
               facing = 2;
            } else {
               facing = 6;
            }

            if (Game.randomRange(0, 2) < 1) {
               setPlayerState(64);
               break;
            }
            setPlayerState(67);
            break;
         }

         setPlayerState(62);
         steerTo(team.flipped ? 0 : 262144, 0, false, 200, false, 46);
         break;

      case 47:
         if (Game.randomRange(0, 2) < 1) {
            setPlayerState(64);
            break;
         }
         setPlayerState(67);
         break;

      case 48:
         if (Game.randomRange(0, 2) < 1) {
            setPlayerState(65);
            break;
         }
         setPlayerState(66);
         break;

      default:
         break;
      }

      // Pending tackles resolve after any behavior while the other side has the ball: an intercept
      // try, or a slide (54) that leaves pressing, facing the ball for CPU teams.
      if (Vehicle.ballOwner != null && Vehicle.ballOwner.team.side != team.side) {
         if (interceptPending) {
            if (tryIntercept()) {
              interceptPending = false;
            }
         } else if (slidePending) {
            if (team.controlledBy == 1) {
              facing = ballBearing;
            }

            behaviorState = 0;
            removePressingPlayer();
            setPlayerState(54);
            slidePending = false;
         }
      }
   }

   /** Picks a random teammate to pass to, falling back to a random midfielder */
   public void prepareRandomPass() {
      // Roll 0-3 picks a box runner, 4 a supporter, 5 a random forward, 6-7 a random midfielder.
      // Higher rolls keep the previous chosenReceiver.
      int roll = Game.randomRange(0, 10);
      if (roll <= 3) {
         chosenReceiver = findBoxRunnerSlot();
      } else if (roll == 4) {
         chosenReceiver = findSupporterSlot();
      } else if (roll == 5) {
         chosenReceiver = pickRandomForwardSlot();
      } else if (roll <= 7) {
         chosenReceiver = pickRandomMidfielderSlot();
      }

      // A non-positive slot from the searches falls back to a random midfielder.
      if (chosenReceiver > 0) {
         preparePass(chosenReceiver);
      } else {
         preparePass(pickRandomMidfielderSlot());
      }
   }

   /** Randomly decides to charge a shot, more likely the nearer the goal this team attacks */
   public boolean tryShot() {
      // Thresholds in whole units: within 100 the shot is certain; up to 120 on rolls 0-7, up to
      // 140 on 0-5, up to 180 on 0-3, and up to 240 only on roll 8.
      goalDistance();
      int roll = Game.randomRange(0, 9);

      if (goalDist <= 100) {
        prepareShot();
      } else if (goalDist <= 0x78 && roll <= 7) {
        prepareShot();
      } else if (goalDist <= 0x8c && roll <= 5) {
        prepareShot();
      } else if (goalDist <= 0xb4 && roll <= 3) {
        prepareShot();
      } else {
        if (goalDist > 0xf0 || roll != 8) {
          return false;
        }
        prepareShot();
      }

      return true;
   }

   /** Passes away when an opponent closes in from ahead */
   public boolean tryPassUnderPressure() {
      // With an opponent just ahead, the pass goes to the ally picked by findNearestAlly(0), else
      // a wide forward, else a supporter.
      if (opponentAhead()) {
         // This pass only happens when the nearest opponent is within 40 units and ahead of
         // this soldier.
         if (opponentDistance((byte) findNearestOpponent()) >> 8 >= 40 || team.flipped && opponentTeam.players[nearestIndex].posX <= posX
               || !team.flipped && opponentTeam.players[nearestIndex].posX >= posX) {
            return false;
         }

         byte ally = findNearestAlly(0);
         if (ally == -1) {
           byte wideForward = findWideForwardSlot();
           if (wideForward != -1) {
             preparePass(wideForward);
           } else {
             preparePass(findSupporterSlot());
           }
         } else {
           preparePass(ally);
         }
      } else {
        // Without one ahead, a random pass is set up when the nearest opponent is within 30 units
        // and not 10 or more units behind this player.
        if (opponentDistance((byte) findNearestOpponent()) >> 8 >= 30 || team.flipped && opponentTeam.players[nearestIndex].posX <= posX - 0xa00
              || !team.flipped && opponentTeam.players[nearestIndex].posX >= posX + 0xa00) {
            return false;
         }

        prepareRandomPass();
      }

      // The pass is set up in either case; the result only tells the caller whether to stop here,
      // and within 300 units of goal it is usually false.
      if (goalDistance() < 300 && Game.randomRange(0, 10) <= 8) {
        return false;
      }

      if (Game.randomRange(0, 10) < 4) {
        return false;
      }

      return true;
   }

   /** Starts charging a shot toward the goal this team attacks */
   public void prepareShot() {
     kickType = 6;
     goalDistance();
     // The charge grows with distance. For example, 100 units gives 6 - 2 + randomRange(0, 5), clamped to
     // 4..12.
     kickCharge = clamp(goalDist / 16 - 2 + Game.randomRange(0, 5), 4, 12);
     kickDirection = bearingToGoal();
   }

   /**
    * First teammate other than the keeper whose behavior or next behavior is 4, else a random
    * forward.
    */
   public byte findBoxRunnerSlot() {
    for (byte idx = 1; idx < 11; idx++) {
       Soldier mate = team.players[idx];
       if (mate != null && slot != idx && (mate.behaviorState == 4 || mate.nextBehaviorState == 4)) {
         return idx;
       }
    }
    return pickRandomForwardSlot();
   }

   /**
    * Cross targets: a teammate in behavior 5 first, then 8, else a random forward.
    */
   byte findCrossTargetSlot() {
    for (byte idx = 1; idx < 11; idx++) {
       Soldier mate = team.players[idx];
       if (mate != null && slot != idx && (mate.behaviorState == 5 || mate.nextBehaviorState == 5)) {
         return idx;
       }
    }

    for (byte idx = 1; idx < 11; idx++) {
       Soldier mate = team.players[idx];
       if (mate != null && slot != idx && (mate.behaviorState == 8 || mate.nextBehaviorState == 8)) {
         return idx;
       }
    }
    return pickRandomForwardSlot();
   }

   /** First teammate in behavior 6, or -1 */
   byte findWideForwardSlot() {
      for (byte idx = 1; idx < 11; idx++) {
         Soldier mate = team.players[idx];
         if (mate != null && slot != idx && (mate.behaviorState == 6 || mate.nextBehaviorState == 6)) {
            return idx;
         }
      }
      return -1;
   }

   /**
    * Supporters: teammates in behaviors 7, 8 or 9, else a random forward.
    */
   byte findSupporterSlot() {
      for (byte idx = 1; idx < 11; idx++) {
        Soldier mate = team.players[idx];
        if (mate != null && slot != idx && (mate.behaviorState == 7 || mate.nextBehaviorState == 7
              || mate.behaviorState == 8 || mate.nextBehaviorState == 8 || mate.behaviorState == 9 || mate.nextBehaviorState == 9)) {
          return idx;
        }
      }
     return pickRandomForwardSlot();
   }

   /**
    * Teammate in behavior 9, or 0 when none; callers treat 0 as no one.
    */
   byte findWingRunnerSlot() {
      for (byte idx = 1; idx < 11; idx++) {
         if (team.players[idx] != null && slot != idx
               && (team.players[idx].behaviorState == 9 || team.players[idx].nextBehaviorState == 9)) {
            return idx;
         }
      }
      return 0;
   }

   /** Random slot of a forward: one after the last defender or midfielder (rank 1 or 2) */
   byte pickRandomForwardSlot() {
      // Scans down from slot 10 for the last rank 1 or 2 player; forwards start one slot after
      // him. If that player is in slot 8, first is 9 and the pick is drawn from randomRange(9,
      // 11).
      byte first = 0;
      byte pick = this.slot;
      for (byte idx = 10; idx > 0; idx--) {
        if (team.players[idx] != null && (team.players[idx].rank == 2 || team.players[idx].rank == 1)) {
          first = (byte) (idx + 1);
          break;
        }
      }

      if (rank == 3 && first >= 10) {
        return pickRandomMidfielderSlot();
      }

      // Rerolls until the pick differs from this player's slot; the result is clamped to 1-10.
      while (pick == this.slot) {
         pick = (byte) Game.randomRange(first, 11);
      }

      if (pick > 10) {
         pick = 10;
      }
      if (pick < 1) {
         pick = 1;
      }

      return pick;
   }

   /**
    * Midfielders: randomRange from the first rank-2 slot up to the first rank-3 slot.
    */
   byte pickRandomMidfielderSlot() {
      byte first = 0;
      byte last = 0;
      byte pick = this.slot;
      for (byte idx = 1; idx < 11; idx++) {
         if (team.players[idx] != null) {
            if (team.players[idx].rank == 2 && first == 0) {
              first = idx;
            }
            if (team.players[idx].rank == 3) {
              last = idx;
              break;
            }
         }
      }

      while (pick == this.slot) {
        pick = (byte) Game.randomRange(first, last);
      }

      if (pick > 10) {
        pick = 10;
      }
      if (pick < 1) {
        pick = 1;
      }

      return pick;
   }

   /**
    * Defenders: randomRange from 1 up to the first slot holding rank 2 or 3.
    */
   byte pickRandomDefenderSlot() {
      byte first = 0;
      byte pick = this.slot;
      for (byte idx = 1; idx < 11; idx++) {
         if (team.players[idx] != null
               && (team.players[idx].rank == 2 || team.players[idx].rank == 3)) {
            first = idx;
            break;
         }
      }

      while (pick == this.slot) {
        pick = (byte) Game.randomRange(1, first);
      }

      if (pick > 10) {
        pick = 10;
      }
      if (pick < 1) {
        pick = 1;
      }

      return pick;
   }

   /** Sets up a pass to the teammate in the given slot */
   public void preparePass(byte index) {
     // Within 350 units (89600) and out of a crossing position the pass goes along the ground (40).
     // Otherwise it is a lofted charge-6 pass (4).
     if (teammateDistance(index) <= 89600 && !carrierInCrossingPosition()) {
       groundPass = true;
       loftedPass = false;
     } else {
       groundPass = false;
       loftedPass = true;
     }

     receiverIndex = index;

     // The heading to the receiver gives the kick direction octant.
     if (loftedPass || groundPass) {
        short heading = headingTo(team.players[receiverIndex].posX, team.players[receiverIndex].posY);

        if (loftedPass) {
          kickCharge = 6;
          kickType = 4;
        } else {
          kickType = 40;
        }

        kickDirection = toDirection(heading);
     }
   }

   /** Distance from the ball to the goal this team attacks */
   int ballDistanceToGoal() {
      // Unlike goalDistance, this measures from the ball, not from this soldier, and it is not
      // cached.
      return team.flipped
            ? Game.approxDistance(ball.posX - 266240, ball.posY - 76800) >> 8
            : Game.approxDistance(ball.posX - 0, ball.posY - 76800) >> 8;
   }

   void dribbleTowardGoal(int nextSt) {
     // Aims 40 units in front of the attacked goal line: at the goal's y within 200 units of goal,
     // at the attacking spot's y farther out.
     goalDistance();

     int destY;
     if (goalDist < 200) {
        destY = 76800;
     } else {
        destY = bounds[3];
     }

     int destX;
     if (team.flipped) {
        destX = 256000;
     } else {
        destX = 10240;
     }

     steerTo(destX, destY, true, 0, false, nextSt);
   }

   /** True when an opponent stands just ahead on about the same line */
   boolean opponentAhead() {
      for (byte idx = 1; idx < 11; idx++) {
         if (opponentTeam.players[idx] != null) {
            int ahead;
            if (team.flipped) {
               ahead = opponentTeam.players[idx].posX - posX;
            } else {
               ahead = posX - opponentTeam.players[idx].posX;
            }

            // Ahead means 5 to 70 units toward the attacked goal and within 25 units across; slot
            // 0 is not checked.
            if (Math.abs(opponentTeam.players[idx].posY - posY) < 6400 && ahead > 1280 && ahead < 17920) {
               return true;
            }
         }
      }
      return false;
   }

   /** Starts a standing tackle (34) on the carrier when he runs toward this soldier */
   boolean tryIntercept() {
      Soldier carrier = Vehicle.ballOwner;
      if (Game.playMode == 4 && !Vehicle.heldByKeeper) {
         // Needs the ball at most 10 units up and trail point 3 within 30 units.
         if (carrier != null && Game.ball.posZ >= -2560 && distToPoint(3) <= 30) {
            // behind: the carrier sees the ball in the same octant as this player and is farther
            // from it.
            boolean behind = carrier.ballBearing == ballBearing && carrier.ballDistance > ballDistance;
            // When this player is more than 75 degrees off the carrier's facing, there is no
            // intercept unless behind holds.
            if (Math.abs(carrier.angleFromFacing(carrier.headingToOpponent(slot))) > 75 && !behind) {
               return false;
            }

            // The standing tackle (34) faces predicted point 2.
            facing = bearingToPoint(2);
            setPlayerState(34);
            return true;
         }
         return false;
      }
      return false;
   }

   short headingToOpponent(byte index) {
      return headingTo(opponentTeam.players[index].posX, opponentTeam.players[index].posY);
   }

   /** Teammate closest to the nearest opponent, ahead (side 1) or behind (side 0) of this soldier */
   byte findNearestAlly(int side) {
      int best = 256000;
      byte found = -1;
      for (byte idx = 1; idx < 11; idx++) {
         // For a flipped team side 1 keeps allies with smaller x and side 0 allies with larger x;
         // the test mirrors for the other team.
         if (idx != slot && team.players[idx] != null && (side == 1
               && (team.flipped && team.players[idx].posX < posX
                     || !team.flipped && team.players[idx].posX > posX)
               || side == 0 && (team.flipped && team.players[idx].posX > posX
                     || !team.flipped && team.players[idx].posX < posX))) {
            // Each ally is scored by its distance to this soldier's nearest opponent. This uses the
            // shared cache, not the ally's own nearest.
            int range = team.players[idx].opponentDistance((byte) findNearestOpponent());
            if (range < best) {
               best = range;
               found = idx;
            }
         }
      }
      return found;
   }

   void runAtBall(int nextSt) {
      steerTo(Game.ball.posX, Game.ball.posY, false, 1, false, nextSt);
      byte dir = (byte) toDirection(headingAngle);

      // If the octant toward the ball is blocked by the carrier, the heading turns 90 degrees and
      // he steers to a point 20 table steps that way, clearing the blocked octants.
      if (blocked[dir] && Game.playMode == 4) {
        blocked[dir] = false;
        headingAngle = (short) Game.wrapIndex(headingAngle + 90, 360);
        steerTo(posX + 20 * Game.cosTable[headingAngle], posY + 20 * Game.sinTable[headingAngle], false, 2, false, nextSt);
        blocked[toDirection(headingAngle)] = false;
      }

      if (arrived) {
        interceptPending = true;
      }
   }

   void jockeyCarrier(int nextSt) {
     int destX;
     // Goal-side offset: 10 units when the ball is heading toward this team's goal, 45 units
     // otherwise; a flipped team defends the low-x end.
     if (team.flipped) {
        if (Vehicle.ballHeading >= 90 && Vehicle.ballHeading <= 270) {
           destX = ball.posX - 2560;
        } else {
           destX = ball.posX - 11520;
        }
     } else if (Vehicle.ballHeading > 90 && Vehicle.ballHeading < 270) {
        destX = ball.posX + 11520;
     } else {
        destX = ball.posX + 2560;
     }

     // A nearly still carrier or a slow loose ball: go straight onto the ball.
     if (Vehicle.ballOwner != null && Vehicle.ballOwner.runSpeed < 100
           || Vehicle.ballOwner == null && Vehicle.ballSpeed < 10) {
       destX = ball.posX;
     }

     steerTo(destX, ball.posY, false, 10, false, nextSt);

     // When the carrier faces within 70 degrees of this player's facing, no slide is armed.
     if (Vehicle.ballOwner != null) {
       short diff = (short) (angleOf(Vehicle.ballOwner.facing) - angleOf(facing));
       if (diff < 0) {
         diff += 360;
       }
       if (diff < 70 || diff > 290) {
         return;
       }
     }

     // Within 25 units the slide tackle is armed.
     if (ballDistanceScaled < 6400) {
       slidePending = true;
     }
   }

   /** Moves to a marking spot next to the opponent in the given slot */
   public void markPlayer(byte index, int nextSt) {
      if (opponentTeam.players[index] == null) {
        return;
      }

      int markX = opponentTeam.players[index].posX;
      int markY = opponentTeam.players[index].posY;

      int destY;
      // The marking spot shifts 20 units toward the centre line when the opponent is wide (beyond 350
      // or below 250 units).
      if (markY > 89600) {
         destY = markY - 5120;
      } else if (markY < 64000) {
         destY = markY + 5120;
      } else {
         destY = markY;
      }

      int destX;
      if (team.flipped) {
         // It stays 25 units goal-side of the opponent unless the opponent is within 50 units of the end
         // line.
         if (markX < 12800) {
           destX = markX;
         } else {
           destX = markX - 6400;
         }
      } else if (markX > 253440) {
         destX = markX;
      } else {
         destX = markX + 6400;
      }

      steerTo(destX, destY, false, 5, true, nextSt);
   }

   void removePressingPlayer() {
      // Pressing counters are roleCounts[12..14] for ranks 1..3; rank 0 would reach index 11.
      Team.roleCounts[12 + (rank - 1)]--;
   }

   void addPressingPlayer() {
      Team.roleCounts[12 + (rank - 1)]++;
   }

   void closeIn(int nextSt) {
      if (ballDistanceScaled < 10240) {
         // Close in (within 40 units): a random 1 in 5 jockeys the carrier (22), otherwise the soldier
         // runs at the ball (23).
         if (Game.randomRange(0, 10) < 2 && (rank != 1 && !ballInAttackingQuarter() || rank == 1 && ballInOwnQuarter())) {
            behaviorState = 19;
            nextBehaviorState = 22;
            pauseLength = (byte) (pressDelay - Game.instance.difficultyLevel);
         } else {
            behaviorState = 19;
            nextBehaviorState = 23;
            pauseLength = (byte) (pressDelay - Game.instance.difficultyLevel);
         }
      } else {
         coverBall(nextSt);
      }
   }

   void coverBall(int nextSt) {
      // The target is 15 units goal-side of predicted point 1.
      int destY = Vehicle.trail[4];
      int destX;
      if (team.flipped) {
         destX = Vehicle.trail[3] - 3840;
      } else {
         destX = Vehicle.trail[3] + 3840;
      }

      steerTo(destX, destY, false, 5, false, nextSt);
      speedBoost = false;
      // A defender facing along the ball's path within 60 units in its own quarter gets the
      // speedBoost next tick.
      if (Vehicle.ballOwner != null && ballInOwnQuarter() && facing == toDirection(Vehicle.ballHeading)
            && ballDistanceScaled < 15360) {
        speedBoost = true;
      }
   }

   void blockBallPath(int nextSt) {
      // Only while more than 6 units (10 for keepers) off the ball's line does the soldier run to
      // the spot in the ball's path; otherwise it pauses.
      if (Math.abs(posY - ball.posY) >> 8 > (rank == 0 ? 10 : 6)) {
         boolean far = distToPoint(2) > 50;

         int destY = Vehicle.trail[13];
         int destX;
         if (team.flipped) {
            // The spot is behind trail point 4: 45 units when point 2 is farther than 50
            // units, else 30.
            destX = Vehicle.trail[12] - ((far ? 45 : 30) << 8);
         } else {
            destX = Vehicle.trail[12] + ((far ? 45 : 30) << 8);
         }

         int idx = 1;
         while (idx < 11) {
            Soldier mate = team.players[idx];
            // Only the first other teammate in behavior 18 is checked, then the loop stops.
            if (mate == this || mate.behaviorState != 18 && mate.nextBehaviorState != 18) {
               idx++;
               continue;
            }

            // If a player in behavior 18 already holds the spot, this one moves 80 units toward the centre
            // line.
            if (Game.approxDistance(posX - destX, posY - destY) >> 8 < (rank == 0 ? 10 : 6)) {
              destY += posY > 76800 ? -20480 : 20480;
            }
            break;
         }

         steerTo(destX, destY, false, team.controlledBy == 0 ? 5 : 20, false, nextSt);
         speedBoost = true;
         return;
      }

      // Already on the ball's line: pause for 5 + pressDelay - difficulty and then resume nextSt.
      this.nextBehaviorState = nextSt;
      pauseLength = (byte) (5 + pressDelay - Game.instance.difficultyLevel);
      behaviorState = 19;
   }

   /**
    * Maps action, baseFrame and facing to a sprite frame and mirroring. Frames exist for octants
    * 0-4, and facings 5-7 reuse 8 minus facing mirrored. setAnimation runs only when the frame or
    * mirroring changes, so a running animation is not restarted each tick.
    */
   public void applyFrame() {
      if (action == 62) {
         int frame = baseFrame;
         // 62 has one frame, mirrored when the heading points toward negative x (between 90 and
         // 270 degrees).
         boolean flip = headingAngle > 90 && headingAngle < 270;
         boolean changed = flip != this.flip[0];
         setFlipX(flip);
         wantedAnim = frame;
         if (prevWantedAnim != wantedAnim || changed) {
            setAnimation(frame, 1);
         }
      } else if (action == 63) {
         int frame = baseFrame;
         // 63 uses a second frame when facing octant 4.
         if (facing == 4) {
           frame = baseFrame + 1;
         }

         boolean flip = facing > 4;
         boolean changed = flip != this.flip[0];
         setFlipX(flip);
         wantedAnim = frame;
         if (prevWantedAnim != wantedAnim || changed) {
            setAnimation(frame, 1);
         }
      } else if (action == 65 || action == 66 || action == 64) {
         int frame = baseFrame;
         if (facing == 4) {
           frame = baseFrame + 1;
         }

         if (facing == 6) {
            setFlipX(true);
         }

         wantedAnim = frame;
         if (prevWantedAnim != wantedAnim) {
            setAnimation(frame, 1);
         }
      } else if (action == 24 || action == 49 || action == 5001 || action == 5002) {
         // Half-resolution states: one frame per two octants; facing 6 mirrors to (8 - 6) / 2 = 1.
         int frame = facing / 2 + baseFrame;
         boolean flip = facing > 4;
         boolean changed = flip != this.flip[0];
         setFlipX(flip);
         if (flip) {
           frame = Game.wrapIndex(8 - facing, 8) / 2 + baseFrame;
         }

         wantedAnim = frame;
         if (prevWantedAnim != wantedAnim || changed) {
            setAnimation(frame, 1);
         }
      } else if (action == 0 || action == 67 || action == 5000 || action == 13 || action == 19 || action == 202
            || action == 54 || action == 5 || action == 203) {
         int frame = facing + baseFrame;
         boolean flip = facing > 4;
         boolean changed = flip != this.flip[0];
         setFlipX(flip);
         if (flip) {
           frame = Game.wrapIndex(8 - facing, 8) + baseFrame;
         }

         wantedAnim = frame;
         // States numbered above 200 restart the animation on each call.
         if (prevWantedAnim != wantedAnim || action > 200 || changed) {
            setAnimation(frame, 1);
         }
      } else if (action == 29 || action == 30 || action == 206 || action == 207 || action == 15
            || action == 16 || action == 20 || action == 21 || action == 9 || action == 10
            || action == 47 || action == 48) {
         boolean changed;
         // One-sided turns: the unmirrored variants use the even octant halved, and 30, 16, 10, 21
         // and 48 are mirrored. For example facing 3 unmirrored gives (3 - 1) / 2 = 1.
         if (action != 30 && action != 16 && action != 10 && action != 21 && action != 48) {
            changed = false != flip[0];
            setFlipX(false);
            wantedAnim = Game.wrapIndex(facing - facing % 2, 8) / 2 + baseFrame;
         } else {
            changed = true != flip[0];
            setFlipX(true);
            wantedAnim = Game.wrapIndex(4 - Game.wrapIndex(facing - facing % 2, 8) / 2, 4) + baseFrame;
         }

         if (prevWantedAnim != wantedAnim || changed) {
            setAnimation(wantedAnim, 1);
         }
      } else if (action == 7 || action == 6 || action == 201 || action == 27 || action == 28
            || action == 59 || action == 60 || action == 204 || action == 205) {
         boolean changed;
         // 7, 205, 28 and 60 are mirrored with frame 8 minus facing.
         if (action != 7 && action != 205 && action != 28 && action != 60) {
            changed = false != flip[0];
            setFlipX(false);
            wantedAnim = facing + baseFrame;
         } else {
            changed = true != flip[0];
            setFlipX(true);
            wantedAnim = Game.wrapIndex(8 - facing, 8) + baseFrame;
         }

         if (prevWantedAnim != wantedAnim || changed) {
            setAnimation(wantedAnim, 1);
         }
      } else if (action == 57) {
         int frame = baseFrame;
         // Throw-in uses frame baseFrame + 3 unless isThreeToFiveApart(facing, 4) holds.
         if (!Game.isThreeToFiveApart(facing, 4)) {
           frame = 3 + baseFrame;
         }

         wantedAnim = frame;
         if (prevWantedAnim != wantedAnim) {
            setAnimation(wantedAnim, 1);
         }
      } else {
         wantedAnim = facing + baseFrame;
         setFlipX(false);
         if (prevWantedAnim != wantedAnim) {
            setAnimation(wantedAnim, 1);
         }
      }
   }

   /** Frame selection for goalkeeper states */
   public void applyKeeperFrame() {
      int dir = this.facing;
      boolean flip = dir > 4;
      boolean changed = flip != this.flip[0];
      boolean apply = false;

      // Standing, running and collecting keepers use one frame per octant, mirroring 5-7 onto 3-1.
      if (action == 142 || action == 140 || action == 203) {
        apply = true;
        if (flip) {
          dir = 8 - dir;
        }
        wantedAnim = dir + baseFrame;
      } else if (action == 141 || action == 152 || action == 153) {
        apply = true;
        wantedAnim = baseFrame;
      } else if (action == 143 || action == 144 || action == 145 || action == 147 || action == 148
            || action == 149 || action == 150 || action == 151 || action == 154 || action == 155
            || action == 146) {
        // Dive and catch states use half-resolution frames; a keeper facing octant 4 takes the
        // facing mirror(3) returns.
        apply = true;
        if (this.facing == 4) {
          this.facing = ((PlayerAi) this).mirror(3);
        }

        if (flip) {
          dir = 8 - dir;
        }

        wantedAnim = dir / 2 + baseFrame;
      }

      if (apply) {
        setFlipX(flip);
        if (prevWantedAnim != wantedAnim || changed) {
          setAnimation(wantedAnim, 1);
        }
      }
   }

   /**
    * Draws the bars for the selected home player only, and only while his side is user controlled.
    */
   public static void drawKickBars(Graphics graphics) {
      Game.clipToScreen(graphics);

      Soldier selected = Game.selectedHomePlayer;
      if (selected.team.controlledBy == 0) {
         if (selected.ballInShootingRange()) {
            if (Vehicle.ballOwner == null && Vehicle.showAimWhileLoose) {
              selected.drawAimBar(graphics);
            } else if (Vehicle.ballOwner != null && Vehicle.ballOwner.team.controlledBy == 0 && !shotTaken) {
              selected.drawAimBar(graphics);
            }
         }

         if ((Game.playMode == 4 || Game.playMode == 9 || Game.playMode == 10)
               && selected.kickCharge > 0 && (selected.kickType == 4 || selected.kickType == 5 || selected.kickType == 6)) {
            selected.drawChargeBar(graphics);
         }
      }
   }

   /** Distance from the ball to the penalty spot before the goal this team attacks */
   int ballDistanceToPenaltySpot() {
      // Spots 50 units in front of each goal line at y 300: x 50 when attacking x 0, x 990 for a
      // flipped team.
      return team.flipped
        ? Game.approxDistance(ball.posX - 0x3de00, ball.posY - 0x12c00) >> 8
        : Game.approxDistance(ball.posX - 0x3200, ball.posY - 0x12c00) >> 8;
   }

   public boolean ballInShootingRange() {
     // The aim bar only shows within 220 units of the penalty spot.
     if (ballDistanceToPenaltySpot() < 220) {
        return true;
     }

     return false;
   }

   /** Draws the kick charge bar */
   void drawChargeBar(Graphics graphics) {
      graphics.setColor(240, 240, 32);

      // The width scales charge 0-12 onto 0-57 pixels; charge 6 gives 28.
      int width = kickCharge * 0x39 / 0xc;

      if (width > 0x39)
        width = 0x39;

      graphics.fillRect(60, 189, width, 4);

      graphics.setColor(255, 255, 255);
      graphics.drawRect(60, 189, 0x3a, 4);
      Game.clipToScreen(graphics);
   }

   /** Draws the shot aim bar with its moving marker */
   public void drawAimBar(Graphics graphics) {
      graphics.setColor(240, 240, 32);

      // The marker bounces between 0 and 62, reversing to barSpeed at each end; barDir 0 keeps it
      // still.
      if (barOffset + barDir > 62 && barDir != 0) {
        barDir = -barSpeed;
        barOffset = 62;
      } else if (barOffset + barDir < 0 && barDir != 0) {
        barDir = barSpeed;
        barOffset = 0;
      }

      barOffset += barDir;

      // Zone width falls with the ball's distance from the penalty spot, then scales to 57 pixels;
      // at 110 units it is 101 - 50 = 51, then 29 pixels.
      barWidth = 100 - ballDistanceToPenaltySpot() * 100 / 220 + 1;

      barWidth = barWidth * 0x39 / 100;

      // In open play stat 3 widens or narrows it: a clamped 7 turns 29 into 29 * 7 / 10 = 20, then
      // times 3 / 2 into 30.
      if (Game.playMode == 4) {
         barWidth = barWidth * Game.clampIndex(lineupAttributes[team.side][slot][3]) / 10;

        if (Game.clampIndex(lineupAttributes[team.side][slot][3]) >= 8) {
           barWidth *= 2;
        } else if (Game.clampIndex(lineupAttributes[team.side][slot][3]) >= 6) {
           barWidth = barWidth * 3 / 2;
        }
      }

      if (barWidth > 0x39) {
         barWidth = 0x39;
      }

      graphics.setColor(2, 145, 0xff);
      // The zone is centred on x 88, the middle of the 57-pixel frame starting at 60.
      graphics.fillRect(88 - barWidth / 2, 196, barWidth, 6);

      graphics.setColor(255, 255, 255);
      graphics.drawRect(60, 196, 0x39, 6);

      Game.iconSprite.setAnimation(0, 1);

      if (Game.playMode == 9 && Game.cosTable[Game.instance.aimAngle] != 0) {
         // marker follows where the current aim crosses the goal line
         int span = 600 * barWidth / 102;
         int goalLineX = Game.setPieceTaker.team.flipped ? 266240 : 0;

         int crossY = Game.ball.posY + (goalLineX - Game.ball.posX) * Game.sinTable[Game.instance.aimAngle]
               / Game.cosTable[Game.instance.aimAngle] >> 8;

         int offset;
         if (Game.setPieceTaker.team.flipped) {
           offset = crossY - 300;
         } else {
           offset = -(crossY - 300);
         }

         int pos = span * offset / 600;
         if (Math.abs(pos) > 28) {
           pos = Game.signOf(pos) * 0x39 / 2;
         }

         barOffset = pos + 28;
      }

      Game.iconSprite.animation.drawFrame(graphics, 88 + barOffset - 28 - 3, 199, false,
            false, Game.iconSprite.frame, 0);
      Game.clipToScreen(graphics);
   }

   /** Cached distance to the teammate in the given slot */
   public int teammateDistance(byte index) {
     boolean home = team.side == 0;

     // distCache is a 22 by 22 table of whole-unit distances, rows 0-10 for side 0 and 11-21 for
     // side 1. A 0 entry is computed on demand and both symmetric cells are filled together; a
     // pair truly 0 units apart is recomputed on each call.
     int from = home ? slot : slot + 11;
     int to = home ? index : index + 11;
     int cell = from * 22 + to;

     if (Game.distCache[cell] == 0 && from != to) {
        Game.distCache[to * 22 + from] = Game.distCache[cell] = (short) (Game
              .approxDistance(posX - team.players[index].posX, posY - team.players[index].posY) >> 8);
     }

     // Returned in fixed point with whole-unit precision.
     return Game.distCache[cell] << 8;
   }

   /** Cached distance to the opponent in the given slot */
   public int opponentDistance(byte index) {
      boolean home = team.side == 0;
      int from = home ? slot : slot + 11;
      // The opponent index gets the other side's offset.
      int to = home ? index + 11 : index;
      int cell = from * 22 + to;

      if (Game.distCache[cell] == 0 && from != to) {
         Game.distCache[to * 22 + from] = Game.distCache[cell] = (short) (Game
               .approxDistance(posX - opponentTeam.players[index].posX, posY - opponentTeam.players[index].posY)
               >> 8);
      }

      return Game.distCache[cell] << 8;
   }

   public void releaseAttackingRole() {
      // From the pause (19) or the walk (40), the role being released is the one saved in
      // nextBehaviorState.
      if (behaviorState >= 19) {
        behaviorState = nextBehaviorState;
      }

      if (behaviorState == 4) {
         // rank 2 maps to roleCounts[1] and rank 3 to [2], matching the increments in behavior 1.
         // The [3 + rank - 2] entries are only released here.
         Team.roleCounts[1 + (rank - 2)]--;
      } else if (behaviorState == 10) {
         Team.roleCounts[3 + (rank - 2)]--;
      } else if (behaviorState == 7) {
         Team.roleCounts[5 + (rank - 1)]--;
      } else if (behaviorState == 8) {
         Team.roleCounts[8]--;
      } else if (behaviorState == 5) {
        Team.roleCounts[9]--;
      } else if (behaviorState == 9) {
        Team.roleCounts[10]--;
      } else if (behaviorState == 6) {
         Team.roleCounts[11]--;
      }
   }

   public void releaseDefendingRole() {
      // Undoes the increment made on entering the block (roleCounts[15]) or pressing (12 plus rank
      // minus 1).
      if (behaviorState >= 19) {
        behaviorState = nextBehaviorState;
      }

      if (behaviorState == 18) {
        Team.roleCounts[15]--;
      } else if (behaviorState == 15 || behaviorState == 23 || behaviorState == 22) {
         Team.roleCounts[12 + (rank - 1)]--;
      }
   }

   public void takePossessionTwice() {
      takePossession();
      takePossession();
   }

   /** Takes the ball for this player and puts his team in possession */
   public void takePossession() {
      if (Vehicle.heldByKeeper && rank != 0) {
         return;
      }

      // The ball stops dead at the new owner.
      Vehicle.brakeAmount = 0;
      Vehicle.velX = 0;
      Vehicle.velY = 0;
      ball.velZ = 0;

      // A user team already in possession only drops its role. A team winning the ball resets both
      // teams and comes into possession.
      if (team.inPossession && team.controlledBy == 0) {
        releaseAttackingRole();
      } else if (!team.inPossession) {
        // A change of possession resets both teams and hands controlledSlot to this slot.
        team.reset();
        opponentTeam.reset();

        if (team.controlledBy == 1) {
          resetBar();
        }

        frozen = false;
        team.inPossession = true;
        Game.instance.controlledSlot = slot;
        opponentTeam.inPossession = false;
      }

      boolean tookOver = false;
      // Taking the ball from another owner clears his behavior and kick and releases him.
      if (Vehicle.ballOwner != null && Vehicle.ballOwner != this) {
        Vehicle.ballOwner.behaviorState = 0;
        Vehicle.ballOwner.kickType = 0;
        Vehicle.ballOwner.release();
        tookOver = true;
        resetBar();
      }

      // possessionStart only restarts when possession changes hands.
      if (Vehicle.ballOwner != this) {
        Vehicle.possessionStart = System.currentTimeMillis();
      }

      // Ball state 1 accompanies an owner.
      Vehicle.ballState = 1;
      Vehicle.ballOwner = this;

      // If this player held one of the pass roles, the other role ends and its kick is dropped.
      if (receiver == this || receiverMarker == this) {
        if (receiver != null && receiver != this) {
          receiver.kickType = 0;
          receiver = null;
        }
        if (receiverMarker != null && receiverMarker != this) {
          receiverMarker.kickType = 0;
          receiverMarker = null;
        }
      }

      arrived = true;

      // The new owner becomes the selected player of his side.
      if (!isSelected) {
        select();
      }

      // When another player touched the ball last and possession kind is not 0, the ball is
      // released again into state 6.
      if (Vehicle.lastToucher != this && ball.getPossessionKind() != 0) {
        release();
        ball.setBallState(6);
      }

      // clearState resets behavior to 0 and drops pending tackles and pass flags.
      clearState();

      // A field player who took the ball from another starts chasing it.
      if (tookOver && rank != 0) {
        autoChase = true;
        chaseBall();
      }
   }

   /** Lets go of the ball and hands the camera back */
   public void release() {
     // controlledSlot is set to Game.playersPerMatch after the ball owner is cleared.
     ball.clearBallOwner();
     Game.instance.controlledSlot = Game.playersPerMatch;

     clearState();
   }

   void clearState() {
      decisionTicks = 0;
      behaviorState = 0;
      interceptPending = false;
      slidePending = false;
      groundPass = false;
      loftedPass = false;
   }

   /** True when the ball is behind this soldier inside its zone with room to spare */
   boolean isGoalSideOfBall() {
      return (ballInZone || chasing)
            && (team.flipped && ball.posX > posX || !team.flipped && ball.posX < posX)
            && (team.flipped && ball.posX - 12800 > bounds[4]
                  || !team.flipped && ball.posX + 12800 < bounds[6])
            && posX > bounds[4] && posX < bounds[6];
   }

   /**
    * More than 15 units past the attacking spot toward the attacked goal, and short of the box
    * line at 137 or 903 units.
    */
   boolean isAheadOfAttackingSpot() {
      return team.flipped && posX > bounds[2] + 3840 && posX < 231168
            || !team.flipped && posX < bounds[2] - 3840 && posX > 35072;
   }

   /**
    * Position codes 1 and 3 count as full backs.
    */
   boolean isFullBack() {
      return bounds[8] == 1 || bounds[8] == 3;
   }

   boolean isWideMidfielder() {
      return rank == 2 && (bounds[8] == 4 || bounds[8] == 7);
   }

   boolean inAttackingPenaltyArea() {
      // The box spans y 141 to 459 units and reaches 137 units from the goal line.
      if (posY > 36096 && posY < 117504) {
         if (team.flipped) {
            if (posX > 231168) {
              return true;
            }
         } else if (posX < 35072) {
           return true;
         }
      }
      return false;
   }

   boolean inShootingRange() {
      // Same 220-unit test as ballInShootingRange, measured from this player instead of the ball.
      if ((team.flipped ? Game.approxDistance(posX - 253440, posY - 76800) >> 8
            : Game.approxDistance(posX - 12800, posY - 76800) >> 8) < 220) {
        return true;
      }
      return false;
   }

   boolean ballInOwnPenaltyArea() {
      // Own box: the end opposite the attacked goal, same y band.
      if ((team.flipped && ball.posX < 35072 || !team.flipped && ball.posX > 231168)
            && ball.posY > 36096 && ball.posY < 117504) {
         return true;
      }
      return false;
   }

   boolean isWideInAttackingHalf() {
      // In the attacking half and within 150 units of a touchline (y under 150 or over 450).
      if ((team.flipped && posX > 133120 || !team.flipped && posX < 133120) && (posY < 38400 || posY > 115200)) {
         return true;
      }
      return false;
   }

   boolean inAttackingCorner() {
      // Within about 117 units of the attacked goal line and 100 units of a touchline.
      if ((team.flipped && posX > 236288 || !team.flipped && posX < 29952) && (posY < 25600 || posY > 128000)) {
        return true;
      }
      return false;
   }

   /** Moves the target line away from teammates on behaviors 5 and 8 */
   void avoidBlockers() {
      for (byte idx = 1; idx < 11; idx++) {
        // A teammate waiting for a cross within 80 units in y pushes the spot to 60 units past him
        // on the same side.
        if (idx != slot && team.players[idx] != null && (team.players[idx].behaviorState == 5
            || team.players[idx].behaviorState == 8) && Math.abs(spotY - team.players[idx].posY) < 20480) {
           if (spotY < team.players[idx].posY) {
             spotY = team.players[idx].posY - 15360;
           } else {
             spotY = team.players[idx].posY + 15360;
           }
        }
      }
   }

   boolean isAutoAim() {
      // Returns false in this class.
      return false;
   }

   boolean ballInOwnHalf() {
      // Halfway is x 520 units; the own half is the one away from the attacked goal.
      return team.flipped && ball.posX < 133120 || !team.flipped && ball.posX > 133120;
   }

   boolean ballInOwnThird() {
      // The thirds are split at 346 and 693 units.
      return team.flipped && ball.posX < 88576 || !team.flipped && ball.posX > 177408;
   }

   /** True when an opponent is close and straight ahead; remembers it in blockingOpponent */
   boolean opponentInPath(boolean longReach) {
      for (byte idx = 1; idx < 11; idx++) {
         if (opponentTeam.players[idx] != null) {
            // Headings in degrees; a difference under 40 or over 320 means within 40 degrees
            // either way.
            int diff = headingTo(opponentTeam.players[idx].posX, opponentTeam.players[idx].posY) - headingAngle;

            if (diff < 0) {
               diff = -diff;
            }
            // Reach is 100 units when longReach is set, 70 otherwise.
            if (opponentDistance(idx) < (longReach ? 25600 : 17920) && (diff < 40 || diff > 320)) {
              blockingOpponent = idx;
              return true;
            }
         }
      }
      return false;
   }

   boolean ballInOwnQuarter() {
      // The quarters are split at 260 and 780 units.
      return team.flipped && ball.posX < 66560 || !team.flipped && ball.posX > 199680;
   }

   boolean ballInAttackingQuarter() {
      return team.flipped && ball.posX > 199680 || !team.flipped && ball.posX < 66560;
   }

   boolean ballOnSameWing() {
      // Compares the ball's y and the formation spot's y against the middle y of 300.
      return ball.posY > 76800 && bounds[1] > 76800 || ball.posY <= 76800 && bounds[1] <= 76800;
   }

   /** True when the ball carrier stands wide near its attacking goal line */
   boolean carrierInCrossingPosition() {
      if (Vehicle.ballOwner == null) {
        return false;
      }
      int carrierX = Vehicle.ballOwner.posX;
      int carrierY = Vehicle.ballOwner.posY;
      boolean carrierFlipped = Vehicle.ballOwner.team.flipped;

      // Within 137 units of the attacked goal line but outside the box's y band of 141 to 459.
      if ((carrierFlipped && carrierX > 231168 || !carrierFlipped && carrierX < 35072) && (carrierY < 36096 || carrierY > 117504)) {
        return true;
      }
      return false;
   }

   short headingTo(int x, int y) {
      // Offsets are in whole units and cast to short before angleOf.
      return (short) Game.angleOf((short) (x - posX >> 8), (short) (y - posY >> 8));
   }

   /** Walks to the formation spot shifted with the ball */
   public void moveToFormationSpot(int behavior) {
      int destX;
      int destY;
      int shiftX;
      int pushX;
      int shiftY;

      if (behavior == 1) {
         // A forward or midfielder standing where a nearby carrier (within 120 units) is heading
         // reports blockedAhead and does not move.
         if ((rank == 3 || rank == 2) && !Vehicle.heldByKeeper && Vehicle.ballOwner != null && teammateDistance(Vehicle.ballOwner.slot) < 30720) {
            short headingGap = (short) Math.abs(Vehicle.ballHeading - Vehicle.ballOwner.headingTo(posX, posY));
            if (headingGap < 30 || headingGap > 330) {
              blockedAhead = true;
              return;
            }
         }

         destX = bounds[2];
         destY = bounds[3];
         // Behavior 1: the attacking spot moves a quarter of the way toward the ball in x, plus a
         // push toward the attacked goal of 40 units and 40 more per 260 units between the ball
         // and the own goal line; 600 units gives 120.
         shiftX = ball.posX - destX >> 2;

         int ballX;
         if (team.flipped) {
            ballX = ball.posX >> 8;
         } else {
            ballX = 1040 - (ball.posX >> 8);
         }
         pushX = 10240 + ballX / 260 * 10240;

         // Full backs follow the ball in y by an eighth, others by a quarter.
         if (isFullBack()) {
            shiftY = ball.posY - destY >> 3;
         } else {
            shiftY = ball.posY - destY >> 2;
         }
      } else {
         destX = bounds[0];
         destY = bounds[1];
         // Defensive shape: the formation spot moves half way to the ball in x, a quarter in y,
         // and by -40 plus 25 units per 260 units of ball advance; 300 units gives -15, a step
         // back.
         shiftX = (ball.posX - destX) / 2;
         shiftY = ball.posY - destY >> 2;

         int ballX;
         if (team.flipped) {
            ballX = ball.posX >> 8;
         } else {
            ballX = 1040 - (ball.posX >> 8);
         }
         pushX = -10240 + ballX / 260 * 6400;
      }

      int offsetX;
      // For a flipped team the attacked goal is at high x, so the push is added; otherwise
      // subtracted.
      if (team.flipped) {
         offsetX = shiftX + pushX;
      } else {
         offsetX = shiftX - pushX;
      }

      // While a keeper holds the ball, everyone holds the unshifted formation spot.
      if (!Vehicle.heldByKeeper) {
        destX += offsetX;
        destY += shiftY;
      }

      // Keepers hold the unshifted formation spot.
      if (rank == 0) {
         destX = bounds[0];
         destY = bounds[1];
      } else if (rank == 1 && !isFullBack()) {
        // Central defenders never push up past x 370 (or 670) units.
        if (team.flipped && destX > 94720) {
           destX = 94720;
        } else if (!team.flipped && destX < 171520) {
           destX = 171520;
        }
      } else if (!isFullBack() && !isWideMidfielder() || Vehicle.ballOwner == null || !ballOnSameWing() || !carrierInCrossingPosition()) {
        // A wide midfielder on the far wing during a cross moves 100 units toward the attacked
        // goal and 100 units in y, to the side away from the carrier's half.
        if (isWideMidfielder() && !ballOnSameWing() && carrierInCrossingPosition()) {
           if (team.flipped) {
              destX += 25600;
           } else {
              destX -= 25600;
           }

           if (Vehicle.ballOwner.posY < 76800) {
              destY += 25600;
           } else {
              destY -= 25600;
           }
        }
      } else if (Vehicle.ballOwner.posY < 76800) {
        destY = Vehicle.ballOwner.posY + Game.randomRange(7680, 15360);
      } else {
        destY = Vehicle.ballOwner.posY - Game.randomRange(7680, 15360);
      }

      // nextSt -1 keeps the current behavior as the one to resume.
      steerTo(destX, destY, false, 20, false, -1);
   }

   public boolean isMoving() {
      // Running and walking states, with 142 as the keeper's run.
      return action == 1 || action == 61 || action == 142 || action == 62 || action == 63;
   }

   public boolean isIdle() {
      // Standing states: 0 for field players, 140 for keepers.
      return action == 0 || action == 140;
   }

   void walkTo(int destX, int destY, boolean flag) {
      // Unlike steerTo it changes neither behaviorState nor timeout; it heads straight at the
      // point and arrives within 6 units (10 for a keeper) or when the next step would overshoot.
      int remaining = Game.approxDistance(posX - destX, posY - destY);

      headingAngle = (short) Game.angleOf((short) (destX - posX >> 8), (short) (destY - posY >> 8));
      arrived = false;

      int angleIdx = (headingAngle + 360) % 360;
      int stepX = Game.cosTable[angleIdx] * runSpeed >> 8;
      int stepY = Game.sinTable[angleIdx] * runSpeed >> 8;
      int before = Game.approxDistance(posX - destX, posY - destY);
      int after = Game.approxDistance(posX + stepX - destX, posY + stepY - destY);

      if (remaining >= (rank == 0 ? 10 : 6) << 8 && after <= before) {
        if (!arrived) {
          // A carrier keeps his facing and, if already moving, his state.
          if (!carriesBall) {
            facing = toDirection(headingAngle);
          }

          if (!carriesBall || !isMoving()) {
            setPlayerState(rank == 0 ? 142 : 1);
          }
        }
        return;
      }

      arrived = true;

      // A receiver of the team in possession snaps onto the exact spot on arrival.
      if (this == receiver && remaining < (rank == 0 ? 10 : 6) << 8 && team.inPossession) {
        posX = destX;
        posY = destY;
      }

      // On arrival a player without the ball stops; a receiver faces the ball only when driveState
      // is 1 or the ball is more than 80 units away.
      if (!carriesBall) {
        if (this != receiver) {
          facing = ballBearing;
        } else if (Vehicle.driveState == 1 || ballDistance > 80) {
          facing = ballBearing;
        }

        setPlayerState(rank == 0 ? 140 : 0);
      }
   }

   /** Pushes the cached target away from the ball when it is too close to it */
   public void avoidBall() {
      // In modes 9, 6 and 8 a target within 150 units of the ball is moved out along the
      // ball-to-target angle to 120 times the table entries from the ball.
      int dx = this.walkTargetX - ball.posX;
      int dy = this.walkTargetY - ball.posY;
      int away = Game.angleOf(dx, dy);

      if (Game.approxDistance(dx, dy) < 38400) {
        this.walkTargetX = Game.ball.posX + 120 * Game.cosTable[away];
        this.walkTargetY = Game.ball.posY + 120 * Game.sinTable[away];
      }
   }

  /** Starts walking toward a point; behavior 40 keeps it going until arrival */
  public void steerTo(int destX, int destY, boolean direct, int steps, boolean flag2, int nextSt) {
    // The fields set here persist: behavior 40 keeps the walk going on later ticks with the same
    // target and timeout.
    this.walkTargetX = destX;
    this.walkTargetY = destY;

    if (Game.playMode == 9 || Game.playMode == 6 || Game.playMode == 8) {
      avoidBall();
    }

    // nextSt -1 resumes the current behavior after the walk.
    if (nextSt != -1) {
      this.nextBehaviorState = nextSt;
    } else {
      this.nextBehaviorState = behaviorState;
    }

    if (direct) {
      timeout = steps;
    } else {
      // Slower players (higher reactionDelay) walk for more ticks before giving up.
      timeout = steps + (9 - Game.levelScale(lineupAttributes[team.side][slot][2]));
    }

    // A carrier keeps his behavior so his dribble logic runs and steers again each tick.
    if (!carriesBall) {
      behaviorState = 40;
    }

    int remaining = 0;
    // The heading is recomputed from the target unless a direct walk is already detouring; a
    // carrier with an opponent in the way starts a detour.
    if (!detouring || !direct) {
      remaining = Game.approxDistance(posX - this.walkTargetX, posY - this.walkTargetY);
      headingAngle = (short) Game.angleOf((short) (this.walkTargetX - posX >> 8),
          (short) (this.walkTargetY - posY >> 8));

      // The carrier plans a detour when an opponent stands within 70 units in its path.
      if (direct && carriesBall && opponentInPath(false)) {
        planDetour();
      }
    }

    // While detouring, distance and heading use the detour point instead.
    if (detouring && direct) {
      remaining = Game.approxDistance(posX - detourX, posY - detourY);
      headingAngle = (short) Game.angleOf((short) (detourX - posX >> 8),
          (short) (detourY - posY >> 8));
    }

    arrived = false;
    int angleIdx = (headingAngle + 360) % 360;
    int stepX = Game.cosTable[angleIdx] * runSpeed >> 8;
    int stepY = Game.sinTable[angleIdx] * runSpeed >> 8;
    int before = Game.approxDistance(posX - this.walkTargetX, posY - this.walkTargetY);
    int after = Game.approxDistance(posX + stepX - this.walkTargetX, posY + stepY - this.walkTargetY);

    // Not arrived: face the heading and run, keeping the walk states 62 and 63; carriers keep
    // their facing.
    if (remaining >= (rank == 0 ? 10 : 6) << 8 && after <= before) {
      if (!arrived && !carriesBall) {
        facing = toDirection(headingAngle);

        if (action == 62) {
          setPlayerState(62);
        } else if (action == 63) {
          setPlayerState(63);
        } else {
          setPlayerState(rank == 0 ? 142 : 1);
        }
      }
      return;
    }

    // Arriving ends any detour.
    if (detouring) {
      detouring = false;
    }

    arrived = true;

    // Facing turns to the ball except during mode 33 and its fade-in.
    if (Game.playMode != 33 || Game.lastCutScene == 33 && Game.playMode == 101
        && Game.fadeCounter > Game.fadeInFrames) {
      facing = ballBearing;
    }

    setPlayerState(rank == 0 ? 140 : 0);

    // After arriving, the soldier pauses for 5 + reactionDelay - difficulty steps.
    pauseLength = (byte) (5 + reactionDelay - Game.instance.difficultyLevel);
    behaviorState = 19;
  }

  /** Converts an angle in degrees to an octant direction (0-7) */
  public static int toDirection(int angle) {
    // The +23 rounds to the nearest 45-degree sector and +2 maps 0 degrees to octant 2 and 270 to
    // octant 0; 100 degrees gives 123 / 45 = 2, plus 2 = 4.
    return Game.wrapIndex((angle + 360 + 23) % 360 / 45 + 2, 8);
  }

  /** Converts an octant direction to an angle in degrees */
  public static int angleOf(int dir) {
    // Inverse of toDirection: octant 2 gives 0 degrees, 4 gives 90, 0 gives 270.
    return (dir * 45 - 90 + 360) % 360;
  }

  /** Chooses a sidestep point around the opponent standing in the way */
  void planDetour() {
    detouring = true;

    if (opponentTeam.players[blockingOpponent] == null) {
      return;
    }

    boolean vertical = false;
    boolean horizontal = false;

    // The detour steps 80 units along the main axis of the heading and 80 units sideways, away
    // from the opponent.
    if (headingAngle >= 80 && headingAngle < 280) {
      if (headingAngle < 100) {
        detourY = posY + 20480;
        vertical = true;
      } else if (headingAngle < 260) {
        detourX = posX - 20480;
        horizontal = true;
      } else if (headingAngle < 280) {
        detourY = posY - 20480;
        vertical = true;
      }
    } else {
      detourX = posX + 20480;
      horizontal = true;
    }

    if (vertical) {
      if (opponentTeam.players[blockingOpponent].posX > posX) {
        detourX = posX - 20480;
      } else {
        detourX = posX + 20480;
      }
    }

    if (horizontal) {
      if (opponentTeam.players[blockingOpponent].posY > posY) {
        detourY = posY - 20480;
      } else {
        detourY = posY + 20480;
      }
    }

    // The sidestep y stays between 40 and 560 units.
    detourY = clamp(detourY, 10240, 143360);
  }

  /** Runs toward the ball, then tries to kick or take it */
  public void chaseBall() {
    // Only in open play or a set-piece state.
    if (Game.playMode != 4 && !Game.instance.isSetPieceState()) {
      return;
    }

    // A ball more than 20 units up within 20 units is waited for.
    if (ball.posZ < -5120 && ballDistance < 20) {
      return;
    }

    // A selected user player more than 50 units from a loose ball, whose key points one octant off
    // the ball, runs along the key instead.
    if (Vehicle.ballOwner == null && team.controlledBy == 0 && isSelected && kickType == 0
        && aimDir != -1 && ballDistance > 50 && Game.isOneOrSevenApart(aimDir, ballBearing)) {
      headingAngle = (short) angleOf(aimDir);
      facing = aimDir;
      setPlayerState(rank == 0 ? 142 : 1);
    } else {
      // Otherwise he walks to predicted point 0, clears that octant's block and tries to kick,
      // then to collect.
      walkTo(Vehicle.trail[0], Vehicle.trail[1], true);

      blocked[toDirection(headingAngle)] = false;

      if (shouldRegroup() && !carriesBall) {
        prepareShot();
      }

      if (tryKick()) {
        return;
      }

      if (tryCollect()) {
        return;
      }
    }

    // Fallback grab: in reach, below 10 units, with isThreeToFiveApart(facing, ballBearing) false,
    // he takes the ball and stops it.
    if (!Vehicle.heldByKeeper && (Vehicle.ballOwner == null || ball.getPossessionKind() != 3)
        && ballInReach && !Game.isThreeToFiveApart(facing, ballBearing) && ball.posZ > -2560) {
      arrived = true;
      takePossessionTwice();
      ball.setVelocity(this, facing, 0, false);
    }
  }

  /** Moves a pass receiver toward the pass target and takes over when the ball arrives */
  void receivePass() {
    // Runs to receiverSpot each tick, sets up follow-up kicks, and gives up the role to chase once
    // the ball is no longer coming to the spot.
    int destX = receiverSpotX;
    int destY = receiverSpotY;

    if (this == receiverMarker) {
      // receiverMarker runs 16 table steps behind the pass target, against the ball's path.
      int back = (Vehicle.ballHeading + 180) % 360;
      destX += Game.cosTable[back] * 16;
      destY += Game.sinTable[back] * 16;
    }

    walkTo(destX, destY, false);

    blocked[toDirection(headingAngle)] = false;

    // Follow-ups: a receiver near goal charges a shot; a user marker in the own box clears toward
    // the attacked goal; a CPU marker there passes to a midfielder; other CPU receivers with an
    // opponent within 40 units play a first-time pass.
    if (rank != 0) {
      if (receiver == this && shouldRegroup()) {
        prepareShot();
      } else if (team.controlledBy == 0 && Vehicle.driveState == 1 && receiverMarker == this && ballInOwnQuarter() && ballInOwnPenaltyArea()) {
        kickType = 40;
        aimDir = kickDirection = bearingToGoal();
      } else if (team.controlledBy == 1 && Vehicle.driveState == 1) {
        if (receiverMarker == this && ballInOwnQuarter() && ballInOwnPenaltyArea()) {
          preparePass(pickRandomMidfielderSlot());
        } else {
          findNearestOpponent();
          if (opponentDistance(nearestIndex) < 10240 && Vehicle.ballState != 8) {
            kickType = 40;
          }
        }
      }
    }

    if (arrived) {
      // On arrival he faces the ball when driveState is 1 or it is more than 48 units away.
      if (Vehicle.driveState == 1 || ballDistance > 48) {
        facing = ballBearing;
      }

      // A user receiver steering away from a far ball drops the role and sets team.timer to -10.
      if (this == receiver && team.controlledBy == 0 && aimDir != -1 && ball.getPossessionKind() == 2
          && ballDistance > 50 && Game.isThreeToFiveApart(aimDir, ballDirection)) {
        receiver = null;
        team.timer = -10;
      }
    }

    if (tryKick()) {
      return;
    }
    if (tryCollect()) {
      return;
    }

    // A loose ball in flight: if it is already nearer the spot than point 0 and in the same octant
    // from it, or slower than 128, the receiver stops waiting and chases.
    if (ball.getPossessionKind() != 0 && Vehicle.ballOwner == null) {
      int dx = ball.posX - destX;
      int dy = ball.posY - destY;
      int ballDist = Game.approxDistance(dx, dy) >> 8;
      int ballDir = toDirection(Game.angleOf(dx, dy));
      int tx = Vehicle.trail[0] - destX;
      int ty = Vehicle.trail[1] - destY;
      int trailDist = Game.approxDistance(tx, ty) >> 8;
      int trailDir = toDirection(Game.angleOf(tx, ty));

      if (Vehicle.ticksSinceKick >= 2 && Vehicle.driveState != 1 && !ballClose
          && (ballDist < trailDist && ballDir == trailDir || Vehicle.ballSpeed < 128)) {
        autoChase = true;
        chaseBall();

        if (this == receiver) {
          receiver = null;
        } else if (this == receiverMarker) {
          receiverMarker = null;
        }
        ball.setBallState(6);
        return;
      }

      // After arriving, the same switch happens when the ball is nearer him than point 0.
      if (arrived && Vehicle.ticksSinceKick >= 2 && Vehicle.driveState != 1 && !ballClose
          && (ballDistance < distToPoint(0) || Vehicle.ballSpeed < 128)) {
        autoChase = true;
        chaseBall();

        if (this == receiver) {
          receiver = null;
        } else if (this == receiverMarker) {
          receiverMarker = null;
        }

        ball.setBallState(6);
        return;
      }
    } else {
      autoChase = true;
      chaseBall();
      receiver = null;
      receiverMarker = null;
    }
  }

  /** Runs toward the box and back at a random y */
  void runTowardBox(int nextSt) {
    // The first call of a cycle draws a lane y: 100 units plus 10 times randomRange(0, 40).
    if (waitTicks++ == 0) {
      cycleIdle = 0;
      this.cycleY = 100 + 10 * Game.randomRange(0, 40) << 8;
    }

    int laneY = this.cycleY;
    int destX;
    if (team.flipped) {
      // The outward leg ends 140 units from the attacked goal line, the return leg 220 units from
      // it.
      destX = cycleIdle == 0 ? 230400 : 209920;
    } else {
      destX = cycleIdle == 0 ? 35840 : 56320;
    }

    steerTo(destX, laneY, false, 20, false, nextSt);

    // Reaching the opponent front line ahead of the ball turns the run back.
    if (team.flipped && posX > opponentTeam.frontX - 5120 && posX > ball.posX
        || !team.flipped && posX < opponentTeam.frontX + 5120 && posX < ball.posX
            && cycleIdle == 0) {
      arrived = true;
      facing = ballBearing;
      setPlayerState(rank == 0 ? 140 : 0);
    }

    // Each arrival flips the leg; arriving on the return leg resets waitTicks, so the next cycle
    // draws a new lane.
    if (arrived) {
      if (cycleIdle != 0) {
        waitTicks = 0;
      }

      cycleIdle = (byte) (1 - cycleIdle);
    }
  }

  /** Waits on the opponent's last line near the nearer touchline */
  void stayWideOnLastLine(int nextSt) {
    // Every 16 calls it draws a spot 10 units beyond the opponents' front line, near the touchline
    // on his side: y 500 to 540 or 60 to 100.
    if ((waitTicks++ & 0xf) == 0) {
      if (team.flipped) {
        spotX = opponentTeam.frontX + 2560;
      } else {
        spotX = opponentTeam.frontX - 2560;
      }

      int lower;
      if (posY >= 76800) {
        lower = 1;
      } else {
        lower = 0;
      }

      if (lower == 1) {
        spotY = Game.randomRange(500, 540) << 8;
      } else {
        spotY = Game.randomRange(60, 100) << 8;
      }
    } else {
      stayOnside();
    }

    steerTo(spotX, spotY, false, 20, false, nextSt);
  }

  /** Keeps the target onside */
  void stayOnside() {
    // Within 5 units of the opponent front and ahead of the ball, the spot moves 20 units back
    // toward the own goal.
    if (team.flipped && posX > opponentTeam.frontX - 1280 && posX > ball.posX) {
      spotX -= 5120;
    } else if (!team.flipped && posX < opponentTeam.frontX + 1280 && posX < ball.posX) {
      spotX += 5120;
    }
  }

  void waitForCross(int nextSt) {
    // While waitTicks is 0 it draws a line and spot; otherwise it only keeps the spot onside.
    if (waitTicks == 0) {
      // The target line is 10 units beyond the opponent front, kept within 50 to 990 units.
      int lineX = team.flipped
          ? (opponentTeam.frontX >> 8) - 10 < 990 ? (opponentTeam.frontX >> 8) - 10 : 990
          : (opponentTeam.frontX >> 8) + 10 < 50 ? 50 : (opponentTeam.frontX >> 8) + 10;

      if (team.flipped) {
        spotX = Game.randomRange(lineX - 20, lineX + 10) << 8;
      } else {
        spotX = Game.randomRange(lineX - 10, lineX + 20) << 8;
      }

      spotY = Game.randomRange(220, 380) << 8;
      avoidBlockers();
    } else {
      stayOnside();
    }

    steerTo(spotX, spotY, false, 20, false, nextSt);
  }

  void supportCarrier(int offset, int nextSt) {
    // The offset is halved in modes 7 and 6.
    if (Game.playMode == 7 || Game.playMode == 6) {
      offset /= 2;
    }

    int destX;
    if (team.flipped) {
      // Positive offsets point from the ball toward the attacked goal.
      destX = ball.posX + (offset << 8);
    } else {
      destX = ball.posX - (offset << 8);
    }

    // Every 16 calls a lane y within 30 units of the midpoint between the ball's y and the
    // attacking spot's y.
    if ((frameCounter++ & 0xf) == 0) {
      this.lineY = Game.randomRange((ball.posY + bounds[3]) / 2 - 7680,
          (ball.posY + bounds[3]) / 2 + 7680);
    }

    int laneY = this.lineY;
    stayOnside();

    steerTo(destX, laneY, false, 20, false, nextSt);
  }

  void waitForCrossDeep(int nextSt) {
    // While frameCounter is 0 it draws a line kept within 110 to 930 units and a spot near it;
    // otherwise it only keeps the spot onside.
    if (frameCounter == 0) {
      int lineX = team.flipped
          ? (opponentTeam.frontX >> 8) - 10 < 930 ? (opponentTeam.frontX >> 8) - 10 : 930
          : (opponentTeam.frontX >> 8) + 10 < 110 ? 110 : (opponentTeam.frontX >> 8) + 10;

      if (team.flipped) {
        spotX = Game.randomRange(lineX - 10, lineX + 30) << 8;
      } else {
        spotX = Game.randomRange(lineX - 30, lineX + 10) << 8;
      }

      spotY = Game.randomRange(220, 380) << 8;
      avoidBlockers();
    } else {
      stayOnside();
    }

    steerTo(spotX, spotY, false, 20, false, nextSt);
  }

  void runDownWing(int offset, int nextSt) {
    // The offset is halved in modes 7 and 9; the spot is the ball's x plus the offset toward the
    // attacked goal, and y near his touchline redrawn every 16 calls.
    if (Game.playMode == 7 || Game.playMode == 9) {
      offset /= 2;
    }

    if (team.flipped) {
      spotX = ball.posX + (offset << 8);
    } else {
      spotX = ball.posX - (offset << 8);
    }

    if ((frameCounter++ & 0xf) == 0) {
      int lower;
      if (posY >= 76800) {
        lower = 1;
      } else {
        lower = 0;
      }

      if (lower == 1) {
        spotY = Game.randomRange(500, 540) << 8;
      } else {
        spotY = Game.randomRange(60, 100) << 8;
      }
    } else {
      stayOnside();
    }

    steerTo(spotX, spotY, false, 20, false, nextSt);
  }

  /** True when the given soldier stands inside this soldier's zone */
  boolean inZoneOf(Soldier other) {
    return other.posX > bounds[4] && other.posX < bounds[6] && other.posY > bounds[5] && other.posY < bounds[7];
  }

  /** First opponent in an attacking behavior (4, 5 or 6) inside this soldier's zone */
  byte findOpponentRunnerInZone() {
    // Slot 0 is not checked, so 0 means none found.
    for (byte idx = 1; idx < 11; idx++) {
      Soldier opponentPlayer = opponentTeam.players[idx];
      if (opponentPlayer != null && (opponentPlayer.behaviorState == 4 || opponentPlayer.nextBehaviorState == 4 || opponentPlayer.behaviorState == 5 || opponentPlayer.nextBehaviorState == 5
            || opponentPlayer.behaviorState == 6 || opponentPlayer.nextBehaviorState == 6) && inZoneOf(opponentPlayer)) {
        return idx;
      }
    }

    return 0;
  }

  byte findOpponentInZone() {
    for (byte idx = 1; idx < 11; idx++) {
      if (opponentTeam.players[idx] != null && !opponentTeam.players[idx].carriesBall && inZoneOf(opponentTeam.players[idx])) {
        return idx;
      }
    }

    return 0;
  }

  /** Picks a random free spot depending on the ball direction */
  void pickFreeSpot() {
    int offsetX = 0;

    int quadrant;
    // Quadrants by ball heading: 0 below 56 or above 305 degrees, 1 for 56-125, 2 for 126-235, 3
    // for 236-305; quadrant 0 moves x +50 to 100 units, 2 moves it -100 to -50, the others -30 to
    // 30.
    if (Vehicle.ballHeading <= 55) {
      quadrant = 0;
    } else if (Vehicle.ballHeading <= 125) {
      quadrant = 1;
    } else if (Vehicle.ballHeading <= 235) {
      quadrant = 2;
    } else if (Vehicle.ballHeading <= 305) {
      quadrant = 3;
    } else {
      quadrant = 0;
    }

    switch (quadrant) {
    case 0:
      offsetX = Game.randomRange(0x32, 100) << 8;
      break;
    case 1:
      offsetX = (Game.randomRange(0, 60) << 8) - 7680;
      break;
    case 2:
      offsetX = (Game.randomRange(0x32, 100) << 8) - 0x9600;
      break;
    case 3:
      offsetX = (Game.randomRange(0, 60) << 8) - 7680;
      break;
    default:
      break;
    }

    // The spot is kept 10 units inside the pitch and then pushed 10 units onside of the opponent
    // front line.
    freeSpotX = clamp(posX + offsetX, 2560, 263680);
    // y lies within 50 units either side of the player, kept between 50 and 550.
    freeSpotY = clamp(posY - 12800 + (Game.randomRange(0, 100) << 8), 12800, 140800);

    if (team.flipped && freeSpotX >= opponentTeam.frontX) {
      freeSpotX = opponentTeam.frontX - 2560;
    } else if (!team.flipped && freeSpotX <= opponentTeam.frontX) {
      freeSpotX = opponentTeam.frontX + 2560;
    }
  }

  /** Makes this soldier the selected player of its side */
  public void select() {
    // Home selection also resets the aim bar; only a user team restarts ticksSinceSelected, which
    // blocks kick input for 3 ticks.
    if (team.side == 0) {
      if (Game.selectedHomePlayer != null && Game.selectedHomePlayer != this) {
        Game.selectedHomePlayer.deselect();
        hasDirection = false;
      }
      Game.selectedHomePlayer = this;
      arrived = true;
      resetBar();
    } else {
      if (Game.selectedAwayPlayer != null && Game.selectedAwayPlayer != this) {
        Game.selectedAwayPlayer.deselect();
        hasDirection = false;
      }
      Game.selectedAwayPlayer = this;
      arrived = true;
    }

    if (team.controlledBy == 0) {
      ticksSinceSelected = 0;
    }

    autoChase = true;
    isSelected = true;
  }

  public void deselect() {
    autoChase = false;
    isSelected = false;
    kickType = 0;
  }

  /** Marks the octant toward a close opponent ball carrier as blocked and slows down */
  void blockOctantToCarrier() {
    if (rank == 0) {
      return;
    }

    findNearestOpponent();
    byte nearest = this.nearestIndex;

    // Only an opponent carrier within 10 units (2560) blocks an octant.
    if (nearestDist <= 2560) {
      Soldier nearestOpponent = opponentTeam.players[nearest];
      if (nearestOpponent != Vehicle.ballOwner) {
        return;
      }

      short heading = headingTo(nearestOpponent.posX, nearestOpponent.posY);
      byte dir = (byte) toDirection(heading);

      blocked[dir] = true;

      // Heading straight at the carrier slows him by 0x100, or stops him when the carrier stands
      // still.
      if (toDirection(headingAngle) == dir) {
        if (!nearestOpponent.isIdle()) {
          runSpeed -= 256;
        } else {
          runSpeed = 0;
        }
      }
    }
  }

  /** Absolute angle in degrees between a heading and an octant */
  short angleDiff(short heading, byte dir) {
    // Wraps to -180..180 and takes the magnitude; heading 350 against octant 2 (0 degrees) gives
    // 10.
    int diff = heading - angleOf(dir);

    if (diff > 180) {
      diff -= 360;
    } else if (diff < -180) {
      diff += 360;
    }

    if (diff < 0) {
      diff = -diff;
    }

    return (short) diff;
  }

  /** Signed angle in degrees of a heading relative to the facing */
  short angleFromFacing(short heading) {
    // Signed; heading 100 with facing 4 (90 degrees) gives 10.
    short diff = (short) (heading - angleOf(facing));
    if (diff > 180) {
      diff -= 360;
    } else if (diff < -180) {
      diff += 360;
    }
    return diff;
  }

  /** Picks the pass receiver in the given direction into receiver */
  void pickReceiver(byte dir) {
    // Parallel arrays of candidates kept sorted by distance.
    byte[] slots = new byte[11];
    int[] ranges = new int[11];
    short[] offsets = new short[11];
    byte chosen = -1;
    short[] headings = new short[11];

    // In mode 32 the receiver is Game's receiverIndex.
    if (Game.playMode == 32) {
      receiver = team.players[Game.instance.receiverIndex];
      return;
    }

    if (rank != 0 && team.controlledBy == 0) {
      byte count = 0;

      for (byte idx = 0; idx < 11; idx++) {
        headings[idx] = 0;
        if (team.players[idx] != null && idx != slot) {
          headings[idx] = headingTo(team.players[idx].posX, team.players[idx].posY);
          short offset;
          // Angle reference: auto-aimed lofts use the attacked goal's octant, crosses octant 0 or
          // 4 toward y 300, other passes dir.
          if (isAutoAim() && isLoftedPass) {
            if (team.flipped) {
              offset = angleDiff(headings[idx], (byte) 2);
            } else {
              offset = angleDiff(headings[idx], (byte) 6);
            }
          } else if (isCrossPass) {
            if (posY > 76800) {
              offset = angleDiff(headings[idx], (byte) 0);
            } else {
              offset = angleDiff(headings[idx], (byte) 4);
            }
          } else {
            offset = angleDiff(headings[idx], dir);
          }

          // Only teammates within 60 degrees of the reference are candidates.
          if (offset <= 60) {
            int range = teammateDistance(idx);

            // Lofted passes use 200-350 units for weak charges and 350-500 for strong ones;
            // crosses use 150-300 or 250-400. Ground passes use 10 units up to maxPassRange.
            if (isLoftedPass ? (kickCharge > 6 || range >= 51200 && range <= 89600) && (kickCharge <= 6 || range >= 89600 && range <= 128000)
                  : isCrossPass ? (kickCharge > 6 || range >= 38400 && range <= 76800) && (kickCharge <= 6 || range >= 64000 && range <= 102400)
                  : range >= 2560 && range <= maxPassRange << 8) {
              // insertion sort by distance
              if (count != 0) {
                for (int k = count - 1; k >= 0; k--) {
                  if (ranges[k] <= range) {
                    slots[k + 1] = idx;
                    ranges[k + 1] = range;
                    offsets[k + 1] = offset;
                    break;
                  }

                  slots[k + 1] = slots[k];
                  ranges[k + 1] = ranges[k];
                  offsets[k + 1] = offsets[k];

                  if (k == 0) {
                    slots[0] = idx;
                    ranges[0] = range;
                    offsets[0] = offset;
                    break;
                  }
                }
              } else {
                slots[0] = idx;
                ranges[0] = range;
                offsets[0] = offset;
              }

              count++;
            }
          }
        }
      }

      // From the nearest, the first candidate whose next neighbour is not closer to the aim line
      // wins, so offsets 30, 10, 25 pick the second. A single candidate wins outright; none leaves
      // chosen at -1 and clears both roles.
      if (count == 1) {
        chosen = slots[0];
      } else {
        for (byte k = 0; k < count; k++) {
          if (offsets[k + 1] >= offsets[k]) {
            chosen = slots[k];
            break;
          }
          if (k == count - 1) {
            chosen = slots[k];
          }
        }
      }
    } else {
      // Keepers and CPU teams pass to the receiver chosen earlier.
      chosen = receiverIndex;
    }

    if (chosen != -1) {
      receiver = team.players[chosen];
    } else {
      receiver = null;
      receiverMarker = null;
    }
  }

  /** Offside: a receiver ahead of the passer and past the opponents' last line gives them a free kick */
  void checkOffside() {
    if (Game.playMode != 4) {
      return;
    }

    int receiverX = receiver.posX;
    int receiverY = receiver.posY;
    // Only a receiver ahead of the passer, in the attacked half, on the pitch and more than 20
    // units past the opponents' front line is flagged.
    if (team.flipped && this.posX >= receiverX || !team.flipped && this.posX <= receiverX) {
      return;
    }

    if (team.flipped && receiverX <= 133120 || !team.flipped && receiverX >= 133120) {
      return;
    }

    if (receiverX >= 0 && receiverX <= 266240 && receiverY >= 0 && receiverY <= 153600) {
      if (team.flipped && receiverX > opponentTeam.frontX + 5120 || !team.flipped && receiverX < opponentTeam.frontX - 5120) {
        Game.instance.offside = true;
        Game.instance.awardFreeKick(receiver.opponentTeam.side, receiverX, receiverY, false);
      }
      return;
    }
  }

  /** Shoots at goal; the target spot comes from the aim bar or a random spread */
  public void shoot(byte dir) {
    shotTaken = true;

    // User shots in range aim with the bar: the marker's place in the zone maps linearly across
    // the 102 units of goal mouth between 249 and 351. With width 30 and barOffset 28, spread is
    // 51 and y 300.
    if (team.controlledBy == 0 && ballInShootingRange()) {
      int barStart = 28 - barWidth / 2;
      int fromStart = barOffset - barStart;

      if (barWidth == 0) {
        barWidth = 1;
      }

      int spread = fromStart * 102 / barWidth;
      shotY = team.flipped ? 249 + spread : 351 - spread;
      // Higher charge draws the shot height from a higher band.
      if (kickCharge <= 5) {
        shotHeight = Game.randomRange(0, 14);
      } else if (kickCharge <= 9) {
        shotHeight = Game.randomRange(14, 28);
      } else {
        shotHeight = Game.randomRange(28, 41);
      }
    } else {
      // CPU and out-of-range shots scatter by stat 3: a clamped 7 gives spreadY 30, which at
      // difficulty 1 becomes 10, so y is drawn from 239 to 361.
      int spreadY = 10 * (10 - Game.clampIndex(lineupAttributes[team.side][slot][3]));
      int spreadZ = 2 * (10 - Game.clampIndex(lineupAttributes[team.side][slot][3]));
      if (Game.playMode == 10) {
        spreadY /= 8;
        spreadZ /= 4;
      }

      int rangeY = spreadY / (Game.instance.difficultyLevel + 2);
      int rangeZ = spreadZ / (Game.instance.difficultyLevel + 2);
      goalDistance();
      // Within 80 units of goal the spread shrinks to a quarter.
      if (goalDist < 80) {
        rangeY /= 4;
        rangeZ /= 4;
      }

      if (rangeZ > 20) {
        rangeZ = 20;
      }

      shotY = Game.randomRange(249 - rangeY, 351 + rangeY);
      shotHeight = Game.randomRange(0, 28 + rangeZ);
      if (team.controlledBy == 0 && isAutoAim()) {
        shotHeight = 28;
      }
    }

    shotX = team.flipped ? 1040 : 0;

    // The target y is kept between 10 and 590 units before conversion to fixed point.
    if (shotY >= 600) {
      shotY = 590;
    }

    if (shotY <= 0) {
      shotY = 10;
    }

    shotX <<= 8;
    shotY <<= 8;
    shotHeight <<= 8;

    Game.ball.onEvent(this, 2);
  }

  /** Ground pass to a teammate in the given direction */
  public void pass(byte dir) {
    isLoftedPass = false;
    isCrossPass = false;
    maxPassRange = 300;

    // Own-side passes use the receiver precomputed by previewReceiver.
    if (pendingReceiver != null && team.controlledBy != 1) {
      receiver = pendingReceiver;
    } else {
      pickReceiver(dir);
    }

    if (receiver != null) {
      // leadPass first sets the spot to the receiver's position, so a failed lead still passes to
      // his feet.
      if (leadPass(dir)) {
        receiverSpotX = receiver.leadX;
        receiverSpotY = receiver.leadY;
      }

      passTargetX = receiverSpotX;
      passTargetY = receiverSpotY;
    } else {
      // With no receiver the ball goes 100 table steps along dir.
      int angleIdx = angleOf(dir);
      passTargetX = posX + 100 * Game.cosTable[angleIdx];
      passTargetY = posY + 100 * Game.sinTable[angleIdx];
    }

    Game.ball.onEvent(this, 2);

    if (receiver != null) {
      checkOffside();
    }
  }

  /** Short throw to a teammate in the given direction */
  public void throwBall(byte dir) {
    isLoftedPass = false;
    isCrossPass = false;
    maxPassRange = 150;

    pickReceiver(dir);
    // Throws only reach receivers within 150 units.
    if (receiver != null && Game.approxDistance(receiver.posX - posX, receiver.posY - posY) > 38400) {
      receiver = null;
    }

    if (receiver != null) {
      receiverSpotX = receiver.posX;
      receiverSpotY = receiver.posY;
      passTargetX = receiverSpotX;
      passTargetY = receiverSpotY;
    } else {
      int angleIdx = angleOf(dir);
      passTargetX = posX + 150 * Game.cosTable[angleIdx];
      passTargetY = posY + 150 * Game.sinTable[angleIdx];
    }

    Game.ball.onEvent(this, 2);
    if (receiver != null) {
      checkOffside();
    }
  }

  /** Long lofted pass in the given direction */
  public void loftPass(byte dir) {
    isLoftedPass = true;
    isCrossPass = false;

    // In mode 9 the lofted pass has no receiver.
    if (Game.playMode == 9) {
      receiver = null;
    } else {
      pickReceiver(dir);
    }

    if (receiver != null) {
      receiverSpotX = receiver.posX;
      receiverSpotY = receiver.posY;
      passTargetX = receiverSpotX;
      passTargetY = receiverSpotY;
    } else if (isAutoAim() && Game.playMode == 4) {
      if (kickCharge <= 6) {
        if (team.flipped) {
          passTargetX = posX + (loftShortRange << 8);
        } else {
          passTargetX = posX - (loftShortRange << 8);
        }
        passTargetY = posY;
      } else {
        if (team.flipped) {
          passTargetX = posX + (loftLongRange << 8);
        } else {
          passTargetX = posX - (loftLongRange << 8);
        }
        passTargetY = posY;
      }
    } else {
      // Without a receiver the distance comes from the charge: loftShortRange up to charge 6,
      // loftLongRange above.
      int angleIdx = angleOf(dir);
      if (kickCharge <= 6) {
        passTargetX = posX + loftShortRange * Game.cosTable[angleIdx];
        passTargetY = posY + loftShortRange * Game.sinTable[angleIdx];
      } else {
        passTargetX = posX + loftLongRange * Game.cosTable[angleIdx];
        passTargetY = posY + loftLongRange * Game.sinTable[angleIdx];
      }
    }

    Game.ball.onEvent(this, 2);
    if (receiver != null) {
      checkOffside();
    }
  }

  /** Cross from the wing toward the middle */
  public void crossPass(byte dir) {
    isLoftedPass = false;
    isCrossPass = true;

    pickReceiver(dir);

    if (receiver != null) {
      // The cross lands 50 units past the receiver toward the attacked goal.
      receiverSpotX = team.flipped ? receiver.posX + 12800 : receiver.posX - 12800;
      receiverSpotY = receiver.posY;
      passTargetX = receiverSpotX;
      passTargetY = receiverSpotY;
    } else {
      // Without a receiver it goes along octant 0 from the high-y half and 4 from the low-y half,
      // toward y 300.
      int angleIdx = angleOf(posY > 76800 ? 0 : 4);
      if (kickCharge <= 6) {
        passTargetX = posX + crossShortRange * Game.cosTable[angleIdx];
        passTargetY = posY + crossShortRange * Game.sinTable[angleIdx];
      } else {
        passTargetX = posX + crossLongRange * Game.cosTable[angleIdx];
        passTargetY = posY + crossLongRange * Game.sinTable[angleIdx];
      }
    }

    Game.ball.onEvent(this, 2);
    if (receiver != null) {
      checkOffside();
    }
  }

  /** Computes a through-ball point ahead of the receiver; false when it does not fit */
  boolean leadPass(byte dir) {
    receiverSpotX = receiver.posX;
    receiverSpotY = receiver.posY;

    // A slower receiver gets a shorter lead. For example, baseRunSpeed >> 8 = 4 gives slowdown 20,
    // leading 40 units in x and 30 in y.
    int slowdown = (6 - (receiver.baseRunSpeed >> 8)) * 10;
    int aheadX = 60 - slowdown;
    int aheadY = 50 - slowdown;

    int offsetX = team.flipped ? aheadX << 8 : -(aheadX << 8);
    int offsetY;

    if (Math.abs(receiver.posY - posY) < 2560) {
      offsetY = receiver.posY > 76800 ? -(aheadY << 8) : aheadY << 8;
    } else {
      offsetY = 0;
    }

    // There is no through ball within 100 units, from the own half, or toward the own goal.
    if (Game.approxDistance(receiver.posX - posX, receiver.posY - posY) < 25600) {
      return false;
    }

    // The lead point must stay on the pitch in x.
    if (team.flipped && receiver.posX + offsetX > 266240
          || !team.flipped && receiver.posX + offsetX < 0) {
      return false;
    }

    if (team.flipped && posX < 133120 || !team.flipped && posX > 133120) {
      return false;
    }

    short heading = headingTo(receiver.posX, receiver.posY);

    // No lead when the receiver lies within 45 degrees of the direction of the own goal.
    if (team.flipped && heading > 135 && heading < 225 || !team.flipped && (heading < 45 || heading > 315)) {
      return false;
    }

    receiver.leadX = receiver.posX + offsetX;
    receiver.leadY = receiver.posY + offsetY;

    // The lead point must lie within 30 degrees of the kick direction.
    if (angleDiff(headingTo(receiver.leadX, receiver.leadY), dir) > 30) {
      return false;
    }

    return true;
  }

  /** Precomputes the receiver for the current aim into pendingReceiver */
  void previewReceiver() {
    isLoftedPass = false;
    isCrossPass = false;

    Soldier previous = receiver;
    boolean wasKeeper = false;

    // Keepers count as rank 1 during this search so pickReceiver looks for a receiver, and are
    // restored afterwards.
    if (rank == 0) {
      wasKeeper = true;
      rank = 1;
    }

    // Uses the current kick direction and the ground-pass limit of 300 units.
    int dir = this.kickDirection;
    maxPassRange = 300;

    pickReceiver((byte) dir);
    if (receiver != null) {
      pendingReceiver = receiver;
    } else {
      pendingReceiver = null;
    }

    // receiver is restored, so this look-ahead leaves the current receiver unchanged.
    receiver = previous;
    if (wasKeeper) {
      rank = 0;
    }
  }

  /** Resets the aim bar */
  static void resetBar() {
    shotTaken = false;
    barDir = 3;
    // The marker restarts at a random spot from 20 up to 40, moving right by 3.
    barOffset = Game.randomRange(20, 40);
  }

  /** Acting: neither idle nor moving */
  boolean isBusy() { return !isIdle() && !isMoving(); }
}
