package app.constraint;

import android.content.Context;

import androidx.annotation.NonNull;

import config.ConstraintConfig;
import tracker.TrackerHub;
import work.WorkSpec;

/**
 * Holds work back while the tracked battery-not-low value is false.
 */
public class BatteryNotLowController extends ConstraintController<Boolean> {

  public BatteryNotLowController(@NonNull Context context, @NonNull ConstraintConfig config) {
    super(
        TrackerHub.getInstance(context, config).getBatteryNotLowTracker());
  }

  @Override
  boolean checkState(@NonNull WorkSpec workSpec) {
    return workSpec.constraints.isBatteryNotLow();
  }

  @Override
  boolean matches(@NonNull Boolean isBatteryNotLow) {
    // True means the constraint is unmet: the battery-not-low value is false.
    return !isBatteryNotLow;
  }
}
