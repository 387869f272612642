/*
 * Declares shared preferences, at application-default scope, holding the stored username, password
 * and Strava code.
 */
package com.valberex.architecture.component.user;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.APPLICATION_DEFAULT)
public interface UserPersistentStorage {

  String username();

  String password();

  String stravaCode();

}
