/*
 * Hosts the Cocos2d-x GL surface and serves as the bridge between the native game and Android,
 * reached mostly through the static instance set in `onCreate`. Native code calls the public
 * methods here, and most of them hop onto the UI thread via `getSharedAres().runOnUiThread`.
 * Results flow back through `platformToolCallback`, which queues a call to the global Lua function
 * "PlatformToolCallback" with a JSON string on the GL thread. When `isMostSdk` is true, lifecycle
 * events are forwarded to the Meldelix SDK. Optional listener fields let other code hook into
 * pause, resume, start, stop and quit. `loadingShowCount` reference-counts the loading overlay.
 */
package com.telnovo.ares;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.meldelix.core.Meldelix;
import com.meldelix.core.MeldelixCallBacker;
import com.weibo.sdk.android.Oauth2AccessToken;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class ares extends Cocos2dxActivity{
    /**
     * Set in `onCreate` and null before it; every static helper, such as `doPlatformAction` and
     * `platformToolCallback`, dereferences it.
     */
    private static ares sharedAres;
    private Cocos2dxGLSurfaceView mGLView;
    private FrameLayout loadingFrame;
    /**
     * Every Meldelix lifecycle forward and the exit popup are gated on this flag.
     */
    public static boolean isMostSdk = true;

    private Meldelix mst = Meldelix.getInstance();
    /**
     * Set to true by the init callback whatever code it receives.
     */
    public static boolean isMostInited; // 标识是否most初始化成功


    /**
     * Assigned only at the end of `onCreate`; `doPlatformAction` delegates to it.
     */
    public BasePlatformTool mPlatformTool;

    private NetworkConnectivityListener mNetworkListener;
    //for check permission
    private static final int REQUEST_PERMISSION = 1;
    /** Results for this code take the REQUEST_PERMISSION path in onRequestPermissionsResult. */
    private static final int PERMISSION_REQUEST_CODE = 999;
    //检查存储写权限，已授予返回"1"，否则返回"0"
    public String getRequestPermission(){
        // Stays "0" when the permission is missing or the check throws.
        String permission = "0";
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                permission = "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return permission;
    }
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Shows an explanation first; only the positive button triggers the system request, whose
     * result arrives in `onRequestPermissionsResult` under `REQUEST_PERMISSION`.
     */
    public void askPermission() {
        ares.getSharedAres().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(ares.getSharedAres())
                        .setTitle("权限获取提示")
                        .setMessage("更新游戏资源需要获取存储读写权限")
                        .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(ares.getSharedAres(),PERMISSIONS_STORAGE,
                                        REQUEST_PERMISSION);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            // Writes through the activity preferences editor created in
                            // `onCreate`; no callback reaches the game on refusal.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //表示用户拒绝权限
                                editor.putBoolean("REFUSE_PERMISSION", false);
                                editor.commit();  //提交并写入
                            }
                        }).create().show();
            }
        });
    }
    //实时请求权限
    public void requestPermission() {
        // When the permission is missing, the answer comes later through
        // `onRequestPermissionsResult`; when it is already granted, the success event is sent
        // straight away.
        try {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        PERMISSION_REQUEST_CODE);
            } else {
                //授权成功
                JSONObject jb = new JSONObject();
                try {
                    jb.put("event", "PERSSION_SUCCESS");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sends {"event":"PERSSION_SUCCESS"} to Lua through the GL thread, spelled exactly
                // as the Lua side must match it.
                ares.platformToolCallback(jb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Both request codes share one handling path.
        switch (requestCode) {
            case REQUEST_PERMISSION:
            case PERMISSION_REQUEST_CODE: {
                // An empty result array, as when the request is interrupted, counts as not
                // granted; only full success produces a callback.
                boolean isAllGranted = grantResults.length > 0;

                // 判断是否所有的权限都已经授予了
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }

                if (isAllGranted) {
                    //授权成功
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("event", "PERSSION_SUCCESS");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ares.platformToolCallback(jb.toString());
                }
                break;
            }
        }

    }
    //隐藏导航栏
    public void hideDaohanglan(){
        // Does nothing until `onCreate` has set the shared instance.
        ares game = ares.getSharedAres();
        if (game == null) {
            return;
        }
        game.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < 19){
                    return;
                }
                // Window and view changes are made inside the runnable because Android views may
                // be touched only from the UI thread.
                decorView = getWindow().getDecorView();
                if (Build.VERSION.SDK_INT >= 21){
                    getWindow().setNavigationBarColor(Color.parseColor("#1bb5d7"));
                }
                decorView.setSystemUiVisibility(5894);  //沉浸式全屏，隐藏导航栏和状态栏
            }
        });
    }
    private View decorView;
    private SharedPreferences.Editor editor;
    //设置显示loading
    public void showProgress(final int p){ //=1显示，=2显示并显示loading图片  其他值隐藏
        // Mode 1 shows the frame, mode 2 also shows the loading image, and any other value undoes
        // one show. For example, `showProgress(1)` and `showProgress(2)` raise the count to 2; one
        // `showProgress(0)` leaves 1 and keeps the overlay up, and a second one reaches 0 and
        // hides both views.
        ares game = ares.getSharedAres();
        if (game == null) {
            return;
        }

        game.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 19){
                    decorView = getWindow().getDecorView();
                    if (Build.VERSION.SDK_INT >= 21){
                        getWindow().setNavigationBarColor(Color.parseColor("#1bb5d7"));
                    }
                    decorView.setSystemUiVisibility(5894);  //沉浸式全屏，隐藏导航栏和状态栏
                }

                // Ids are resolved by name on every call from the `rs` and `packageName` set in
                // `onCreate`.
                final int idFrame = rs.getIdentifier("loadingFrame","id",packageName);
                final int idLoadingImage = rs.getIdentifier("loadingImage","id",packageName);
                if(p == 1){  //显示方式1
                    ares.getSharedAres().loadingShowCount++;  //第几个loading显示
                    // Because the count is never left below 0, it is at least 1 after the
                    // increment, so this branch always shows the frame.
                    if(ares.getSharedAres().loadingShowCount > 0){  //有一个进度提示的时候就显示
                        ares.getSharedAres().findViewById(idFrame).setVisibility(View.VISIBLE);
                    }
                }else if(p == 2){
                    ares.getSharedAres().loadingShowCount++;  //第几个loading显示
                    if(ares.getSharedAres().loadingShowCount > 0){  //有一个进度提示的时候就显示
                        ares.getSharedAres().findViewById(idFrame).setVisibility(View.VISIBLE);
                        // Mode 1 never touches the image, so an image shown by an earlier mode 2
                        // call stays visible until the count returns to 0.
                        ares.getSharedAres().findViewById(idLoadingImage).setVisibility(View.VISIBLE);
                    }
                }else{
                    ares.getSharedAres().loadingShowCount--;  //第几个loading显示
                    // Surplus hide calls are absorbed, so a later show still starts from 1.
                    if(ares.getSharedAres().loadingShowCount < 0){
                        ares.getSharedAres().loadingShowCount = 0; //合法性
                    }
                    if(ares.getSharedAres().loadingShowCount == 0){ //最后一个loading结束再全部隐藏
                        ares.getSharedAres().findViewById(idFrame).setVisibility(View.GONE);
                        ares.getSharedAres().findViewById(idLoadingImage).setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    private Handler progressBarHandler;
    private Resources rs;
    private String packageName;

    private Context mCon = this;

    public Oauth2AccessToken sinaToken;
    //点击返回键时的行为
    public String backButtonAction;
    /**
     * Must stay non-null because `directQuit` reads its length; an empty string means no page is
     * opened before quitting.
     */
    public String openUrlbeforeQuit = "";
    //退出前监听器
    public BasePlatformToolActionListener quitListener = null;
    //onstop方法listener
    public BasePlatformToolActionListener finishListener = null;
    public BasePlatformToolActionListener onResumeListener = null;
    public BasePlatformToolActionListener onPauseListener = null;
    public BasePlatformToolActionListener onStartListener = null;
    //关闭webview
    public BasePlatformToolActionListener closeWebViewListener = null;
    //打开网址
    public BasePlatformToolActionListener jumpWebViewListener = null;

    /**
     * Starts empty in `onCreate`; once non-empty, it overrides every `backButtonAction` value.
     */
    public String luaCallbackOnClickBackButton;

    public String networkStatus="none";
    public int loadingShowCount = 0;
    /**是否是模拟器*/
    public boolean isEmulator() {
        // `TextUtils.isEmpty` also counts a null id as empty, so a missing ANDROID_ID is treated
        // as an emulator, as is a product name of "google_sdk" or "sdk".
        String ANDROID_ID = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        Log.d("ares","ANDROID_ID: "+ANDROID_ID);
        Log.d("ares","Build.PRODUCT1==========: "+Build.PRODUCT);
        return TextUtils.isEmpty(ANDROID_ID) || "google_sdk".equals(Build.PRODUCT) ||  "sdk".equals(Build.PRODUCT);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedData = new Bundle();
        // `getPreferences` opens a private file tied to this activity; `askPermission` writes
        // through this editor.
        editor = getPreferences(MODE_PRIVATE).edit();
        rs = getResources();
        backButtonAction = "quit";

        packageName = getApplication().getPackageName();
        super.setPackageName(packageName);

        luaCallbackOnClickBackButton = "";

        // Every layout and view in this method is resolved by name against the package name set
        // just above.
        setContentView(rs.getIdentifier("game_demo","layout",packageName));

        mGLView = (Cocos2dxGLSurfaceView) findViewById(rs.getIdentifier("game_gl_surfaceview","id",packageName));
        mGLView.setTextField((Cocos2dxEditText) findViewById(rs.getIdentifier("textField","id",packageName)));

        loadingFrame = (FrameLayout)findViewById(rs.getIdentifier("loadingFrame","id",packageName));

        // Published after the content view is set, but before `mPlatformTool` exists at the end of
        // this method.
        setSharedAres(this);
        //监听网络状态
        mNetworkListener = new NetworkConnectivityListener();
        // Stopped in `onStop` and restarted in `onRestart`, so connectivity is watched only while
        // the activity is visible.
        mNetworkListener.startListening(this);

        //添加most日志系统
        if(isMostSdk){
            mst.onCreate(ares.this, savedInstanceState);
            // The init callback only raises `isMostInited`; account results are routed to
            // `mostCallBack` and from there to Lua.
            mst.init(new MeldelixCallBacker() {
                @Override
                public void finish(int i, String s) {
                    isMostInited = true;
                }
            });
            mst.getMstAccountComp().setMcb(new MeldelixCallBacker() {
                @Override
                public void finish(int i, String s) {
                    mostCallBack(i,s);
                }
            });
        }
        this.mPlatformTool = new BasePlatformTool();
        // Gives the tool a back reference to this activity.
        this.mPlatformTool.sharedAres = this;
    }
    public Bundle sharedData; //分享时候的数据
    @Override
    protected void onPause() {
        super.onPause();
        if(isMostSdk){
            // The order is Meldelix, then the `MPAgent` flush, then the GL view, and last the
            // game's pause hook.
            mst.onPause();
        }
        MPAgent.flush();
        mGLView.onPause();
        Log.i("ares","ares in onPause  ");
        if (ares.getSharedAres().onPauseListener != null) {
            try {
                Log.i("ares","ares in onPause  PauseListener != null ");
                // Listeners receive null; a `JSONException` is logged and does not stop the
                // lifecycle.
                ares.getSharedAres().onPauseListener.run(null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the bars wait for API 19 (their colour for API 21); Meldelix, the GL view and
        // onResumeListener are resumed on every level.
        if (Build.VERSION.SDK_INT >= 19){
            decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= 21){
                getWindow().setNavigationBarColor(Color.parseColor("#1bb5d7"));
            }
            decorView.setSystemUiVisibility(5894);  //沉浸式全屏，隐藏导航栏和状态栏
        }
        if(isMostSdk){
            mst.onResume();
        }
        mGLView.onResume();
        Log.i("ares","ares in onResume");
        if (ares.getSharedAres().onResumeListener != null) {
            try {
                Log.i("ares","ares in onResume  quitListener != null ");
                ares.getSharedAres().onResumeListener.run(null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unlike pause and stop, the game's hook runs here before Meldelix is told.
        if (ares.getSharedAres().onStartListener != null) {
            try {
                Log.i("ares","ares in finishListener != null ");
                ares.getSharedAres().onStartListener.run(null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(isMostSdk){
            mst.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Pairs with the `stopListening` call in `onStop`.
        mNetworkListener.startListening(this);
        if(isMostSdk){
            mst.onRestart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isMostSdk){
            mst.onDestroy();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(isMostSdk){
            mst.onStop();
        }
        MPAgent.flush();
        // Network listening starts again in onRestart.
        mNetworkListener.stopListening();
        if (ares.getSharedAres().finishListener != null) {
            try {
                Log.i("ares","ares in finishListener != null ");
                ares.getSharedAres().finishListener.run(null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The custom listener sees the result first, then the base class, then Meldelix.
        if (this.activityResultListener != null) {
            this.activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if(isMostSdk){
            mst.onActivityResult(requestCode, resultCode, data);
        }
    }

    //分享时监听onNewIntent方法
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(isMostSdk){
            mst.onNewIntent(intent);
        }
    }
    /**
     * Returns null until `onCreate` has run.
     */
    public static ares getSharedAres() {
        return sharedAres;
    }

    /**
     * Set the shared ares.
     * @param sharedAres the ares instance to share.
     */
    public static void setSharedAres(ares sharedAres) {
        ares.sharedAres = sharedAres;
    }

    /**
     * All steps run in order on the UI thread. The optional page opens first, then `quitListener`
     * runs and `MPAgent` is flushed. After that the activity finishes and `killProcess` ends the
     * process, so nothing queued afterwards runs.
     */
    public void directQuit() {
        ares.getSharedAres().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ares.getSharedAres().openUrlbeforeQuit.length() > 0) {
                    Uri uri = Uri.parse(ares.getSharedAres().openUrlbeforeQuit);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    ares.getSharedAres().startActivity(it);
                }

                if (ares.getSharedAres().quitListener != null) {
                    try {
                        ares.getSharedAres().quitListener.run(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                MPAgent.flush();
                ares.getSharedAres().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public void askQuit() {
        ares.getSharedAres().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Title, message and button labels are string resource ids resolved by name; the
                // negative button does nothing beyond the dialog's default dismissal.
                new AlertDialog.Builder(ares.getSharedAres())
                        .setTitle(rs.getIdentifier("quit_title","string",packageName))
                        .setMessage(rs.getIdentifier("quit_message","string",packageName))
                        .setPositiveButton(rs.getIdentifier("quit_yes","string",packageName), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                directQuit();
                            }
                        })
                        .setNegativeButton(rs.getIdentifier("quit_no","string",packageName), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Starts the home screen in a new task, which leaves this activity and its state alive in the
     * background.
     */
    public void switchToBackground() {
        ares.getSharedAres().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ares.getSharedAres().startActivity(intent);
            }
        });
    }

    // call back when click back button
    public void onBackKeyPressed() {
        // Precedence is a Lua callback first, then "quit", then a move to the background for
        // "hide" or any other value.
        if (luaCallbackOnClickBackButton.length() > 0) {
            nativeExecuteGlobalFunction(luaCallbackOnClickBackButton);
        } else if (this.backButtonAction.equals("quit")) {
            // When Meldelix supplies its own exit popup, that popup replaces the local quit
            // dialog.
            if(isMostSdk&&mst.getMstAccountComp().isMethodSupported("exitPop")){
                mst.getMstAccountComp().exitPop();
            }else{
                askQuit();
            }
        } else if (this.backButtonAction.equals("hide")) {
            switchToBackground();
        } else {
            switchToBackground();
        }
    }

    public static String doPlatformAction(String actionJson) {
        // `String.copyValueOf` builds a new string from the characters before it is handed to the
        // platform tool, whose return value is passed back to the caller.
        String tmpStr = String.copyValueOf(actionJson.toCharArray());
        return ares.getSharedAres().mPlatformTool.doAction(tmpStr);
    }

    static {
        // Loads libgame.so when the class is initialised, before any of the native methods below
        // can be called.
        System.loadLibrary("game");
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Asks the native side to drop its cached data when the system reports low memory.
        nativePurgeCacheData();
    }

    public static native void nativePurgeCacheData();

    //native method,call lua
    public static native void nativeExecuteGlobalFunction(String functionName);
    /**
     * `platformToolCallback` uses this variant with the function name "PlatformToolCallback".
     */
    public static native void nativeExecuteGlobalFunctionWithString(String functionName, String arg1);
    public static native void nativeExecuteFunctionByHandler(int handler);
    public static native void nativeExecuteFunctionByHandlerWithString(int handler, String arg1);

    private void mostCallBack(int errorCode,String data){
        // An empty string becomes "{}", so a call with (0, "") sends {"event":0,"data":"{}"}; data
        // is stored as a string, not as a nested object.
        if("".equals(data)){
            data = "{}";
        }
        JSONObject jb = new JSONObject();
        try{
            jb.put("event",errorCode);
            jb.put("data",data);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        platformToolCallback(jb.toString());
    }

    /**
     * Hands the call to the GL thread with `queueEvent`, where the native Lua calls are made; this
     * needs `sharedAres` and its `mGLView` to be set.
     */
    public static void platformToolCallback(final String s) {
        //在GL线程中回调lua
        getSharedAres().mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeExecuteGlobalFunctionWithString("PlatformToolCallback", s);
            }
        });
    }

    /**
     * When set, it sees each activity result before the base class and Meldelix do.
     */
    public ActivityResultListener activityResultListener = null;
}
