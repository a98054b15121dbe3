/*
 * Implements pickups placed on the map; type picks the effect and the hit box. update tests the
 * player for overlap each tick while the item is in state 0 or 1, and paint draws it from the
 * screen's HUD images only in state 1. Effects reach other classes directly: shot counts and
 * enable flags for the shooters, player hits and recovery, and screen state.
 */
import javax.microedition.lcdui.Graphics;

public class PowerUp extends Sprite {
	public PowerUp(GameScreen thescreen, short posx, short posy, byte type, byte value) {
		gameCanvas = thescreen;
		setPosition(posx, posy);	
		this.type = type;
		// Type 5 starts in state 0 and waits to be unlocked; only types 0 and 1 keep value.
		switch(type){
		case 0:
		case 1:
			this.value = value;
			state = 1;
			size[0] = 26;
			size[1] = 48;
			break;
		case 2:
			state = 1;
			size[0] = 16;
			size[1] = 16;
			break;
		case 3:
			state = 1;
			size[0] = 16;
			size[1] = 16;
			break;
		case 4:
			break;
		case 5:
			state = 0;
			size[0] = 26;
			size[1] = 40;
			break;
		case 6:
			size[0] = 12;
			size[1] = 12;
			break;
		case 7:
			size[0] = 16;
			size[1] = 16;
			break;
		case 8:
			state = 1;
			size[0] = 32;
			size[1] = 16;
			break;			
		}
	}
	
	public void moveBy(short speedX, short speedY){
		posX+=speedX;
		posY+=speedY;
	}
	
	short startX = 0;

	byte value = 0;
	
	byte tickCount = 0;
	boolean collected = false;
	long collectTime = 0;
	long nowTime = 0;
	
	private void checkPickup(Player player){
		// Type 5 turns on once the player's hits reach exactly 4, and each type 1 pickup adds one
		// hit.
		if(state == 0){
			if(type == 5)
			if(player.hits == 4)
			state = 1;					
		}
		else
		if(state == 1){			 
			switch(type){
			case 1:
				if(!collected)
				if(player.state == 4)
				if(overlaps(player.posX, player.posY, player.size))
				{	collected = true;
					player.hits += 1;
				}				
				break;
			case 2:
			if(type == 2)
			if(overlaps(player.posX, player.posY, player.size))
			{			
				EggShooter.iceShots = 3;
				Player.iceEnabled = true;
				state = 0;
			}								
				break;
			case 3:
			if(type == 3)
			if(overlaps(player.posX, player.posY, player.size))
			{
				// Picking this up readies every egg and grants three shots.
				for(byte i = 0; i < gameCanvas.eggs.length; i++){
					gameCanvas.eggs[i].active = false;
					gameCanvas.eggs[i].state = 0;
				}
				
				EggShooter.eggShots = 3;
				Player.eggsEnabled = true;				
				state = 0;
			}				
				break;
			case 5:
				if(overlaps(player.posX, player.posY, player.size))
				{					
					gameCanvas.screenState = 6;
					gameCanvas.frameCounter = 0;
				}
				break;
			case 6:
				if(overlaps(player.posX, player.posY, player.size))
				{	
					// Once collected, contact is ignored until 225 ms after collectTime.
					if(collected){						
						nowTime = System.currentTimeMillis();
						if(nowTime > collectTime+225)
							collected = false;
						return;
					}
					else{
						state = 3;
						player.recover();
						gameCanvas.clearState(2); 
					}
				}
				break;
			default:				
				break;			
			}
		}
			
	}	
	
	/** Checks for a pickup while the item
	 * is inactive or active. */
	void update(){
		// Any other state, such as 3 after a type 6 pickup, leaves the item inert.
		switch(state){
		case 0:
			checkPickup(gameCanvas.player);
			break;
		case 1:
			checkPickup(gameCanvas.player);
			break;
		default:
			break;
		}		
	}
	short baseY; 
	short offsetY = 0;
	public void paint(Graphics g){				
		if(state == 1){			
			switch(type){			
			case 1:
			if(!collected){					
				g.setClip(posX, posY - size[1] - 30, 23, 46);
				g.drawImage(gameCanvas.hudImages[type], posX, posY - size[1], Graphics.TOP|Graphics.LEFT);
				g.setClip(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);				
				// Once collected, the item may rise 30 pixels above where it rests.
				baseY = (short)(posY - 30);
			}			
			else {
			// The image climbs 6 pixels per paint for five paints while the clip box stays fixed,
			// because posY falls as offsetY grows. From posY 100 it settles at baseY 70, after
			// which it is drawn without the narrow clip.
			if(offsetY + 6 <= 30){
				g.setClip(posX, posY - size[1] - 30 + offsetY, 23, 46);
				offsetY = (offsetY + 6 <= 30) ? (short)(offsetY+6) : (short)30;
				posY = (posY - 6 >= baseY) ? (short)(posY-6) : posY;
			}
				g.drawImage(gameCanvas.hudImages[type], posX, posY - size[1], Graphics.TOP|Graphics.LEFT);
				g.setClip(0, 0, gameCanvas.screenWidth, gameCanvas.screenHeight);
			}
				break;
			default:
				// The top is drawn at posY minus the height, so posY marks the item's bottom.
				g.drawImage(gameCanvas.hudImages[type], posX, posY - size[1], Graphics.TOP|Graphics.LEFT);
				break;
			}
		}				
	}
}
