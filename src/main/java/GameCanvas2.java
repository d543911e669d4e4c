/*
 * Full-screen MIDP canvas that draws every game screen into a fixed 176x200 play area centered on
 * the display, and turns key events into flags on the midlet. All drawing goes through a Painter
 * that shifts coordinates by the centering offsets. Text comes from bitmap font strips with fixed
 * glyph widths: wrapText splits a string into the messages vector, and the draw methods lay those
 * lines out. Each public draw method paints the tile map, sprites and overlays into the off-screen
 * buffer and ends with flushGraphics to show them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameCanvas2 extends GameCanvas {

    public VisualMidlet midlet;
    public Painter painter;
    /**
     * Lines filled by wrapText and read by every drawLines call.
     */
    public Vector messages;
    public String statusText = "";
    public String title;
    public String subtitle;
    public long lastFreeMemory;

    /**
     * Screen row where the lander is held; Lander and Wreck subtract it from the craft's y to
     * place the camera.
     */
    public int balloonY;
    /**
     * Parallel to keyLabels: the key at index i is labeled by character i.
     */
    public int keyCodes[] = new int[]{
        KEY_STAR, KEY_POUND, KEY_NUM0, KEY_NUM1, KEY_NUM2, KEY_NUM3,
        KEY_NUM4, KEY_NUM5, KEY_NUM6, KEY_NUM7, KEY_NUM8, KEY_NUM9
    };
    public String keyLabels = "*#0123456789";

    private String keyLabelAt(int i) {
        String label = "";
        // An index past keyCodes gives an empty label.
        if (i < keyCodes.length) {
            label = keyLabels.substring(i, i + 1);
        }
        return label;
    }

    public final String keyLabelForAction(int action) {
        String label = "";
        // getGameAction can throw for a key code the device lacks; the search then returns an
        // empty label.
        try {
            // The first key in list order whose game action matches wins. A device that maps only
            // KEY_NUM2 to UP gives the label 2.
            for (int i = 0; i < keyCodes.length; i++) {
                if (getGameAction(keyCodes[i]) == action) {
                    return keyLabelAt(i);
                }
            }
        } catch (Exception e) {
        }
        return label;
    }

    public GameCanvas2(VisualMidlet m, boolean suppressKeyEvents) {
        super(suppressKeyEvents);
        setFullScreenMode(true);
        midlet = m;
        painter = new Painter() {

            public Graphics graphics;
            public int width;
            public int height;
            public int offsetX;
            public int offsetY;

            {
                // Runs once, so size and offsets are fixed at construction. Clearing the whole
                // screen to black leaves the borders outside the play area black.
                graphics = GameCanvas2.graphicsOf(GameCanvas2.this);
                width = getWidth();
                height = getHeight();
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, width, height);
                // Center the fixed 176x200 play area on larger screens.
                offsetX = ((width <= 176) ? 0 : ((width - 176) / 2));
                // A 240x320 screen gives offsetX 32 and offsetY 60.
                offsetY = ((height <= 200) ? 0 : ((height - 200) / 2));
                // The clip keeps all later drawing inside the play area.
                graphics.setClip(offsetX, offsetY, 176, 200);
            }

            // Every drawing call adds the offsets, so callers use play-area coordinates from (0,
            // 0) to (176, 200).
            public final void drawRegion(Image image, int x1, int y1, int width, int height, int flip, int x2, int y2, int alignment) {
                graphics.drawRegion(image, x1, y1, width, height, flip, x2 + offsetX, y2 + offsetY, alignment);
            }

            public final void setColor(int RGB) {
                graphics.setColor(RGB);
            }

            public final void fillRect(int x, int y, int width, int height) {
                graphics.fillRect(x + offsetX, y + offsetY, width, height);
            }

            public final void drawImage(Image img, int x, int y, int anchor) {
                graphics.drawImage(img, x + offsetX, y + offsetY, anchor);
            }

            public final void drawString(String str, int x, int y, int anchor) {
                graphics.drawString(str, x + offsetX, y + offsetY, anchor);
            }

            public final void setColor(int R, int G, int B) {
                graphics.setColor(R, G, B);
            }

            public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
                graphics.fillRoundRect(x + offsetX, y + offsetY, width, height, arcWidth, arcHeight);
            }

            public final void drawLine(int x1, int y1, int x2, int y2) {
                graphics.drawLine(x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY);
            }

            public final void drawRect(int x, int y, int width, int height) {
                graphics.drawRect(x + offsetX, y + offsetY, width, height);
            }

            public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
                graphics.fillArc(x + offsetX, y + offsetY, width, height, startAngle, arcAngle);
            }

            public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
                graphics.drawArc(x + offsetX, y + offsetY, width, height, startAngle, arcAngle);
            }

            // The clip is shifted too, so setClip(0, 0, 176, 200) restores the play-area clip.
            public final void setClip(int x, int y, int width, int height) {
                graphics.setClip(x + offsetX, y + offsetY, width, height);
            }

            public final void clipRect(int x, int y, int width, int height) {
                graphics.clipRect(x + offsetX, y + offsetY, width, height);
            }
        };
        messages = new Vector();
    }

    private static int smallTextWidth(String text) {
        // Fixed width: 7 pixels per character in the small font, 11 in the large.
        return text.length() * 7;
    }

    private static int largeTextWidth(String text) {
        return text.length() * 11;
    }

    public static Graphics graphicsOf(GameCanvas2 canvas) {
        // Returns the off-screen buffer's Graphics; anything drawn there shows only after
        // flushGraphics.
        return canvas.getGraphics();
    }

    private void drawSmallChar(char c, int x, int y) {
        // Glyphs sit side by side in one strip that starts at character 32, so 'A' (65) begins at
        // x (65 - 32) * 7 = 231.
        int u = (c - 32) * 7;
        painter.drawRegion(midlet.imgSmallFont, u, 0, 7, 9, 0, x, y, 20);
    }

    private void drawLargeChar(char c, int x, int y) {
        int u = (c - 32) * 11;
        painter.drawRegion(midlet.imgLargeFont, u, 0, 11, 18, 0, x, y, 20);
    }

    private void drawSmallText(String text, int x, int y) {
        int i = 0;
        while (i < text.length()) {
            drawSmallChar(text.charAt(i), x, y);
            ++i;
            x += 7;
        }
    }

    private void drawLargeText(String text, int x, int y) {
        int i = 0;
        while (i < text.length()) {
            drawLargeChar(text.charAt(i), x, y);
            ++i;
            x += 11;
        }
    }

    private void drawSmallTextCentered(String text, int y) {
        // 88 is half the play width. A 5-character large string is 55 pixels wide, so it starts at
        // x 61.
        drawSmallText(text, 88 - (smallTextWidth(text) / 2), y);
    }

    private void drawLargeTextCentered(String text, int y) {
        drawLargeText(text, 88 - (largeTextWidth(text) / 2), y);
    }

    /**
     * Rebuilds messages from text so each line is narrower than maxWidth at the fixed glyph width.
     * A line breaks at its last space, which is dropped, or before the overflowing character when
     * it has no space; a newline forces a break and is dropped. With the small font and maxWidth
     * 35, ab cdef overflows at ab cd, rewinds to the space and yields ab, then cdef. Empty text
     * leaves messages empty.
     */
    public final void wrapText(String text, int x, boolean small, int maxWidth) {
        messages.removeAllElements();
        int width;
        String line;
        boolean flush = false;
        int pos = 0;
        String lastSubstring = "";
        int i = 0;
        line = "";
        while (i < text.length()) {
            line = line + text.charAt(i);
            if (text.charAt(i) == ' ') {
                // Keeps the line up to this space, and the space's index, as the fallback break
                // point.
                lastSubstring = line.substring(0, line.length() - 1);
                pos = i;
            }
            width = small ? smallTextWidth(line) : largeTextWidth(line);
            if (text.charAt(i) == '\n') {
                lastSubstring = line.substring(0, line.length() - 1);
                flush = true;
            }
            // On the last character, flush the rest of the line if it fits.
            if (i == text.length() - 1 && width < maxWidth) {
                lastSubstring = line;
                flush = true;
            }
            if (width >= maxWidth && text.charAt(i) != '\n') {
                if (lastSubstring.length() == 0) {
                    lastSubstring = line.substring(0, line.length() - 1);
                    // No space seen: break before this character, stepping back so it starts the
                    // next line.
                    --i;
                } else {
                    // Rewinds to the space; the ++i below resumes just after it, so the space is
                    // dropped.
                    i = pos;
                }
                flush = true;
            }
            if (flush) {
                messages.addElement(lastSubstring);
                flush = false;
                lastSubstring = "";
                line = "";
                pos = 0;
                System.gc();
            }
            ++i;
        }
    }

    public final void wrapTextDefault(String text, int x, boolean small) {
        wrapText(text, x, small, 176);
    }

    private void drawLines(int startY, boolean small, int top, int bottom) {
        int step;
        String line;
        int y;
        int i;
        y = startY;
        // Line pitch is glyph height plus 2: 9 + 2 for small text, 18 + 2 for large.
        step = small ? 11 : 20;
        i = 0;
        while (i < messages.size()) {
            // Only lines with y strictly between top and bottom - step are drawn. Earlier lines
            // still advance y, so a smaller startY scrolls text upward, and the loop stops at the
            // first line past the lower limit. With top 38, bottom 130 and small text, rows at y
            // 39 to 118 show.
            if (y <= top || y >= bottom - step) {
                if (y >= bottom - step) {
                    break;
                }
            } else {
                line = (String) messages.elementAt(i);
                if (small) {
                    drawSmallTextCentered(line, y);
                } else {
                    drawLargeTextCentered(line, y);
                }
            }
            y += step;
            ++i;
        }
    }

    private void drawLinesDefault(int startY, boolean small) {
        // With top 0, a line at y 0 is not drawn.
        drawLines(startY, small, 0, 200);
    }

    public final void drawLoading(int level, int maxLevel) {
        painter.setColor(0x00FFFFFF);
        painter.fillRect(0, 0, 176, 200);
        painter.drawImage(midlet.imgTitle, 88 - (midlet.imgTitle.getWidth() / 2), 100 - (midlet.imgTitle.getHeight() / 2), 20);
        // Wrapped messages show only once loadedStage is no longer -1; until then the fixed
        // loading caption shows below the bar.
        if (midlet.loadedStage != -1) {
            drawLinesDefault(5, false);
        }
        drawBar(150, level, maxLevel);
        if (midlet.loadedStage != -1) {
            drawSmallTextCentered(statusText, 162);
        } else {
            drawSmallTextCentered("caricamento stages", 162);
        }
        painter.setColor(0x007F7F7F);
        painter.drawString(midlet.version, 0, 170, 20);
        // Copies the buffer to the screen; without it nothing drawn in this method appears.
        flushGraphics();
    }

    private void drawSelector(int offsetY, int i, int backgroundGreenValue) {
        painter.setColor(255, 255, 0);
        // Rows are 1-based and 20 pixels apart, matching the large line pitch. offsetY 60 and row
        // 2 put the yellow frame at y 77, 24 tall, and the colored fill at y 79, 21 tall.
        painter.fillRoundRect(9, offsetY + ((i - 1) * 20) - 3, 180 - 22, 24, 10, 10);
        painter.setColor(255, backgroundGreenValue, 0);
        painter.fillRoundRect(11, offsetY + ((i - 1) * 20) - 1, 180 - 23, 21, 10, 10);
        drawLinesDefault(offsetY, false);
    }

    public final void drawMessage(int i, int backgroundGreenValue, int offsetY, boolean outsideGame) {
        // Advances every sprite once per call, so this screen keeps animating.
        updateSprites();
        drawBackground();
        drawSprites();
        if (outsideGame) {
            painter.drawImage(midlet.imgLogo, 8, 8, 20);
            // Three offset pairs of colored lines frame the logo.
            painter.setColor(131, 49, 73);
            painter.drawLine(2, 6, 2, 68);
            painter.drawLine(0, 64, 176 - 6, 64);
            painter.setColor(214, 0, 0);
            painter.drawLine(5, 9, 5, 71);
            painter.drawLine(3, 67, 173, 67);
            painter.setColor(255, 198, 24);
            painter.drawLine(8, 12, 8, 74);
            painter.drawLine(6, 70, 176, 70);
            painter.drawLine(20, 120, 156, 120);

            // Title and subtitle show only once timeOverType passes 60.
            if (midlet.timeOverType > 60) {
                drawLargeTextCentered(title, 80);
                drawLargeTextCentered(subtitle, 102);
            }
        }
        drawSelector(offsetY, i, backgroundGreenValue);
        // Status shows on 15 of every 20 values of timeOverType, so it blinks.
        if (midlet.timeOverType % 20 < 15) {
            drawSmallTextCentered(statusText, 188);
        }
        flushGraphics();
    }

    public final void drawPanel() {
        updateSprites();
        drawBackground();
        drawSprites();
        painter.setColor(0);
        painter.drawRect(17, 29, 141, 101);
        painter.drawRect(16, 28, 143, 103);
        painter.setColor(0x00FFFFFF);
        painter.fillRect(18, 30, 140, 100);
        // Small text scrolls with animY and shows only in the rows inside the white box.
        drawLines(midlet.animY, true, 38, 130);
        drawSmallTextCentered(statusText, 188);
        flushGraphics();
    }

    public final void drawTimer() {
        // Unlike drawMessage, drawPanel and drawGauge, this screen does not update sprites.
        drawBackground();
        drawSprites();
        drawLinesDefault(40, false);
        painter.setColor(0x00FFFF00);
        // Yellow disc with a black outline, centered on x 88.
        painter.fillArc(78, 120, 20, 20, 0, 360);
        painter.setColor(0);
        painter.drawArc(78, 120, 20, 20, 0, 360);
        // The arrow for the current stage setting shows only when frameTick is at least 12.
        if (midlet.frameTick >= 12) {
            drawArrow(midlet.stageSetting);
        }
        drawLargeTextCentered(statusText, 122);
        drawSmallTextCentered(title, 188);
        flushGraphics();
    }

    public final void drawGauge() {
        updateSprites();
        drawBackground();
        drawSprites();
        drawLargeTextCentered(statusText, 1);
        painter.setColor(0);
        painter.drawRect(180 - 50, 0, 40, 40);
        painter.drawLine(150, 0, 150, 40);
        painter.drawLine(180 - 50, 20, 180 - 10, 20);
        if (midlet.balloonSprite != null) {
            // Green when both velocity components are within the same limit the lander's landing
            // test uses, red otherwise.
            if ((((midlet.balloonSprite.velocityX
                    * midlet.balloonSprite.velocityX)
                    <= VisualMidlet.maxSpeedSquared)
                    && ((midlet.balloonSprite.velocityY
                    * midlet.balloonSprite.velocityY)
                    <= VisualMidlet.maxSpeedSquared))) {
                painter.setColor(0x0000FF00);
            } else {
                painter.setColor(0x00FF0000);
            }
            // Clipping to the 40x40 box cuts long vectors at its edge.
            painter.setClip(180 - 50, 0, 40, 40);
            // Velocity is scaled by 1/10 from the center (150, 20), and each vector is three lines
            // thick; velocityX 250 draws to x 175, clipped at 170.
            int dx = midlet.balloonSprite.velocityX / 10;
            painter.drawLine(150, 19, 150 + dx, 19);
            painter.drawLine(150, 20, 150 + dx, 20);
            painter.drawLine(150, 21, 150 + dx, 21);
            int dy = midlet.balloonSprite.velocityY / 10;
            painter.drawLine(149, 20, 149, 20 + dy);
            painter.drawLine(150, 20, 150, 20 + dy);
            painter.drawLine(151, 20, 151, 20 + dy);
            // Restores the full play-area clip for later drawing.
            painter.setClip(0, 0, 176, 200);
        }
        flushGraphics();
    }

    public final void drawMenu(int selected, int backgroundGreenValue, int topPadding) {
        drawBackground();
        drawSprites();
        drawSelector(topPadding, selected, backgroundGreenValue);
        drawSmallTextCentered(statusText, 188);
        flushGraphics();
    }

    public final void drawIntro() {
        drawBackground();
        drawSprites();
        drawLinesDefault(midlet.animY, false);
        flushGraphics();
    }

    private void drawBackground() {
        // Tiles are 40x40. Drawing starts at the negative remainder, so the first column is partly
        // off screen. cameraX 95 gives offsetX -15, tileX 2 and columns at -15, 25, 65, 105 and
        // 145.
        int offsetX = -(midlet.cameraX % 40);
        int offsetY = -(midlet.cameraY % 40);
        int tileX = midlet.cameraX / 40;
        int tileY = midlet.cameraY / 40;
        while (offsetY < 200) {
            int point = tileX;
            int x = offsetX;
            while (x < 176) {
                // Indexes wrap with the map size, so the map repeats in both directions.
                int mapValue = midlet.stageMap[point % midlet.mapCols][tileY % midlet.mapRows];
                // tileShapes gives each map value's tile image index and the transform passed to
                // drawRegion.
                painter.drawRegion(midlet.imgTiles[midlet.tileShapes[mapValue][0]], 0, 0, 40, 40, midlet.tileShapes[mapValue][1], x, offsetY, 20);
                x += 40;
                ++point;
            }
            offsetY += 40;
            ++tileY;
        }
    }

    private void drawSprites() {
        // List order is draw order, so later sprites cover earlier ones.
        for (int i = 0; i < midlet.sprites.size(); ++i) {
            GameObject gameObject = (GameObject) midlet.sprites.elementAt(i);
            gameObject.draw();
        }
    }

    private void updateSprites() {
        for (int i = 0; i < midlet.sprites.size(); ++i) {
            GameObject gameObject = (GameObject) midlet.sprites.elementAt(i);
            gameObject.update();
        }
    }

    private void drawBar(int i, int level, int max) {
        // Clamping keeps the fill inside the 100-pixel track; level 3 of max 4 fills 75 pixels.
        if (level > max) {
            level = max;
        }
        painter.setColor(0x00FFFF00);
        painter.fillRect(180 - 142, i, 100, 10);
        painter.setColor(0x00FF0000);
        painter.fillRect(180 - 142, i, (level * 100) / max, 10);
        painter.setColor(0x00FFFFFF);
        painter.drawRect(180 - 142, i, 100, 10);
        painter.setColor(0x00A0A0A0);
        painter.drawRect(180 - 141, i + 1, 98, 8);
    }

    public final void drawDialog(String heading, int barY, int level, int max, boolean background) {
        // Tile-map background, or plain black.
        if (background) {
            drawBackground();
        } else {
            painter.setColor(0);
            painter.fillRect(0, 0, 176, 200);
        }
        drawLinesDefault(15, false);
        // An empty heading or status line is skipped.
        if (heading.length() > 0) {
            drawLargeTextCentered(heading, barY - 30);
        }
        drawBar(barY, level, max);
        if (statusText.length() > 0) {
            drawSmallTextCentered(statusText, barY + 12);
        }
        flushGraphics();
    }

    private void drawArrow(int stageSetting) {
        // arrowSettings holds the arrow image index and its transform.
        Image image = midlet.imgArrows[midlet.arrowSettings[stageSetting][0]];
        painter.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), midlet.arrowSettings[stageSetting][1], 88 - (image.getWidth() / 2), 150, 20);
    }

    public final void keyPressed(int keyCode) {
        // Each game action sets the matching midlet flag; GAME_A requests the in-game menu.
        int action = getGameAction(keyCode);
        if (action == GameCanvas.LEFT) {
            midlet.keyLeft = true;
        }
        if (action == GameCanvas.RIGHT) {
            midlet.keyRight = true;
        }
        if (action == GameCanvas.UP) {
            midlet.keyUp = true;
        }
        if (action == GameCanvas.DOWN) {
            midlet.keyDown = true;
        }
        if (action == GameCanvas.FIRE) {
            midlet.keyFire = true;
        }
        if (action == GameCanvas.GAME_A) {
            midlet.gameMenuRequested = true;
        }
    }

    public final void keyReleased(int keyCode) {
        // Only the four direction flags are cleared here; keyFire and gameMenuRequested stay set
        // after release.
        int action = getGameAction(keyCode);
        if (action == GameCanvas.LEFT) {
            midlet.keyLeft = false;
        }
        if (action == GameCanvas.RIGHT) {
            midlet.keyRight = false;
        }
        if (action == GameCanvas.UP) {
            midlet.keyUp = false;
        }
        if (action == GameCanvas.DOWN) {
            midlet.keyDown = false;
        }
    }
}
