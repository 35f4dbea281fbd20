/*
 * Serves the single gRPC execute call. The request body is decoded into a serialised request that
 * names a service method, and the matching registered method is invoked reflectively. The result
 * is Java-serialised back into the response body. Handler success and handler failure both
 * complete the call with a response, told apart by responseCode 1 or -1.
 */
package com.jalrivik.common.api.server.service.handler;

import com.google.protobuf.ByteString;
import com.jalrivik.common.api.common.base.BaseRequest;
import com.jalrivik.common.api.common.base.BaseResponse;
import com.jalrivik.common.api.common.base.serializable.SerializableReader;
import com.jalrivik.common.api.common.base.serializable.SerializableRequest;
import com.jalrivik.common.api.common.base.serializable.SerializableResponse;
import com.jalrivik.common.api.common.proto.CommonRequest;
import com.jalrivik.common.api.common.proto.CommonResponse;
import com.jalrivik.common.api.common.proto.CommonServiceGrpc;
import com.jalrivik.common.api.server.service.handler.executor.MethodHandler;

import io.grpc.stub.StreamObserver;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrpcHandler extends CommonServiceGrpc.CommonServiceImplBase {
    private final static Logger LOGGER = LoggerFactory.getLogger(GrpcHandler.class);
    /**
     * This is the same map object CommonServer registers into, not a copy.
     */
    private HashMap<String, MethodHandler> methodMapping;

    public GrpcHandler(HashMap<String, MethodHandler> methodMapping) {
        this.methodMapping = methodMapping;
    }

    @Override
    public void execute(CommonRequest request, StreamObserver<CommonResponse> responseObserver) {
        CommonResponse.Builder builder = CommonResponse.newBuilder();
        // The decoder receives the data classes of all registered methods, recomputed on every
        // call.
        SerializableRequest serializableRequest = SerializableReader.read(request.getBody().toByteArray(), dataTypes());
        BaseRequest dataRequest = serializableRequest.getData();
        MethodHandler methodHandler = this.methodMapping.get(serializableRequest.getMethod());
        BaseResponse response = new BaseResponse();
        try {
            // The handler gets the decoded BaseRequest as its single argument, matching the
            // signature checked at registration.
            response = (BaseResponse) methodHandler.getMethod().invoke(methodHandler.getHandle(), dataRequest);
            // Code and message are set after the handler returns, overwriting any values the
            // handler set.
            response.setResponseCode(1);
            response.setMessage("success");
            SerializableResponse serializableResponse = new SerializableResponse(serializableRequest, response);
            builder.setBody(ByteString.copyFrom(SerializationUtils.serialize(serializableResponse)));
            responseObserver.onNext(builder.build());
            responseObserver.onCompleted();
        } catch (Exception e) {
            LOGGER.error("[GRPC Handler][execute] Handle failed ! Message: {}", e);
            response.setResponseCode(-1);
            response.setMessage(e.getMessage());
            // The reply is built from both the request and the response and sent the same way as
            // on success, so a handler failure reaches the client as a body with code -1 rather
            // than as a gRPC error status.
            SerializableResponse serializableResponse = new SerializableResponse(serializableRequest, response);
            builder.setBody(ByteString.copyFrom(SerializationUtils.serialize(serializableResponse)));
            responseObserver.onNext(builder.build());
            responseObserver.onCompleted();
        }

    }

    /**
     * Collects the type argument of each method's first parameter, for example UserData for
     * BaseRequest<UserData>; a raw BaseRequest parameter adds nothing. Index 0 exists because
     * registration requires exactly one parameter, and duplicates are kept, one per registered
     * method.
     */
    private Class<?>[] dataTypes() {
        List<Class<?>> dataTypes = new ArrayList<>();
        for (MethodHandler methodHandler : this.methodMapping.values()) {
            if (methodHandler.getMethod().getGenericParameterTypes()[0] instanceof ParameterizedType type
                    && type.getActualTypeArguments()[0] instanceof Class<?> dataType) {
                dataTypes.add(dataType);
            }
        }
        return dataTypes.toArray(new Class<?>[0]);
    }
}
