/*
 * Resolves view, layout and string resources by name in the context's own package, so callers can
 * use names instead of generated ids.
 */
package com.obnetia.framework.util;

import android.content.Context;

/**
 * CLASS_NAME:ResourcesUtil
 * <Br>
 * Looks up the SDK's resources by name in the context's package.
 */
public class ResourcesUtil {

    public static int getViewID(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static String getStringFormResouse(Context context, String name) {
        return context.getResources().getString(getIdentifier(context, name, "string"));
    }

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists, and
     * getStringFormResouse then throws Resources.NotFoundException.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
