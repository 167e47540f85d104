/*
 * Process-wide holder of the four trackers, built together on the application context with one
 * config. Controllers that share the hub therefore share each tracker's receiver registration and
 * current state. getInstance is synchronized, so concurrent first calls build only one hub.
 */
package tracker;

import android.content.Context;

import config.ConstraintConfig;

/**
 * The one set of constraint trackers for the application, shared by every controller.
 */
public class TrackerHub {

  private static TrackerHub instance;

  private final Context context;
  private final BatteryChargingTracker batteryChargingTracker;
  private final BatteryNotLowTracker batteryNotLowTracker;
  private final StorageNotLowTracker storageNotLowTracker;
  private final NetworkStateTracker networkStateTracker;

  private TrackerHub(Context context, ConstraintConfig config) {
    this.context = context;
    batteryChargingTracker = new BatteryChargingTracker(context, config);
    batteryNotLowTracker = new BatteryNotLowTracker(context, config);
    storageNotLowTracker = new StorageNotLowTracker(context, config);
    networkStateTracker = new NetworkStateTracker(context, config);
  }

  /** One instance per application context (a new one only when the application is new). */
  public static synchronized TrackerHub getInstance(Context context, ConstraintConfig config) {
    // Keying on the application context means calls from any activity or service of the same
    // application get the same hub.
    Context appContext = context.getApplicationContext();
    // Only a different application context replaces the hub; otherwise the config passed here is
    // ignored and the first one stays in use.
    if (instance == null || instance.context != appContext) {
      instance = new TrackerHub(appContext, config);
    }
    return instance;
  }

  public BatteryChargingTracker getBatteryChargingTracker() {
    return batteryChargingTracker;
  }

  public BatteryNotLowTracker getBatteryNotLowTracker() {
    return batteryNotLowTracker;
  }

  public StorageNotLowTracker getStorageNotLowTracker() {
    return storageNotLowTracker;
  }

  public NetworkStateTracker getNetworkStateTracker() {
    return networkStateTracker;
  }
}
