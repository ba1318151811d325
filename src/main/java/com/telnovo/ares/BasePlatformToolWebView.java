/*
 * Lays a full-screen WebView, with a close button at its top right, over the shared ares window
 * and loads the url from the JSON. Pressing the button removes the overlay and calls ares'
 * closeWebViewListener. Each navigation inside the page calls jumpWebViewListener. The work is
 * posted to the UI thread, and run returns an empty string at once.
 */
package com.telnovo.ares;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolWebView implements BasePlatformToolActionListener {
	@Override
	public String run(JSONObject object) throws JSONException {
		// url must be present: getString throws JSONException otherwise, before anything is
		// posted.
		final String url = object.getString("url");
		// With no shared ares instance nothing is shown, but the empty string is still returned.
		if(ares.getSharedAres() != null){
			if(url != null ){
				ares.getSharedAres().runOnUiThread(new Runnable(){

					@Override
					public void run() {
						final FrameLayout frameLayout = new FrameLayout(ares.getSharedAres());
						final ViewGroup view = ((ViewGroup) ares.getSharedAres().getWindow().getDecorView());
						Button btn_close = new Button(ares.getSharedAres());
						btn_close.setText("X");
						FrameLayout.LayoutParams para_btn_close = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.TOP|Gravity.RIGHT);
						
						btn_close.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Removing the frame from the decor view drops both the WebView
								// and the button. The listener is then given null as its argument.
								view.removeView(frameLayout);
								if (ares.getSharedAres().closeWebViewListener != null) {
									try {
										ares.getSharedAres().closeWebViewListener.run(null);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
						
						//设置WebView的显示参数
						WebView webView = new WebView(ares.getSharedAres());
						webView.loadUrl(url);
						webView.getSettings().setJavaScriptEnabled(true);
						webView.setWebViewClient(new WebViewClient(){
		                      	// Called for navigations inside the WebView. The jump listener is
		                      	// told first with null, and the base class result then decides
		                      	// whether the WebView keeps loading.
		                      	public boolean shouldOverrideUrlLoading(WebView view, String url) {
									if (ares.getSharedAres().jumpWebViewListener != null) {
										try {
											Log.i("ares", "ares in jumpWebViewListener != null ");
											
											ares.getSharedAres().jumpWebViewListener.run(null);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									return super.shouldOverrideUrlLoading(view, url);
								}
		                    });
						
						FrameLayout.LayoutParams para_webView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT,Gravity.BOTTOM | Gravity.CENTER);
						FrameLayout.LayoutParams para_frameLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT,Gravity.CENTER);
						// The WebView is added before the button, so the button is drawn above it.
						// The frame fills the decor view on top of the existing content.
						frameLayout.addView(webView,para_webView);
						frameLayout.addView(btn_close,para_btn_close);
						view.addView(frameLayout,para_frameLayout);
					}
				});
				
			}
		}
		return "";
	}
}
