/*
 * Request settings given to the HTTP library. Fluent setters store optional values, and each
 * getter supplies a default when a value is unset: form bodies, cache-only mode, or the host from
 * AppConfig.getBaseUrl.
 */
package com.torsator.cloud.helps;

import app.lib.http.config.IRequestServer;
import app.lib.http.model.BodyType;
import app.lib.http.model.CacheMode;

import okhttp3.OkHttpClient;

public class RequestServer implements IRequestServer {
    public BodyType bodyType;
    public CacheMode cacheMode;
    //主机地址
    public String host;
    public long cacheTime = 0;

    // 缓存模式
    @Override
    public CacheMode getCacheMode() {
        return cacheMode != null ? cacheMode : CacheMode.USE_CACHE_ONLY;
    }

    // 主机地址
    @Override
    public String getHost() {
        // When unset, the host is resolved on every call, so a remote config fetched later changes
        // the address.
        return host != null ? host : AppConfig.getBaseUrl();
    }

    // 缓存时长（毫秒）
    @Override
    public long getCacheTime() {
        // Stored in seconds and scaled here: setCacheTime(60) gives 60000 ms.
        return cacheTime * 1000;
    }

    // OkHttp 客户端
    @Override
    public OkHttpClient getOkHttpClient() {
        return IRequestServer.super.getOkHttpClient();
    }

    public RequestServer setBodyType(BodyType bodyType) {
        this.bodyType = bodyType;
        return this;
    }

    public RequestServer setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public RequestServer setHost(String host) {
        this.host = host;
        return this;
    }

    public RequestServer setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    @Override
    public BodyType getBodyType() {
        return bodyType != null ? bodyType : BodyType.FORM;
    }

}
