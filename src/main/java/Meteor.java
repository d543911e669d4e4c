/**
 * Falling hazard moved in whole pixels. Each update it drops 2 pixels, blows up the lander on
 * contact, and turns into a bonus splash when it hits terrain or the lander.
 */
public final class Meteor
        extends GameObject {

    public Meteor(VisualMidlet m, Painter g) {
        super(m, g);
    }

    private void spawnSplash() {
        midlet.sprites.removeElement(this);
        Particle sp;
        midlet.sprites.addElement(sp = new Particle(midlet, painter, Particle.BONUS));
        sp.posX = posX - 15;
        sp.posY = posY - 20;
    }

    public final void update() {
        if (midlet.balloonSprite.active) {
            int dx = (posX + 2) - midlet.balloonSprite.posX;
            int dy = (posY + 6) - midlet.balloonSprite.posY + 5;
            // Circle test of radius 17: a meteor at (100, 80) and a lander at (102, 90) give dx 0
            // and dy 1, a hit.
            if ((((dx * dx) + (dy * dy)) < (17 * 17))) {
                midlet.balloonSprite.explode();
                spawnSplash();
                // Returning skips the move, since the meteor has already left the sprite list.
                return;
            }
        }
        posY += 2;
        if (midlet.crash(posX, posY)) {
            spawnSplash();
        }
    }

    public final void draw() {
        // Draws only when the meteor is near or inside the view.
        if (posX > midlet.cameraX - 5) {
            if (posX < midlet.cameraX + 176) {
                if (posY > midlet.cameraY - 9) {
                    if (posY < midlet.cameraY + 200) {
                        painter.drawImage(midlet.imgMeteor, posX - midlet.cameraX, posY - midlet.cameraY, 20);
                    }
                }
            }
        }
    }
}
