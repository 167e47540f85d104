/*
 * Combines seven per-constraint controllers into one verdict per work spec id and relays the
 * result to a WorkConstraintsCallback. Controllers report changes through onConstraintsMet and
 * onConstraintsUnmet. Met ids are checked again against every controller before being passed on,
 * while unmet ids go straight through. All entry points synchronize on one private lock, and
 * replaceWorkSpecs detaches this tracker from the controllers while they load a new spec set.
 */
package app.constraints;

import android.content.Context;

import androidx.work.Logger;

import java.util.ArrayList;
import java.util.List;

import config.ConstraintConfig;
import app.constraint.BatteryChargingController;
import app.constraint.BatteryNotLowController;
import app.constraint.ConstraintController;
import app.constraint.NetworkConnectedController;
import app.constraint.NetworkMeteredController;
import app.constraint.NetworkNotRoamingController;
import app.constraint.NetworkUnmeteredController;
import app.constraint.StorageNotLowController;

/**
 * Watches a fixed set of constraint controllers and tells the callback which work
 * has its constraints met or no longer met.
 */

public class WorkConstraintsTracker implements ConstraintController.ConstraintListener {

    private static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");

    private final WorkConstraintsCallback listener;
    /**
     * Fixed at construction. Its order only decides which controller the debug log names, because
     * evaluation stops at the first controller that constrains a spec.
     */
    private final ConstraintController[] controllers;
    private final Object lock;

    public WorkConstraintsTracker(Context context, ConstraintConfig config,
                                  WorkConstraintsCallback listener) {
        // All seven controllers are given the application context, not the context passed in.
        Context appContext = context.getApplicationContext();
        this.listener = listener;
        this.controllers = new ConstraintController[]{
                new BatteryNotLowController(appContext, config),
                new BatteryChargingController(appContext, config),
                new StorageNotLowController(appContext, config),
                new NetworkConnectedController(appContext, config),
                new NetworkUnmeteredController(appContext, config),
                new NetworkNotRoamingController(appContext, config),
                new NetworkMeteredController(appContext, config),
        };
        this.lock = new Object();
    }

    /**
     * One controller reporting an id as met is not enough: each id is kept only if no controller
     * constrains it. The filtered list is sent even when it is empty. Calling areAllConstraintsMet
     * while already holding lock works because Java monitors are reentrant.
     */
    @Override
    public void onConstraintsMet(List workSpecIds) {
        synchronized (lock) {
            List eligibleWorkSpecIds = new ArrayList<>();
            for (String workSpecId : (List<String>) workSpecIds) {
                if (areAllConstraintsMet(workSpecId)) {
                    Logger.get().debug(TAG, String.format("Constraints met for %s", workSpecId));
                    eligibleWorkSpecIds.add(workSpecId);
                }
            }
            // With a null listener the filtering still runs, but its result is dropped.
            if (listener != null) {
                listener.onConstraintsMet(eligibleWorkSpecIds);
            }
        }
    }

    /**
     * No cross-check is needed here, since a single unmet constraint already blocks the work, so
     * the ids are forwarded as received.
     */
    @Override
    public void onConstraintsUnmet(List workSpecIds) {
        synchronized (lock) {
            if (listener != null) {
                listener.onConstraintsUnmet(workSpecIds);
            }
        }
    }

    /**
     * Returns false at the first controller that constrains the id. For example, if the third
     * controller (storage) constrains it, the remaining four are never asked.
     */
    public boolean areAllConstraintsMet(String workSpecId) {
        synchronized (lock) {
            for (ConstraintController controller : controllers) {
                if (controller.isWorkSpecConstrained(workSpecId)) {
                    Logger.get()
                            .debug(TAG, String.format("Work %s constrained by %s", workSpecId,
                                                         controller.getClass().getSimpleName()));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Replaces the full set of work specs known to the WorkConstraintsTracker.
     */
    public void replaceWorkSpecs(Iterable workSpecs) {
        // Delegates are cleared on every controller before any replace, so callbacks raised while
        // the specs are swapped don't reach this tracker. They are reattached only once all seven
        // controllers hold the new set.
        synchronized (lock) {
            for (ConstraintController controller : controllers) {
                controller.setDelegate(null);
            }
            for (ConstraintController controller : controllers) {
                controller.replace(workSpecs);
            }
            for (ConstraintController controller : controllers) {
                controller.setDelegate(this);
            }
        }
    }

    /**
     * Resets the state of a WorkConstraintsTracker.
     */
    public void reset() {
        // Delegates are left untouched here; only each controller's own state is reset, under the
        // same lock.
        synchronized (lock) {
            for (ConstraintController controller : controllers) {
                controller.reset();
            }
        }
    }
}
