/*
 * Typed access to the app's default SharedPreferences for one string key, addressSearchHistory.
 * Reads use addressSearchHistory(), which returns a field whose value is the empty string when the
 * key is absent. Writes use edit(), whose editor exposes the same key and collects changes until
 * they are applied.
 */
package com.valberex.architecture.component.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class NavigationPersistentStorage_
    extends SharedPreferencesHelper
{

    public NavigationPersistentStorage_(Context context) {
        // Uses the default preferences file, so this key shares that file with any other default
        // preferences of the app.
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public NavigationPersistentStorage_.NavigationPersistentStorageEditor_ edit() {
        return new NavigationPersistentStorage_.NavigationPersistentStorageEditor_(getSharedPreferences());
    }

    public StringPrefField addressSearchHistory() {
        // The key text here and in the editor must stay identical, or reads and writes hit
        // different entries.
        return stringField("addressSearchHistory", "");
    }

    public static final class NavigationPersistentStorageEditor_
        extends EditorHelper<NavigationPersistentStorage_.NavigationPersistentStorageEditor_>
    {

        NavigationPersistentStorageEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<NavigationPersistentStorage_.NavigationPersistentStorageEditor_> addressSearchHistory() {
            // Same key as the reader, with no default, since a write always supplies the value.
            return stringField("addressSearchHistory");
        }
    }
}
