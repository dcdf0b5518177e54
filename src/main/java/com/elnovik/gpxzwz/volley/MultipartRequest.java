/*
 * Volley POST request that builds a multipart/form-data body in memory from a text-field map and
 * an optional file, and returns the response body as a UTF-8 string. getBodyContentType and
 * getBody share the per-instance boundary, so the header and the body separators match. The body
 * is rebuilt on every getBody call. Volley parses the response on its worker thread and hands the
 * text to the listener through deliverResponse.
 */
package com.elnovik.gpxzwz.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * POST multipart/form-data：params 每项一个字段，file 存在时再加一个文件字段，应答按 UTF-8 读成字符串。
 */
public class MultipartRequest extends Request<String> {

    /**
     * Taken from the clock when the request is built; each part opens with "--" plus this value,
     * and the body closes with it followed by "--".
     */
    private final String boundary = "----MultipartRequest" + System.currentTimeMillis();

    private final Response.Listener<String> mListener;
    private final String mFilePartName;
    private final File mFile;
    private final Map<String, String> mParams;

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                            String filePartName, File file, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFilePartName = filePartName;
        mFile = file;
        mParams = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (mParams != null) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    // Each part is a separator line, a Content-Disposition header naming the
                    // field, a UTF-8 text/plain type, a blank line and the value; a null value is
                    // sent as an empty string.
                    write(bos, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
                            + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                            + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
                }
            }
            // A null or nonexistent file is skipped, so the request still goes out with only the
            // text fields.
            if (mFile != null && mFile.exists()) {
                write(bos, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + mFilePartName + "\"; filename=\"" + mFile.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n");
                // The whole file is read into memory at once, so the body grows with the file.
                bos.write(Files.readAllBytes(mFile.toPath()));
                write(bos, "\r\n");
            }
            // The closing delimiter is written even when there are no fields and no file.
            write(bos, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // AuthFailureError is the checked error type getBody may declare, so a read failure is
            // reported through it.
            throw new AuthFailureError("无法读取上传文件", e);
        }
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String s) throws IOException {
        bos.write(s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decodes as UTF-8 regardless of any charset in the response headers; cache metadata comes
        // from those headers.
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
