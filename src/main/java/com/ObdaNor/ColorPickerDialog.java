/*
 * Builds the dialog's content in code: a vertical layout with the picker on top and, beneath it, a
 * row of two equal-width ColorPanelView swatches drawn at the pen size. The left swatch keeps the
 * starting colour. The right one follows the picker through its change listener. getColor reads
 * the picker, so it returns whatever the user last chose.
 */
package com.ObdaNor;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;

/**
 * A dialog holding a ColorPickerView and, under it, the old and the new colour drawn as a line
 * of the pen size. The caller adds the buttons and reads getColor() when OK is pushed.
 */
public class ColorPickerDialog extends AlertDialog {

    private final ColorPickerView mColorPicker;

    public ColorPickerDialog(Context context, int color, int size, boolean kids) {
        super(context);
        setTitle(R.string.color_dialog_title);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mColorPicker = new ColorPickerView(context);
        mColorPicker.setId(R.id.color_picker_view);
        layout.addView(mColorPicker, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout panels = new LinearLayout(context);
        // The swatch row is padded by the picker's drawing offset at the sides and bottom, so the
        // swatches line up with the picker's panels.
        int offset = Math.round(mColorPicker.getDrawingOffset());
        panels.setPadding(offset, 0, offset, offset);
        final ColorPanelView oldPanel = new ColorPanelView(context);
        final ColorPanelView newPanel = new ColorPanelView(context);
        // The height is 40 dp in pixels. Width 0 with weight 1 splits the row equally between the
        // two swatches.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, Math.round(40 * density), 1f);
        panels.addView(oldPanel, lp);
        // A copy of the params, so each swatch gets its own LayoutParams object.
        panels.addView(newPanel, new LinearLayout.LayoutParams(lp));
        layout.addView(panels);
        setView(layout);

        oldPanel.setColor(color);
        oldPanel.setLineSize(size);
        newPanel.setLineSize(size);
        mColorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor) {
                newPanel.setColor(newColor);
            }
        });
        // This runs after the listener is set, so the callback at once paints the new swatch with
        // the starting colour.
        mColorPicker.setColor(color, true);
    }

    public void setAlphaSliderVisible(boolean visible) {
        mColorPicker.setAlphaSliderVisible(visible);
    }

    public int getColor() {
        return mColorPicker.getColor();
    }
}
