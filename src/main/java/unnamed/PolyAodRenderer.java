/*
 * Renders an ambient display in three scenes. The cover scene draws a wobbling logo outline into a
 * 65x65 off-screen bitmap and redraws each covered cell as a tinted dot. The lock scene is built
 * around a spinning record. The classic scene is painted into a new bitmap from state read out of
 * shared preferences. All scenes share helpers for the logo path and its variants, the turntable,
 * control glyphs, the progress bar, cropped bitmaps and ellipsized text. Static fields carry state
 * between frames: animation clocks, spin speed, bitmap caches keyed by path and modification time,
 * a cached typeface, a cached pattern paint, and paints and paths reused under MATRIX_LOCK and
 * TURNTABLE_LOCK.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Draws the always-on-display scenes (dot-matrix cover scene, lock scene) and
 * renders the classic scene into a preview bitmap.
 */
public final class PolyAodRenderer {

    /**
     * SharedPreferences file that loadState reads; the whole state is one JSON string stored under
     * STATE_KEY.
     */
    private static final String PREFS_NAME = "poly_aod_state";
    private static final String STATE_KEY = "state_json";

    /** Center of the logo points bbox — origin for the anchor angles and radii. */
    private static final float LOGO_CX = 52f;
    /**
     * Together with LOGO_CX, this is subtracted from each LOGO_POINTS pair before the angle and
     * distance are taken. For the first point (80.9, 54.2) that gives dx 28.9 and dy -1.3.
     */
    private static final float LOGO_CY = 55.5f;
    /**
     * Number of x,y pairs in LOGO_POINTS and the length of ANGLES and BASE_RADII. drawLogoBlob
     * writes the literal 24 for its loop and wrap, so the two must agree.
     */
    private static final int POINT_COUNT = 24;

    // Lock scene turntable spin state.
    public static volatile float rotationSpeed;
    /**
     * Accumulated spin angle in radians, advanced by speed times frame time in drawLockScene.
     * Speed is never negative, so the value only grows. It is reduced modulo 360 degrees when
     * drawn.
     */
    public static double rotationAngle;
    /**
     * Trails rotationAngle by the time left over after each 0.05 s step of frameTimer. It is set
     * equal to rotationAngle whenever the record is at rest.
     */
    public static double smoothAngle;
    /**
     * Seconds gathered toward the next 0.05 s step while spinning. It is reset to 0 when the speed
     * reaches rest.
     */
    public static float frameTimer;
    /**
     * elapsedRealtimeNanos of the previous lock frame. The value 0 means there was no previous
     * frame, so the next frame uses a fixed 0.016 s step.
     */
    public static long lastFrameNanos;

    /**
     * Tint the turntable caches were last built for. A different tint forces drawTurntable to
     * rebuild them. It is read and written only under TURNTABLE_LOCK.
     */
    public static int turntableTint;
    /**
     * Shader paint that drawSmartPixels built for the pattern key in smartPixelKey. It is reused
     * as long as the key matches.
     */
    public static volatile Paint smartPixelPaint;
    /**
     * Set by the first loadTypeface call, whether the font loaded or the fallback was used, and
     * returned on every later call.
     */
    public static volatile Typeface cachedTypeface;

    /**
     * Key of the cover cache: the path and lastModified of the file that produced
     * cachedCoverBitmap. A hit also needs a non-null bitmap. The empty and -1 start values mean
     * nothing has been decoded yet.
     */
    public static volatile String cachedCoverPath = "";
    public static volatile long cachedCoverModified = -1L;
    public static volatile Bitmap cachedCoverBitmap;
    /**
     * Separate cache slot for background=true loads, which the classic scene uses for the avatar.
     * A cover and an avatar therefore do not replace each other's cached bitmap.
     */
    public static volatile String cachedBgPath = "";
    public static volatile long cachedBgModified = -1L;
    public static volatile Bitmap cachedBgBitmap;

    // Cover scene animation clock.
    public static float spinPhase;
    /**
     * Timestamp of the previous cover frame drawn while playing. It is set to 0 while paused, so
     * on resume the first step is the fixed 0.033 s rather than the length of the pause.
     */
    public static long lastSpinNanos;

    /** The logo's 24 anchor points as x,y pairs. */
    public static final float[] LOGO_POINTS = {80.9F, 54.2F, 66.7F, 59.5F, 85.1F, 70.8F, 63.3F, 69.8F, 66.1F, 84.6F,
            55.9F, 71.1F, 54.3F, 84.9F, 48.5F, 74.0F, 25.8F, 94.1F, 40.5F, 66.0F, 16.8F, 78.6F, 34.3F, 59.7F, 23.6F,
            53.4F, 35.4F, 51.1F, 25.4F, 40.6F, 41.4F, 45.6F, 32.6F, 12.4F, 48.1F, 40.8F, 56.0F, 15.7F, 58.3F, 39.1F,
            70.4F, 24.3F, 63.8F, 44.8F, 79.9F, 36.7F, 66.4F, 53.3F};
    /**
     * Holder of the logo outline that scaledLogoPath copies and transforms. scaledLogoPath reads
     * its getValue result as a Path.
     */
    public static final Lazy LOGO_PATH;
    /**
     * Angle in radians of each anchor around (LOGO_CX, LOGO_CY), from atan2(dy, dx). Canvas y
     * grows downward, so increasing angles turn clockwise on screen.
     */
    public static final float[] ANGLES;
    /**
     * Distance of each anchor from the centre divided by 42. drawLogoBlob multiplies it by size,
     * so the first anchor sits about 28.93/42 ≈ 0.69 of size from the origin.
     */
    public static final float[] BASE_RADII;

    // Off-screen 65x65 raster the logo blob is drawn into before it becomes dots.
    public static final Object MATRIX_LOCK;
    /**
     * 65x65 ARGB raster. Only the alpha byte of each pixel is read back, so the blob's colour
     * never reaches the dots.
     */
    public static final Bitmap MATRIX_BITMAP;
    public static final Canvas MATRIX_CANVAS;
    /**
     * 65*65 = 4225 ints in row-major order with a stride of 65. The classic branch fills only the
     * top-left 27x27 block but indexes with the same stride.
     */
    public static final int[] MATRIX_PIXELS;
    /**
     * Coverage of each cell in the range 0..1, taken from the top byte of each pixel. The cover
     * scene's dot pass and eye-highlight pass both read it.
     */
    public static final float[] MATRIX_ALPHA;
    public static final Path BLOB_PATH;
    public static final Path NOTCH_PATH;
    /**
     * Handed to drawLogoBlob, which sets it to a white fill on every call.
     */
    public static final Paint BLOB_PAINT;
    /**
     * Its colour is reassigned before every dot or dot group, so the value left between calls is
     * just whatever the last draw set.
     */
    public static final Paint DOT_PAINT;
    /**
     * With DST_OUT, drawing the notch on the raster removes blob coverage instead of adding it.
     * Cells inside the hole then fall under the 0.34 dot threshold.
     */
    public static final Paint NOTCH_PAINT;

    /**
     * Index of the 15-second window in which the lock clock text was last formatted. -1 makes the
     * first frame with the clock format the time.
     */
    public static long lastClockSlot;
    /**
     * Last formatted lock-scene time. It is reformatted at most once per 15-second slot.
     */
    public static String clockText;

    // Turntable caches, guarded by TURNTABLE_LOCK.
    public static final Object TURNTABLE_LOCK;
    /**
     * Radius the clips and shine shader were built for. -1 forces a rebuild on the first call,
     * because drawTurntable only draws radii above 4.
     */
    public static float turntableRadius;
    /**
     * Flat disc fill. Its shader is cleared and its colour set each time the cache is rebuilt.
     */
    public static final Paint DISC_PAINT;
    /**
     * Holds a horizontal gradient across the disc diameter. It is rebuilt whenever the radius
     * changes.
     */
    public static final Paint SHINE_PAINT;
    public static final Paint LABEL_BITMAP_PAINT;
    public static final Paint SPINDLE_PAINT;
    public static final Paint SPINDLE_RING_PAINT;
    /**
     * Shared by the groove rings, the two tinted arcs and the outer rim. Stroke width and colour
     * are set right before each of these uses.
     */
    public static final Paint GROOVE_PAINT;
    public static final Paint LABEL_RING_PAINT;
    /**
     * Centre-aligned paint for the lock clock. drawLockScene sets its text size each frame.
     */
    public static final TextPaint CLOCK_PAINT;
    /**
     * Circle of the disc radius around the origin. It is only valid after the canvas is translated
     * to the disc centre.
     */
    public static final Path DISC_CLIP;
    public static final Path LABEL_CLIP;
    /**
     * Scratch rectangle for the shine, the arcs and the label destination. Its contents are only
     * meaningful inside TURNTABLE_LOCK.
     */
    public static final RectF TMP_RECT;
    public static final Rect TMP_SRC_RECT;
    public static final Lazy MONO_PAINT;
    /**
     * Key (density << 4 | shift) of smartPixelPaint. Real keys fall in 16..51, so -1 matches none
     * and the first drawSmartPixels call builds a pattern.
     */
    public static volatile int smartPixelKey;

