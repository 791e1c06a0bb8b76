/*
 * Detects a display cutout on the SDK's activity and reports whether one exists and how tall it
 * is. A lazily created singleton keeps the last context and activity, plus two cached results:
 * isHasNotch and sessionOverAndroidPHeight. Either checkIsHasNotch variant writes these, and
 * getNotchHeight reads them, so a check must run before asking for a height. On API 28+ the check
 * reads DisplayCutout from the decor view's root window insets. Below API 28 it asks device-maker
 * hooks through reflection, system features or resources, and getNotchHeight then picks a
 * per-brand lookup that falls back to the status bar height. fullView separately lets the window
 * lay out into the cutout area and behind the system bars.
 */
package com.obnetia.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.obnetia.openapi.JyslSDK;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CLASS_NAME:NotchUtils
 * <Br>
 */

public class NotchUtils {

    /**
     * Each public entry point overwrites these, and the private helpers read mContext without a
     * null check, so an entry point must set them first.
     */
    Context mContext;
    Activity mActivity;

    /**
     * getNotchHeight compares these with Build.BRAND ignoring case, except HONOR, which it
     * compares with Build.MANUFACTURER.
     */
    final String PHONE_MANUFACTURER_XIAOMI              = "Xiaomi";
    final String PHONE_MANUFACTURER_REDMI               = "Redmi";
    final String PHONE_MANUFACTURER_HUAWEI              = "Huawei";
    final String PHONE_MANUFACTURER_NOVA              = "NOVA";
    final String PHONE_MANUFACTURER_HONOR               = "HONOR";
    final String PHONE_MANUFACTURER_OPPO                = "Oppo";
    final String PHONE_MANUFACTURER_VIVO                = "Vivo";
    final String PHONE_MANUFACTURER_MEIZU               = "Meizu";
    final String PHONE_MANUFACTURER_SAMSUNG             = "Samsung";

    /**
     * Written only by the API 28+ path, as the top inset in portrait and a side inset otherwise.
     * Below API 28 the checks reset it to 0. It keeps its last value between checks.
     */
    int sessionOverAndroidPHeight = 0;
    boolean isHasNotch = false;

    private static NotchUtils instance;

    /**
     * Created on the first call. The second null check inside the lock stops two concurrent first
     * calls from both creating an instance.
     */
    public static NotchUtils getInstance() {
        if (instance == null) {
            synchronized (NotchUtils.class) {
                if (null == instance) {
                    instance = new NotchUtils();
                }
            }
        }
        return instance;
    }

    public void fullView(Context context) {
        // The activity handed in replaces any stored earlier; for another context the SDK's
        // activity is fetched only when a field is null.
        if(context instanceof Activity){
            mContext = context;
            mActivity = (Activity)context;
        } else if(mActivity == null || mContext == null){
            mContext = JyslSDK.getInstance().getActivity();
            mActivity = (Activity)mContext;
        }

        if(mActivity == null){
            return;
        }

        //处理刘海屏
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // The cutout mode field exists only from API 28. On older versions lp is written back
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //设置页面全屏显示
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // getAttributes returns the current parameters, and the edited cutout mode only takes
        // effect once they are set back on the window.
        mActivity.getWindow().setAttributes(lp);
        //处理虚拟导航栏遮挡页面
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }


    /**
     * Receives the result of the asynchronous check. The list carries the cutout's bounding rects
     * when a notch is found.
     */
    public interface NotchListener {
        public void onResult(boolean hasNotch, List<Rect> list);
    }

