/*
 * Runs a dream (screensaver) that shows a dimmed, full-screen AodView and relays playback
 * commands. onAttachedToWindow sets up the window and view, and onDreamingStarted registers the
 * preference listener, connects a MediaBrowser and posts refreshTask; onDreamingStopped and
 * onDetachedFromWindow undo these steps. handleCommand sends a command to a cached engine if one
 * exists, otherwise to the MediaController's transport controls, otherwise to MainActivity.
 * buildSettings merges the custom* override fields over the stored AodState each time it is
 * called.
 */
package com.norvania.poly_music;

import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.browse.MediaBrowser;
import android.media.session.MediaController;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.dreams.DreamService;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import unnamed.PolyAodRenderer;
import unnamed.AodState;
import unnamed.AodView;
import unnamed.BrowserCallback;
import unnamed.ControllerCallback;
import unnamed.CachedEngine;
import unnamed.EngineCache;
import unnamed.DecorViewController;
import unnamed.InsetsControllerApi26;
import unnamed.InsetsControllerApi30;
import unnamed.InsetsControllerApi35;
import unnamed.InsetsControllerApi20;
import unnamed.InsetsControllerImpl;
import unnamed.PrefsListener;
import unnamed.TaskRunnable;
import unnamed.WidgetCommandTask;

public final class PolyDreamService extends DreamService {
	public final Handler handler = new Handler(Looper.getMainLooper());
	public boolean isDreaming;
	public MediaBrowser mediaBrowser;
	public MediaController mediaController;
	public AodView contentView;
	/**
	 * refreshView only reposts refreshTask when this is above 80 ms, so the 1000 ms default
	 * enables reposting.
	 */
	public long refreshIntervalMs = 1000L;

	/**
	 * Taken once at construction from the monotonic clock, so it is unaffected by wall-clock
	 * changes.
	 */
	public final long startTimeMs = SystemClock.elapsedRealtime();

	public final PrefsListener prefsListener =
			new PrefsListener(0, this);
	public final ControllerCallback controllerCallback =
			new ControllerCallback(this);

	/**
	 * Override fields read by buildSettings: null means the stored value is used instead.
	 */
	public String customTitle = null;
	public String customArtist = null;
	public Integer customDurationSec = null;
	public Boolean customPlaying = null;
	public Integer customPositionSec = null;
	/**
	 * Only values above zero override the stored positionUpdatedAtMs, so 0 or a negative value
	 * keeps the stored one.
	 */
	public long customPositionUpdatedAtMs = 0;

	public final TaskRunnable refreshTask = new TaskRunnable(15, this);

