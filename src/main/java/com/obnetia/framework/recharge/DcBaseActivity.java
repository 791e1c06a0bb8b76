package com.obnetia.framework.recharge;

import android.app.Dialog;
import android.content.Context;

/**
 * CLASS_NAME:DcBaseActivity
 * <Br>
 * Base of the SDK's dialogs; keeps the context they were opened with.
 */
public class DcBaseActivity extends Dialog {
    protected Context mContext;

    public DcBaseActivity(Context context) {
        super(context);
        mContext = context;
    }

    public DcBaseActivity(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }
}
