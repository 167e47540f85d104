/*
 * Reports true while the last battery-changed broadcast says charging or full, and false
 * otherwise, including when no broadcast (null) is available; registration and delivery come from
 * ConstraintTracker.
 */
package tracker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import config.ConstraintConfig;

/**
 * Whether the battery is charging (or full on power), from the battery-changed broadcast.
 */
public class BatteryChargingTracker extends ConstraintTracker<Boolean> {

  BatteryChargingTracker(Context context, ConstraintConfig config) {
    super(context, config);
  }

  @Override
  IntentFilter intentFilter() {
    return new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
  }

  @Override
  Boolean readState(Intent intent) {
    // A missing intent or status extra gives -1, which matches neither status, so the result is
    // false.
    int status = intent == null ? -1 : intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    return status == BatteryManager.BATTERY_STATUS_CHARGING
        || status == BatteryManager.BATTERY_STATUS_FULL;
  }
}
