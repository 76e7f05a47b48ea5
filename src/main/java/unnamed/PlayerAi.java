/*
 * Runs a goalkeeper through one step of play per update call: it idles, covers a point between
 * ball and goal, steps onto the ball's predicted path, dives, closes down an attacker, or releases
 * a held ball. update reads the ball's shared static state in Vehicle (the trail of predicted
 * points, heading, ballState, owner, ticksSinceKick) and answers through moveX, moveY, facing and
 * setPlayerState, then hands over to updateFsm. keeperState picks the branch and is changed by
 * idle, startDive and the close-down check. mirror turns one set of direction numbers toward
 * either end. Positions are fixed-point with 8 fractional bits, so 76800 is 300 units.
 */
package unnamed;

public class PlayerAi extends Soldier
{

    /**
     * Puts the keeper on its line: coverY is 300 units and coverX is 10 units when flipped or 1030
     * otherwise, with facing 2 or 6; with a null team, facing and coverX keep their old values. It
     * also clears height, motion and the keeper-held flag, resets the static playerAction shared
     * by every keeper, and idle sets keeperState 0.
     */
    public void reset()
    {
        posZ = 0;
        velZ = 0;
        updateScreen();
        ball = Game.ball;
        Vehicle.heldByKeeper = false;
        moveX = 0;
        moveY = 0;
        velZ = 0;
        if(team != null && team.flipped) facing = 2;
        else
        if(team != null) facing = 6;
        if(team != null && team.flipped) coverX = 2560;
        else
        if(team != null) coverX = 263680;
        coverY = 76800;
        posX = coverX;
        posY = coverY;
        playerAction = -1;
        idle();
    }

    /**
     * Pins the ball on the keeper: height is (posZ - 5) << 8 because the shift binds weaker than
     * the subtraction. Zeroing velocity, spin, drag, gravity and spin decay keeps the ball still,
     * and heldByKeeper makes update release it once possessionTicks passes 10. In a penalty
     * shootout with no goal and no winner yet, play mode 36 is set.
     */
    void catchBall()
    {
        takePossession();
        Soldier.resetBar();
        ball.posX = posX;
        ball.posY = posY;
        ball.posZ = posZ - 5 << 8;
        Vehicle.velX = 0;
        Vehicle.velY = 0;
        ball.velZ = 0;
        Vehicle.ballSpin = 0;
        Vehicle.dragX = 0;
        Vehicle.dragY = 0;
        ball.gravity = 0;
        Vehicle.spinDecay = 0;
        Vehicle.heldByKeeper = true;
        if(Game.penaltyShootout && !Vehicle.scored && !Game.instance.checkShootoutWinner())
            Game.instance.setPlayMode((byte)36);
    }

    /**
     * Reflects a direction as 8 minus it unless the team is flipped; mirror(1) is 1 when flipped
     * and 7 otherwise, and mirror(2) gives 2 or 6, the facings reset uses.
     */
    int mirror(int direction)
    {
        return team.flipped ? direction : 8 - direction;
    }

    // Direction of the keeper's short roll at a restart: toward the field
    int chooseAim()
    {
        return mirror(2);
    }

    /**
     * Turns ballBearing into a dive facing: bearings 0 and 4 become mirror(1) and mirror(3),
     * bearings 2 and 6 become mirror(1) when upward is true and mirror(3) otherwise, and any other
     * bearing is kept. Unflipped, bearing 0 gives 7.
     */
    void setDirection(boolean upward)
    {
        facing = ballBearing;
        if(facing == 0)
            facing = mirror(1);
        else
        if(facing == 4)
            facing = mirror(3);
        else
        if(facing == 2 || facing == 6)
            if(upward)
                facing = mirror(1);
            else
                facing = mirror(3);
    }

