package com.ixriza.host;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.push.firebase.SdkFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part in EngineSession's calls file, which a device gets from the user or the system
 * (not a test): the activity manager (activity starts, results, the back stack and its lifecycle),
 * the user's taps and typing on the top window, Firebase delivering push messages and tokens, and
 * the status bar handing a notification's intent back to the app. Lines:
 *
 *   launch                                  create the activity the app last started
 *   click &lt;id-name&gt;                         click the shown view with that id (button1..3: dialog buttons)
 *   click "&lt;text&gt;"                          tap the shown text (in a list's row: the row)
 *   press &lt;id-name&gt; / press "&lt;text&gt;"        a long press on it (or on its long-clickable parent)
 *   pull &lt;id-name&gt;                          pull the shown view down from its top (pull to refresh)
 *   type &lt;id-name&gt; &lt;text&gt;                  set a text field's text
 *   result &lt;requestCode|last&gt; &lt;ok|cancel&gt; [data-uri]   answer a startActivityForResult
 *                                           (a sign-in screen's: [token or auth code], SignInScreens)
 *                                           (a crop screen's: the picture, cropped to the size asked)
 *   push &lt;json&gt; / token &lt;text&gt;             Firebase: a data message / a new token
 *   tap                                     the user taps the last posted notification (with no
 *                                           activity yet, its intent is the game's launch intent)
 *   mail &lt;address&gt; [id-name]                the user reads the last mail to the address: types
 *                                           its code into the field, or opens its link
 *   app &lt;package&gt; [&lt;action&gt; &lt;type&gt;]      the user installs an app (handling that action and type)
 *   background / foreground                 the user leaves the app / comes back to it
 *   ear near|far                            the phone held to the ear / taken away (proximity sensor)
 *   look &lt;id-name&gt;                          how the shown view is drawn: its background colour
 *   js &lt;method&gt; [json]                      the open page's script: social.request(method, json)
 *
 * After each line, report() prints what the app opened: activity starts, windows shown (with
 * their texts and view id names) or closed, toasts, notifications, and each URL the open page's
 * web view loads (its replies to the page's calls are javascript: URLs).
 */
class DeviceSide {

    /** An activity start the app asked for: the intent, its request code (-1: none) and who asked. */
    private static final class Start {
        final Intent intent;
        final int requestCode;
        final Activity starter;

        Start(Intent intent, int requestCode, Activity starter) {
            this.intent = intent;
            this.requestCode = requestCode;
            this.starter = starter;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /** The task's back stack, top last. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** Whether the top screen is stopped (the user left the app). */
    private boolean topStopped;
    /** Starts not yet launched or answered, oldest first. */
    private final List<Start> starts = new ArrayList<>();
    /** The start each launched screen came from, for its result when it finishes. */
    private final Map<Activity, Start> launchedFrom = new IdentityHashMap<>();
    /** Shown windows (root view names) and how they were described. */
    private final Map<String, String> windows = new HashMap<>();
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
    private int toasts;
    /** The last URL each page's web view was seen loading. */
    private final Map<WebView, String> pageUrls = new java.util.WeakHashMap<>();
    /** Shown fragments of the top screen (the chat's screens lie over the game's view) and their texts. */
    private final Map<Fragment, String> fragments = new IdentityHashMap<>();
    private SdkFirebaseMessagingService messaging;

    /** first: the game's screen, or null for a process with no activity yet (the first tap opens one). */
    DeviceSide(ActivityController<? extends Activity> first) {
        if (first != null) {
            screens.add(first);
        }
        // the device's proximity sensor (5 cm range, read with nothing near), for "ear" lines
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(proximity);
    }

    /** Performs a device line; false when the line is not one (then it is an engine call). */
    boolean perform(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String arg = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "launch":
                // Unlike the system, which starts an activity as soon as the app asks, a start
                // here waits for a launch line, and launch takes the newest waiting start, so
                // older starts stay queued.
                if (starts.isEmpty()) {
                    System.out.println("<- error: no activity started");
                } else {
                    open(starts.remove(starts.size() - 1));
                }
                return true;
            case "click":
            case "press":
                click(arg, words[0].equals("press"));
                return true;
            case "pull":
                pull(arg);
                return true;
            case "type": {
                View view = find(words[1]);
                // The text is set directly, with no focus moved to the field and no key or
                // input-method events, unlike a real user, who taps the field first; text-change
                // listeners still see the new text.
                if (view instanceof TextView) {
                    ((TextView) view).setText(words.length > 2 ? words[2] : "");
                    System.out.println("<- typed into " + words[1]);
                } else {
                    System.out.println("<- error: no text field " + words[1] + " shown");
                }
                return true;
            }
            case "result":
                result(arg.split("\\s+"));
                return true;
            case "push":
            case "token":
                push(words[0], arg);
                return true;
            case "tap":
                tap();
                return true;
            case "mail":
                readMail(words[1], words.length > 2 ? words[2] : null);
                return true;
            case "background":
                leaveTop();
                System.out.println("<- " + name(top()) + " stopped");
                return true;
            case "obb":
                installObb(arg);
                return true;
            case "app":
                installApp(arg.split("\\s+"));
                return true;
            case "js":
                js(words.length > 1 ? words[1] : "", words.length > 2 ? words[2] : "{}");
                return true;
            case "ear":
                ear(arg.equals("near"));
                return true;
            case "look": {
                View view = find(arg);
                android.graphics.drawable.Drawable bg = view == null ? null : view.getBackground();
                System.out.println(view == null ? "<- error: no view " + arg + " shown" : "<- " + arg + " background "
                        + (bg instanceof android.graphics.drawable.ColorDrawable
                        ? String.format("#%08X", ((android.graphics.drawable.ColorDrawable) bg).getColor()) : bg));
                return true;
            }
            case "foreground":
                if (topStopped) {
                    top().restart().resume();
                    topStopped = false;
                }
                System.out.println("<- " + name(top()) + " resumed");
                return true;
            default:
                return false;
        }
    }

    /**
     * "obb &lt;folder&gt;": the game's expansion file as the Play Store puts it on the device, the
     * main OBB zip in the app's OBB folder, made of the folder's files.
     */
    private void installObb(String folder) throws Exception {
        Activity activity = top().get();
        int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        java.io.File obb = new java.io.File(activity.getObbDir(), "main." + version + "." + activity.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        java.nio.file.Path root = java.nio.file.Paths.get(folder);
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(obb));
             java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(root)) {
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files.filter(java.nio.file.Files::isRegularFile)::iterator) {
                zip.putNextEntry(new java.util.zip.ZipEntry(root.relativize(file).toString().replace('\\', '/')));
                zip.write(java.nio.file.Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        System.out.println("<- installed " + obb.getName());
    }

    /**
     * "app &lt;package&gt; [&lt;action&gt; &lt;type&gt;]": the user installs an app; with an action and a MIME
     * type, an activity of it handles them (a gallery answering ACTION_PICK image/*, say).
     */
    private void installApp(String[] args) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = args[0];
        shadowOf(app.getPackageManager()).installPackage(info);
        if (args.length > 2) {
            ComponentName activity = new ComponentName(args[0], args[0] + ".Main");
            IntentFilter filter = new IntentFilter(args[1], args[2]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        }
        System.out.println("<- installed " + args[0]);
    }

    /** "ear": the proximity sensor's reading to its listeners; prints where the sound then comes from. */
    private void ear(boolean near) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity,
                new float[]{near ? 0 : proximity.getMaximumRange()}).setTimestamp(android.os.SystemClock.elapsedRealtimeNanos()).build());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        System.out.println("<- held " + (near ? "to the ear" : "away") + " (" + shadowOf(sensors).getListeners().size()
                + " listening): sound from the " + (audio.getMode() == AudioManager.MODE_IN_COMMUNICATION ? "earpiece" : "speaker"));
    }

    private ActivityController<? extends Activity> top() {
        return screens.get(screens.size() - 1);
    }

    private static String name(ActivityController<? extends Activity> screen) {
        return screen.get().getClass().getSimpleName();
    }

    /** The user leaves the top screen (home, or another screen over it): onPause, onStop. */
    private void leaveTop() {
        if (!topStopped) {
            // Robolectric's pause and stop save no instance state here, while a device also calls
            // onSaveInstanceState when an activity goes to the background.
            top().pause().stop();
            topStopped = true;
        }
    }

    // ---- the activity manager

    /**
     * Starts an activity as the activity manager would: a running singleTask/singleInstance one
     * (or one asked with CLEAR_TOP, or SINGLE_TOP on top) gets the intent through onNewIntent,
     * the screens above it closed; otherwise a new screen goes on top.
     */
    private void open(Start start) throws Exception {
        Intent intent = start.intent;
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app.getPackageManager());
        if (component == null) {
            System.out.println("<- error: no activity for " + intent);
            return;
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
        int at = screens.size() - 1;
        while (at >= 0 && !screens.get(at).get().getClass().getName().equals(component.getClassName())) {
            at--;
        }
        boolean onTop = at == screens.size() - 1;
        // A running standard or singleTop activity asked with CLEAR_TOP alone also gets
        // onNewIntent here, while the real activity manager finishes and recreates it unless
        // SINGLE_TOP is also set. A singleInstance activity stays in this one stack instead of a
        // task of its own.
        if (at >= 0 && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || onTop && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                        || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0))) {
            if (!onTop) {
                leaveTop();
                while (screens.size() - 1 > at) {
                    ActivityController<? extends Activity> above = screens.remove(screens.size() - 1);
                    above.get().finish();
                    above.destroy();
                }
            }
            if (topStopped) {
                top().newIntent(intent).restart().resume();
            } else {
                top().pause().newIntent(intent).resume();
            }
            topStopped = false;
            System.out.println("<- " + name(top()) + " got the intent (onNewIntent)");
            return;
        }
        ActivityController<? extends Activity> below = screens.isEmpty() ? null : top();
        boolean belowRunning = below != null && !topStopped;
        if (belowRunning) {
            below.pause();
        }
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(screen);
        launchedFrom.put(screen.get(), start);
        if (belowRunning) {
            below.stop();
        }
        topStopped = false;
        System.out.println("<- launched " + name(screen));
    }

    /** "result": the started activity answers the one that started it for a result. */
    private void result(String[] args) throws Exception {
        Start start = null;
        for (int i = starts.size() - 1; i >= 0 && start == null; i--) {
            Start s = starts.get(i);
            if (s.requestCode >= 0 && (args[0].equals("last") || args[0].equals(String.valueOf(s.requestCode)))) {
                start = starts.remove(i);
            }
        }
        if (start == null || args.length < 2) {
            System.out.println("<- error: no started activity awaits a result " + args[0]);
            return;
        }
        int code = args[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // a data path without a scheme is a file of this machine, relative to the working directory
        Intent data = args.length < 3 ? null : new Intent().setData(args[2].contains(":")
                ? Uri.parse(args[2]) : Uri.fromFile(new java.io.File(args[2]).getAbsoluteFile()));
        if (SignInScreens.handles(start.intent)) {
            // a Facebook/Google sign-in screen: the third word is the token / auth code it yields
            data = SignInScreens.result(start.intent, code == Activity.RESULT_OK && args.length > 2 ? args[2] : null);
        }
        if (data != null && "com.android.camera.action.CROP".equals(start.intent.getAction())
                && start.intent.getBooleanExtra("return-data", false)) {
            // a crop screen asked for its picture inline: the given one, at the size asked for
            Bitmap picture = BitmapFactory.decodeFile(data.getData().getPath());
            data.putExtra("data", picture == null ? null : Bitmap.createScaledBitmap(picture,
                    start.intent.getIntExtra("outputX", picture.getWidth()), start.intent.getIntExtra("outputY", picture.getHeight()), true));
        }
        shadowOf(start.starter).receiveResult(start.intent, code, data);
        System.out.println("<- result " + start.requestCode + " " + args[1] + " to " + start.starter.getClass().getSimpleName());
    }

    /**
     * The back stack after a line: the app's new activity starts are noted, and finished screens
     * closed, their results handed to the screens that started them, the screen below resumed.
     */
    private void closeFinished() {
        // Only screens above the bottom one are closed. A finishing last screen stays in the
        // stack, never destroyed, whereas on a device it would be destroyed.
        while (screens.size() > 1 && top().get().isFinishing()) {
            ActivityController<? extends Activity> done = screens.remove(screens.size() - 1);
            if (!topStopped) {
                done.pause();
                top().restart().resume();
            }
            done.stop().destroy();
            Start start = launchedFrom.remove(done.get());
            // The result reaches the starter after the screen below has already resumed. Android
            // instead calls onActivityResult just before the returning activity's onResume.
            if (start != null && start.requestCode >= 0) {
                ShadowActivity result = shadowOf(done.get());
                shadowOf(start.starter).receiveResult(start.intent, result.getResultCode(), result.getResultIntent());
            }
            System.out.println("host: " + name(done) + " finished");
        }
    }

    // ---- the user's taps and typing on the top window

    /** The shown view with that id name in the topmost window that has one (popups, dialogs, activity). */
    private View find(String idName) {
        // the app's ids, or the framework's (android:id/button1 in alert dialogs)
        int appId = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        int frameworkId = app.getResources().getIdentifier(idName, "id", "android");
        return find(v -> appId != 0 && v.getId() == appId || frameworkId != 0 && v.getId() == frameworkId);
    }

    /** The shown view that matches in the topmost window that has one. */
    private static View find(java.util.function.Predicate<View> match) {
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = roots.length - 1; i >= 0; i--) {
            View view = topmost(WindowManagerGlobal.getInstance().getRootView(roots[i]), match);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * The shown view that matches, the one on top first: the later of two overlapping screens (a
     * dialog screen over the chat) is drawn over the earlier, so children are searched last first.
     */
    private static View topmost(View view, java.util.function.Predicate<View> match) {
        if (!view.isShown()) {
            return null;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = topmost(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return match.test(view) ? view : null;
    }

    private void click(String idName, boolean longPress) {
        String text = idName.replace("\"", "");
        View view = idName.startsWith("\"")
                ? find(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) : find(idName);
        if (view == null) {
            System.out.println("<- error: no view " + idName + " shown");
            return;
        }
        // a tap on a list row's text that takes no clicks of its own is a tap on the row
        View row = view;
        while (!(longPress ? row.isLongClickable() : row.isClickable()) && row.getParent() instanceof View
                && !(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> list = row.getParent() instanceof android.widget.AdapterView
                ? (android.widget.AdapterView<?>) row.getParent() : null;
        boolean handled = longPress ? row.performLongClick() : list != null ? list.performItemClick(row, list.getPositionForView(row),
                list.getItemIdAtPosition(list.getPositionForView(row))) : row.performClick() || row instanceof android.widget.Checkable;
        System.out.println("<- " + (longPress ? "pressed " : "clicked ") + idName + " (" + view.getClass().getSimpleName()
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                + (handled ? ")" : ", nothing listens)"));
    }

    /** The user's finger drags down over the view, from a quarter of its height to three quarters. */
    private void pull(String idName) {
        View view = find(idName);
        if (view == null) {
            System.out.println("<- error: no view " + idName + " shown");
            return;
        }
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 4f, 0));
        // A real drag sends many ACTION_MOVE events between down and up. This sends a single jump
        // from a quarter to three quarters of the height, so code that tracks intermediate
        // positions or velocity sees only one step.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, view.getHeight() * 3 / 4f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, view.getHeight() * 3 / 4f, 0));
        System.out.println("<- pulled " + idName);
    }

    // ---- the open page's script (the WebView runs none under Robolectric)

    /** The web view on the top screen, if any. */
    private WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = webView(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    /** "js": the page's script calling its social JS interface; the reply shows in report(). */
    private void js(String method, String json) throws Exception {
        WebView web = screens.isEmpty() ? null : webView(top().get().getWindow().getDecorView());
        Object social = web == null ? null : shadowOf(web).getJavascriptInterface("social");
        if (social == null) {
            System.out.println("<- error: no page with a social JS interface open");
            return;
        }
        social.getClass().getMethod("request", String.class, String.class).invoke(social, method, json);
        System.out.println("<- social.request(" + method + ") made");
    }

    /** The user reads the last mail the account server sent to the address (EmailEndpoints' mailbox). */
    private void readMail(String address, String field) throws Exception {
        List<EmailEndpoints.Mail> mails = EmailEndpoints.mailsTo(address);
        if (mails.isEmpty()) {
            System.out.println("<- error: no mail to " + address);
        } else if (field != null) {
            perform("type " + field + " " + mails.get(mails.size() - 1).text);
        } else {
            try (java.io.InputStream page = new java.net.URL(mails.get(mails.size() - 1).text).openStream()) {
                System.out.println("<- opened the link: " + new String(page.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
    }

    // ---- Firebase and the status bar

    /** Firebase handing a data message (built from a bundle, as Firebase does) or a new token to the app's service. */
    private void push(String kind, String arg) throws Exception {
        if (messaging == null) {
            messaging = Robolectric.buildService(SdkFirebaseMessagingService.class).create().get();
        }
        if (kind.equals("token")) {
            messaging.onNewToken(arg);
        } else {
            JSONObject json = new JSONObject(arg);
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, json.get(key).toString());
            }
            messaging.onMessageReceived(new RemoteMessage(bundle));
        }
        System.out.println("<- delivered to " + messaging.getClass().getSimpleName());
    }

    /** The user tapping the last posted notification: its content intent goes to the app, then it is cleared if auto-cancel. */
    private void tap() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] posted = manager.getActiveNotifications();
        if (posted.length == 0 || posted[posted.length - 1].getNotification().contentIntent == null) {
            System.out.println("<- error: no notification to tap");
            return;
        }
        StatusBarNotification last = posted[posted.length - 1];
        Notification notification = last.getNotification();
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(last.getTag(), last.getId());
        }
        if (shadowOf(notification.contentIntent).isActivityIntent()) {
            // the intent as sent, not as a start to note: it is delivered now
            open(new Start(new Intent(shadowOf(notification.contentIntent).getSavedIntent()), -1, null));
        } else {
            notification.contentIntent.send();
            System.out.println("<- sent " + shadowOf(notification.contentIntent).getSavedIntent());
        }
    }

    // ---- what the app opened

    /** The screen that started an activity for a result since the last look (Activity marks itself so), else the top. */
    private Activity starter() {
        Activity starter = screens.isEmpty() ? null : top().get();
        for (ActivityController<? extends Activity> screen : screens) {
            if (ReflectionHelpers.<Boolean>getField(screen.get(), "mStartedActivity")) {
                ReflectionHelpers.setField(screen.get(), "mStartedActivity", false);
                starter = screen.get();
            }
        }
        return starter;
    }

    /** Prints what the app opened since the last line, and keeps the back stack in step. */
    void report() {
        Activity starter = starter();
        for (ShadowActivity.IntentForResult s; (s = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            starts.add(new Start(s.intent, s.requestCode, starter));
            System.out.println("host: started " + s.intent + (s.requestCode >= 0 ? " for result " + s.requestCode : ""));
        }
        shadowOf(app).clearNextStartedActivities();
        closeFinished();
        WebView web = screens.isEmpty() ? null : webView(top().get().getWindow().getDecorView());
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        if (url != null && url != pageUrls.put(web, url)) { // each load is a new string, a reply repeated too
            System.out.println("host: page loads " + url);
        }
        Map<String, String> now = new HashMap<>();
        for (String root : WindowManagerGlobal.getInstance().getViewRootNames()) {
            now.put(root, windows.containsKey(root) ? windows.get(root)
                    : describe(WindowManagerGlobal.getInstance().getRootView(root)));
        }
        for (String root : windows.keySet()) {
            if (!now.containsKey(root)) {
                System.out.println("host: closed " + windows.get(root));
            }
        }
        for (String root : now.keySet()) {
            if (!windows.containsKey(root)) {
                String texts = texts(WindowManagerGlobal.getInstance().getRootView(root), new StringBuilder()).toString().trim();
                System.out.println("host: shown " + now.get(root) + (texts.isEmpty() ? "" : ": " + texts));
            }
        }
        windows.clear();
        windows.putAll(now);
        Map<Fragment, String> shownNow = new IdentityHashMap<>();
        if (!screens.isEmpty() && top().get() instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) top().get()).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible() && fragment.getView() != null) {
                    shownNow.put(fragment, texts(fragment.getView(), new StringBuilder()).toString().trim());
                }
            }
        }
        for (Fragment fragment : fragments.keySet()) {
            if (!shownNow.containsKey(fragment)) {
                System.out.println("host: closed " + fragment.getClass().getSimpleName());
            }
        }
        for (Map.Entry<Fragment, String> shown : shownNow.entrySet()) {
            if (!shown.getValue().equals(fragments.get(shown.getKey()))) {
                System.out.println("host: " + (fragments.containsKey(shown.getKey()) ? "now " : "shown ")
                        + shown.getKey().getClass().getSimpleName() + ": " + shown.getValue());
            }
        }
        fragments.clear();
        fragments.putAll(shownNow);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("host: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (notified.add(posted.getNotification())) {
                Bundle extras = posted.getNotification().extras;
                System.out.println("host: notification \"" + extras.getCharSequence(Notification.EXTRA_TITLE)
                        + "\" \"" + extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
            }
        }
    }

    /** A window by what shows it: a dialog's class, a popup, or an activity's class. */
    private static String describe(View root) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() == root) {
                return "dialog " + dialog.getClass().getName().substring(dialog.getClass().getName().lastIndexOf('.') + 1);
            }
        }
        WindowManager.LayoutParams params = root.getLayoutParams() instanceof WindowManager.LayoutParams
                ? (WindowManager.LayoutParams) root.getLayoutParams() : null;
        if (params != null && params.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                && params.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
            return "popup";
        }
        CharSequence title = params == null ? null : params.getTitle();
        return title == null || title.length() == 0 ? root.getClass().getSimpleName()
                : title.toString().substring(title.toString().lastIndexOf('.') + 1); // an activity's: its class
    }

    /** The shown views a user could act on: id names and texts, e.g. [btn_ok "OK"] ["Welcome"]. */
    private StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || out.length() > 600) {
            return out;
        }
        String id = null;
        if (view.getId() != View.NO_ID && (view.isClickable() || view instanceof TextView)) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException ignored) {
                // an id made at run time
            }
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || text != null && text.length() > 0) {
            out.append('[').append(id == null ? "" : id)
                    .append(view instanceof android.widget.CompoundButton ? ((android.widget.CompoundButton) view).isChecked() ? " on" : " off" : "")
                    .append(id != null && text != null && text.length() > 0 ? " " : "")
                    .append(text == null || text.length() == 0 ? "" : "\"" + text + "\"").append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
