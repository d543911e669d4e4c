public final class Drone
        extends GameObject {

    public int startX;
    public int endX;
    public int direction;

    public Drone(VisualMidlet m, Painter g, int[] attributes) {
        super(m, g);
        startX = attributes[0] * 40 + midlet.mapCols * 40;
        endX = startX + attributes[2] * 40;
        tileX = startX;
        tileY = attributes[1] * 40;
        direction = 1;
    }

    public final void update() {
        tileX += direction;
        if (tileX <= startX || tileX >= endX) {
            direction = -direction;
        }
        if (midlet.balloonSprite.active) {
            int dx = tileX + midlet.imgDrone.getWidth() / 2 - midlet.balloonSprite.tileX;
            int dy = tileY + midlet.imgDrone.getHeight() / 2 - midlet.balloonSprite.tileY;
            if (((dx * dx) + (dy * dy)) < (18 * 18)) {
                midlet.balloonSprite.explode();
            }
        }
    }

    public final void draw() {
        if (tileX > midlet.hudX - midlet.imgDrone.getWidth() && tileX < midlet.hudX + 176
                && tileY > midlet.hudY - midlet.imgDrone.getHeight() && tileY < midlet.hudY + 200) {
            painter.drawImage(midlet.imgDrone, tileX - midlet.hudX, tileY - midlet.hudY, 20);
        }
    }
}
