package work;

import androidx.work.NetworkType;

/**
 * One piece of work, known by its id, and the device state it waits for.
 */
public class WorkSpec {

  public final String id;
  public final Constraints constraints;

  public WorkSpec(String id, Constraints constraints) {
    this.id = id;
    this.constraints = constraints;
  }

  public static class Constraints {
    private final NetworkType requiredNetworkType;
    private final boolean charging;
    private final boolean batteryNotLow;
    private final boolean storageNotLow;

    public Constraints(NetworkType requiredNetworkType, boolean charging, boolean batteryNotLow,
        boolean storageNotLow) {
      this.requiredNetworkType = requiredNetworkType;
      this.charging = charging;
      this.batteryNotLow = batteryNotLow;
      this.storageNotLow = storageNotLow;
    }

    public NetworkType getRequiredNetworkType() {
      return requiredNetworkType;
    }

    public boolean isCharging() {
      return charging;
    }

    public boolean isBatteryNotLow() {
      return batteryNotLow;
    }

    public boolean isStorageNotLow() {
      return storageNotLow;
    }
  }
}
