/*
 * Wraps one Google Analytics Tracker behind a process-wide singleton for sending event and
 * screen-view hits. The first getInstance call stores the given Activity and the tracking id read
 * from resources, then builds the tracker. Later calls return the same object and ignore their
 * argument. Building the tracker also registers a preference listener that switches analytics
 * opt-out when the tracking preference changes. activityStart and activityStop forward activity
 * lifecycle reports to the same GoogleAnalytics instance.
 */
package br.com.belrenex.taxi.drivermachine.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.belrenex.taxi.drivermachine.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class EasyTracker
{
    /**
     * When true, the analytics library builds hits without sending them.
     */
    private static final boolean DRY_RUN = false;
    /**
     * Local dispatch period passed to GoogleAnalytics, in seconds.
     */
    private static final int GA_DISPATCH_PERIOD = 30;

    /**
     * Shared-preferences key whose boolean value turns analytics opt-out on.
     */
    private static final String TRACKING_PREF_KEY = "trackingPreference";

    private static EasyTracker instance;
    private Tracker tracker = null;
    private Activity context;
    private String propertyId;
    // as preferencias guardam o listener so por referencia fraca
    private SharedPreferences.OnSharedPreferenceChangeListener trackingPrefListener;

    /**
     * Only the first caller's Activity is kept, and it serves as the context for every later
     * GoogleAnalytics.getInstance lookup in the process.
     */
    public static synchronized EasyTracker getInstance(Activity context)
    {
        if (instance == null)
        {
            instance = new EasyTracker();
            instance.context = context;
            instance.propertyId = context.getString(R.string.ga_trackingId);
            instance.getGoogleTracker();
        }
        return instance;
    }

    /**
     * Builds and configures the tracker on first use and returns the cached one afterwards;
     * synchronized so the listener is registered only once.
     */
    private synchronized Tracker getGoogleTracker()
    {
        if (tracker == null)
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            // Logging is set to verbose, and uncaught exceptions are reported through the tracker.
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            analytics.setDryRun(DRY_RUN);
            analytics.setLocalDispatchPeriod(EasyTracker.GA_DISPATCH_PERIOD);
            tracker = analytics.newTracker(this.propertyId);
            tracker.enableExceptionReporting(true);
            // Opt-out follows the preference value and defaults to false, meaning tracking stays
            // on, when the key is missing. The listener fires only on later changes, so a value
            // already stored at startup is not applied here.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .registerOnSharedPreferenceChangeListener(trackingPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener()
                    {
                        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
                        {
                            // Set opt-out if the preference has changed.
                            if (key.equals(TRACKING_PREF_KEY))
                            {
                                GoogleAnalytics.getInstance(EasyTracker.this.context).setAppOptOut(
                                        sharedPreferences.getBoolean(key, false));
                            }
                        }
                    });
        }
        return tracker;
    }

    public void sendEvent(String category, String action, String label, long value)
    {
        Tracker tracker = getGoogleTracker();
        // The label also becomes the tracker's screen name, so later hits from this tracker carry
        // it until sendView or another sendEvent changes it.
        tracker.setScreenName(label);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    public void sendView(String tag)
    {
        Tracker tracker = getGoogleTracker();
        // A screen view carries only the screen name set just before it is sent.
        tracker.setScreenName(tag);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void activityStart(Activity activity)
    {
        GoogleAnalytics.getInstance(context).reportActivityStart(activity);
    }

    public void activityStop(Activity activity)
    {
        GoogleAnalytics.getInstance(context).reportActivityStop(activity);
    }
}
