/*
 * Shows a payment page in a WebView, with a header that holds the app name and the role name and
 * price from a DcPayParam. The caller hands over the parameter and the page URL through static
 * fields via setDcPayParam, which must run before the screen is created. onCreate copies the
 * static parameter into an instance field and runs initView, which loads the layout, looks up the
 * views, and then configures and loads the WebView. The page script talks back through a webplugin
 * object registered under the name "webplugin". Calls that touch the UI are posted to the main
 * thread through JyslSDK.
 */
package com.obnetia.framework.recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.listener.DcOnItemClickListener;
import com.obnetia.framework.util.ResourcesUtil;
import com.obnetia.openapi.JyslSDK;

/**
 * CLASS_NAME:DcPayScanCodeDialog
 * <Br>
 */
public class DcPayScanCodeDialog extends DcBaseActivity implements DcOnItemClickListener {
    /**
     * Both constructors cast the context to Activity, so a non-Activity context throws
     * ClassCastException at construction.
     */
    private Activity mActivity;

    private TextView dc_Exit_Dlalog;
    private ProgressBar dcsdk_scancode_load;
    //游戏名称 角色 价格
    private TextView dcsdk_id_gamename,dcsdk_id_price ,dcsdk_id_rolename;
    private WebView dc_webview_view;
    /**
     * Static and shared by every instance, so the last setDcPayParam call decides what the next
     * created screen shows.
     */
    private static DcPayParam mSPayParam;
    private static String sPageUrl;

    private DcPayParam mPayParam;

    public DcPayScanCodeDialog(Context context) {
        super(context);

        mActivity = (Activity) context;
    }

    public DcPayScanCodeDialog(Context context,  int themeResId) {
        super(context, themeResId);

        mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes a snapshot of the static parameter at creation, so a later setDcPayParam does not
        // change the header of a screen that is already open.
        mPayParam =  mSPayParam;
        initView();
    }

    /**
     * Views are resolved by resource name through ResourcesUtil, so this only finds them after
     * loadViewLayout has set the content view.
     */
    protected void findViewById() {
        dc_Exit_Dlalog = findViewById(ResourcesUtil.getViewID(mActivity, "dc_Exit_Dlalog"));
        dc_webview_view = findViewById(ResourcesUtil.getViewID(mActivity, "dc_webview_view"));

        dcsdk_scancode_load = findViewById(ResourcesUtil.getViewID(mActivity, "dcsdk_scancode_load"));
        dcsdk_id_gamename = findViewById(ResourcesUtil.getViewID(mActivity, "dcsdk_id_gamename"));
        dcsdk_id_price = findViewById(ResourcesUtil.getViewID(mActivity, "dcsdk_id_price"));
        dcsdk_id_rolename = findViewById(ResourcesUtil.getViewID(mActivity, "dcsdk_id_rolename"));
    }

    protected void loadViewLayout() {
        setContentView(ResourcesUtil.getLayoutId(mActivity, "dcsdk_pay_scancode_dalog_v3"));
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void setListener() {

        // mPayParam must be non-null here, which needs setDcPayParam to have supplied a parameter
        // before onCreate.
        String sdkappname = ResourcesUtil.getStringFormResouse(mActivity,"dcsdkapp_name");
        dcsdk_id_gamename.setText(sdkappname);
        dcsdk_id_rolename.setText(mPayParam.getRoleName());
        dcsdk_id_price.setText(mPayParam.getPrice()+"");

        dc_webview_view.getSettings().setJavaScriptEnabled(true);
        //不使用缓存
        dc_webview_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The page reaches this object as webplugin, for example webplugin.closeweb(), so
        // ANDROIDJSPLUG must match the page script.
        dc_webview_view.addJavascriptInterface(new webplugin(), webplugin.ANDROIDJSPLUG);
        //依据比例显示网页
        dc_webview_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //缩放至合适屏幕
        dc_webview_view.getSettings().setLoadWithOverviewMode(true);
        // Starts cookie sync and drops session cookies, so the page opens without a session left
        // from an earlier visit.
        CookieSyncManager.createInstance(mActivity);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        //清除页面缓存
        dc_webview_view.clearCache(true);
        // Together with LOAD_NO_CACHE, clearing the cache and history makes each opening fetch the
        // page again, and back() cannot return to pages from a previous load.
        dc_webview_view.clearHistory();

        // The progress bar stays visible and the WebView keeps its layout visibility until the
        // first onPageFinished swaps them.
        dc_webview_view.setWebViewClient(new WebViewClient(){
            //页面加载完毕后加载
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                JyslSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //设置webview的可滚动宽高
                        int width = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int height = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);

                        // Measuring with UNSPECIFIED in both directions lets the WebView size
                        // itself to its content before it is shown.
                        dc_webview_view.measure(width, height);
                        dcsdk_scancode_load.setVisibility(View.GONE);
                        dc_webview_view.setVisibility(View.VISIBLE);
                    }
                });

            };

        });
        //加载URL
        dc_webview_view.loadUrl(sPageUrl);

        // The exit button closes the window directly, without telling the page.
        dc_Exit_Dlalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });



    }

    /**
     * Must be called before the screen is shown; onCreate reads the parameter and setListener
     * reads the URL.
     */
    public static void setDcPayParam(DcPayParam param, String pageUrl){
        mSPayParam = param;
        sPageUrl =pageUrl;
    }
    public static DcPayParam getsDcPayParam(){
        return mSPayParam;
    }

    /*
     * 用于与js网页交互的接口类
     */
    public class webplugin {
        /**
         * The page script must use this exact name to reach the bridge object.
         */
        public static final String  ANDROIDJSPLUG = "webplugin";

        @SuppressLint("JavascriptInterface")
         @JavascriptInterface
        public void closeweb() {
            // JavascriptInterface methods run on a WebView background thread, so dismiss is posted
            // to the main thread.
            JyslSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });

        }

        //刷新页面
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void refresh() {
            JyslSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dc_webview_view.reload();
                }
            });

        }

        //返回
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void back() {
            JyslSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // On the first page there is no history, so back does nothing. An
                        // exception while navigating closes the window instead.
                        if (dc_webview_view.canGoBack()) {
                            dc_webview_view.goBack();
                        }
                    } catch (Exception e) {
                        dismiss();
                        e.printStackTrace();
                    }
                }
            });
        }

        //拨打电话
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void callphone(String content) {
            // The page must pass a full URI such as a "tel:" string, because it is parsed as
            // given. This runs on the bridge thread without posting, and FLAG_ACTIVITY_NEW_TASK
            // lets startActivity work from a non-Activity context.
            Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(content));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        //复制
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void copy(String content) {
            try{
                //设置剪贴板内容
                android.content.ClipboardManager myClipboard;  //创建剪贴板管理对象
                // Any exception is swallowed, so on failure the clipboard is left as it was and
                // the page gets no signal.
                myClipboard = (android.content.ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                myClipboard.setText(content);  //设置剪贴板中的内容为其内容
            }catch (Exception e){}
        }


        // 购买礼包
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void opengift(String content) {
        }

        //联系客服
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void openkefuonline(String content) {
        }

        //支付成功
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void paySuccess() {
        }
        //支付失败
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void payFail() {
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void backGame() {
        }



        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void errorBackGame() {
        }

    }

    /**
     * The order matters: the layout must exist before the views are looked up, and the views
     * before setListener uses them.
     */
    protected void initView() {
        loadViewLayout();
        findViewById();
        setListener();
    }


    @Override
    public void onClick(String log, int resource) {

    }
}
