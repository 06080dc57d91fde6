/*
 * Detects display cutouts and their size on several vendor builds, plus status bar height and
 * full-screen state. Vendor is chosen by substring matching on build properties. Each vendor path
 * then uses either reflection into a vendor class, a system property, a package-manager feature or
 * a framework dimension resource. Every reflective probe treats any failure as "no notch" or a
 * zero size, so callers get false or {0, 0} instead of an exception.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SDKScreenUtils {

    /**
     * Case-insensitive only on the device side; target must already be lowercase to match. Any of
     * board, manufacturer or fingerprint containing it counts.
     */
    private static boolean matchesDevice(final String target) {

        if (Build.BOARD.toLowerCase().contains(target)) {
            return true;
        }

        if (Build.MANUFACTURER.toLowerCase().contains(target)) {
            return true;
        }

        if (Build.FINGERPRINT.toLowerCase().contains(target)) {
            return true;
        }

        return false;
    }

    private static int[] getOppoNotchSize(final Context context) {
        int width = 0;
        int height = 0;

        try {
            final Class SystemProperties = Class.forName("android.os.SystemProperties");
            final Method get = SystemProperties.getMethod("get", String.class);
            // The property is read as "x1,y1:x2,y2" corner coordinates. For example,
            // "324,0:756,80" gives width 756-324=432 and height 80-0=80.
            final String notchSize = (String) get.invoke(null, "ro.oppo.screen.heteromorphism");
            if (!TextUtils.isEmpty(notchSize)) {
                String notchSizes[] = notchSize.split(":");
                if(notchSizes.length >= 2) {
                    final String start[] = notchSizes[0].split(",");
                    if(start.length >= 2) {
                        final String end[] = notchSizes[1].split(",");
                        if(end.length >= 2) {
                            // Non-digits, including a minus sign, are stripped before parsing. If
                            // the height parse throws, the width computed here is still returned
                            // with height 0.
                            width = Integer.parseInt(end[0].replaceAll("\\D","")) - Integer.parseInt(start[0].replaceAll("\\D",""));
                            height = Integer.parseInt(end[1].replaceAll("\\D","")) - Integer.parseInt(start[1].replaceAll("\\D",""));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        }

        return new int[]{width, height};
    }

    private static int[] getResourceNotchSize(final Context context) {
        int notchHeight = 0;
        // Width is always 0. Without a "notch_height" framework dimen, the status bar height
        // stands in for the notch height.
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            notchHeight = context.getResources().getDimensionPixelSize(resourceId);
            return new int[]{0, notchHeight};
        }
        return new int[]{0, getStatusBarHeight(context)};
    }

    @SuppressWarnings("unchecked")
    private static boolean hasHuaweiNotch(final Context context) {
        boolean hasNotch;
        try {
            final ClassLoader classLoader = context.getClassLoader();
            final Class HwNotchSizeUtil = classLoader
                    .loadClass("com.huawei.android.util.HwNotchSizeUtil");
            final Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Invoked as a static method; any missing class, method or wrong return type is caught
            // and reported as no notch.
            hasNotch = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            hasNotch = false;
        }

        return hasNotch;
    }

    private static boolean hasOppoNotch(final Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasVivoNotch(final Context context) {
        boolean hasNotch;
        try {
            final ClassLoader classLoader = context.getClassLoader();
            final Class FtFeature = classLoader
                    .loadClass("android.util.FtFeature");
            final Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport", int.class);

            final int vivoNotchMask = 0x00000020;
            // The static method is invoked with a dummy receiver and the mask constant; the
            // boolean result is used as is.
            hasNotch = (boolean) isFeatureSupport.invoke(isFeatureSupport, vivoNotchMask);

        } catch (Exception e) {
            hasNotch = false;
        }

        return hasNotch;
    }

    private static boolean hasXiaomiNotch(final Context context) {

        // The package-manager feature must be present first; only then is the "ro.miui.notch"
        // property read.
        boolean hasNotch = context.getPackageManager().hasSystemFeature("ro.miui.notch");
        if (!hasNotch) {
            return false;
        }
        int notch = 0;

        try {
            final Class spClass = Class.forName("android.os.SystemProperties");
            final Method getInt = spClass.getMethod("getInt", String.class, int.class);
            // Every exception path leaves notch at its initial 0, so failures mean no notch.
            notch = (int) getInt.invoke(null, "ro.miui.notch", 0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            notch = 0;
        }

        // Only a property value of exactly 1 counts as a notch.
        return notch == 1;
    }

    /**
     * Returns {width, height} in pixels. Checks run in a fixed order and the first vendor match
     * wins, so a fingerprint containing two vendor strings uses the earlier branch; unmatched
     * devices get {0, 0}.
     */
    public static int[] getNotchSize(final Context context) {
        if (matchesDevice("huawei")) {
            return getHuaweiNotchSize(context);
        } else if (matchesDevice("xiaomi")) {
            return getResourceNotchSize(context);
        } else if (matchesDevice("vivo")) {
            // This vendor has no size probe; the width is 0 and the status bar height is used as
            // the notch height.
            return new int[]{0, getStatusBarHeight(context)};
        } else if (matchesDevice("oppo")) {
            return getOppoNotchSize(context);
        }
        return new int[]{0, 0};
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Returns 0 when the framework dimen cannot be found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private static boolean hasFtNotchFeature(final Context context) {
        boolean hasNotch;
        try {
            final ClassLoader classLoader = context.getClassLoader();
            final Class FtFeature = classLoader
                    .loadClass("android.util.FtFeature");
            final Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport", int.class);

            final int notchMask = 0x00000008;
            hasNotch = (boolean) isFeatureSupport.invoke(isFeatureSupport, notchMask);

        } catch (Exception e) {
            hasNotch = false;
        }

        return hasNotch;
    }

    /**
     * Same vendor order as getNotchSize; any device that matches no vendor string reports false.
     */
    public static boolean hasNotch(final Context context) {

        if (matchesDevice("huawei")) {
            return hasHuaweiNotch(context);
        } else if (matchesDevice("xiaomi")) {
            return hasXiaomiNotch(context);
        } else if (matchesDevice("vivo")) {
            return hasVivoNotch(context);
        } else if (matchesDevice("oppo")) {
            return hasOppoNotch(context);
        }
        return false;
    }

    public static boolean enableNotch(final Activity activity) {
        return false;
    }

    public static boolean isFullScreen(final Activity activity) {
        if (null == activity) {
            return false;
        }
        final Window window = activity.getWindow();
        if (null == window) {
            return false;
        }
        // Only the FLAG_FULLSCREEN bit in the window attributes is checked; a missing activity,
        // window or attributes all give false.
        final WindowManager.LayoutParams attrs = window.getAttributes();
        if (null == attrs) {
            return false;
        }
        return ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @SuppressWarnings("unchecked")
    private static int[] getHuaweiNotchSize(final Context context) {
        int[] result = {0, 0};
        try {
            final ClassLoader classLoader = context.getClassLoader();
            final Class HwNotchSizeUtil = classLoader
                    .loadClass("com.huawei.android.util.HwNotchSizeUtil");
            final Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The array comes straight from the vendor method, so its length and order are
            // whatever that method returns.
            result = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            result = new int[]{0, 0};
        }
        return result;
    }
}
