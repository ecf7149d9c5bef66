/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui.DirectGraphics), which no registry serves: only
 * what Two Dragons calls, handed on to MIDP 2.0's Graphics. Manipulation 8192 mirrors the image
 * left to right; an ARGB colour keeps its alpha where MicroEmulator's Graphics can take it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.device.j2se.J2SEDisplayGraphics;

public class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = manipulation == 8192 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    public void setARGBColor(int argb) {
        g.setColor(argb);
        if (g instanceof J2SEDisplayGraphics) {
            ((J2SEDisplayGraphics) g).getGraphics().setColor(new java.awt.Color(argb, true));
        }
    }
}
