/*
 * Holds one side's eleven Soldier slots, filled from Game's home or away lineup, and runs them.
 * setup attaches attributes and team and opponent links; placePlayers reads controlledBy and
 * flipped, so it needs setup first, and fills each player's bounds from Game.formationSlots,
 * mirrored for an unflipped team, with rank and start position. updateTeam tracks the outfield X
 * spread, flags the outfielder nearest the ball as chasing, may move the selection through
 * selectChaser, and ticks slots 1 to 10. roleCounts and distances are static, so both teams share
 * them.
 */
package unnamed;

public class Team
{

    /**
     * Side 0 takes Game.homeLineup and any other value awayLineup; minX starts at 256000 so the
     * first compare replaces it. The shared selectedHomePlayer is cleared.
     */
    public Team(int teamSide)
    {
        players = new Soldier[11];
        scoredLast = false;
        maxX = 0;
        minX = 256000;
        side = (byte)teamSide;
        for(int j = 0; j < 11; j++)
            if(side == 0)
                players[j] = Game.homeLineup[j];
            else
                players[j] = Game.awayLineup[j];

        Game.selectedHomePlayer = null;
        goalsScored = 0;
        timer = 0;
        reset();
    }

    public void clearPlayers()
    {
        for(int i = 0; i < 11; i++)
            if(players[i] != null)
            {
                players[i].attributes = null;
                players[i] = null;
            }

    }

    public void updateTeam()
    {
        // Slot 0 is left out of the X spread and the chaser search; the nearest is chosen by
        // ballDistanceScaled, skipping stuck players, under a cap of 256000.
        int nearestDistance = 256000;
        byte nearestSlot = 0;
        maxX = 0;
        minX = 256000;
        for(int j = 1; j < 11; j++)
        {
            Soldier soldier = players[j];
            if(soldier != null)
            {
                soldier.chasing = false;
                if(soldier.posX >= maxX)
                    maxX = soldier.posX;
                if(soldier.posX <= minX)
                    minX = soldier.posX;
                if(players[j].ballDistanceScaled < nearestDistance && !soldier.stuck)
                {
                    nearestDistance = players[j].ballDistanceScaled;
                    nearestSlot = (byte)j;
                }
            }
        }

        // If every outfield player is missing or stuck, nearestSlot stays 0 and the keeper is flagged.
        players[nearestSlot].chasing = true;
        // frontX is minX when flipped and maxX otherwise; backX is the other one.
        frontX = flipped ? minX : maxX;
        backX = flipped ? maxX : minX;
        // Switching runs only for controlledBy 0 in play mode 4 while the selected home player is
        // neither receiver nor receiverMarker; passCooldown rises by one per call up to 10, and
        // automatic switches wait for 10.
        if(controlledBy == 0 && Game.playMode == 4 && Game.selectedHomePlayer != Soldier.receiver && Game.selectedHomePlayer != Soldier.receiverMarker)
        {
            if(passCooldown < 10)
                passCooldown++;
            if(Game.playMode != 8)
            {
                if(!inPossession)
                {
                    // Without the ball, key 512 forces a kind 1 switch toward the ball; otherwise
                    // possession kinds other than 0 and 2 switch toward the ball and kind 2 toward
                    // receiverSpot. With the ball but no owner, the switch goes toward the ball.
                    if(Game.isKeyHeld(512))
                    {
                        selectChaser((byte)1, Game.ball.posX, Game.ball.posY, false);
                        passCooldown = 0;
                    } else
                    if(Game.ball.getPossessionKind() != 0 && Game.ball.getPossessionKind() != 2 && Game.selectedHomePlayer != null && passCooldown == 10)
                    {
                        passCooldown = 0;
                        selectChaser((byte)0, Game.ball.posX, Game.ball.posY, false);
                    } else
                    if(Game.ball.getPossessionKind() == 2 && passCooldown == 10)
                    {
                        passCooldown = 0;
                        selectChaser((byte)0, Soldier.receiverSpotX, Soldier.receiverSpotY, false);
                    }
                } else
                if(inPossession && Vehicle.ballOwner == null && passCooldown == 10)
                {
                    selectChaser((byte)0, Game.ball.posX, Game.ball.posY, false);
                    passCooldown = 0;
                }
            }
        }
        // Ticks go through Game's lineup array for this side rather than through players.
        Soldier squad[] = side != 0 ? Game.awayLineup : Game.homeLineup;
        if(inPossession)
        {
            // A team in possession ticks its players in reverse order (10 down to 1). Slot 0 is
            // never ticked here.
            for(byte slot = 10; slot > 0; slot--)
                squad[slot].tick(Game.cameraX, Game.cameraY);

        } else
        {
            for(byte slot = 1; slot < 11; slot++)
                squad[slot].tick(Game.cameraX, Game.cameraY);

        }
    }

