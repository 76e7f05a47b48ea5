package unnamed;

public class Team
{

    public Team(int i)
    {
        players = new Soldier[11];
        active = false;
        maxX = 0;
        // minX starts at the pitch maximum so the first player always lowers it.
        minX = 256000;
        side = (byte)i;
        for(int j = 0; j < 11; j++)
            if(side == 0)
                players[j] = Game.homeLineup[j];
            else
                players[j] = Game.awayLineup[j];

        Game.selectedHomePlayer = null;
        mode = 0;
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
        int i = 256000;
        byte nearest = 0;
        maxX = 0;
        minX = 256000;
        // Slot 0 is skipped, so the keeper never counts toward the team's extent or becomes the
        // chaser.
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
                if(players[j].ballDistanceScaled < i && !soldier.stuck)
                {
                    i = players[j].ballDistanceScaled;
                    nearest = (byte)j;
                }
            }
        }

        // If every outfield player is missing or stuck, nearest stays 0 and the keeper is flagged.
        players[nearest].chasing = true;
        frontX = flipped ? minX : maxX;
        backX = flipped ? maxX : minX;
        if(phase == 0 && Game.playMode == 4 && Game.selectedHomePlayer != Soldier.receiver && Game.selectedHomePlayer != Soldier.receiverMarker)
        {
            // passCooldown counts up to 10. A chaser switch happens only at 10, or at once on key
            // 512, and each switch resets it.
            if(passCooldown < 10)
                passCooldown++;
            if(Game.playMode != 8)
            {
                if(!humanControlled)
                {
                    if(Game.isKeyHeld(512))
                    {
                        selectChaser((byte)1, Game.ball.posX, Game.ball.posY, false);
                        passCooldown = 0;
                    } else
                    if(Game.ball.motionState() != 0 && Game.ball.motionState() != 2 && Game.selectedHomePlayer != null && passCooldown == 10)
                    {
                        passCooldown = 0;
                        selectChaser((byte)0, Game.ball.posX, Game.ball.posY, false);
                    } else
                    if(Game.ball.motionState() == 2 && passCooldown == 10)
                    {
                        passCooldown = 0;
                        selectChaser((byte)0, Soldier.receiverSpotX, Soldier.receiverSpotY, false);
                    }
                } else
                if(humanControlled && Vehicle.partner == null && passCooldown == 10)
                {
                    selectChaser((byte)0, Game.ball.posX, Game.ball.posY, false);
                    passCooldown = 0;
                }
            }
        }
        Soldier squad[] = side != 0 ? Game.awayLineup : Game.homeLineup;
        if(humanControlled)
        {
            // A human-controlled team ticks its players in reverse order (10 down to 1). Slot 0 is
            // never ticked here.
            for(byte slot = 10; slot > 0; slot--)
                squad[slot].tick(Game.cameraX, Game.cameraY2);

        } else
        {
            for(byte slot = 1; slot < 11; slot++)
                squad[slot].tick(Game.cameraX, Game.cameraY2);

        }
    }

    public void reset()
    {
        System.arraycopy(defaultState, 0, savedState, 0, savedState.length);
        for(byte slot = 0; slot < 11; slot++)
            if(players[slot] != null)
                players[slot].clearState();

    }

    public void setup(Team team, boolean flag, int i, int j)
    {
        phase = (byte)i;
        flipped = flag;
        lineupSet = (byte)j;
        for(byte slot = 0; slot < 11; slot++)
        {
            // Lineup set 0 uses path table 0; any other value uses table 1.
            if(j == 0)
                players[slot].attributes = Soldier.lineupAttributes[0][slot];
            else
                players[slot].attributes = Soldier.lineupAttributes[1][slot];
            players[slot].slot = slot;
            players[slot].team = this;
            players[slot].enemyTeam = team;
            // The keeper in slot 0 keeps its own state; only outfield players are reset.
            if(slot != 0)
                players[slot].reset();
        }

        humanControlled = false;
        passCooldown = 0;
    }

    public void placePlayers()
    {
        for(byte slot = 0; slot < 11; slot++)
            if(players[slot] != null)
                if(!flipped)
                {
                    for(int i = 0; i < 8; i += 2)
                    {
                        // For a team that is not flipped, the formation is mirrored through the
                        // pitch extents of 266240 by 153600.
                        players[slot].bounds[i] = 266240 - Game.formationSlots[phase][slot][i];
                        players[slot].bounds[i + 1] = 153600 - Game.formationSlots[phase][slot][i + 1];
                    }

                    players[slot].bounds[8] = Game.formationSlots[phase][slot][8];
                    int j = 0;
                    int k = 0;
                    j = players[slot].bounds[4];
                    k = players[slot].bounds[5];
                    // Mirroring swaps which corner is which, so bounds pairs 4-5 and 6-7 are
                    // exchanged.
                    players[slot].bounds[4] = players[slot].bounds[6];
                    players[slot].bounds[5] = players[slot].bounds[7];
                    players[slot].bounds[6] = j;
                    players[slot].bounds[7] = k;
                } else
                {
                    // A flipped team uses the formation table as is, including entries 8 and 9.
                    System.arraycopy(Game.formationSlots[phase][slot], 0, players[slot].bounds, 0, 10);
                }
        for(byte slot = 0; slot < 11; slot++)
            if(players[slot] != null)
            {
                players[slot].behaviorState = 0;
                int l = players[slot].bounds[8];
                // Role code 10 gives rank 0, codes 1-3 give rank 1, codes 4-8 give rank 2, and
                // code 9 gives rank 3. Any other code leaves rank unchanged.
                if(l == 10)
                    players[slot].rank = 0;
                else
                if(1 <= l && l <= 3)
                    players[slot].rank = 1;
                else
                if(4 <= l && l <= 8)
                    players[slot].rank = 2;
                else
                if(l == 9)
                    players[slot].rank = 3;
                players[slot].posX = players[slot].bounds[0];
                players[slot].posY = players[slot].bounds[1];
            }

    }

    void selectChaser(byte kind, int i, int j, boolean onlySelected)
    {
        // While the holder is close (7680 or less) and has an action queued, the current chaser is
        // kept.
        if(kind == 0 && Game.selectedHomePlayer.aimDir != -1 && Game.selectedHomePlayer.ballDistanceScaled <= 7680)
            return;
        if(kind == 0 && !humanControlled && Game.selectedHomePlayer.ballDistanceScaled <= 7680 && Vehicle.partner == null)
        {
            // Setting the cooldown one short of 10 retries on the next tick.
            passCooldown = 9;
            return;
        }
        if(!humanControlled && Vehicle.partner != null)
            i += flipped ? -10240 : 10240;
        byte engagedSlot = -1;
        byte bestSlot = -1;
        int bestDistance = 0x3e800;
        for(byte slot = 0; slot < 11; slot++)
        {
            Soldier soldier = players[slot];
            if(soldier != null)
            {
                if(soldier.isSelected)
                    engagedSlot = slot;
                distances[slot] = Game.distance(soldier.posX - i, soldier.posY - j);
            }
        }

        // The engaged player keeps the job if it is near and still goal-side of the ball, allowing
        // 20 units of slack.
        if(engagedSlot != -1 && kind == 0 && !humanControlled && distances[engagedSlot] < 20480)
            if(flipped && players[engagedSlot].posX < Game.ball.posX - 5120)
                return;
            else
            if(!flipped && players[engagedSlot].posX > Game.ball.posX + 5120)
                return;
        for(byte slot = 1; slot < 11; slot++)
        {
            Soldier soldier1 = players[slot];
            // Candidates must not be stuck and must be within 25 units ahead of the ball's
            // goal-side line. Key 1 excludes the player already engaged.
            if(soldier1 != null && (kind != 1 || slot != engagedSlot) && (!onlySelected || soldier1.visible) && !soldier1.stuck && distances[slot] < bestDistance && (flipped && soldier1.posX < Game.ball.posX + 6400 || !flipped && soldier1.posX > Game.ball.posX - 6400))
            {
                bestSlot = slot;
                bestDistance = distances[slot];
            }
        }

        // Nothing changes when no candidate exists or the best one is already engaged.
        if(bestSlot == -1 || bestSlot == engagedSlot)
            return;
        if(engagedSlot != -1)
            players[engagedSlot].leaveFight();
        players[bestSlot].enterFight();
    }

    public Soldier players[];
    public byte side;
    public byte phase;
    public byte lineupSet;
    public byte mode;
    public short timer;
    public byte passCooldown;
    public static byte savedState[] = new byte[20];
    public static final byte defaultState[] = new byte[20];
    public boolean humanControlled;
    public boolean flipped;
    public boolean active;
    public int maxX;
    public int minX;
    public int frontX;
    public int backX;
    static int distances[] = new int[11];
    int lastIndex;
    byte scratch[] = new byte[5];
    int spareCounter;
    public static String labels[] = new String[2];
    public static short table[][] = new short[2][20];


}
