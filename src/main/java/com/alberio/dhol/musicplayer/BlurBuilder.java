package com.alberio.dhol.musicplayer;

import android.graphics.Bitmap;

/**
 * Blurs album art for backgrounds: the bitmap is scaled by a factor, then a box blur of the given
 * radius runs over its rows and then its columns. The source bitmap is left untouched.
 */
public class BlurBuilder {

    private static final float DEFAULT_SCALE = 0.1f;
    private static final float DEFAULT_RADIUS = 12.5f;

    public static Bitmap fastblur(Bitmap source) {
        return fastblur(source, DEFAULT_SCALE, DEFAULT_RADIUS);
    }

    public static Bitmap fastblur(Bitmap source, float scale, float radius) {
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.round(radius);
        if (r < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] rows = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            boxBlur(pixels, rows, y * width, 1, width, r);
        }
        for (int x = 0; x < width; x++) {
            boxBlur(rows, pixels, x, width, height, r);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each of count pixels, spaced step apart from start, with its neighbours up to r
     * away on either side; the edge pixels stand in for those beyond the ends.
     */
    private static void boxBlur(int[] in, int[] out, int start, int step, int count, int r) {
        int window = 2 * r + 1;
        int a = 0, red = 0, green = 0, blue = 0;
        for (int i = -r; i <= r; i++) {
            int p = in[start + clamp(i, count) * step];
            a += p >>> 24;
            red += (p >> 16) & 0xff;
            green += (p >> 8) & 0xff;
            blue += p & 0xff;
        }
        for (int i = 0; i < count; i++) {
            out[start + i * step] = (a / window) << 24 | (red / window) << 16 | (green / window) << 8 | (blue / window);
            int leaving = in[start + clamp(i - r, count) * step];
            int entering = in[start + clamp(i + r + 1, count) * step];
            a += (entering >>> 24) - (leaving >>> 24);
            red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
            green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
            blue += (entering & 0xff) - (leaving & 0xff);
        }
    }

    private static int clamp(int i, int count) {
        return i < 0 ? 0 : (i >= count ? count - 1 : i);
    }
}
