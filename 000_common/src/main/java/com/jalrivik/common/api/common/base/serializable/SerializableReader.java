package com.jalrivik.common.api.common.base.serializable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

/**
 * Reads a request or response envelope from a gRPC body. Only the envelopes, the JDK's value types and the
 * packages of the given data types are read; the JVM-wide filter (-Djdk.serialFilter) may allow more.
 */
public final class SerializableReader {

    private static final String ALLOWED = "com.jalrivik.common.api.common.base.**;java.lang.*;java.util.*;java.math.*;java.time.*";

    private SerializableReader() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T read(byte[] body, Class<?>... dataTypes) {
        StringBuilder pattern = new StringBuilder(ALLOWED);
        for (Class<?> dataType : dataTypes) {
            if (dataType != null) {
                // A class in the unnamed package has no package to match, so its own name is
                // allowed. Otherwise its whole package is, so
                // com.jalrivik.common.api.example.Greeting adds com.jalrivik.common.api.example.*.
                pattern.append(';').append(dataType.getPackageName().isEmpty() ? dataType.getName() : dataType.getPackageName() + ".*");
            }
        }
        ObjectInputFilter allowed = ObjectInputFilter.Config.createFilter(pattern.toString());
        ObjectInputFilter global = ObjectInputFilter.Config.getSerialFilter();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body))) {
            // The merge rejects if either filter rejects. Classes neither filter decides on are
            // rejected too, so without a global filter only the allow-list gets through.
            in.setObjectInputFilter(ObjectInputFilter.rejectUndecidedClass(global == null ? allowed : ObjectInputFilter.merge(allowed, global)));
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A refused class surfaces here as an InvalidClassException naming status REJECTED.
            throw new IllegalArgumentException(e);
        }
    }
}
