/*
 * Reports work that requires a battery that is not low as constrained whenever the battery-not-low
 * tracker from TrackerHub holds false.
 */
package app.constraint;

import android.content.Context;

import androidx.annotation.NonNull;

import config.ConstraintConfig;
import tracker.TrackerHub;
import androidx.work.impl.model.WorkSpec;

public class BatteryNotLowController extends ConstraintController<Boolean> {

  public BatteryNotLowController(@NonNull Context context, @NonNull ConstraintConfig config) {
    super(
        TrackerHub.getInstance(context, config).getBatteryNotLowTracker());
  }

  @Override
  boolean hasConstraint(@NonNull WorkSpec workSpec) {
    return workSpec.constraints.requiresBatteryNotLow();
  }

  @Override
  boolean isConstrained(@NonNull Boolean isBatteryNotLow) {
    // A false reading means the battery is low, which blocks the work.
    return !isBatteryNotLow;
  }
}
