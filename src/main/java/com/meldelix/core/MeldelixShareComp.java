package com.meldelix.core;

import java.util.HashMap;

/**
 * The instance held by Meldelix is a hub: sharing, method checks and the callback go to the
 * implementation registered with setShareImp. Implementations override share and report the
 * outcome through shareSuccess, shareFail or shareCancel.
 */
public class MeldelixShareComp extends MeldelixComponent {
	/**
	 * Callback codes for share results; the account component's codes do not use them.
	 */
	public static final int SHARE_SUCCESS = 13;
	public static final int SHARE_FAIL = 14;
	public static final int SHARE_CANCEL = 15;

	private MeldelixShareComp shareImp;

	public MeldelixShareComp() {
		compType = Meldelix.SHARE;
	}

	public void setShareImp(MeldelixShareComp shareImp) {
		this.shareImp = shareImp;
		shareImp.setMcb(mcb);
	}

	@Override
	public void setMcb(MeldelixCallBacker mcb) {
		super.setMcb(mcb);
		if (shareImp != null) {
			shareImp.setMcb(mcb);
		}
	}

	public void share(HashMap<String, String> shareParams) {
		if (shareImp != null) {
			shareImp.share(shareParams);
		}
	}

	@Override
	public boolean isMethodSupported(String methodName) {
		if (shareImp != null) {
			return shareImp.isMethodSupported(methodName);
		}
		return super.isMethodSupported(methodName);
	}

	public void shareSuccess() {
		mcb.finish(SHARE_SUCCESS, "");
	}

	public void shareFail() {
		mcb.finish(SHARE_FAIL, "");
	}

	public void shareCancel() {
		mcb.finish(SHARE_CANCEL, "");
	}
}
