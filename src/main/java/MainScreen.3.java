import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

public final class MainScreen extends Canvas implements Runnable
{
	// resource & draw data
	private static Midlet midlet;
	private static int[] palette;
	private static Display display;
	private static DataInputStream dataStream;
	private static byte[][] dataBlocks = new byte[ 183 ][];
	private static int langIndex = -10;
	private static int phase2 = 0;
	private int[] indexSlots = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	private int scrollY = 0;
	private static boolean paused = false;
	// general gameplay data
	private static int[] counters2 = new int[ 5 ];
	private static byte[] buffer2 = new byte[ 13 ];
	private static int coins = 0;
	private static int level = 1;
	private static int lives = 2;
	private static int difficulty2 = 0;
	private static Player[] players = new Player[ 19 ];				// audio
	private static int animFrame3;
	private static Random random = new Random();
	private static int screenWidth, screenHeight;
	private static int[] achievements = new int[ 4 ];
	private static byte[] lineData;
	private static int difficulty = 0;
	// mode specific data
	private static int counter2;
	private static int centerX, centerY;
	private static int[] playerData = new int[ 255 ];
	private static int polesCount;
	private static int[] d_polesOffset = new int[ 255 ];
	private static int[] enemies = new int[ 255 ];
	private static int score;
	private static int bonusValue = 10;
	// shared scratch values
	private static int i, j, k, offset;
	private static int leftX, leftY;
	private static int drawX, drawY;
	private static int curX, colCount;
	private static int angle3;
	// text drawing
	private static int textPos, charCode, spriteSpec, cursorX;
	private static int advance;
	private static int textWidth;
	private static byte[] textBuffer;
	private static int animFrame2;
	private static int charIndex = 0;
	private static int deathCode = 0;
	private static int actionCounter;

	// draws textBuffer with the bitmap font, one 4x6 glyph cell per character
	private static final void drawText( int x, int y )
	{
		cursorX = x;
		for( textPos = 0; textPos < stringLength( textBuffer ); textPos++ ) {
			charCode = textBuffer[ textPos ];
			if( charCode >= '0' & charCode <= '9' )
				spriteSpec = charCode - '0';
			else if( charCode >= 'A' & charCode <= 'Z' )
				spriteSpec = 10 + charCode - 'A';
			else if( charCode == '.' )
				spriteSpec = 36;
			else if( charCode == '-' )
				spriteSpec = 37;
			else if( charCode == ':' )
				spriteSpec = 38;
			else if( charCode == '/' )
				spriteSpec = 39;
			else
				spriteSpec = -1;
			
			if( spriteSpec >= 0 ) {
				// Each glyph is a 4x6 cell of sprite 340. The sheet is shifted left 4 pixels per
				// glyph index and clipped to the cell, so 'B' (index 11) draws the sheet at x -
				// 44.
				setClipRect( x, y, x + 4 - 1, y + 6 - 1 );
				drawSpriteOffset( x - ( spriteSpec << 2 ), y, 340 );
			}
			// Unmapped characters, lowercase included, draw nothing but still advance 5 pixels.
			switch( charCode ) {
				case ' ':
				case '-':
				case '1':
					advance = 3;
					break;
				case '.':
				case ':':
					advance = 2;
					break;
				case 'I':
					advance = 4;
					break;
				default:
					advance = 5;
					break;
			}
			x += advance;
		}
		// Restores the full-screen clip so later drawing is not confined to the last glyph cell.
		setClipRect( 0, 0, screenWidth, screenHeight );
		
		// Pixel width of the string just drawn, e.g. "10" gives 3 + 5 = 8.
		textWidth = x - cursorX;
	}
	