    static {
        // Runs once at class load. It creates the shared raster, paths and paints and fills ANGLES
        // and BASE_RADII, which every drawLogoBlob call reads.
        LazyFactory logoPathFactory = new LazyFactory(14);
        LOGO_PATH = LazyKt.lazy(logoPathFactory);
        ANGLES = new float[POINT_COUNT];
        BASE_RADII = new float[POINT_COUNT];
        MATRIX_LOCK = new Object();
        // 65x65 matches the 65-cell grid in drawCoverScene and the 65-int row stride passed to
        // getPixels.
        Bitmap matrixBitmap = Bitmap.createBitmap(65, 65, Bitmap.Config.ARGB_8888);
        MATRIX_BITMAP = matrixBitmap;
        MATRIX_CANVAS = new Canvas(MATRIX_BITMAP);
        // 4225 = 65 * 65, one slot per raster pixel.
        MATRIX_PIXELS = new int[4225];
        MATRIX_ALPHA = new float[4225];
        BLOB_PATH = new Path();
        NOTCH_PATH = new Path();
        Paint blobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint.Style fill = Paint.Style.FILL;
        blobPaint.setStyle(fill);
        BLOB_PAINT = blobPaint;
        Paint backdropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backdropPaint.setStyle(fill);
        backdropPaint.setColor(-15987694);
        Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(fill);
        DOT_PAINT = dotPaint;
        Paint notchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        notchPaint.setStyle(fill);
        notchPaint.setColor(Color.BLACK);
        // DST_OUT keeps the destination only outside the drawn shape, so the notch subtracts alpha
        // from the blob already on the raster.
        notchPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        NOTCH_PAINT = notchPaint;
        lastClockSlot = -1L;
        clockText = "00:00";
        TURNTABLE_LOCK = new Object();
        turntableRadius = -1.0F;
        Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        discPaint.setStyle(fill);
        DISC_PAINT = discPaint;
        Paint shinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shinePaint.setStyle(fill);
        SHINE_PAINT = shinePaint;
        new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        LABEL_BITMAP_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint spindlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        spindlePaint.setStyle(fill);
        spindlePaint.setColor(Color.BLACK);
        SPINDLE_PAINT = spindlePaint;
        Paint spindleRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint.Style stroke = Paint.Style.STROKE;
        spindleRingPaint.setStyle(stroke);
        // Faint white stroke used for the ring around the spindle.
        spindleRingPaint.setColor(Color.argb(89, 255, 255, 255));
        SPINDLE_RING_PAINT = spindleRingPaint;
        Paint groovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        groovePaint.setStyle(stroke);
        GROOVE_PAINT = groovePaint;
        Paint labelRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelRingPaint.setStyle(stroke);
        LABEL_RING_PAINT = labelRingPaint;
        TextPaint clockPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        clockPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        clockPaint.setColor(Color.argb(235, 246, 245, 255));
        Paint.Align center = Paint.Align.CENTER;
        clockPaint.setTextAlign(center);
        CLOCK_PAINT = clockPaint;
        Paint monoPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        monoPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        monoPaint.setTextAlign(center);
        monoPaint.setLetterSpacing(0.06F);
        DISC_CLIP = new Path();
        LABEL_CLIP = new Path();
        new RectF();
        TMP_RECT = new RectF();
        TMP_SRC_RECT = new Rect();
        // Converts each anchor to polar form around the logo centre. For the first anchor, dx 28.9
        // and dy -1.3 give an angle of about -0.045 rad and a radius of about 0.69.
        for (int i = 0; i < POINT_COUNT; i++) {
            float dx = LOGO_POINTS[i * 2] - LOGO_CX;
            double dy = LOGO_POINTS[i * 2 + 1] - LOGO_CY;
            double dxD = dx;
            ANGLES[i] = (float) Math.atan2(dy, dxD);
            // Radii are normalised by 42 so the outline fits a unit size.
            BASE_RADII[i] = (float) Math.hypot(dxD, dy) / 42f;
        }
        // 4x7 bitmap glyphs, one row per int (low 4 bits).
        Pair[] glyphs = {
            new Pair('0', new int[]{0x6,0x9,0x9,0x9,0x9,0x9,0x6}),
            new Pair('1', new int[]{0x2,0x6,0x2,0x2,0x2,0x2,0x7}),
            new Pair('2', new int[]{0x6,0x9,0x1,0x2,0x4,0x8,0xF}),
            new Pair('3', new int[]{0xE,0x1,0x2,0x6,0x1,0x9,0x6}),
            new Pair('4', new int[]{0x2,0x6,0xA,0x9,0xF,0x1,0x1}),
            new Pair('5', new int[]{0xF,0x8,0xE,0x1,0x1,0x9,0x6}),
            new Pair('6', new int[]{0x6,0x8,0xE,0x9,0x9,0x9,0x6}),
            new Pair('7', new int[]{0xF,0x1,0x2,0x4,0x4,0x4,0x4}),
            new Pair('8', new int[]{0x6,0x9,0x9,0x6,0x9,0x9,0x6}),
            new Pair('9', new int[]{0x6,0x9,0x9,0x7,0x1,0x2,0xC}),
            new Pair(':', new int[]{0x0,0x2,0x0,0x0,0x0,0x2,0x0}),
            new Pair(' ', new int[]{0x0,0x0,0x0,0x0,0x0,0x0,0x0}),
        };
        MapsKt.mapOf(glyphs);
        LazyFactory monoPaintFactory = new LazyFactory(15);
        MONO_PAINT = LazyKt.lazy(monoPaintFactory);
        // Reset to a value no real key can equal, so the first pattern request always builds a
        // paint.
        smartPixelKey = -1;
    }