    /**
     * Both teams share roleCounts, so copying in the all-zero array zeroes the counts for each
     * side; then every filled slot's state is cleared.
     */
    public void reset()
    {
        System.arraycopy(zeroRoleCounts, 0, roleCounts, 0, roleCounts.length);
        for(byte slot = 0; slot < 11; slot++)
            if(players[slot] != null)
                players[slot].clearState();

    }

    /**
     * Every slot must be filled, since none is null-checked here; slot 0 is linked but its reset
     * is not called.
     */
    public void setup(Team opponent, boolean flip, int controller, int lineup)
    {
        controlledBy = (byte)controller;
        flipped = flip;
        lineupSet = (byte)lineup;
        for(byte slot = 0; slot < 11; slot++)
        {
            // Lineup set 0 uses attribute table 0; any other value uses table 1.
            if(lineup == 0)
                players[slot].attributes = Soldier.lineupAttributes[0][slot];
            else
                players[slot].attributes = Soldier.lineupAttributes[1][slot];
            players[slot].slot = slot;
            players[slot].team = this;
            players[slot].opponentTeam = opponent;
            if(slot != 0)
                players[slot].reset();
        }

        inPossession = false;
        passCooldown = 0;
    }

    public void placePlayers()
    {
        for(byte slot = 0; slot < 11; slot++)
            if(players[slot] != null)
                if(!flipped)
                {
                    // Unflipped: the four (x, y) pairs in bounds[0..7] become 1040 units minus X
                    // and 600 units minus Y, so X 20480 becomes 245760, and the role in bounds[8]
                    // is copied; bounds[9] is left as it was.
                    for(int i = 0; i < 8; i += 2)
                    {
                        players[slot].bounds[i] = 266240 - Game.formationSlots[controlledBy][slot][i];
                        players[slot].bounds[i + 1] = 153600 - Game.formationSlots[controlledBy][slot][i + 1];
                    }

                    players[slot].bounds[8] = Game.formationSlots[controlledBy][slot][8];
                    int cornerX = 0;
                    int cornerY = 0;
                    cornerX = players[slot].bounds[4];
                    cornerY = players[slot].bounds[5];
                    // The pairs at 4–5 and 6–7 swap, since the mirroring reverses their order.
                    players[slot].bounds[4] = players[slot].bounds[6];
                    players[slot].bounds[5] = players[slot].bounds[7];
                    players[slot].bounds[6] = cornerX;
                    players[slot].bounds[7] = cornerY;
                } else
                {
                    // Flipped: the first 10 values are copied as they are.
                    System.arraycopy(Game.formationSlots[controlledBy][slot], 0, players[slot].bounds, 0, 10);
                }
        for(byte slot = 0; slot < 11; slot++)
            if(players[slot] != null)
            {
                players[slot].behaviorState = 0;
                // Role 10 gives rank 0, 1–3 rank 1, 4–8 rank 2 and 9 rank 3; any other role keeps
                // its old rank. Each player starts at its first bounds pair.
                int role = players[slot].bounds[8];
                if(role == 10)
                    players[slot].rank = 0;
                else
                if(1 <= role && role <= 3)
                    players[slot].rank = 1;
                else
                if(4 <= role && role <= 8)
                    players[slot].rank = 2;
                else
                if(role == 9)
                    players[slot].rank = 3;
                players[slot].posX = players[slot].bounds[0];
                players[slot].posY = players[slot].bounds[1];
            }

    }

