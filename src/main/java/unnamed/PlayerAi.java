package unnamed;

public class PlayerAi extends Soldier
{

    public void reset()
    {
        angle = 0;
        angularVel = 0;
        updateScreen();
        ball = Game.ball;
        Vehicle.locked = false;
        moveX = 0;
        moveY = 0;
        angularVel = 0;
        if(team != null && team.flipped) facing = 2;
        else
        if(team != null) facing = 6;
        if(team != null && team.flipped) targetX = 2560;
        else
        if(team != null) targetX = 263680;
        targetY = 76800;
        posX = targetX;
        posY = targetY;
        playerAction = -1;
        idle();
    }

    void saveState()
    {
        stop();
        Soldier.resetBar();
        ball.posX = posX;
        ball.posY = posY;
        ball.angle = angle - 5 << 8;
        Vehicle.velX = 0;
        Vehicle.velY = 0;
        ball.angularVel = 0;
        Vehicle.turnRate = 0;
        Vehicle.dragX = 0;
        Vehicle.dragY = 0;
        ball.pitchVel = 0;
        Vehicle.spinRate = 0;
        Vehicle.locked = true;
        if(Game.penaltyShootout && !Vehicle.scored && !Game.instance.checkShootoutWinner())
            Game.instance.sendEvent((byte)36);
    }

    int mirror(int i)
    {
        return team.flipped ? i : 8 - i;
    }

    // The catch (saveState) under the name that Soldier uses
    void dive()
    {
        saveState();
    }

    // Direction of the keeper's short roll at a restart: toward the field
    int chooseAim()
    {
        return mirror(2);
    }

    void setDirection(boolean flag)
    {
        facing = ballBearing;
        if(facing == 0)
            facing = mirror(1);
        else
        if(facing == 4)
            facing = mirror(3);
        else
        if(facing == 2 || facing == 6)
            if(flag)
                facing = mirror(1);
            else
                facing = mirror(3);
    }

