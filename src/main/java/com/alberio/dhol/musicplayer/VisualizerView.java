/*
 * Renders the byte array handed to updateVisualizer as a connected polyline. Each call stores the
 * array and invalidates the view. onDraw then turns each pair of neighbouring samples into a line
 * segment scaled to the view's current size. changeColor only swaps the paint colour, which takes
 * effect on the next draw.
 */
package com.alberio.dhol.musicplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Draws the latest waveform capture as a line across the view, centred vertically.
 */
public class VisualizerView extends View {

    byte[] bytes;
    float[] points;
    Paint paint = new Paint();
    Random random = new Random();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    public void updateVisualizer(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    public void changeColor() {
        // Each channel falls in 55..255, so no channel of the line is darker than 55.
        paint.setColor(Color.rgb(55 + random.nextInt(201), 55 + random.nextInt(201), 55 + random.nextInt(201)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length < 2) {
            return;
        }
        // The segment buffer is reused and only grown: 1024 samples make 1023 segments of four
        // floats each, 4092 values.
        if (points == null || points.length < (bytes.length - 1) * 4) {
            points = new float[(bytes.length - 1) * 4];
        }
        float width = getWidth();
        float half = getHeight() / 2f;
        // Waveform bytes are unsigned 8-bit samples, 128 being silence.
        for (int i = 0; i < bytes.length - 1; i++) {
            points[i * 4] = width * i / (bytes.length - 1);
            // Adding 128 and casting back to byte recentres a sample: stored 128 gives 0 (the
            // centre line), 255 gives 127 (near the bottom) and 0 gives -128 (the top).
            points[i * 4 + 1] = half + ((byte) (bytes[i] + 128)) * half / 128;
            points[i * 4 + 2] = width * (i + 1) / (bytes.length - 1);
            points[i * 4 + 3] = half + ((byte) (bytes[i + 1] + 128)) * half / 128;
        }
        canvas.drawLines(points, 0, (bytes.length - 1) * 4, paint);
    }
}
