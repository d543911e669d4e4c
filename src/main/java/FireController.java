public final class FireController
        extends Controller {

    private final Bird owner;

    public FireController(Bird owner) {
        super(owner);
        this.owner = owner;
    }

    /**
     * Active for one frame only. It spawns one missile at the bird's centre, in hundredths of a
     * pixel, then hands back to waitState.
     */
    public final void update() {
        Missile missile;
        owner.midlet.sprites.addElement(missile = new Missile(owner.midlet, owner.painter));
        missile.launcher = owner;
        missile.setPosition((owner.posX + owner.midlet.imgBird.getWidth() / 2) * 100,
                (owner.posY + owner.midlet.imgBird.getHeight() / 2) * 100);
        // The firing frame is the first of the next wait: one missile every 50 frames
        owner.timer = 1;
        owner.state = owner.waitState;
    }
}
