/*
 * Stand-in for the audio_service plugin's browser service (plugin code, not served here): it
 * holds the player's media session and hands out its token to a browser that connects.
 */
package com.ryanheise.audioservice;

import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.service.media.MediaBrowserService;
import java.util.List;

public class AudioService extends MediaBrowserService {
  private MediaSession session;

  @Override
  public void onCreate() {
    super.onCreate();
    session = new MediaSession(this, "audio");
    setSessionToken(session.getSessionToken());
  }

  @Override
  public BrowserRoot onGetRoot(String pkg, int uid, Bundle hints) {
    return new BrowserRoot("root", null);
  }

  @Override
  public void onLoadChildren(String id, Result<List<MediaBrowser.MediaItem>> result) {
    result.sendResult(null);
  }
}
