/*
 * The dream's full-screen view. Each draw paints black, then the scene for dream.buildSettings():
 * the dot-matrix cover scene in mode "dotMatrix", the lock scene otherwise. The picture drifts a
 * few dp each minute and the smart-pixel mask steps each minute, against burn-in. A tap inside a
 * button that the last drawn scene returned goes to PolyDreamService.handleCommand.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norvania.poly_music.PolyDreamService;

public final class AodView extends View {
    private final PolyDreamService dream;
    private TouchRegions regions = new TouchRegions(null, null, null, 15);

    public AodView(Context context, PolyDreamService dream) {
        super(context);
        this.dream = dream;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        AodState state = dream.buildSettings();
        ScaleFunction sz = new ScaleFunction(getResources().getDisplayMetrics().density);
        int minutes = (int) ((SystemClock.elapsedRealtime() - dream.startTimeMs) / 60_000L);
        float dx = sz.invoke(6f) * (float) Math.sin(minutes * 0.9);
        float dy = sz.invoke(8f) * (float) Math.cos(minutes * 0.7);
        int width = getWidth(), height = getHeight();
        Typeface typeface = PolyAodRenderer.loadTypeface(getContext());
        regions = "dotMatrix".equals(state.mode)
                ? PolyAodRenderer.drawCoverScene(canvas, width, height, state, sz, typeface, state.accentColor, dx, dy)
                : PolyAodRenderer.drawLockScene(canvas, width, height, state, sz, typeface, state.accentColor, dx, dy);
        PolyAodRenderer.drawSmartPixels(canvas, width, height, state.smartPixels, minutes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            String cmd = regions.commandAt(event.getX(), event.getY());
            if (cmd != null) {
                PolyDreamService.handleCommand(dream, cmd);
            }
        }
        return true;
    }
}
