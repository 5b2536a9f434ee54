/*
 * A modal RGB chooser that seeds three 0 to 255 sliders from the initial colour and recolours the
 * preview whenever a slider moves. The colour is never stored apart from the sliders:
 * selectedColor always reads it back from their positions, so the preview and the value handed on
 * cannot drift apart. The OK button passes that colour to the listener before dismissing, while
 * the cancel button only dismisses.
 */
package com.liu.night.phone;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.liu.filterlight.R;

/**
 * Lets the user choose an RGB colour with three sliders beside a preview. Confirming hands the
 * colour to the listener; cancelling hands nothing on.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int initialColor;
    private final String title;
    private final OnColorSelectedListener listener;
    private SeekBar redSb, greenSb, blueSb;
    private View previewView;

    public ColorPickerDialog(Context context, int initialColor, String title, OnColorSelectedListener listener) {
        super(context);
        this.initialColor = initialColor;
        this.title = title;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        setContentView(R.layout.dialog_color_picker);
        previewView = findViewById(R.id.picker_preview);
        redSb = (SeekBar) findViewById(R.id.picker_sb_red);
        greenSb = (SeekBar) findViewById(R.id.picker_sb_green);
        blueSb = (SeekBar) findViewById(R.id.picker_sb_blue);
        // Only the red, green and blue parts of the initial colour are read, and its alpha is
        // dropped, because selectedColor builds an opaque colour with Color.rgb.
        redSb.setProgress(Color.red(initialColor));
        greenSb.setProgress(Color.green(initialColor));
        blueSb.setProgress(Color.blue(initialColor));
        // The preview is painted once by hand here because the slider listeners are attached only
        // below, so the setProgress calls above raise no callbacks.
        previewView.setBackgroundColor(selectedColor());
        redSb.setOnSeekBarChangeListener(this);
        greenSb.setOnSeekBarChangeListener(this);
        blueSb.setOnSeekBarChangeListener(this);
        findViewById(R.id.picker_ok_btn).setOnClickListener(this);
        findViewById(R.id.picker_cancel_btn).setOnClickListener(this);
    }

    /**
     * Builds an opaque colour from the slider positions; sliders at 10, 120 and 200 give
     * Color.rgb(10, 120, 200) with alpha 255.
     */
    private int selectedColor() {
        return Color.rgb(redSb.getProgress(), greenSb.getProgress(), blueSb.getProgress());
    }

    @Override
    public void onClick(View v) {
        // The cancel button also reaches this method but skips the listener, so a cancelled pick
        // is never reported.
        if (v.getId() == R.id.picker_ok_btn) {
            listener.onColorSelected(selectedColor());
        }
        dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        previewView.setBackgroundColor(selectedColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
