/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves. It holds only what
 * this game calls, on MIDP 2.0 as MicroEmulator runs it.
 */
package com.nokia.mid.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

public class DirectUtils {

    /**
     * Draws through g; FLIP_HORIZONTAL becomes MIDP 2.0's mirror transform. Anchor 0 means TOP |
     * LEFT, as for Graphics.drawImage.
     */
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform = (manipulation & FLIP_HORIZONTAL) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }

    /**
     * A mutable w x h image whose every pixel is argb, alpha included, so 0 gives a fully
     * transparent image to draw into. MIDP's own mutable images are opaque white.
     */
    public static Image createImage(int w, int h, int argb) {
        return new ArgbImage(w, h, argb);
    }

    /** MicroEmulator's mutable image, backed by pixels that keep their alpha. */
    static class ArgbImage extends J2SEMutableImage {

        private final BufferedImage pixels;

        ArgbImage(int w, int h, int argb) {
            super(w, h);
            pixels = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            int[] row = new int[w];
            Arrays.fill(row, argb);
            for (int y = 0; y < h; y++) {
                pixels.setRGB(0, y, w, 1, row, 0, w);
            }
        }

        public java.awt.Image getImage() {
            return pixels;
        }

        public Graphics getGraphics() {
            Graphics2D g2 = pixels.createGraphics();
            g2.setClip(0, 0, getWidth(), getHeight());
            return new J2SEDisplayGraphics(g2, this);
        }
    }
}
