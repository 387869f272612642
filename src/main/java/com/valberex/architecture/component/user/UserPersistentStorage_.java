/*
 * Typed access to three string values in the context's default shared preferences: reads go
 * through the field methods, writes through an editor from edit().
 */
package com.valberex.architecture.component.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class UserPersistentStorage_
    extends SharedPreferencesHelper
{

    public UserPersistentStorage_(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public UserPersistentStorage_.UserPersistentStorageEditor_ edit() {
        // Each call returns a new editor over the same preferences.
        return new UserPersistentStorage_.UserPersistentStorageEditor_(getSharedPreferences());
    }

    public StringPrefField username() {
        // Reads the "username" key; a missing key gives the empty string, as with the other two
        // fields.
        return stringField("username", "");
    }

    public StringPrefField password() {
        return stringField("password", "");
    }

    public StringPrefField stravaCode() {
        return stringField("stravaCode", "");
    }

    /**
     * Its field methods return setters typed with this editor, so writes to several keys can be
     * chained in one edit.
     */
    public static final class UserPersistentStorageEditor_
        extends EditorHelper<UserPersistentStorage_.UserPersistentStorageEditor_>
    {

        UserPersistentStorageEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<UserPersistentStorage_.UserPersistentStorageEditor_> username() {
            // Writes use the same keys as the readers above; renaming one side would leave the
            // other reading a different entry.
            return stringField("username");
        }

        public StringPrefEditorField<UserPersistentStorage_.UserPersistentStorageEditor_> password() {
            return stringField("password");
        }

        public StringPrefEditorField<UserPersistentStorage_.UserPersistentStorageEditor_> stravaCode() {
            return stringField("stravaCode");
        }
    }
}
