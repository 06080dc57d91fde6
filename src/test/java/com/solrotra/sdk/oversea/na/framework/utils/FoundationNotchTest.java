package com.solrotra.sdk.oversea.na.framework.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/** SDKScreenUtils reads an OPPO notch size from the system property, spaces and all. */
@RunWith(RobolectricTestRunner.class)
public class FoundationNotchTest {

    @Test
    public void oppoNotchSizeFromProperty() {
        ShadowBuild.setManufacturer("OPPO");
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "324, 0:756, 80");
        assertArrayEquals(new int[]{432, 80}, SDKScreenUtils.getNotchSize(RuntimeEnvironment.getApplication()));
    }
}
