/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves. It holds only what
 * this game calls, on MIDP 2.0 as MicroEmulator runs it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that takes the whole screen, with no title or soft key labels.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
