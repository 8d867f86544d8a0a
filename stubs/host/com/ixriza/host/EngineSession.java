package com.ixriza.host;

import android.Manifest;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.WindowManagerGlobal;

import and.ixriza.dayofsurvivalz.UnityPlayerActivity;

import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the game as a device would run it, played inside Robolectric (not a test; started by
 * UnityEngineHost through JUnit): the stand-in server comes up, the user grants the storage
 * permission, Robolectric creates the application from the manifest and launches the Unity host
 * activity; then the engine's script side is played from a calls file (system property
 * unity.calls; standard input when absent), one call a line:
 *
 *   &lt;BridgeClass&gt; &lt;method&gt; [json]    handed to OneMTSDKUnityBridge.call on the main thread
 *   java &lt;Class&gt; &lt;method&gt; [args...]  a direct call, as the engine makes to the onemtjni classes
 *   wait &lt;ms&gt;                       the app runs on for that long
 *   let &lt;name&gt; &lt;regex&gt;              what the engine (or the user) read from what was shown: the
 *                                   regex's group 1 in its last match in this run's output (a call's
 *                                   "&lt;- result", a Unity message, a mail the server printed); later
 *                                   lines use it as ${name}
 *   # comment                       (blank lines are skipped too)
 *
 * and the device's part, played by DeviceSide (launch, click, type, result, push, token, tap,
 * background, foreground, js). Calls whose first line is push or token start as Firebase starts the
 * process: the application without the activity, which the first tap launches with the tapped
 * notification's intent (a game started from a push).
 *
 * Each call prints "&lt;- result" (or "&lt;- error: ..."); the messages the code sends back to Unity are
 * printed by the UnityPlayer stand-in as they are sent.
 */
@RunWith(RobolectricTestRunner.class)
// a device with Play services; picture files decoded as on a device
@org.robolectric.annotation.Config(shadows = {ShadowGoogleApiAvailability.class, ShadowGoogleSignInClient.class, ShadowBitmapFiles.class})
public class EngineSession {

    /** How long the start may run on (background work, main looper) before the calls, in ms. */
    private static final long START_SETTLE_MS = Long.getLong("unity.settle", 3000);
    /** How long each call may run on before the next one, in ms. */
    private static final long CALL_SETTLE_MS = Long.getLong("unity.callSettle", 500);
    private static final long STEP_MS = 50;

    /** Up before Robolectric creates the application, which may call the servers at once. */
    @BeforeClass
    public static void startServer() throws IOException {
        StandInServer.start();
    }

