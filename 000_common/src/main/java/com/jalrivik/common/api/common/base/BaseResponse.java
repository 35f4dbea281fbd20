/*
 * Holds a handler's answer: the constructor fixes the status code and payload, while the response
 * code and message keep their defaults of 0 and null until a setter runs. Data has no setter, so
 * the no-argument constructor leaves it null.
 */
package com.jalrivik.common.api.common.base;

import java.io.Serializable;

public class BaseResponse<T extends Serializable> implements Serializable {

    private int statusCode;
    private int responseCode;
    private String message;
    private T data;

    public BaseResponse() {
    }

    public BaseResponse(int statusCode, T data) {
        this.statusCode = statusCode;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }
}
