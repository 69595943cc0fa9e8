/*
 * Connection callback of the dream's MediaBrowser. Once connected, it makes a MediaController for
 * the browser's session, keeps it in dream.mediaController, registers dream.controllerCallback on
 * the dream's handler and redraws. kind names the callback's job; 1 is the dream's.
 */
package unnamed;

import android.media.browse.MediaBrowser;
import android.media.session.MediaController;

import com.norvania.poly_music.PolyDreamService;

public final class BrowserCallback extends MediaBrowser.ConnectionCallback {
    public final int kind;
    private final PolyDreamService dream;

    public BrowserCallback(int kind, PolyDreamService dream) {
        this.kind = kind;
        this.dream = dream;
    }

    @Override
    public void onConnected() {
        MediaBrowser browser = dream.mediaBrowser;
        if (browser == null) {
            return;
        }
        MediaController controller = new MediaController(dream, browser.getSessionToken());
        dream.mediaController = controller;
        controller.registerCallback(dream.controllerCallback, dream.handler);
        dream.refreshView();
    }
}
