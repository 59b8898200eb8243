// Stand-in for com.lidroid.xutils.http.ResponseStream of xUtils 2 (not on Maven Central): the body
// of a finished request as an InputStream; close() releases the response.
package com.lidroid.xutils.http;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * xUtils' ResponseStream also offers readString() and the status code; this one gives only bytes.
 */
public class ResponseStream extends InputStream {
    private final Response response;
    private final InputStream body;

    public ResponseStream(Response response) {
        this.response = response;
        this.body = response.body().byteStream();
    }

    @Override
    public int read() throws IOException {
        return body.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return body.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        response.close();
    }
}