	private static final void setDefaults()
	{
		playerData[ 3 ] = 90;
		playerData[ 4 ] = -90;
		playerData[ 5 ] = 42;
		playerData[ 6 ] = -45;
		playerData[ 7 ] = 400;
	}
	private static final void initRound()
	{
		// Clears all round state; the values set below are the only nonzero starting values.
		clearArray( playerData, 0, 255, 0 );
		playerData[ 8 ] = difficulty == 1 ? 320 : 240;
		playerData[ 9 ] = 120;
		playerData[ 11 ] = 160;
		playerData[ 16 ] = 270;
		playerData[ 18 ] = 224;
		
		clearArray( d_polesOffset, 0, 255, 0 );
		// Seeds the y slot of all 10 trail entries (x, y, height each) with the start y 160, so
		// the ring matches the start position.
		for( i = 1; i < 30; i += 3 )
			d_polesOffset[ i ] = 160;
		
		counter2 = 0;
		// Three bytes of lineData per charIndex; slot 28 is the sideways catch range tested in
		// updateState3.
		playerData[ 27 ] = lineData[ charIndex * 3 ];
		playerData[ 28 ] = lineData[ charIndex * 3 + 1 ];
		playerData[ 29 ] = lineData[ charIndex * 3 + 2 ];
	}
	private static final void drawBridge()
	{
		if( counter2 == 0 || playerData[ 23 ] != 1 || playerData[ 24 ] != 0 ) {
			// World units scale to pixels by 10/27, e.g. 270 units become 100 pixels.
			drawX = centerX + playerData[ 10 ] * 10 / 27;
			drawY = centerY + playerData[ 11 ] * 10 / 27;
			
			if( playerData[ 23 ] == 0 || counter2 == 0 || playerData[ 24 ] == 1 )
				drawSpriteOffset( drawX, drawY, 446 );
			drawY -= playerData[ 12 ] / 2 * 10 / 27;
			if( playerData[ 23 ] != 0 && counter2 != 0 ) {
				if( playerData[ 24 ] != 0 )
					drawBadges( drawX, drawY, playerData[ 24 ], playerData[ 26 ], playerData[ 25 ] );
			} else {
				drawSpriteOffset( drawX, drawY, 438 );
			}
			
			// thick line between two of the stored positions
			setColorIndex( 0 );
			// playerData[13] is the next write slot, so +27 mod 30 steps back to the newest entry
			// and the second step to the one before. i stays a multiple of 3 up to 27, so i + 2
			// stays inside the 30 slots.
			i = ( playerData[ 13 ] + 27 ) % 30;
			drawX = centerX + d_polesOffset[ i ] * 10 / 27;
			drawY = centerY + ( d_polesOffset[ i + 1 ] - d_polesOffset[ i + 2 ] / 2 ) * 10 / 27 - 1;
			i = ( i + 27 ) % 30;
			leftX = centerX + d_polesOffset[ i ] * 10 / 27;
			leftY = centerY + ( d_polesOffset[ i + 1 ] - d_polesOffset[ i + 2 ] / 2 ) * 10 / 27 - 1;
			// The distance guard avoids dividing by zero when both samples coincide.
			if( ( j = approxDistance( drawX, drawY, leftX, leftY ) ) > 0 ) {
				// (k, offset) is a vector about 5 units long, perpendicular to the segment.
				// Drawing at -1, 0 and 1 times it gives a three-line stroke.
				offset = ( drawX - ( drawX + ( leftX - drawX ) * 10 / j ) ) / 2;
				k = ( drawY + ( leftY - drawY ) * 10 / j - drawY ) / 2;
				for( i = -1; i < 2; i++ )
					drawLine( drawX + i * k, drawY + offset * i, leftX + k * i, leftY + offset * i );
			}
		}
	}
	private static final void drawMarker()
	{
		leftX = centerX + playerData[ 17 ] * 10 / 27;
		leftY = centerY + playerData[ 18 ] * 10 / 27;
		offset = ( counter2 == 0 ? 6 + ( animFrame2 % 2 ) : 5 );
		drawSpriteOffset( leftX, leftY, 446 );
		drawSpriteOffset( leftX, leftY, 438 + offset );
		drawSpriteOffset( leftX, leftY - imageHeight( 438 + offset ), 442 );
	}
	private final void updateState3()
	{
		// State 1 waits playerData[3] frames. Then horizontal speed [6] eases by 4 toward zero and
		// vertical speed [5] loses 16 per frame until height [4] lands.
		if( playerData[ 2 ] == 1 ) {
			if( playerData[ 3 ] > 0 ) {
				playerData[ 3 ]--;
			} else {
				playerData[ 0 ] += playerData[ 6 ];
				if( playerData[ 6 ] != 0 )
					playerData[ 6 ] += playerData[ 6 ] > 0 ? -4 : 4;
				playerData[ 4 ] += playerData[ 5 ];
				playerData[ 5 ] -= 16;
				if( playerData[ 4 ] <= 0 && playerData[ 5 ] < 0 ) {
					playerData[ 4 ] = 0;
					playerData[ 2 ] = 2;
					playerData[ 30 ] = 0;
				}
			}
		}
		
		// store the current position in the ring of 10 entries
		j = playerData[ 13 ];
		for( i = 0; i < 3; i++ ) {
			d_polesOffset[ j + i ] = playerData[ 10 + i ];
		}
		playerData[ 13 ] = ( j + 3 ) % 30;
		switch( counter2 ) {
			case 0:
				// playerData[21] is a hold countdown; the fall only accelerates once it is 1 or
				// less.
				if( playerData[ 21 ] <= 1 ) {
					playerData[ 19 ]++;
					playerData[ 18 ] -= playerData[ 19 ];
				} else {
					playerData[ 21 ]--;
				}
				if( playerData[ 18 ] <= playerData[ 11 ] + 24 ) {
					counter2 = 1;
					// A higher playerData[22] favours a near-straight throw. Each straight throw
					// lowers it and each angled one raises it, capped at 1.
					if( randomBetween( -2, 5 ) < playerData[ 22 ] ) {
						playerData[ 22 ]--;
						playerData[ 16 ] = 270 + randomBetween( -15, 16 );
					} else {
						playerData[ 22 ] = min( 1, ( playerData[ 22 ] + 1 ) );
						// The side angle grows with score, e.g. score 1000 gives 270 ± 29, capped
						// at ±40.
						playerData[ 16 ] = 270 + min( 40, 24 + score / 200 ) * ( randomBetween( 0, 2 ) == 0 ? 1 : -1 );
					}
					playerData[ 15 ] = min( 18, randomBetween( 5, 8 + score / 600 ) );
					playerData[ 14 ] = randomBetween( 8, 40 );
					playerData[ 20 ] = max( 0, 20 - score / 200 );

					if( randomBetween( 0, 100 ) < 40 ) {
						playerData[ 23 ] = 1;
						playerData[ 24 ] = 1;
						playerData[ 26 ] = randomBetween( 0, 4 );
					} else {
						playerData[ 23 ] = 0;
						playerData[ 24 ] = 0;
					}
					playSound( 13 );
				} else if( playerData[ 18 ] <= playerData[ 11 ] + 48 && playerData[ 21 ] == 0 ) {
					if( randomBetween( 0, 100 ) < min( 50, ( score / 250 ) ) )
						playerData[ 21 ] = randomBetween( 1, min( 20, ( score / 50 ) ) );
				}
			break;
			case 1:
				playerData[ 19 ] = ( playerData[ 19 ] * 3 / 4 );
				playerData[ 18 ] -= playerData[ 19 ];
				
				// sin is scaled by 100 (see rotatePoint), so speed 6 heading 270 moves y by
				// -100*6/30 = -20 per frame.
				playerData[ 10 ] += sin( playerData[ 16 ] + 90 ) * playerData[ 15 ] / 30;
				playerData[ 11 ] += sin( playerData[ 16 ] ) * playerData[ 15 ] / 30;
				
				playerData[ 12 ] += playerData[ 14 ];
				// Bounce: the height is reflected and the vertical speed reverses, keeping two
				// thirds.
				if( playerData[ 12 ] <= 0 ) {
					playerData[ 12 ] = -playerData[ 12 ];
					playerData[ 14 ] = ( -playerData[ 14 ] << 1 ) / 3;
				}
				playerData[ 14 ] -= 16;
				
				if( playerData[ 23 ] == 1 && playerData[ 24 ] != 1 ) {
					if( playerData[ 25 ] < 0 )
						playerData[ 24 ] = 0;
					else
						playerData[ 25 ]--;
				}
				
				drawX = playerData[ 10 ];
				drawY = playerData[ 11 ];
				
				// A catch needs a heading within 80 of 270, the ball within playerData[28]
				// sideways and 24 forward, and either no item or one still collectable.
				if( abs( playerData[ 16 ] - 270 ) < 80 && abs( drawX - playerData[ 0 ] ) < playerData[ 28 ] && abs( drawY - playerData[ 1 ] ) < 24 && ( playerData[ 23 ] == 0 || playerData[ 24 ] == 1 ) ) {
					if( playerData[ 23 ] == 1 && playerData[ 24 ] == 1 ) {
						playerData[ 24 ] = chooseAction( playerData[ 26 ] );
						playerData[ 25 ] = achievements[ 3 ];
					} else if( playerData[ 23 ] == 0 ) {
						addScore( bonusValue * 10 );
						score += 100;
						
						playerData[ 6 ] >>= 1;
						playerData[ 16 ] = 90 + ( playerData[ 0 ] - drawX );
						playerData[ 14 ] = randomBetween( 24, 56 );
						
						playSound( 13 );
					}
					playerData[ 2 ] = 1;
				}
				// A heading turned 80 or more away ends the round after playerData[20] frames.
				if( abs( playerData[ 16 ] - 270 ) >= 80 ) {
					playerData[ 20 ]--;
					if( playerData[ 20 ] <= 0 ) {
						initRound();
					}
				}
				leftY = playerData[ 16 ] % 360;
				if( drawY < 240 && leftY > 0 && leftY < 180 && ( playerData[ 12 ] + playerData[ 14 ] ) <= 0 )
					playSound( 14 );
			
				// Passing 24 units beyond the player ends the throw. After 10 frames, case 2
				// starts a new round if an item was in play, otherwise it pushes state 13.
				if( drawY < playerData[ 1 ] - 24 ) {
					playSound( 4 );
					counter2 = 2;
					playerData[ 20 ] = 10;
				}
			break;
			case 2:
				playerData[ 20 ]--;
				if( playerData[ 20 ] < 0 ) {
					if( playerData[ 23 ] == 1 ) {
						initRound();
					} else {
						pushState( 13 );
					}
				}
			break;
		}
		playerData[ 30 ]++;
	}
	private static final void resetState2()
	{
		playerData[ 8 ] = 320;
		playerData[ 9 ] = 120;
		playerData[ 7 ] = -40;
		playerData[ 18 ] = 112;
		playerData[ 10 ] = 0;
		playerData[ 11 ] = 72;
		playerData[ 16 ] = 270;
	}
	private static final void updateSegment()
	{
		playerData[ 14 ]++;
		if( playerData[ 14 ] >= playerData[ 15 ] ) {
			playerData[ 14 ] = 0;
			// Writes the caller's i and i + 1 in enemies. Every playerData[15] calls one pair gets
			// flag 1 and a random value.
			enemies[ i ] = 1;
			enemies[ i + 1 ] = randomBetween( -1, 2 );
		} else {
			enemies[ i ] = 0;
			enemies[ i + 1 ] = 1;
		}
	}
	// rotates the point around the center by angle3, result in curX / colCount
	private static final void rotatePoint( int x, int y )
	{
		int deltaX = x - centerX;
		int deltaY = y - centerY;
		// 2D rotation about (centerX, centerY) with sin scaled by 100.
		curX = ( sin( angle3 + 90 ) * deltaX - sin( angle3 ) * deltaY ) / 100 + centerX;
		colCount = ( sin( angle3 ) * deltaX + sin( angle3 + 90 ) * deltaY ) / 100 + centerY;
	}
	private static final void drawRotatedBar( int x1, int y1, int x2, int y2, int sides )
	{
		rotatePoint( x1, y1 );
		drawX = curX;
		drawY = colCount;
		rotatePoint( x2, y2 );
		drawLine( drawX, drawY, curX, colCount );
		drawLine( drawX, drawY + 5, curX, colCount + 5 );
		drawSpriteOffset( drawX, drawY - ( angle3 == 0 ? 0 : angle3 < 0 ? -1 : 1 ), 418 );
		drawSpriteOffset( curX, colCount - ( angle3 == 0 ? 0 : angle3 < 0 ? 1 : -1 ), 419 );
		
		if( sides == 1 ) {
			drawX = centerX + playerData[ 0 ] * 10 / 27;
			drawY = centerY + d_polesOffset[ playerData[ 8 ] + 1 ] * 10 / 27;
			// Keeps the marker 9 pixels inside both bar ends.
			drawX = max( x1 + 9, min( x2 - 9, drawX ) );
			rotatePoint( drawX, drawY );
			drawSpriteMode( curX, colCount, 406 + ( 9 + ( abs( angle3 ) / 12 ) ), angle3 > 0 ? 1 : 0 );
		}
	}
	private static final void initObstacles()
	{
		// Six entries of 7 ints. i % 2 alternates across them, so x alternates 100 and -100, and y
		// continues from polesCount in 144-unit steps.
		for( i = 0; i < 7 * 6; i += 7 ) {
			d_polesOffset[ i + 2 ] = 100;
			d_polesOffset[ i ] = 100 - ( i % 2 ) * 200;
			d_polesOffset[ i + 1 ] = -24 + ( polesCount++ * 144 );
		}
		
		playerData[ 1 ] = 120;
		playerData[ 0 ] = -120;
		playerData[ 5 ] = playerData[ 2 ] = 1;
		playerData[ 6 ] = 24;
	}
	private static final void drawObstacle()
	{
		// Reads i, j and drawY as set by the caller.
		drawX = centerX + d_polesOffset[ i + 1 ] * 10 / 27 - d_polesOffset[ i + 3 ] * 10 / 27;
		for( k = 0; k < 2 && d_polesOffset[ i + 4 ] < 6; k++ ) {
			if( drawY < j && d_polesOffset[ i + 6 ] >= 0 && d_polesOffset[ i + 5 ] == k + 1 ) {
				if( d_polesOffset[ i + 6 ] < 3 )
					drawSpriteMode( drawX + 2 * ( d_polesOffset[ i + 3 ] * 10 / 27 ) * k,
									drawY + ( d_polesOffset[ i + 6 ] < 2 ? 22 * ( 1 - 2 * d_polesOffset[ i + 6 ] ) : 0 ),
									0 + ( d_polesOffset[ i + 4 ] * 9 ),
									1 - k );
				else
					drawSpriteMode( drawX + ( d_polesOffset[ i + 6 ] - 2 ) * 5 * ( ( k << 1 ) - 1 ) + 2 * ( d_polesOffset[ i + 3 ] * 10 / 27 ) * k,
									drawY,
									0 + ( d_polesOffset[ i + 4 ] * 9 + 1 + ( animFrame2 % 4 ) ),
									k );
			} else {
				drawSpriteOffset( drawX + 2 * ( d_polesOffset[ i + 3 ] * 10 / 27 ) * k, drawY, 433 + ( 1 + ( i / 12 ) % 2 ) );
			}
			drawSpriteOffset( drawX + 2 * ( d_polesOffset[ i + 3 ] * 10 / 27 ) * k, drawY, 433 );
		}
		if( drawY >= j ) {
			drawSpriteMode( centerX + d_polesOffset[ i + 1 ] * 10 / 27, drawY, 437, d_polesOffset[ i + 1 ] * 10 / 27 > 0 ? 1 : 0 );
			drawBadges( centerX + d_polesOffset[ i + 9 ] * 10 / 27, drawY - d_polesOffset[ i + 10 ] * 10 / 27, d_polesOffset[ i + 7 ], d_polesOffset[ i + 11 ], d_polesOffset[ i + 8 ] );
		}
	}
	private final void updateScene()
	{
		drawY = playerData[ 1 ];
		// Scroll speed rises with score, e.g. score 2000 gives 26, capped at 40.
		playerData[ 6 ] = min( 40, 16 + score / 200 );
		// Four gates of 12 ints: [0] passed, [1] centre x, [2] y, [3] half gap, [4] style, [5]
		// side hit, [6] hit animation (-1 idle), [7] item state, [8] item timer, [9] to [11] item
		// x, height and kind.
		for( i = 0; i < 4 * 12; i += 12 ) {
			if( d_polesOffset[ i ] == 0 && drawY >= d_polesOffset[ i + 2 ] && drawY <= d_polesOffset[ i + 2 ] + 40 ) {
				leftY = playerData[ 0 ] - d_polesOffset[ i + 1 ];
				// Missing by more than 44 beyond the half gap ends the run; passing within 44 of
				// the edge scores double.
				if( abs( leftY ) > ( d_polesOffset[ i + 3 ] + 44 ) ) {
					if( actionCounter >= 10 )
						deathCode = 11;
					pushState( 13 );
					return;
				} else {
					d_polesOffset[ i ] = 1;
					if( abs( leftY ) > ( d_polesOffset[ i + 3 ] - 44 ) ) {
						addScore( 2 * bonusValue );
						d_polesOffset[ i + 6 ] = 0;
						d_polesOffset[ i + 5 ] = ( leftY < 0 ? 1 : 2 );
						playSound( 11 );
					} else {
						addScore( bonusValue );
					}
					score += 10;
				}
			}
			d_polesOffset[ i + 2 ] -= playerData[ 6 ];
			if( d_polesOffset[ i + 2 ] < -220 ) {
				// recycle the entry that scrolled out
				d_polesOffset[ i ] = 0;
				k = randomBetween( 180, 220 );
				// A recycled gate goes behind the previous slot ((i + 36) % 48, so 0 wraps to 36),
				// at least at 240, plus 180 to 220 further.
				d_polesOffset[ i + 2 ] = max( 240, d_polesOffset[ ( i + 4 * 12 - 12 ) % ( 4 * 12 ) + 2 ] ) + k;
				j = ( i / 12 ) % 2;
				leftY = randomBetween( max( 120, 200 - score / 8 ), min( 240, 160 + score / 10 ) );
				leftX = randomBetween( max( 24, 100 - score / 20 ), 120 );
				// Even slots open to one side and odd slots to the other.
				d_polesOffset[ i + 1 ] = ( leftY - leftX ) * ( j == 0 ? 1 : -1 );
				d_polesOffset[ i + 3 ] = leftX;
				d_polesOffset[ i + 4 ] = randomBetween( 0, 6 );
				d_polesOffset[ i + 5 ] = 0;
				d_polesOffset[ i + 6 ] = -1;
				// An item appears every 2 to 4 gates, midway between this gate and the previous
				// one, whose x playerData[7] keeps.
				if( playerData[ 8 ] <= 0 ) {
					d_polesOffset[ i + 7 ] = 1;
					d_polesOffset[ i + 9 ] = ( d_polesOffset[ i + 1 ] + playerData[ 7 ] ) / 2;
					d_polesOffset[ i + 10 ] = k / 2 + 20;
					d_polesOffset[ i + 11 ] = randomBetween( 0, 5 );
					playerData[ 8 ] = randomBetween( 2, 5 );
				} else {
					d_polesOffset[ i + 7 ] = 0;
					playerData[ 8 ]--;
				}
				playerData[ 7 ] = d_polesOffset[ i + 1 ];
			} else {
				leftY = d_polesOffset[ i + 2 ] - drawY;
				if( d_polesOffset[ i + 6 ] >= 0 && ( leftY <= 0 || d_polesOffset[ i + 6 ] < 2 ) )
					d_polesOffset[ i + 6 ]++;
			}
		}
		playerData[ 3 ] += playerData[ 2 ] * ( playerData[ 6 ] * 15 / 16 + playerData[ 9 ] );
		// The swing stops at 90 ± playerData[10].
		if( abs( playerData[ 3 ] - 90 ) >= playerData[ 10 ] ) {
			playerData[ 3 ] = 90 + playerData[ 10 ] * playerData[ 2 ];
			playerData[ 5 ] = 1;
		}
		
		// 160-frame history of x positions kept in enemies.
		playerData[ 4 ] = ( playerData[ 4 ] + 1 ) % 160;
		enemies[ playerData[ 4 ] ] = playerData[ 0 ];
		playerData[ 0 ] += sin( playerData[ 3 ] + 90 ) * playerData[ 6 ] / 64;
		if( playerData[ 0 ] < -240 || playerData[ 0 ] > 240 ) {
			if( actionCounter >= 10 )
				deathCode = 11;
			pushState( 13 );
		}
		// check collision with items & update item states
		drawX = playerData[ 0 ];
		drawY = playerData[ 1 ];
		for( i = 0; i < 4 * 12; i += 12 ) {
			if( d_polesOffset[ i + 7 ] == 1 ) {
				if( approxDistance( drawX, drawY, d_polesOffset[ i + 9 ], d_polesOffset[ i + 2 ] - d_polesOffset[ i + 10 ] ) < 48 ) {
					d_polesOffset[ i + 7 ] = chooseAction( d_polesOffset[ i + 11 ] );
					d_polesOffset[ i + 8 ] = achievements[ 3 ];
				}
			} else {
				d_polesOffset[ i + 8 ]--;
				if( d_polesOffset[ i + 8 ] < 0 )
					d_polesOffset[ i + 7 ] = 0;
			}
		}
	}
	private final void updateWorld()
	{
		playerData[ 11 ] = playerData[ 12 ];
		while( polesCount < 6 ) {
			j = ( i = polesCount * 12 ) - 12;
			d_polesOffset[ i + 2 ] = randomBetween( max( 96, 120 - score / 200 ), 136 );
			leftX = playerData[ 14 ] + randomBetween( 30, 60 ) * ( d_polesOffset[ j + 1 ] < randomBetween( -300, 300 + 1 ) ? 1 : -1 );
			leftY = d_polesOffset[ j + 2 ] + d_polesOffset[ i + 2 ] + randomBetween( 0, max( 1, score / 40 - 30 ) ) - 16;
			d_polesOffset[ i ] = d_polesOffset[ j ] + sin( leftX + 90 ) * leftY / 100;
			d_polesOffset[ i + 1 ] = d_polesOffset[ j + 1 ] + sin( leftX ) * leftY / 100;
			leftY = randomBetween( 0, 4 );		// avoid the previous colour
			if( leftY >= d_polesOffset[ j + 5 ] )
				leftY++;
			d_polesOffset[ i + 5 ] = leftY;
			d_polesOffset[ i + 4 ] = ( min( 24, score / 2000 ) + randomBetween( 20, 24 ) ) * ( randomBetween( 0, 2 ) == 1 ? -1 : 1 );
			d_polesOffset[ i + 6 ] = 360 / randomBetween( 1, 4 );
			d_polesOffset[ i + 7 ] = 1;
			d_polesOffset[ i + 9 ] = randomBetween( 0, 5 );
			d_polesOffset[ i + 10 ] = randomBetween( 16, d_polesOffset[ i + 2 ] - 64 );
			d_polesOffset[ i + 11 ] = randomBetween( 0, 36 ) * 10;
			polesCount++;
		}
		for( i = 0; i < polesCount * 12; i += 12 )
			d_polesOffset[ i + 3 ] = ( d_polesOffset[ i + 3 ] + d_polesOffset[ i + 4 ] ) % 360;
		
		switch( counter2 ) {
			case 0:
				// Camera offsets [12] and [13] close half the gap each frame; x only moves while
				// the platform's left edge is right of -280.
				if( playerData[ 2 ] - playerData[ 4 ] + playerData[ 12 ] > -280 )
					playerData[ 12 ] += ( -280 - playerData[ 2 ] + playerData[ 4 ] - playerData[ 12 ] ) / 2;
				if( playerData[ 3 ] + playerData[ 13 ] != 0 )
					playerData[ 13 ] += ( 0 - playerData[ 3 ] - playerData[ 13 ] ) / 2;
				playerData[ 7 ] = ( playerData[ 7 ] + playerData[ 5 ] ) % 360;
				leftY = ( playerData[ 6 ] / 10 );
				// playerData[6] is the orbit radius in tenths, e.g. 800 means 80 units.
				playerData[ 0 ] = playerData[ 2 ] + sin( playerData[ 7 ] + 90 ) * leftY / 100;
				playerData[ 1 ] = playerData[ 3 ] + sin( playerData[ 7 ] ) * leftY / 100;
				playerData[ 6 ] += max( 1, min( 6, ( playerData[ 4 ] - playerData[ 6 ] / 5 ) * abs( playerData[ 5 ] ) / playerData[ 22 ] ) );
				// Past the platform edge, the radius is held one tenth outside for playerData[16]
				// frames.
				if( playerData[ 6 ] / 10 > playerData[ 4 ] ) {
					playerData[ 16 ]--;
					if( playerData[ 16 ] < 0 ) {
						counter2 = 2;
						playerData[ 15 ] = 0;
						playerData[ 7 ] += 90;
						playerData[ 8 ] = ( playerData[ 6 ] / 10 ) * playerData[ 5 ] / 50;
					} else
						playerData[ 6 ] = ( playerData[ 4 ] * 10 ) + 1;
				}
			break;
			case 1:
				drawX = playerData[ 0 ];
				drawY = playerData[ 1 ];
				if( drawX + playerData[ 12 ] > -120 ) {
					playerData[ 12 ] += ( -120 - drawX - playerData[ 12 ] ) / 2;
				}
				
				if( drawY + playerData[ 13 ] != 0 )
					playerData[ 13 ] += ( 0 - drawY - playerData[ 13 ] ) / 2;
				
				playerData[ 9 ] += playerData[ 10 ];
				playerData[ 10 ] -= 8;
				// Height [9] falls with speed [10], which loses 8 per frame.
				if( playerData[ 9 ] <= 0 ) {
					playerData[ 9 ] = 0;
					// search for a platform under the landing point
					for( i = 0; i < polesCount * 12; i += 12 ) {
						leftX = d_polesOffset[ i ];
						leftY = d_polesOffset[ i + 1 ];
						j = approxDistance( drawX, drawY, leftX, leftY );
						if( j <= d_polesOffset[ i + 2 ] )
							break;
					}
					// another try with a bigger radius
					if( i == polesCount * 12 ) {
						for( i = 0; i < polesCount * 12; i += 12 ) {
							leftX = d_polesOffset[ i ];
							leftY = d_polesOffset[ i + 1 ];
							j = approxDistance( drawX, drawY, leftX, leftY );
							if( j <= d_polesOffset[ i + 2 ] + 36 )
								break;
						}
					}
					if( i < polesCount * 12 ) {
						playerData[ 2 ] = leftX;
						playerData[ 3 ] = leftY;
						playerData[ 4 ] = d_polesOffset[ i + 2 ];
						playerData[ 5 ] = d_polesOffset[ i + 4 ];
						playerData[ 23 ]--;
						playerData[ 6 ] = j * 10;
						// angleFromCos covers a half turn; points with y above the centre are
						// mirrored to 360 minus it. The j == 0 test avoids a division by zero.
						playerData[ 7 ] = ( j == 0 ? 0 : angleFromCos( ( drawX - leftX ) * 100 / j ) );
						if( playerData[ 1 ] < leftY )
							playerData[ 7 ] = 360 - playerData[ 7 ];
						counter2 = 0;
						playerData[ 15 ] = 0;
						playSound( 8 );
						// shift everything back once it drifted too far
						if( playerData[ 12 ] < -500 ) {
							leftY = ( playerData[ 12 ] / 480 ) * 480;
							playerData[ 0 ] += leftY;
							playerData[ 2 ] += leftY;
							for( k = 0; k < polesCount * 12; k += 12 )
								d_polesOffset[ k ] += leftY;
							playerData[ 12 ] -= leftY;
							playerData[ 11 ] -= leftY;
						}
						if( playerData[ 13 ] < -500 || playerData[ 13 ] > 500 ) {
							leftY = ( playerData[ 13 ] / 480 ) * 480;
							playerData[ 1 ] += leftY;
							playerData[ 3 ] += leftY;
							for( k = 1; k < polesCount * 12; k += 12 )
								d_polesOffset[ k ] += leftY;
							playerData[ 13 ] -= leftY;
						}
					}
					if( counter2 != 0 ) { // no platform found
						counter2 = 2;
					}
				} else {
					playerData[ 0 ] += sin( playerData[ 7 ] + 90 ) * playerData[ 8 ] / 100;
					playerData[ 1 ] += sin( playerData[ 7 ] ) * playerData[ 8 ] / 100;
				}
			break;
			case 2:
				pushState( 13 );
			break;
		}
		// Every 50 units of camera travel earns a bonus and the remainder carries over, e.g. 130
		// gives two and keeps 30.
		playerData[ 24 ] += playerData[ 11 ] - playerData[ 12 ];
		addScore( ( playerData[ 24 ] / 50 ) * bonusValue );
		score += ( playerData[ 24 ] / 50 ) * 10;
		playerData[ 24 ] = playerData[ 24 ] % 50;
		// drop the entries that scrolled out
		leftY = 0;
		for( i = 0; i < polesCount * 12; i += 12 ) {
			// Compacts the list in order, keeping platforms whose right edge is still within 240
			// left of the view.
			if( d_polesOffset[ i ] + d_polesOffset[ i + 2 ] + playerData[ 12 ] >= -240 ) {
				if( leftY < i ) {
					for( j = 0; j < 12; j++ )
						d_polesOffset[ leftY + j ] = d_polesOffset[ i + j ];
				}
				leftY += 12;
			}
		}
		polesCount = leftY / 12;
		
		// Items are only picked up while the height is below 16.
		if( playerData[ 9 ] < 16 ) {
			for( i = 0; i < polesCount * 12; i += 12 ) {
				if( d_polesOffset[ i + 7 ] == 1 ) {
					if( approxDistance( playerData[ 0 ], playerData[ 1 ] - playerData[ 9 ] / 2, d_polesOffset[ i ] + sin( d_polesOffset[ i + 11 ] + 90 ) * d_polesOffset[ i + 10 ] / 100,
										d_polesOffset[ i + 1 ] + sin( d_polesOffset[ i + 11 ] ) * d_polesOffset[ i + 10 ] / 100 ) < 48 ) {
						d_polesOffset[ i + 7 ] = chooseAction( d_polesOffset[ i + 9 ] );
						d_polesOffset[ i + 8 ] = achievements[ 3 ];
					}
				} else {
					d_polesOffset[ i + 8 ]--;
					if( d_polesOffset[ i + 8 ] < 0 )
						d_polesOffset[ i + 7 ] = 0;
				}
			}
		}
		playerData[ 15 ]++;
	}
	private static final void initWorld()
	{
		polesCount = 0;
		i = 0;
		while( polesCount < 5 ) {
			// Five platforms at x -120, 40, 200, 360, 520, with y alternating -80 and 80, radius
			// 120, spinning -19 or 19 per frame.
			d_polesOffset[ i ] = -120 + polesCount * 160;
			d_polesOffset[ i + 1 ] = -80 + ( polesCount % 2 ) * 160;
			d_polesOffset[ i + 2 ] = 120;
			d_polesOffset[ i + 4 ] = -19 + ( polesCount % 2 ) * 38;
			polesCount++;
			i += 12;
		}
		playerData[ 2 ] = d_polesOffset[ 0 ];
		playerData[ 3 ] = d_polesOffset[ 1 ];
		playerData[ 4 ] = d_polesOffset[ 2 ];
		// Starts on the first platform at radius 80.
		playerData[ 6 ] = 800;
		playerData[ 5 ] = d_polesOffset[ 4 ];
		playerData[ 7 ] += 360;
		
		playerData[ 13 ] = 120;
		playerData[ 12 ] = 0;
		playerData[ 16 ] = 0;
	}
}