    @Test
    public void run() throws Exception {
        // this run's output is kept as well, for "let"
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (shown) {
                    shown.write(b, off, len);
                }
                console.write(b, off, len);
            }
        }, true, "UTF-8"));
        // The user's answers to the storage and microphone permission prompts: granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);

        // The device's shared storage, where the apps' OBB folders lie.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage");
        ManifestProviders.install();
        String file = System.getProperty("unity.calls");
        try (InputStream in = file == null || file.isEmpty() ? System.in : new FileInputStream(file)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line = next(reader);
            // Calls that begin with Firebase's part (push, token) play the process Firebase started:
            // no activity until a tapped notification (tap) opens the game with its intent.
            boolean byFirebase = line != null && line.matches("(push|token)\\b.*");
            // On a device the launcher starts this activity with an ACTION_MAIN intent in the
            // launcher category. Robolectric's buildActivity(Class) gives it an intent that names
            // only its class, so code that checks the launch action sees none.
            device = new DeviceSide(byFirebase ? null
                    : Robolectric.buildActivity(UnityPlayerActivity.class).create().start().resume().visible());
            System.out.println(byFirebase ? "host: started by Firebase, no activity" : "host: UnityPlayerActivity resumed");
            settle(START_SETTLE_MS);
            device.report();
            for (; line != null; line = next(reader)) {
                synchronized (shown) {
                    shownBefore = shown.size();
                }
                System.out.println("-> " + line);
                perform(line);
                settle(CALL_SETTLE_MS);
                device.report();
            }
        }
    }

    /** The next call line, skipping blank lines and comments; null at the end. */
    private static String next(BufferedReader reader) throws IOException {
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                return line;
            }
        }
        return null;
    }

    /** The user's and the system's part: activity starts, taps, push messages, notifications. */
    private DeviceSide device;
    /** What this run printed so far, and the values "let" took from it. */
    private final ByteArrayOutputStream shown = new ByteArrayOutputStream();
    private final Map<String, String> values = new HashMap<>();
    /** How much was printed before the current line's echo. */
    private int shownBefore;

    /** One line of the calls file; this test runs on the main thread, as the engine's calls do. */
    private void perform(String line) throws Exception {
        for (Map.Entry<String, String> value : values.entrySet()) {
            line = line.replace("${" + value.getKey() + "}", value.getValue());
        }
        String[] words = line.split("\\s+", 3);
        // Later kinds of lines (static engine calls such as "lua <Class> <method> <json>") get their
        // case here, before the bridge call.
        switch (words[0]) {
            case "java":
                javaCall(line.trim().split("\\s+"));
                break;
            case "wait":
                settle(Long.parseLong(words[1]));
                System.out.println("<- waited");
                break;
            case "let": {
                Matcher match = Pattern.compile(words[2]).matcher(shownText());
                String value = null;
                while (match.find()) {
                    value = match.group(1);
                }
                if (value != null) {
                    values.put(words[1], value);
                }
                System.out.println(value == null ? "<- error: nothing shown matches" : "<- " + words[1] + " = " + value);
                break;
            }
            default:
                if (!deviceCall(line)) {
                    bridgeCall(words);
                }
        }
        startPendingServices();
    }

    private String shownText() {
        synchronized (shown) {
            return new String(shown.toByteArray(), 0, shownBefore, StandardCharsets.UTF_8);
        }
    }

    /**
     * "java &lt;Class&gt; &lt;method&gt; [args...]": the engine calling a Java class directly (a static
     * method, or an instance method of the class's GetInstance() or getInstance()). Arguments are
     * words, turned into the method's parameter types (String, boolean, int, long, byte[] as UTF-8, String...).
     */
    private void javaCall(String[] words) {
        try {
            Class<?> type = Class.forName(words[1]);
            for (java.lang.reflect.Method method : type.getMethods()) {
                if (!method.getName().equals(words[2])) {
                    continue;
                }
                Object[] args = javaArgs(method.getParameterTypes(), java.util.Arrays.copyOfRange(words, 3, words.length));
                if (args == null) {
                    continue;
                }
                Object target = java.lang.reflect.Modifier.isStatic(method.getModifiers())
                        ? null : java.util.Arrays.stream(type.getMethods()).filter(m -> m.getParameterCount() == 0
                        && m.getName().equalsIgnoreCase("getInstance")).findFirst().get().invoke(null);
                Object result = method.invoke(target, args);
                System.out.println("<- " + (result instanceof byte[] ? "byte[" + ((byte[]) result).length + "] "
                        + new String((byte[]) result, StandardCharsets.UTF_8) : result instanceof int[]
                        ? java.util.Arrays.toString((int[]) result) : String.valueOf(result)));
                return;
            }
            System.out.println("<- error: no method " + words[2] + " for these arguments");
        } catch (java.lang.reflect.InvocationTargetException e) {
            System.out.println("<- error: " + e.getCause());
        } catch (Exception e) {
            System.out.println("<- error: " + e);
        }
    }

    private static Object[] javaArgs(Class<?>[] types, String[] words) {
        boolean varargs = types.length > 0 && types[types.length - 1] == String[].class;
        if (varargs ? words.length < types.length - 1 : words.length != types.length) {
            return null;
        }
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (t == String[].class) {
                args[i] = java.util.Arrays.copyOfRange(words, i, words.length);
            } else if (t == String.class) {
                args[i] = words[i];
            } else if (t == boolean.class) {
                args[i] = Boolean.parseBoolean(words[i]);
            } else if (t == int.class) {
                args[i] = Integer.parseInt(words[i]);
            } else if (t == long.class) {
                args[i] = Long.parseLong(words[i]);
            } else if (t == byte[].class) {
                args[i] = words[i].getBytes(StandardCharsets.UTF_8);
            } else {
                return null;
            }
        }
        return args;
    }

    /** A line of the device's part, if it is one; its failure is printed as the engine calls' are. */
    private boolean deviceCall(String line) {
        try {
            return device.perform(line);
        } catch (Exception e) {
            System.out.println("<- error: " + (e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e));
            return true;
        }
    }

    /** What Android does with a startService: the service is created and started. */
    private static void startPendingServices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // an implicit intent goes to the manifest's service that matches it
            android.content.pm.ResolveInfo match = app.getPackageManager().resolveService(intent, 0);
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : match != null ? match.serviceInfo.name : null;
            try {
                Class<? extends android.app.Service> service =
                        Class.forName(String.valueOf(name)).asSubclass(android.app.Service.class);
                // Android creates a started service once and hands every later start to that same
                // instance with a rising start id. Here each pending intent builds and creates a
                // fresh service, always with flags 0 and start id 1, and the shown code never
                // destroys it, so state a service keeps between its starts is not carried over.
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                System.out.println("host: no service for " + intent);
            }
        }
    }

    /** "&lt;BridgeClass&gt; &lt;method&gt; [json]": the engine calling a bridge through OneMTSDKUnityBridge. */
    private void bridgeCall(String[] words) {
        if (words.length < 2) {
            System.out.println("<- error: expected <BridgeClass> <method> [json]");
            return;
        }
        try {
            String result = OneMTSDKUnityBridge.call(words[0], words[1], words.length > 2 ? words[2] : null);
            System.out.println("<- " + result);
        } catch (Exception e) {
            System.out.println("<- error: " + e);
            // where it failed, down to this runner
            for (StackTraceElement frame : e.getStackTrace()) {
                if (frame.getClassName().equals(EngineSession.class.getName())) {
                    break;
                }
                System.out.println("\tat " + frame);
            }
        }
    }

    /**
     * Lets the app run on for a bounded time, as on a device: the main looper runs whatever is due
     * (the background threads post to it) while its clock moves on with the real one.
     */
    private static void settle(long millis) throws InterruptedException {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        mainLooper.idle();
        for (long waited = 0; waited < millis; waited += STEP_MS) {
            Thread.sleep(STEP_MS);
            mainLooper.idleFor(Duration.ofMillis(STEP_MS));
            // a frame: Robolectric draws none, so scrolls and drawer slides would never move
            for (String root : WindowManagerGlobal.getInstance().getViewRootNames()) {
                WindowManagerGlobal.getInstance().getRootView(root).draw(new Canvas());
            }
        }
    }
}
