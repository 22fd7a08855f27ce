/*
 * Drives three slider-based colour dialogs and the touch-based ColorPickerDialog under
 * Robolectric, checking what reaches the caller when a dialog is confirmed or cancelled. Each
 * builder helper makes a dialog on the host activity, shows it and drains the main looper. Tests
 * then move SeekBars through bar, press a button through push, and inspect the got list that every
 * listener appends to. Each listener also asserts it was handed the same src view the dialog was
 * built with. idle and touch come from ColorPickerActivityTest, so each change has taken effect
 * before the next step.
 */
package com.ObdaNor;

import static com.ObdaNor.ColorPickerActivityTest.idle;
import static com.ObdaNor.ColorPickerActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorDialogsTest {

    /**
     * Rebuilt before every test in setUp, so each dialog gets a resumed activity to show over.
     */
    private Activity host;
    /**
     * Passed to every dialog and compared by identity in the listeners; it is built from the
     * application context and never attached to a window.
     */
    private final View src = new View(org.robolectric.RuntimeEnvironment.getApplication());
    /**
     * One entry per listener call, in call order: {color, type, size} for the two three-value
     * dialogs and {color, type} for SingleColorDialog, so an empty list means nothing was handed
     * over.
     */
    private final List<int[]> got = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() runs create, start and resume, which the activity needs before it can host a
        // shown dialog.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * setProgress fires the bar's change listener as a user drag would; idle then runs any posted
     * work so the new value is in place before a button is pressed.
     */
    private void bar(AlertDialog d, int id, int value) {
        ((SeekBar) d.findViewById(id)).setProgress(value);
        idle();
    }

    private void push(AlertDialog d, int which) {
        // Runs the button's click handler, whichever button it is.
        d.getButton(which).performClick();
        idle();
        // Both positive and negative buttons must also dismiss the dialog.
        assertFalse(d.isShowing());
    }

    private AlertDialog colorDialog() {
        // Starts at opaque red with size 5 and type 1, so a test can tell which values came from
        // the bars and which were passed through unchanged.
        AlertDialog d = new ColorDialog(host, src, Color.RED, 5, 1, (v, color, type, size) -> {
            assertSame(src, v);
            got.add(new int[] { color, type, size });
        });
        d.show();
        idle();
        return d;
    }

    private AlertDialog meDialog() {
        // Same colour and size as colorDialog but type 2, which lets the test check that the type
        // comes back untouched.
        AlertDialog d = new ColorPickerDialogME(host, src, Color.RED, 5, 2, (v, color, type, size) -> {
            assertSame(src, v);
            got.add(new int[] { color, type, size });
        });
        d.show();
        idle();
        return d;
    }

    private AlertDialog singleDialog() {
        // This listener has no size, so only colour and type are recorded; type 3 must come back
        // unchanged.
        AlertDialog d = new SingleColorDialog(host, src, Color.RED, 3, (v, color, type) -> {
            assertSame(src, v);
            got.add(new int[] { color, type });
        });
        d.show();
        idle();
        return d;
    }

    @Test
    public void colorDialogBarsSetColorAndSize() {
        AlertDialog d = colorDialog();
        bar(d, R.id.greenC, 255);
        bar(d, R.id.alpha, 0x80);
        bar(d, R.id.colorsize, 20);
        push(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, got.size());
        // Worked example: red 0xFFFF0000 with green raised to 255 and alpha lowered to 0x80 gives
        // 0x80FFFF00, half-transparent yellow; red was never touched and stays 255.
        assertEquals(0x80FFFF00, got.get(0)[0]);
        assertEquals(1, got.get(0)[1]);
        assertEquals(20, got.get(0)[2]);
    }

    @Test
    public void colorPickerDialogMEBarsSetAlphaAndSize() {
        AlertDialog d = meDialog();
        bar(d, R.id.alpha, 0x40);
        bar(d, R.id.colorsize, 33);
        push(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, got.size());
        // Only the alpha byte moves, from 0xFF to 0x40, so red 0xFFFF0000 becomes 0x40FF0000.
        assertEquals(0x40FF0000, got.get(0)[0]);
        assertEquals(2, got.get(0)[1]);
        assertEquals(33, got.get(0)[2]);
    }

    @Test
    public void singleColorDialogBarsSetColor() {
        AlertDialog d = singleDialog();
        // Red drops from 255 to 0 while blue rises to 200; green was already 0 in Color.RED, so
        // the result is rgb(0, 0, 200).
        bar(d, R.id.redS, 0);
        bar(d, R.id.blueS, 200);
        push(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, got.size());
        assertEquals(Color.rgb(0, 0, 200), got.get(0)[0]);
        assertEquals(3, got.get(0)[1]);
    }

    /** The negative button closes each dialog and tells the listener nothing. */
    @Test
    public void negativeButtonHandsNothingOver() {
        // A bar is moved on each dialog before cancelling, so an empty got list shows the moved
        // values were dropped, not merely that nothing changed.
        AlertDialog d = colorDialog();
        bar(d, R.id.greenC, 255);
        push(d, DialogInterface.BUTTON_NEGATIVE);
        d = meDialog();
        bar(d, R.id.colorsize, 50);
        push(d, DialogInterface.BUTTON_NEGATIVE);
        d = singleDialog();
        bar(d, R.id.blueS, 255);
        push(d, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, got.size());
    }

    /** As PaintEffectShader uses it: after OK, getColor gives what was picked on the view. */
    @Test
    public void colorPickerDialogGivesPickedColor() {
        final ColorPickerDialog d = new ColorPickerDialog(host, Color.BLUE, 0, false);
        d.setAlphaSliderVisible(true);
        // A one-element array lets the lambda store a value; getColor is read in the positive
        // handler, at the moment OK is pressed.
        final int[] picked = { 0 };
        d.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> picked[0] = d.getColor());
        d.show();
        idle();
        View picker = d.findViewById(R.id.color_picker_view);
        // Touch points are derived from the laid-out size, so they land on the right-hand hue
        // strip and bottom alpha strip whatever size the view gets.
        int w = picker.getWidth(), h = picker.getHeight();
        // hue bar (right) dragged past its bottom: hue 0, so blue turns red
        touch(picker, MotionEvent.ACTION_DOWN, w - 20, 20);
        touch(picker, MotionEvent.ACTION_UP, w - 20, h);
        // alpha bar (bottom) pushed at its left end: transparent
        touch(picker, MotionEvent.ACTION_DOWN, 9, h - 18);
        touch(picker, MotionEvent.ACTION_UP, 0, h - 18);
        push(d, DialogInterface.BUTTON_POSITIVE);
        // Blue has full saturation and value; with hue moved to 0 and alpha to 0 the expected
        // colour is red with an empty alpha byte, 0x00FF0000.
        assertEquals(0x00FF0000, picked[0]);
    }
}
