/*
 * Keeps one piece of device state for a set of listeners, registering the broadcast receiver when
 * the first listener arrives and unregistering it when the last one leaves. Subclasses supply the
 * filter and the mapping from intent to state. The receiver feeds each broadcast through setState,
 * which drops repeats and passes real changes to a copy of the listeners on the config's executor.
 * Listener and state changes all happen under the listeners lock.
 */
package tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import config.ConstraintConfig;

/**
 * Holds one device state, read from the framework's broadcasts while anyone listens, and hands
 * each change to the listeners through the config's executor.
 */
public abstract class ConstraintTracker<T> {

  public interface Listener<T> {
    void onConstraintChanged(@Nullable T newValue);
  }

  final Context context;
  private final ConstraintConfig config;
  private final Set<Listener<T>> listeners = new LinkedHashSet<>();
  private T currentState;
  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      setState(readState(intent));
    }
  };

  ConstraintTracker(Context context, ConstraintConfig config) {
    this.context = context;
    this.config = config;
  }

  /** The broadcasts that carry this state. */
  abstract IntentFilter intentFilter();

  /** The state after the broadcast, or at start from the sticky broadcast (null if none). */
  abstract T readState(@Nullable Intent intent);

  public void addListener(Listener<T> listener) {
    synchronized (listeners) {
      // A listener that is already present is ignored, so it never gets a second initial value.
      if (!listeners.add(listener)) {
        return;
      }
      if (listeners.size() == 1) {
        // Only the first listener registers; registerReceiver returns the current sticky broadcast
        // or null, and readState turns that into the starting value.
        currentState = readState(context.registerReceiver(receiver, intentFilter()));
      }
      // A new listener gets the current value at once, on the calling thread inside the lock, not
      // through the executor.
      listener.onConstraintChanged(currentState);
    }
  }

  public void removeListener(Listener<T> listener) {
    synchronized (listeners) {
      if (listeners.remove(listener) && listeners.isEmpty()) {
        context.unregisterReceiver(receiver);
      }
    }
  }

  private void setState(T newState) {
    synchronized (listeners) {
      if (Objects.equals(currentState, newState)) {
        return;
      }
      currentState = newState;
      // The executor gets a copy, so adds or removes made after this change do not alter who hears
      // it.
      List<Listener<T>> targets = new ArrayList<>(listeners);
      config.getExecutor().execute(() -> {
        for (Listener<T> listener : targets) {
          listener.onConstraintChanged(newState);
        }
      });
    }
  }
}
