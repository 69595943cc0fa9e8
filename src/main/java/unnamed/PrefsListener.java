/*
 * Preference listener of the dream: any change in the AOD preferences redraws it through
 * refreshView. kind names the listener's job; 0 is the dream's.
 */
package unnamed;

import android.content.SharedPreferences;

import com.norvania.poly_music.PolyDreamService;

public final class PrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    private final PolyDreamService dream;

    public PrefsListener(int kind, PolyDreamService dream) {
        this.kind = kind;
        this.dream = dream;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        dream.refreshView();
    }
}
