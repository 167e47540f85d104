/*
 * Constraint widget that keeps its own list of child widgets and passes calls on to them. addChild
 * moves a widget here from any group it was in, v0 empties the list before it calls the
 * superclass, and z0 passes its cache argument to itself and then to each child. Subclasses
 * implement updateChildren.
 */
package layout;

import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public abstract class WidgetGroup extends ConstraintWidget {
   public ArrayList children = new ArrayList();

   public WidgetGroup() {
   }

   public void addChild(ConstraintWidget widget) {
      this.children.add(widget);
      // A widget that already has a parent is removed from that parent first. The parent is cast
      // to WidgetGroup, so it must be one.
      if (widget.M() != null) {
         ((WidgetGroup)widget.M()).removeChild(widget);
      }

      widget.h1(this);
   }

   public void v0() {
      this.children.clear();
      super.v0();
   }

   public abstract void updateChildren();

   public ArrayList getChildren() {
      return this.children;
   }

   public void removeChild(ConstraintWidget widget) {
      this.children.remove(widget);
      // Removing a child also calls v0 on that child.
      widget.v0();
   }

   public void z0(androidx.constraintlayout.core.c_2 cache) {
      super.z0(cache);
      int size = this.children.size();

      for(int i = 0; i < size; ++i) {
         ConstraintWidget child = (ConstraintWidget)this.children.get(i);
         child.z0(cache);
      }

   }

   /**
    * Unlike v0 and removeChild, this only empties the list and calls nothing on the children.
    */
   public void clearChildren() {
      this.children.clear();
   }
}
