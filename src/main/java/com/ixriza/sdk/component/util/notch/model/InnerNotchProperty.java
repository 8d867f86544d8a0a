/*
 * Holds the measured notch state of the display: the safe-inset rectangle, whether a notch is
 * present, the status bar height and the screen rotation. It is a plain mutable holder with no
 * validation, so any field may still be unset (null rectangle, false, zero) until a caller fills
 * it.
 */
package com.ixriza.sdk.component.util.notch.model;

import android.graphics.Rect;

public class InnerNotchProperty {

    /**
     * Stays null until setSafeInsetRect is called, and toString then prints null for it.
     */
    private Rect safeInsetRect;
    private boolean notchScreen;
    private int statusBarHeight;
    private int screenRotation;

    public Rect getSafeInsetRect() {
        return safeInsetRect;
    }

    public void setSafeInsetRect(Rect safeInsetRect) {
        this.safeInsetRect = safeInsetRect;
    }

    public boolean isNotchScreen() {
        return notchScreen;
    }

    public void setNotchScreen(boolean notchScreen) {
        this.notchScreen = notchScreen;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public int getScreenRotation() {
        return screenRotation;
    }

    public void setScreenRotation(int screenRotation) {
        this.screenRotation = screenRotation;
    }

    @Override
    public String toString() {
        // Uses the label NotchProperty rather than the class name in the printed form.
        return "NotchProperty{" +
                "safeInsetRect=" + safeInsetRect +
                ", notchScreen=" + notchScreen +
                ", statusBarHeight=" + statusBarHeight +
                ", screenRotation=" + screenRotation +
                '}';
    }
}
