package com.valberex.architecture.component.navigation.info.service;

import android.app.Notification;

/**
 * Makes the notification of a running navigation.
 */
public interface NavigationServiceNotificationPresenter {
    Notification.Builder createNavigationNotification(String address, String eta, String distance, String distanceUnit);
}
