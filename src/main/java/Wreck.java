/**
 * Object left where the lander crashed. It draws the balloon image at the lander's fixed screen
 * spot and, while its velocity is nonzero, moves and makes the camera follow it.
 */
public final class Wreck
        extends GameObject {

    public int baseX;
    public int baseY;
    public int velocity;

    public Wreck(VisualMidlet m, Painter g) {
        super(m, g);
        baseX = 88 - (midlet.imgBalloon.getWidth() / 2);
        baseY = 50;
    }

    public final void update() {
        fixedX += velocity;
        // Wraps back to 10000 before the int overflows.
        if (fixedX > 2000000000) {
            fixedX = 10000;
        }
        // With zero velocity the camera is left alone, so the explosion's shake is not
        // overwritten.
        if (velocity != 0) {
            midlet.cameraX = fixedX / 100 - 88;
            midlet.cameraY = fixedY / 100 - midlet.canvas.balloonY;
        }
    }

    public final void draw() {
        painter.drawImage(midlet.imgBalloon, baseX, baseY, 20);
    }
}
