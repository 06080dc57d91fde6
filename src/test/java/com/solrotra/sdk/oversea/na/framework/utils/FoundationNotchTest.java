/*
 * Sets the manufacturer and system properties through Robolectric shadows and reads
 * SDKScreenUtils' notch answers, which depend on both. getNotchSize returns width and height as a
 * two-element array, and each vendor takes its own path.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/** SDKScreenUtils: the OPPO notch size from its property, spaces and all; the Xiaomi notch; the status bar. */
@RunWith(RobolectricTestRunner.class)
public class FoundationNotchTest {

    @Test
    public void oppoNotchSizeFromProperty() {
        ShadowBuild.setManufacturer("OPPO");
        // The expected width 432 is 756 minus 324 and the height 80 is 80 minus 0, so the values
        // after the colon are subtracted from those before it; the spaces after the commas must be
        // parsed.
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "324, 0:756, 80");
        assertArrayEquals(new int[]{432, 80}, SDKScreenUtils.getNotchSize(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void xiaomiNotchFromFeatureAndPropertyWithStatusBarHeight() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Xiaomi");
        shadowOf(context.getPackageManager()).setSystemFeature("ro.miui.notch", true);
        // The package-manager feature alone does not count; the ro.miui.notch system property must
        // be "1".
        assertFalse(SDKScreenUtils.hasNotch(context));

        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(SDKScreenUtils.hasNotch(context));
        int statusBar = SDKScreenUtils.getStatusBarHeight(context);
        assertTrue(statusBar > 0);
        // On this path the width is 0 and the height is the status bar height, which must be
        // positive.
        assertArrayEquals(new int[]{0, statusBar}, SDKScreenUtils.getNotchSize(context));
    }
}
