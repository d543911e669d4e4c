/**
 * Places an enemy on a 40 px map cell, shifted right by the map's width in columns, and runs it as
 * a state machine. update hands each frame to the current Controller. The bird starts in the wait
 * state, and the fire state launches one missile from the bird's centre before handing control
 * back to waiting.
 */
public final class Bird
        extends GameObject {

    public int speedX;
    public int speedY;
    public int direction;
    public int limit;
    public int offset;
    public int timer;
    public Controller state;
    public WaitController waitState;
    public FireController fireState;

    public Bird(VisualMidlet m, Painter g, int[] attributes) {
        super(m, g);
        posX = attributes[0] * 40 + midlet.mapCols * 40;
        posY = attributes[1] * 40;
        // Byte 0 fires to the left, 1 to the right
        direction = attributes[2] * 2 - 1;
        speedX = 300 * direction;
        speedY = 0;
        // This is the x, in hundredths of a pixel, where the missile stops: the bird's centre plus
        // attributes[3] cells in the firing direction. At posX 480 with a 20 px image, direction
        // +1 and 3 cells, it is (480 + 10 + 120) * 100 = 61000.
        limit = (posX + midlet.imgBird.getWidth() / 2 + direction * attributes[3] * 40) * 100;
        offset = midlet.imgMissile.getWidth() / 2;
        waitState = new WaitController(this);
        fireState = new FireController(this);
        state = waitState;
    }

    public final void update() {
        state.update();
    }

    public final void draw() {
        if (posX > midlet.cameraX - midlet.imgBird.getWidth() && posX < midlet.cameraX + 176
                && posY > midlet.cameraY - midlet.imgBird.getHeight() && posY < midlet.cameraY + 200) {
            painter.drawImage(midlet.imgBird, posX - midlet.cameraX, posY - midlet.cameraY, 20);
        }
    }
}
