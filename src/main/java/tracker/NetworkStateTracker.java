/*
 * Builds a NetworkState by querying ConnectivityManager on every connectivity broadcast and
 * ignores the intent itself. The four values are, in order, connected, validated, metered and not
 * roaming.
 */
package tracker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.work.impl.constraints.NetworkState;
import config.ConstraintConfig;

/**
 * The active network's state, read from ConnectivityManager on each connectivity broadcast.
 */
public class NetworkStateTracker extends ConstraintTracker<NetworkState> {

  private final ConnectivityManager connectivityManager;

  NetworkStateTracker(Context context, ConstraintConfig config) {
    super(context, config);
    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  @Override
  IntentFilter intentFilter() {
    return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
  }

  @Override
  NetworkState readState(Intent intent) {
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    // Validation comes from NetworkCapabilities, which are read only on API 23 and later; below
    // that, or when there are no capabilities for the active network, validated is false.
    NetworkCapabilities capabilities = Build.VERSION.SDK_INT >= 23
        ? connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()) : null;
    // With no active network info, both connected and not-roaming are false.
    return new NetworkState(info != null && info.isConnected(),
        capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
        connectivityManager.isActiveNetworkMetered(), info != null && !info.isRoaming());
  }
}
