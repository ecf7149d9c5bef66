/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui.FullCanvas), which no registry serves: only what
 * Two Dragons calls. A Canvas in MIDP 2.0's full-screen mode, set before the subclass's field
 * initialisers read getWidth and getHeight.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
