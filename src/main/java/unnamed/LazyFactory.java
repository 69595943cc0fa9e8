/*
 * Initializers of the renderer's kotlin.Lazy fields, picked by code. 14: the logo outline, a
 * closed Path through the 24 LOGO_POINTS in the 84-unit design square that scaledLogoPath scales.
 * 15: the monospace bold, centre-aligned text paint held in MONO_PAINT.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class LazyFactory implements Function0 {
    public final int code;

    public LazyFactory(int code) {
        this.code = code;
    }

    @Override
    public Object invoke() {
        switch (code) {
            case 14: {
                float[] points = PolyAodRenderer.LOGO_POINTS;
                Path path = new Path();
                path.moveTo(points[0], points[1]);
                for (int i = 2; i < points.length; i += 2) {
                    path.lineTo(points[i], points[i + 1]);
                }
                path.close();
                return path;
            }
            case 15: {
                TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setLetterSpacing(0.06F);
                return paint;
            }
            default:
                throw new IllegalStateException("Unknown factory code " + code);
        }
    }
}
