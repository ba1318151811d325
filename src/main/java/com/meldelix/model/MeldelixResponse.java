package com.meldelix.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MeldelixResponse {

	private int result;
	private String description;
	private JSONObject data;
	private String originResponse;
	
	/**
	 * Throws JSONException unless response is a JSON object. Missing fields give result 0, an
	 * empty description and null data.
	 */
	public MeldelixResponse(String response) throws JSONException{
		JSONObject raw = new JSONObject(response);
		this.originResponse = response;
		this.result = raw.optInt("result");
		this.description = raw.optString("description");
		this.data = raw.optJSONObject("data");
	}
	
	/**
	 * infer the result when the response was generated.
	 * 
	 * @return
	 */
	public int getResult(){
		return result;
	}
	
	/**
	 * description to the result
	 * 
	 * @return
	 */
	public String getDescription(){
		return description;
	}
	
	/**
	 * retrieve the original data returned by server.
	 * if the data is null, then an empty json object will be returned.
	 * 
	 * @return
	 */
	public JSONObject getData(){
		// A new empty object is returned on each call, so changes to it are not kept.
		return data == null ? new JSONObject() : data;
	}
	
	/**
	 * retrieve the source json string
	 * 
	 * @return
	 */
	public String getOriginResponse() {
		return originResponse;
	}
}
