/*
 * The always-on display's state as PolyAodRenderer.loadState reads it from the stored JSON, each
 * field under its JSON key name. The no-argument constructor gives the defaults loadState uses for
 * missing keys (paths empty).
 */
package unnamed;

public final class AodState {
    public final String mode, logoVariant, tint, smartPixels, iconStyle, iconColor, title, artist, lyricLine1,
            lyricLine2, displayName, username, statusBadge, hours, coverPath, avatarPath, lang;
    public final int accentColor, durationSec, positionSec, streak;
    public final boolean showClock, showLyrics, showControls, vinylCoverInTrack, playing, liked, tester;
    public final float brightness;
    /** Wall-clock time (ms) at which positionSec was taken. */
    public final long positionUpdatedAtMs;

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
        this.mode = mode;
        this.logoVariant = logoVariant;
        this.tint = tint;
        this.smartPixels = smartPixels;
        this.accentColor = accentColor;
        this.showClock = showClock;
        this.showLyrics = showLyrics;
        this.showControls = showControls;
        this.vinylCoverInTrack = vinylCoverInTrack;
        this.brightness = brightness;
        this.iconStyle = iconStyle;
        this.iconColor = iconColor;
        this.playing = playing;
        this.title = title;
        this.artist = artist;
        this.durationSec = durationSec;
        this.positionSec = positionSec;
        this.positionUpdatedAtMs = positionUpdatedAtMs;
        this.liked = liked;
        this.lyricLine1 = lyricLine1;
        this.lyricLine2 = lyricLine2;
        this.displayName = displayName;
        this.username = username;
        this.statusBadge = statusBadge;
        this.tester = tester;
        this.streak = streak;
        this.hours = hours;
        this.coverPath = coverPath;
        this.avatarPath = avatarPath;
        this.lang = lang;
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
