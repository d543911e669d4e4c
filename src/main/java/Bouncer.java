/**
  * A class representing an enemy object called a "Bouncer".
  */
public final class Bouncer extends GameObject {

	// Usual fields
	// ================================================================================================================

	public int x;
	public int y;
	public int fixedX2; // Fixed point project with 2 decimal places
	public int velocity;
	public int direction;
	public int rangeStart;
	public int rangeEnd;
	public int baseY;
	public int column;
	public int row;
	public int waitFrames = 40;

	public int timer;
	public int frame;

    public int width;
	public int halfWidth;
	public int height;
	
	public boolean hasRange = false;
	
	// Numbers of times shot
	public int hits;

	// This enemy acts as several different states, so we need to implement a state machine
	// ================================================================================================================

	public State state;
	public State nextState;

	public MovingState movingState;
	public WaitState waitState;
	public TrailState trailState;
	public ShootState shootState;

	// A list of where to draw the straight lines for the trail effect
	public int[][] trailOffsets = {
			{0,  0},
			{-3, 20},
			{0,  18},
			{-3, 40},
			{0,  38},
			{-3, 60},
			{0,  58},
			{-3, 80},
			{0, 78},
			{-3, 100}
	};
	
	/**
	 * Construct a bouncer described by the supplied attributes parsed from the text map. Both trail bouncers and
	 * shooting bouncers exist, the difference lies in that the shooting bouncers have more attributes in them.
	 * @param attributes The attributes to initialise the bouncer
	 */
	public Bouncer(VisualMidlet midlet, Painter painter, int[] attributes) {

		super(midlet, painter);

		// Initialise fields
		// ================================================================================================================
		
		width = midlet.imgBouncer.getWidth();
		halfWidth = width / 2;
		height = midlet.imgBouncer.getHeight();

		// Initialise shooting state if there are more attributes in the array
		if (attributes.length == 6) {
			hasRange = true;
		}
		
		if (hasRange) {
			column = attributes[3];
			
			// The attribute is 1-based. stageMap is indexed [column][row].
			row = attributes [4] - 1;

			// The starting point the bullet has to pass
			rangeStart = (column) * 40 + midlet.mapCols * 40 - halfWidth;
			rangeEnd = rangeStart + 40;
			
			// The shooting state needs this to place its particles
			baseY = row * 40 + height;
		
			hits = 0;
		}

		// Same mapCols * 40 offset as the range, moved 4 tiles left. For example, 6 with mapCols
		// 10 gives 480.
		x = (attributes[0] - 4) * 40 + midlet.mapCols * 40;
		fixedX2 = x * 100;
		// Truncating division keeps x in whole pixels while fixedX2 keeps the fraction (12034
		// gives 120), so changing x alone is undone on the next move.
		y = attributes[1] * 40 + 20;

		direction = attributes[2];

		// 5 pixels per frame
		velocity = 500;

		// Create all the state objects
		// ================================================================================================================
		
		movingState = new MovingState(this);
		waitState = new WaitState(this);
		trailState = new TrailState(this);
		shootState = new ShootState(this);
		
		// The state entered after waiting depends on whether a range has been declared
		nextState = (hasRange) ? shootState : trailState;
		state = movingState;
	}

	/**
	 * Updates the bouncer by delegating to its current state.
	 */
	public final void update() {
		state.update();
	}

	public final void draw() {
		state.draw();
	}
	
	/**
	 * A method that draws the bouncer's bitmap based on its current position, used by all states.
	 */
	public final void drawBitmap() {
		
		// Only draw if camera is in range
		if (x > midlet.cameraX - width && x < midlet.cameraX + 176) {
			painter.drawRegion(midlet.imgBouncer, 0, 0, width, height, 0, this.x - midlet.cameraX, this.y - midlet.cameraY, 20);
		}
	}

	/**
	 * A helper method that updates the bouncer's trail animation, shared by the trail and shooting states.
	 */
	public final void tick() {

		// Increment both the timer and the frame number used by the animation
		timer++;
		// frame cycles 0 to 9, and timer 20 ends the state, so the trail plays twice.
		frame = timer % 10;

		// After 20 frames go back into moving mode
		if (timer == 20) {
			// timer is not reset here. The moving state ignores it, and the next wait resets it.
			state = movingState;
		}
		
		int diff;
		// On the 5th frame of each cycle, pop the balloon if it is close enough
		if (frame == 5 && (diff = (x + halfWidth) - midlet.balloonSprite.posX) > -18 && diff < 18 && midlet.balloonSprite.active) {
			midlet.balloonSprite.explode();
		}
	}

	/**
	 * The base class of the bouncer's internal states.
	 */
	private abstract static class State {

		private State(Bouncer bouncer) {
			// Empty
		}

		public abstract void update();
		public abstract void draw();
	}

	// Inner classes representing the states
	// ================================================================================================================
	/**
	 * A simple state for when the bouncer is moving across the floor following the balloon.
	 */
	private static final class MovingState extends State {

