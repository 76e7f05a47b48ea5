package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;

public class Engine extends FullCanvas implements Runnable {

    public static Engine instance;
    static int keyBuffer;
    int menuCount;
    int selected;
    final byte[] delays;
    public static int frameCounter = 0;
    boolean paused;
    byte[][] pal;
    byte menuIndex;
    byte subState;
    long bugstart;

    public static Image background;

    public static int fadeCounter = 0;
    public static int maxFrames = 15;
    public static int flag = 0;
    public static int endTimer = 0;
    public boolean firstTurn;
    public int gameMode;

    static byte[] intBuffer = new byte[4];
    static boolean buffered;

    int currentLoadIndex;

    public static boolean[] flags = new boolean[10];

    int fadeLevel;
    int[] scores;
    public static boolean started;
    public byte[][] levelData;

    private static int counter = 0;
    public static int hudOffset = 0;
    // offset into dataBuffer used by readString
    public static int dataOffset = 0;
    static byte[] dataBuffer;

    public static Random random = new Random();

    // lookup table searched by binarySearchAngle
    static short[] atanTable;
    private static int lookupIndex;
    private static int step;
    private static int angleTarget;

    public static short[] cosTable;
    public static short[] dyTable;

    public int animTick;
    public Team[] teams;
    public int current;
    public int currentY;
    public byte cornerIndex;
    public boolean leftSpawn;
    public boolean highSpawn;
    public int startX;
    public byte startY;
    public boolean needsClear;

    public static byte gameState2;
    public static byte prevState = 0;
    public static byte lastState = 0;
    static boolean gameOver = false;
    static int activeIndex;

    public static short[] drawBuffer = new short[484];
    public static final short[] cleanBuffer = new short[484];

    boolean flag1;

    public static Player activeTank;
    public static Player lockedTank;

    byte receiverIndex;

    public short aimAngle, baseAngle, aimDelta;

    static int turnSide;
    static Player closeEnemy;
    static Player closeEnemy2;
    static Player closeEnemy3;
    static Player supportUnit;

    public static Vehicle[] units;

    //---GLOBAL TEAMS---//
    public static Player[] reduPlayers = new Player[11];
    public static Player[] blueuPlayers = new Player[11];
    public static Vehicle ball;

    static  int idleTicks;
    boolean flag2;

    /**
     * Reads i0 bytes starting at dataOffset+i and decodes them with the platform default charset.
     */
    String readString(int i, int i0) {
	byte[] b=new byte[i0];     
        System.arraycopy(dataBuffer, i+dataOffset, b, 0, i0);
        return new String(b);
    }

    
    /**
     * Levels below 4 give 3, 4 to 6 give 4, 7 and 8 give 5, and 9 or more give 6.
     */
    static int levelScale(int lv) {
        return lv < 4 ? 3 : lv < 7 ? 4 : lv < 9 ? 5 : 6;
    }

    /**
     * Clamps to the range 3..9.
     */
    static int clampIndex(int idx) {
        return idx < 3 ? 3 : (idx > 9 ? 9 : idx);
    }

    /*
     * Octagonal approximation of the length of (dx, dy)
     */
    public static int approxDistance(int dx, int dy) {
        if (dx<0) dx = -dx;
        if (dy<0) dy =- dy;

        int min,max;
        if (dx > dy) {
            min = dy;
            max = dx;
        } else {
            min = dx;
            max = dy;
        }

        // The result is about max + 0.3125*min. For (300, 400) this gives 400+300-150-75+18 = 493,
        // against an exact 500. Shifts lose more on small inputs: (3, 4) gives 6.
        return max + min - (min >> 1) - (min >> 2) + (min >> 4);
    } 

    /**
     * Works only through the static angleTarget, lookupIndex and step, so calls must not overlap.
     * Assumes atanTable rises with the index.
     */
    private static int binarySearchAngle() {
        lookupIndex = 64;
        step = 64;
        do {
            // Steps run 32, 16, 8, 4, 2, 1, so only entries 2 to 126 are read and the result is
            // between 1 and 127.
            step = (step+1) / 2;
            if (angleTarget <= atanTable[lookupIndex])
                lookupIndex -= step;
            else
                lookupIndex += step;
        } while (step > 1);

        return lookupIndex;
    }    

