/*
 * Checks WorkConstraintsTracker's met and unmet callbacks by driving the trackers with real
 * broadcasts under Robolectric. Each callback is logged as a string such as "met[c]", so a test
 * can assert the whole sequence at once. charging and network send their broadcast and then idle
 * the main looper, which is where the receivers run. The direct executor makes the resulting
 * callbacks land before the helper returns.
 */
package app.constraints;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import androidx.work.Constraints;
import androidx.work.NetworkType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import config.ConstraintConfig;
import androidx.work.impl.model.WorkSpec;

@RunWith(RobolectricTestRunner.class)
public class WorkConstraintsTrackerTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final List<String> events = new ArrayList<>();
  private final WorkConstraintsTracker tracker = new WorkConstraintsTracker(app,
      new ConstraintConfig(Runnable::run), new WorkConstraintsCallback() {
        @Override
        public void onConstraintsMet(List<String> ids) {
          events.add("met" + ids);
        }

        @Override
        public void onConstraintsUnmet(List<String> ids) {
          events.add("unmet" + ids);
        }
      });

  private void charging(boolean on) {
    app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS,
        on ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
    shadowOf(getMainLooper()).idle();
  }

  private void network(int type, boolean validated) {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The shadow's active network info and capabilities are set before the broadcast, because
    // NetworkStateTracker reads them from ConnectivityManager and not from the intent.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    if (validated) {
      shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(getMainLooper()).idle();
  }

  /**
   * The id given here is what the callbacks report in their lists.
   */
  static WorkSpec spec(String id, Constraints constraints) {
    WorkSpec spec = new WorkSpec(id, "worker");
    spec.constraints = constraints;
    return spec;
  }

  @Test
  public void chargingWorkIsHeldUntilChargingBroadcast() {
    tracker.replaceWorkSpecs(List.of(
        spec("c", new Constraints(NetworkType.NOT_REQUIRED, true, false, false))));
    // No charging broadcast has been seen yet, so the tracker starts at not charging and the spec
    // is reported unmet right away.
    assertEquals(List.of("unmet[c]"), events);

    charging(true);
    // The second identical broadcast changes nothing, because ConstraintTracker drops a state
    // equal to the current one; that is why only one met appears.
    charging(true);
    charging(false);
    assertEquals(List.of("unmet[c]", "met[c]", "unmet[c]"), events);
  }

  @Test
  public void unmeteredWorkWaitsForUnmeteredNetworkAndItsOtherConstraints() {
    network(ConnectivityManager.TYPE_MOBILE, true);
    tracker.replaceWorkSpecs(List.of(
        spec("u", new Constraints(NetworkType.UNMETERED, false, false, false)),
        spec("uc", new Constraints(NetworkType.UNMETERED, true, false, false))));
    // The callbacks from registering on the mobile network are dropped, so only later changes are
    // asserted.
    events.clear();

    network(ConnectivityManager.TYPE_WIFI, true);
    // "uc" also needs charging, so only "u" is released.
    assertEquals(List.of("met[u]"), events);

    charging(true);
    // Charging then releases "uc", whose network requirement was already satisfied; "u" is not
    // reported a second time.
    assertEquals(List.of("met[u]", "met[uc]"), events);
  }
}
