/*
 * Sends a named action to a remote service over a plaintext gRPC channel. The payload is wrapped
 * in a BaseRequest and a SerializableRequest, Java-serialized into a CommonRequest body, and the
 * CommonResponse body is read back into a SerializableResponse. The channel and blocking stub are
 * built once in the constructor and shared by every call. Exceptions never reach the caller: they
 * come back as a BaseResponse with a negative code and a message.
 */
package com.jalrivik.common.api.client.impl;

import com.google.protobuf.ByteString;
import com.jalrivik.common.api.client.ClientInterface;
import com.jalrivik.common.api.common.base.BaseRequest;
import com.jalrivik.common.api.common.base.BaseResponse;
import com.jalrivik.common.api.common.base.serializable.SerializableReader;
import com.jalrivik.common.api.common.base.serializable.SerializableRequest;
import com.jalrivik.common.api.common.base.serializable.SerializableResponse;
import com.jalrivik.common.api.common.proto.CommonRequest;
import com.jalrivik.common.api.common.proto.CommonResponse;
import com.jalrivik.common.api.common.proto.CommonServiceGrpc;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.StatusRuntimeException;

import java.io.Serializable;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GRPCClient implements ClientInterface {

    private static final Logger LOGGER = LoggerFactory.getLogger(GRPCClient.class.getName());

    /**
     * Sent with every request inside the SerializableRequest.
     */
    private final Integer appId;
    /**
     * Kept so shutdownChanel closes the same channel the stub uses.
     */
    private final ManagedChannel originChannel;
    private final CommonServiceGrpc.CommonServiceBlockingStub blockingStub;
    /**
     * This is the total number of attempts, not extra retries: count takes the values 0, 1 and 2,
     * so at most three calls are made.
     */
    private int retryConnection = 3;
    /**
     * Pause between attempts, in milliseconds, as passed to Thread.sleep.
     */
    private int delay = 1;

    public GRPCClient(String ip, int port, Integer appId) {
        this.appId = appId;
        // usePlaintext means the connection uses no TLS.
        this.originChannel = ManagedChannelBuilder.forAddress(ip, port).usePlaintext().build();
        this.blockingStub = CommonServiceGrpc.newBlockingStub(this.originChannel);
    }

    @Override
    public <T extends Serializable, K extends Serializable> BaseResponse<K> sendRequest(String action, T data) {
        BaseRequest<T> baseRequest = new BaseRequest<>(data);
        SerializableRequest<T> serializableRequest = new SerializableRequest(this.appId, action, baseRequest);
        // Failures also arrive as a SerializableResponse, so callers check the returned response
        // code instead of catching exceptions.
        SerializableResponse<K> serializableResponse = this.sendRequestToServer(serializableRequest);
        return serializableResponse.getData();
    }

    private <T extends Serializable, K extends Serializable> SerializableResponse<K> sendRequestToServer(SerializableRequest<T> clientRequest) {
        int count = 0;
        while (count < retryConnection) {
            try {
                // Serialization happens inside the loop, so each attempt re-serializes and resends
                // the same request object.
                ByteString backendByteString = ByteString.copyFrom(SerializationUtils.serialize(clientRequest));
                CommonRequest.Builder builderRequest = CommonRequest.newBuilder();
                builderRequest.setBody(backendByteString);
                CommonResponse serializedResult = this.blockingStub.execute(builderRequest.build());
                // The reader receives the body bytes together with the runtime class of the
                // request's payload.
                return SerializableReader.read(serializedResult.getBody().toByteArray(), ObjectUtils.getClass(clientRequest.getData().getData()));
            } catch (StatusRuntimeException e) {
                LOGGER.error("[GRPC CLIENT] GOTO RETRY " + count + " | GOT EXCEPTION ", e);
                try {
                    count++;
                    Thread.sleep(delay);
                } catch (InterruptedException ex) {
                    LOGGER.error("[GRPC CLIENT] GOT EXCEPTION ", ex);

                    BaseResponse dataResponse = new BaseResponse();
                    dataResponse.setResponseCode(-1);
                    dataResponse.setMessage(e.getMessage());

                    return new SerializableResponse(clientRequest, dataResponse);

                }
            } catch (Exception e) {
                LOGGER.error("[GRPC CLIENT] GOT EXCEPTION ", e);

                BaseResponse dataResponse = new BaseResponse();
                dataResponse.setResponseCode(-1);
                dataResponse.setMessage(e.getMessage());

                return new SerializableResponse(clientRequest, dataResponse);
            }
        }

        // Reached only after every attempt failed with a gRPC status error.
        BaseResponse dataResponse = new BaseResponse();
        dataResponse.setResponseCode(-9999);
        dataResponse.setMessage("Unable connect to grpc server");

        return new SerializableResponse(clientRequest, dataResponse);
    }

    @Override
    public void shutdownChanel() {
        this.originChannel.shutdown();
        LOGGER.info("[GRPCClient] : Chanel shutdown");
    }

    @Override
    public Integer getAppId() {
        return appId;
    }
}