    /*
     * Returns the angle in degrees of the vector (x, y)
     */
    public static int angleOf(int x, int y) {
        // A zero x is forced past the 14666 limit so it takes the axis branch without dividing.
        // |y| must stay below 2^23 so that y<<8 fits an int.
        if (x==0) 
            angleTarget = 14667;
        else 
            angleTarget= (y<<8) / x;

        if (angleTarget<0) 
            angleTarget = -angleTarget;

        // Ratios above 14666 are treated as lying on the y axis. The other branches mirror the
        // first-quadrant search result into the matching quadrant.
        if (angleTarget > 14666) {
            if (y>0) 
                return 90;
            else if (y==0) 
                return 0;
            else 
                return 270;
        } else if (x>0) {
            if (y>0) 
                return binarySearchAngle();
            else if (y==0) 
                return 0;
            else 
                return 360 - binarySearchAngle();
        } else {
            if (y>0) 
                return 180 - binarySearchAngle();
            else if (y==0) 
                return 180;
            else 
                return 180 + binarySearchAngle();
        }
    }

    /**
     * max is exclusive. An empty or reversed range returns min.
     */
    public static int randomRange(int min, int max) {
        if (max <= min) return min;
        int value = random.nextInt();
        if (value < 0) value = -value;
        return value % (max - min) + min;
    }

    void resetRound() {
        // Prepares the shoot-out. lastIndex 11 and spareCounter -1 make the first tryFire pick
        // player 10 and kick index 0. After the fade, state 40 runs tryFire.
        gameOver = true;
        activeIndex = 1;
        for (int q=0;q<2;q++) {
            teams[q].lastIndex = 11;
            for (int z=0;z<5;z++) teams[q].gl_[z] = 0;
            teams[q].spareCounter=-1;
        }
        instance.setState((byte)101);
        prevState = 40;
    }

    /*
     * Ends the shoot-out once one team can no longer be caught
     */
    boolean checkShootoutWinner() {
        // Nothing is decided until team 1 has taken at least one kick.
        if(instance.teams[1].spareCounter<0)return false;
        int sld=1-activeIndex;
        // Both sides are on their third to fifth kick of the first five.
        boolean brea = instance.teams[0].spareCounter>=2 && instance.teams[0].spareCounter<= 4 && instance.teams[1].spareCounter>= 2 && instance.teams[1].spareCounter<=4 ;
        // Past five kicks, a result needs both sides to have taken the same number of kicks.
        boolean opr=instance.teams[0].spareCounter>4 && instance.teams[1].spareCounter>4 
                && instance.teams[0].spareCounter==instance.teams[1].spareCounter;
        if(opr) {
            // Only the slot of the latest kick, spareCounter%5, is compared.
            if(instance.teams[0].gl_[instance.teams[0].spareCounter%5]!= instance.teams[1].gl_[instance.teams[1].spareCounter%5]){
                if(instance.teams[0].gl_[instance.teams[0].spareCounter%5]> instance.teams[1].gl_[instance.teams[1].spareCounter%5]) 
                    instance.teams[0].mode++;
                else instance.teams[1].mode++;
                instance.pendingMatch =true;
                resetLevelState();
                instance.setState((byte)11);
                endTimer = 0;
                gameOver = false;
                instance.firstTurn = true;
                setPhase(10);
                return true;
             }
        } else if(brea) {
            int scrTme = 0,scrTme2=0;
            for(int t=0;t<=teams[activeIndex].spareCounter%5;t++) 
                scrTme+=teams[activeIndex].gl_[t];
            for(int t=0;t<=teams[sld].spareCounter%5;t++) 
                scrTme2+=teams[sld].gl_[t];
            // Each side can still score at most 4 minus its index more times. Example: both sides
            // at index 2 with 3 and 0 goals gives 0 + 2 < 3, so the leader's mode is raised and
            // the shoot-out ends.
            if(scrTme+4-teams[activeIndex].spareCounter%5>=scrTme2 && 
                scrTme<=scrTme2+4-teams[sld].spareCounter%5) return false;
            else if(scrTme+4-teams[activeIndex].spareCounter%5<scrTme2)teams[sld].mode++;
            else teams[activeIndex].mode++;
            instance.pendingMatch =true;
            resetLevelState();
            instance.setState((byte)11);
            endTimer = 0;
            gameOver = false;
            instance.firstTurn = true;
            setPhase(10);
            return true;
        }           
        return false;
    }
    
