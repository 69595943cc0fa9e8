/*
 * The always-on display's state as PolyAodRenderer.loadState reads it from the stored JSON. The
 * renderer reads its fields under the JSON key names; PolyDreamService.buildSettings reads the
 * same constructor positions under names of its own, which hold the same values. The no-argument
 * constructor gives the defaults loadState uses for missing keys (paths empty).
 */
package unnamed;

public final class AodState {
    // Names the renderer and the views read.
    public final String mode, logoVariant, smartPixels, title, artist, lyricLine1, displayName, username,
            statusBadge, hours, coverPath, avatarPath, lang;
    public final int accentColor, durationSec, positionSec;
    public final boolean showClock, showLyrics, showControls, vinylCoverInTrack, playing, liked;
    public final float brightness;
    /** Wall-clock time (ms) at which positionSec was taken. */
    public final long positionUpdatedAtMs;

    // The same constructor positions under the names PolyDreamService.buildSettings reads.
    public final String styleName, fontName, clockFormat, dateFormat, backgroundName, layoutName, subtitle,
            artworkUri, album, mediaId, sourcePackage, sourceLabel, themeName, iconName, primaryLabel,
            secondaryLabel;
    public final boolean showDate, isPlaying, showProgress, dimmed;
    public final int textSize, color, shiftOffset;
    public final long durationMs;

    public AodState() {
        this("dotMatrix", "classic", "theme", "balanced50", (int) 4291542783L, true, true, false, false, 0.12f,
                "d", "violet", false, "", "", 0, 0, 0L, false, "", "", "Poly Music", "", "", false, 0, "0", "", "",
                "ru");
    }

    public AodState(String mode, String logoVariant, String tint, String smartPixels, int accentColor,
                    boolean showClock, boolean showLyrics, boolean showControls, boolean vinylCoverInTrack,
                    float brightness, String iconStyle, String iconColor, boolean playing, String title,
                    String artist, int durationSec, int positionSec, long positionUpdatedAtMs, boolean liked,
                    String lyricLine1, String lyricLine2, String displayName, String username, String statusBadge,
                    boolean tester, int streak, String hours, String coverPath, String avatarPath, String lang) {
        this.mode = this.styleName = mode;
        this.logoVariant = this.fontName = logoVariant;
        this.clockFormat = tint;
        this.smartPixels = this.dateFormat = smartPixels;
        this.accentColor = accentColor;
        this.showClock = showClock;
        this.showLyrics = this.showDate = showLyrics;
        this.showControls = showControls;
        this.vinylCoverInTrack = vinylCoverInTrack;
        this.brightness = brightness;
        this.backgroundName = iconStyle;
        this.layoutName = iconColor;
        this.playing = this.isPlaying = playing;
        this.title = title;
        this.artist = this.subtitle = artist;
        this.durationSec = this.textSize = durationSec;
        this.positionSec = this.color = positionSec;
        this.positionUpdatedAtMs = this.durationMs = positionUpdatedAtMs;
        this.liked = this.showProgress = liked;
        this.lyricLine1 = this.artworkUri = lyricLine1;
        this.album = lyricLine2;
        this.displayName = this.mediaId = displayName;
        this.username = this.sourcePackage = username;
        this.statusBadge = this.sourceLabel = statusBadge;
        this.dimmed = tester;
        this.shiftOffset = streak;
        this.hours = this.themeName = hours;
        this.coverPath = this.iconName = coverPath;
        this.avatarPath = this.primaryLabel = avatarPath;
        this.lang = this.secondaryLabel = lang;
    }

    /**
     * The playback position now: while playing, the stored position plus the whole seconds since
     * positionUpdatedAtMs (a clock set back counts as none), capped at durationSec when that is
     * known; while paused, the stored position.
     */
    public static int currentPositionSec(AodState state) {
        if (!state.playing || state.positionUpdatedAtMs <= 0L) {
            return state.positionSec;
        }
        long elapsed = Math.max(0L, System.currentTimeMillis() - state.positionUpdatedAtMs) / 1000L;
        long position = state.positionSec + elapsed;
        return (int) (state.durationSec > 0 ? Math.min(position, state.durationSec) : position);
    }
}
