/*
 * Gives each subclass a protected gRPC-backed client, built in the constructor from host, port and
 * app id.
 */
package com.jalrivik.common.api.client.service;

import com.jalrivik.common.api.client.ClientInterface;
import com.jalrivik.common.api.client.impl.GRPCClient;

public abstract class AbstractService {

    protected ClientInterface client;


    protected AbstractService(String ip, int port, int appId) {
        this.client =  new GRPCClient(ip, port, appId);
    }

}
