/*
 * Applies to work whose required network type is CONNECTED, and uses the network state tracker
 * from TrackerHub to decide whether the current network leaves that work waiting.
 */
package app.constraint;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.NetworkType;

import config.ConstraintConfig;
import androidx.work.impl.constraints.NetworkState;
import tracker.TrackerHub;
import androidx.work.impl.model.WorkSpec;

public class NetworkConnectedController extends ConstraintController<NetworkState> {

  public NetworkConnectedController(@NonNull Context context, @NonNull ConstraintConfig config) {
    super(TrackerHub.getInstance(context, config).getNetworkStateTracker());
  }

  @Override
  boolean hasConstraint(@NonNull WorkSpec workSpec) {
    return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
  }

  @Override
  boolean isConstrained(@NonNull NetworkState state) {
    return isNetworkAvailable(state);
  }

  /**
   * Returns true when the network is unusable: from API 26 (O) it must be both connected and
   * validated, and below that a connection alone is enough.
   */
  boolean isNetworkAvailable(@NonNull NetworkState state) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return !(state.isConnected() && state.isValidated());
    }
    return !state.isConnected();
  }
}
