/*
 * Callback through which a download reports its progress in bytes or signals a failure.
 */
package com.meldelix.utils;

public interface DownloadProgressListener {  
	public void onDownloadSize(int size);//用于监听文件下载线程返回的下载数据值  
	public void onDownloadError();
}
