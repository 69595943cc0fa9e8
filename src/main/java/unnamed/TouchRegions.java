/*
 * Hit boxes of the buttons a scene drew, in canvas coordinates: prev, play/pause, next and like. A
 * scene without buttons leaves them null. commandAt maps a touch to the playback command of the
 * button under it.
 */
package unnamed;

import android.graphics.RectF;

public final class TouchRegions {
    public final RectF prev, playPause, next, like;

    public TouchRegions(RectF prev, RectF playPause, RectF next, RectF like) {
        this.prev = prev;
        this.playPause = playPause;
        this.next = next;
        this.like = like;
    }

    /** Each set bit of emptyMask (1 prev, 2 play/pause, 4 next, 8 like) leaves that region null. */
    public TouchRegions(RectF prev, RectF playPause, RectF next, int emptyMask) {
        this((emptyMask & 1) != 0 ? null : prev, (emptyMask & 2) != 0 ? null : playPause,
                (emptyMask & 4) != 0 ? null : next, null);
    }

    /** "play_pause", "next" or "prev" for a touch inside that button's box, otherwise null. */
    public String commandAt(float x, float y) {
        if (playPause != null && playPause.contains(x, y)) {
            return "play_pause";
        }
        if (next != null && next.contains(x, y)) {
            return "next";
        }
        if (prev != null && prev.contains(x, y)) {
            return "prev";
        }
        return null;
    }
}
