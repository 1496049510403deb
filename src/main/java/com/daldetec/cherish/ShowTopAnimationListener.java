/*
 * Animation callback that shows ModuleBooks' ln_top when the animation starts and hides ln_bottom
 * when it ends, swapping the module from the shelf to the detail page.
 */
package com.daldetec.cherish;

import android.view.View;
import android.view.animation.Animation;

class ShowTopAnimationListener implements Animation.AnimationListener {
	final ModuleBooks owner;

	ShowTopAnimationListener(ModuleBooks owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		owner.ln_top.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		owner.ln_bottom.setVisibility(View.GONE);
	}
}
