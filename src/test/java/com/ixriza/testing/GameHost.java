/*
 * Brings the game up under Robolectric the way a launch on a device would, then drives the paused
 * main looper. createGame prepares the environment (server start, storage permissions, manifest
 * providers) before building and creating UnityPlayerActivity, so onCreate already sees them.
 * startGame carries on through start, resume and visible and then runs the due tasks. runUntil
 * alternates running the looper, checking the condition and sleeping, so that background threads
 * and delayed main-thread tasks both make progress.
 */
package com.ixriza.testing;

import android.Manifest;
import android.os.Looper;

import com.ixriza.host.ManifestProviders;
import com.ixriza.host.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import and.ixriza.dayofsurvivalz.UnityPlayerActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the game as a device would (the stand-in server up, the storage permission
 * granted by the user, the host activity launched) and lets the app run on until a condition holds.
 */
public final class GameHost {

    private GameHost() {
    }

    /**
     * Wraps the IOException as IllegalStateException, so callers and lambdas need no throws
     * clause.
     */
    public static StandInServer server() {
        try {
            return StandInServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The launcher activity, created and resumed, with the storage permission granted. */
    public static ActivityController<UnityPlayerActivity> startGame() {
        ActivityController<UnityPlayerActivity> controller = createGame().start().resume().visible();
        idle();
        return controller;
    }

    /** The launcher activity, only created (the main looper not yet run), with the storage permission granted. */
    public static ActivityController<UnityPlayerActivity> createGame() {
        // These steps come before create() because create() runs the activity's onCreate, which
        // needs them in place.
        server();
        grantStorage();
        ManifestProviders.install();
        return Robolectric.buildActivity(UnityPlayerActivity.class).create();
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        // Runs only tasks due at the looper's current clock. postDelayed work waits until the
        // clock moves, as in runUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app run (background threads, and the main looper with its clock moving on with the
     * real one) until the condition holds, for at most 30 s (a busy two-core machine is slow).
     */
    public static boolean runUntil(BooleanSupplier condition) {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        // 600 rounds, each a 50 ms sleep plus 50 ms of looper clock: at least 30 s of real time
        // and exactly 30 s of looper time.
        for (int i = 0; i < 600; i++) {
            mainLooper.idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and gives up with false.
                Thread.currentThread().interrupt();
                return false;
            }
            // Moves the looper clock 50 ms, in step with the sleep, so delayed tasks fall due
            // about when they would on a device.
            mainLooper.idleFor(Duration.ofMillis(50));
        }
        // One last check after the final round.
        return condition.getAsBoolean();
    }
}
