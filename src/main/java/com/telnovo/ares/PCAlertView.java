/*
 * Shows native alert dialogs on the UI thread with one or two buttons. Each button can be bound to
 * a handler id, which ares.nativeExecuteFunctionByHandler runs when the button is pressed. The
 * simpler forms call alertWithTwoButton with a null cancel label and handler -1.
 */
package com.telnovo.ares;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class PCAlertView  {
	public  static void alert(String message, String title){
		alertWithTwoButton(message, title, "OK", -1, null, -1);	
	}
	
	//进行自定义的弹出框，传入文本，链接，文字，按下处理函数
	public static void alertWithOneButton(String message, String title, String ok_label, int nOkHandle) { 
		alertWithTwoButton(message, title, ok_label, nOkHandle, null, -1);
	}
	
	public static void alertWithTwoButton(String message, String title, String ok_label, int nOkHandle, String cancel_label, int nCancelHandle) { 
		
		// The arguments are copied into finals so the posted runnable can capture them. message,
		// title and ok_label must not be null, because toCharArray is called on each of them.
		final String m = String.copyValueOf(message.toCharArray());
		final String t = String.copyValueOf(title.toCharArray());
		final String ok = String.copyValueOf(ok_label.toCharArray());
		final int p_nOkHandle = nOkHandle;
		final int p_nCancelHandle = nCancelHandle;
		final String cancel;
		if(cancel_label != null){
			cancel = String.copyValueOf(cancel_label.toCharArray());
		}else{
			cancel = null;
		}
		
		ares.getSharedAres().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ares.getSharedAres())  
                .setTitle(t)  
                .setMessage(m)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Only positive handler ids are run, so -1 or 0 makes the button just
						// close the dialog.
						if (p_nOkHandle > 0) {
							//如果设置有处理函数，则执行
							ares.nativeExecuteFunctionByHandler(p_nOkHandle);
						}
					}
				});
				
				// With no cancel label, the dialog gets only the positive button.
				if (cancel != null) {
						builder.setNegativeButton(cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	if (p_nCancelHandle > 0) {
        							//如果设置有处理函数，则执行
        							ares.nativeExecuteFunctionByHandler(p_nCancelHandle);
        						}
                            	
                            }
                        });
				}
                builder.create().show();	
			}
		});
	}
}
