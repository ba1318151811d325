/*
 * Shows a consent dialog on the first launch and then hands off to the `ares` game activity. A
 * boolean in the private preferences file "NB_FIRST_STARTNew" under "FIRST_STARTNew" reads as true
 * when absent, so the dialog appears until the user ticks the checkbox and presses OK. Only that
 * path writes false; later launches then start `ares` at once and finish. The dialog's layout and
 * widgets are resolved by name through `getIdentifier` against the app package. The checkbox
 * listener and the OK listener share the `agree` field.
 */
package com.telnovo.ares;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

public class SplashActivity extends Activity {

    /**
     * Holds the window's decor view, taken in `onCreate` and `onResume` only on API 19 and above.
     */
    private View decorView;
    private Resources rs;
    private String packageName;

    SharedPreferences sharedPreferences;
    /**
     * Starts false, so pressing OK before touching the checkbox shows the toast instead of
     * entering.
     */
    private boolean agree = false;  //是否同意，check返回值
    /**
     * Kept as a field so the OK click handler, which runs long after `onCreate` returns, can write
     * the flag.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the bars wait for API 19 (their colour for API 21); the dialog shows on every level.
        if (Build.VERSION.SDK_INT >= 19){
            decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= 21){
                getWindow().setNavigationBarColor(Color.parseColor("#1bb5d7"));
            }
            this.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#056be9"));
            // `onResume` runs right after `onCreate` and applies 5890 instead, so this value is
            // replaced almost at once.
            decorView.setSystemUiVisibility(5894);  //沉浸式全屏，隐藏导航栏和状态栏
        }
        /**
         * 第一次进入APP的时候，弹出对话框提示是否仔细阅读用户使用协议和隐私条款，点击同意后，直接跳转到APP主页
         * 后续再次登录后不再弹出对话框，直接进入APP主页
         */
// 通过SharedPreferences来记录是否是第一次运行
        SharedPreferences sharedPreferences = getSharedPreferences("NB_FIRST_STARTNew", MODE_PRIVATE);
        // A fresh install or cleared app data has no key, so the default true shows the dialog.
        boolean isFirstStart = sharedPreferences.getBoolean("FIRST_STARTNew", true);
        editor = sharedPreferences.edit();
        // 判断是否是第一次运行
        if(isFirstStart){
            // `rs` and `packageName` are assigned only on the first-start path, which is also the
            // only place they are read.
            rs = getResources();
            /**
             * Return the full application package name for this context.
             */
            packageName = getApplication().getPackageName();

            final AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
            // `getIdentifier` looks the layout up by its name at run time and returns 0 when no
            // resource has that name.
            View dialog_view = LayoutInflater.from(SplashActivity.this).inflate(rs.getIdentifier("dialog_privacy_show","layout",packageName), null);
            builder.setView(dialog_view);//设置dialog布局
            builder.setCancelable(false);//点击对话框以外的区域true（默认）关闭对话框，false不关闭对话框
            builder.create();  //可不写，当show时候会自动调用creat
            // `show()` builds and displays the dialog; the returned instance is kept final so the
            // OK handler can dismiss it.
            final AlertDialog dialog = builder.show(); //创建并显示对话框，等同于builder.create() builder.show();
            // 去掉对话框默认背景
            dialog.getWindow().getDecorView()
                    .setBackground(null);
            //0、获得控件
            TextView YongHu = (TextView) dialog_view.findViewById(rs.getIdentifier("YongHu","id",packageName));
            // `setFlags` replaces every paint flag with the underline flag alone, which is why
            // anti-aliasing is switched back on in the next line.
            YongHu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            YongHu.getPaint().setAntiAlias(true);//抗锯齿
            YongHu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The splash is not finished here, so returning from the agreement screen
                    // lands back on the still-open dialog.
                    Intent intent = new Intent(SplashActivity.this, ProtocolActivity.class);
                    startActivity(intent);
                }
            });
            TextView YinSi = (TextView) dialog_view.findViewById(rs.getIdentifier("YinSi","id",packageName));
            YinSi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            YinSi.getPaint().setAntiAlias(true);//抗锯齿
            YinSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SplashActivity.this, PrivacyActivity.class);
                    startActivity(intent);
                }
            });
            CheckBox ck_system = (CheckBox) dialog_view.findViewById(rs.getIdentifier("ck_system","id",packageName));  //同意，不同意
            ck_system.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Follows every toggle, so ticking and then unticking leaves `agree` false
                    // again.
                    agree = isChecked;  //返回是否被选中
                }
            });
            TextView but_ok = (TextView) dialog_view.findViewById(rs.getIdentifier("but_ok","id",packageName));
            but_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a ticked box passes; the dialog is not cancelable, so the buttons are
                    // the only way out.
                    if(agree){ //已经同意
                        // 进入游戏
                        Intent intent = new Intent(SplashActivity.this, ares.class);
                        startActivity(intent);
                        dialog.dismiss();
                        // `finish()` only schedules the teardown, so the preference write below
                        // still runs.
                        finish();
                        // 记录已同意，下次不再弹出
                        editor.putBoolean("FIRST_STARTNew", false);
                        // `commit` writes synchronously; from now on `onCreate` takes the else
                        // branch.
                        editor.commit();
                    }else{//一定要勾选，否则不能进入游戏
                        Toast.makeText(SplashActivity.this, "请勾选同意按钮！", Toast.LENGTH_LONG).show();
                    }
                }
            });
            TextView but_return = (TextView) dialog_view.findViewById(rs.getIdentifier("but_return","id",packageName));
            but_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaves without writing the flag, so the dialog appears again on the next
                    // launch.
                    finish();
                    System.exit(0);
                }
            });
        }else{
            // Returning launches skip the dialog and go straight to the game activity.
            Intent intent = new Intent(SplashActivity.this, ares.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below API 19 the bars are left untouched.
        if (Build.VERSION.SDK_INT < 19){
            return;
        }
        decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 21){
            getWindow().setNavigationBarColor(Color.parseColor("#1bb5d7"));
        }

        this.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#056be9"));
        decorView.setSystemUiVisibility(5890);  //沉浸式，隐藏导航栏
    }
}
