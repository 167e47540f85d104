/*
 * Constraint widget that holds a growable array of other widgets; widgetCount gives how many of
 * its leading slots are in use. add grows the array when it is full, n copies another helper's
 * widgets through a map from widget to widget, and addToSystem passes every held widget to a
 * dependency group. getMarginByOrientation returns the first S0 or T0 value among the held widgets
 * that is not -1.
 */
package layout;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.analyzer.g_2;
import androidx.constraintlayout.core.widgets.d_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class WidgetHelper extends ConstraintWidget implements HelperContract {
   public ConstraintWidget[] widgets = new ConstraintWidget[4];
   public int widgetCount;

   public WidgetHelper() {
      this.widgetCount = 0;
   }

   public void add(ConstraintWidget widget) {
      // Null and the helper itself are never stored.
      if (widget != this && widget != null) {
         ++this.widgetCount;
         // The array doubles when it fills: with 4 slots in use, a fifth add makes the count 5,
         // which is more than 4, so the array is copied to 8 slots.
         if (this.widgetCount > this.widgets.length) {
            this.widgets = (ConstraintWidget[])Arrays.copyOf(this.widgets, this.widgets.length * 2);
         }

         this.widgets[this.widgetCount - 1] = widget;
      }

   }

   public void removeAllWidgets() {
      this.widgetCount = 0;
      Arrays.fill(this.widgets, null);
   }

   public void updateConstraints(d_2 container) {
   }

   /**
    * Rebuilds this helper's list from source, which must be a WidgetHelper. Each of its widgets is
    * looked up in widgetMap, and add drops any widget that maps to null, so the new count can be
    * lower.
    */
   public void n(ConstraintWidget source, HashMap widgetMap) {
      super.n(source, widgetMap);
      WidgetHelper helper = (WidgetHelper)source;
      this.widgetCount = 0;
      int i = 0;

      for(int count = helper.widgetCount; i < count; ++i) {
         this.add((ConstraintWidget)widgetMap.get(helper.widgets[i]));
      }

   }

   /**
    * Works in two passes: every widget is added to the system first, and only then is each one
    * passed to g_2.a.
    */
   public void addToSystem(ArrayList objects, int orientation, grouping.DependencyGroup system) {
      for (int i = 0; i < this.widgetCount; ++i) {
         system.add(this.widgets[i]);
      }
      for (int i = 0; i < this.widgetCount; ++i) {
         g_2.a(this.widgets[i], orientation, objects ,system);
      }
   }

   /**
    * Anchor 0 reads S0 and anchor 1 reads T0. Any other anchor, or no widget with a value other
    * than -1, gives -1.
    */
   public int getMarginByOrientation(int anchor) {
      int mg = -1;
      for (int i = 0; i < this.widgetCount; ++i) {
         ConstraintWidget cw = this.widgets[i];
         if (anchor == 0 && cw.S0 != -1) {
            return cw.S0;
         }
         if (anchor == 1 && cw.T0 != -1) {
            return cw.T0;
         }
      }
      return mg;
   }
}
