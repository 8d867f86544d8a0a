/*
 * Finds whether the device has a display notch and which insets keep content clear of it, hiding
 * vendor differences behind an IInnerNotchScreen strategy chosen once in the private constructor.
 * API 28+ uses the platform strategy; older devices use a vendor one picked from
 * Build.MANUFACTURER, or from the fingerprint for Samsung. Results are kept in static caches
 * shared by the whole process: the notch flag, the tablet flag and one inset Rect per screen
 * rotation. getSafeInsetRect answers from the cache for the current rotation and fills it lazily
 * through getNotchSize. The singleton is created on first use through getInstance.
 */
package com.ixriza.sdk.component.util.notch;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.notch.impl.InnerAndroidOfficialNotchScreen;
import com.ixriza.sdk.component.util.notch.impl.InnerCommonNotchScreen;
import com.ixriza.sdk.component.util.notch.impl.InnerHuaweiNotchScreen;
import com.ixriza.sdk.component.util.notch.impl.InnerMeizuNotchScreen;
import com.ixriza.sdk.component.util.notch.impl.InnerOppoNotchScreen;
import com.ixriza.sdk.component.util.notch.impl.InnerSamsungNothScreen;
import com.ixriza.sdk.component.util.notch.impl.InnerVivoNotchScreen;
import com.ixriza.sdk.component.util.notch.impl.InnerXiaomiNotchScreen;

public class InnerNotchScreenManager {
    private static final String TAG = "NotchScreenManager";

    /**
     * Read once when the class loads; all vendor checks except isSamsung use this copy.
     */
    private static String manufacturer = Build.MANUFACTURER;
    /**
     * Strategy fixed at construction; never null after the constructor runs.
     */
    private IInnerNotchScreen notchScreen = null;
    /**
     * Null until the first hasNotch call, then kept for the life of the process.
     */
    private static Boolean notchCache = null;
    private static boolean tabletValue;
    private static boolean tabletChecked;

    /**
     * Lazily filled inset cache for rotation 0; the rotation1, rotation2 and rotation3 fields hold
     * the Surface.ROTATION_90, 180 and 270 results.
     */
    private static Rect defaultSafeInsetRect = null;
    private static Rect rotation1SafeInsetRect = null;
    private static Rect rotation2SafeInsetRect = null;
    private static Rect rotation3SafeInsetRect = null;
    /**
     * Last observed Huawei notch-hidden setting; null until first read.
     */
    private static Boolean huaweiNotchHiddenCache = null;

    /**
     * volatile so the double-checked locking in getInstance never exposes a half-built instance.
     */
    private static volatile InnerNotchScreenManager instance = null;

    public static InnerNotchScreenManager getInstance() {
        if (instance == null) {
            synchronized (InnerNotchScreenManager.class) {
                if (instance == null) {
                    instance = new InnerNotchScreenManager();
                }
            }
        }
        return instance;
    }

    /**
     * The API-level check comes first, so on API 28+ the platform strategy wins on every vendor.
     * Below that, vendors are tested in this order by substring match, and InnerCommonNotchScreen
     * is the fallback.
     */
    private InnerNotchScreenManager() {
        if(isNotchOfficialSupport()){
            notchScreen = new InnerAndroidOfficialNotchScreen();
        }else if (isHuawei()) {
            notchScreen = new InnerHuaweiNotchScreen();
        } else if (isVivo()) {
            notchScreen = new InnerVivoNotchScreen();
        } else if (isOppo()) {
            notchScreen = new InnerOppoNotchScreen();
        } else if (isXiaomi()) {
            notchScreen = new InnerXiaomiNotchScreen();
        } else if (isMeizu()) {
            notchScreen = new InnerMeizuNotchScreen();
        } else if (isSamsung()) {
            notchScreen = new InnerSamsungNothScreen();
        } else {
            notchScreen = new InnerCommonNotchScreen();
        }
    }

    /**
     * The first activity's answer is reused for all later activities, so the result reflects the
     * device rather than a particular window.
     */
    public boolean hasNotch(Activity activity) {
        if (notchCache == null) {
            notchCache = notchScreen.hasNotch(activity);
        }
        return notchCache;
    }

    /**
     * Returns an empty Rect when there is no notch. On API 28+ the strategy must return exactly
     * four values, read as left, top, right and bottom; any other length gives an empty Rect.
     * Older versions use the per-rotation cache instead.
     */
    public Rect getSafeInsetRect(Activity activity) {
        Rect rect = new Rect();
        if (!hasNotch(activity)) {
            return rect;
        }
        if(isNotchOfficialSupport()){
            int[] notchSize = notchScreen.getNotchSize(activity);
            if (notchSize != null && notchSize.length==4) {
                rect.left = notchSize[0];
                rect.top = notchSize[1];
                rect.right = notchSize[2];
                rect.bottom = notchSize[3];
            }
        }else {
            return getSafeInsetRectByRotation(activity);
        }
        return rect;
    }

    public static boolean isNotchOfficialSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * The first answer is cached even when it came from a null context, which yields false.
     */
    public static boolean isTablet(Context context){
        if (tabletChecked) {
            return tabletValue;
        }
        tabletValue = isLargeScreenLayout(context);
        tabletChecked = true;
        return tabletValue;
    }
    public static boolean isMeizu() {
        return !TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("meizu");
    }
    public static boolean isXiaomi() {
        return !TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("xiaomi");
    }

    public static boolean isVivo() {
        return !TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("vivo");
    }

    public static boolean isOppo() {
        return !TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("oppo");
    }

    public static boolean isHuawei() {
        return !TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().contains("huawei");
    }