    void tryFire() {
        // Fires on key 256 once 10 ticks have passed, or on its own after 100 ticks.
        if(wasKeyPressed(256) && animTick>10 || animTick>100) {
            int sldier;
            // The side with fewer kicks goes next. Ties go to team 0.
            if(teams[0].spareCounter<=teams[1].spareCounter) sldier=0;
            else sldier=1;
            activeIndex=sldier;
            teams[sldier].spareCounter++;
            // Kickers cycle from 10 down to 1, then wrap back to 10.
            if(--teams[sldier].lastIndex<1) teams[sldier].lastIndex=10;
            turnSide=sldier;
            Vehicle.crashed = false;
            setState((byte)101);
            prevState = 10;
        }
    }

    boolean isFireState() {
        return gameState2 == 5 || gameState2== 6 || gameState2== 7 || gameState2== 8 || gameState2== 9 || gameState2== 10 || gameState2== 32;
    }
    
    public void startGame(){
        started=true;
        needsClear=false;
        clearCache();
        teams[0]=null;
        teams[1]=null;
        teams[0]=new Team(0);
        teams[1]=new Team(1);
    }

    public void clearCache(){
        Player.pendingLeader=null;
    }
    
    public  void releasePlayers() {
        for(int i=0;i<2;i++){
            if(teams[i]!=null){
                teams[i].clearPlayers();
                teams[i]=null;
            }
        }
    }
    
    public void updateFrame() {
        System.arraycopy(cleanBuffer, 0, drawBuffer, 0, cleanBuffer.length);
        teams[0].setup(teams[1],firstTurn, flags[1] ?1:0, started?0:1);
        teams[1].setup(teams[0], !firstTurn, 1, started?1:0);
        for( byte o=0;o<2;o++){
            teams[o].humanControlled = teams[o].flipped;
            teams[o].players[9].enterFight();
        }
        teams[0].placePlayers();
        teams[1].placePlayers();
        setState((byte)0);
    }

    public void setState(byte state) {
        // Checks the old gameState2, so it must come before the assignment below.
        if (gameState2 == 32 && state == 4 && flag1) {
            flag1=false;
        }
        if (state == 1 || state == 11) flag1=true;
        gameState2=state;

        // Entering the fade hands control to the side opposing Vehicle.target's team.
        if (gameState2 ==101) {
            if (Vehicle.target != null) {
                Vehicle.target.team.humanControlled = false;
                Vehicle.target.enemyTeam.humanControlled = true;
            }

            fadeCounter=0;
            instance.animTick =0;
            Vehicle.pursuing =false;
        } else if(gameState2==36) {
            animTick=0;
        } else if(gameState2== 35) {
            Player.resetSoldiers();
        }

        // Any state other than 4 clears the rally roles and the attackMode of players 1 to 10.
        // Player 0 is left alone.
        if(gameState2!=4) {
            Player.rallyLeader = null;Player.backupUnit = null;
            for(int i=0;i<2;i++){
                for(int j=1;j<11;j++){teams[i].players[j].attackMode=0;}
            }
        } else clearCache();
        
        // Every state change drops the locked tank.
        lockedTank=null;
    }
        
