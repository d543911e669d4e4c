/**
 * Game object that hands update and draw to one of three effect objects, chosen by the type code.
 * The effect reads and writes the particle's shared fields, chiefly the age counter.
 */
public final class Particle
        extends GameObject {

    public static final int EXPLOSION = 0;
    public static final int PUFF = 1;
    public static final int BONUS = 2;
    public int age;
    public int width;
    public int height;
    public boolean fatal;
    /**
     * Frame table for the bonus effect, indexed by age / 5.
     */
    public int[] frames;
    /**
     * Camera shake step; the explosion effect negates it on each update.
     */
    public int drift;
    public Effect state;
    public ExplosionEffect explosionState;
    public PuffEffect puffState;
    public BonusEffect bonusState;

    public Particle(VisualMidlet m, Painter g, int type) {
        super(m, g);
        drift = 3;
        frames = new int[]{0, 1, 4};
        age = 0;
        fatal = false;
        explosionState = new ExplosionEffect(this);
        puffState = new PuffEffect(this);
        bonusState = new BonusEffect(this);
        switch (type) {
            case EXPLOSION:
                state = explosionState;
                break;
            case PUFF:
                state = puffState;
                break;
            case BONUS:
                state = bonusState;
                // Size used by the bonus effect's on-screen test.
                height = 40;
                width = 40;
                break;
        }
    }

    public final void update() {
        state.update();
    }

    public final void draw() {
        state.draw();
    }
}
