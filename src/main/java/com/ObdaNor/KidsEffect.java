package com.ObdaNor;

import in.alvonix.zoomdraw.ZoomDrawView;

/**
 * Kids mode look: every stroke gets the next bright colour, drawn with the neon glow.
 */
public class KidsEffect {

    private static final int[] COLORS = { 0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF00FF00,
            0xFF00FFFF, 0xFF0080FF, 0xFF8000FF, 0xFFFF00FF };

    private int next = 0;
    private boolean glowing = false;

    public void setEffect() {
        next = 0;
        glowing = false;
    }

    public void set(ZoomDrawView view) {
        view.setColor(COLORS[next], false);
        // Cycles through the eight colours, wrapping after the last.
        next = (next + 1) % COLORS.length;
        // Neon is switched on once per setEffect; setEffect restarts at red and re-arms it.
        if (!glowing) {
            view.setNeon(true);
            glowing = true;
        }
    }
}
