/*
 * Sends a playback command (play_pause, next, prev) to Dart as widgetCommand on the app's method
 * channel of the given engine. source tells who asked: 0 the home-screen widget, 1 the dream; both
 * send the same call.
 */
package unnamed;

public final class WidgetCommandTask implements Runnable {
    private final CachedEngine engine;
    private final String cmd;
    public final int source;

    public WidgetCommandTask(CachedEngine engine, String cmd, int source) {
        this.engine = engine;
        this.cmd = cmd;
        this.source = source;
    }

    @Override
    public void run() {
        engine.channel(AodController.CHANNEL_NAME).invokeMethod("widgetCommand", cmd);
    }
}
