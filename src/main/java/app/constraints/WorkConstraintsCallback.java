/*
 * Declares the two notifications that carry the ids of the work specs whose constraints are met or
 * no longer met.
 */
package app.constraints;

import java.util.List;

/**
 * Told by WorkConstraintsTracker which work has all its constraints met, or one no longer met.
 */
public interface WorkConstraintsCallback {

    void onConstraintsMet(List<String> workSpecIds);

    void onConstraintsUnmet(List<String> workSpecIds);
}