    /**
     * Kind 0 is the automatic switch and reads selectedHomePlayer, so that must be set; kind 1 is
     * the forced one. onlyVisible limits candidates to visible players.
     */
    void selectChaser(byte kind, int targetX, int targetY, boolean onlyVisible)
    {
        // While the selected player is close (7680 or less) and has an action queued, the current chaser is
        // kept.
        if(kind == 0 && Game.selectedHomePlayer.aimDir != -1 && Game.selectedHomePlayer.ballDistanceScaled <= 7680)
            return;
        // Setting passCooldown to 9 makes the next updateTeam raise it to 10 and retry one call
        // later rather than ten.
        if(kind == 0 && !inPossession && Game.selectedHomePlayer.ballDistanceScaled <= 7680 && Vehicle.ballOwner == null)
        {
            passCooldown = 9;
            return;
        }
        // Against an owned ball the target moves 40 units along X, toward lower X when flipped.
        if(!inPossession && Vehicle.ballOwner != null)
            targetX += flipped ? -10240 : 10240;
        byte engagedSlot = -1;
        byte bestSlot = -1;
        // 0x3e800 is 256000. Distances fill for every filled slot, the keeper included, and
        // engagedSlot ends as the highest selected slot.
        int bestDistance = 0x3e800;
        for(byte slot = 0; slot < 11; slot++)
        {
            Soldier soldier = players[slot];
            if(soldier != null)
            {
                if(soldier.isSelected)
                    engagedSlot = slot;
                distances[slot] = Game.approxDistance(soldier.posX - targetX, soldier.posY - targetY);
            }
        }

        // A selected player within 80 units of the target stays selected when it is more than 20
        // units past the ball's X, below it when flipped and above it otherwise.
        if(engagedSlot != -1 && kind == 0 && !inPossession && distances[engagedSlot] < 20480)
            if(flipped && players[engagedSlot].posX < Game.ball.posX - 5120)
                return;
            else
            if(!flipped && players[engagedSlot].posX > Game.ball.posX + 5120)
                return;
        // Candidates are outfielders that are not stuck, nearer than the best so far and no more
        // than 25 units on the wrong side of the ball's X; kind 1 skips the current selection.
        for(byte slot = 1; slot < 11; slot++)
        {
            Soldier candidate = players[slot];
            if(candidate != null && (kind != 1 || slot != engagedSlot) && (!onlyVisible || candidate.visible) && !candidate.stuck && distances[slot] < bestDistance && (flipped && candidate.posX < Game.ball.posX + 6400 || !flipped && candidate.posX > Game.ball.posX - 6400))
            {
                bestSlot = slot;
                bestDistance = distances[slot];
            }
        }

        // With no candidate, or the same one, the selection stays; otherwise the old player is
        // deselected before the new one is selected.
        if(bestSlot == -1 || bestSlot == engagedSlot)
            return;
        if(engagedSlot != -1)
            players[engagedSlot].deselect();
        players[bestSlot].select();
    }

    public Soldier players[];
    public byte side;
    public byte controlledBy;
    public byte lineupSet;
    public byte goalsScored;
    public short timer;
    /**
     * Counts from 0 to 10 between automatic switches.
     */
    public byte passCooldown;
    public static byte roleCounts[] = new byte[20];
    public static final byte zeroRoleCounts[] = new byte[20];
    public boolean inPossession;
    public boolean flipped;
    public boolean scoredLast;
    public int maxX;
    public int minX;
    public int frontX;
    public int backX;
    /**
     * Scratch space for selectChaser, indexed by slot and shared by both teams.
     */
    static int distances[] = new int[11];
    int shootoutTaker;
    byte shootoutResults[] = new byte[5];
    int shootoutKickIndex;
    public static String labels[] = new String[2];
    public static short table[][] = new short[2][20];


}
