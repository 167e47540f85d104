// Stand-in for io.appmetrica.analytics.AppMetrica (AppMetrica's real SDK sends its reports to its
// servers): records the calls instead; no network.
package io.appmetrica.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AppMetrica {
    /** The recorded calls. */
    public static AppMetricaConfig activatedConfig;
    public static final List<Revenue> reportedRevenues = new ArrayList<>();

    public static void activate(Context context, AppMetricaConfig config) {
        activatedConfig = config;
    }

    public static void reportRevenue(Revenue revenue) {
        reportedRevenues.add(revenue);
    }
}
