package com.jalrivik.common.api.common.base.serializable;

import com.jalrivik.common.api.common.base.BaseResponse;

import java.io.Serializable;

/**
 * Pairs a BaseResponse with the SerializableRequest it answers, holding the request as a raw type;
 * only the response is exposed, since the request field has no getter.
 */
public class SerializableResponse<K extends Serializable> implements Serializable {

    private SerializableRequest request;
    private BaseResponse<K> data;

    public SerializableResponse(SerializableRequest request, BaseResponse<K> data) {
        this.request = request;
        this.data = data;
    }

    public BaseResponse<K> getData() {
        return data;
    }
}
