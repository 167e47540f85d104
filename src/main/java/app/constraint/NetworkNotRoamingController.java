/*
 * Applies to work that requires a NOT_ROAMING network, judged from the network state tracker in
 * TrackerHub; below API 24 only connectivity is checked, with a debug log on each call.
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

public class NetworkNotRoamingController extends ConstraintController<NetworkState> {

  private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

  public NetworkNotRoamingController(@NonNull Context context, @NonNull ConstraintConfig config) {
    super(TrackerHub.getInstance(context, config).getNetworkStateTracker());
  }

  @Override
  boolean hasConstraint(@NonNull WorkSpec workSpec) {
    return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
  }

  @Override
  boolean isConstrained(@NonNull NetworkState state) {
    return isNotRoamingNetwork(state);
  }

  boolean isNotRoamingNetwork(@NonNull NetworkState state) {
    // Below API 24 the roaming flag is ignored, so a connected network that is roaming still
    // satisfies the work.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      Logger.get().debug(TAG,
          "Not-roaming network constraint is not supported before API 24, only checking for "
              + "connected state.");
      return !state.isConnected();
    }
    // True unless the network is connected and not roaming; for example, connected while roaming
    // gives true.
    return !(state.isConnected() && state.isNotRoaming());
  }
}
