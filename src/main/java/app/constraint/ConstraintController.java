/*
 * Keeps the ids of the work specs that carry this controller's constraint, stays registered with
 * the tracker only while that list is non-empty, and reports met or unmet for the whole list.
 * Three events lead to a report: replace rebuilds the list, onConstraintChanged stores a new
 * value, and setDelegate installs a new listener. All three report through updateDelegate, so each
 * report reflects the latest list, value and listener together.
 */
package app.constraint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tracker.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/**
 * Follows one tracked value for the work specs that carry its constraint, and tells the listener
 * whether their constraint is met each time the value or the set of work changes.
 */
public abstract class ConstraintController<T> implements ConstraintTracker.Listener<T> {

  /**
   * Both callbacks receive the controller's own matchingWorkSpecIds list, which a later replace or
   * reset clears and refills.
   */
  public interface ConstraintListener {
    void onConstraintsMet(@NonNull List<String> workSpecIds);

    void onConstraintsUnmet(@NonNull List<String> workSpecIds);
  }

  /**
   * Filled only by replace; the controller is registered with the tracker exactly while this list
   * is non-empty, since replace and reset add and remove it on that condition.
   */
  private final List<String> matchingWorkSpecIds = new ArrayList<>();
  private final ConstraintTracker<T> tracker;
  /**
   * Stays null until the tracker's first onConstraintChanged, and updateDelegate reports null as
   * unmet.
   */
  private T currentValue;
  private ConstraintListener delegate;

  ConstraintController(ConstraintTracker<T> tracker) {
    this.tracker = tracker;
  }

  /** True when the work spec carries this controller's constraint. */
  abstract boolean hasConstraint(@NonNull WorkSpec workSpec);

  /** True when the value holds the constraint back. */
  abstract boolean isConstrained(@NonNull T currentValue);

  public void setDelegate(@Nullable ConstraintListener delegate) {
    // Compared by reference, so setting the same listener again sends no report. A new non-null
    // listener is told the current state at once.
    if (this.delegate != delegate) {
      this.delegate = delegate;
      updateDelegate();
    }
  }

  /**
   * Example: specs A (with the constraint) and B (without) leave the list as [A], register with
   * the tracker and report [A]. An empty or non-matching input unregisters, and updateDelegate
   * then returns without a report.
   */
  public void replace(@NonNull Iterable<WorkSpec> workSpecs) {
    matchingWorkSpecIds.clear();
    for (WorkSpec workSpec : workSpecs) {
      if (hasConstraint(workSpec)) {
        matchingWorkSpecIds.add(workSpec.id);
      }
    }
    if (matchingWorkSpecIds.isEmpty()) {
      tracker.removeListener(this);
    } else {
      tracker.addListener(this);
    }
    updateDelegate();
  }

  /**
   * Clears without reporting to the listener and keeps currentValue. The tracker is only touched
   * when the list was non-empty, which matches when it was registered.
   */
  public void reset() {
    if (!matchingWorkSpecIds.isEmpty()) {
      matchingWorkSpecIds.clear();
      tracker.removeListener(this);
    }
  }

  public boolean isWorkSpecConstrained(@NonNull String workSpecId) {
    // True only once a value has arrived, that value constrains, and the id is in the current
    // list.
    return currentValue != null && isConstrained(currentValue) && matchingWorkSpecIds.contains(workSpecId);
  }

  @Override
  public void onConstraintChanged(@Nullable T newValue) {
    currentValue = newValue;
    updateDelegate();
  }

  private void updateDelegate() {
    // An empty list or no listener means there is nothing to report.
    if (matchingWorkSpecIds.isEmpty() || delegate == null) {
      return;
    }
    // An unknown value (null) counts as unmet.
    if (currentValue == null || isConstrained(currentValue)) {
      delegate.onConstraintsUnmet(matchingWorkSpecIds);
    } else {
      delegate.onConstraintsMet(matchingWorkSpecIds);
    }
  }
}
