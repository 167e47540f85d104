/*
 * Holds one Executor, set at construction and never changed, on which the constraint trackers run
 * listener updates.
 */
package config;

import java.util.concurrent.Executor;

/**
 * What the constraint trackers share: the executor that hands each state change to the listeners.
 */
public class ConstraintConfig {

  private final Executor executor;

  public ConstraintConfig(Executor executor) {
    this.executor = executor;
  }

  public Executor getExecutor() {
    return executor;
  }
}
