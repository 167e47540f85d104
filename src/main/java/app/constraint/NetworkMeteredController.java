/*
 * Applies to work that requires a METERED network, judged against the network state tracker from
 * TrackerHub; below API 26 it can only check connectivity, and it logs that at debug level on
 * every such call.
 */
package app.constraint;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.NetworkType;
import androidx.work.Logger;

import config.ConstraintConfig;
import androidx.work.impl.constraints.NetworkState;
import tracker.TrackerHub;
import androidx.work.impl.model.WorkSpec;

public class NetworkMeteredController extends ConstraintController<NetworkState> {

  private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

  public NetworkMeteredController(@NonNull Context context, @NonNull ConstraintConfig config) {
    super(TrackerHub.getInstance(context, config).getNetworkStateTracker());
  }

  @Override
  boolean hasConstraint(@NonNull WorkSpec workSpec) {
    return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
  }

  @Override
  boolean isConstrained(@NonNull NetworkState state) {
    return isNotMeteredNetwork(state);
  }

  boolean isNotMeteredNetwork(@NonNull NetworkState state) {
    // Before API 26 the metered flag is not consulted, so any connected network satisfies the work
    // and only a disconnect constrains it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      Logger.get().debug(TAG, "Metered network constraint is not supported before API 26, only "
          + "checking for connected state.");
      return !state.isConnected();
    }
    // From API 26 the result is true unless the network is connected and metered, so an unmetered
    // connection still constrains.
    return !(state.isConnected() && state.isMetered());
  }
}
