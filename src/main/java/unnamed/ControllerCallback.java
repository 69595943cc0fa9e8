/*
 * Media session callback of the dream: a change of playback state or track redraws it through
 * refreshView.
 */
package unnamed;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import com.norvania.poly_music.PolyDreamService;

public final class ControllerCallback extends MediaController.Callback {
    private final PolyDreamService dream;

    public ControllerCallback(PolyDreamService dream) {
        this.dream = dream;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState state) {
        dream.refreshView();
    }

    @Override
    public void onMetadataChanged(MediaMetadata metadata) {
        dream.refreshView();
    }
}
