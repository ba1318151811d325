package com.meldelix.download;

/**
 * One download segment: the byte range a thread fetches and how much of it is done.
 */
public class DownLoadInfo {

	private int threadId;
	private int startPos;
	private int endPos;
	private int completeSize;
	private String url;

	public DownLoadInfo(int threadId, int startPos, int endPos, int completeSize, String url) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.completeSize = completeSize;
		this.url = url;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompleteSize() {
		return completeSize;
	}

	public String getUrl() {
		return url;
	}
}
