/*
 * Reports work that requires charging as constrained whenever the charging tracker, taken from the
 * TrackerHub instance for this context and config, holds false.
 */
package app.constraint;

import android.content.Context;

import androidx.annotation.NonNull;

import config.ConstraintConfig;
import tracker.TrackerHub;
import androidx.work.impl.model.WorkSpec;

public class BatteryChargingController extends ConstraintController<Boolean> {

  public BatteryChargingController(@NonNull Context context, @NonNull ConstraintConfig config) {
    super(
        TrackerHub.getInstance(context, config).getBatteryChargingTracker());
  }

  @Override
  boolean hasConstraint(@NonNull WorkSpec workSpec) {
    return workSpec.constraints.requiresCharging();
  }

  @Override
  boolean isConstrained(@NonNull Boolean isBatteryChargingConstraintEnabled) {
    // True from the tracker means charging, so false marks the work as blocked.
    return !isBatteryChargingConstraintEnabled;
  }
}
