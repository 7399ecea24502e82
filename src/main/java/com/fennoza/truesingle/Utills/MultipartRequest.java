/*
 * Volley request that POSTs an Apache multipart entity. The entity supplies both the Content-Type
 * header, which carries the boundary, and the body bytes. The raw response is decoded as text
 * using the charset named in its headers, and is then handed to the listener on the main thread.
 */
package com.fennoza.truesingle.Utills;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;

// POSTs a multipart entity and hands on the answer as text
public class MultipartRequest extends Request<String> {

    private final Response.Listener<String> listener;
    private final MultipartEntity entity;

    public MultipartRequest(String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, MultipartEntity entity) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.entity = entity;
    }

    @Override
    public String getBodyContentType() {
        // This value includes the multipart boundary, which must match the one writeTo puts into
        // the body.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // An IOException while writing is only logged, so the bytes written before it are
            // still sent as the body.
            entity.writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset falls back to ISO-8859-1 when the response headers name no charset.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // parseCacheHeaders lets Volley's cache follow the server's cache headers for this
            // response.
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes a ParseError, which reaches the error listener
            // instead of deliverResponse.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