    /** Fills the canvas with a tiled 16x16 black pixel mask; {@code frame} shifts the pattern. */
    public static void drawSmartPixels(Canvas canvas, int width, int height, String level, int frame) {
        // "off" draws nothing. Any level other than "light25" or "max75", including unknown
        // strings, falls through to density 2.
        if (Intrinsics.areEqual(level, "off")) {
            return;
        }
        int density;
        if (Intrinsics.areEqual(level, "light25")) {
            density = 1;
        } else if (Intrinsics.areEqual(level, "max75")) {
            density = 3;
        } else {
            density = 2;
        }
        // Only the low two bits of frame are used, so the pattern repeats every four frames. Frame
        // 6 gives shift 2.
        int shift = frame & 3;
        // Packs density above bit 4 and shift below it; density 3 with shift 2 gives 50. A
        // matching key reuses the cached paint without allocating a new 16x16 bitmap.
        int key = density << 4 | shift;
        Paint paint;
        if (smartPixelKey == key) {
            paint = smartPixelPaint;
        } else {
            paint = null;
        }
        if (paint == null) {
            Bitmap pattern = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            // Shift 0..3 steps the offsets through (0,0), (1,0), (1,1), (0,1), moving the mask one
            // pixel per frame in a small square.
            int offsetX = (shift == 1 || shift == 2) ? 1 : 0;
            int offsetY = (shift == 2 || shift == 3) ? 1 : 0;
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    boolean masked;
                    if (density == 1) {
                        // Density 1 blacks one pixel in each 2x2 block, a quarter of the area.
                        // Density 3 blacks three of four. Density 2 is a checkerboard whose parity
                        // flips with the low bit of frame and ignores the x/y offsets.
                        masked = (x + offsetX & 1) == 0 && (y + offsetY & 1) == 0;
                    } else if (density == 3) {
                        masked = (x + offsetX & 1) != 0 || (y + offsetY & 1) != 0;
                    } else {
                        masked = (x + y + (frame & 1) & 1) == 0;
                    }
                    // Unmasked pixels are fully transparent, so the scene underneath shows through
                    // them.
                    pattern.setPixel(x, y, masked ? Color.BLACK : 0);
                }
            }
            paint = new Paint();
            // Antialiasing and bitmap filtering are off so each mask pixel stays a hard-edged
            // square when the tile repeats.
            paint.setAntiAlias(false);
            paint.setFilterBitmap(false);
            Shader.TileMode mode = Shader.TileMode.REPEAT;
            paint.setShader(new BitmapShader(pattern, mode, mode));
            // Stores the key and paint so the next call with the same density and shift skips the
            // rebuild.
            smartPixelKey = key;
            smartPixelPaint = paint;
        }
        // The shader tiles from the canvas origin, so the pattern stays anchored at (0,0) whatever
        // the width and height.
        canvas.drawRect(0.0F, 0.0F, width, height, paint);
    }

    /**
     * Decodes an image file, downsampled by a power of two toward maxSize, and caches one result
     * per slot. The slot is the cover, or the background when background is true. It returns null
     * for a blank path, a path that is not a file, a failed decode or any thrown error.
     */
    public static Bitmap loadCoverBitmap(int maxSize, String absolutePath, boolean background) {
        if (StringsKt.isBlank(absolutePath)) {
            return null;
        }
        File file = new File(absolutePath);
        // Missing files and directories return null without touching the cache, so an earlier
        // cached bitmap stays in place.
        if (!file.isFile()) {
            return null;
        }
        long modified = file.lastModified();
        // A hit needs the same path, the same lastModified and a non-null bitmap. Rewriting the
        // file changes lastModified and forces a fresh decode.
        if (background
                ? Intrinsics.areEqual(cachedBgPath, absolutePath) && cachedBgModified == modified
                && cachedBgBitmap != null
                : Intrinsics.areEqual(cachedCoverPath, absolutePath) && cachedCoverModified == modified
                && cachedCoverBitmap != null) {
            return background ? cachedBgBitmap : cachedCoverBitmap;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Bounds-only decode: it fills outWidth and outHeight without allocating pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(absolutePath, bounds);
            int sampleSize = 1;
            int source = Math.max(bounds.outWidth, bounds.outHeight);
            // Doubles the sample size while the longer side would still exceed twice maxSize. A
            // 2000-pixel side with maxSize 320 goes 1, 2, 4 and stops at 4, since 2000/4 = 500 ≤
            // 640. After a failed bounds decode the sides are -1, so the loop does not run.
            while (source / sampleSize > maxSize * 2) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(absolutePath, options);
            // Only a successful decode updates the cache. A null result returns null and leaves
            // the previous entry as it was.
            if (bitmap != null) {
                if (background) {
                    cachedBgPath = absolutePath;
                    cachedBgModified = modified;
                    cachedBgBitmap = bitmap;
                } else {
                    cachedCoverPath = absolutePath;
                    cachedCoverModified = modified;
                    cachedCoverBitmap = bitmap;
                }
            }
            return bitmap;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Draws the wobbling logo outline centred on the origin, plus a core circle and an
     * optional notch cut out of it. {@code sway} is not used.
     */
    public static void drawLogoBlob(Canvas canvas, float size, float phase, float wobble, float notchOpen,
                                    float sway, float notchCurve, Path path, Path notchPath, Paint paint) {
        // The path is rebuilt from scratch on every call. Each of the 24 anchors contributes the
        // anchor point plus three points toward the next anchor, so the closed outline has 96
        // vertices.
        path.reset();
        int next;
        for (int index = 0; index < 24; index = next) {
            next = index + 1;
            // The last anchor wraps to anchor 0, so the final segments lead back to the starting
            // point.
            int wrapped = next % 24;
            float[] angles = ANGLES;
            float angle = angles[index];
            float[] radii = BASE_RADII;
            float radius = radii[index];
            float nextAngle = angles[wrapped];
            float nextRadius = radii[wrapped];
            float scale;
            // Even anchors swell by up to wobble through a sine. Odd anchors shrink by up to
            // 0.35*wobble through a cosine. A lag of 0.52 rad per index makes the wobble travel
            // around the outline. With wobble 0.085, even scales span 0.915..1.085 and odd ones
            // about 0.970..1.030.
            if (index % 2 == 0) {
                scale = (float) Math.sin(phase * 6.2831855F - index * 0.52F) * wobble + 1.0F;
            } else {
                scale = 1.0F - wobble * 0.35F * (float) Math.cos(phase * 6.2831855F - index * 0.52F);
            }
            float nextScale;
            if (next % 2 == 0) {
                nextScale = (float) Math.sin(6.2831855F * phase - next * 0.52F) * wobble + 1.0F;
            } else {
                nextScale = 1.0F - wobble * 0.35F * (float) Math.cos(6.2831855F * phase - next * 0.52F);
            }
            double angleD = angle;
            // Polar to Cartesian around the origin. size turns the normalised radius into canvas
            // units.
            float x0 = (float) Math.cos(angleD) * size * radius * scale;
            float y0 = (float) Math.sin(angleD) * size * radius * scale;
            double nextAngleD = nextAngle;
            float x1 = (float) Math.cos(nextAngleD) * size * nextRadius * nextScale;
            float y1 = (float) Math.sin(nextAngleD) * size * nextRadius * nextScale;
            for (int step = 0; step < 4; step++) {
                // t takes 0, 0.25, 0.5 and 0.75. The point at t = 1 is the next anchor's own step
                // 0, so no vertex is repeated.
                float t = step / 4.0F;
                float x = (x1 - x0) * t + x0;
                float y = (y1 - y0) * t + y0;
                if (step > 0) {
                    // Interior points get a fixed jitter from a sine of their sequence number, at
                    // most 1.4% of size, plus a small skew. Anchor points themselves stay
                    // unshifted. The y update uses the x value that was already shifted.
                    float jitter = (float) Math.sin((index * 4 + step) * 3.7F + 2.0F) * size * 0.014F;
                    x += -y * 0.02F + jitter;
                    y += 0.02F * x - jitter * 0.7F;
                }
                // Only the very first vertex starts the contour; every other vertex is a lineTo.
                if (index == 0 && step == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
        }
        path.close();
        paint.setStyle(Paint.Style.FILL);
        // Callers here read only alpha from the raster, so coverage matters and the white colour
        // does not.
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);
        float coreY = 0.012F * size;
        // A filled core circle of radius 0.405*size, centred slightly below the origin, covers the
        // middle whatever the outline's wobble.
        canvas.drawCircle(0.0F, coreY, 0.405F * size, paint);
        // At 0.06 or below, no notch is cut. The cover scene passes its blink value, 1 or 0.08, so
        // the notch is always cut there but flattens during a blink.
        if (notchOpen > 0.06F) {
            float leftX = -0.335F * size;
            float cornerY = 0.06F * size;
            float restY = 0.036F * size;
            notchPath.reset();
            notchPath.moveTo(leftX, cornerY);
            // Two quadratic curves bound a lens from the left corner to the right end at core
            // height. With size 27.8, notchCurve 1.22 and notchOpen 1, the control points sit near
            // y = -13.4 and -2.3. At notchOpen 0.08 they are near -0.15 and -0.32, leaving a
            // sliver.
            notchPath.quadTo(0.0F, (-0.395F * notchCurve * size - restY) * notchOpen + restY, 0.335F * size, coreY);
            notchPath.quadTo(0.0F, (0.65F * notchOpen + 0.35F) * ((2.0F - notchCurve) * -0.105F * size - restY) + restY,
                    leftX, cornerY);
            notchPath.close();
            // Drawn with NOTCH_PAINT rather than the caller's paint, so this step removes coverage
            // from what was just filled.
            canvas.drawPath(notchPath, NOTCH_PAINT);
        }
    }

    /** Draws the logo in one of its variants ("vinyl", "pulse", "prism", otherwise rippling rings). */
    public static void drawLogoVariant(Canvas canvas, float cx, float cy, float size, String variant, int color,
                                       boolean animate, double time) {
        // A switch on a null variant throws NullPointerException. Any unlisted name falls through
        // to the ring drawing after the switch.
        switch (variant) {
            case "vinyl":
                // "vinyl" draws a turntable with no label bitmap at 0.49*size radius, turning 36
                // degrees per time unit in the negative direction when animating. At time 0.25
                // that is -9 degrees. If size is 8.16 or less the radius is 4 or less and nothing
                // is drawn.
                drawTurntable(canvas, cx, cy, size * 0.49F, color, null,
                        -(animate ? (float) (36.0 * time % 360.0) : 0.0F));
                return;
            case "pulse": {
                // The logo is raised by 7% of size and drawn at 78% so the three dots fit below it
                // at 0.4*size under the centre.
                Path path = scaledLogoPath(cx, cy - 0.07F * size, 0.78F * size);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(color);
                Paint.Style fill = Paint.Style.FILL;
                paint.setStyle(fill);
                canvas.drawPath(path, paint);
                // The dot radius follows size but is bounded to 1.6..3 through coerceIn, and
                // dots sit 3.6 radii apart.
                float dotRadius = RangesKt.coerceIn(0.024F * size, 1.6F, 3.0F);
                float spacing = 3.6F * dotRadius;
                float dotY = size * 0.4F + cy;
                Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                dotPaint.setStyle(fill);
                for (int dot = 0; dot < 3; dot++) {
                    float level;
                    if (animate) {
                        // Animated levels map a sine into 0.45..1.0, offset by 1.1 rad per dot and
                        // cycling 1.5 times per time unit. At time 0.25 the first dot gets
                        // (sin(2.356)*0.5+0.5)*0.55+0.45 ≈ 0.92. Static levels brighten only the
                        // middle dot.
                        level = (float) ((Math.sin(dot * 1.1 + 1.5 * time * 2.0 * 3.141592653589793) * 0.5 + 0.5)
                                * 0.55 + 0.45);
                    } else {
                        level = dot == 1 ? 0.65F : 0.32F;
                    }
                    // The middle dot uses the logo colour and the outer two are white. Alpha is
                    // level*255 rounded, so a static outer dot at 0.32 gets about 82.
                    dotPaint.setColor(withAlpha(dot == 1 ? color : Color.WHITE,
                            RangesKt.coerceIn(MathKt.roundToInt(level * 255.0F), 0, 255)));
                    // (dot - 1) places the dots at -spacing, 0 and +spacing from cx.
                    canvas.drawCircle((dot - 1) * spacing + cx, dotY, dotRadius, dotPaint);
                }
                return;
            }
            case "prism": {
                Path path = scaledLogoPath(cx, cy, size);
                // The gradient axis turns 0.24 revolutions per time unit; at time 0.2 the angle is
                // about 0.30 rad.
                double angle = 0.24 * time * 2.0 * 3.141592653589793;
                double cos = Math.cos(angle);
                double sizeD = size;
                float dx = (float) (cos * sizeD * 0.45);
                float dy = (float) (Math.sin(angle) * sizeD * 0.45);
                // The light stop blends each channel 35% toward white as 0.65*c + 89.25
                // (0.35*255), so a channel of 200 becomes about 219. Math.min keeps the result at
                // most 255.
                int light = Color.rgb(Math.min(255, MathKt.roundToInt(Color.red(color) * 0.65F + 89.25F)),
                        Math.min(255, MathKt.roundToInt(Color.green(color) * 0.65F + 89.25F)),
                        Math.min(255, MathKt.roundToInt(Color.blue(color) * 0.65F + 89.25F)));
                int[] colors = {withAlpha(Color.WHITE, 242), color, light};
                float[] stops = {0.0F, 0.52F, 1.0F};
                // The endpoints lie ±0.45*size from the centre along that axis. CLAMP holds the
                // end colours beyond them, so shape parts past 0.45*size take the white or light
                // colour.
                LinearGradient gradient = new LinearGradient(cx - dx, cy - dy, cx + dx, dy + cy, colors, stops,
                        Shader.TileMode.CLAMP);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(gradient);
                canvas.drawPath(path, paint);
                return;
            }
            default:
                break;
        }
        // Default variant: three outlines of the logo grow from 0.56*size to 1.72 times that while
        // fading, then a solid logo is drawn at the base size over them.
        float baseSize = 0.56F * size;
        Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(RangesKt.coerceIn(size * 0.008F, 0.9F, 1.6F));
        ringPaint.setStrokeJoin(Paint.Join.ROUND);
        // Animated rings complete one cycle every 4.2 time units, each ring leading the previous
        // by a third. Static rings sit at progress 0.25, 0.5 and 0.75.
        float offset = animate ? (float) (time / 4.2 % 1.0) : 0.25F;
        for (int ring = 0; ring < 3; ring++) {
            float progress;
            if (animate) {
                progress = (ring / 3.0F + offset) % 1.0F;
            } else {
                progress = (ring + 1) / 4.0F;
            }
            // Progress 0.5 gives a ring 1.36 times the base size with static alpha 0.5*0.38*255 ≈
            // 48.
            float grow = 0.72F * progress + 1.0F;
            int alpha = RangesKt.coerceIn(MathKt.roundToInt((1.0F - progress) * (animate ? 0.55F : 0.38F) * 255.0F),
                    0, 255);
            // Rings whose alpha is 2 or less are skipped. For animated rings that happens once
            // progress passes about 0.98.
            if (alpha > 2) {
                ringPaint.setColor(withAlpha(color, alpha));
                canvas.drawPath(scaledLogoPath(cx, cy, grow * baseSize), ringPaint);
            }
        }
        Path path = scaledLogoPath(cx, cy, baseSize);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws a faint round-capped track from left to right at y, a tinted fill up to progress and a
     * knob. Tracks 8 pixels wide or narrower draw nothing.
     */
    public static void drawProgressBar(Canvas canvas, float left, float right, float y, float progress,
                                       int tint, float heightPx) {
        float trackWidth = right - left;
        if (trackWidth <= 8f) {
            return;
        }
        // Progress is bounded to 0..1 first, so progress 0.25 on a track from 100 to 300 ends the
        // fill at 150.
        float filledX = RangesKt.coerceIn(progress, 0f, 1f) * trackWidth + left;
        float stroke = Math.max(1.4f, 0.58f * heightPx);
        Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(withAlpha(Color.WHITE, 28));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(left, y, right, y, trackPaint);

        // The fill is skipped when it would be half a pixel or shorter, leaving just the track and
        // knob.
        if (filledX > 0.5f + left) {
            Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(withAlpha(tint, 230));
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(stroke);
            fillPaint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawLine(left, y, filledX, y, fillPaint);
        }

        // The knob radius is at least 2.2 and at least 1.45 times the stroke.
        float knobRadius = Math.max(2.2f, stroke * 1.45f);
        Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(tint);
        knobPaint.setStyle(Paint.Style.FILL);
        float knobMin = left + knobRadius;
        // Keeps the knob wholly inside the track ends. On a track narrower than two knob radii,
        // the max() collapses both bounds to left + knobRadius instead of inverting them.
        float knobX = RangesKt.coerceIn(filledX, knobMin, Math.max(knobMin, right - knobRadius));
        canvas.drawCircle(knobX, y, knobRadius, knobPaint);
    }

    /**
     * Draws a bitmap centre-cropped to the aspect ratio of bounds and masked to a rounded
     * rectangle. The mask becomes an oval once radius reaches about half the shorter side.
     */
    public static void drawCroppedBitmap(Canvas canvas, Bitmap bitmap, RectF bounds, float radius) {
        // An off-screen layer holds the mask, so SRC_IN below keeps bitmap pixels only where the
        // mask is, without touching what is already on the canvas outside.
        int layer = canvas.saveLayer(bounds, null);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setStyle(Paint.Style.FILL);
        // A radius of 49% or more of the shorter side switches to an oval; the profile avatar
        // passes half its side and is always drawn as an oval.
        if (radius >= Math.min(bounds.width(), bounds.height()) * 0.49f) {
            canvas.drawOval(bounds, maskPaint);
        } else {
            canvas.drawRoundRect(bounds, radius, radius, maskPaint);
        }

        // The max(1, ...) guards keep a zero-height bitmap or bounds from dividing by zero.
        float bitmapAspect = (float) bitmap.getWidth() / Math.max(1, bitmap.getHeight());
        float targetAspect = bounds.width() / Math.max(1f, bounds.height());
        Rect src;
        // A bitmap wider than the target loses equal strips on the left and right. A 400x200
        // bitmap into square bounds uses source x 100..300.
        if (bitmapAspect > targetAspect) {
            int cropWidth = MathKt.roundToInt(bitmap.getHeight() * targetAspect);
            int offsetX = (bitmap.getWidth() - cropWidth) / 2;
            src = new Rect(offsetX, 0, cropWidth + offsetX, bitmap.getHeight());
        } else {
            // Otherwise the top and bottom are cropped; a 200x400 bitmap into square bounds keeps
            // rows 100..300.
            int cropHeight = MathKt.roundToInt(bitmap.getWidth() / targetAspect);
            int offsetY = (bitmap.getHeight() - cropHeight) / 2;
            src = new Rect(0, offsetY, bitmap.getWidth(), cropHeight + offsetY);
        }

        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, bounds, bitmapPaint);
        // Restoring to the saved count composites the masked layer onto the canvas and pops it.
        canvas.restoreToCount(layer);
    }

    /**
     * Draws a single line shortened with a trailing ellipsis to fit maxWidth. Blank text, or
     * maxWidth of 8 or less, draws nothing.
     */
    public static void drawEllipsizedText(Canvas canvas, String text, float x, float y, float maxWidth,
                                          Typeface typeface, float textSize, boolean semiBold, int color,
                                          boolean center) {
        if (StringsKt.isBlank(text) || maxWidth <= 8f) {
            return;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // semiBold requests the BOLD style of the given family.
        paint.setTypeface(Typeface.create(typeface, semiBold ? Typeface.BOLD : Typeface.NORMAL));
        paint.setTextSize(textSize);
        paint.setColor(color);
        // With center true, x is the middle of the line; otherwise x is its left edge. y is the
        // baseline in both cases.
        paint.setTextAlign(center ? Paint.Align.CENTER : Paint.Align.LEFT);
        // Ellipsizing measures with the configured paint, so typeface and size must be set before
        // this call or the cut point would be wrong.
        String ellipsized = TextUtils.ellipsize(text, paint, maxWidth,
                TextUtils.TruncateAt.END).toString();
        canvas.drawText(ellipsized, x, y, paint);
    }

    /** Draws a media control glyph ("like", "next", "play", "prev", "pause") centred on (cx, cy). */
    public static void drawControlIcon(Canvas canvas, String type, float cx, float cy, float size, int color,
                                       boolean filled) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // A switch on a null type throws NullPointerException; any unlisted name draws nothing.
        switch (type) {
            case "like": {
                Path path = new Path();
                float bottomY = 0.56F * size + cy;
                path.moveTo(cx, bottomY);
                float outerX = 0.88F * size;
                float lobeY = 0.04F * size + cy;
                float innerX = size * 0.72F;
                float topY = cy - 0.66F * size;
                // Two mirrored cubic curves run from the bottom point at 0.56*size below centre up
                // to a dip at 0.22*size above it, giving a symmetric heart.
                path.cubicTo(cx - outerX, lobeY, cx - innerX, topY, cx, cy - 0.22F * size);
                path.cubicTo(cx + innerX, topY, cx + outerX, lobeY, cx, bottomY);
                path.close();
                // filled draws the solid shape. Otherwise the outline is stroked with round joins
                // and a width of at least 1.6.
                if (filled) {
                    canvas.drawPath(path, paint);
                    return;
                }
                Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
                outline.setColor(color);
                outline.setStyle(Paint.Style.STROKE);
                outline.setStrokeWidth(Math.max(1.6F, 0.16F * size));
                outline.setStrokeJoin(Paint.Join.ROUND);
                canvas.drawPath(path, outline);
                return;
            }
            case "next": {
                // A bar ending at 0.56*size right of centre, plus a triangle with its base at cx -
                // 0.54*size pointing right to a tip at cx + 0.28*size. Bar and triangle share the
                // same top and bottom.
                float barWidth = Math.max(2.0F, 0.18F * size);
                float barRight = 0.56F * size + cx;
                float halfHeight = 0.52F * size;
                float top = cy - halfHeight;
                float bottom = halfHeight + cy;
                RectF bar = new RectF(barRight - barWidth, top, barRight, bottom);
                float corner = barWidth / 2.0F;
                canvas.drawRoundRect(bar, corner, corner, paint);
                Path path = new Path();
                path.moveTo(0.28F * size + cx, cy);
                float baseX = cx - size * 0.54F;
                path.lineTo(baseX, top);
                path.lineTo(baseX, bottom);
                path.close();
                canvas.drawPath(path, paint);
                return;
            }
            case "play": {
                Path path = new Path();
                // A right-pointing triangle whose tip lies further right of cx (0.58*size) than
                // its base lies left (0.36*size).
                float leftX = cx - 0.36F * size;
                float halfHeight = 0.56F * size;
                path.moveTo(leftX, cy - halfHeight);
                path.lineTo(0.58F * size + cx, cy);
                path.lineTo(leftX, cy + halfHeight);
                path.close();
                canvas.drawPath(path, paint);
                return;
            }
            case "prev": {
                // Mirror image of "next": the bar is at the left edge and the triangle points
                // left.
                float barWidth = Math.max(2.0F, 0.18F * size);
                float barLeft = cx - 0.56F * size;
                float halfHeight = 0.52F * size;
                float top = cy - halfHeight;
                float bottom = halfHeight + cy;
                RectF bar = new RectF(barLeft, top, barLeft + barWidth, bottom);
                float corner = barWidth / 2.0F;
                canvas.drawRoundRect(bar, corner, corner, paint);
                Path path = new Path();
                path.moveTo(cx - 0.28F * size, cy);
                float baseX = size * 0.54F + cx;
                path.lineTo(baseX, top);
                path.lineTo(baseX, bottom);
                path.close();
                canvas.drawPath(path, paint);
                return;
            }
            case "pause": {
                // Two bars of width max(2.4, 0.28*size), each placed 0.22*size from cx, so the gap
                // between them is 0.44*size.
                float barWidth = Math.max(2.4F, 0.28F * size);
                float gap = 0.22F * size;
                float leftBarRight = cx - gap;
                float halfHeight = 0.54F * size;
                float top = cy - halfHeight;
                float bottom = cy + halfHeight;
                RectF leftBar = new RectF(leftBarRight - barWidth, top, leftBarRight, bottom);
                float corner = barWidth / 2.0F;
                canvas.drawRoundRect(leftBar, corner, corner, paint);
                float rightBarLeft = cx + gap;
                canvas.drawRoundRect(new RectF(rightBarLeft, top, barWidth + rightBarLeft, bottom), corner, corner,
                        paint);
                return;
            }
            default:
                break;
        }
    }

    /** Draws a vinyl record centred on (cx, cy), rotated by {@code rotation} degrees, with an optional label bitmap. */
    public static void drawTurntable(Canvas canvas, float cx, float cy, float radius, int tint, Bitmap label,
                                     float rotation) {
        // Alpha values for the groove rings, stored in Pair objects and read back as Number.
        Integer midAlpha = 11;
        Integer brightAlpha = 15;
        // Radii of 4 or less draw nothing and leave the cached clips and shader untouched.
        if (radius <= 4.0F) {
            return;
        }
        synchronized (TURNTABLE_LOCK) {
            // Rebuild the radius/tint dependent shaders and clips only when they change.
            if (Math.abs(turntableRadius - radius) > 0.25F || turntableTint != tint) {
                turntableRadius = radius;
                turntableTint = tint;
                Paint discPaint = DISC_PAINT;
                discPaint.setShader(null);
                discPaint.setColor(-16382455);
                // A thin band: transparent except for a faint white peak across the middle
                // 43%..57% of the diameter. It is drawn below as a square rotated by -35.5
                // degrees.
                SHINE_PAINT.setShader(new LinearGradient(-radius, 0.0F, radius, 0.0F,
                        new int[]{0, 0, Color.argb(14, 255, 255, 255), 0, 0},
                        new float[]{0.0F, 0.43F, 0.5F, 0.57F, 1.0F}, Shader.TileMode.CLAMP));
                Path discClip = DISC_CLIP;
                discClip.reset();
                Path.Direction direction = Path.Direction.CW;
                discClip.addCircle(0.0F, 0.0F, radius, direction);
                Path labelClip = LABEL_CLIP;
                labelClip.reset();
                labelClip.addCircle(0.0F, 0.0F, radius * 0.45F, direction);
            }
            // 45% of the disc, the same fraction LABEL_CLIP was built with.
            float labelRadius = radius * 0.45F;
            // Every save here has a matching restore below. The outermost save plus translate
            // makes all drawing relative to the disc centre.
            canvas.save();
            canvas.translate(cx, cy);
            canvas.drawCircle(0.0F, 0.0F, radius, DISC_PAINT);
            canvas.save();
            // The disc clip keeps the rotated shine square from spilling past the disc edge.
            canvas.clipPath(DISC_CLIP);
            canvas.save();
            canvas.rotate(-35.5F);
            RectF shineRect = TMP_RECT;
            float negRadius = -radius;
            shineRect.set(negRadius, negRadius, radius, radius);
            canvas.drawRect(shineRect, SHINE_PAINT);
            canvas.restore();
            Paint groovePaint = GROOVE_PAINT;
            // thinStroke is reused below for the spindle ring width.
            float thinStroke = radius * 0.0045F;
            groovePaint.setStrokeWidth(Math.max(0.85F, thinStroke));
            // Groove rings: (radius fraction, alpha).
            Pair[] grooves = new Pair[5];
            // Five fixed rings from 92% down to 56% of the radius. They are drawn before the
            // rotation, so they look the same at every angle.
            grooves[0] = new Pair(0.92F, brightAlpha);
            grooves[1] = new Pair(0.83F, midAlpha);
            grooves[2] = new Pair(0.74F, brightAlpha);
            grooves[3] = new Pair(0.65F, midAlpha);
            Integer innerAlpha = 18;
            grooves[4] = new Pair(0.56F, innerAlpha);
            for (int g = 0; g < 5; g++) {
                Pair groove = grooves[g];
                Paint paint = GROOVE_PAINT;
                paint.setColor(Color.argb(((Number) groove.getSecond()).intValue(), 255, 255, 255));
                canvas.drawCircle(0.0F, 0.0F, ((Number) groove.getFirst()).floatValue() * radius, paint);
            }
            canvas.save();
            // Only the two tinted arcs and the label rotate. The arcs cover -22..22 and 158..202
            // degrees, on opposite sides of the disc.
            canvas.rotate(rotation);
            Paint arcPaint = GROOVE_PAINT;
            arcPaint.setStrokeWidth(Math.max(1.1F, 0.006F * radius));
            arcPaint.setColor(withAlpha(tint, 88));
            float arcRadius = 0.83F * radius;
            RectF arcRect = TMP_RECT;
            float negArc = -arcRadius;
            arcRect.set(negArc, negArc, arcRadius, arcRadius);
            canvas.drawArc(arcRect, -22.0F, 44.0F, false, arcPaint);
            canvas.drawArc(arcRect, 158.0F, 44.0F, false, arcPaint);
            // A null label, or one with zero width or height, uses the drawn logo label instead.
            if (label != null && label.getWidth() > 0 && label.getHeight() > 0) {
                canvas.save();
                canvas.clipPath(LABEL_CLIP);
                int width = label.getWidth();
                int height = label.getHeight();
                // Centre square crop: a 300x200 label uses source x 50..250, and a 200x300 label
                // uses rows 50..250.
                if (width > height) {
                    int offset = (width - height) / 2;
                    TMP_SRC_RECT.set(offset, 0, offset + height, height);
                } else {
                    int offset = (height - width) / 2;
                    TMP_SRC_RECT.set(0, offset, width, offset + width);
                }
                float negLabel = -labelRadius;
                // TMP_RECT, still named arcRect here, is reused as the label destination, sized to
                // the label circle.
                arcRect.set(negLabel, negLabel, labelRadius, labelRadius);
                canvas.drawBitmap(label, TMP_SRC_RECT, arcRect, LABEL_BITMAP_PAINT);
                canvas.restore();
            } else {
                // Without a usable cover, a dark label disc carries the logo at 1.15 times the
                // label radius, tinted at alpha 220.
                Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                labelPaint.setColor(-15856364);
                Paint.Style fill = Paint.Style.FILL;
                labelPaint.setStyle(fill);
                canvas.drawCircle(0.0F, 0.0F, labelRadius, labelPaint);
                Path logo = scaledLogoPath(0.0F, 0.0F, 1.15F * labelRadius);
                Paint logoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                logoPaint.setColor(withAlpha(tint, 220));
                logoPaint.setStyle(fill);
                canvas.drawPath(logo, logoPaint);
            }
            // Pops the rotation. The label ring and spindle below are still clipped to the disc.
            canvas.restore();
            Paint labelRing = LABEL_RING_PAINT;
            float ringStroke = 0.005F * radius;
            labelRing.setStrokeWidth(Math.max(0.9F, ringStroke));
            labelRing.setColor(Color.argb(30, 255, 255, 255));
            canvas.drawCircle(0.0F, 0.0F, labelRadius, labelRing);
            float spindleRadius = 0.048F * radius;
            canvas.drawCircle(0.0F, 0.0F, spindleRadius, SPINDLE_PAINT);
            Paint spindleRing = SPINDLE_RING_PAINT;
            spindleRing.setStrokeWidth(Math.max(0.8F, thinStroke));
            canvas.drawCircle(0.0F, 0.0F, spindleRadius, spindleRing);
            // Pops the disc clip. The rim stroke below straddles the disc edge, and the clip would
            // otherwise cut off its outer half.
            canvas.restore();
            // GROOVE_PAINT again, now for the faint rim circle at the full radius.
            arcPaint.setStrokeWidth(Math.max(1.0F, ringStroke));
            arcPaint.setColor(Color.argb(28, 255, 255, 255));
            canvas.drawCircle(0.0F, 0.0F, radius, arcPaint);
            // Pops the translation, returning the canvas matrix to the caller's state.
            canvas.restore();
        }
    }

    /**
     * Formats seconds as m:ss; negative input shows as 0:00. Minutes do not roll over into hours,
     * so 3725 becomes 62:05. Locale.US keeps ASCII digits whatever the device locale.
     */
    public static String formatDuration(int seconds) {
        int safe = Math.max(0, seconds);
        return String.format(Locale.US, "%d:%02d", safe / 60, safe % 60);
    }

    /**
     * Reads the persisted JSON state. A missing string, or one that fails to parse or build,
     * yields a default AodState.
     */
    public static AodState loadState(Context context) {
        String persisted = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(STATE_KEY, null);
        if (persisted == null) {
            return new AodState();
        }
        try {
            JSONObject json = new JSONObject(persisted);
            return new AodState(
                    Objects.requireNonNull(json.optString("mode", "dotMatrix")),
                    Objects.requireNonNull(json.optString("logoVariant", "classic")),
                    Objects.requireNonNull(json.optString("tint", "theme")),
                    Objects.requireNonNull(json.optString("smartPixels", "balanced50")),
                    (int) json.optLong("accentColor", 4291542783L),
                    json.optBoolean("showClock", true),
                    json.optBoolean("showLyrics", true),
                    json.optBoolean("showControls", false),
                    json.optBoolean("vinylCoverInTrack", false),
                    RangesKt.coerceIn((float) json.optDouble("brightness", 0.12), 0.05f, 0.25f),
                    Objects.requireNonNull(json.optString("iconStyle", "d")),
                    Objects.requireNonNull(json.optString("iconColor", "violet")),
                    json.optBoolean("playing", false),
                    Objects.requireNonNull(json.optString("title", "")),
                    Objects.requireNonNull(json.optString("artist", "")),
                    json.optInt("durationSec", 0),
                    json.optInt("positionSec", 0),
                    json.optLong("positionUpdatedAtMs", 0L),
                    json.optBoolean("liked", false),
                    Objects.requireNonNull(json.optString("lyricLine1", "")),
                    Objects.requireNonNull(json.optString("lyricLine2", "")),
                    Objects.requireNonNull(json.optString("displayName", "Poly Music")),
                    Objects.requireNonNull(json.optString("username", "")),
                    Objects.requireNonNull(json.optString("statusBadge", "")),
                    json.optBoolean("tester", false),
                    json.optInt("streak", 0),
                    Objects.requireNonNull(json.optString("hours", "0")),
                    Objects.requireNonNull(json.optString("coverPath",
                            new File(context.getFilesDir(), "aod_cover.png").getAbsolutePath())),
                    Objects.requireNonNull(json.optString("avatarPath",
                            new File(context.getFilesDir(), "aod_avatar.png").getAbsolutePath())),
                    Objects.requireNonNull(json.optString("lang", "ru"))
            );
        } catch (Throwable ignored) {
            // Any failure while reading or building discards every stored field and returns the
            // defaults.
            return new AodState();
        }
    }

    /**
     * Cover scene: the logo blob is rasterised into a 65x65 grid every frame and drawn as
     * dots, with an eye highlight, followed by the title and artist lines.
     */
    public static TouchRegions drawCoverScene(Canvas canvas, int width, int height, AodState state,
                                              ScaleFunction sz, Typeface typeface, int tint,
                                              float wallpaperDx, float wallpaperDy) {
        // The cover animation advances spinPhase only while playing. When paused, the blob keeps
        // its last pose.
        long now = SystemClock.elapsedRealtimeNanos();
        if (state.playing) {
            long last = lastSpinNanos;
            float dt;
            long elapsed;
            // A gap over 0.25 s, from the first frame or after a pause, is replaced by 0.033 s so
            // the pose does not jump. Normal gaps are bounded to 0.001..0.08 s.
            if (last != 0L && (elapsed = now - last) <= 250000000L) {
                dt = RangesKt.coerceIn(elapsed * 1e-09F, 0.001F, 0.08F);
            } else {
                dt = 0.033F;
            }
            lastSpinNanos = now;
            // Wrapping at 86400 keeps the phase bounded. At the wrap the sine-driven motions jump
            // once, because their periods do not divide 86400.
            spinPhase = (spinPhase + dt) % 86400.0F;
        } else {
            lastSpinNanos = 0L;
        }
        float phase = spinPhase;
        float widthF = width;
        // The cover side is 44% of the width but no more than sz(164). It is then raised to
        // sz(116) if smaller, so the minimum wins on narrow screens.
        float coverSize = Math.min(0.44F * widthF, sz.invoke(164.0F));
        float minCover = sz.invoke(116.0F);
        if (coverSize < minCover) {
            coverSize = minCover;
        }

        float centerX = widthF * 0.5F + wallpaperDx;
        float halfCover = coverSize * 0.5F;
        float coverLeft = centerX - halfCover;
        float coverTop = height * 0.46F + wallpaperDy - halfCover;
        // Each of the 65 cells spans coverSize/65 on screen; a 130-pixel cover gives 2-pixel
        // cells.
        float cell = coverSize / 65.0F;
        synchronized (MATRIX_LOCK) {
            // Short blink every 6.8 seconds while playing.
            float blink;
            // Blinks during the last 0.28 s of every 6.8 s of phase, and only while playing. The
            // blink value doubles as notchOpen, flattening the cut-out.
            if (!state.playing || !(phase % 6.8F > 6.52F)) {
                blink = 1.0F;
            } else {
                blink = 0.08F;
            }
            float sway = (float) Math.sin(0.85F * phase);
            // A slow rocking of up to 0.042 rad (about 2.4 degrees) while playing and 0.018 rad
            // while paused. The same angle is used for the eye position below.
            float tilt = (float) Math.sin(phase * 0.45F) * (state.playing ? 0.042F : 0.018F);
            Bitmap matrix = MATRIX_BITMAP;
            // Cleared to transparent every frame, so only the current blob's coverage is read
            // back.
            matrix.eraseColor(0);
            Canvas matrixCanvas = MATRIX_CANVAS;
            matrixCanvas.save();
            // Puts the origin at the raster centre, since drawLogoBlob draws around (0, 0).
            matrixCanvas.translate(32.5F, 32.5F);
            double tiltRad = tilt;
            matrixCanvas.rotate((float) Math.toDegrees(tiltRad));
            float blobPhase = phase * 0.12F;
            // The blob phase runs at 0.12 of spinPhase, so one wobble cycle takes about 8.3 s. The
            // wobble depth is 0.085 playing and 0.035 paused.
            drawLogoBlob(matrixCanvas, 27.8F, blobPhase, state.playing ? 0.085F : 0.035F, blink, sway, 1.22F,
                    BLOB_PATH, NOTCH_PATH, BLOB_PAINT);
            matrixCanvas.restore();
            matrix.getPixels(MATRIX_PIXELS, 0, 65, 0, 0, 65, 65);
            for (int px = 0; px < 4225; px++) {
                // The unsigned shift isolates the alpha byte: 0xFF gives 1.0 and 0x80 about 0.50.
                MATRIX_ALPHA[px] = (MATRIX_PIXELS[px] >>> 24) / 255.0F;
            }
            for (int row = 0; row < 65; row++) {
                int rowStart = row * 65;
                float dotY = (row + 0.5F) * cell + coverTop;
                for (int col = 0; col < 65; col++) {
                    float alpha = MATRIX_ALPHA[rowStart + col];
                    // Cells above 0.34 coverage become dots, with level = min(1, 1.22*alpha)
                    // driving both alpha and size. A full cell gets alpha 255 and radius 0.39
                    // cell; a cell at 0.4 gets level 0.488, alpha about 196 and radius about 0.33
                    // cell.
                    if (alpha > 0.34F) {
                        float level = Math.min(1.0F, alpha * 1.22F);
                        int dotAlpha = RangesKt.coerceIn(MathKt.roundToInt((level * 0.45F + 0.55F) * 255.0F), 0, 255);
                        Paint dotPaint = DOT_PAINT;
                        dotPaint.setColor(withAlpha(tint, dotAlpha));
                        canvas.drawCircle((col + 0.5F) * cell + coverLeft, dotY, (0.11F * level + 0.28F) * cell,
                                dotPaint);
                    }
                }
            }
            // The eye highlight is skipped during a blink, when blink is 0.08.
            if (blink > 0.5F) {
                // Eye highlight: white dots inside a small circle, only where the blob is cut out.
                float eyeX = sway * 2.4F + 1.1F;
                float cos = (float) Math.cos(tiltRad);
                float sin = (float) Math.sin(tiltRad);
                float eyeCx = eyeX * cos - sin * -2.8F + 32.5F;
                float eyeCy = cos * -2.8F + eyeX * sin + 32.5F;
                DOT_PAINT.setColor(withAlpha(Color.WHITE, 245));
                // Rows and columns run 2..62, so the row-above and row-below reads stay inside the
                // 65-row raster.
                for (int row = 2; row < 63; row++) {
                    float rowCenter = row + 0.5F;
                    float dotY = rowCenter * cell + coverTop;
                    for (int col = 2; col < 63; col++) {
                        float colCenter = col + 0.5F;
                        // A cell qualifies within 1.65 cells of the eye centre when it is nearly
                        // empty (under 0.14) and both vertical neighbours are under 0.5. White
                        // dots therefore land only inside the notch hole.
                        if ((float) Math.hypot(colCenter - eyeCx, rowCenter - eyeCy) <= 1.65F) {
                            float[] alphas = MATRIX_ALPHA;
                            float here = alphas[row * 65 + col];
                            float above = alphas[(row - 1) * 65 + col];
                            float below = alphas[(row + 1) * 65 + col];
                            if (here < 0.14F && above < 0.5F && below < 0.5F) {
                                canvas.drawCircle(colCenter * cell + coverLeft, dotY, 0.39F * cell, DOT_PAINT);
                            }
                        }
                    }
                }
            }
        }

        // The text width is the width minus sz(48), capped at sz(320), then raised to sz(180) if
        // smaller.
        float infoWidth = Math.min(widthF - sz.invoke(48.0F),
                sz.invoke(320.0F));
        float minInfo = sz.invoke(180.0F);
        if (infoWidth < minInfo) {
            infoWidth = minInfo;
        }
        float coverBottom = coverTop + coverSize;
        // The title baseline sits sz(34) below the cover. The artist line, sz(20) lower, appears
        // only under a non-blank title.
        float labelY = sz.invoke(34.0F) + coverBottom;
        if (!StringsKt.isBlank(state.title)) {
            drawEllipsizedText(canvas, state.title, centerX, labelY,
                    infoWidth, typeface, sz.invoke(15.0F), false,
                    withAlpha(Color.WHITE, 220), true);
            if (!StringsKt.isBlank(state.artist)) {
                drawEllipsizedText(canvas, state.artist, centerX, labelY + sz.invoke(20.0F),
                        infoWidth, typeface, sz.invoke(12.5F), false,
                        withAlpha(Color.WHITE, 98), true);
            }
        } else {
            // With no title, a fixed app-name label is shown smaller and dimmer in the title's
            // place.
            drawEllipsizedText(canvas, "Poly Music", centerX, labelY,
                    infoWidth, typeface, sz.invoke(13.5F), false,
                    withAlpha(Color.WHITE, 112), true);
        }

        // Returns a TouchRegions with null button regions, as this scene draws no buttons.
        return new TouchRegions(null, null, null, 15);
    }

    /** Renders the classic scene (hero block, optional clock and controls row) into a new bitmap. */
    public static Bitmap renderClassicScene(Context context, int width, int height) {
        // Width is bounded to 280..640 and height to 160..380. Both then shrink together if the
        // area exceeds 156800, which is 560*280.
        int bitmapWidth = RangesKt.coerceIn(width, 280, 640);
        int bitmapHeight = RangesKt.coerceIn(height, 160, 380);
        int area = bitmapWidth * bitmapHeight;
        if (area > 156800) {
            // Scaling both sides by sqrt(limit/area) keeps the aspect ratio and brings the area to
            // the limit. 640x380 (243200) scales by about 0.803 to roughly 514x305. The 240 and
            // 140 floors apply after rounding.
            double shrink = Math.sqrt(156800.0 / area);
            bitmapWidth = Math.max(240, MathKt.roundToInt(bitmapWidth * shrink));
            bitmapHeight = Math.max(140, MathKt.roundToInt(bitmapHeight * shrink));
        }
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Preferences are reread on every call, while loadTypeface returns its cached face after
        // the first.
        AodState state = loadState(context);
        Typeface typeface = loadTypeface(context);
        int accent = state.accentColor;
        float w = bitmapWidth;
        float h = bitmapHeight;
        // scale maps the 560x280 design size onto the bitmap using the tighter axis; at 514x305 it
        // is about 0.918.
        float scale = Math.min(w / 560.0F, h / 280.0F);
        // The frame is inset by 1.5 pixels so the final outline stroke is not cut at the bitmap
        // edge.
        RectF frame = new RectF(1.5F, 1.5F, w - 1.5F, h - 1.5F);
        float corner = 44.0F * scale;
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(Color.BLACK);
        background.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(frame, corner, corner, background);
        // Everything up to the restore near the end is clipped to the rounded frame.
        canvas.save();
        Path clip = new Path();
        clip.addRoundRect(frame, corner, corner, Path.Direction.CW);
        canvas.clipPath(clip);
        float pad = 24.0F * scale;
        float heroHeight;
        // With controls, the hero block takes the top 66% and the controls row the rest.
        if (state.showControls) {
            heroHeight = h * 0.66F;
        } else {
            heroHeight = h;
        }
        boolean noTitle = StringsKt.isBlank(state.title);
        String waveTitle;
        // Only "en" gets the English fallback title; every other language value gets the other
        // one.
        if (Intrinsics.areEqual(state.lang, "en")) {
            waveTitle = "My Wave";
        } else {
            waveTitle = "Моя волна";
        }
        // The corner clock is drawn in every mode except dotMatrix, whose text column does not
        // leave room for it.
        if (state.showClock && !Intrinsics.areEqual(state.mode, "dotMatrix")) {
            String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
            drawEllipsizedText(canvas, time, w - pad - 34.0F * scale, scale * 18.0F + pad, 90.0F * scale, typeface,
                    19.0F * scale, false, withAlpha(Color.WHITE, 190), true);
        }
        String mode = state.mode;
        // Unlisted modes, "track" among them, take the default cover layout. A null mode would
        // throw here.
        switch (mode) {
            case "profile": {
                // The avatar side is the smaller of 60% of the hero height and 88*scale, placed
                // near the vertical middle of the hero block.
                float avatarSize = Math.min(0.6F * heroHeight, 88.0F * scale);
                RectF avatarRect = new RectF(pad, (heroHeight - avatarSize) * 0.52F, pad + avatarSize,
                        (heroHeight + avatarSize) * 0.52F);
                // Uses the background cache slot so the avatar does not replace the cached cover.
                Bitmap avatar = loadCoverBitmap(256, state.avatarPath, true);
                if (avatar != null) {
                    drawCroppedBitmap(canvas, avatar, avatarRect, avatarSize / 2.0F);
                } else {
                    Paint placeholder = new Paint(Paint.ANTI_ALIAS_FLAG);
                    placeholder.setColor(-15461606);
                    canvas.drawOval(avatarRect, placeholder);
                    String name = state.displayName;
                    Character first;
                    // An empty display name gives the initial "P". Otherwise the first character
                    // is upper-cased.
                    if (name.length() == 0) {
                        first = null;
                    } else {
                        first = name.charAt(0);
                    }
                    String initial;
                    if (first == null
                            || (initial = String.valueOf(Character.toUpperCase(first.charValue()))) == null) {
                        initial = "P";
                    }
                    // The baseline is 9*scale below the avatar centre, so the capital letter sits
                    // roughly centred in the circle.
                    drawEllipsizedText(canvas, initial, avatarRect.centerX(), 9.0F * scale + avatarRect.centerY(),
                            avatarSize, typeface, scale * 26.0F, true, accent, true);
                }
                Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
                ring.setStyle(Paint.Style.STROKE);
                ring.setStrokeWidth(Math.max(1.0F, scale * 1.2F));
                ring.setColor(withAlpha(Color.WHITE, 36));
                canvas.drawOval(avatarRect, ring);
                float textX = scale * 18.0F + avatarRect.right;
                // The text column shrinks by 76*scale when the clock shares the top-right corner,
                // but never below 40 pixels.
                float textWidth = w - pad - textX - (state.showClock ? scale * 76.0F : 0.0F);
                if (textWidth < 40.0F) {
                    textWidth = 40.0F;
                }
                drawEllipsizedText(canvas, state.displayName, textX, avatarRect.top + 25.0F * scale, textWidth,
                        typeface, scale * 21.0F, true, withAlpha(Color.WHITE, 235), false);
                ArrayList<String> parts = new ArrayList<>();
                if (!StringsKt.isBlank(state.username)) {
                    parts.add("@" + state.username);
                }
                if (!StringsKt.isBlank(state.statusBadge)) {
                    parts.add(state.statusBadge);
                }
                if (!StringsKt.isBlank(state.hours) && !Intrinsics.areEqual(state.hours, "0")) {
                    boolean english = Intrinsics.areEqual(state.lang, "en");
                    parts.add(state.hours + (english ? " h" : " ч"));
                }
                // Username, badge and hours are joined with a spaced dot. Hours that are blank or
                // "0" are left out. If all three are missing, the blank result is replaced by the
                // app name.
                String meta = CollectionsKt.joinToString(parts, "  ·  ", "", "", -1, "...", null);
                drawEllipsizedText(canvas, StringsKt.isBlank(meta) ? "Poly Music" : meta, textX,
                        avatarRect.top + 49.0F * scale, textWidth, typeface, scale * 15.5F, false,
                        withAlpha(Color.WHITE, 105), false);
                // One line with title and artist when a title exists; otherwise the fallback title
                // followed by the app name.
                drawEllipsizedText(canvas, !noTitle ? state.title + "  ·  " + state.artist
                                : waveTitle.concat("  ·  Poly Music"), textX,
                        scale * 74.0F + avatarRect.top, textWidth, typeface, scale * 16.0F, false,
                        withAlpha(Color.WHITE, 175), false);
                break;
            }
            case "logo": {
                // The logo side is the smaller of 68% of the hero height and 24% of the width. It
                // is centred horizontally when there is no title and placed at the left pad
                // otherwise.
                float logoSize = Math.min(heroHeight * 0.68F, 0.24F * w);
                float logoX = !noTitle ? logoSize * 0.54F + pad : w * 0.5F;
                float logoY = heroHeight * 0.54F;
                // The fixed time 0.25 is passed, so an animated variant shows one frozen pose in
                // this still bitmap.
                drawLogoVariant(canvas, logoX, logoY, logoSize, state.logoVariant, accent, state.playing, 0.25);
                if (!noTitle) {
                    float textX = logoSize * 0.68F + logoX;
                    float textWidth = w - pad - textX - (state.showClock ? scale * 74.0F : 0.0F);
                    if (textWidth < 40.0F) {
                        textWidth = 40.0F;
                    }
                    drawEllipsizedText(canvas, state.title, textX, logoY - 4.0F * scale, textWidth, typeface,
                            scale * 22.0F, true, withAlpha(Color.WHITE, 235), false);
                    drawEllipsizedText(canvas, state.artist, textX, scale * 21.0F + logoY, textWidth, typeface,
                            scale * 16.5F, false, withAlpha(Color.WHITE, 115), false);
                }
                break;
            }
            case "zoetropeVinyl": {
                // The disc side is capped at 110*scale. The cover, if any, becomes the record
                // label.
                float discSize = Math.min(0.74F * heroHeight, 110.0F * scale);
                RectF discRect = new RectF(pad, (heroHeight - discSize) * 0.54F, pad + discSize,
                        (heroHeight + discSize) * 0.54F);
                Bitmap cover = loadCoverBitmap(320, state.coverPath, false);
                float discCx = discRect.centerX();
                float discCy = discRect.centerY();
                float discRadius = 0.49F * discSize;
                // A playing track shows a fixed -18 degree turn and a paused one shows 0.
                drawTurntable(canvas, discCx, discCy, discRadius, accent, cover, state.playing ? -18.0F : 0.0F);
                float textX = scale * 18.0F + discRect.right;
                float textRight = w - pad;
                float textWidth = textRight - textX - (state.showClock ? scale * 76.0F : 0.0F);
                if (textWidth < 40.0F) {
                    textWidth = 40.0F;
                }
                drawEllipsizedText(canvas, !noTitle ? state.title : waveTitle, textX, scale * 30.0F + discRect.top,
                        textWidth, typeface, scale * 22.0F, true, withAlpha(Color.WHITE, 235), false);
                drawEllipsizedText(canvas, !noTitle ? state.artist : "Poly Music", textX,
                        discRect.top + scale * 55.0F, textWidth, typeface, scale * 16.5F, false,
                        withAlpha(Color.WHITE, 115), false);
                if (state.durationSec > 0 && !noTitle) {
                    // The durationSec > 0 check above rules out division by zero. The ratio is
                    // then bounded to 0..1.
                    float progress = RangesKt.coerceIn((float) AodState.currentPositionSec(state) / state.durationSec,
                            0.0F, 1.0F);
                    drawProgressBar(canvas, textX, textRight, scale * 80.0F + discRect.top, progress, accent,
                            Math.max(2.0F, scale * 2.8F));
                }
                break;
            }
            case "dotMatrix": {
                // A small 27x27 version of the cover-scene grid. The blob is drawn at size 11.4
                // around (13.5, 13.5) with a fixed phase, light wobble and a fully open notch.
                float matrixSize = Math.min(0.72F * heroHeight, 108.0F * scale);
                RectF matrixRect = new RectF(pad, (heroHeight - matrixSize) * 0.52F, pad + matrixSize,
                        (heroHeight + matrixSize) * 0.52F);
                synchronized (MATRIX_LOCK) {
                    Bitmap matrix = MATRIX_BITMAP;
                    matrix.eraseColor(0);
                    Canvas matrixCanvas = MATRIX_CANVAS;
                    matrixCanvas.save();
                    matrixCanvas.translate(13.5F, 13.5F);
                    drawLogoBlob(matrixCanvas, 11.4F, 0.08F, 0.05F, 1.0F, 0.14F, 1.24F, BLOB_PATH, NOTCH_PATH,
                            BLOB_PAINT);
                    matrixCanvas.restore();
                    // Only the top-left 27x27 of the 65-wide raster is used here.
                    matrix.getPixels(MATRIX_PIXELS, 0, 65, 0, 0, 27, 27);
                    float inset = matrixRect.width() * 0.08F;
                    // Twenty-seven dots span the width less an 8% inset on each side, so the pitch
                    // divides by 26 gaps. For a 108-pixel rect the pitch is about 3.49 and dotUnit
                    // about 1.0.
                    float pitch = (matrixRect.width() - inset * 2.0F) / 26.0F;
                    float dotUnit = pitch / 3.5F;
                    for (int row = 0; row < 27; row++) {
                        float top = matrixRect.top + inset;
                        float rowF = row;
                        float dotY = rowF * pitch + top;
                        for (int col = 0; col < 27; col++) {
                            int[] pixels = MATRIX_PIXELS;
                            float alpha = (pixels[row * 65 + col] >>> 24) / 255.0F;
                            float above;
                            if (row > 0) {
                                above = (pixels[(row - 1) * 65 + col] >>> 24) / 255.0F;
                            } else {
                                above = 0.0F;
                            }
                            // Edge rows treat the missing neighbour as empty, so no read leaves
                            // the 27-row block.
                            float below = row < 26 ? (pixels[(row + 1) * 65 + col] >>> 24) / 255.0F : 0.0F;
                            float left = matrixRect.left + inset;
                            float colF = col;
                            float dotX = colF * pitch + left;
                            // Eye test: within 1.05 cells of (14.05, 12.35) and inside the notch
                            // hole, a white dot of at least 0.95 pixels is drawn. Other cells
                            // above 0.34 get tinted dots with the cover scene's alpha mapping and
                            // radius (1.05 + 0.3*level)*dotUnit.
                            if ((float) Math.hypot(colF + 0.5F - 14.05F, rowF + 0.5F - 12.35F) <= 1.05F
                                    && alpha < 0.14F && above < 0.5F && below < 0.5F) {
                                Paint dotPaint = DOT_PAINT;
                                dotPaint.setColor(Color.WHITE);
                                canvas.drawCircle(dotX, dotY, Math.max(0.95F, 1.32F * dotUnit), dotPaint);
                            } else if (alpha > 0.34F) {
                                float level = Math.min(1.0F, 1.22F * alpha);
                                int dotAlpha = RangesKt.coerceIn(MathKt.roundToInt((0.45F * level + 0.55F) * 255.0F),
                                        0, 255);
                                Paint dotPaint = DOT_PAINT;
                                dotPaint.setColor(withAlpha(accent, dotAlpha));
                                canvas.drawCircle(dotX, dotY, Math.max(0.85F, (level * 0.3F + 1.05F) * dotUnit),
                                        dotPaint);
                            }
                        }
                    }
                }
                float textX = scale * 18.0F + matrixRect.right;
                float textWidth = w - pad - textX;
                if (textWidth < 40.0F) {
                    textWidth = 40.0F;
                }
                String headline;
                if (!noTitle) {
                    headline = state.title;
                } else {
                    // Without a title, the status badge becomes the headline, and the app name is
                    // used if the badge is blank too.
                    headline = state.statusBadge;
                    if (StringsKt.isBlank(headline)) {
                        headline = "Poly Music";
                    }
                }
                drawEllipsizedText(canvas, headline, textX, matrixRect.top + 38.0F * scale, textWidth, typeface,
                        scale * 22.0F, true, withAlpha(Color.WHITE, 232), false);
                drawEllipsizedText(canvas, !noTitle ? state.artist : waveTitle, textX, 64.0F * scale + matrixRect.top,
                        textWidth, typeface, scale * 16.5F, false, withAlpha(Color.WHITE, 112), false);
                break;
            }
            default: {
                // Default layout: a rounded cover at the left pad, or a logo variant when there is
                // no cover. In "track" mode with vinylCoverInTrack set, the logo branch runs even
                // if a cover file exists.
                float coverSize = Math.min(heroHeight * 0.68F, 104.0F * scale);
                RectF coverRect = new RectF(pad, (heroHeight - coverSize) * 0.54F, pad + coverSize,
                        (heroHeight + coverSize) * 0.54F);
                Bitmap cover = loadCoverBitmap(320, state.coverPath, false);
                if (cover != null && (!Intrinsics.areEqual(state.mode, "track") || !state.vinylCoverInTrack)) {
                    float radius = 20.0F * scale;
                    drawCroppedBitmap(canvas, cover, coverRect, radius);
                    Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
                    border.setStyle(Paint.Style.STROKE);
                    border.setStrokeWidth(Math.max(1.0F, scale * 1.2F));
                    border.setColor(withAlpha(Color.WHITE, 26));
                    canvas.drawRoundRect(coverRect, radius, radius, border);
                } else {
                    float logoCx = coverRect.centerX();
                    float logoCy = coverRect.centerY();
                    float logoSize = coverSize * 0.92F;
                    // Whenever this branch runs, vinylCoverInTrack selects the vinyl variant in
                    // any mode; otherwise the saved variant is used.
                    drawLogoVariant(canvas, logoCx, logoCy, logoSize, state.vinylCoverInTrack ? "vinyl" : state.logoVariant,
                            accent, state.playing, 0.2);
                }
                float textX = scale * 18.0F + coverRect.right;
                float textRight = w - pad;
                float textWidth = textRight - textX - (state.showClock ? scale * 76.0F : 0.0F);
                if (textWidth < 40.0F) {
                    textWidth = 40.0F;
                }
                drawEllipsizedText(canvas, !noTitle ? state.title : waveTitle, textX, scale * 30.0F + coverRect.top,
                        textWidth, typeface, scale * 22.0F, true, withAlpha(Color.WHITE, 235), false);
                drawEllipsizedText(canvas, !noTitle ? state.artist : "Poly Music", textX,
                        coverRect.top + scale * 55.0F, textWidth, typeface, scale * 16.5F, false,
                        withAlpha(Color.WHITE, 115), false);
                // The third line is either the first lyric line, when lyrics are on and present,
                // or the progress bar, never both.
                if (state.showLyrics && !StringsKt.isBlank(state.lyricLine1)) {
                    drawEllipsizedText(canvas, state.lyricLine1, textX, 82.0F * scale + coverRect.top, textWidth,
                            typeface, scale * 15.5F, false, withAlpha(accent, 215), false);
                } else if (state.durationSec > 0 && !noTitle) {
                    float progress = RangesKt.coerceIn((float) AodState.currentPositionSec(state) / state.durationSec,
                            0.0F, 1.0F);
                    drawProgressBar(canvas, textX, textRight, scale * 80.0F + coverRect.top, progress, accent,
                            Math.max(2.0F, scale * 2.8F));
                }
                break;
            }
        }
        // The controls row fills the bottom 34% below a faint divider at 66% height. The time text
        // and icons sit on the row's vertical middle.
        if (state.showControls) {
            float dividerY = h * 0.66F;
            Paint divider = new Paint(Paint.ANTI_ALIAS_FLAG);
            divider.setColor(withAlpha(Color.WHITE, 18));
            divider.setStrokeWidth(1.0F);
            canvas.drawLine(pad, dividerY, w - pad, dividerY, divider);
            float rowY = (dividerY + h) * 0.5F;
            // Shows elapsed and total time when there is a title and a duration, otherwise the app
            // name. Its width is limited to 28% of the width minus the pad.
            drawEllipsizedText(canvas, state.durationSec > 0 && !noTitle
                            ? formatDuration(AodState.currentPositionSec(state)) + " / "
                            + formatDuration(state.durationSec)
                            : "Poly Music", pad, 6.0F * scale + rowY,
                    w * 0.28F - pad, typeface, scale * 15.0F, false, withAlpha(Color.WHITE, 110), false);
            // The icon size is the smaller of 28% of the row height and 18*scale. Play or pause
            // uses 1.05 times that, and the other three use 0.85.
            float iconSize = Math.min((h - dividerY) * 0.28F, scale * 18.0F);
            // The buttons sit at 37%, 55%, 73% and 91% of the width.
            float nextX = w * 0.73F;
            float likeX = w * 0.90999997F;
            float smallIcon = iconSize * 0.85F;
            drawControlIcon(canvas, "prev", w * 0.37F, rowY, smallIcon, withAlpha(Color.WHITE, 145), false);
            drawControlIcon(canvas, state.playing ? "pause" : "play", w * 0.55F, rowY, iconSize * 1.05F,
                    withAlpha(Color.WHITE, 235), false);
            drawControlIcon(canvas, "next", nextX, rowY, smallIcon, withAlpha(Color.WHITE, 145), false);
            drawControlIcon(canvas, "like", likeX, rowY, smallIcon, state.liked ? accent : withAlpha(Color.WHITE, 130),
                    state.liked);
        }
        // Removes the rounded clip so the outline drawn next on the frame edge is not halved.
        canvas.restore();
        Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(Math.max(1.0F, scale * 1.2F));
        outline.setColor(withAlpha(Color.WHITE, 24));
        canvas.drawRoundRect(frame, corner, corner, outline);
        return bitmap;
    }

    /**
     * Lock scene: optional clock, a spinning turntable with the cover as label, title,
     * artist, optional lyric line and optional media buttons, stacked and centred.
     * Returns the button hit regions when controls are shown.
     */
    public static TouchRegions drawLockScene(Canvas canvas, int width, int height, AodState state,
                                             ScaleFunction sz, Typeface typeface, int tint,
                                             float wallpaperDx, float wallpaperDy) {
        boolean spinning = state.playing;

        long now = SystemClock.elapsedRealtimeNanos();
        float dt;
        // The first frame, or a gap over 0.25 s, uses a fixed 0.016 s step. Otherwise real elapsed
        // time is used, bounded to 0.001..0.08 s.
        if (lastFrameNanos == 0L || now - lastFrameNanos > 250_000_000L) {
            dt = 0.016f;
        } else {
            dt = RangesKt.coerceIn((now - lastFrameNanos) * 1e-9f, 0.001f, 0.08f);
        }
        lastFrameNanos = now;

        // Ease the spin speed towards its target (34.8 RPM while playing, 0 when paused).
        float target = spinning ? 34.8F : 0f;
        // Speed moves linearly toward the target at 15.8 RPM per second when speeding up and 16
        // when slowing down. From rest it reaches 34.8 in about 2.2 s.
        float rate = target > rotationSpeed ? 15.8F : 16.0F;
        float diff = target - rotationSpeed;
        float step = rate * dt;
        float speed = target;
        // Within one step of the target the speed snaps to it exactly. The floor at 0 stops a
        // deceleration step from reversing the spin.
        if (!(Math.abs(diff) <= step)) {
            speed = rotationSpeed + (!(diff > 0.0F) ? -rate * dt : step);
            if (speed < 0.0F) {
                speed = 0.0F;
            }
        }
        rotationSpeed = speed;

        // Converts RPM to radians per second; 34.8/60 * 2π ≈ 3.64 rad/s.
        double realAngle = rotationSpeed / 60.0 * 6.283185307179586;
        if (rotationSpeed > 0.0001f) {
            rotationAngle += realAngle * dt;
            frameTimer += dt;
            // At every 0.05 s boundary, smoothAngle is set back from rotationAngle by the leftover
            // time times the angular speed, landing on the angle at that boundary.
            if (frameTimer >= 0.05F) {
                frameTimer %= 0.05F;
                smoothAngle = rotationAngle - frameTimer * realAngle;
            }
        } else {
            frameTimer = 0f;
            smoothAngle = rotationAngle;
        }
        // The drawn angle uses rotationAngle, negated and reduced into (-360, 0], so the record
        // turns counter-clockwise on screen.
        float visualDegrees = (float) (-Math.toDegrees(rotationAngle) % 360.0);
        Math.toDegrees(smoothAngle);
        RangesKt.coerceIn((rotationSpeed - 6.0F) / 14.0F, 0.0F, 1.0F);

        float widthF = width;
        // The content width is the width minus sz(48), capped at sz(332), then raised to sz(200)
        // if smaller.
        float contentWidth = Math.min(widthF - sz.invoke(48.0F),
                sz.invoke(332.0F));
        float minContent = sz.invoke(200.0F);
        if (contentWidth < minContent) {
            contentWidth = minContent;
        }
        // Horizontal center (wallpaper-parallax shifted) — every lock element is centered.
        final float centerX = widthF * 0.5f + wallpaperDx;

        boolean hasTitle = !StringsKt.isBlank(state.title);
        String emptyTitle = Intrinsics.areEqual(state.lang, "en") ? "My Wave" : "Моя волна";
        boolean hasLyrics = state.showLyrics && !StringsKt.isBlank(state.lyricLine1);

        // The heights reserved for the clock, the info lines (plus sz(22) with a lyric) and the
        // buttons decide how much room is left for the cover.
        float clockHeight = state.showClock ? sz.invoke(64.0F) : 0f;
        float infoHeight = sz.invoke(56.0F)
                + (hasLyrics ? sz.invoke(22.0F) : 0f);
        float buttonHeight = 0f;
        if (state.showControls) {
            buttonHeight = sz.invoke(50.0F);
        }
        float maxCover = widthF * 0.56f;
        float heightF = height;
        // room is the height left after the other blocks and a sz(84) margin.
        float room = heightF - clockHeight - infoHeight - buttonHeight - sz.invoke(84.0F);
        float minCover = sz.invoke(128.0F);
        // The cover side is room raised to sz(128) when smaller, then capped at sz(196) and at 56%
        // of the width. The width cap applies last, so a narrow screen can go below the 128 floor.
        float coverSize = Math.min(maxCover,
                Math.min(!(room < minCover) ? room : minCover, sz.invoke(196.0F)));
        float discRadius = coverSize * 0.5f;
        // blockHeight sums every stacked part plus the sz(22) gap above the title. topY centres
        // the block, shifted by the parallax dy, bounded between sz(28) and the free space minus
        // sz(24).
        float blockHeight = sz.invoke(22.0F) + (clockHeight + coverSize) + infoHeight
                + buttonHeight;
        float minTop = sz.invoke(28.0F);
        float freeSpace = heightF - blockHeight;
        float topY = RangesKt.coerceIn(freeSpace * 0.5f + wallpaperDy, minTop,
                Math.max(minTop, freeSpace - sz.invoke(24.0F)));

        // --- Clock: the text is refreshed every 15 seconds ------------------
        if (state.showClock) {
            Paint clock = CLOCK_PAINT;
            clock.setTextSize(sz.invoke(40.0F));
            // Fifteen-second slots mean the formatter runs at most once per slot, and a new minute
            // can appear up to 15 s late.
            long slot = System.currentTimeMillis() / 15_000L;
            if (slot != lastClockSlot) {
                lastClockSlot = slot;
                clockText = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
            }
            // CLOCK_PAINT is centre-aligned, so the time is centred on centerX with its baseline
            // sz(40) below the block top.
            canvas.drawText(clockText, centerX, sz.invoke(40.0F) + topY, clock);
            topY += clockHeight;
        }

        // --- Cover (the hero) ----------------------------------------------
        drawTurntable(canvas, centerX, topY + discRadius, discRadius, tint,
                loadCoverBitmap(384, state.coverPath, false), visualDegrees);

        // --- Title block ----------------------------------------------------
        float infoTop = sz.invoke(22.0F) + coverSize + topY;
        // The title baseline sits sz(18) into the info block and the artist sz(38). The artist
        // falls back to the app name when either the title or the artist is blank.
        drawEllipsizedText(canvas, hasTitle ? state.title : emptyTitle, centerX,
                sz.invoke(18.0F) + infoTop, contentWidth, typeface,
                sz.invoke(16.0F), true, Color.argb(230, 255, 255, 255), true);
        String artistLine = hasTitle && !StringsKt.isBlank(state.artist) ? state.artist : "Poly Music";
        drawEllipsizedText(canvas, artistLine, centerX, sz.invoke(38.0F) + infoTop,
                contentWidth, typeface, sz.invoke(12.5F), false,
                Color.argb(104, 255, 255, 255), true);
        // lyricTop tracks the next free position. It moves down by sz(22) when a lyric is shown,
        // so the buttons follow it.
        float lyricTop = sz.invoke(52.0F) + infoTop;

        if (hasLyrics) {
            drawEllipsizedText(canvas, state.lyricLine1, centerX, sz.invoke(12.0F) + lyricTop,
                    contentWidth, typeface, sz.invoke(12.5F), false, withAlpha(tint, 210),
                    true);
            lyricTop += sz.invoke(22.0F);
        }

        // --- Buttons --------------------------------------------------------
        if (!state.showControls) {
            // Without controls, every button region is null.
            return new TouchRegions(null, null, null, 15);
        }
        float buttonSpacing = sz.invoke(56.0F);
        // Four buttons spaced by sz(56), symmetric about centerX at ±0.5 and ±1.5 spacings.
        float outerOffset = 1.5F * buttonSpacing;
        float prevX = centerX - outerOffset;
        float innerOffset = buttonSpacing * 0.5F;
        float playX = centerX - innerOffset;
        float nextX = centerX + innerOffset;
        float likeX = centerX + outerOffset;
        // The button row follows the text but is kept at least sz(40) above the bottom edge.
        float btnY = Math.min(sz.invoke(22.0F) + lyricTop,
                heightF - sz.invoke(40.0F));
        float icon = sz.invoke(10.5F);
        // Each hit box is a square of twice this half-size around its icon centre, much larger
        // than the glyph itself.
        float hitHalf = sz.invoke(24.0F);
        drawControlIcon(canvas, "prev", prevX, btnY, icon, withAlpha(Color.WHITE, 125), false);
        drawControlIcon(canvas, state.playing ? "pause" : "play", playX, btnY, icon * 1.2F,
                withAlpha(Color.WHITE, 230), false);
        drawControlIcon(canvas, "next", nextX, btnY, icon, withAlpha(Color.WHITE, 125), false);
        drawControlIcon(canvas, "like", likeX, btnY, icon, state.liked ? tint : withAlpha(Color.WHITE, 120),
                state.liked);
        float hitTop = btnY - hitHalf;
        float hitBottom = btnY + hitHalf;
        // The regions are returned in prev, play/pause, next, like order and share the same
        // vertical band.
        return new TouchRegions(new RectF(prevX - hitHalf, hitTop, prevX + hitHalf, hitBottom),
                new RectF(playX - hitHalf, hitTop, playX + hitHalf, hitBottom),
                new RectF(nextX - hitHalf, hitTop, nextX + hitHalf, hitBottom),
                new RectF(likeX - hitHalf, hitTop, likeX + hitHalf, hitBottom));
    }

    /** The logo path (84-unit design space) scaled to {@code sizePx} and centred on the given point. */
    public static Path scaledLogoPath(float centerX, float centerY, float sizePx) {
        // Scales first, then translates by the centre minus half the size, so the design square's
        // top-left lands at (cx - size/2, cy - size/2). At size 84 the path is only shifted.
        float scale = sizePx / 84f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        float half = sizePx / 2f;
        matrix.postTranslate(centerX - half, centerY - half);
        // Transforms a copy, so the shared LOGO_PATH value is not modified here.
        Path scaled = new Path((Path) LOGO_PATH.getValue());
        scaled.transform(matrix);
        return scaled;
    }

    /** Loads the Onest font from the app's bundled assets, falling back to sans-serif; cached after the first call. */
    public static Typeface loadTypeface(Context context) {
        // Once cached, the typeface is returned without touching the assets again.
        Typeface cached = cachedTypeface;
        if (cached != null) {
            return cached;
        }
        Typeface typeface;
        try {
            Context applicationContext = context.getApplicationContext();
            AssetLoader loader = ModuleRegistry.getInstance().loader;
            // The loader is started and waited on before its assetsDir is read. The font path is
            // that directory plus assets/fonts/Onest.ttf.
            loader.start(applicationContext);
            loader.awaitReady(applicationContext);
            String fontPath = loader.appInfo.assetsDir + File.separator + "assets/fonts/Onest.ttf";
            typeface = Typeface.createFromAsset(applicationContext.getAssets(), fontPath);
        } catch (Throwable ignored) {
            typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        cachedTypeface = typeface;
        return typeface;
    }

    /**
     * Replaces the alpha byte of an ARGB colour and keeps its RGB. withAlpha(0xFF336699, 128)
     * gives 0x80336699. Alpha passes through coerceIn with bounds 0 and 255 before being
     * shifted into the top byte.
     */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (RangesKt.coerceIn(alpha, 0, 255) << 24);
    }
}
