/*
 * Maps the storage-ok and storage-low broadcasts to a flag. It is false only for the storage-low
 * action and true for storage-ok, or when no broadcast (null) is available at registration.
 */
package tracker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import config.ConstraintConfig;

/**
 * Whether device storage is not low, from the framework's storage broadcasts; not low until a
 * storage-low broadcast says otherwise.
 */
public class StorageNotLowTracker extends ConstraintTracker<Boolean> {

  StorageNotLowTracker(Context context, ConstraintConfig config) {
    super(context, config);
  }

  @Override
  IntentFilter intentFilter() {
    IntentFilter filter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_OK);
    filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
    return filter;
  }

  @Override
  Boolean readState(Intent intent) {
    return intent == null || !Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction());
  }
}
