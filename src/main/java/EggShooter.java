/*
 * Runs two kinds of projectile fired by the player, chosen by type: type 0 is an egg thrown in an
 * arc that breaks on solid tiles and sets any monster or creature it touches to state 2, and type
 * 1 is an ice shot that picks the nearest target and freezes it with a growing burst. Each paint
 * call does the work: it first tests the egg against every monster and creature, then moves, draws
 * and changes state. Shot counts, aim results and images are static, so all instances share them,
 * and pickups elsewhere set the shot counts and the enabling flags on Player.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EggShooter extends Sprite {
	/**
	 * Only type 0 sets a hit box here, 12 by 14, and images are loaded before it.
	 */
	public EggShooter(GameScreen thescreen, byte type) {
		posX = 0;
		posY = 0;		
		this.type = type;		
		gameCanvas = thescreen;		
		map = gameCanvas.mapRenderer;
		loadImages();
		switch(type){
		case 0:
			size[0] = 12;
			size[1] = 14;			
			break;
		default:
			break;
		}
}
	
	/**
	 * Type 0 cuts one frame per row of frameSizes out of the egg sheet into the static eggFrames,
	 * then drops the sheet and the table and asks for garbage collection. Because frameSizes is an
	 * instance field and eggSheet is nulled, each new type 0 egg loads the sheet again and
	 * rebuilds the frames. Type 1 loads the ice image only if it is not already held.
	 */
	private void loadImages(){		
		switch(type){
		case 0:
			if(eggSheet == null) eggSheet = gameCanvas.loadImage("eggs");
			for(int i = 0; i < eggFrames.length; i++)
				 eggFrames[i] = gameCanvas.cropImage(eggSheet, frameSizes[i]);
			eggSheet = null;
			frameSizes = null;			
			System.gc();
			break;		
		case 1:
			if(iceImage == null) iceImage = gameCanvas.loadImage("ice");
			break;
		default:
			break;
		}
	}
		
	/**
	 * Called from paint for every monster and every creature on each frame. Only a type 0 egg not
	 * in state 0, with eggs enabled, active and at least one shot left can strike; targets in
	 * state 0 or 3, or already marked hit, are skipped.
	 */
	public void checkEggHit(Walker sprite){
		switch(type){							
		case 0:
		/* 
		 * Checks if the egg has collided with the
		 * given walker and damages it.
		 */
		if(state != 0) {
		if(Player.eggsEnabled)
		if(active)
		if(eggShots > 0){
    	if(sprite.state != 0 && sprite.state != 3){			
		if(!sprite.hit){				
			if(overlaps(sprite.posX, sprite.posY, sprite.size)){					
				sprite.hit = true;				
				// Subtracting hitsLeft from itself zeroes it, so one egg is enough; with none left
				// the target goes to state 2 and the break leaves the switch.
				sprite.hitsLeft -= sprite.hitsLeft;					
				if(sprite.hitsLeft <= 0){
					sprite.state = 2;						
					gameCanvas.clearState(1);
					break;
					}						
				sprite.state = 5;						 
				gameCanvas.clearState(1);
				}
			}
    	}
		}
		}
		break;
		default:
			break;
		}
	}
	
	/**
	 * Converts coordinates
	 * to tile coordinates.
	 * 
	 * @return	Returns an array containing
	 * tile coordinate.
	 * @param mapoffsetX Map Offset on X axis.
	 * @param mapoffsetY Map Offset on Y axis.*/
	public short[] toTileCoords(short mapoffsetX, short mapoffsetY){
		short[] coords = {0, // [0] - Column coord
				0, 			 // [1] - Row coord
				0,			 // [2] - Horizontal offset of tile
				0};			 // [3] - Vertical offset of tile
		// Tiles are 32 pixels wide and 16 high. With posX 100, posY 50 and offsets -20 and 2, the
		// egg is in column 3, row 3, 24 pixels into the tile across and 0 down. Java division
		// truncates toward zero, so a point just left of the map gives column 0 with a negative
		// offset.
		coords[0] = (short)((posX - mapoffsetX) / 32);	
		coords[1] = (short)((posY - mapoffsetY) / 16);
		coords[2] = (short)((posX - mapoffsetX) % 32);
		coords[3] = (short)((posY - mapoffsetY) % 16);
		return coords;
	}
	
	/**
	 * Draws explosion on hit.
	 * 
	 * @param g Graphics Canvas to draw on.
	 * @param iceX Draw X coord.
	 * @param iceY Draw Y coord.
	 * @param iceSeq Explosion frame offset sequence.
	 * @param iceOfs Explosion frame index.*/
	private void drawExplosion(Graphics g, int iceX, int iceY, short[][] iceSeq, byte iceOfs){
		// Each row of iceSeq is an x,y offset from the base point, so iceOfs picks where this
		// piece of the burst lands; anchor 0 means top-left in MIDP.
		g.drawImage(iceImage, iceX + iceSeq[iceOfs][0], iceY + iceSeq[iceOfs][1], 0);			
	}
	
	// Picks the nearest target of the group and draws the explosion on it.
	private void aimAtTargets(Walker[] targets, Graphics g, int targetGroup){		
		if(state != 0){
		if(active)
		if(Player.iceEnabled){			
			int nearestTargetDist = 10000;
			nearestIndex = 0;
			for(int i = 0; i < targets.length; i++){
		 	if(targets[i].state != 0 && targets[i].state != 3 && targets[i].state != 5)
		 	if(targets[i].posX >= 0 && targets[i].posX <= 128){
		 	if(targets[i].posY <= gameCanvas.player.posY + 5){
		 	targetFound = true;								
				if(nearestTargetDist > (targets[i].posX-gameCanvas.player.posX)
				*(targets[i].posX-gameCanvas.player.posX)+(targets[i].posY-gameCanvas.player.posY)
				*(targets[i].posY-gameCanvas.player.posY)){
				
					nearestTargetDist = 
					(targets[i].posX-gameCanvas.player.posX)
					*(targets[i].posX-gameCanvas.player.posX)+
					(targets[i].posY-gameCanvas.player.posY)
					*(targets[i].posY-gameCanvas.player.posY);
					nearestIndex = i;												
				}											    
		 	}
		 	}
			}
	 	
		if(!targetFound)
		if(targetGroup == 0){
			state = 0;
			active = false;
		}
	 	
		if(targets[nearestIndex].state != 3
		&& targets[nearestIndex].state != 0
		&& targets[nearestIndex].state != 5
		&& !targets[nearestIndex].hit
		&& targets[nearestIndex].posX >= 0
		&& targets[nearestIndex].posX <= 128
		&& targets[nearestIndex].posY <= gameCanvas.player.posY + 5){	 	
	 	if(targetFound){	 	
	 		if(targetGroup == 0){
	 		for(byte i = (byte)(explodeOffsets.length-1); i >= 0; i--)	 				 				
		 	if(i <= explodeStep)	 		
		 	drawExplosion(g, 	targets[nearestIndex].posX - 5,
		 						targets[nearestIndex].posY - targets[nearestIndex].size[1]-5,
		 						explodeOffsets, i); 		
		 	if(explodeStep < explodeOffsets.length)
		 	explodeStep++;				
	 		}
	 		else
	 		{
	 			for(byte i = (byte)(explodeOffsets.length-1); i >= 0; i--)	 				 				
			 	if(i <= explodeStep)	 		
			 	drawExplosion(g, 	targets[nearestIndex].posX - 5,
			 						targets[nearestIndex].posY - targets[nearestIndex].size[1]+20,
			 						explodeOffsets, i); 		
			 	if(explodeStep < explodeOffsets.length)
			 	explodeStep++;	 		
	 		}	
							
			targets[nearestIndex].hit = true;
			targets[nearestIndex].frame = 0;
			targets[nearestIndex].velocityX = 0;				
			targets[nearestIndex].step = 0;
			targets[nearestIndex].hitsLeft -= targets[nearestIndex].hitsLeft;
			
			if(targets[nearestIndex].hitsLeft <= 0)
			if(explodeStep == explodeOffsets.length){					
			targets[nearestIndex].state = 2;
			state = 0;
			active = false;				
			targetFound = false;
			explodeStep = 0;
			gameCanvas.clearState(1);
			}																
	 	}
	 	else if(targetGroup == 0)
	 	{	 		
			state = 0;
			active = false;
			explodeStep = 0;	
	 	}			 		 			 		
		}		 	
		else
	 	{
		if(targetGroup == 0)
		{	 		
			state = 0;
			active = false;		
			explodeStep = 0;			
		}
		}		 	
		}
		}
	}
	
	/**
	 * Searches for the nearest target
	 * in a preset group.
	 * 
	 * @param targets Target group.
	 * @param nearestTargetDist Minimum distance.
	 * @param nearestTargetIndex Index of the nearest target.*/
	private void findNearestTarget(Walker[] targets, int nearestTargetDist, int nearestTargetIndex){		
		// The distance and index arguments are copies, so the running minimum lives only inside
		// this call; results reach the caller through the static found, distance and index fields.
		// A target counts only if its type is not 1, its state is not 0, 3, 4 or 5, its x lies in
		// 0 to 128 and it is at most 5 pixels below the player. Distance is squared: a target 30
		// across and 40 up gives 2500.
		for(int i = 0; i < targets.length; i++){
			if(targets[i].type != 1){
				if(targets[i].state != 0)
				if(targets[i].state != 3)	
				if(targets[i].state != 5)
				if(targets[i].state != 4)
				if(targets[i].posX >= 0)
			 	if(targets[i].posX <= 128)
			 	if(targets[i].posY <= gameCanvas.player.posY + 5)
				if(nearestTargetDist > 
				(targets[i].posX-gameCanvas.player.posX)*(targets[i].posX-gameCanvas.player.posX)
				+(targets[i].posY-gameCanvas.player.posY)*(targets[i].posY-gameCanvas.player.posY)){
					nearestTargetDist = 
					(targets[i].posX-gameCanvas.player.posX)*(targets[i].posX-gameCanvas.player.posX)
					+(targets[i].posY-gameCanvas.player.posY)*(targets[i].posY-gameCanvas.player.posY);
					nearestTargetIndex = i; 					 
									 
					// The target is filed under its own type: type 0 as the nearest creature,
					// type 2 as the nearest monster, and any other type records nothing.
					if(targets[i].type == 0){
						creatureFound = true;
						creatureDist = nearestTargetDist;
						creatureIndex = nearestTargetIndex;
						}
					else if(targets[i].type == 2){
						monsterFound = true;
						monsterDist = nearestTargetDist;
						monsterIndex = nearestTargetIndex;				
					}
				}
			}
		}
	}	
		
	/**
	 * Shared map, taken from the screen by each constructor and read by paint for tile collisions.
	 */
	static MapRenderer map;
	/**
	 * Horizontal pixels an egg travels per paint.
	 */
	short stepSize = 9;
	static Image iceImage;
	/**
	 * initialDy is static, so it is set before any instance field and this reads -10 although
	 * declared below. It grows by 6 each paint, so the egg moves -10, -4, 2, 8 pixels: up, then
	 * down in an arc.
	 */
	short dropSpeed = initialDy;
	static short initialDy = -10;
	/**
	 * 1 throws to the right; any other value throws to the left.
	 */
	byte facing = 0;	

	static Image eggSheet;
	static Image[] eggFrames = new Image[3];
	/**
	 * Shots left, shared by all shooters; pickups set them to 3. Eggs lose one on each break, ice
	 * loses one per completed freeze.
	 */
	static byte iceShots = 0;
	static byte eggShots = 0;
	static boolean targetFound = false;
	/**
	 * Must be true for a shot to move, draw or strike; it is cleared when a shot ends or is
	 * cancelled.
	 */
	boolean active = false;	
	/**
	 * One row per egg frame, handed to cropImage; nulled once the frames are cut.
	 */
	byte[][] frameSizes = {{0,  0, 13, 17},
						    {13, 0, 13, 20},
						    {0, 20, 24, 15}};
	
	final static byte MAX_STEPS = 6;
	int nearestIndex = 0;
	/**
	 * Offsets of the six pieces of the ice burst, revealed one more per paint.
	 */
	short[][] explodeOffsets = {{0, 0}, {11, 0}, {11, -8}, 
								{20, 0},{20, -8}, {18, -17}};
	/**
	 * How many burst pieces have been revealed; reaching 6, the table's length, completes a
	 * freeze.
	 */
	byte explodeStep = 0;
	/**
	 * Which break frame a stopped egg shows next.
	 */
	byte frameIndex = 0;
	
	/**
	 * Aim results shared between findNearestTarget and the ice branch of paint; resetAim restores
	 * them.
	 */
	static int monsterIndex = 0;
	static int creatureIndex = 0;
	static int chosenIndex = 0;
	// 0 - creatures, 1 - monsters
	static byte chosenSide = 0;
	static boolean monsterFound = false;
	static boolean creatureFound = false;
	static boolean chosen = false;
	
	static int monsterDist = 10000;
	static int creatureDist = 10000;
	
	/**
	 * 1 means the next ice paint searches for a target, 2 means it strikes the chosen one.
	 */
	static byte phase = 1;
	
	/**
	 * Distances go back to 10000 so that any target nearer than 100 pixels beats them; one exactly
	 * 100 pixels away gives 10000 and is not taken, since the test is strict. Phase 1 makes the
	 * next paint search again.
	 */
	void resetAim(){
		monsterIndex = 0;
		creatureIndex = 0;
		chosenIndex = 0;
		chosenSide = 0;
		monsterFound = false;
		creatureFound = false;
		chosen = false;
		
		monsterDist = 10000;
		creatureDist = 10000;
		
		phase = 1;
		
	}
	
	public void moveBy(short speedX, short speedY){
		posX+=speedX;
		posY+=speedY;
	}
	
	void paint(Graphics g){
		
		// Check at all times if either egg hits creature + monster.
		for(byte i = 0; i < gameCanvas.monsters.length; i++)
		checkEggHit(gameCanvas.monsters[i]);
		for(int i = 0; i < gameCanvas.creatures.length; i++)
		checkEggHit(gameCanvas.creatures[i]);
		
		
		switch(type){
		
		case 0:								
		// While in flight, the egg moves 9 pixels toward facing and dropSpeed down, and the first
		// frame is drawn anchored at its bottom-left.
		if(eggShots >= 0){	
		if(state != 0)
		if(active)
		if(Player.eggsEnabled)
		if(state != 3){			
			if(facing == 1) 
				posX += stepSize;
			else 
				posX -= stepSize;
			
			posY += dropSpeed;			
			g.drawImage(eggFrames[0], posX, posY, Graphics.BOTTOM|Graphics.LEFT);
			dropSpeed += 6;
		}
		if(state == 1)
		if(active)
		if(state != 3){
			short[] tileCoords = new short[]{0,0,0,0};			
			// The tile is read only while posY lies in -5 to 220; outside that band the egg counts
			// as broken. The row is capped at 15 and the column clamped to the map, so the lookup
			// stays in the array.
			if(posY > -5 && posY <= 220){
				tileCoords = toTileCoords(map.offsetX, map.offsetY);
				if(tileCoords[1] >= 15) tileCoords[1] = 15;
				// Past either end of the map, the end column is read.
				if(tileCoords[0] < 0) tileCoords[0] = 0;
				if(tileCoords[0] >= map.tileMap.length) tileCoords[0] = (short)(map.tileMap.length - 1);
			}
			else{
				if(eggShots > 0) eggShots -= 1;
				state = 3;
			}
			// Tiles 0, 20 and 2 let the egg pass; any other breaks it and uses a shot. state == 1
			// is tested again because the branch above may have set state 3 and left tileCoords at
			// zeros.
			if(state == 1)
			if(map.tileMap[tileCoords[0]][tileCoords[1]] != 0)
			if(map.tileMap[tileCoords[0]][tileCoords[1]] != 20)
			if(map.tileMap[tileCoords[0]][tileCoords[1]] != 2){
				if(eggShots > 0) eggShots -= 1;
				state = 3;
			}				
		}
		
		// A broken egg shows each entry of eggFrames once, one per paint, then returns to state 0
		// with frameIndex 0.
		if(state == 3)
		if(active)		
		if(frameIndex < eggFrames.length){
        g.drawImage(eggFrames[frameIndex], posX, posY, Graphics.BOTTOM|Graphics.LEFT);
		frameIndex++;		
		}
		else{
			frameIndex = 0;
			state = 0;							
		}
		
		}
		break;		
		case 1:		
		if(state != 0)
		if(Player.iceEnabled)
		if(iceShots > 0){
		// Phase 1 scans monsters then creatures and picks the nearer kind; with neither found,
		// chosen stays false and the reset at the end runs.
		if(phase == 1)
		{			
		findNearestTarget(gameCanvas.monsters, monsterDist, monsterIndex);
		findNearestTarget(gameCanvas.creatures, creatureDist, creatureIndex);
			
		if(monsterFound && creatureFound)
		{				
		// When the distances are equal, the creature is chosen.
		if(monsterDist >= creatureDist){
			chosenIndex = creatureIndex;
			chosenSide = 0;
			chosen = true;
			phase = 2;
		}			
		else
		if(monsterDist < creatureDist){
			// For a monster at 400 and a creature at 900, the monster side, 1, is chosen.
			chosenIndex = monsterIndex;
			chosenSide = 1;
			chosen = true;
			phase = 2;
		}									
		}
		else
		if(monsterFound && !creatureFound){
			chosenIndex = monsterIndex;
			chosenSide = 1;
			chosen = true;
			phase = 2;
		}
		else
		if(creatureFound && !monsterFound){
			chosenIndex = creatureIndex;
			chosenSide = 0;
			phase = 2;				
			chosen = true;
		}
		else
		if(!monsterFound && !creatureFound){
			chosenIndex = 0;
			chosen = false;
			state = 0;
			phase = 2;
			active = false;
		}								
		}
		
		/* Move in for the kill based
		 * on criteria picked previously. */				
		if(chosen)							
		if(phase == 2){
		// Phase 2 repeats each paint: the target is held still with frame, speed and step reset
		// and hitsLeft zeroed, so the kill waits only on the burst. On the sixth paint explodeStep
		// reaches 6, the target goes to state 2 and the aim is reset.
		if(chosenSide == 0){
			if(gameCanvas.creatures[chosenIndex].state != 3)
			if(gameCanvas.creatures[chosenIndex].state != 0)
			if(gameCanvas.creatures[chosenIndex].state != 5){
		 	// Pieces run from last to first but only up to explodeStep, so paint one shows piece 0
		 	// and paint six shows all six.
		 	for(byte i = (byte)(explodeOffsets.length-1); i >= 0; i--)	 				 				
		 	if(i <= explodeStep)	 		
		 	drawExplosion(g, 	gameCanvas.creatures[chosenIndex].posX - 10,
								gameCanvas.creatures[chosenIndex].posY - gameCanvas.creatures[chosenIndex].size[1]-5,
								explodeOffsets, i); 		
		 	if(explodeStep < explodeOffsets.length)
		 	explodeStep++;
		 	
			gameCanvas.creatures[chosenIndex].frame = 0;
			gameCanvas.creatures[chosenIndex].velocityX = 0;
			gameCanvas.creatures[chosenIndex].step = 0;
		 	gameCanvas.creatures[chosenIndex].hitsLeft -= gameCanvas.creatures[chosenIndex].hitsLeft;
		 	if(gameCanvas.creatures[chosenIndex].hitsLeft <= 0)
		 	if(explodeStep == explodeOffsets.length){
		 		// An ice shot is used up only when the explosion sequence completes.
		 		iceShots -= 1;
		 		gameCanvas.creatures[chosenIndex].hit = true;
		 		gameCanvas.creatures[chosenIndex].state = 2;		 		 
		 		state = 0;
		 		active = false;
		 		chosen = false;
		 		explodeStep = 0;	 		
		 		resetAim();		 		
		 		gameCanvas.clearState(1);
		 	}		 		
		 	// Leaving here keeps the aim for the next paint.
		 	break;
			}
		}
		else
		if(chosenSide == 1){
			// Same steps as the creature side, with the burst 9 pixels further left and 25 lower
			// relative to the target.
			if(gameCanvas.monsters[chosenIndex].state != 3)
			if(gameCanvas.monsters[chosenIndex].state != 0)
			if(gameCanvas.monsters[chosenIndex].state != 5){
		 	for(byte i = (byte)(explodeOffsets.length-1); i >= 0; i--)	 				 				
		 	if(i <= explodeStep)	 		
		 	drawExplosion(g, 	gameCanvas.monsters[chosenIndex].posX - 19,
								gameCanvas.monsters[chosenIndex].posY - gameCanvas.monsters[chosenIndex].size[1]+20,
								explodeOffsets, i); 		
		 	if(explodeStep < explodeOffsets.length)
		 	explodeStep++;		 	
		 	
			gameCanvas.monsters[chosenIndex].frame = 0;
			gameCanvas.monsters[chosenIndex].velocityX = 0;
			gameCanvas.monsters[chosenIndex].step = 0;
			gameCanvas.monsters[chosenIndex].hitsLeft -= gameCanvas.monsters[chosenIndex].hitsLeft;
			
		 	if(gameCanvas.monsters[chosenIndex].hitsLeft <= 0)
		 	if(explodeStep == explodeOffsets.length){
		 		iceShots -= 1;
		 		gameCanvas.monsters[chosenIndex].hit = true;
		 		gameCanvas.monsters[chosenIndex].state = 2;
		 		state = 0;
		 		active = false;
		 		chosen = false;
		 		explodeStep = 0;		 		
		 		resetAim();		 		
		 		gameCanvas.clearState(1);
		 	}		 		
		 	// Leaving here keeps the aim for the next paint.
		 	break;
			}
		}
		// A target that no longer qualifies, like every other path, reaches the reset below and
		// cancels the shot.
		}
		resetAim();
		state = 0;
		active = false;
		explodeStep = 0;			
		}		
		break;		
		default:
			break;
		}		
	}	
}
