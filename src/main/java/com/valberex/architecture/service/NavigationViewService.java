package com.valberex.architecture.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.component.navigation.info.service.NavigationService;

import org.androidannotations.annotations.EService;

/**
 * The navigation service of the app: its notification shows the destination, the arrival time and
 * the distance left, and opens the main screen.
 */
@SuppressLint("Registered")
@EService
public class NavigationViewService extends NavigationService {

    @Override
    public Notification.Builder createNavigationNotification(String address, String eta, String distance, String distanceUnit) {
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, MainActivity_.intent(this).get(), PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_navigation)
                .setContentTitle(address)
                .setContentText(getString(R.string.text_navigation_notification, eta, distance, distanceUnit))
                .setContentIntent(contentIntent)
                .setOngoing(true);
    }
}
