/*
 * Only logs lifecycle and input calls and prints messages; Unity's player drives its engine with
 * them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which is not served
 * by any registry. It holds only the members the host activity and the bridges call: it records the
 * lifecycle and input events that reach it, prints a render effect set on it (a blur), and prints
 * each message that the code sends to a Unity GameObject, as the engine's script side would
 * receive it.
 */
public class UnityPlayer extends FrameLayout {

    /** The activity the engine runs in, as the real player exposes it to plug-ins. */
    public static Activity currentActivity;

    /** Each message sent to Unity, as "gameObject.method message", oldest first. */
    public static final List<String> sentMessages = new ArrayList<>();

    /** Each lifecycle call and input event that reached a player, oldest first. */
    public static final List<String> events = new ArrayList<>();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Unity delivers this to the named GameObject's method; here nothing receives it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        synchronized (sentMessages) {
            sentMessages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }

    private void record(String event) {
        synchronized (events) {
            events.add(event);
        }
    }

    public void destroy() {
        record("destroy");
    }

    public void pause() {
        record("pause");
    }

    public void resume() {
        record("resume");
    }

    public void start() {
        record("start");
    }

    public void stop() {
        record("stop");
    }

    public void lowMemory() {
        record("lowMemory");
    }

    public void configurationChanged(Configuration configuration) {
        record("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        record("windowFocusChanged " + hasFocus);
    }

    /** The app's visual effect on the game's view (the chat's blur behind it), printed. */
    @Override
    public void setRenderEffect(android.graphics.RenderEffect effect) {
        super.setRenderEffect(effect);
        System.out.println("UnityPlayer: " + (effect == null ? "render effect cleared" : "render effect set"));
    }

    /**
     * Always reports handled, recording only key and motion events; Unity's player passes events
     * to its engine.
     */
    public boolean injectEvent(InputEvent event) {
        if (event instanceof KeyEvent) {
            record("key " + ((KeyEvent) event).getKeyCode());
        } else if (event instanceof MotionEvent) {
            record("motion " + ((MotionEvent) event).getActionMasked());
        }
        return true;
    }
}