    public void runStateLogic() {
        teams[0].updateTeam();
        teams[1].updateTeam();  
        switch(gameState2) {
            // States 0, 28 and 3 each last one tick and lead on to 32.
            case 0: {
                setState((byte)28);
                break;
            }
            case 3:{
                setState((byte)32);
                break;
            }
            case 6: {
                startMovePhase(false,true);
                break;
            }
            case 7: {
                resolveShot();
                break;
            }
            case 8: {
                startMovePhase(false,false);
                break;
            }
            case 9:
            case 10: {
                startMovePhase(true,false);
                break;
            }
            case 28: {
                setState((byte)3);
                break;
            }
            case 32: {
                updateCameraPhase();
                break;
            }
            case 40: {
                tryFire();
                break;
            }
            case 101:{
                // With maxFrames 15, the teams reset at fade frame 15, the phase for prevState is
                // built at 16, and prevState is entered at 32.
                if(fadeCounter==maxFrames){
                    teams[0].reset();
                    teams[1].reset();
                    needsClear=true;
                } else if(fadeCounter==maxFrames+1){
                    if((lastState==33 || lastState==35 ||lastState==36 || lastState==34) && !flags[1]) {
                        teams[0].phase=0;
                    }
                    if(prevState ==7)startRetreatPhase();
                    else if(prevState ==10) {
                        startFirePhase();
                        // Java's remainder keeps the sign, so a spareCounter of -1 gives -1 here.
                        // The goal slots are also wiped when team 0 is at index 0 of a new set of
                        // five while team 1 is still at index 4.
                        if(gameOver && (teams[0].spareCounter%5==-1||(teams[0].spareCounter%5==0 &&
                                        teams[1].spareCounter%5==4))) {
                            for(int gh=0;gh<5;gh++) {
                                teams[0].gl_[gh]=0;
                                teams[1].gl_[gh]=0;
                            }
                        }
                    }
                    else if(prevState ==9)startTargetPhase();
                    else if(prevState ==6)startPlacePhase();
                    else if(prevState ==8)startSpawnPhase();
                    else if(prevState ==32) startCannonView();
                    else if(prevState==40){Vehicle.crashed=false;centerCamera(133120,76800);layoutUnits();}
                    if(activeTank!=null)activeTank.stuck=false;
                    ball.updateScreen();scrollCamera(true);
                } else if(fadeCounter==maxFrames+17) {
                    setState(prevState);
                    animTick=1;
                }
                // For prevState 7, the ball and kicker are reset on every fade frame from 16 to
                // 32.
                if(prevState ==7 && fadeCounter>=maxFrames+1 && fadeCounter<=maxFrames+17){
                    resetCameraState();
                    resetPreviewState();
                }
                break;
            } 
            default:
                break;
        }
        ++animTick;
        System.arraycopy(cleanBuffer, 0, drawBuffer, 0, cleanBuffer.length);
        applyCameraPositions();
    }       

    void applyCameraPositions() {
        if(!needsClear)return;
        for(byte u=0;u<2;u++){
            for(byte f=0;f<11;f++){
                Player plr=teams[u].players[f];
                if(plr==null||plr.stuck) continue;
                // Index 0 must be a PlayerAi. It is reset instead of placed.
                if(f!=0){
                    if(gameOver){
                        // + binds tighter than >>, so this is the midpoint of the home x and
                        // 133120. Home (0, 0) ends at (66560, 115200) after the shift below.
                        plr.posX=plr.bounds[0]+133120>>1;
                        plr.posY=plr.bounds[1]+76800>>1;
                        plr.posY+=76800;
                    } else { plr.posX=plr.bounds[0];plr.posY=plr.bounds[1];
                        // Reads as (prevState 8, 6 or 7 and a player opposing Vehicle.target's
                        // team) or (prevState 9 or 10 and a player of the turnSide team).
                        // Vehicle.target must be non-null for the first group.
                        if((prevState ==8||prevState ==6||prevState ==7) && Vehicle.target.team!=null && Vehicle.target.team==plr.enemyTeam || (prevState ==9 || prevState ==10) && plr.team == teams[turnSide]) {
                            plr.posX=plr.bounds[2];
                            plr.posY=plr.bounds[3];
                            // The shift is +38400 for a flipped team and -38400 otherwise, with no
                            // shift for prevState 8.
                            if(prevState !=8) plr.posX+= plr.team.flipped? 38400:-38400;
                        }
                    }
                    if(prevState ==32 || gameState2==32) {
                        // Keeps each side out of the other half with a 2560 margin, then moves
                        // anyone within 23040 of (133120, 76800) out to 23040 on x.
                        if(plr.team.flipped&&plr.posX>=133120 || !plr.team.flipped && plr.posX<=133120)plr.posX=133120+(plr.team.flipped?-2560:2560);
                        if(approxDistance(plr.posX-133120,plr.posY-76800)<23040)plr.posX=133120+(plr.team.flipped?-23040:23040);
                    }
                } else ((PlayerAi)plr).reset();
            }
        }
        // Placement runs once per needsClear. The flag is set by the fade in state 101 and by
        // startCannonView.
        needsClear=false;
    }
    

