/*
 * Wraps a ProgressDialog that blocks the screen while work runs: startWaiting shows it with the
 * stored message, unless it is already showing, and stopWaiting hides it.
 */
package com.meldelix.widgets;

import android.app.Activity;
import android.app.ProgressDialog;

import com.meldelix.android.R;

public class MeldelixProgressDialog {

	private String message = "";
    private ProgressDialog dlg;  
    
	public MeldelixProgressDialog(Activity activity) {
		super();
		dlg=new ProgressDialog(activity);
		// The default message is the mst_wait string resource until setMessage replaces it.
		message = activity.getString(R.string.mst_wait);
	}
	 
	public void setMessage(String message){
		// Takes effect only on the next startWaiting, since the text is copied into the dialog
		// there.
		this.message = message;
	}
	
	public void startWaiting(){
		
		// A second call while the dialog is shown changes nothing, not even the message.
		if (dlg != null && dlg.isShowing()) {
			return;
		}
		
		//调用dlg.show()函数之前设置
		dlg.setCancelable(false); //设置当前dialog不能被取消
		dlg.setCanceledOnTouchOutside(false); //设置点击屏幕Dialog不消失
		dlg.setMessage(message);
		dlg.show();
	}
	 
	public void stopWaiting(){
		if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
	}
	
}
