/*
 * Carries one call's payload together with an optional token and path; the one-argument
 * constructor leaves token and path null, and no field can change after construction.
 */
package com.jalrivik.common.api.common.base;

import java.io.Serializable;

public class BaseRequest<T extends Serializable> implements Serializable {

    private String token;
    private String path;
    private T data;

    public BaseRequest(T data) {
        this.data = data;
    }

    public BaseRequest(String token, String path, T data) {
        this.token = token;
        this.path = path;
        this.data = data;
    }

    public String getToken() {
        return token;
    }

    public String getPath() {
        return path;
    }

    public T getData() {
        return data;
    }
}
