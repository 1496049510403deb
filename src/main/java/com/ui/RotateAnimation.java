package com.ui;

import android.view.animation.Animation;

/**
 * An Animation that MainActivity names as a field type; the field is only ever null.
 */
public class RotateAnimation extends Animation {
}
