/*
 * Declares the drawing calls for the 176x200 play area, with the same parameters as the LCDUI
 * Graphics methods, so sprites draw through this interface.
 */
import javax.microedition.lcdui.Image;

/**
 * The drawing surface that the sprites and GameCanvas2 draw on, in the 176x200 play area.
 */
public interface Painter {

    /**
     * Copies the source area at x1,y1 of the given size, applies the flip transform, and places it
     * at x2,y2 using the alignment anchor.
     */
    public void drawRegion(Image image, int x1, int y1, int width, int height, int flip, int x2, int y2, int alignment);

    /**
     * Takes one packed RGB int; the three-argument overload takes separate channels.
     */
    public void setColor(int RGB);

    public void fillRect(int x, int y, int width, int height);

    public void drawImage(Image img, int x, int y, int anchor);

    public void drawString(String str, int x, int y, int anchor);

    public void setColor(int R, int G, int B);

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    public void drawLine(int x1, int y1, int x2, int y2);

    public void drawRect(int x, int y, int width, int height);

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    /**
     * Limits later drawing to this rectangle.
     */
    public void setClip(int x, int y, int width, int height);
}