    /**
     * Returns false without calling updateFsm in play mode 33, in play mode 8 unless this keeper
     * is the kicking taker, while stuck, and while the ball is outside its half and not carried;
     * otherwise returns true after updateFsm.
     */
    public boolean update()
    {
        if(Game.playMode == 33)
            return false;
        if(Game.playMode == 8 && this != Game.kickingTaker)
            return false;
        if(stuck)
            return false;
        updateTargeting();
        // Away from the ball the keeper only walks toward the point held in bounds[2] and
        // bounds[3].
        if(!ballInOwnHalf() && !carriesBall)
        {
            steerTo(bounds[2], bounds[3], false, 10, false, -1);
            moveForward();
            return false;
        }
        // With controlledBy 0, a selected keeper that is not the kicking taker runs decide,
        // passing whether its side has the ball or nobody owns it; in state 141 this waits until
        // possessionTicks passes 20.
        if(team.controlledBy == 0 && isSelected && this != Game.kickingTaker && (action != 141 || possessionTicks > 20))
        {
            decide(team.inPossession || Vehicle.ballOwner == null);
            previewReceiver();
        }
        // Outside play mode 4, a ball owned by this keeper when it is not the set-piece taker is
        // let go: a held ball after more than 10 possession ticks, rolled at speed 256 toward
        // chooseAim, and any other owned ball at once.
        if(Game.playMode != 4 && Game.setPieceTaker != this && Vehicle.ballOwner == this)
            if(Vehicle.heldByKeeper)
            {
                if(possessionTicks > 10)
                {
                    release();
                    setVelocity(this, chooseAim(), 256, false);
                    Vehicle.heldByKeeper = false;
                    idle();
                }
            } else
            {
                release();
                idle();
            }
        // A keeper that is the receiver, carries the ball, or is busy in a non-idle, non-moving
        // state is left to its state machine; only state 141, the one holdBall sets, gets handling
        // here.
        if(this == Soldier.receiver || carriesBall || !isIdle() && !isMoving())
        {
            if(action == 141)
            {
                ball.posZ = -1024;
                // For controlledBy 0, after 20 ticks keys 512 or 1024, or more than 100 ticks,
                // give state 152 facing mirror(2), and key 256 gives state 149 toward a random
                // mirror(1..3) direction; for controlledBy 1, after 40 ticks a roll under 8 picks
                // 152 and any other roll 149.
                if(team.controlledBy == 0 && possessionTicks > 20)
                {
                    if(Game.isKeyHeld(512) || Game.isKeyHeld(1024) || possessionTicks > 100)
                    {
                        facing = mirror(2);
                        setPlayerState(152);
                    } else
                    if(Game.isKeyHeld(256))
                    {
                        facing = mirror(Game.randomRange(1, 3));
                        setPlayerState(149);
                    }
                } else
                if(team.controlledBy == 1 && possessionTicks > 40)
                {
                    if(Game.randomRange(0, 10) < 8)
                    {
                        facing = mirror(2);
                        setPlayerState(152);
                    } else
                    {
                        facing = mirror(Game.randomRange(1, 3));
                        setPlayerState(149);
                    }
                }
            }
        } else
        if(Game.playMode != 4)
        {
            // Outside play mode 4 the keeper faces the ball in state 140; in play mode 10 the
            // static playerAction stores a dive choice: 0 for key 1, 1 for key 256 or the side's
            // key 4 or 64, 2 for key 16, or a random value when controlledBy is not 0.
            facing = ballBearing;
            setPlayerState(140);
            if(Game.playMode == 10)
                if(team.controlledBy == 0)
                {
                    if(Game.wasKeyPressed(1))
                        playerAction = 0;
                    else
                    if(Game.wasKeyPressed(256) || team.flipped && Game.wasKeyPressed(4) || !team.flipped && Game.wasKeyPressed(64))
                        playerAction = 1;
                    else
                    if(Game.wasKeyPressed(16))
                        playerAction = 2;
                } else
                {
                    playerAction = Game.randomRange(0, 3);
                }
        } else
        if(team.inPossession && ball.getPossessionKind() != 0)
        {
            // In play mode 4 with its own side in possession, the keeper drops to keeperState 0
            // and walks to its formation spot.
            keeperState = 0;
            moveToFormationSpot(1);
            if(!arrived)
                moveForward();
        } else
        {
            // The trail holds predicted points as (x, y, z) triples; the loop tests segments 0 to
            // 4, from point k to point k+1, reading trail up to index 15, and stops at the first
            // whose X range holds posX. With no match crossingSegment stays -1.
            crossingSegment = -1;
            int segment = -1;
            do
            {
                if(++segment >= 5)
                    break;
                int segmentStartX = Vehicle.trail[3 * segment];
                int segmentEndX = Vehicle.trail[3 * segment + 3];
                if(segmentStartX >= posX && posX >= segmentEndX || segmentStartX <= posX && posX <= segmentEndX)
                {
                    crossingSegment = segment;
                    break;
                }
            } while(true);
            boolean canIntercept = crossingSegment != -1 && Vehicle.ballState != 4 && Vehicle.ballOwner == null;
            boolean ballApproaching = ball.posX >= posX && posX >= Vehicle.trail[0] || ball.posX <= posX && posX <= Vehicle.trail[0];
            int stepsLeft = -1;
            if(crossingSegment != -1)
                stepsLeft = (Math.abs(Vehicle.trail[3 * crossingSegment + 1] - posY) >> 8) / 8 + 1;
            boolean inTime = crossingSegment <= stepsLeft;
            // A shot counts when ballState is not 4, possession kind is 0, and the path crosses in
            // time inside Y 229 to 371 units with the crossing point above height -7168.
            boolean shotOnGoal = ball.getPossessionKind() == 0 && Vehicle.ballState != 4 && crossingSegment != -1 && inTime && Vehicle.trail[3 * crossingSegment + 1] >= 58624 && Vehicle.trail[3 * crossingSegment + 1] <= 94976 && Vehicle.trail[3 * crossingSegment + 2] > -7168;
            // The own goal line is X 0 when flipped and 1040 units otherwise.
            int ownGoalLineX = team.flipped ? 0 : 266240;
            int crossY = 0;
            // At 90 or 270 degrees the cosine is zero, which would divide by zero. Such vertical
            // shots keep crossY at 0 and are not treated as crosses.
            if(Vehicle.ballHeading != 90 && Vehicle.ballHeading != 270)
            {
                short ballDir = Vehicle.ballHeading;
                // The X gap divided by the cosine gives the travel along the heading, and travel
                // times the sine gives the Y offset; the << 8 and >> 8 cancel the tables' scale,
                // leaving the gap times the tangent.
                int crossDistanceX = Math.abs(ball.posX - ownGoalLineX) << 8;
                int crossTravel = Math.abs(crossDistanceX / Game.cosTable[ballDir]);
                crossY = ball.posY + (crossTravel * Game.sinTable[ballDir] >> 8);
            }
            // A cross counts when the third trail point lies past either end line with velX moving
            // that way, the projected Y falls strictly inside 229 to 371 units and the ball is
            // above -7168.
            boolean crossOnGoal = Vehicle.ballState != 4 && (Vehicle.trail[6] < 0 && Vehicle.velX < 0 || Vehicle.trail[6] > 266240 && Vehicle.velX > 0) && crossY > 58624 && crossY < 94976 && ball.posZ > -7168;
            // Besides shots and crosses, a dive is forced when no segment crosses the keeper's X
            // but ballState is 2, 3 or 7, the ball is within 16 units and the first trail point is
            // above -7168.
            boolean mustDive = shotOnGoal || crossOnGoal || crossingSegment == -1 && (Vehicle.ballState == 3 || Vehicle.ballState == 7 || Vehicle.ballState == 2) && ballDistance < 16 && Vehicle.trail[2] > -7168;
            // A higher difficulty lowers the threshold ticksSinceKick must reach before the keeper
            // reacts. For example, difficulty 2 gives a limit of 2.
            int reactionLimit = 4 - Game.instance.difficultyLevel;
            // startDive sets keeperState 3, so the switch below runs the dive branch in this same
            // call; it is skipped while already diving or while a playerAction is queued.
            if(mustDive && keeperState != 3 && playerAction == -1 && Vehicle.ticksSinceKick >= reactionLimit)
                startDive();
            switch(keeperState)
            {
            default:
                break;

            case 0:
                // Before the reaction limit the keeper only blocks, with state 154, a ball coming
                // across it within 12 units; after it, a crossable path sends the keeper along Y
                // to the crossing point while keeping its X.
                if(playerAction == -1)
                {
                    if(Vehicle.ticksSinceKick < reactionLimit)
                    {
                        if(ballApproaching && ballDistance < 12)
                            setPlayerState(154);
                        break;
                    }
                    if(canIntercept)
                    {
                        int interceptY;
                        if(crossingSegment == -1)
                            interceptY = Vehicle.trail[10];
                        else
                            interceptY = Vehicle.trail[3 * crossingSegment + 1];
                        steerTo(posX, interceptY, false, 10, false, -1);
                        moveForward();
                        break;
                    }
                    // For ballState 4 the landing point is measured from the goal centre at Y 300
                    // units: a landing inside the field, or under a vertical heading, within 80
                    // units while the ball moves toward this goal or lies within 40 units of the
                    // goal line sends the keeper to a spot 20 table steps back along the heading.
                    if(Vehicle.ballState == 4)
                    {
                        int landingDistance = Game.approxDistance(Vehicle.landingX - ownGoalLineX, Vehicle.landingY - 76800) >> 8;
                        if(Vehicle.landingX >= 0 && (Vehicle.landingX <= 266240 || Vehicle.ballHeading == 90 || Vehicle.ballHeading == 270))
                        {
                            if(landingDistance < 80 && (team.flipped && Vehicle.velX <= 0 || !team.flipped && Vehicle.velX >= 0 || Math.abs(ownGoalLineX - ball.posX) < 10240))
                            {
                                int behindAngle = (Vehicle.ballHeading + 180) % 360;
                                int meetX = Vehicle.landingX + Game.cosTable[behindAngle] * 20;
                                int meetY = Vehicle.landingY + Game.sinTable[behindAngle] * 20;
                                steerTo(meetX, meetY, false, 10, false, -1);
                                moveForward();
                                if(ballDistance < 16 && ball.posZ > -7168)
                                    setPlayerState(143);
                                break;
                            }
                            if(ballDistance < 16)
                                setPlayerState(143);
                            break;
                        }
                        // A landing outside the field is met where the heading crosses the goal
                        // line, projected as crossY is.
                        short ballDir = Vehicle.ballHeading;
                        int lineDistanceX = Math.abs(ball.posX - ownGoalLineX) << 8;
                        int lineTravel = Math.abs(lineDistanceX / Game.cosTable[ballDir]);
                        int lineCrossY = ball.posY + (lineTravel * Game.sinTable[ballDir] >> 8);
                        steerTo(ownGoalLineX, lineCrossY, false, 10, false, -1);
                        moveForward();
                        if(ballDistance < 16 && ball.posZ > -7168)
                            setPlayerState(143);
                        break;
                    }
                    // Closing down (keeperState 4) starts when the ball is in its penalty area,
                    // its side lacks possession, and a loose ball is under 100 units and no nearer
                    // than point 0, a loose ball is under 60, or an owned ball is under 70.
                    if(ballInOwnPenaltyArea() && (Vehicle.ballOwner == null && ballDistance < 100 && ballDistance >= distToPoint(0) || Vehicle.ballOwner == null && ballDistance < 60 || Vehicle.ballOwner != null && ballDistance < 70) && !team.inPossession)
                    {
                        keeperState = 4;
                        break;
                    }
                    // needsRepositioning also refreshes coverX and coverY, so the keeper walks to
                    // a fresh cover point whenever it is more than 10 units off.
                    if(needsRepositioning())
                    {
                        steerTo(coverX, coverY, false, 10, false, -1);
                        moveForward();
                    } else
                    {
                        facing = ballBearing;
                        setPlayerState(140);
                    }
                } else
                {
                    // A queued choice first shifts the keeper 50 units along Y times (playerAction
                    // - 1) for 2 ticks after the kick: 0 moves toward lower Y, 2 toward higher Y,
                    // 1 stays. Then 0 and 2 dive that way, on one roll low (144 or 145, moveY
                    // ±1536) and otherwise as a jump (146, velZ -1024, moveY ±2048), clearing the
                    // choice; 1 waits, blocking close balls, and clears after 3 ticks.
                    if(Vehicle.ticksSinceKick < 2)
                    {
                        steerTo(posX, posY + (playerAction - 1) * 50 * 256, false, 10, false, -1);
                        moveForward();
                        break;
                    }
                    moveX = 0;
                    if(playerAction != 1)
                    {
                        setDirection(playerAction == 0);
                        if(Game.randomRange(0, 2) == 1)
                        {
                            if(playerAction == 0)
                                setPlayerState(144);
                            else
                            if(playerAction == 2)
                                setPlayerState(145);
                            moveY = 1536 * (playerAction - 1);
                        } else
                        {
                            velZ = -1024;
                            moveY = 2048 * (playerAction - 1);
                            setPlayerState(146);
                        }
                        playerAction = -1;
                    } else
                    if(Vehicle.ticksSinceKick > 3)
                        playerAction = -1;
                    else
                    if(ballApproaching && ballDistance < 16)
                        setPlayerState(154);
                }
                break;

            case 3:
                // The dive target is the crossing point's Y, or the first trail point's Y when no
                // segment crosses; targetAbove means the target has a lower Y than the keeper.
                int diveY;
                if(crossingSegment == -1)
                    diveY = Vehicle.trail[1];
                else
                    diveY = Vehicle.trail[crossingSegment * 3 + 1];
                boolean targetAbove = posY - diveY > 0;
                setDirection(targetAbove);
                if(Vehicle.ticksSinceKick < reactionLimit)
                {
                    if(ballApproaching && ballDistance < 12)
                        setPlayerState(154);
                    break;
                }
                // Within 15 units of the target the keeper stops, and for a ball within 16 units
                // above height -5120 picks state 154 at speed 4096 or more on a roll of 7 or less,
                // else 150 above -1280, else 143.
                if(Math.abs(posY - diveY) < 3840)
                {
                    int roll = Game.randomRange(0, 10);
                    if(ballDistance < 16 && ball.posZ > -5120)
                    {
                        if(Vehicle.ballSpeed >= 4096 && roll <= 7)
                            setPlayerState(154);
                        else
                        if(ball.posZ > -1280)
                            setPlayerState(150);
                        else
                            setPlayerState(143);
                    }
                    break;
                }
                // Speed spreads the remaining gap over the segments left, capped at 9 units a
                // tick: a 6000 gap with crossingSegment 2 gives 2000. A point height over -2048
                // gives state 144 or 145, otherwise state 146 with velZ -1024.
                int segmentsLeft = crossingSegment != -1 ? crossingSegment + 1 : 1;
                moveY = diveY - posY;
                moveY = Soldier.clamp(moveY / segmentsLeft, -2304, 2304);
                moveX = 0;
                int trailHeight = crossingSegment != -1 ? Vehicle.trail[crossingSegment * 3 + 2] : Vehicle.trail[2];
                if(trailHeight > -2048)
                {
                    if(targetAbove)
                        setPlayerState(144);
                    else
                        setPlayerState(145);
                } else
                {
                    velZ = -1024;
                    setPlayerState(146);
                }
                break;

            case 2:
                if(canIntercept)
                {
                    idle();
                    break;
                }
                // The post-increment means a negative pauseTicks counts up toward 0 without
                // turning the keeper.
                if(pauseTicks++ >= 0)
                {
                    facing = ballBearing;
                    setPlayerState(140);
                }
                // After more than pauseLength ticks, the counter resets and the keeper moves on to
                // the queued state.
                if(pauseTicks > pauseLength)
                {
                    pauseTicks = 0;
                    keeperState = nextBehaviorState;
                }
                break;

            case 4:
                // Close-down cuts a crossable path along Y; with an opposing owner and the keeper
                // within 20 units of point 4, it lunges a third of the gap to the fourth trail
                // point per tick; otherwise it chases the second trail point once the ball is over
                // 10 units off and 3 ticks past the kick, takes state 150 or 143 for a near ball,
                // or heads for the first trail point. moveForward runs after every branch.
                if(canIntercept)
                {
                    int lineY;
                    if(crossingSegment != -1)
                        lineY = Vehicle.trail[3 * crossingSegment + 1];
                    else
                        lineY = Vehicle.trail[10];
                    steerTo(posX, lineY, false, 10, false, -1);
                } else
                if(ballInOwnPenaltyArea() && (Vehicle.ballOwner == null || Vehicle.ballOwner.team != team))
                {
                    if(distToPoint(4) <= 20 && Vehicle.ballOwner != null && Vehicle.ballOwner.team == opponentTeam)
                    {
                        int gapX = Vehicle.trail[9] - posX;
                        int gapY = Vehicle.trail[10] - posY;
                        boolean targetBelow = gapY > 0;
                        setDirection(!targetBelow);
                        if(!targetBelow)
                            setPlayerState(144);
                        else
                            setPlayerState(145);
                        moveX = gapX / 3;
                        moveY = gapY / 3;
                    } else
                    if(ballDistance > 10 && Vehicle.ticksSinceKick > 3)
                        steerTo(Vehicle.trail[3], Vehicle.trail[4], false, 10, false, -1);
                    else
                    if(ballDistance <= 16 && ball.posZ > -7168)
                    {
                        if(ball.posZ > -1280)
                            setPlayerState(150);
                        else
                            setPlayerState(143);
                    } else
                    {
                        steerTo(Vehicle.trail[0], Vehicle.trail[1], false, 10, false, -1);
                    }
                } else
                {
                    idle();
                }
                moveForward();
                break;
            }
        }
        updateFsm();
        return true;
    }

