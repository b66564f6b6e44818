package com.github.sundeepk.compactcalendarview;

import android.animation.AnimatorListenerAdapter;

/**
 * Stands in for compact-calendar-view's AnimatorListener: an animator listener whose callbacks do
 * nothing unless overridden, as Android's AnimatorListenerAdapter.
 */
public abstract class AnimatorListener extends AnimatorListenerAdapter {
}