    void layoutUnits() {
        for(int i=0;i<2;i++){
            for(int j=0;j<11;j++){
                if(j==0){
                    ((PlayerAi)teams[i].players[j]).idle();
                    continue;
                }
                Player pl=teams[i].players[j];
                pl.updateTargeting();pl.heading=pl.bearing;
                pl.setState2(0);pl.speed2 = 0;
            }
        }
    }

    public void startCannonView(){
        // needsClear and prevState are set first so that applyCameraPositions uses the state-32
        // rules.
        needsClear=true;
        prevState =32;
        applyCameraPositions();
        int sd=teams[0].humanControlled?0:1;
        activeTank=teams[sd].players[9];
        receiverIndex=10;
        // The kicker stands 1280 below the centre point and receiver 10 stands 5120 above it.
        activeTank.setPosition(133120,78080,0);
        activeTank.resetTactics();
        Vehicle.chaser=null;                  
        teams[sd].players[receiverIndex].setPosition(133120,71680,0);
        centerCamera(133120,76800);
        layoutUnits();
    }
    
    public void updateCameraPhase() {
        for(int i=0;i<11;i++){
            // Clears stuck on all 22 global players every tick.
            reduPlayers[i].stuck=false;
            blueuPlayers[i].stuck=false;
        }
        if(animTick==4)
            setPhase(12);
        int sd=teams[0].humanControlled?0:1;
        if(lockedTank==null) {
            if(teams[sd].phase==0 && animTick>30)
                activeTank.decide(true);
            else if(animTick>=40)activeTank.headTo(receiverIndex);
        } 
        activeTank.updateTargeting();
        // The aim is pointed at the receiver every tick.
        short angTo=activeTank.headingTo(teams[sd].players[receiverIndex].posX,teams[sd].players[receiverIndex].posY);
        activeTank.aimDir=activeTank.aimIndex= Player.toDirection(angTo);
        // Once attacking, attackMode is forced to 40, and only the first such tank is locked.
        if(activeTank.attackMode!=0) {
            activeTank.attackMode=40;
            if(lockedTank==null){
                lockedTank=activeTank;Vehicle.crashed=false;
            }
        }
    }
        
    public void startSpawnPhase() {
        int sd=teams[0].humanControlled?0:1;
        activeTank=teams[sd].players[0];
        activeTank.posX=leftSpawn?2560:263680;
        activeTank.posY=highSpawn?69120:84480;
        activeTank.resetTactics();
        activeTank.heading=leftSpawn?2:6;
        centerCamera(leftSpawn?12800:253440,activeTank.posY);
        layoutUnits();
        aimAngle=baseAngle= (short)Player.angleOf(activeTank.bearingToBase());
        aimDelta=0;        
    }

    public void startMovePhase(boolean startLocs2,boolean a) {
        int sd=teams[0].humanControlled?0:1;
        steerCannon(startLocs2,a);
    }
    
    public void steerCannon(boolean startLocs2,boolean cursAnim) {
        if(activeTank.team.phase==0 && activeTank.attackMode==0) {
            // The key bit paired with 0x40, and the one paired with 4, swap between 1 and 16 for a
            // flipped team.
            if(keyWasHeld(0x40 | (activeTank.team.flipped?1:16))) {
                aimDelta-=5;
            } else if(keyWasHeld(4 | (activeTank.team.flipped?16:1))) aimDelta+=5;
            // Aim stays within 40 of baseAngle, in steps of 5. Base 10 with delta -30 gives
            // (10-30+360)%360 = 340.
            aimDelta= (short)Player.clamp(aimDelta,-40,40);
            aimAngle= (short)((baseAngle+aimDelta+360)%360);
        }
        
        int sd=teams[0].humanControlled?0:1;
        activeTank.aimDir=activeTank.aimIndex= Player.toDirection(aimAngle);
        int targLtp=40;
        if(lockedTank==null) {
            if(teams[sd].phase==0 && animTick>10) {
                activeTank.claimLead();
                activeTank.decide(true);
            }
            else if(teams[sd].phase==1 && animTick>=targLtp) {
                if(startLocs2 && activeTank.isVisible())activeTank.moveToCover();
                else {
                    byte indexer=activeTank.findFallbackLane();
                    activeTank.headTo((byte)indexer);
                }
            }
        }
        
       if(activeTank.attackMode==40||activeTank.shouldSwing()){
            // A pending attackMode 6 becomes 5 or 4, chosen by cursAnim, when startLocs2 is false.
            if(activeTank.attackMode==6 && !startLocs2)activeTank.attackMode=cursAnim?5:4;
            activeTank.aimDir=activeTank.aimIndex= Player.toDirection(aimAngle);
            if(lockedTank==null){
                lockedTank=activeTank;Vehicle.crashed=false;
                if(gameOver) {
                    Vehicle.chaser=lockedTank;
                    idleTicks=20;
                }
            }
        } 
    }

