/*
 * Contract for sending a serializable payload under an action name and receiving a typed response.
 */
package com.jalrivik.common.api.client;

import com.jalrivik.common.api.common.base.BaseResponse;

import java.io.Serializable;

public interface ClientInterface {

    <T extends Serializable, K extends Serializable> BaseResponse<K> sendRequest(String action, T data);

    void shutdownChanel();

    Integer getAppId();

}
