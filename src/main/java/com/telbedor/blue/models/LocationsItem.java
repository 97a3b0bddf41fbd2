package com.telbedor.blue.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry in app_info's locations list: a country name and the URL of its flag
 * image. A field stays null when its key is absent.
 */
public class LocationsItem {

	@SerializedName("country")
	private String country;

	@SerializedName("flag")
	private String flag;

	public String getCountry(){
		return country;
	}

	public String getFlag(){
		return flag;
	}
}
