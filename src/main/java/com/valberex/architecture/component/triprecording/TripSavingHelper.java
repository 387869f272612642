package com.valberex.architecture.component.triprecording;

import org.androidannotations.annotations.EBean;

/**
 * Saves recorded trips; the application holds the one instance.
 */
@EBean(scope = EBean.Scope.Singleton)
public class TripSavingHelper {
}
