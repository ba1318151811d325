package com.meldelix.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The instance held by Meldelix acts as a hub. Each tracking call is forwarded to every added
 * component in order, and with none added the calls do nothing.
 */
public class MeldelixAdstatComp extends MeldelixComponent {
	private List<MeldelixAdstatComp> adstatCompList = new ArrayList<MeldelixAdstatComp>();

	public MeldelixAdstatComp() {
		this.compType = Meldelix.ADSTAT;
	}
	
	public void addComponent(MeldelixAdstatComp comp) {
		adstatCompList.add(comp);
	}

	public void trackEvent(String event, String value) {
		for (int i = 0, len = adstatCompList.size(); i < len; i++) {
			adstatCompList.get(i).trackEvent(event, value);
		}
	}
	
	public void trackEventDetail(String event, HashMap<String, String> param) {
		for (int i = 0, len = adstatCompList.size(); i < len; i++) {
			adstatCompList.get(i).trackEventDetail(event, param);
		}
	}
	
	public void trackPay(String bill) {
		for (int i = 0, len = adstatCompList.size(); i < len; i++) {
			adstatCompList.get(i).trackPay(bill);
		}
	}

	public void trackGetOrder(HashMap<String, String> orderParams) {
		for (int i = 0, len = adstatCompList.size(); i < len; i++) {
			adstatCompList.get(i).trackGetOrder(orderParams);
		}
	}


}
