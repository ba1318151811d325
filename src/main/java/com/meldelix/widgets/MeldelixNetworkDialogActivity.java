/*
 * Shows a dialog-styled screen about the network state, with its title, message and button labels
 * taken from the launching intent. With isCancelBut false only the confirm button is shown, and it
 * opens network settings and then ends the app's process. With isCancelBut true, confirm starts
 * DownLoadService on downloadUrl and closes the screen, while cancel just closes it. Touch
 * listeners tint each button while it is held down.
 */
package com.meldelix.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldelix.android.R;
import com.meldelix.download.DownLoadService;
import com.meldelix.download.NetWorkUtils;
import com.meldelix.utils.MeldelixLog;

public class MeldelixNetworkDialogActivity extends Activity {

    private Context context;
    private Button negativeBut,positiveBut;
    private TextView netTitle,netMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mst_network_dialog_layout);
		
		// The application context is kept for the click listener, which starts settings or the
		// service; it stays valid after this activity finishes.
		context = getApplicationContext();
		
		initViews();
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		String confirmText = intent.getStringExtra("confirmBut");
		String cancelText = intent.getStringExtra("cancelBut");
		// A missing extra reads as false, which selects the settings-only mode.
		final boolean isCancelBut = intent.getBooleanExtra("isCancelBut",false);
		final String downloadUrl = intent.getStringExtra("downloadUrl");
		String filePath = intent.getStringExtra("filePath");
		
		netTitle.setText(title);
		netMessage.setText(message);
		positiveBut.setText(confirmText);
		positiveBut.setBackgroundResource(R.color.mst_bule);
		positiveBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// In single-button mode the confirm button is the only way out, so it does the
				// settings step itself.
				if(!isCancelBut){	
					//WIFI
					NetWorkUtils.openSetting(context);
					// After handing off to settings the app kills its own process, which ends the
					// game as well as this screen.
					int pid = Process.myPid();  
	                Process.killProcess(pid); 
				}else{
					//启动服务，下载
					Intent intent = new Intent(context, DownLoadService.class);  
				    // The service gets the URL under "path" and a flag that marks this screen as
				    // the one that started it.
				    intent.putExtra("path", downloadUrl);
				    intent.putExtra("isNetworkAtyLaunch", true); 
				    context.startService(intent);
					// Only this screen closes here; the service was started separately and is not
					// stopped.
					finish();
				}

			}
		});
		
		positiveBut.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Held shows light gray and release restores blue; returning false leaves the
				// event to the button, so the click listener still fires.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					positiveBut.setBackgroundResource(R.color.mst_lightgray);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					positiveBut.setBackgroundResource(R.color.mst_bule);
				}
				return false;
			}
		});
		
		// The button is hidden only in single-button mode, but its text and listeners are still
		// set either way.
		if(!isCancelBut){
			negativeBut.setVisibility(View.GONE);
		}
		negativeBut.setText(cancelText);
		negativeBut.setBackgroundResource(R.color.mst_lightgray);
		negativeBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//手机网络，取消 当前 activity 继续玩游戏。
				MeldelixLog.d(">>>>>>>>>negativeBut>>>>>>>>");
				finish();
			}
		});
		negativeBut.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Uses the same pressed-state tinting as the confirm button: gray while held and
				// light gray after release.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					negativeBut.setBackgroundResource(R.color.mst_gray);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					negativeBut.setBackgroundResource(R.color.mst_lightgray);
				}
				return false;
			}
		});
		
		//点击窗口外边(activity)不退出
		setFinishOnTouchOutside(false);
	}
	
	private void initViews(){
		netTitle = (TextView) findViewById(R.id.mst_network_dialog_textview_title);
		netMessage = (TextView) findViewById(R.id.mst_network_activity_message);
		positiveBut = (Button) findViewById(R.id.mst_network_activity_positiveButton);
		negativeBut = (Button) findViewById(R.id.mst_network_activity_negativeButton);
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
          
        // Any key press, back included, kills the app's process, which ends the whole game rather
        // than only this screen.
        int pid = Process.myPid();  
        Process.killProcess(pid);  
        return super.onKeyDown(keyCode, event);   
    } 

}