    /**
     * Calls the listener exactly once on every path: after a post to the view queue on API 28+,
     * and synchronously below that. hasNotch is true when the cutout reports at least one
     * bounding rect, or below API 28 when a vendor check finds a notch; the list is null
     * otherwise.
     */
    public void  checkIsHasNotch(Context context, final NotchUtils.NotchListener notchlistener){
        // The context must be an Activity, because both this cast and the later casts require it.
        mContext = context;
        mActivity = (Activity)context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorView = ((Activity) mContext).getWindow().getDecorView();
            // Root window insets exist only once the decor view is attached, so the read is posted
            // to the view's queue instead of running now.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
                    if (cutout != null && !cutout.equals("")) {

                        // Only SCREEN_ORIENTATION_PORTRAIT counts as portrait; any other requested
                        // value, including unspecified, takes the side-inset branch. Example: left
                        // 0 and right 90 gives 90; when both are positive, the right inset wins
                        // because it is assigned last.
                        if (((Activity) mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            // 竖屏
                            sessionOverAndroidPHeight = cutout.getSafeInsetTop();
                        } else {

                            int leftRect = cutout.getSafeInsetLeft();
                            int rightRect = cutout.getSafeInsetRight();
                            if (leftRect > 0) {
                                sessionOverAndroidPHeight = leftRect;
                            }
                            if (rightRect > 0) {
                                sessionOverAndroidPHeight = rightRect;
                            }
                        }

                        // Whether there is a notch depends only on the bounding rects. The inset
                        // above is cached even when the list is empty.
                        List<Rect> list = cutout.getBoundingRects();
                        if (list != null && list.size() > 0) {
                            isHasNotch = true;
                            notchlistener.onResult(isHasNotch, list);
                        } else {
                            isHasNotch = false;
                            notchlistener.onResult(isHasNotch, null);
                        }
                    } else {
                        isHasNotch = false;
                        notchlistener.onResult(isHasNotch, null);
                    }

                }
            });
        } else {
            // A zero inset plus the vendor result means getNotchHeight later takes the per-brand
            // branch on these versions.
            sessionOverAndroidPHeight = 0;
            isHasNotch = isNotchByVendor();

            notchlistener.onResult(isHasNotch, null);
        }
    }

    /**
     * Synchronous variant for the SDK's current activity that returns JSON shaped like
     * {"Notch":true,"Notch_rect":"[...]"}. Notch_rect is an empty string when no rects are
     * reported.
     */
    public String checkIsHasNotch(){
        mContext = JyslSDK.getInstance().getActivity();

        JSONObject jsonObject = new JSONObject();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final View decorView = ((Activity) mContext).getWindow().getDecorView();

                // When the decor view is not attached yet, the insets are null, and the previously
                // cached isHasNotch is returned without being updated.
                if(decorView.getRootWindowInsets() == null || decorView.getRootWindowInsets().equals("")) {
                    jsonObject.put("Notch", isHasNotch);
                    jsonObject.put("Notch_rect", "");
                    return jsonObject.toString();
                }

                DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
                if (cutout != null && !cutout.equals("")) {

                    if (((Activity) mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        // 竖屏
                        sessionOverAndroidPHeight = cutout.getSafeInsetTop();
                    } else {

                        int leftRect = cutout.getSafeInsetLeft();
                        int rightRect = cutout.getSafeInsetRight();
                        if (leftRect > 0) {
                            sessionOverAndroidPHeight = leftRect;
                        }
                        if (rightRect > 0) {
                            sessionOverAndroidPHeight = rightRect;
                        }
                    }

                    List<Rect> list = cutout.getBoundingRects();
                    if (list != null && list.size() > 0) {
                        isHasNotch = true;
                        jsonObject.put("Notch", isHasNotch);
                        // List.toString renders the rects as one bracketed, comma-separated
                        // string, not as a JSON array.
                        jsonObject.put("Notch_rect", list.toString());
                        return jsonObject.toString();
                    } else {
                        isHasNotch = false;
                        jsonObject.put("Notch", isHasNotch);
                        jsonObject.put("Notch_rect", "");
                        return jsonObject.toString();
                    }
                } else {
                    isHasNotch = false;
                    jsonObject.put("Notch", isHasNotch);
                    jsonObject.put("Notch_rect", "");
                    return jsonObject.toString();
                }
            } else {
                sessionOverAndroidPHeight = 0;
                isHasNotch = isNotchByVendor();

                jsonObject.put("Notch", isHasNotch);
                jsonObject.put("Notch_rect", "");

                return jsonObject.toString();
            }
        } catch (JSONException e) {
            // After a JSONException the method falls through to the final return, with whatever
            // keys were put before the failure.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Below API 28 there is no DisplayCutout, so a notch is what any vendor check reports.
     */
    private boolean isNotchByVendor() {
        // Evaluates left to right and stops at the first hook that reports a notch; each hook
        // returns false on its own errors.
        return isNotchMIUI() || isNotchUIHW() || isNotchUIOPPO() || isNotchUIVIVO() || isNotchUIMeizu() || isNotchUISamSung();
    }

    public boolean isNotchMIUI(){
        boolean result = false;
        int notch = 0;
        try {
            // SystemProperties is not public API, so it is reached by reflection. The default of 0
            // means a missing property reads as no notch; only the value 1 counts.
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get =SystemProperties.getMethod("getInt", String.class, int.class);
            notch = (Integer)get.invoke(null,"ro.miui.notch",0);
        } catch (Exception e) {
            DcLogUtil.e("isNotchMIUI error: " + e.toString());
        }

        if (notch == 1){
            result = true;
        }

        return result;
    }

    private boolean isNotchUIHW(){
        boolean ret = false;
        try {
            // Uses mContext's class loader, so mContext must already be set by a check method.
            ClassLoader cl = mContext.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            DcLogUtil.e("isNotchUIHW failed. error: " + e.getMessage());
        }
        return ret;
    }

    private boolean isNotchUIOPPO() {
        boolean isNotch = false;
        try {
            // A plain system feature query, where the absence of the feature means no notch.
            isNotch = mContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            DcLogUtil.e("isNotchUIOppo failed. error: " + e.getMessage());
        }
        return isNotch;
    }

    private boolean isNotchUIVIVO() {
        boolean ret = false;
        try {
            ClassLoader cl = mContext.getClassLoader();
            Class ftFeatureUtil = cl.loadClass("android.util.FtFeature");
            Method get = ftFeatureUtil.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(ftFeatureUtil, 0x00000020);  //0x00000020:是否有刘海 ；0x00000008:是否有圆角
        } catch (Exception e) {
            DcLogUtil.e("isNotchUIVIVO failed. error: " + e.getMessage());
        }
        return ret;
    }

    private boolean isNotchUISamSung() {

        boolean isSamSung = false;

        try {
            Resources resources = mContext.getResources();
            // Looks up the platform's built-in cutout config string; an identifier of 0 means the
            // resource does not exist, and a non-empty string counts as a notch.
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = resources.getString(resourceId);
            }
            isSamSung = spec != null && !TextUtils.isEmpty(spec);
        } catch (Exception e) {
            DcLogUtil.e("isNotchUISamSung failed. error: " + e.getMessage());
            e.printStackTrace();
        }

        return isSamSung;
    }

    private boolean isNotchUIMeizu() {
        boolean result = false;
        try {
            Class<?> FlymeFeatureClz = Class.forName("flyme.config.FlymeFeature");
            Field isSupport = FlymeFeatureClz.getDeclaredField("IS_FRINGE_DEVICE");
            // Reads a static boolean field, hence the null receiver.
            result = (boolean) isSupport.get(null);
        } catch (Exception e) {
            DcLogUtil.e("isNotchUIMeizu ERROR: " + e.toString());
        }
        return result;
    }

    /**
     * Before the first layout pass the decor view reports 0.
     */
    public int getScreenViewHeight() {
        if(mActivity == null){
            return 0;
        }

        return mActivity.getWindow().getDecorView().getHeight();
    }

    public int getScreenViewWidth() {
        if(mActivity == null){
            return 0;
        }

        return mActivity.getWindow().getDecorView().getWidth();
    }

    public int getNotchHeight() {
        // Returns 0 until a check has found a notch. On API 28+ the result is the inset
        // cached by that check, not a fresh reading.
        if(!isHasNotch){
            return 0;
        }

        // Replaces any context set earlier with the SDK's current activity, which the per-brand
        // helpers below then read.
        mContext = JyslSDK.getInstance().getActivity();
        mActivity = (Activity)mContext;
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.P) {

            return sessionOverAndroidPHeight;

        } else if (Build.BRAND.equalsIgnoreCase(PHONE_MANUFACTURER_XIAOMI) || Build.BRAND.equalsIgnoreCase(PHONE_MANUFACTURER_REDMI)) {

            // Branches are tried in order and the first brand match wins; an unmatched brand gets
            // 0.
            return getStatusBarHeightXiaomi();

        } else if (Build.BRAND.equalsIgnoreCase(PHONE_MANUFACTURER_HUAWEI) || Build.BRAND.equalsIgnoreCase(PHONE_MANUFACTURER_NOVA) || Build.MANUFACTURER.equalsIgnoreCase(PHONE_MANUFACTURER_HONOR)) {

            return getStatusBarHeightHuawei();

        } else if (Build.BRAND.equalsIgnoreCase(PHONE_MANUFACTURER_OPPO)) {

            return getNotchHeightOppo();

        } else if (Build.BRAND.equalsIgnoreCase(PHONE_MANUFACTURER_VIVO)) {

            return getNotchHeightVivo();

        } else if (Build.BRAND.equalsIgnoreCase(PHONE_MANUFACTURER_MEIZU)) {

            return getNotchHeightMeizu();

        } else if (Build.BRAND.equalsIgnoreCase(PHONE_MANUFACTURER_SAMSUNG)) {

            return getNotchHeightSamsung();
        }

        return 0;
    }

    private int getStatusBarHeightXiaomi(){

        DcLogUtil.d("getStatusBarHeightXiaomi start.");

        setNotchStateXiaomi(mActivity);

        int result = 0;
        // Uses the platform notch_height dimension when it is defined and positive, and the status
        // bar height otherwise.
        int resourceId = mContext.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        if (result <= 0) {
            result = getStatusBarHeight();
        }
        return result;
    }

    /**
     * 设置全屏幕显示扩展到刘海
     */
    private void setNotchStateXiaomi(Activity act) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                Method method = Window.class.getMethod("addExtraFlags", int.class);
                // Any failure, including the method not existing on this Window, is ignored so the
                // height lookup still continues.
                Object str = method.invoke(act.getWindow(), 0x700);
                DcLogUtil.d("getScreenValueXiaomi, str: " + str);
            }
        } catch (Exception e) {
        }
    }

    private int getStatusBarHeightHuawei(){

        DcLogUtil.d("getStatusBarHeightHuawei start.");

        // Starts as {0, 0} so the finally block always has a second element to read. The return in
        // finally replaces any exception, and a 0 second element falls back to the status bar
        // height.
        int[] val = new int[]{0, 0};
        try {
            ClassLoader cl = mContext.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            val = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            DcLogUtil.e("getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            DcLogUtil.e("getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            DcLogUtil.e("getNotchSize Exception");
        } finally {
            return val[1] == 0? getStatusBarHeight():val[1];
        }
    }

    private int getNotchHeightOppo(){

        DcLogUtil.d("getNotchHeightOppo start.");

        // Returns a fixed pixel value without reading the device.
        return 80;
    }

    private int getNotchHeightVivo(){

        int notchHeight = 0;

        DcLogUtil.d("getNotchHeightVivo start.");

        notchHeight = getStatusBarHeight();

        if (notchHeight <= 0) {

            // When the status bar height is unavailable, 32 dp is converted with the display
            // density; for example, a density of 3.0 gives 96 px.
            notchHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, mContext.getResources().getDisplayMetrics());
        }

        return notchHeight;
    }

    private int getNotchHeightMeizu(){

        int notchHeight = 0;

        DcLogUtil.d("getNotchHeightMeizu start.");

        // Uses the platform fringe_height dimension when present and positive, and the status bar
        // height otherwise.
        int resourceId = mContext.getResources().getIdentifier("fringe_height", "dimen", "android");
        if (resourceId > 0) {
            notchHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        if (notchHeight <= 0) {
            notchHeight = getStatusBarHeight();
        }

        return notchHeight;
    }

    private int getNotchHeightSamsung(){

        int[] val = new int[]{0};

        DcLogUtil.d("getNotchHeightSamsung start.");

        try {
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M) {

                // getDisplayCutout only exists on WindowInsets from API 28. On API 23–27 the
                // lookup throws, the exception is caught, and 0 is returned.
                Method methodGetDisplayCutout = WindowInsets.class.getMethod("getDisplayCutout");
                Object displayCutoutObj = methodGetDisplayCutout.invoke(((Activity)mContext).getWindow().getDecorView().getRootWindowInsets());

                Class cls = displayCutoutObj.getClass();

                // Portrait uses the top inset; every other requested orientation uses only the
                // left inset.
                if (((Activity) mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    // 竖屏
                    Method getSafeInsetTop = cls.getMethod("getSafeInsetTop");
                    val[0] = (int)getSafeInsetTop.invoke(displayCutoutObj);
                } else {
                    // 横屏
                    Method getSafeInsetLeft = cls.getMethod("getSafeInsetLeft");
                    val[0] = (int)getSafeInsetLeft.invoke(displayCutoutObj);
                }

                if(val[0] <= 0) {
                    val[0] = getStatusBarHeight();
                }
            }
        } catch (Exception e) {
            DcLogUtil.e("getNotchHeightSamsung failed. error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // The return in finally makes 0 the result on any failure, including a null cutout
            // object.
            return val[0];
        }
    }

    private List<Rect> getNotchRectSamsung() {

        // Returns null below API 23, or when the reflective call fails before the list is created.
        // If the failure comes after that, the result is an empty list, because the return in
        // finally overrides the rethrow.
        List<Rect> list = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return list;
        }
        try {
            Method methodGetDisplayCutout = WindowInsets.class.getMethod("getDisplayCutout");
            Object displayCutoutObj = methodGetDisplayCutout.invoke(((Activity) mContext).getWindow().getDecorView().getRootWindowInsets());

            list = new ArrayList<>();

            Class cls = displayCutoutObj.getClass();
            Method getBoundingRects = cls.getDeclaredMethod("getBoundingRects");
            list.addAll((List<? extends Rect>)getBoundingRects.invoke(displayCutoutObj));
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } finally {
            return list;
        }
    }

    /**
     * 获取状态栏的高度
     */
    private int getStatusBarHeight() {
        int result = 0;
        // Reads the platform status_bar_height dimension in pixels; 0 when the resource is absent.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }


}
