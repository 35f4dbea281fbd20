/*
 * Wraps a BaseRequest with an application id and a method name, all fixed at construction; the
 * method and the inner request can be read back, but appId has no getter.
 */
package com.jalrivik.common.api.common.base.serializable;

import com.jalrivik.common.api.common.base.BaseRequest;

import java.io.Serializable;

public class SerializableRequest<T extends Serializable> implements Serializable {

    private Integer appId;
    private String method;
    private BaseRequest<T> data;

    public SerializableRequest(Integer appId, String method, BaseRequest<T> data) {
        this.appId = appId;
        this.method = method;
        this.data = data;
    }

    public String getMethod() {
        return method;
    }

    public BaseRequest<T> getData() {
        return data;
    }
}
