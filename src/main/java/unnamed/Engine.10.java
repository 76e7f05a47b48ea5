package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Engine extends FullCanvas implements Runnable {

	public static Engine instance;

	public static boolean easyMode = false;

	public void initPositions()
	{
		for ( int i = 0; i < 2; i++ )
		{
			for ( int j = 1; j < 11; j++ )
			{
				teams[i].players[j].heading = 4;
				// Positions are fixed point with 8 fraction bits, and + binds tighter than <<. So
				// team 0 gets (520-10)<<8 = 130560 and team 1 gets (520+10)<<8 = 135680, ten units
				// either side of the ball's x of 520<<8 = 133120.
				teams[i].players[j].posX = 520 + ( i * 2 - 1 ) * 10 << 8;
				teams[i].players[j].posY = -20480;
			}
		}
		ball.posX = 133120;
		ball.posY = 76800;
	}
	/**
	 * Puts the ball at rest at x,y and clears the shared Vehicle velocity and the ball's spin.
	 */
	void centerCamera( int x, int y )
	{
		ball.setPosition( x, y, 0 );
		Vehicle.velX = 0;
		Vehicle.velY = 0;
		ball.angularVel = 0;
	}

	/**
	 * Each actor record starts with a 2-byte length that does not count itself. Byte 2 of the
	 * record holds the actor type, and bytes 10..17 hold four shorts of frame data. Returns the
	 * offset just past the last record.
	 */
	public int loadLevel( DataInputStream in, int size ) throws Exception
	{
		levelData = new byte[size];
		levelDataCopy = new byte[size];
		readFully( in, levelData, 0, size );
		actorTotal = readShort( levelData, 0 );
		spriteFrames = new int[actorTotal][];
		sprites = new Vehicle[actorTotal];
		spriteOffsets = new int[actorTotal];
		int cur = 2;
		nKeys2 = 0;
		int nSoldiers = 0;
		int nControllable = 0;
		int nArrow1 = 0;
		int nPointers = 0;
		for ( int i = 0; i < actorTotal; i++ )
		{
			spriteOffsets[i] = cur;
			if ( levelData[cur + 2] == 2 )
			{
				ball = new Vehicle();
				sprites[i] = ball;
				sprites[i].layer = 0;
				nKeys2++;
			}
			else if ( levelData[cur + 2] == 1 )
			{
				// The first type-1 actor takes homeLineup[0], and every later one replaces
				// awayLineup[0]. Slot 0 of each lineup is reserved for this type.
				if ( nControllable == 0 )
				{
					homeLineup[0] = new PlayerAi();
					sprites[i] = homeLineup[0];
				}
				else
				{
					awayLineup[0] = new PlayerAi();
					sprites[i] = awayLineup[0];
				}
				nControllable++;
				sprites[i].layer = 0;
				nKeys2++;
			}
			else if ( levelData[cur + 2] == 0 )
			{
				// The first ten type-0 actors fill homeLineup[1..10] and the next ten fill
				// awayLineup[1..10]. A 21st would index past the 11-slot array.
				if ( nSoldiers < 10 )
				{
					homeLineup[nSoldiers + 1] = new Soldier();
					sprites[i] = homeLineup[nSoldiers + 1];
				}
				else
				{
					int num = nSoldiers - 10;
					awayLineup[num + 1] = new Soldier();
					sprites[i] = awayLineup[num + 1];
				}
				nSoldiers++;
				sprites[i].layer = 0;
				nKeys2++;
			}
			else if ( levelData[cur + 2] == 5 )
			{
				sprites[i] = new Vehicle();
				sprites[i].layer = 0;
				nKeys2++;
			}
			else if ( levelData[cur + 2] == 7 )
			{
				sprites[i] = new Vehicle();
				sprites[i].layer = 1;
				// Overlay sprites are bound by their order in the file. The seventh and any later
				// ones all go to arrowSprites, and the last one wins.
				if ( nArrow1 == 0 )
				{
					playerSprite = sprites[i];
				}
				else if ( nArrow1 == 1 )
				{
					hintSprite = sprites[i];
				}
				else if ( nArrow1 == 2 )
				{
					pointerSprite = sprites[i];
				}
				else if ( nArrow1 == 3 )
				{
					ballActor = sprites[i];
				}
				else if ( nArrow1 == 4 )
				{
					markerSprite = sprites[i];
				}
				else if ( nArrow1 == 5 )
				{
					playerAvatar = sprites[i];
				}
				else
				{
					arrowSprites = sprites[i];
				}
				nArrow1++;
			}
			else if ( levelData[cur + 2] == 4 )
			{
				cursorSprite = new Vehicle();
				sprites[i] = cursorSprite;
			}
			else if ( levelData[cur + 2] == 3 )
			{
				dragSprite = new Vehicle();
				sprites[i] = dragSprite;
			}
			else if ( levelData[cur + 2] == 8 )
			{
				goalSprite = new Vehicle();
				goalSprite.layer = 0;
				nKeys2++;
				sprites[i] = goalSprite;
			}
			else if ( levelData[cur + 2] == 9 )
			{
				ballSprite2 = new Vehicle();
				sprites[i] = ballSprite2;
			}
			else if ( levelData[cur + 2] == 10 )
			{
				backdrop = new Vehicle();
				sprites[i] = backdrop;
			}
			else
			{
				sprites[i] = new Vehicle();
			}
			sprites[i].lane = (byte)i;
			spriteFrames[i] = new int[4];
			for ( byte j = 0; j < 4; j++ )
			{
				spriteFrames[i][j] = readShort( levelData, cur + 10 + j * 2 );
			}
			// Step over the length field plus the record body. A wrong length desynchronises every
			// record after this one.
			cur += 2 + readShort( levelData, cur );
		}
		// Sized by nKeys2, which counts only actor types 2, 1, 0, 5 and 8. This is the largest
		// number of entries collectVisible can place here.
		drawOrder = new Vehicle[nKeys2];
		return cur;
	}

	public void unloadLevel2()
	{
		// Nothing is released when no animations are loaded.
		if ( animations == null )
		{
			return;
		}
		for ( int i = 0; i < animations.length; i++ )
		{
			animations[i] = null;
		}
		animations = null;
		GliSprite.clearImageCache();
		for ( int i = 0; i < actorTotal; i++ )
		{
			sprites[i] = null;
		}
		sprites = null;
		drawOrder = null;
		spriteOffsets = null;
		actorTotal = 0;
		levelData = null;
		levelDataCopy = null;
	}

	public void updateSprites()
	{
		for ( int i = 0; i < actorTotal; i++ )
		{
			if ( sprites[i] != null )
			{
				sprites[i].load( levelData, spriteOffsets[i] );
			}
		}
		// Snap the camera straight to the freshly loaded positions.
		scrollCamera( true );
	}

	public void renderScene( Graphics graphics )
	{
		// An exception abandons the rest of this frame's drawing but does not escape paint.
		try
		{
			cursorSprite.selected = true;
			// With zero or one visible sprite the sort returns at once.
			sortSprites( 0, visibleCount - 1 );
			// Type-6 sprites are drawn first, beneath the selection cursors and the sorted
			// sprites.
			for ( int i = 0; i < actorTotal; i++ )
			{
				Vehicle sprite = sprites[i];
				if ( sprite == null || sprite.type != 6 )
				{
					continue;
				}
				sprite.render( graphics, cameraX, cameraY2 - 0 );
			}
			clipToScreen( graphics );
			if ( ( gameState2 == 9 || gameState2 == 8 || gameState2 == 6 )
				&& activeTank.team.phase == 0 )
			{
				// aiming dots in front of the ball
				graphics.setColor( 0xff0000 );
				for ( int i = 0; i < 3; i++ )
				{
					// Three dots at 20, 40 and 60 times the table entries for the current angle.
					dragSprite.posX = ball.posX + cosTable[angle] * 20 * ( i + 1 );
					dragSprite.posY = ball.posY + dyTable[angle] * 20 * ( i + 1 );
					Vehicle.project( dragSprite.posX, dragSprite.posY, 0 );
					graphics.fillArc( Vehicle.projX - cameraX - 2, Vehicle.projY - cameraY2 - 2, 5, 5, 0, 360 );
				}
			}
			cursorSprite.setAnimation( 0, 1 );
			for ( int idx = 0; idx < visibleCount; idx++ )
			{
				Vehicle sprite = drawOrder[idx];
				if ( sprite == null || !sprite.selected
					|| ( sprite.type != 0 && sprite.type != 1 ) )
				{
					continue;
				}
				cursorSprite.screenX = sprite.screenX;
				cursorSprite.screenY = sprite.screenY - ( sprite.posZ >> 8 );
				cursorSprite.render( graphics, cameraX, cameraY2 );
			}
			if ( Vehicle.state == 4 )
			{
				clipToScreen( graphics );
				markerSprite.posX = Vehicle.chaseX;
				markerSprite.posY = Vehicle.chaseY;
				Vehicle.project( markerSprite.posX, markerSprite.posY, 0 );
				markerSprite.screenX = Vehicle.projX;
				markerSprite.screenY = Vehicle.projY;
				markerSprite.mode = 13;
				if ( markerSprite.prevMode != markerSprite.mode )
				{
					markerSprite.setAnimation( markerSprite.mode, 1 );
				}
				markerSprite.render( graphics, cameraX, cameraY2 );
			}
			for ( int idx = 0; idx < visibleCount; idx++ )
			{
				Vehicle sprite = drawOrder[idx];
				if ( sprite == null || !sprite.selected )
				{
					continue;
				}
				sprite.render( graphics, cameraX, cameraY2 - 0 );
			}
			if ( gameState2 == 10 && activeTank.enemyTeam.phase != 1 )
			{
				int hudX = activeTank.enemyTeam.players[0].screenX - cameraX;
				int hudY = activeTank.enemyTeam.players[0].screenY - cameraY2;
				boolean aa = false;
				boolean bb = false;
				if ( PlayerAi.pendingAction == 0 )
				{
					hudX += 3;
					hudY -= 30;
					bb = true;
					hintSprite.mode = 0;
				}
				else if ( PlayerAi.pendingAction == 2 )
				{
					hudX += 3;
					hudY += 10;
					hintSprite.mode = 0;
				}
				else
				{
					if ( activeTank.enemyTeam.flipped )
					{
						hudX += 18;
						hudY -= 6;
						hintSprite.mode = 1;
					}
					else
					{
						hudX -= 18;
						hudY -= 6;
						aa = true;
						hintSprite.mode = 1;
					}
				}
				hintSprite.setAnimation( hintSprite.mode, 1 );
				hintSprite.animation.drawFrame( graphics, hudX, hudY, aa, bb, hintSprite.frame, 0 );
			}
			else
			{
				if ( formationLeft != null )
				{
					clipToScreen( graphics );
					positionSprite( formationLeft, playerSprite );
					playerSprite.render( graphics, cameraX, cameraY2 );
					if ( Soldier.pendingLeader != null )
					{
						positionSprite( Soldier.pendingLeader, hintSprite );
						hintSprite.render( graphics, cameraX, cameraY2 );
					}
				}
				if ( formationLeft.team.phase == 0 && formationLeft.isVisible() )
				{
					if ( Vehicle.partner == null && Vehicle.pursuing || Vehicle.partner != null && Vehicle.partner.team.phase == 0 && !Soldier.flagged )
					{
						pointerSprite.render( graphics, cameraX, cameraY2 );
					}
				}
			}
			if ( screenState == 30 )
			{
				ballActor.animation.drawFrame( graphics, 166, 199, false, false, ballActor.frame, 0 );
			}
			if ( easyMode && gameState2 == 4
				&& Vehicle.state == 1 && Vehicle.elapsedSec != 5 )
			{
				drawText( graphics, Integer.toString( 5 - Vehicle.elapsedSec ), 83, 1, true );
			}
			clipToScreen( graphics );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	// quicksort of the draw order by posY
	public void sortSprites( int lo, int hi )
	{
		if ( hi <= lo )
		{
			return;
		}
		int i = lo - 1;
		int j = hi;
		int v = drawOrder[hi].posY;
		do
		{
			while ( true )
			{
				++i;
				if ( drawOrder[i].posY >= v )
				{
					break;
				}
			}
			while ( v < drawOrder[--j].posY && j != lo )
			{
			}
			if ( i >= j )
			{
				break;
			}
			Vehicle s = drawOrder[i];
			drawOrder[i] = drawOrder[j];
			drawOrder[j] = s;
		}
		while ( true );
		Vehicle c = drawOrder[i];
		drawOrder[i] = drawOrder[hi];
		drawOrder[hi] = c;
		sortSprites( lo, i - 1 );
		sortSprites( i + 1, hi );
	}

	public void collectVisible()
	{
		int i = 0;
		visibleCount = 0;
		// Layer-2 sprites are neither ticked nor drawn, and type-0 sprites are not ticked here.
		// Only selected layer-0 sprites enter drawOrder.
		for ( int idx = actorTotal - 1; idx >= 0; idx-- )
		{
			Vehicle sprite = sprites[idx];
			if ( sprite == null || sprite.layer == 2 )
			{
				continue;
			}
			if ( sprite.type != 0 )
			{
				sprite.tick( cameraX, cameraY2 );
			}
			if ( sprite.layer == 0 && sprite.selected )
			{
				drawOrder[i++] = sprite;
				visibleCount++;
			}
		}
		// False makes the camera ease rather than snap.
		scrollCamera( false );
	}

	/**
	 * a is the wanted camera step and min is how far the followed point moved this frame. A large
	 * step is eased to 1..3 px plus any motion in the same direction. Example: a=20, min=4 gives
	 * 3+4=7.
	 */
	private static int clampScroll( int a, int min, boolean high )
	{
		if ( Math.abs( a ) > Math.abs( min ) )
		{
			if ( a > 0 )
			{
				if ( a < 8 )
				{
					a = 1;
				}
				else if ( a < 16 )
				{
					a = 2;
				}
				else
				{
					a = 3;
				}
				if ( min > 0 )
				{
					a += min;
				}
			}
			else
			{
				if ( a > -8 )
				{
					a = -1;
				}
				else if ( a > -16 )
				{
					a = -2;
				}
				else
				{
					a = -3;
				}
				if ( min < 0 )
				{
					a += min;
				}
			}
		}
		else
		{
			if ( high )
			{
				if ( gameState2 == 6 && Engine.instance.animTick < 40
					&& Math.abs( a ) > 1 )
				{
					return signOf( a ) * 1;
				}
				return a;
			}
		}
		// In state 6 during the first 40 animation ticks, any step below 2, negatives included, is
		// doubled.
		if ( a < 2 && gameState2 == 6 && Engine.instance.animTick < 40 )
		{
			return a * 2;
		}
		return a;
	}

	public void panIntro( int animTick )
	{
		// This is the ball's starting point from initPositions. The camera moves 2 px per call
		// toward the x that centres it. Once it arrives, formationChanged stops further panning.
		Vehicle.project( 133120, 76800, 0 );
		if ( cameraX <= Vehicle.projX - 88 && animTick > 5
			&& !formationChanged )
		{
			cameraX += 2;
			cameraY2 += 0;
			if ( cameraX >= Vehicle.projX - 88 )
			{
				formationChanged = true;
			}
		}
		else if ( cameraX >= Vehicle.projX - 88 && animTick > 5
			&& !formationChanged )
		{
			cameraX -= 2;
			cameraY2 -= 0;
			if ( cameraX <= Vehicle.projX - 88 )
			{
				formationChanged = true;
			}
		}
	}

	public void scrollCamera( boolean playSound )
	{
		if ( ( gameState2 == 33 || gameState2 == 11 )
			|| gameState2 == 1 || gameState2 == 40 || ( gameState2 == 101 && fadeCounter <= maxFrames ) )
		{
			return;
		}
		int oldX = cameraX;
		int oldY2 = cameraY2;
		int newX = -1;
		int newY2 = -1;
		Soldier p = Vehicle.partner;
		// Following the chaser only happens when the camera is not being snapped. idleTicks counts
		// such calls, and the camera switches to the chaser after more than 10.
		boolean center = ( Vehicle.crashed || gameState2 == 36 ) && Vehicle.chaser != null && !playSound;
		if ( center )
		{
			p = Vehicle.chaser;
			idleTicks++;
		}
		Vehicle act;
		if ( ( center && idleTicks > 10 )
			|| ( p != null && p.idleTicks2 > 2 && gameState2 == 4 ) )
		{
			act = p;
			camOffsetX = 0;
			camOffsetY = 0;
			Vehicle.project( act.posX, act.posY, act.posZ );
			int projX = Vehicle.projX;
			int projY = Vehicle.projY;
			// look ahead in the direction the actor is facing
			switch ( act.heading )
			{
				case 0:
					camOffsetY = -10;
					break;

				case 1:
				case 2:
				case 3:
					camOffsetX = 29;
					break;

				case 4:
					camOffsetY = 10;
					break;

				case 5:
				case 6:
				case 7:
					camOffsetX = -29;
					break;

				default:
					break;
			}
			if ( newX == -1 )
			{
				// 88 and 104 are half of the 176x208 view, so this step centres the followed point
				// plus the look-ahead offset.
				int x = projX - 88;
				int y = projY - 104;
				x += camOffsetX - cameraX;
				y += camOffsetY - cameraY2;
				newX = x;
				newY2 = y;
			}
			// A true argument snaps the camera straight to the target. Otherwise it eases toward
			// it through clampScroll.
			if ( playSound )
			{
				charTileId = true;
				cameraX += newX;
				cameraY2 += newY2;
			}
			else
			{
				cameraX += clampScroll( newX, projX - act.screenX, false );
				cameraY2 += clampScroll( newY2, projY - act.screenY, false );
				if ( shakeFrames > 0 )
				{
					// The shake alternates by parity: an even count moves the view 8 px up, an odd
					// count 8 px down.
					cameraY2 += ( shakeFrames & 1 ) != 1 ? -8 : 8;
					shakeFrames--;
				}
			}
		}
		else
		{
			act = ball;
			if ( Vehicle.partner == null || Vehicle.partner != null && Vehicle.partner.idleTicks2 < 2 || gameState2 != 4 )
			{
				Vehicle.project( act.posX, act.posY, 0 );
				int projX = Vehicle.projX;
				int projY = Vehicle.projY;
				if ( gameState2 == 10 || nextPhase == 10 || gameState2 == 9 || nextPhase == 9 )
				{
					if ( activeTank != null )
					{
						if ( activeTank.team.flipped )
						{
							camOffsetX = 29;
						}
						else
						{
							camOffsetX = -29;
						}
					}
					else
					{
						camOffsetX = 0;
					}
					camOffsetY = 0;
				}
				else
				{
					camOffsetX = 0;
					camOffsetY = 0;
				}
				if ( newX == -1 )
				{
					int x = projX - 88;
					int y = projY - 104;
					x += camOffsetX - cameraX;
					y += camOffsetY - cameraY2;
					newX = x;
					newY2 = y;
				}
				if ( playSound )
				{
					charTileId = true;
					cameraX += newX;
					cameraY2 += newY2;
				}
				else
				{
					cameraX += clampScroll( newX, projX - Vehicle.camX, true );
					cameraY2 += clampScroll( newY2, projY - Vehicle.camY, true );
					if ( shakeFrames > 0 )
					{
						cameraY2 += ( shakeFrames & 1 ) != 1 ? -8 : 8;
						shakeFrames--;
					}
				}
			}
		}
		int offX = 0;
		int offY2 = 0;
		if ( gameState2 == 4 )
		{
			// In state 4 the side margin depends on the actor's depth. With posY=0 it is 70 px.
			// 153600 equals 600<<8.
			offX =
				70 - ( ( imageBytesB - baseHeight ) * act.posY ) / 153600;
			offY2 = 30;
		}
		// Edge checks block only movement further outward. A camera already past a bound may still
		// move back. A zero margin clamps to the exact edge; otherwise the old position is kept.
		if ( cameraX < offX && cameraX < oldX )
		{
			if ( offX == 0 )
			{
				cameraX = 0;
			}
			else
			{
				cameraX = oldX;
			}
		}
		else if ( cameraX > fieldWidth * tileWidth - 176 - offX && cameraX > oldX )
		{
			if ( offX == 0 )
			{
				cameraX = fieldWidth * tileWidth - 176;
			}
			else
			{
				cameraX = oldX;
			}
		}
		if ( cameraY2 < offY2 && cameraY2 < oldY2 )
		{
			cameraY2 = oldY2;
		}
		else
		{
			if ( cameraY2 > fieldHeight * tileHeight - 208 - offY2 && cameraY2 > oldY2 )
			{
				cameraY2 = oldY2;
			}
		}
	}

	void positionSprite( Soldier target, Vehicle a )
	{
		// Markers with no target, or whose target's team is not in phase 0, are parked at -10,-10,
		// off the screen.
		if ( target == null || ( target != null && target.team.phase != 0 ) )
		{
			a.screenX = -10;
			a.screenY = -10;
			return;
		}
		if ( target != null )
		{
			if ( target.selected )
			{
				a.screenX = target.screenX;
				a.screenY = target.screenY - 34;
				a.setFlipX( false );
				a.setFlipY( false );
				if ( a == playerSprite )
				{
					if ( target.isLeader || ( Vehicle.state == 1 && Vehicle.lastPartner.team == target.team ) )
					{
						a.mode = 6;
					}
					else
					{
						a.mode = 0;
					}
				}
				else
				{
					a.mode = 3;
				}
			}
			else
			{
				// off screen: pin the marker to the screen edge towards the target
				int x = target.screenX - ball.screenX;
				int y2 = target.screenY - ball.screenY;
				// A zero delta is replaced by 1 so the divisions below never divide by zero.
				if ( x == 0 )
				{
					x = 1;
				}
				if ( y2 == 0 )
				{
					y2 = 1;
				}
				int w;
				if ( x < 0 )
				{
					w = Math.abs( ball.screenX - cameraX );
				}
				else
				{
					w = Math.abs( ( cameraX + 176 ) - ball.screenX );
				}
				int h;
				if ( y2 < 0 )
				{
					h = Math.abs( ball.screenY - cameraY2 );
				}
				else
				{
					h = Math.abs( ( cameraY2 + 208 ) - ball.screenY );
				}
				// sx is how far from the ball, vertically, the ray to the target meets the left or
				// right edge. If that lies within h, the marker sits on a side edge; otherwise it
				// sits on the top or bottom. Example: x=100, y2=50, w=60, h=80 gives sx=30, so the
				// marker goes 8 px inside the right edge at ball.screenY+30.
				int sx = Math.abs( ( y2 * w ) / x );
				int sy = Math.abs( ( x * h ) / y2 );
				if ( sx < h )
				{
					a.screenX = cameraX + ( x < 0 ? 8 : 176 - 8 );
					a.screenY = ball.screenY + sx * signOf( y2 );
					a.posZ = 0;
					if ( x < 0 )
					{
						a.setFlipX( true );
					}
					else
					{
						a.setFlipX( false );
					}
					if ( a == playerSprite )
					{
						a.mode = 1;
					}
					else
					{
						a.mode = 5;
					}
				}
				else
				{
					a.screenY = cameraY2 + ( y2 < 0 ? 8 : 208 - 8 );
					a.screenX = ball.screenX + sy * signOf( x );
					a.posZ = 0;
					if ( y2 < 0 )
					{
						a.setFlipY( true );
					}
					else
					{
						a.setFlipY( false );
					}
					if ( a == playerSprite )
					{
						a.mode = 0;
					}
					else
					{
						a.mode = 3;
					}
				}
			}
			// Restart the animation only when the mode changes, so it is not reset every frame.
			if ( a.prevMode != a.mode )
			{
				a.setAnimation( a.mode, 1 );
			}
		}
	}

	void resetLevelState()
	{
		levelFlag = false;
		Vehicle.target = null;
		// In game mode 0, busy is set only at match stage 0. In other modes it is set once phase
		// exceeds 2.
		if ( gameMode == 0 )
		{
			busy = matchStage == 0;
		}
		else
		{
			if ( phase > 2 )
			{
				busy = true;
			}
			else
			{
				busy = false;
			}
		}
		busy2 = false;
		firstTurn = true;
		elapsed = 0;
	}

	void resetTurnState()
	{
		menuScroll = 0;
		selectedOption = 0;
		teams[0].mode = 0;
		teams[1].mode = 0;
	}

	void loadImages2()
	{
		InputStream is = null;
		byte[] b = new byte[4];
		String res = "/gfx.bin";
		try
		{
			is = res.getClass().getResourceAsStream( res );
			for ( int i = 0; i < b.length; i++ )
			{
				b[i] = (byte)is.read();
			}
			// The file holds a little-endian count N, then N little-endian offsets, then N-1 image
			// blobs stored back to back. Each blob is sized by the difference of neighbouring
			// offsets. The blobs are read in sequence, so the offsets give lengths only, not seek
			// positions.
			int nImages = readIntLittleEndian( b, 0 );
			images = new Image[nImages - 1];
			int nOffsets = nImages;
			int[] offsets = new int[nOffsets];
			b = new byte[4 * nOffsets];
			readFully( is, b, 0, b.length );
			for ( int i = 0; i < nOffsets; i++ )
			{
				offsets[i] = readIntLittleEndian( b, 4 * i );
			}
			for ( int i = 0; i < nImages - 1; i++ )
			{
				int s = offsets[i + 1] - offsets[i];
				b = new byte[s];
				readFully( is, b, 0, b.length );
				images[i] = Image.createImage( b, 0, b.length );
			}
			is.close();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	protected void hideNotify()
	{
		// Leaving screen state 30 when the canvas is hidden, so it is not shown on return.
		if ( screenState == 30 )
		{
			screenState = 23;
			changeState( 139 );
		}
		hidden = true;
		resetInput();
	}

	protected void showNotify()
	{
		hidden = false;
		resetInput();
	}

	// shifts the key history left and appends the new key
	static void pushInput( int key )
	{
		// Keeps the last six keys, oldest at index 0 and newest at index 5.
		System.arraycopy( inputHistory, 1, inputTemp, 0, 5 );
		System.arraycopy( inputTemp, 0, inputHistory, 0, 5 );
		inputHistory[5] = key;
	}

	static boolean isCodeEntered()
	{
		// All six keys must match in order, so any extra key in between breaks the sequence.
		for ( int i = 0; i < 6; i++ )
		{
			if ( inputHistory[i] != konamiCode[i] )
			{
				return false;
			}
		}
		return true;
	}

	int gameMode;
	int tickCount;
	int matchStage;
	int menuScroll;
	int gameTimer;
	int entryCount;
	boolean introDone;
	boolean downPressed;
	boolean dirty;
	byte cardGroup;
	boolean hasTarget;
	byte phase;
	long frameTime;
	public static Image backBuffer;
	public static int fadeCounter = 0;
	public static int maxFrames = 15;
	public static int flag = 0;
	public static int halftimeTimer = 0;
	static boolean formationChanged = false;
	boolean busy;
	public boolean busy2;
	public boolean firstTurn;
	static int screenState;
	static byte[] intBuffer = new byte[4];
	public static int fieldWidth;
	public static int fieldHeight;
	public static int tileWidth;
	public static int tileHeight;
	static boolean charTileId;
	static int counter = 0;
	public static boolean flags[] = new boolean[10];
	int selectedOption;
	static boolean debugDraw2 = false;
	private static int camX2 = 0;
	public static int spawnCount = 0;
	public static int hudOffset = 0;
	static final byte[] workBuffer = new byte[48];
	public static short[] cosTable;
	public static short[] dyTable;
	public Team[] teams;
	public long elapsed;
	public static byte gameState2;
	public static byte nextPhase = 0;
	static boolean levelFlag = false;
	public static Soldier activeTank;
	public short angle;
	public static int actorTotal;
	public static Vehicle[] sprites;
	static Vehicle[] drawOrder;
	public static Vehicle cursorSprite;
	public static Vehicle playerSprite;
	public static Vehicle hintSprite;
	public static Vehicle pointerSprite;
	public static Vehicle ballActor;
	public static Vehicle markerSprite;
	public static Vehicle playerAvatar;
	public static Vehicle arrowSprites;
	public static Vehicle extraSprite;
	public static Vehicle spareSprite;
	public static Vehicle dragSprite;
	public static Soldier[] homeLineup = new Soldier[11];
	public static Soldier[] awayLineup = new Soldier[11];
	public static Vehicle ball;
	public static Soldier formationLeft;
	public static Vehicle goalSprite;
	public static Vehicle ballSprite2;
	public static Vehicle backdrop;
	public static int[][] spriteFrames;
	static int[] spriteOffsets;
	static byte[] levelData;
	static byte[] levelDataCopy;
	static GliSprite[] animations;
	public static int cameraX;
	public static int cameraY2;
	static int shakeFrames;
	public static int baseHeight;
	public static int imageBytesB;
	int nKeys2;
	static int visibleCount;
	public static int camOffsetX;
	public static int camOffsetY;
	static int idleTicks;
	static Image[] images;
	boolean hidden;
	static int[] inputHistory = new int[6];
	static int[] inputTemp = new int[6];
	static int[] konamiCode =
		{ 50, 48, 48, 52, 48, 54 };
}