    public boolean update()
    {
        if(Game.playMode == 33)
            return false;
        if(Game.playMode == 8 && this != Game.lockedTank)
            return false;
        if(stuck)
            return false;
        updateTargeting();
        if(!inEnemyHalf() && !carriesBall)
        {
            steerTo(bounds[2], bounds[3], false, 10, false, -1);
            moveForward();
            return false;
        }
        // The lane's packed table entry, minus 9, gives the role index. It is computed here but
        // not read again in this method.
        int roleIndex = Game.clampIndex(Soldier.lineupAttributes[team.side][slot][4]) - 9;
        if(team.phase == 0 && isSelected && this != Game.lockedTank && (speed != 141 || possessionTicks > 20))
        {
            decide(team.humanControlled || Vehicle.partner == null);
            claimLead();
        }
        if(Game.playMode != 4 && Game.activeTank != this && Vehicle.partner == this)
            if(Vehicle.locked)
            {
                if(possessionTicks > 10)
                {
                    release();
                    setVelocity(this, chooseAim(), 256, false);
                    Vehicle.locked = false;
                    idle();
                }
            } else
            {
                release();
                idle();
            }
        if(this == Soldier.receiver || carriesBall || !isIdle() && !isMoving())
        {
            if(speed == 141)
            {
                ball.angle = -1024;
                if(team.phase == 0 && possessionTicks > 20)
                {
                    if(Game.isKeyHeld(512) || Game.isKeyHeld(1024) || possessionTicks > 100)
                    {
                        facing = mirror(2);
                        setPlayerState(152);
                    } else
                    if(Game.isKeyHeld(256))
                    {
                        facing = mirror(Game.random(1, 3));
                        setPlayerState(149);
                    }
                } else
                if(team.phase == 1 && possessionTicks > 40)
                {
                    if(Game.random(0, 10) < 8)
                    {
                        facing = mirror(2);
                        setPlayerState(152);
                    } else
                    {
                        facing = mirror(Game.random(1, 3));
                        setPlayerState(149);
                    }
                }
            }
        } else
        if(Game.playMode != 4)
        {
            facing = ballBearing;
            setPlayerState(140);
            if(Game.playMode == 10)
                if(team.phase == 0)
                {
                    if(Game.isKeyPressed(1))
                        playerAction = 0;
                    else
                    if(Game.isKeyPressed(256) || team.flipped && Game.isKeyPressed(4) || !team.flipped && Game.isKeyPressed(64))
                        playerAction = 1;
                    else
                    if(Game.isKeyPressed(16))
                        playerAction = 2;
                } else
                {
                    playerAction = Game.random(0, 3);
                }
        } else
        if(team.humanControlled && ball.motionState() != 0)
        {
            state3 = 0;
            moveTo(1);
            if(!arrived)
                moveForward();
        } else
        {
            courseIndex = -1;
            int segment = -1;
            // Scans the five segments of the predicted ball trail for the one whose X span
            // contains this keeper. Each segment spans entries 3*s and 3*s+3, so the scan reads up
            // to trail[15].
            do
            {
                if(++segment >= 5)
                    break;
                int k = Vehicle.trail[3 * segment];
                int l = Vehicle.trail[3 * segment + 3];
                // Either ordering of the endpoints counts, so the test works whichever way the
                // ball travels in X.
                if(k >= posX && posX >= l || k <= posX && posX <= l)
                {
                    courseIndex = segment;
                    break;
                }
            } while(true);
            boolean canIntercept = courseIndex != -1 && Vehicle.state != 4 && Vehicle.partner == null;
            boolean ballApproaching = ball.posX >= posX && posX >= Vehicle.trail[0] || ball.posX <= posX && posX <= Vehicle.trail[0];
            int stepsLeft = -1;
            if(courseIndex != -1)
                stepsLeft = (Math.abs(Vehicle.trail[3 * courseIndex + 1] - posY) >> 8) / 8 + 1;
            // The shot is reachable when the ball needs no more segments than the keeper needs
            // steps.
            boolean inTime = courseIndex <= stepsLeft;
            // 58624..94976 is the goal mouth in Y, and a height above -7168 means the ball is not
            // over the bar.
            boolean shotOnGoal = ball.motionState() == 0 && Vehicle.state != 4 && courseIndex != -1 && inTime && Vehicle.trail[3 * courseIndex + 1] >= 58624 && Vehicle.trail[3 * courseIndex + 1] <= 94976 && Vehicle.trail[3 * courseIndex + 2] > -7168;
            // The X of this team's own goal line depends on which way the team faces.
            int i1 = team.flipped ? 0 : 266240;
            int j1 = 0;
            // At 90 or 270 degrees the cosine is zero, which would divide by zero. Such vertical
            // shots keep j1 at 0 and are not treated as crosses.
            if(Vehicle.headingIndex != 90 && Vehicle.headingIndex != 270)
            {
                short ballDir = Vehicle.headingIndex;
                int l1 = Math.abs(ball.posX - i1) << 8;
                // Divides the horizontal distance by the cosine to get the travel length to the
                // goal line. The sine then projects that length to the Y where the ball arrives.
                int j2 = Math.abs(l1 / Game.cosTable[ballDir]);
                j1 = ball.posY + (j2 * Game.sinTable[ballDir] >> 8);
            }
            boolean crossOnGoal = Vehicle.state != 4 && (Vehicle.trail[6] < 0 && Vehicle.velX < 0 || Vehicle.trail[6] > 266240 && Vehicle.velX > 0) && j1 > 58624 && j1 < 94976 && ball.angle > -7168;
            boolean mustDive = shotOnGoal || crossOnGoal || courseIndex == -1 && (Vehicle.state == 3 || Vehicle.state == 7 || Vehicle.state == 2) && ballDistance < 16 && Vehicle.trail[2] > -7168;
            // A higher difficulty lowers the threshold Ball.shake must reach before the keeper
            // reacts. For example, difficulty 2 gives a limit of 2.
            int reactionLimit = 4 - Game.instance.difficultyLevel;
            // Starts a dive only when one is not already running and no human command is pending.
            if(mustDive && state3 != 3 && playerAction == -1 && Vehicle.shake >= reactionLimit)
                beginTurn();
            switch(state3)
            {
            default:
                break;

            case 0:
                if(playerAction == -1)
                {
                    if(Vehicle.shake < reactionLimit)
                    {
                        if(ballApproaching && ballDistance < 12)
                            setPlayerState(154);
                        break;
                    }
                    if(canIntercept)
                    {
                        int j;
                        if(courseIndex == -1)
                            j = Vehicle.trail[10];
                        else
                            j = Vehicle.trail[3 * courseIndex + 1];
                        steerTo(posX, j, false, 10, false, -1);
                        moveForward();
                        break;
                    }
                    if(Vehicle.state == 4)
                    {
                        int l = Game.distance(Vehicle.chaseX - i1, Vehicle.chaseY - 76800) >> 8;
                        if(Vehicle.chaseX >= 0 && (Vehicle.chaseX <= 266240 || Vehicle.headingIndex == 90 || Vehicle.headingIndex == 270))
                        {
                            if(l < 80 && (team.flipped && Vehicle.velX <= 0 || !team.flipped && Vehicle.velX >= 0 || Math.abs(i1 - ball.posX) < 10240))
                            {
                                // Aims 20 cosine/sine steps behind the ball along the reverse of
                                // its direction, so the keeper meets it from the front.
                                int l2 = (Vehicle.headingIndex + 180) % 360;
                                int l3 = Vehicle.chaseX + Game.cosTable[l2] * 20;
                                int i3 = Vehicle.chaseY + Game.sinTable[l2] * 20;
                                steerTo(l3, i3, false, 10, false, -1);
                                moveForward();
                                if(ballDistance < 16 && ball.angle > -7168)
                                    setPlayerState(143);
                                break;
                            }
                            if(ballDistance < 16)
                                setPlayerState(143);
                            break;
                        }
                        short ballDir = Vehicle.headingIndex;
                        int i4 = Math.abs(ball.posX - i1) << 8;
                        int k3 = Math.abs(i4 / Game.cosTable[ballDir]);
                        int j4 = ball.posY + (k3 * Game.sinTable[ballDir] >> 8);
                        steerTo(i1, j4, false, 10, false, -1);
                        moveForward();
                        if(ballDistance < 16 && ball.angle > -7168)
                            setPlayerState(143);
                        break;
                    }
                    if(enemyOnFront() && (Vehicle.partner == null && ballDistance < 100 && ballDistance >= distToPoint(0) || Vehicle.partner == null && ballDistance < 60 || Vehicle.partner != null && ballDistance < 70) && !team.humanControlled)
                    {
                        state3 = 4;
                        break;
                    }
                    if(needsRepositioning())
                    {
                        steerTo(targetX, targetY, false, 10, false, -1);
                        moveForward();
                    } else
                    {
                        facing = ballBearing;
                        setPlayerState(140);
                    }
                } else
                {
                    if(Vehicle.shake < 2)
                    {
                        // A playerAction of 0, 1 or 2 moves the keeper -50, 0 or +50 units in Y.
                        steerTo(posX, posY + (playerAction - 1) * 50 * 256, false, 10, false, -1);
                        moveForward();
                        break;
                    }
                    moveX = 0;
                    if(playerAction != 1)
                    {
                        setDirection(playerAction == 0);
                        if(Game.random(0, 2) == 1)
                        {
                            if(playerAction == 0)
                                setPlayerState(144);
                            else
                            if(playerAction == 2)
                                setPlayerState(145);
                            // A playerAction of 0 or 2 gives -1536 or +1536. A dive uses the
                            // larger 2048 step.
                            moveY = 1536 * (playerAction - 1);
                        } else
                        {
                            angularVel = -1024;
                            moveY = 2048 * (playerAction - 1);
                            setPlayerState(146);
                        }
                        // The command is used up so it is not repeated next tick.
                        playerAction = -1;
                    } else
                    if(Vehicle.shake > 3)
                        playerAction = -1;
                    else
                    if(ballApproaching && ballDistance < 16)
                        setPlayerState(154);
                }
                break;

            case 3:
                int k;
                if(courseIndex == -1)
                    k = Vehicle.trail[1];
                else
                    k = Vehicle.trail[courseIndex * 3 + 1];
                boolean targetAbove = posY - k > 0;
                setDirection(targetAbove);
                if(Vehicle.shake < reactionLimit)
                {
                    if(ballApproaching && ballDistance < 12)
                        setPlayerState(154);
                    break;
                }
                // Within 15 units (3840 in 8.8 fixed point) of the target Y, the keeper tries to
                // catch or block instead of moving.
                if(Math.abs(posY - k) < 3840)
                {
                    int i2 = Game.random(0, 10);
                    if(ballDistance < 16 && ball.angle > -5120)
                    {
                        if(Vehicle.speedMag >= 4096 && i2 <= 7)
                            setPlayerState(154);
                        else
                        if(ball.angle > -1280)
                            setPlayerState(150);
                        else
                            setPlayerState(143);
                    }
                    break;
                }
                // Spreads the Y gap over the segments left before the ball arrives. The clamp
                // keeps each step within ±2304.
                int l1 = courseIndex != -1 ? courseIndex + 1 : 1;
                moveY = k - posY;
                moveY = Soldier.clamp(moveY / l1, -2304, 2304);
                moveX = 0;
                int i = courseIndex != -1 ? Vehicle.trail[courseIndex * 3 + 2] : Vehicle.trail[2];
                // A trail height above -2048 means the ball is low, so the keeper side-steps; a
                // higher ball makes him dive with a rotation.
                if(i > -2048)
                {
                    if(targetAbove)
                        setPlayerState(144);
                    else
                        setPlayerState(145);
                } else
                {
                    angularVel = -1024;
                    setPlayerState(146);
                }
                break;

            case 2:
                if(canIntercept)
                {
                    idle();
                    break;
                }
                // Because of the post-increment, the face-ball idle is always set for any
                // non-negative count.
                if(pauseTicks++ >= 0)
                {
                    facing = ballBearing;
                    setPlayerState(140);
                }
                // After more than priority ticks, the counter resets and the keeper moves on to
                // the queued state.
                if(pauseTicks > pauseLength)
                {
                    pauseTicks = 0;
                    state3 = nextBehaviorState;
                }
                break;

            case 4:
                if(canIntercept)
                {
                    int lineY;
                    if(courseIndex != -1)
                        lineY = Vehicle.trail[3 * courseIndex + 1];
                    else
                        lineY = Vehicle.trail[10];
                    steerTo(posX, lineY, false, 10, false, -1);
                } else
                if(enemyOnFront() && (Vehicle.partner == null || Vehicle.partner.team != team))
                {
                    if(distToPoint(4) <= 20 && Vehicle.partner != null && Vehicle.partner.team == enemyTeam)
                    {
                        int j3 = Vehicle.trail[9] - posX;
                        int k4 = Vehicle.trail[10] - posY;
                        boolean targetBelow = k4 > 0;
                        setDirection(!targetBelow);
                        if(!targetBelow)
                            setPlayerState(144);
                        else
                            setPlayerState(145);
                        // Covers a third of the gap to the trail's fourth point on each tick.
                        moveX = j3 / 3;
                        moveY = k4 / 3;
                    } else
                    if(ballDistance > 10 && Vehicle.shake > 3)
                        steerTo(Vehicle.trail[3], Vehicle.trail[4], false, 10, false, -1);
                    else
                    if(ballDistance <= 16 && ball.angle > -7168)
                    {
                        if(ball.angle > -1280)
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
                // Every branch of state 4, idle included, finishes with a forward step.
                moveForward();
                break;
            }
        }
        updateFsm();
        return true;
    }

    void claimBall()
    {
        ball.posX = posX;
        Vehicle.lastPartner = this;
        ball.onEvent((Soldier)null, 11);
        if(Game.penaltyShootout && !Vehicle.scored && !Game.instance.checkShootoutWinner())
            Game.instance.sendEvent((byte)36);
    }

    void clearMotion()
    {
        moveX = 0;
        moveY = 0;
        angle = 0;
    }

    void idle()
    {
        clearMotion();
        state3 = 0;
        setPlayerState(140);
    }

    void beginTurn()
    {
        clearMotion();
        state3 = 3;
        setPlayerState(140);
    }

    void startRun()
    {
        clearMotion();
        facing = team.flipped ? 2 : 6;
        setPlayerState(141);
    }

    boolean needsRepositioning()
    {
        int i = 0;
        int j = Vehicle.trail[9];
        int k = Vehicle.trail[10];
        int l;
        if(k <= 70144)
            l = 274;
        else
        if(k >= 83200)
            l = 325;
        else
            l = 300;
        int j1;
        if(team.flipped)
        {
            // The target lies 24 steps from the goal point toward the ball, on the line through
            // both. The goal point Y (274, 300 or 325 units) depends on the ball's band, and 180
            // degrees is added to point back from the goal.
            j1 = (Game.angleOf(0 - (j >> 8), l - (k >> 8)) + 180) % 360;
            targetX = 0 + 24 * Game.cosTable[j1];
            targetY = (l << 8) + 24 * Game.sinTable[j1];
        } else
        {
            j1 = (Game.angleOf(1040 - (j >> 8), l - (k >> 8)) + 180) % 360;
            targetX = 0x41000 + 24 * Game.cosTable[j1];
            targetY = (l << 8) + 24 * Game.sinTable[j1];
        }
        // Keeps the keeper inside the goal area in Y.
        targetY = Soldier.clamp(targetY, 66304, 87296);
        int l3 = Game.distance(targetX - posX, targetY - posY) >> 8;
        return l3 > 10;
    }

    public int state3;
    public int moveX;
    public int moveY;
    /**
     * Static, so a single pending human command is shared across instances. -1 means no command.
     */
    public static int playerAction = -1;
    int targetX;
    int targetY;
    int courseIndex;

    public PlayerAi()
    {
        state3 = 0;
        moveX = 0;
        moveY = 0;
        targetX = 0;
        targetY = 0;
        courseIndex = -1;
    }
}
