/*
 * Single callback that signals the launch video reached its end.
 */
package com.ixriza.sdk.launch.base;

/**
 * Told when the launch video has played to its end.
 */
public interface IVideoPlayOverCallback {
    void OnMoviePlayOver();
}
