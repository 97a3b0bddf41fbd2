/*
 * Gson data model for the app_info part of the server response, nested inside ServerModel. It
 * carries the ad mode, ad unit ids, ad banner and URL strings, and a list of LocationsItem. Each
 * field is bound to its JSON key by @SerializedName, so the Java names differ from the keys.
 * Renaming a key in the JSON means changing the annotation, not the field. The accessors only read
 * or assign, with no checks.
 */
package com.telbedor.blue.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppInfo {

	/**
	 * Gson leaves any field null when its key is absent from the parsed JSON, so readers must
	 * allow for null.
	 */
	@SerializedName("ad_full_banner")
	private String adFullBanner;

	@SerializedName("ad_full_url")
	private String adFullUrl;

	@SerializedName("ad_mode")
	private String adMode;

	@SerializedName("ad_native_banner")
	private String adNativeBanner;

	@SerializedName("ad_native_url")
	private String adNativeUrl;

	@SerializedName("admob_appId")
	private String admobAppId;

	@SerializedName("admob_bannerId")
	private String admobBannerId;

	@SerializedName("admob_fullId")
	private String admobFullId;

	@SerializedName("admob_nativeId")
	private String admobNativeId;

	@SerializedName("admob_videoId")
	private String admobVideoId;

	/**
	 * An absent or null locations key gives a null list, not an empty one.
	 */
	@SerializedName("locations")
	private List<LocationsItem> locations;

	public void setAdmobBannerId(String admobBannerId){
		this.admobBannerId = admobBannerId;
	}

	public String getAdmobBannerId(){
		return admobBannerId;
	}

	public void setAdMode(String adMode){
		this.adMode = adMode;
	}

	public String getAdMode(){
		return adMode;
	}

	public void setAdNativeUrl(String adNativeUrl){
		this.adNativeUrl = adNativeUrl;
	}

	public String getAdNativeUrl(){ return adNativeUrl;	}

	public void setAdmobAppId(String admobAppId){
		this.admobAppId = admobAppId;
	}

	public String getAdmobAppId(){
		return admobAppId;
	}

	public void setAdmobNativeId(String admobNativeId){
		this.admobNativeId = admobNativeId;
	}

	public String getAdmobNativeId(){
		return admobNativeId;
	}

	public void setAdFullUrl(String adFullUrl){
		this.adFullUrl = adFullUrl;
	}

	public String getAdFullUrl(){
		return adFullUrl;
	}

	public void setAdNativeBanner(String adNativeBanner){
		this.adNativeBanner = adNativeBanner;
	}

	public String getAdNativeBanner(){
		return adNativeBanner;
	}

	public void setAdmobVideoId(String admobVideoId){
		this.admobVideoId = admobVideoId;
	}

	public String getAdmobVideoId(){
		return admobVideoId;
	}

	public void setAdmobFullId(String admobFullId){
		this.admobFullId = admobFullId;
	}

	public String getAdmobFullId(){
		return admobFullId;
	}

	public void setAdFullBanner(String adFullBanner){
		this.adFullBanner = adFullBanner;
	}

	public String getAdFullBanner(){
		return adFullBanner;
	}

	public void setLocations(List<LocationsItem> locations){
		this.locations = locations;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller also change this model.
	 */
	public List<LocationsItem> getLocations(){
		return locations;
	}

	/**
	 * Prints fields under their JSON key names in an order unlike the declarations, and renders
	 * the list through its own toString.
	 */
	@Override
 	public String toString(){
		return 
			"AppInfo{" +
			"admob_bannerId = '" + admobBannerId + '\'' + 
			",ad_mode = '" + adMode + '\'' +
			",ad_native_url = '" + adNativeUrl + '\'' +
			",admob_appId = '" + admobAppId + '\'' +
			",admob_nativeId = '" + admobNativeId + '\'' + 
			",ad_full_url = '" + adFullUrl + '\'' +
			",ad_native_banner = '" + adNativeBanner + '\'' + 
			",admob_videoId = '" + admobVideoId + '\'' + 
			",admob_fullId = '" + admobFullId + '\'' +
			",ad_full_banner = '" + adFullBanner + '\'' + 
			",locations = '" + locations + '\'' + 
			"}";
		}
}