    /**
     * When the fingerprint is non-empty, it alone decides the result; the manufacturer is
     * consulted only when the fingerprint is empty.
     */
    public static boolean isSamsung() {
        String finger = Build.FINGERPRINT;
        if (!TextUtils.isEmpty(finger)) {
            return finger.toLowerCase().contains("samsung");
        }

        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer)) {
            return manufacturer.toLowerCase().contains("samsung");
        }

        return false;
    }

    /**
     * Returns false if either activity is null. On API 28+ it switches the new activity's window
     * to short-edges cutout mode and returns true. Otherwise the new activity is configured only
     * when the old one already has the vendor adaptive config, and it returns whatever
     * setAdaptiveNotchConfig reports.
     */
    public boolean needAdaptiveNotch(Activity oldActivity, Activity activity) {
        if (oldActivity == null || activity == null) {
            return false;
        }
        if(isNotchOfficialSupport()){
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
            return true;
        }
        if (!notchScreen.hasAdaptiveNotchConfig(oldActivity)) {
            return false;
        }
        return notchScreen.setAdaptiveNotchConfig(activity);
    }

    private static boolean isLargeScreenLayout(Context context) {
        if(context==null){
            return false;
        }
        final int screenLayout = context.getResources().getConfiguration().screenLayout;
        // True for SCREENLAYOUT_SIZE_LARGE and XLARGE.
        final boolean isLarge = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return isLarge;
    }
    private static void clearAllRectCaches() {
        defaultSafeInsetRect = null;
        rotation1SafeInsetRect = null;
        rotation2SafeInsetRect = null;
        rotation3SafeInsetRect = null;
    }
    /**
     * Rotations 0 and 180, where the notch sits along the top or bottom edge.
     */
    private static void clearPortraitRectCaches() {
        defaultSafeInsetRect = null;
        rotation2SafeInsetRect = null;
    }
    /**
     * Rotations 90 and 270, where the notch sits along a side edge.
     */
    private static void clearLandscapeRectCaches() {
        rotation1SafeInsetRect = null;
        rotation3SafeInsetRect = null;
    }
    /**
     * Computes each rotation's Rect once and then returns the same cached object, so callers must
     * not modify it. On Huawei, a change in the notch-hidden setting since the last call clears
     * only the landscape caches. For example, at ROTATION_90 the notch size's second value becomes
     * the left inset.
     */
    private Rect getSafeInsetRectByRotation(Activity activity) {
        Rect rect;
        if (isHuawei()) {
            boolean hidden = isNotchDisplayDisabled(activity);
            if (huaweiNotchHiddenCache != null && huaweiNotchHiddenCache != hidden) {
                clearLandscapeRectCaches();
            }
            huaweiNotchHiddenCache = hidden;
        }

        int rotation = DeviceUtil.getScreenRotation(activity);
        if (rotation == Surface.ROTATION_90) {
            if (rotation1SafeInsetRect == null) {
                rotation1SafeInsetRect = getLeftNotchRect(activity);
            }
            rect = rotation1SafeInsetRect;
        } else if (rotation == Surface.ROTATION_180) {
            if (rotation2SafeInsetRect == null) {
                rotation2SafeInsetRect = getBottomNotchRect(activity);
            }
            rect = rotation2SafeInsetRect;
        } else if (rotation == Surface.ROTATION_270) {
            if (rotation3SafeInsetRect == null) {
                rotation3SafeInsetRect = getRightNotchRect(activity);
            }
            rect = rotation3SafeInsetRect;
        } else {
            if (defaultSafeInsetRect == null) {
                defaultSafeInsetRect = getTopNotchRect(activity);
            }
            rect = defaultSafeInsetRect;
        }

        return rect;
    }

    /**
     * Uses the second value of getNotchSize as the depth of the top inset; an array with fewer
     * than two values gives an empty Rect.
     */
    private Rect getTopNotchRect(Activity activity) {
        Rect rect = new Rect();
        int[] notchSize = notchScreen.getNotchSize(activity);
        if (notchSize != null && notchSize.length > 1) {
            rect.top = notchSize[1];
            rect.bottom = 0;
        }
        return rect;
    }

    /**
     * Used for ROTATION_90; the depth is placed on the left edge.
     */
    private Rect getLeftNotchRect(Activity activity) {
        Rect rect = new Rect();
        int[] notchSize = notchScreen.getNotchSize(activity);
        if (notchSize != null && notchSize.length > 1) {
            rect.left = notchSize[1];
            rect.right = 0;
        }
        return rect;
    }

    /**
     * Used for ROTATION_180; the depth is placed on the bottom edge.
     */
    private Rect getBottomNotchRect(Activity activity) {
        Rect rect = new Rect();
        int[] notchSize = notchScreen.getNotchSize(activity);
        if (notchSize != null && notchSize.length > 1) {
            rect.top = 0;
            rect.bottom = notchSize[1];
        }
        return rect;
    }

    /**
     * Used for ROTATION_270; the depth is placed on the right edge.
     */
    private Rect getRightNotchRect(Activity activity) {
        Rect rect = new Rect();
        int[] notchSize = notchScreen.getNotchSize(activity);
        if (notchSize != null && notchSize.length > 1) {
            rect.left = 0;
            rect.right = notchSize[1];
        }
        return rect;
    }

    private static boolean isNotchDisplayDisabled(Context context) {
        if (context == null) {
            return false;
        }
        // A missing setting reads as 0, and 0 counts as hidden, so devices without this key are
        // treated as having the notch display disabled.
        int result = Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0);
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }
}
