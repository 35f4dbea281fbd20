/*
 * Checks that register refuses a handler class without the class annotation. It also refuses a
 * method whose signature is not BaseResponse of one BaseRequest, a method name or a path and
 * protocol registered twice, and a path mapping that lacks a protocol or a data type. Last, it
 * checks that init refuses to start with no mappings.
 */
package com.jalrivik.common.api.server;

import com.jalrivik.common.api.common.base.BaseRequest;
import com.jalrivik.common.api.common.base.BaseResponse;
import com.jalrivik.common.api.server.service.ServiceHandler;
import com.jalrivik.common.api.server.service.annotation.HandlerService;
import com.jalrivik.common.api.server.service.annotation.HandlerServiceClass;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class RegisterTest {

    public static class NotAnnotated extends ServiceHandler {
    }

    @HandlerServiceClass
    public static class WrongReturn extends ServiceHandler {
        @HandlerService(method = "a")
        public String a(BaseRequest request) { return null; }
    }

    @HandlerServiceClass
    public static class WrongCount extends ServiceHandler {
        @HandlerService(method = "a")
        public BaseResponse a(BaseRequest request, String other) { return null; }
    }

    @HandlerServiceClass
    public static class WrongInput extends ServiceHandler {
        @HandlerService(method = "a")
        public BaseResponse a(String request) { return null; }
    }

    /**
     * Method is mapped by gRPC method name and Path by HTTP path and protocol; each is registered
     * twice below.
     */
    @HandlerServiceClass
    public static class Method extends ServiceHandler {
        @HandlerService(method = "a")
        public BaseResponse a(BaseRequest request) { return null; }
    }

    @HandlerServiceClass
    public static class Path extends ServiceHandler {
        @HandlerService(path = "/a", protocol = "GET", dataRequestType = "java.lang.String")
        public BaseResponse a(BaseRequest request) { return null; }
    }

    @HandlerServiceClass
    public static class NoDataType extends ServiceHandler {
        @HandlerService(path = "/a", protocol = "GET")
        public BaseResponse a(BaseRequest request) { return null; }
    }

    @HandlerServiceClass
    public static class NoProtocol extends ServiceHandler {
        @HandlerService(path = "/a", dataRequestType = "java.lang.String")
        public BaseResponse a(BaseRequest request) { return null; }
    }

    @Test
    public void refusesIllegalClassAndSignatures() {
        for (BaseHandler handler : new BaseHandler[]{new NotAnnotated(), new WrongReturn(), new WrongCount(), new WrongInput()}) {
            // A fresh server per handler, so each refusal comes from the handler alone and not
            // from an earlier registration.
            assertThrows(Exception.class, () -> new CommonServer().register(handler));
        }
    }

    @Test
    public void refusesRepeatedMethodAndPath() throws Exception {
        CommonServer server = new CommonServer();
        // A method mapping and a path mapping live side by side on one server; only a second
        // registration of the same one is refused.
        server.register(new Method());
        server.register(new Path());
        assertThrows(Exception.class, () -> server.register(new Method()));
        assertThrows(Exception.class, () -> server.register(new Path()));
    }

    @Test
    public void refusesPathWithoutDataTypeOrProtocol() {
        assertThrows(Exception.class, () -> new CommonServer().register(new NoDataType()));
        assertThrows(Exception.class, () -> new CommonServer().register(new NoProtocol()));
    }

    @Test
    public void refusesInitWithNothingMapped() {
        // With nothing registered both inits throw, so handlers must be registered before either
        // init.
        assertThrows(Exception.class, () -> new CommonServer().initServlet(0));
        assertThrows(Exception.class, () -> new CommonServer().initGrpc(0));
    }
}
