/**
 * Same five-frame animation as an explosion at fixed screen coordinates, without the camera shake
 * or stage exit: it ages on each update, draws at ages 0 to 24 and removes itself at age 30.
 */
public final class PuffEffect
        extends Effect {

    private final Particle owner;

    public PuffEffect(Particle owner) {
        super(owner);
        this.owner = owner;
    }

    public final void update() {
        owner.age++;
    }

    public final void draw() {
        if (owner.age <= 24) {
            owner.painter.drawImage(owner.midlet.imgExplosion[owner.age / 5], owner.fixedX, owner.fixedY, 20);
        }
        if (owner.age == 30) {
            owner.midlet.sprites.removeElement(owner);
        }
    }
}
