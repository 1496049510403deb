/*
 * Animation callback that shows ModuleBooks' ln_bottom when the animation starts and hides ln_top
 * when it ends, swapping the module from the detail page back to the shelf.
 */
package com.daldetec.cherish;

import android.view.View;
import android.view.animation.Animation;

class ShowBottomAnimationListener implements Animation.AnimationListener {
	final ModuleBooks owner;

	ShowBottomAnimationListener(ModuleBooks owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		owner.ln_bottom.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		owner.ln_top.setVisibility(View.GONE);
	}
}
