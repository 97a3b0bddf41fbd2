/*
 * Top-level Gson model of the server response. It holds a "servers" list of ServersItem and an
 * "app_info" object parsed into AppInfo. AppConfig declares a static serverModel field of this
 * type to share it.
 */
package com.telbedor.blue.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerModel {

    @SerializedName("servers")
    private List<ServersItem> servers;

    @SerializedName("app_info")
    private AppInfo appInfo;

    public void setServers(List<ServersItem> servers){
        this.servers = servers;
    }

    public List<ServersItem> getServers(){
        return servers;
    }

    public void setAppInfo(AppInfo appInfo){
        this.appInfo = appInfo;
    }

    public AppInfo getAppInfo(){
        return appInfo;
    }

    /**
     * Uses the JSON key names, and nests AppInfo.toString for the app_info part.
     */
    @Override
    public String toString(){
        return
                "ServerModel{" +
                        "servers = '" + servers + '\'' +
                        ",app_info = '" + appInfo + '\'' +
                        "}";
    }
}
