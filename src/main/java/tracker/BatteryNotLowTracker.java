/*
 * Turns each battery-changed broadcast into a not-low flag for ConstraintTracker: true when the
 * status is unknown or the charge fraction is above 0.15, and null when no broadcast is available.
 */
package tracker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import config.ConstraintConfig;

/**
 * Whether the battery is above the low level, from the battery-changed broadcast; unknown (null)
 * until one has been seen.
 */
public class BatteryNotLowTracker extends ConstraintTracker<Boolean> {

  private static final float BATTERY_LOW_THRESHOLD = 0.15f;

  BatteryNotLowTracker(Context context, ConstraintConfig config) {
    super(context, config);
  }

  @Override
  IntentFilter intentFilter() {
    return new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
  }

  @Override
  Boolean readState(Intent intent) {
    if (intent == null) {
      return null;
    }
    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    // The fraction is level over scale: 30 of 100 gives 0.30, which passes, while 15 of 100 gives
    // exactly 0.15, which does not, because the test below is strictly greater.
    float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        / (float) intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    return status == BatteryManager.BATTERY_STATUS_UNKNOWN || level > BATTERY_LOW_THRESHOLD;
  }
}