    public void startPlacePhase(){
        int sd=teams[0].humanControlled?0:1;
        activeTank=teams[sd].players[6];
        // cornerIndex runs 0 to 3. cornerIndex/2 picks the x edge and cornerIndex%2 the y edge,
        // each 3840 outside the corner.
        activeTank.setPosition(cornerIndex/2==0?-3840:270080,cornerIndex%2==0?-3840:157440,0);
        // Gives headings 2, 0, 4 and 6 for corners 0 to 3.
        activeTank.heading=cornerIndex>1?cornerIndex*2:2-(cornerIndex*2);
        activeTank.resetTactics();
        centerCamera(cornerIndex/2==0?0:266240,cornerIndex%2==0?0:153600);
        layoutUnits();
        aimAngle=baseAngle= (short)Player.angleOf(activeTank.heading);
        aimDelta=0;
    }

    public void beginMatch(int tSide,int curr_X,int curr_Y,boolean bruh) {
        // Ignored outside state 4.
        if(gameState2!=4)return;
        clearCache();
        setState((byte)35);
        flag=0;
        // A later fade with prevState 10 leads to startFirePhase, and with prevState 9 to
        // startTargetPhase.
        if(bruh)prevState =10;
        else prevState =9;
        turnSide=tSide;
        current=curr_X;
        currentY=curr_Y;
        animTick=0;
    }

    public void startTargetPhase(){
        for(int i=0;i<2;i++)teams[i].humanControlled=turnSide==i;
        int sd=teams[0].humanControlled?0:1;
        activeTank=teams[sd].players[6];
        centerCamera(current,currentY);
        aimAngle=baseAngle=activeTank.baseHeading();
        aimDelta=0;
        // aimAngle must be a valid index into cosTable and dyTable. The kicker stands 30 steps
        // back along it, with x clamped to 0..266240.
        activeTank.setPosition(Player.clamp(current-cosTable[aimAngle]*30,0,266240),currentY-dyTable[aimAngle]*30,0);        
        activeTank.resetTactics();
        closeEnemy3=closeEnemy2=closeEnemy=null;
        // Picks three distinct opponents nearest the ball. Each call excludes the earlier picks.
        int b=findNearestUnit(1-sd,null,null,null);
        closeEnemy=teams[1-sd].players[b];
        b=findNearestUnit(1-sd,closeEnemy,null,null);
        closeEnemy2=teams[1-sd].players[b];
        b=findNearestUnit(1-sd,closeEnemy,closeEnemy2,null);
        closeEnemy3=teams[1-sd].players[b];
        int angb;
        // The offset across the aim is -90 in the first and third quadrants and +90 in the second
        // and fourth.
        if(aimAngle>=0 && aimAngle<90)angb=-90;
        else if(aimAngle>=90 && aimAngle<180)angb=90;
        else if(aimAngle>=180 && aimAngle<270)angb=-90;
        else angb=90;
        short angle=(short)((aimAngle+angb+360)%360);
        // closeEnemy goes 90 along the aim and 12 across it.
        closeEnemy.setPosition(current+cosTable[aimAngle]*90+cosTable[angle]*12*1,currentY+dyTable[aimAngle]*90+dyTable[angle]*12*1,0);
        // closeEnemy2 and closeEnemy3 stand further across only when closeEnemy is in the enemy
        // half or in its own half respectively. Otherwise they are set to null.
        if(closeEnemy.inEnemyHalf()) closeEnemy2.setPosition(closeEnemy.posX+cosTable[angle]*12*1,closeEnemy.posY+dyTable[angle]*12*1,0);
        else closeEnemy2=null;
        if(closeEnemy.inOwnHalf())closeEnemy3.setPosition(closeEnemy.posX+cosTable[angle]*12*2,closeEnemy.posY+dyTable[angle]*12*2,0);
        else closeEnemy3=null;
        layoutUnits();
        PlayerAi sh=(PlayerAi)activeTank.enemyTeam.players[0];
        sh.setPosition(sh.team.flipped?5:264960,76800,0);
        int la=(angle+180)%360;        
        sh.posY+=dyTable[aimAngle]*30;
    }

