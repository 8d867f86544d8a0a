package com.google.android.gms.games.video;

/**
 * Stand-in for Play Games' video.CaptureState (not served by any registry): whether the capture
 * overlay is showing and whether a recording runs.
 */
public final class CaptureState {

    private final boolean overlayVisible;
    private final boolean capturing;

    public CaptureState(boolean overlayVisible, boolean capturing) {
        this.overlayVisible = overlayVisible;
        this.capturing = capturing;
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    public boolean isCapturing() {
        return capturing;
    }
}
