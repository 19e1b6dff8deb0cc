package com.my.file.free.function.transfer;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callbacks do nothing until overridden; callers override onAnimationEnd.
 */
public class AnimatorEndAdapter extends AnimatorListenerAdapter {
}
