public final class Turret
        extends GameObject {

    public int period;
    public int timer;

    public Turret(VisualMidlet m, Painter g, int[] attributes) {
        super(m, g);
        tileX = attributes[0] * 40 + midlet.mapCols * 40;
        tileY = attributes[1] * 40;
        period = attributes[2];
    }

    public final void update() {
        timer++;
        if (timer == period) {
            timer = 0;
            Meteor meteor;
            midlet.sprites.addElement(meteor = new Meteor(midlet, painter));
            meteor.tileX = tileX + (midlet.imgTurret.getWidth() - midlet.imgMeteor.getWidth()) / 2;
            meteor.tileY = tileY + midlet.imgTurret.getHeight();
        }
    }

    public final void draw() {
        if (tileX > midlet.hudX - midlet.imgTurret.getWidth() && tileX < midlet.hudX + 176
                && tileY > midlet.hudY - midlet.imgTurret.getHeight() && tileY < midlet.hudY + 200) {
            painter.drawImage(midlet.imgTurret, tileX - midlet.hudX, tileY - midlet.hudY, 20);
        }
    }
}
