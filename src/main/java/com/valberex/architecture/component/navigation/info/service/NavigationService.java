/*
 * Foreground service whose lifetime marks a navigation session. Injection sets the navigation
 * state to true and publishes NAVIGATION_STARTED. Destruction publishes NAVIGATION_STOPPED, clears
 * the destination and sets the state back to false. While the service runs, a listener bound to
 * the navigation info and state models reacts to each change: it rebuilds an ongoing notification
 * with the address, arrival clock time and remaining distance, or drops foreground status when
 * navigation is off or no info is available. On Android O and later, the channel is created in
 * onCreate and each notification is tagged with its id.
 */
package com.valberex.architecture.component.navigation.info.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.valberex.architecture.R;
import com.valberex.architecture.component.navigation.model.NavigationInfoModel;
import com.valberex.architecture.component.navigation.model.NavigationStateModel;
import com.valberex.architecture.component.navigation.model.NextTurnInfoModel;
import com.valberex.architecture.component.navigation.model.RouteCalculationAddressModel;
import com.valberex.architecture.component.navigation.model.RouteCalculationDestinationModel;
import com.valberex.architecture.component.navigation.model.RouteCalculationStartModel;
import com.valberex.architecture.component.shared.BaseService;
import com.valberex.architecture.component.shared.DebugStateModel;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.shared.topic.Topic;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

@EService
public abstract class NavigationService extends BaseService
                                        implements NavigationServiceNotificationPresenter {
    /**
     * Channel id used both when the channel is created and when each notification is tagged; on
     * Android O and later the two must match.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "navigation";
    /**
     * Fixed id, so each startForeground call replaces the same notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 207;
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat ETA_DATE_FORMAT = new SimpleDateFormat("HH:mm");

    @Bean
    protected NavigationInfoModel navigationInfoModel;
    @Bean
    protected RouteCalculationDestinationModel routeCalculationDestinationModel;
    @Bean
    protected RouteCalculationStartModel routeCalculationStartModel;
    @Bean
    protected RouteCalculationAddressModel routeCalculationAddressModel;
    @Bean
    protected NavigationStateModel navigationStateModel;
    @Bean
    protected NextTurnInfoModel nextTurnInfoModel;
    @Bean
    protected DebugStateModel debugStateModel;

    /**
     * Class used for the client Binder.
     */
    class NavigationServiceBinder extends Binder {
        /**
         * Bound clients get the enclosing service itself and call its public methods directly.
         */
        public NavigationService getService() {
            // Return this instance so clients can call public methods
            return NavigationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    @Override
    protected void afterInject() {
        super.afterInject();
        // The state is set before the topic is published, so listeners reacting to
        // NAVIGATION_STARTED already read true.
        navigationStateModel.setData(true);
        topicHandler.publish(Topic.NAVIGATION_STARTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stop topic goes out first, so its listeners still see the old destination and a true
        // state; both are reset right after.
        topicHandler.publish(Topic.NAVIGATION_STOPPED);
        routeCalculationDestinationModel.clear();
        navigationStateModel.setData(false);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder object, but every one of them hands back this same service.
        return new NavigationServiceBinder();
    }

    @Override
    protected void bindModels() {
        // The listener runs when either model changes, because the notification depends on both.
        bind(new Observable[]{navigationInfoModel, navigationStateModel}, navigationNotificationBinder);
    }


    private final ObservableListener navigationNotificationBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Both checks are needed: the notification reads the info model's data, which is only
            // used once isDataAvailable reports it exists; otherwise the else branch runs.
            if (navigationStateModel.getData() && navigationInfoModel.isDataAvailable()) {
                Notification.Builder notificationBuilder = createNavigationNotification(
                        routeCalculationAddressModel.getData(),
                        millisToEta(navigationInfoModel.getData().getTimeToDestination()),
                        unitPrinter.printLongDistance(navigationInfoModel.getData().getDistanceToDestination()),
                        unitPrinter.printLongDistanceUnit());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                }
                // The same NOTIFICATION_ID every time, so repeated updates refresh one
                // notification while keeping the service in the foreground.
                startForeground(NOTIFICATION_ID, notificationBuilder.build());
            } else {
                // Passing true also removes the notification, not only the foreground status.
                NavigationService.this.stopForeground(true);
            }

        }
    };

    private String millisToEta(long timeToDestination) {
        // Adds the remaining milliseconds to the current time: at 14:50 with 1,800,000 ms left,
        // the result is 15:20.
        Date date = new Date();
        date.setTime(date.getTime() + timeToDestination);
        return ETA_DATE_FORMAT.format(date);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        String channelName = getString(R.string.text_navigation_notification_category_title);
        String description = getString(R.string.text_navigation_notification_category_description);
        // Low importance keeps the frequent updates from making sound.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
        channel.setDescription(description);
        // No launcher badge, and the full notification content is visible on the lock screen.
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }
}
