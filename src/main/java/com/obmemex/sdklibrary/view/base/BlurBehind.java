/*
 * execute snapshots the given activity's decor view on the UI thread, shrinks it eightfold,
 * box-blurs it and keeps the result in a static bitmap before calling the listener. setBackground
 * later turns that bitmap into a window background, tinted by the filter color and faded by alpha.
 * The singleton's alpha and color and the static bitmap are shared by all callers. execute must
 * therefore complete before setBackground, and the settings carry over from one use to the next.
 */
package com.obmemex.sdklibrary.view.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Blurs a snapshot of an activity and puts it behind the next activity's window.
 */
public class BlurBehind {
    /**
     * Downscale factor: a 1080x1920 decor becomes 135x240 before blurring, which cuts the work and
     * widens the blur once the result is stretched back to full size.
     */
    private static final int SCALE = 8;
    /**
     * Each pass averages up to 2*RADIUS+1 = 5 pixels along one axis.
     */
    private static final int RADIUS = 2;
    private static BlurBehind mInstance;
    /**
     * Replaced on every execute, so only the latest snapshot is kept; null means nothing was
     * captured.
     */
    private static Bitmap mBlurred;
    private int mAlpha = 255;
    private int mFilterColor = Color.WHITE;

    public static synchronized BlurBehind getInstance() {
        if (mInstance == null) {
            mInstance = new BlurBehind();
        }
        return mInstance;
    }

    public void execute(final Activity activity, final OnBlurCompleteListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View decor = activity.getWindow().getDecorView();
                // Cleared first so that a decor not yet laid out (zero size) leaves no stale blur,
                // and setBackground falls back to the plain color.
                mBlurred = null;
                if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                    Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                    decor.draw(new Canvas(shot));
                    mBlurred = blur(Bitmap.createScaledBitmap(shot,
                            Math.max(1, shot.getWidth() / SCALE), Math.max(1, shot.getHeight() / SCALE), true));
                    shot.recycle();
                }
                // The listener runs on the UI thread even when the capture was skipped.
                listener.onBlurComplete();
            }
        });
    }

    public BlurBehind withAlpha(int alpha) {
        mAlpha = alpha;
        return this;
    }

    public BlurBehind withFilterColor(int filterColor) {
        mFilterColor = filterColor;
        return this;
    }

    public void setBackground(Activity activity) {
        if (mBlurred == null) {
            // With no snapshot, the window gets the filter color alone, and mAlpha is not applied.
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(mFilterColor));
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), mBlurred);
        drawable.setAlpha(mAlpha);
        // MULTIPLY darkens the image toward the filter color; the default white leaves it
        // unchanged.
        drawable.setColorFilter(mFilterColor, PorterDuff.Mode.MULTIPLY);
        activity.getWindow().setBackgroundDrawable(drawable);
    }

    // Box blur: a horizontal then a vertical pass
    private static Bitmap blur(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        // The horizontal pass reads pixels and writes tmp; the vertical pass reads tmp and writes
        // back into pixels, so two buffers are enough.
        box(pixels, tmp, w, h, 1, 0);
        box(tmp, pixels, w, h, 0, 1);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static void box(int[] in, int[] out, int w, int h, int dx, int dy) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int k = -RADIUS; k <= RADIUS; k++) {
                    int xx = x + k * dx, yy = y + k * dy;
                    // Neighbours outside the bitmap are skipped, so edge pixels average fewer
                    // samples; e.g. at x=0 only k=0..2 count, so n=3.
                    if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
                        continue;
                    }
                    int c = in[yy * w + xx];
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Alpha is forced to opaque and each channel becomes the integer mean, e.g. reds
                // 10, 20, 30 give 20. n is at least 1 because the pixel itself, k=0, is always in
                // range.
                out[y * w + x] = 0xff000000 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
