package com.valberex.architecture.component.navigation;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Kept in the app's default SharedPreferences: the destinations searched so far (a JSON list).
 */
@SharedPref(SharedPref.Scope.APPLICATION_DEFAULT)
public interface NavigationPersistentStorage {

  String addressSearchHistory();

}
