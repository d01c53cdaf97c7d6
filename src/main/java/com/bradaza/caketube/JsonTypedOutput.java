/*
 * Wraps ready-made bytes as a Retrofit request body whose MIME type names JSON and the caller's
 * charset. It encodes nothing, so the bytes must already be in that charset.
 */
package com.bradaza.caketube;

import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedOutput;

/**
 * A request body of the given bytes, sent as JSON in the given charset.
 */
class JsonTypedOutput implements TypedOutput {
    private final byte[] body;
    private final String mimeType;

    JsonTypedOutput(byte[] body, String charset) {
        this.body = body;
        this.mimeType = "application/json; charset=" + charset;
    }

    @Override
    public String fileName() {
        // No file name, because the body is sent as plain JSON and not as a file part.
        return null;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public long length() {
        // The exact byte count of the body, which is written unchanged.
        return body.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(body);
    }
}