		private final Bouncer bouncer;

		private MovingState(Bouncer bouncer) {
			super(bouncer);
			this.bouncer = bouncer;
		}

		public final void update() {

			// Recomputed from direction each frame, so the constructor's 500 only holds until the
			// first move.
			bouncer.velocity = 5 * 100 * bouncer.direction;

			// Increment action
			bouncer.fixedX2 += bouncer.velocity;
			bouncer.x = bouncer.fixedX2 / 100;

			// Switch to the wait state?
			int diff;
			// Lead distance: where the balloon will be once the wait ends, e.g. velocityX 250 with
			// 40 wait frames gives 250 * 40 / 100 = 100 pixels.
			int balloonX = bouncer.midlet.balloonSprite.velocityX * bouncer.waitFrames / 100;
			// The bouncer's centre must come within 4 pixels of that point. The timer is zeroed
			// because the wait counts up from 0 to waitFrames.
			if ((diff = (bouncer.x + bouncer.halfWidth) - bouncer.midlet.balloonSprite.posX - balloonX) > -5 && diff < 5) {
				bouncer.state = bouncer.waitState;
				bouncer.timer = 0;
			}
			
			// Anticipate necessary turning points
			// ================================================================================================================
			
			if (bouncer.x + bouncer.halfWidth < bouncer.midlet.balloonSprite.posX + balloonX + bouncer.direction * 5) {
				bouncer.direction = 1;
			} else {
				bouncer.direction = -1;
			}
		}

		public final void draw() {
			bouncer.drawBitmap();
		}
	}

	// A class representing the waiting period between the moving state and the next state
	// ================================================================================================================
	private static final class WaitState extends State {
		
		private final Bouncer bouncer;

		private WaitState(Bouncer bouncer) {
			super(bouncer);
			this.bouncer = bouncer;
		}

		// ================================================================================================================
		
		public final void update() {

			bouncer.timer++;

			if (bouncer.timer == bouncer.waitFrames) {
				bouncer.state = bouncer.nextState;
				bouncer.timer = 0;
			}
		}

		public final void draw() {
			bouncer.drawBitmap();
		}
	}

	/**
	 * The state where the bouncer leaves a trail of lines below it.
	 */
	private static final class TrailState extends State {
		
		private final Bouncer bouncer;

		private TrailState(Bouncer bouncer) {
			super(bouncer);
			this.bouncer = bouncer;
		}
		
		public final void update() {
			bouncer.tick();
		}

		public final void draw() {
			
			// Draw normal image
			bouncer.drawBitmap();

			// Trail colour
			bouncer.painter.setColor(0xffff00);
			
			int trailX = (bouncer.x - bouncer.midlet.cameraX) + bouncer.halfWidth;
			int trailB = (bouncer.y - bouncer.midlet.cameraY) + bouncer.height;

			// Draw n number of lines
			for (int i = 1; i <= bouncer.frame; i++) {
				bouncer.painter.drawLine(trailX + bouncer.trailOffsets[i - 1][0], trailB + bouncer.trailOffsets[i - 1][1],
                            			 trailX + bouncer.trailOffsets[i][0], trailB + bouncer.trailOffsets[i][1]);
			}
		}
	}

	private static final class ShootState extends State {
		
		private final Bouncer bouncer;

		private ShootState(Bouncer bouncer) {
			super(bouncer);
			this.bouncer = bouncer;
		}
		
		public final void update() {
			
			bouncer.tick();

			// On the last frame of the trail, count a hit if the bouncer is within its range
			if (bouncer.frame == 9 && bouncer.x > bouncer.rangeStart && bouncer.x < bouncer.rangeEnd) {
				
				bouncer.hits++;
				
				// Create a particle for effect
				Particle particle;
				bouncer.midlet.sprites.addElement((particle = new Particle(bouncer.midlet, bouncer.painter, Particle.BONUS)));
				particle.posX = bouncer.x;
				particle.posY = bouncer.baseY;
				
				// Should the object become removed?
				if (bouncer.hits == 5) {
					
					// Disable the shooting fire position
					bouncer.rangeEnd = -1;
					
					// Mark the map position (replaced by a 9)
					bouncer.midlet.stageMap[bouncer.column][bouncer.row] = 9;
				}
			}
		}

		public final void draw() {

			// Draw normal image
			bouncer.drawBitmap();

			// Trail colour
			bouncer.painter.setColor(0xffff00);

			int trailX = (bouncer.x - bouncer.midlet.cameraX) + bouncer.halfWidth;
			int trailB = (bouncer.y - bouncer.midlet.cameraY) + bouncer.height;

			// Draw n number of lines
			for (int i = 1; i <= bouncer.frame; i++) {
				bouncer.painter.drawLine(trailX + bouncer.trailOffsets[i - 1][0], trailB + bouncer.trailOffsets[i - 1][1],
                            			 trailX + bouncer.trailOffsets[i][0], trailB + bouncer.trailOffsets[i][1]);
			}
		}
	}
}
