/*
 * Sets up app-wide services when the process starts and exposes shared state to the rest of the
 * app. onCreate initializes crash reporting, then registers the notification channels that other
 * code refers to by the IDs in Util. A static flag records whether an activity is in the
 * foreground, driven by activities calling the resume and pause methods. The analytics tracker is
 * built lazily on first request and kept in sync with a user opt-out preference through a listener
 * that lives as long as the application.
 */
package br.com.belrenex.taxi.drivermachine;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import br.com.belrenex.taxi.drivermachine.util.Util;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class CustomApplication extends Application {
    private static final int GA_DISPATCH_PERIOD = 30;
    private static final boolean DRY_RUN = false;
    private static final String TRACKING_PREF_KEY = "trackingPreference";
    private Tracker mTracker;
    // guardado aqui: as preferencias so guardam o listener por referencia fraca
    private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;

    /**
     * Static so every activity reads the same value; it holds only the most recent resumed or
     * paused call, with no count of open activities.
     */
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();

        Util.initCrashlytics(this);

        createNotificationChannels();

    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    private void createNotificationChannels() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);

            // Both channels are submitted in one call; re-running this on each start does not
            // duplicate a channel whose ID already exists.
            List<NotificationChannel> notificationChannels = new ArrayList<>();

            notificationChannels.add(createNotificationChannel("Notificações gerais",
                                                                "Avisos e alertas de corridas",
                                                                Util.NOTIFICATION_CHANNEL_ID,
                                                                NotificationManager.IMPORTANCE_HIGH));


            notificationChannels.add(createNotificationChannel("Status atual",
                                                                "Alerta de status do motorista, necessário para manter o Login",
                                                                Util.STATUS_CHANNEL_ID,
                                                                NotificationManager.IMPORTANCE_LOW));

            notificationManager.createNotificationChannels(notificationChannels);

        }
    }

    private NotificationChannel createNotificationChannel(String name,
                                                          String description,
                                                          String id,
                                                          int importance) {

        NotificationChannel channel = new NotificationChannel(id, name, importance);

        channel.setDescription(description);
        channel.setShowBadge(false);

        return channel;
    }

    /**
     * Synchronized so concurrent first calls build a single tracker; the tracker, dispatch period
     * and preference listener are set up only inside the null check, so the listener is registered
     * once.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            // Hits are sent in batches every 30 seconds.
            analytics.setLocalDispatchPeriod(GA_DISPATCH_PERIOD);

            mTracker = analytics.newTracker(getString(R.string.ga_trackingId));
            mTracker.enableExceptionReporting(true);

            final SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(this);

            // The stored opt-out flag is applied at creation, defaulting to false (tracking on)
            // when unset; the listener then mirrors every later change of that one key.
            analytics.setAppOptOut(preferences.getBoolean(TRACKING_PREF_KEY, false));
            trackingListener =
                    new SharedPreferences.OnSharedPreferenceChangeListener() {
                        @Override
                        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                            if (key.equals(TRACKING_PREF_KEY)) {
                                analytics.setAppOptOut(sharedPreferences.getBoolean(key, false));
                            }
                        }
                    };
            preferences.registerOnSharedPreferenceChangeListener(trackingListener);
        }

        return mTracker;
    }
}
