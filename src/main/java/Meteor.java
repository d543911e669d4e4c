public final class Meteor
        extends GameObject {

    public Meteor(VisualMidlet m, Painter g) {
        super(m, g);
    }

    private void spawnSplash() {
        midlet.sprites.removeElement(this);
        Particle sp;
        midlet.sprites.addElement(sp = new Particle(midlet, painter, Particle.BONUS));
        sp.tileX = tileX - 15;
        sp.tileY = tileY - 20;
    }

    public final void update() {
        if (midlet.balloonSprite.active) {
            int dx = (tileX + 2) - midlet.balloonSprite.tileX;
            int dy = (tileY + 6) - midlet.balloonSprite.tileY + 5;
            if ((((dx * dx) + (dy * dy)) < (17 * 17))) {
                midlet.balloonSprite.explode();
                spawnSplash();
                return;
            }
        }
        tileY += 2;
        if (midlet.crash(tileX, tileY)) {
            spawnSplash();
        }
    }

    public final void draw() {
        if (tileX > midlet.hudX - 5) {
            if (tileX < midlet.hudX + 176) {
                if (tileY > midlet.hudY - 9) {
                    if (tileY < midlet.hudY + 200) {
                        painter.drawImage(midlet.imgMeteor, tileX - midlet.hudX, tileY - midlet.hudY, 20);
                    }
                }
            }
        }
    }
}
