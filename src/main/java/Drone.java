/**
 * An enemy that patrols sideways one pixel per frame, from its starting cell to attributes[2]
 * cells to the right and back. It pops the balloon when the balloon comes within 18 px of the
 * drone image's centre, and draw shows it only when it overlaps the 176 by 200 view.
 */
public final class Drone
        extends GameObject {

    public int startX;
    public int endX;
    public int direction;

    public Drone(VisualMidlet m, Painter g, int[] attributes) {
        super(m, g);
        startX = attributes[0] * 40 + midlet.mapCols * 40;
        endX = startX + attributes[2] * 40;
        posX = startX;
        posY = attributes[1] * 40;
        direction = 1;
    }

    public final void update() {
        posX += direction;
        // Reversing at both ends keeps posX inside startX..endX. The first frame moves off startX,
        // so the check does not flip at once.
        if (posX <= startX || posX >= endX) {
            direction = -direction;
        }
        if (midlet.balloonSprite.active) {
            int dx = posX + midlet.imgDrone.getWidth() / 2 - midlet.balloonSprite.posX;
            int dy = posY + midlet.imgDrone.getHeight() / 2 - midlet.balloonSprite.posY;
            // Comparing squared distances avoids a square root: dx 10 and dy 14 give 296, under
            // 324, which pops the balloon.
            if (((dx * dx) + (dy * dy)) < (18 * 18)) {
                midlet.balloonSprite.explode();
            }
        }
    }

    public final void draw() {
        if (posX > midlet.cameraX - midlet.imgDrone.getWidth() && posX < midlet.cameraX + 176
                && posY > midlet.cameraY - midlet.imgDrone.getHeight() && posY < midlet.cameraY + 200) {
            painter.drawImage(midlet.imgDrone, posX - midlet.cameraX, posY - midlet.cameraY, 20);
        }
    }
}
