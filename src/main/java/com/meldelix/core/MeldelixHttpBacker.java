package com.meldelix.core;

import com.meldelix.model.MeldelixResponse;

public interface MeldelixHttpBacker {
	public void success(MeldelixResponse response);

	public void fail(MeldelixResponse response);

	/**
	 * The request could not be sent or its answer could not be read.
	 */
	public void error();
}
