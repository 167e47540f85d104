/*
 * Applies to work that requires an UNMETERED network, or a TEMPORARILY_UNMETERED one on API 30 and
 * above, and blocks it while the network state from TrackerHub is unsuitable.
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

public class NetworkUnmeteredController extends ConstraintController<NetworkState> {

  public NetworkUnmeteredController(@NonNull Context context, @NonNull ConstraintConfig config) {
    super(TrackerHub.getInstance(context, config).getNetworkStateTracker());
  }

  @Override
  boolean hasConstraint(@NonNull WorkSpec workSpec) {
    // Below API 30 a TEMPORARILY_UNMETERED requirement is not picked up by this controller.
    return (workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED
        || (Build.VERSION.SDK_INT >= 30 && (workSpec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED)));
  }

  @Override
  boolean isConstrained(@NonNull NetworkState state) {
    return isUnmeteredNetwork(state);
  }

  boolean isUnmeteredNetwork(@NonNull NetworkState state) {
    // There is no API level check here: a disconnected network and a metered one both give true.
    return !state.isConnected() || state.isMetered();
  }
}
