/*
 * Reports work that requires storage not low as constrained whenever the storage-not-low tracker
 * from TrackerHub holds false.
 */
package app.constraint;

import android.content.Context;

import androidx.annotation.NonNull;

import config.ConstraintConfig;
import tracker.TrackerHub;
import androidx.work.impl.model.WorkSpec;

public class StorageNotLowController extends ConstraintController<Boolean> {

  public StorageNotLowController(@NonNull Context context, @NonNull ConstraintConfig config) {
    super(
        TrackerHub.getInstance(context, config).getStorageNotLowTracker());
  }

  @Override
  boolean hasConstraint(@NonNull WorkSpec workSpec) {
    return workSpec.constraints.requiresStorageNotLow();
  }

  @Override
  boolean isConstrained(@NonNull Boolean isStorageNotLow) {
    // A false reading means storage is low, which blocks the work.
    return !isStorageNotLow;
  }
}
