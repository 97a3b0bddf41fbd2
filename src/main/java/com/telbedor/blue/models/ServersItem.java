package com.telbedor.blue.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry in the servers list: the OpenVPN config text and the country it is in.
 * A field stays null when its key is absent.
 */
public class ServersItem {

	@SerializedName("config")
	private String config;

	@SerializedName("country")
	private String country;

	public String getConfig(){
		return config;
	}

	public String getCountry(){
		return country;
	}
}
