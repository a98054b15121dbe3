/*
 * Drives a block that hides in a map tile: it waits, clears its tile, moves down in 16-pixel steps
 * while hurting the player on contact, pauses, then waits and puts the tile back. update advances
 * the cycle one tick; paint draws it from the map image while it is out. It starts in state 3, so
 * the tile is restored first.
 */
import javax.microedition.lcdui.Graphics;

public class Mole extends Sprite {
	public Mole(GameScreen thescreen, short col, short row, byte type, short maxHeight) {
		gameCanvas = thescreen;
		column = col;
		this.row = row;
		// Centre of the tile: column 2, row 5 gives 80, 98, and paint subtracts 16 and 18 to draw
		// at the tile corner 64, 80.
		posX = (short)(col * 32 + 16);
		posY = (short)(row * 16 + 16 + 2);
		setPosition(posX, posY);
		homeX = posX;
		homeY = posY;
		this.type = type;
		waitTime = Math.abs(gameCanvas.randomInRange(27, 0));
		this.maxHeight = maxHeight;
		state = 3;		
		size[0] = 20;
		size[1] = 16;
	}
	
	short homeX;
	short homeY;
	int column;
	int row;
	
	short maxHeight = 0;
	int waitTime;
	byte timer = 0;
	boolean hitLatched = false;
	long hitTime = 0;
	long lastTime = 0;
	
	/**
	 * Home moves with the current spot so the offset from home, which ends the descent, survives
	 * scrolling.
	 */
	public void shift (short xJump, short yJump){
		posX += xJump; 
		posY += yJump;
		homeX += xJump; 
		homeY += yJump;
	}
	
	private void checkPlayerHit(Player player){
	// After a hit, further contact is ignored until 1000 ms have passed.
	if(!hitLatched){
	if(overlaps(player.posX, player.posY, player.size)){
		if(!Player.blinking){			
			hitLatched = true;
			hitTime = System.currentTimeMillis();
			lastTime = hitTime;
			if(player.state == 1 && player.type == 5){
				player.state = 2;
				player.frame = 0;
				if(player.strikeImages != null){
					System.gc();					
				}				
			}
			else			
			if((player.type < 2)
			&& (player.state == 1)
			|| (player.state == 0)){
				// Reached for a type below 2 in state 1, or any type in state 0, since && binds
				// tighter than ||.
				player.state = 2;
				player.frame = 0;
				player.offsetX = 0;				
			}
			player.currentImage = player.endureImage;
			// Each hit costs 4 life; at zero or below, a player with more than one life dies,
			// otherwise screenState goes to 3.
			player.life -= 4;					
			if(player.life <= 0){
				if(player.lives > 1)
				player.die();
				else{
				gameCanvas.screenState = 3;								
				gameCanvas.frameCounter = 0;
				gameCanvas.clearState(4);
				}
			}
			else gameCanvas.clearState(3);
		}
	}
	else hitLatched = false;	
	}
	else{
		lastTime = System.currentTimeMillis();
		if(lastTime - hitTime > 1000) hitLatched = false;
	}
	}
	
	// State 0 waits and frees the tile, 1 moves and checks the player,
	// 2 pauses, 3 waits and restores the tile.
	void update(){
	switch(state){
	case 0:		
		timer += 1;
		if(timer >= waitTime+10){
			timer = 0;
			state = 1;
			MapRenderer.tileMap[column][row] = 0; 
			if(overlaps(gameCanvas.player.posX, 
						gameCanvas.player.posY, 
						gameCanvas.player.size)){
				gameCanvas.player.state = 1;
				gameCanvas.player.stop();
			}
		}		
		break;
	case 1:
		checkPlayerHit(gameCanvas.player);
		// The height test runs before the move, so one more step is taken: with maxHeight 32 it
		// stops 48 below home.
		if(Math.abs(homeY - posY) >= maxHeight) state = 2;
		posY += 16;
		break;
	case 2:
		timer += 1;
		if(timer == 2){
			state = 3;
			timer = 0;
			waitTime = 8 + Math.abs(gameCanvas.randomInRange(24, 0));
		}
		break;
	case 3:
		timer += 1;
		// The tile is restored only once the player is clear; until then the block stays home and
		// retries each tick.
		if(timer >= waitTime){
			setPosition(homeX, homeY);
			if(!overlaps(gameCanvas.player.posX, 
					     gameCanvas.player.posY, 
					     gameCanvas.player.size)){
				MapRenderer.tileMap[column][row] = 1;
				timer = 0;
				state = 0;
			}
		}				
		break;
	default:
		break;
	}
	
	}
	
	public void paint (Graphics g){
		if(state <= 2)
		MapRenderer.drawClipped(g, 
				   		  MapRenderer.mapImage, 
				   		  posX - 16, 
				   		  posY - 18, 
				   		  96, 
				   		  16, 
				   		  32, 
				   		  16);
	}
}