    /**
     * Sets the ball's X to the keeper's, records it as last toucher and sends event 11 to the
     * ball, with the same shootout check as catchBall.
     */
    void parryBall()
    {
        ball.posX = posX;
        Vehicle.lastToucher = this;
        ball.onEvent(null, 11);
        if(Game.penaltyShootout && !Vehicle.scored && !Game.instance.checkShootoutWinner())
            Game.instance.setPlayMode((byte)36);
    }

    void clearMotion()
    {
        moveX = 0;
        moveY = 0;
        posZ = 0;
    }

    /**
     * Returns to keeperState 0 in state 140 with motion and height cleared, which update uses to
     * drop out of any branch.
     */
    void idle()
    {
        clearMotion();
        keeperState = 0;
        setPlayerState(140);
    }

    /**
     * Enters the dive branch with motion cleared, starting from state 140.
     */
    void startDive()
    {
        clearMotion();
        keeperState = 3;
        setPlayerState(140);
    }

    /**
     * Stops the keeper facing 2 when flipped and 6 otherwise, the same as mirror(2), in state 141,
     * which update's hold handling waits on.
     */
    void holdBall()
    {
        clearMotion();
        facing = team.flipped ? 2 : 6;
        setPlayerState(141);
    }

    /**
     * The fourth trail point picks a goal point Y: ball Y up to 274 units gives 274, from 325
     * gives 325, between gives 300. The cover point lies 24 table steps from that point on the own
     * line, turned 180 degrees from Game.angleOf of the ball-to-goal offset, with Y clamped to
     * 259..341 units. Returns true when the keeper is more than 10 units from it.
     */
    boolean needsRepositioning()
    {
        int ballX = Vehicle.trail[9];
        int ballY = Vehicle.trail[10];
        int goalPointY;
        if(ballY <= 70144)
            goalPointY = 274;
        else
        if(ballY >= 83200)
            goalPointY = 325;
        else
            goalPointY = 300;
        int awayAngle;
        if(team.flipped)
        {
            awayAngle = (Game.angleOf(0 - (ballX >> 8), goalPointY - (ballY >> 8)) + 180) % 360;
            coverX = 0 + 24 * Game.cosTable[awayAngle];
            coverY = (goalPointY << 8) + 24 * Game.sinTable[awayAngle];
        } else
        {
            awayAngle = (Game.angleOf(1040 - (ballX >> 8), goalPointY - (ballY >> 8)) + 180) % 360;
            coverX = 0x41000 + 24 * Game.cosTable[awayAngle];
            coverY = (goalPointY << 8) + 24 * Game.sinTable[awayAngle];
        }
        coverY = Soldier.clamp(coverY, 66304, 87296);
        int distanceToCover = Game.approxDistance(coverX - posX, coverY - posY) >> 8;
        return distanceToCover > 10;
    }

    /**
     * 0 is normal play, 2 a timed pause leading to nextBehaviorState, 3 a dive and 4 close-down;
     * other values do nothing in the switch.
     */
    public int keeperState;
    public int moveX;
    public int moveY;
    /**
     * Static, so every keeper shares it; -1 means no dive choice is queued.
     */
    public static int playerAction = -1;
    int coverX;
    int coverY;
    /**
     * Index of the trail segment crossing the keeper's X, recomputed on each play update, -1 when
     * none does.
     */
    int crossingSegment;

    public PlayerAi()
    {
        keeperState = 0;
        moveX = 0;
        moveY = 0;
        coverX = 0;
        coverY = 0;
        crossingSegment = -1;
    }
}