	/**
	 * Tries the routes in a fixed order: cached engine, then transport controls, then launching
	 * MainActivity. Only the last route ends the dream.
	 */
	public static final void handleCommand(PolyDreamService serviceObj, String cmd) {
		CachedEngine engine =
				EngineCache.getInstance().engines.get("audio_service_engine");
		if (engine != null) {
			// The engine command is posted to the main-looper handler, so it runs on the main
			// thread and not inside this call.
			serviceObj.handler.post(new WidgetCommandTask(engine, cmd, 1));
			return;
		}

		// No engine: drive playback through the MediaController
		MediaController mc = serviceObj.mediaController;
		MediaController.TransportControls tc =
				mc != null ? mc.getTransportControls() : null;
		// With transport controls present, any command other than the three cases below does
		// nothing and still returns, so no activity is launched.
		if (tc != null) {
			{
				switch (cmd)
                {
                    case "play_pause":
                    {
                        // The toggle follows buildSettings().playing, which is customPlaying when
                        // set and the stored playing otherwise.
                        if (serviceObj.buildSettings().playing)
                        {
                            tc.pause();
                        } else
                            tc.play();
                        break;
                    }
                    case "next":
                    {
                        tc.skipToNext();
                        break;
                    }
                    case "prev":
                    {
                        tc.skipToPrevious();
                        break;
                    }
                }
				return;
			}
		}

		// Otherwise launch MainActivity with the command and end the dream
		try {
			// NEW_TASK is needed to start an activity from a service context. SINGLE_TOP reuses an
			// instance already on top, which then receives the command extra. A launch failure is
			// swallowed, and the dream still finishes.
			serviceObj.startActivity(
					new Intent(serviceObj, MainActivity.class)
							.putExtra("poly_widget_cmd", cmd)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		} catch (Throwable ignored) {
		}
		serviceObj.finish();
	}

	/**
	 * Each release step has its own try block, so a failure in the unregister step does not skip
	 * the disconnect. Both fields are nulled either way, so repeated calls do nothing more.
	 */
	public final void disconnectSession() {
		try {
			MediaController mediaController = this.mediaController;
			if (mediaController != null) {
				mediaController.unregisterCallback(this.controllerCallback);
			}
		} catch (Throwable th) {
		}
		this.mediaController = null;
		try {
			MediaBrowser mediaBrowser = this.mediaBrowser;
			if (mediaBrowser != null) {
				mediaBrowser.disconnect();
			}
		} catch (Throwable th2) {
		}
		this.mediaBrowser = null;
	}

	public final AodState buildSettings() {
		// Stored settings are reloaded on every call, so preference changes show up without
		// caching.
		AodState loaded = PolyAodRenderer.loadState(this);

		String title = this.customTitle;
		// A null or blank custom title both end up using the stored title. For example,
		// customTitle "  " becomes null here and is then replaced by loaded.title.
		title = (title == null) ? loaded.title : (StringsKt.isBlank(title) ? null : title);
		if (title == null) {
			title = loaded.title;
		}
		String customArtist = this.customArtist;
		String artist = (customArtist == null) ? loaded.artist : (StringsKt.isBlank(customArtist) ? null : customArtist);
		if (artist == null) {
			artist = loaded.artist;
		}
		// All fields except the six overridable ones are copied unchanged from the stored state.
		return new AodState(loaded.mode, loaded.logoVariant, loaded.tint, loaded.smartPixels, loaded.accentColor,
				loaded.showClock, loaded.showLyrics, loaded.showControls, loaded.vinylCoverInTrack, loaded.brightness, loaded.iconStyle,
				loaded.iconColor, customPlaying != null ? customPlaying : loaded.playing,
				title, artist, customDurationSec != null ? customDurationSec : loaded.durationSec,
				customPositionSec != null ? customPositionSec : loaded.positionSec,
				customPositionUpdatedAtMs > 0 ? customPositionUpdatedAtMs : loaded.positionUpdatedAtMs,
				loaded.liked, loaded.lyricLine1, loaded.lyricLine2, loaded.displayName,
				loaded.username, loaded.statusBadge, loaded.tester, loaded.streak, loaded.hours, loaded.coverPath,
				loaded.avatarPath, loaded.lang);
	}

	/**
	 * Redraws the view now. While dreaming, it also removes any pending refreshTask before posting
	 * it again, so only one copy stays queued.
	 */
	public final void refreshView() {
		View v = this.contentView;
		if (v != null) {
			v.invalidate();
		}
		if (this.isDreaming && this.refreshIntervalMs > 80) {
			this.handler.removeCallbacks(this.refreshTask);
			this.handler.post(this.refreshTask);
		}
	}


	// ---- DreamService lifecycle ---------------------------------------------

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Interactive mode lets touches reach the view instead of ending the dream. Fullscreen
		// mode and a non-bright screen keep the display dim.
		setInteractive(true);
		setFullscreen(true);
		setScreenBright(false);

		AodState loaded = PolyAodRenderer.loadState(this);
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			// Keeps the stored brightness within 0.05–0.25, so a stored 0.8 becomes 0.25 and a
			// stored 0.0 becomes 0.05.
			lp.screenBrightness =
					RangesKt.coerceIn(loaded.brightness, 0.05f, 0.25f);
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			View decorView = window.getDecorView();
			DecorViewController imeController = new DecorViewController(decorView);
			// Picks the insets controller by SDK level: 35 and up, 30 and up, 26 and up, or the
			// base version below that.
			InsetsControllerImpl windowInsetsController = Build.VERSION.SDK_INT >= 35 ? new InsetsControllerApi35(window, imeController) : Build.VERSION.SDK_INT >= 30 ? new InsetsControllerApi30(window, imeController) : Build.VERSION.SDK_INT >= 26 ? new InsetsControllerApi26(window, imeController) : new InsetsControllerApi20(window, imeController);
			windowInsetsController.hideSystemBars();
			windowInsetsController.applySystemBarsBehavior();
		}
		// Kept in a field so refreshView can invalidate it. It is cleared again on detach.
		AodView contentView = new AodView(this, this);
		this.contentView = contentView;
		setContentView(contentView);
	}


	@Override
	public final void onDetachedFromWindow() {
		// Stops refreshing and releases the media session before the view reference is dropped and
		// the window is torn down.
		this.isDreaming = false;
		this.handler.removeCallbacks(this.refreshTask);
		disconnectSession();
		this.contentView = null;
		super.onDetachedFromWindow();
	}

	@Override
	public final void onDreamingStarted() {
		super.onDreamingStarted();
		this.isDreaming = true;

		// The listener registered here is removed again in onDreamingStopped.
		getSharedPreferences("poly_aod_state", Context.MODE_PRIVATE)
				.registerOnSharedPreferenceChangeListener(this.prefsListener);

		// Releases any earlier browser first, so only one connection is held at a time.
		disconnectSession();
		try {
			ComponentName componentName = new ComponentName(getPackageName(), "com.ryanheise.audioservice.AudioService");
			// The connection result goes to BrowserCallback. Construction or connect failures are
			// swallowed, and the dream keeps running without a session.
			MediaBrowser browser = new MediaBrowser(this, componentName, new BrowserCallback(1, this), null);
			this.mediaBrowser = browser;
			browser.connect();
		} catch (Throwable ignored) {
		}

		// Remove-then-post starts refreshing without queueing a duplicate.
		this.handler.removeCallbacks(this.refreshTask);
		this.handler.post(this.refreshTask);
	}

	@Override
	public final void onDreamingStopped() {
		this.isDreaming = false;
		this.handler.removeCallbacks(this.refreshTask);
		try {
			getSharedPreferences("poly_aod_state", Context.MODE_PRIVATE)
					.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
		} catch (Throwable ignored) {
		}

		disconnectSession();
		super.onDreamingStopped();
	}

}
