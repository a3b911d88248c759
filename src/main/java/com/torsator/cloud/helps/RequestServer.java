package com.torsator.cloud.helps;

import e.j.d.o.f_2;
import e.j.d.o.n;
import e.j.d.s.a_2;
import e.j.d.s.b_2;

import okhttp3.OkHttpClient;

public class RequestServer implements n {
    public a_2 bodyType;
    public b_2 cacheMode;
    //主机地址
    public String host;
    public long cacheTime = 0;

    // 缓存模式
    @Override
    public b_2 a() {
        return cacheMode != null ? cacheMode : b_2.USE_CACHE_ONLY;
    }

    // 主机地址
    @Override
    public String b() {
        return host != null ? host : AppConfig.getBaseUrl();
    }

    // 缓存时长（毫秒）
    @Override
    public long c() {
        return cacheTime * 1000;
    }

    // OkHttp 客户端
    @Override
    public OkHttpClient d() {
        return f_2.a(this);
    }

    public RequestServer setBodyType(a_2 bodyType) {
        this.bodyType = bodyType;
        return this;
    }

    public RequestServer setCacheMode(b_2 cacheMode) {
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
    public a_2 getBodyType() {
        return bodyType != null ? bodyType : a_2.FORM;
    }

}
