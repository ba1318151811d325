/*
 * Receives package broadcasts and acts only on a package replacement, where it shows a toast and
 * stores false under "isDownload". It also holds two private helpers. showHints builds a
 * system-alert dialog that can delete the downloaded package file named under "downloadFileName".
 * showAPKdelAyt starts MeldelixNetworkDialogActivity with its text resolved from resource ids.
 */
package com.meldelix.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Toast;

import com.meldelix.android.R;
import com.meldelix.widgets.MeldelixNetworkDialogActivity;

import java.io.File;

/**
 * 
 *	功能描述:用于检测包的安装卸载情况、界面更新
 * 
 */
public class InstallBroadcast extends BroadcastReceiver {

	/**
	 * Holds the dialog most recently built by showHints.
	 */
	private Dialog dialog;

	@Override
	public void onReceive(Context context, Intent intent) {

		// The added, removed, changed and restarted branches are empty, so those broadcasts have
		// no effect.
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
			Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
			// Clears the stored download flag once the replaced package has been installed.
			SavePreferencesUtils.getInstance(context).put("isDownload", false);
		} else if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {

		} else if (Intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction())) {

		}
	}
	
	/**
	 * 显示删除程序下输入框
	 */
	private void showHints(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.mst_delect_install_package);
		builder.setMessage(R.string.mst_delect_gamepackage);

		builder.setNegativeButton(R.string.mst_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing, just hide the dialog.
					}
				});
		// Deletes the downloaded game package:
		builder.setPositiveButton(R.string.mst_delect,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (SDCardUtils.isSDCardEnable()) {
								// The directory is the SD card path with "download" appended, and
								// the file name comes from the preferences key.
								String path = SDCardUtils.getSDCardPath() + "download";
								File nf  = new File(path + File.separator +  SavePreferencesUtils.getInstance(context).sp.getString("downloadFileName", ""));
								// The file is deleted and the toast shown only if it exists; any
								// exception is printed and the dialog still closes.
								if (nf.exists()) {
									nf.delete();
									Toast.makeText(context, "成功删除该游戏包", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		dialog = builder.create();
		// The system-alert window type lets the dialog appear from a receiver context that has no
		// activity window.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * 删除App弹出框
	 * @param context
	 * @param title
	 * @param message
	 * @param position
	 * @param negative
	 * @param isCancelBut
	 */
    private void showAPKdelAyt(Context context,
    						  int title,
                              int message,
                              int position,
                              int negative,
                              boolean isCancelBut) {
        // Each resource id is resolved to text here, so the started activity receives plain
        // strings rather than ids.
        String tit = (String) context.getText(title);
        String msg = (String) context.getText(message);
        String positionText = (String) context.getText(position);
        String negativeText = (String) context.getText(negative);
        Intent it = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is required because the context passed in may not be an Activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setClass(context, MeldelixNetworkDialogActivity.class);
        it.putExtra("title", tit);
        it.putExtra("message", msg);
        it.putExtra("confirmBut", positionText);
        it.putExtra("cancelBut", negativeText);
        context.startActivity(it);
    }
}