    public void startFirePhase(){
        for(int i=0;i<2;i++)teams[i].humanControlled=turnSide==i;
        int sd=teams[0].humanControlled?0:1;
        // In the shoot-out the kicker follows lastIndex. Otherwise player 6 takes the kick.
        if(gameOver) activeTank=teams[sd].players[teams[sd].lastIndex];
        else activeTank=teams[sd].players[6];
        centerCamera(activeTank.team.flipped?241920:24320,76800);
        aimAngle=baseAngle=activeTank.baseHeading();
        aimDelta=0;
        activeTank.setPosition(activeTank.team.flipped?234240:32000,76800,0);
        activeTank.resetTactics();
        layoutUnits();
        PlayerAi sh=(PlayerAi)activeTank.enemyTeam.players[0];
        sh.setPosition(sh.team.flipped?0:266240,76800,0);
        if(activeTank.enemyTeam.phase==0) PlayerAi.aiState=1;
    }

    /*
     * Gets the player of the given side nearest to the ball, skipping the excluded ones
     */
    int findNearestUnit(int side,Player enemy1,Player enemy2,Player enemy3){
        // Index 0 is never considered. If nothing is closer than 256000, index 1 is returned, even
        // when it is excluded.
        int b=1;int minV=256000;
        for(int i=1;i<11;i++){
            Vehicle p=teams[side].players[i];
            if(p==enemy1 ||p==enemy2 ||p==enemy3)continue; 
            int dist=approxDistance(p.posX-ball.posX,p.posY-ball.posY);
            if(dist<minV){
                minV=dist;
                b=i;
            }
        }
        return b;
    }

    public void startRetreatPhase(){
        int sd=teams[0].humanControlled?0:1;
        activeTank=teams[sd].players[6];
        activeTank.posX=startX;
        // startY 0 means the top edge. The support player stands 12800 in from the same edge.
        activeTank.posY=startY==0?-256:153856;
        activeTank.resetTactics();
        int b=findNearestUnit(sd,activeTank,null,null);
        supportUnit=teams[sd].players[b];
        supportUnit.posX=startX;
        supportUnit.posY=startY==0?12800:140800;
        centerCamera(activeTank.posX,startY==0?0:153600);
        layoutUnits();
    }
    
    void resetCameraState(){
        ball.angle=-29*256;
        ball.angularVel=0;
        Vehicle.spinRate=0;
        Vehicle.turnRate=0;
        Vehicle.phase=1;
    }

    void resetPreviewState(){
        activeTank.setState2(0);activeTank.setState2(57);
    }
    
    public void resolveShot(){
        int sd = teams[0].humanControlled?0:1;
        if(lockedTank==null){
            resetCameraState();
            resetPreviewState();
            if(lockedTank==null &&teams[sd].phase==0){
                activeTank.decide(true);
                // >> binds tighter than <, so this compares posY>>8 with 300.
                activeTank.heading=activeTank.posY>>8 < 300?4:0;
                activeTank.claimLead();
            }
            if(teams[sd].phase==0&&activeTank.attackMode!=0 || teams[sd].phase==1&&animTick>=40){
                activeTank.attackMode=2;
                activeTank.setState2(57);                 
                if(lockedTank==null){
                    lockedTank=activeTank;Vehicle.crashed=false;
                }
            }
        }
    }    
}
