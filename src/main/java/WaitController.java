/**
 * Each update adds one to the bird's timer and switches it to fireState when the timer reaches
 * exactly 50.
 */
public final class WaitController
        extends Controller {

    private final Bird owner;

    public WaitController(Bird owner) {
        super(owner);
        this.owner = owner;
    }

    public final void update() {
        owner.timer++;
        if (owner.timer == 50) {
            owner.state = owner.fireState;
        }
    }
}
