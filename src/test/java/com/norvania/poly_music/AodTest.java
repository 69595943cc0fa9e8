/*
 * Robolectric tests, drawing with native graphics, for the always-on display: the dream service's
 * lifecycle, how dream and home-screen widget commands are routed, how dream overrides are laid
 * over the stored state, and how the scenes render. State reaches the code under test only through
 * the "state_json" entry of the "poly_aod_state" preferences, written by store. A command counts
 * as delivered when it appears in the sent list of a cached engine's channel. With no engine
 * cached, it counts as delivered when MainActivity is launched with the command in its
 * "poly_widget_cmd" extra. Posted work runs only when a test idles the main looper.
 */
package com.norvania.poly_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.os.SystemClock;
import android.service.media.MediaBrowserService;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import com.ryanheise.audioservice.AudioService;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTransportControls;
import org.robolectric.shadows.ShadowWindow;
import org.robolectric.util.ReflectionHelpers;
import unnamed.AodChannel;
import unnamed.AodController;
import unnamed.AodState;
import unnamed.AodView;
import unnamed.CachedEngine;
import unnamed.EngineCache;
import unnamed.PolyAodRenderer;
import unnamed.ScaleFunction;
import unnamed.TouchRegions;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AodTest {
  /**
   * Broadcast action that a widget click carries and that the provider's onReceive handles; the
   * command travels in the "cmd" extra.
   */
  private static final String ACTION = "com.norvania.poly_music.AOD_WIDGET_ACTION";
  /**
   * Base lock-mode state with controls shown and playback running; tests derive other states from
   * it by plain string replacement, such as the mode name, the title, or a coverPath added before
   * the single closing brace.
   */
  private static final String LOCK = "{\"mode\":\"lock\",\"title\":\"Song\",\"artist\":\"Band\","
      + "\"showControls\":true,\"playing\":true,\"durationSec\":200,\"positionSec\":20,"
      + "\"positionUpdatedAtMs\":1,\"accentColor\":-65536,\"smartPixels\":\"off\",\"brightness\":0.8}";
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Both fields are static and outlive a test: a leftover engine would catch commands meant for
   * the MainActivity fallback, and a cached typeface would let loadTypeface skip its own loading.
   */
  @Before
  public void reset() {
    EngineCache.getInstance().engines.clear();
    PolyAodRenderer.cachedTypeface = null;
  }

  /**
   * commit writes at once rather than later, so the next line already reads the new state; the
   * dream test also relies on the write invalidating the view with no looper idle in between.
   */
  private void store(String json) {
    app.getSharedPreferences("poly_aod_state", 0).edit().putString("state_json", json).commit();
  }

  /**
   * Runs only what is due now on the main looper; delayed posts such as the dream refresh need
   * idleFor instead.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Counts pixels whose RGB part is not black, ignoring alpha; a 16x16 white bitmap gives 256, and
   * a full scene is taken as drawn when more than 500 pixels are lit.
   */
  private static int lit(Bitmap b) {
    int n = 0;
    for (int y = 0; y < b.getHeight(); y++) {
      for (int x = 0; x < b.getWidth(); x++) {
        if ((b.getPixel(x, y) & 0xFFFFFF) != 0) n++;
      }
    }
    return n;
  }

  /**
   * Caches a fresh engine under "audio_service_engine", which is where these tests expect the
   * production code to look, and returns that engine's channel so the test can read the calls sent
   * on it.
   */
  private AodChannel engine() {
    CachedEngine engine = new CachedEngine();
    EngineCache.getInstance().engines.put("audio_service_engine", engine);
    return engine.channel(AodController.CHANNEL_NAME);
  }

  /**
   * Exactly one call may have been sent, so a command delivered twice or on the wrong method fails
   * here.
   */
  private static void assertSent(AodChannel channel, String cmd) {
    assertEquals(1, channel.sent.size());
    assertEquals("widgetCommand", channel.sent.get(0).method);
    assertEquals(cmd, channel.sent.get(0).arguments);
  }

  /**
   * getNextStartedActivity consumes the launch it returns, so each check sees one new launch and a
   * following assertNull sees none.
   */
  private void assertLaunched(String cmd) {
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(cmd, started.getStringExtra("poly_widget_cmd"));
  }

  /**
   * The steps run in the order the system would use: attach, start dreaming, draw, refresh, touch,
   * stop, detach. Each step depends on the state the one before it left.
   */
  @Test
  public void dreamLifecycleDrawsRefreshesAndRoutesTouches() {
    store(LOCK);
    PolyDreamService dream = Robolectric.buildService(PolyDreamService.class).create().get();
    // A dream gets its window from the system; here it is made and handed over.
    Window window = ShadowWindow.create(dream);
    WindowManager wm = (WindowManager) dream.getSystemService(Context.WINDOW_SERVICE);
    window.setWindowManager(wm, null, null);
    wm.addView(window.getDecorView(), window.getAttributes());
    // The dream is pointed at the window built above, because it would otherwise have none to
    // attach its view to.
    ReflectionHelpers.setField(dream, "mWindow", window);
    // The binder keeps its service weakly: the test holds the service, as the system would.
    AudioService audio = Robolectric.buildService(AudioService.class).create().get();
    // Binding to the audio service component returns the live binder, so the MediaController the
    // dream builds connects to that service's session token.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, "com.ryanheise.audioservice.AudioService"),
        audio.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));

    dream.onAttachedToWindow();
    assertEquals(0.25f, window.getAttributes().screenBrightness, 0f);
    AodView view = dream.contentView;
    dream.onDreamingStarted();
    idle();
    assertTrue(dream.isDreaming);
    MediaController controller = dream.mediaController;
    assertEquals(audio.getSessionToken(), controller.getSessionToken());
    assertTrue(shadowOf(controller).getCallbacks().contains(dream.controllerCallback));

    // The view has no size until it is laid out, so drawing without this step would light nothing.
    view.layout(0, 0, 480, 800);
    Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    assertTrue(lit(bitmap) > 500);

    // The refresh repeats every refreshIntervalMs, and preference and session changes redraw.
    shadowOf(view).clearWasInvalidated();
    // The view counts as invalidated here only if the first self-reposted refresh comes due within
    // 1000 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertTrue(shadowOf(view).wasInvalidated());
    shadowOf(view).clearWasInvalidated();
    // No idle comes before the check, so the preference change must invalidate the view
    // synchronously, during commit.
    store(LOCK.replace("Song", "Other"));
    assertTrue(shadowOf(view).wasInvalidated());
    shadowOf(view).clearWasInvalidated();
    shadowOf(controller).executeOnPlaybackStateChanged(new PlaybackState.Builder().build());
    idle();
    assertTrue(shadowOf(view).wasInvalidated());

    // A tap on the drawn play button sends play_pause; with an engine it goes to Dart.
    AodChannel channel = engine();
    // These are the boxes recorded by the last draw, so the tap's coordinates land on the play
    // button as it was actually drawn.
    TouchRegions regions = ReflectionHelpers.getField(view, "regions");
    long t = SystemClock.uptimeMillis();
    // Only an ACTION_UP is dispatched, with no DOWN before it, so the view must act on the up
    // event alone.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
        regions.playPause.centerX(), regions.playPause.centerY(), 0));
    // The command only reaches the channel after idling, because sending to the engine is posted
    // to the main looper.
    idle();
    assertSent(channel, "play_pause");

    // The refresh reposts itself only while isDreaming is set, so after stopping, 3000 ms pass
    // with no further invalidation.
    dream.onDreamingStopped();
    assertFalse(dream.isDreaming);
    assertNull(dream.mediaController);
    shadowOf(view).clearWasInvalidated();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    assertFalse(shadowOf(view).wasInvalidated());
    dream.onDetachedFromWindow();
    assertNull(dream.contentView);
  }

  /**
   * A cached engine wins first; with no engine the transport controls are used; with neither,
   * MainActivity is launched.
   */
  @Test
  public void handleCommandTriesEngineThenTransportControlsThenMainActivity() {
    PolyDreamService dream = Robolectric.buildService(PolyDreamService.class).create().get();
    AodChannel channel = engine();
    PolyDreamService.handleCommand(dream, "next");
    // Nothing has been sent yet because the engine send is posted to the main looper; it appears
    // only after idle.
    assertTrue(channel.sent.isEmpty());
    idle();
    assertSent(channel, "next");
    EngineCache.getInstance().engines.clear();

    // A controller on a throwaway session gives the dream transport controls whose last performed
    // action can be read.
    dream.mediaController = new MediaController(app, new MediaSession(app, "t").getSessionToken());
    ShadowTransportControls controls = Shadow.extract(dream.mediaController.getTransportControls());
    PolyDreamService.handleCommand(dream, "play_pause");
    // play_pause picks its action from customPlaying: false gives play, and once it is set to true
    // the same command gives pause.
    assertEquals(PlaybackState.ACTION_PLAY, controls.getLastPerformedAction());
    dream.customPlaying = true;
    PolyDreamService.handleCommand(dream, "play_pause");
    assertEquals(PlaybackState.ACTION_PAUSE, controls.getLastPerformedAction());
    PolyDreamService.handleCommand(dream, "prev");
    assertEquals(PlaybackState.ACTION_SKIP_TO_PREVIOUS, controls.getLastPerformedAction());
    PolyDreamService.handleCommand(dream, "next");
    assertEquals(PlaybackState.ACTION_SKIP_TO_NEXT, controls.getLastPerformedAction());
    // "like" has no transport action, so the last action stays skip-to-next, and no MainActivity
    // launch happens as a fallback.
    PolyDreamService.handleCommand(dream, "like");
    assertEquals(PlaybackState.ACTION_SKIP_TO_NEXT, controls.getLastPerformedAction());
    assertNull(shadowOf(app).getNextStartedActivity());

    dream.mediaController = null;
    PolyDreamService.handleCommand(dream, "prev");
    assertLaunched("prev");
  }

  /**
   * Non-blank overrides replace the stored values; the blank title "  " is ignored and "T" stays,
   * and a null artist falls back to the stored "A". positionUpdatedAtMs stays at the stored 9
   * until an override of 5 is set. vinylCoverInTrack is false when the stored state omits it.
   */
  @Test
  public void buildSettingsLaysOverridesOverTheStoredState() {
    store("{\"mode\":\"track\",\"title\":\"T\",\"artist\":\"A\",\"durationSec\":200,\"positionSec\":5,"
        + "\"positionUpdatedAtMs\":9,\"showControls\":true}");
    PolyDreamService dream = Robolectric.buildService(PolyDreamService.class).create().get();
    dream.customTitle = "  ";
    dream.customArtist = "S";
    dream.customPlaying = true;
    dream.customDurationSec = 7;
    dream.customPositionSec = 3;
    AodState s = dream.buildSettings();
    assertEquals("T", s.title);
    assertEquals("S", s.artist);
    assertTrue(s.playing);
    assertEquals(7, s.durationSec);
    assertEquals(3, s.positionSec);
    assertEquals(9L, s.positionUpdatedAtMs);
    assertEquals("track", s.mode);
    assertTrue(s.showControls);
    assertFalse(s.vinylCoverInTrack);
    dream.customPositionUpdatedAtMs = 5;
    dream.customArtist = null;
    s = dream.buildSettings();
    assertEquals(5L, s.positionUpdatedAtMs);
    assertEquals("A", s.artist);
  }

  @Test
  public void widgetUpdateDrawsEachWidgetWithAPlayPauseClick() throws Exception {
    store(LOCK);
    AppWidgetManager manager = AppWidgetManager.getInstance(app);
    // Creating two widgets makes the provider update each of them.
    int[] ids = shadowOf(manager).createWidgets(PolyAodWidgetProvider.class, R.layout.poly_aod_widget, 2);
    // Waits for an empty task on workerExecutor; the test relies on the widget drawing queued
    // before it having finished, and the idle that follows applies the posted views.
    PolyAodWidgetProvider.workerExecutor.submit(() -> { }).get();
    idle();
    for (int id : ids) {
      ImageView image = shadowOf(manager).getViewFor(id).findViewById(R.id.aod_widget_image);
      assertTrue(lit(((BitmapDrawable) image.getDrawable()).getBitmap()) > 500);
      image.performClick();
      // The last broadcast sent is the click's intent, so its action and "cmd" extra show what the
      // widget's click was wired to send.
      Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
      assertEquals(ACTION, sent.getAction());
      assertEquals("play_pause", sent.getStringExtra("cmd"));
      // The manifest's receiver takes it; with no engine it launches MainActivity.
      idle();
      assertLaunched("play_pause");
    }
  }

  @Test
  public void widgetActionGoesToTheEngineOrElseToMainActivity() {
    // An intent with no "cmd" extra launches nothing. With an engine, "next" goes to the channel
    // and nothing is launched. Once the engine is cleared, "prev" launches MainActivity.
    PolyAodWidgetProvider provider = new PolyAodWidgetProvider();
    provider.onReceive(app, new Intent(ACTION));
    assertNull(shadowOf(app).getNextStartedActivity());
    AodChannel channel = engine();
    provider.onReceive(app, new Intent(ACTION).putExtra("cmd", "next"));
    idle();
    assertSent(channel, "next");
    assertNull(shadowOf(app).getNextStartedActivity());
    EngineCache.getInstance().engines.clear();
    provider.onReceive(app, new Intent(ACTION).putExtra("cmd", "prev"));
    assertLaunched("prev");
  }

  @Test
  public void scenesDrawFromTheStoredState() throws Exception {
    File cover = new File(app.getFilesDir(), "cover.png");
    Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    try (FileOutputStream out = new FileOutputStream(cover)) {
      red.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // LOCK has a single closing brace, so the replacement appends coverPath as the last field.
    store(LOCK.replace("}", ",\"coverPath\":\"" + cover + "\"}"));
    AodState state = PolyAodRenderer.loadState(app);
    assertEquals("Band", state.artist);
    // A 64-pixel cover asked for at 320 comes back 64 wide, so it is not scaled up; the identical
    // second result shows that the same path and size reuse a cached bitmap.
    Bitmap label = PolyAodRenderer.loadCoverBitmap(320, state.coverPath, false);
    assertEquals(64, label.getWidth());
    assertSame(label, PolyAodRenderer.loadCoverBitmap(320, state.coverPath, false));
    Typeface typeface = PolyAodRenderer.loadTypeface(app);
    assertNotSame(Typeface.create("sans-serif", Typeface.NORMAL), typeface);

    Bitmap lock = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    // ScaleFunction(1f) makes one design unit one pixel, so the boxes use the same coordinates as
    // the 480x800 canvas.
    TouchRegions regions = PolyAodRenderer.drawLockScene(new Canvas(lock), 480, 800, state,
        new ScaleFunction(1f), typeface, state.accentColor, 0f, 0f);
    assertTrue(lit(lock) > 500);
    assertEquals("next", regions.commandAt(regions.next.centerX(), regions.next.centerY()));
    assertEquals("prev", regions.commandAt(regions.prev.centerX(), regions.prev.centerY()));
    Bitmap dots = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    regions = PolyAodRenderer.drawCoverScene(new Canvas(dots), 480, 800, state,
        new ScaleFunction(1f), typeface, state.accentColor, 0f, 0f);
    assertTrue(lit(dots) > 500);
    // The cover scene leaves its button regions empty, so a touch at its centre maps to no
    // command.
    assertNull(regions.commandAt(240, 400));
    for (String mode : new String[] {"profile", "logo", "zoetropeVinyl", "dotMatrix", "track"}) {
      store(LOCK.replace("lock", mode));
      // Each stored mode is drawn through renderClassicScene, which reads the state itself, and
      // passing a mode name to assertTrue says which mode failed.
      assertTrue(mode, lit(PolyAodRenderer.renderClassicScene(app, 600, 300)) > 500);
    }
    // Smart pixels black out three of four pixels at max75, and none when off.
    Bitmap white = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
    white.eraseColor(Color.WHITE);
    // The pattern is drawn onto the same white bitmap each time; "off" leaves all 256 pixels lit,
    // so the max75 call starts from the untouched bitmap.
    PolyAodRenderer.drawSmartPixels(new Canvas(white), 16, 16, "off", 0);
    assertEquals(256, lit(white));
    PolyAodRenderer.drawSmartPixels(new Canvas(white), 16, 16, "max75", 0);
    assertEquals(64, lit(white));

    // State that does not parse falls back to a default state whose mode is "dotMatrix", not to an
    // error.
    store("{broken");
    assertEquals("dotMatrix", PolyAodRenderer.loadState(app).mode);
  }
}
