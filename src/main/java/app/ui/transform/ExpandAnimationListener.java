package app.ui.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.ExpandableTransformationBehavior;

public final class ExpandAnimationListener extends AnimatorListenerAdapter {
  public final ExpandableTransformationBehavior behavior;

  public ExpandAnimationListener(ExpandableTransformationBehavior behavior) {
    this.behavior = behavior;
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    ExpandableTransformationBehavior behavior = this.behavior;
    // Animator also calls onAnimationEnd after a cancel, so b is cleared however the animation
    // stops.
    behavior.b = null;

  }


}
