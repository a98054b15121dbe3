/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves. It holds only what
 * this game calls, on MIDP 2.0 as MicroEmulator runs it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Drawing with a manipulation; DirectUtils.getDirectGraphics hands one out for a Graphics.
 */
public interface DirectGraphics {

    /** Mirrors the image left to right. */
    int FLIP_HORIZONTAL = 8192;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
