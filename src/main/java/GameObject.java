/**
 * Base for everything in the sprite list: holds the midlet and painter, a position in hundredths
 * of a pixel and its whole-pixel copy.
 */
public abstract class GameObject {

    public VisualMidlet midlet;
    public Painter painter;
    public int fixedX;
    public int fixedY;
    public int posX;
    public int posY;

    public GameObject(VisualMidlet m, Painter g) {
        midlet = m;
        painter = g;
    }

    public abstract void update();

    public abstract void draw();

    public final void setPosition(int x, int y) {
        fixedX = x;
        fixedY = y;
        // Integer division truncates: setPosition(12345, 678) gives posX 123 and posY 6.
        posX = fixedX / 100;
        posY = fixedY / 100;
    }
}
