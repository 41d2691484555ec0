// Stand-in for MPAndroidChart (served only by JitPack, which cannot be reached here): a renderer,
// so this keeps the data and settings the app gives it, with the members the app calls.
package com.github.mikephil.charting.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class Utils {
    /** Draws text at (x, y), turned by angleDegrees around that point. */
    public static void drawXAxisValue(Canvas canvas, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
        canvas.save();
        canvas.rotate(angleDegrees, x, y);
        canvas.drawText(text, x + anchor.x, y + anchor.y, paint);
        canvas.restore();
    }
}
