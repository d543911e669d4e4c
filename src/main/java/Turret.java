/**
 * An enemy fixed to a map cell that drops a Meteor into the shared sprite list every period
 * frames. The meteor is centred under the turret and starts at its bottom edge.
 */
public final class Turret
        extends GameObject {

    public int period;
    public int timer;

    public Turret(VisualMidlet m, Painter g, int[] attributes) {
        super(m, g);
        posX = attributes[0] * 40 + midlet.mapCols * 40;
        posY = attributes[1] * 40;
        period = attributes[2];
    }

    public final void update() {
        timer++;
        // The timer is incremented before the test, so with period 50 the first meteor comes on
        // the 50th update. A period below 1 is never matched and fires nothing.
        if (timer == period) {
            timer = 0;
            Meteor meteor;
            midlet.sprites.addElement(meteor = new Meteor(midlet, painter));
            // Half the width difference centres the meteor: a 30 px turret and a 10 px meteor put
            // it 10 px right of posX.
            meteor.posX = posX + (midlet.imgTurret.getWidth() - midlet.imgMeteor.getWidth()) / 2;
            meteor.posY = posY + midlet.imgTurret.getHeight();
        }
    }

    public final void draw() {
        if (posX > midlet.cameraX - midlet.imgTurret.getWidth() && posX < midlet.cameraX + 176
                && posY > midlet.cameraY - midlet.imgTurret.getHeight() && posY < midlet.cameraY + 200) {
            painter.drawImage(midlet.imgTurret, posX - midlet.cameraX, posY - midlet.cameraY, 20);
        }
    }
}
