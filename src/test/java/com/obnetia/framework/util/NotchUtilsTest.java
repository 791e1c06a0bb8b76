/*
 * Robolectric tests for the NotchUtils singleton, which is cleared before each test so no state
 * carries over. Each check test feeds a cutout into the activity's view root and runs
 * checkIsHasNotch with a recording listener. It then drains the main looper and compares the
 * reported flag and rects, the stored notch height and the JSON string form. Other tests cover the
 * window flags set by fullView, the MIUI property check and the stored view size.
 */
package com.obnetia.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManager;

import com.obnetia.openapi.JyslSDK;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class NotchUtilsTest {
    /**
     * A cutout 100 px wide and 88 px tall on the top edge, matching the 88 top inset used with it.
     */
    private static final Rect TOP_RECT = new Rect(100, 0, 200, 88);

    private Activity activity;
    /**
     * Last values the listener passed to onResult, recorded by check().
     */
    private boolean reportedNotch;
    private List<Rect> reportedRects;

    @Before
    public void setUp() {
        // Clearing the static singleton makes each test build a fresh one, so a notch height or
        // activity from an earlier test cannot leak in.
        ReflectionHelpers.setStaticField(NotchUtils.class, "instance", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JyslSDK.getInstance().init(activity);
    }

    private void giveCutout(Insets insets, Rect left, Rect top, Rect right) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // Puts a cutout with the given insets and left, top and right bounding rects (null for
        // none) into the view root's insets state.
        root.getInsetsController().getState().setDisplayCutout(new DisplayCutout(insets, left, top, right, null));
        // getWindowInsets is hidden, so it is called by reflection with true to force the insets
        // to be rebuilt from that state.
        ReflectionHelpers.callInstanceMethod(root, "getWindowInsets", ClassParameter.from(boolean.class, true));
    }

    private void check() {
        NotchUtils.getInstance().checkIsHasNotch(activity, new NotchUtils.NotchListener() {
            @Override
            public void onResult(boolean hasNotch, List<Rect> list) {
                reportedNotch = hasNotch;
                reportedRects = list;
            }
        });
        // Drains the main looper so a result delivered through a queued task is recorded before
        // the asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullViewLaysTheActivityIntoTheCutout() {
        NotchUtils.getInstance().fullView(activity);
        // A recreated activity, as after a rotation, is laid out as well.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JyslSDK.getInstance().init(activity);
        NotchUtils.getInstance().fullView(activity);
        // Only the recreated activity is checked: its window lays out into short-edge cutouts, and
        // its decor view asks for a stable, full-screen layout.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void checkInPortraitReportsRectsAndKeepsTopInset() {
        // Portrait orientation with an 88 top inset, so the stored height becomes 88.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        giveCutout(Insets.of(0, 88, 0, 0), null, TOP_RECT, null);
        check();
        assertTrue(reportedNotch);
        assertEquals(Collections.singletonList(TOP_RECT), reportedRects);
        assertEquals(88, NotchUtils.getInstance().getNotchHeight());
        // The JSON holds the rect list's toString, "[" + rect + "]", inside a string field.
        assertEquals("{\"Notch\":true,\"Notch_rect\":\"[" + TOP_RECT + "]\"}",
                NotchUtils.getInstance().checkIsHasNotch());
    }

    @Test
    public void checkOtherwiseKeepsSideInsetRightOverLeft() {
        // No orientation is requested here; the left inset is 60 and the right is 88, and the
        // stored height must be 88, the right side's value.
        giveCutout(Insets.of(60, 0, 88, 0), new Rect(0, 100, 60, 200), null, new Rect(1000, 100, 1088, 200));
        check();
        assertTrue(reportedNotch);
        assertEquals(88, NotchUtils.getInstance().getNotchHeight());
    }

    @Test
    public void checkWithoutCutoutReportsNoNotchAndZeroHeight() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A notch is found first, so the later zero height and null rects show that a check
        // without a cutout clears the earlier results.
        giveCutout(Insets.of(0, 88, 0, 0), null, TOP_RECT, null);
        check();
        giveCutout(Insets.NONE, null, null, null);
        check();
        assertFalse(reportedNotch);
        assertNull(reportedRects);
        assertEquals(0, NotchUtils.getInstance().getNotchHeight());
        // With no notch, the rect field is an empty string rather than a list.
        assertEquals("{\"Notch\":false,\"Notch_rect\":\"\"}", NotchUtils.getInstance().checkIsHasNotch());
    }

    @Test
    public void checkBelowAndroidPAsksTheVendorAndGetsItsHeight() {
        // SDK_INT is forced to O_MR1, below P, so the vendor path is taken; the real value is
        // saved so it can be restored in finally.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        try {
            // The MIUI notch property and the brand are set so the device reads as a Xiaomi phone
            // with a notch.
            ShadowSystemProperties.override("ro.miui.notch", "1");
            ShadowBuild.setBrand("Xiaomi");
            check();
            assertTrue(reportedNotch);
            // No rects come back on this path, so the rect field is empty.
            assertEquals("{\"Notch\":true,\"Notch_rect\":\"\"}", NotchUtils.getInstance().checkIsHasNotch());
            int statusBar = activity.getResources().getDimensionPixelSize(
                    activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
            // A positive status bar height keeps the equality below from passing trivially on 0.
            assertTrue(statusBar > 0);
            assertEquals(statusBar, NotchUtils.getInstance().getNotchHeight());
        } finally {
            // SDK_INT is a static field, so it is put back even when an assert fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void isNotchMIUIOnlyWhenPropertyIsOne() {
        // Only the value "1" counts as a notch.
        ShadowSystemProperties.override("ro.miui.notch", "0");
        assertFalse(NotchUtils.getInstance().isNotchMIUI());
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(NotchUtils.getInstance().isNotchMIUI());
    }

    @Test
    public void screenViewSizeIsTheDecorViewsOnceAnActivityIsStored() {
        // Both sizes are 0 before fullView runs, even though setUp already gave JyslSDK the
        // activity.
        assertEquals(0, NotchUtils.getInstance().getScreenViewWidth());
        assertEquals(0, NotchUtils.getInstance().getScreenViewHeight());
        NotchUtils.getInstance().fullView(activity);
        View decorView = activity.getWindow().getDecorView();
        // A positive width keeps the check below from passing on 0 == 0.
        assertTrue(decorView.getWidth() > 0);
        assertEquals(decorView.getWidth(), NotchUtils.getInstance().getScreenViewWidth());
        assertEquals(decorView.getHeight(), NotchUtils.getInstance().getScreenViewHeight());
    }
}
