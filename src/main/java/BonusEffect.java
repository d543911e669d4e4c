/**
 * Particle behavior for a short 40x40 animation drawn relative to the camera: update ages the
 * particle, and draw shows frames for ages 0 to 14, then removes the particle from the sprite
 * list.
 */
public final class BonusEffect
        extends Effect {

    private final Particle owner;

    public BonusEffect(Particle owner) {
        super(owner);
        this.owner = owner;
    }

    public final void update() {
        owner.age++;
    }

    public final void draw() {
        if (owner.age < 15) {
            // Draws only when the 40x40 box overlaps the 176x200 view.
            if (owner.posX > owner.midlet.cameraX - owner.width) {
                if (owner.posX < owner.midlet.cameraX + 176) {
                    if (owner.posY > owner.midlet.cameraY - owner.height) {
                        if (owner.posY < owner.midlet.cameraY + 200) {
                            // age / 5 gives 0, 1 or 2, which frames maps to explosion images 0, 1
                            // and 4; age 7 shows image 1.
                            owner.painter.drawImage(owner.midlet.imgExplosion[owner.frames[owner.age / 5]], owner.posX - owner.midlet.cameraX, owner.posY - owner.midlet.cameraY, 20);
                        }
                    }
                }
            }
        } else {
            owner.midlet.sprites.removeElement(owner);
        }
    }
}
