/*
 * Sends HTTP requests to one server with Volley and hands every result, success or failure, to an
 * Android Handler as a Message. Callers pass either a relative route or an HSRequest. request()
 * and requestUpload() split its parameters into text fields and File parts, then build either a
 * url-encoded form POST (GsonRequest) or a multipart POST (UploadRequest) against a base URL built
 * once from string resources. Both request types store session cookies, read from
 * SharedPreferencesManager, in a process-wide CookieManager before they are queued. Replies are
 * parsed to JSONObject, wrapped in HSResponse by the listeners, and posted with the request's tag
 * as Message.what, while queued requests carry a string tag used for cancellation.
 */
package com.common.korenpine.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.common.korenpine.R;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.UserAccount;
import com.common.korenpine.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance per process holds the request queue, cookie store, base URL and multipart
 * boundary; obtain it through getInstance rather than the protected constructor.
 */
public class VolleyManager {

    private final String TAG = VolleyManager.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile VolleyManager instance = null;

    /**
     * Alphabet the constructor samples from to build BOUNDARY.
     */
    private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();

    /**
     * Chosen once per instance, so every multipart body and its Content-Type header share the same
     * 30-character value; getBody and getBodyContentType both read this field, which keeps them in
     * step.
     */
    private String BOUNDARY = null;

    private final String MULTIPART_FORM_DATA = "multipart/form-data";

    private final String MIMETYPE = "application/octet-stream";

    /**
     * Socket timeout in milliseconds given to each request's DefaultRetryPolicy.
     */
    private final int DEFAULT_TIMEOUT = 20000;

    private final String DEVICE_TYPE = "Android";

    /**
     * Cookie names under which buildCookies stores the token, the account and the device UUID.
     */
    private final String COOKIE_TOKEN = "TOKEN";
    private final String COOKIE_USER_NAME = "USER_ADDR";
    private final String COOKIE_UUID = "UUID";

    private Context mContext = null;

    private KorenpineApplication application = null;

    private DefaultHttpClient mHttpClient;

    private String HttpUrl;

    private RequestQueue mRequestQueue;

    /**
     * Installed as the process-wide default CookieHandler, so cookies added to it are the ones
     * HttpURLConnection sends with matching requests.
     */
    private CookieManager cookieManager;
    /**
     * Host, path and port read from resources; host and path also become the Domain and Path of
     * every cookie made in setCookie.
     */
    private String http_main;
    private String http_path;
    private String http_port;

    /**
     * Runs once, from getInstance. It reads the server resources, builds the base URL, makes the
     * boundary and creates the Volley queue from the application context.
     */
    protected VolleyManager(Context con) {
        mContext = con;
        application = (KorenpineApplication) mContext.getApplicationContext();

        cookieManager = new CookieManager();
        // Replacing the default handler affects every HttpURLConnection in the process, not only
        // Volley's.
        CookieHandler.setDefault(cookieManager);

        http_main = mContext.getResources().getString(R.string.serverip);
        http_path = mContext.getResources().getString(R.string.path);
        http_port = mContext.getResources().getString(R.string.port);

        HttpUrl = "http://" + http_main + http_port + http_path;

        // random multipart boundary
        StringBuffer buf = new StringBuffer();
        Random rand = new Random();
        // Thirty draws from the 64-character alphabet; the body is never checked for an accidental
        // match with the boundary.
        for (int i = 0; i < 30; i++) {
            buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }
        BOUNDARY = buf.toString();

        mRequestQueue = Volley.newRequestQueue(application);
        // Volley.newRequestQueue already starts the queue; this call goes through the same start()
        // that callers use after stop().
        start();
    }

    /**
     * Double-checked locking: the unsynchronized test keeps the usual path lock-free, and the
     * second test inside the lock stops two threads from both constructing. Only the first
     * caller's Context is used; later arguments are ignored.
     */
    public static VolleyManager getInstance(Context con) {
        if (instance == null) {
            synchronized (VolleyManager.class) {
                if (instance == null) {
                    instance = new VolleyManager(con);
                }
            }
        }
        return instance;
    }

    /**
     * Wraps one File for a multipart part; UploadRequest.getBody reads it through getInputStream
     * and names the part with getFileName.
     */
    class FileParam {
        private File file;

        private String fileName;

        public FileParam(File file) {
            this.file = file;
        }

        /**
         * Returns null when the file is null, missing or cannot be opened; the caller owns the
         * stream and must close it.
         */
        public InputStream getInputStream() {
            InputStream fis = null;
            if (file != null && file.exists()) {
                try {
                    fis = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return fis;
        }

        /**
         * Reads the whole file with a single read call into an array sized from file.length(),
         * returning null on any failure; the int cast limits this to files under 2 GB.
         */
        public byte[] getValue() {
            byte[] buffer = null;
            try {
                FileInputStream in = new FileInputStream(file);
                buffer = new byte[(int) file.length()];
                in.read(buffer);
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                buffer = null;
            } catch (IOException e) {
                e.printStackTrace();
                buffer = null;
            } catch (Exception e) {
                e.printStackTrace();
                buffer = null;
            }
            return buffer;
        }

        /**
         * Uses the real name when the file exists. Otherwise, while fileName is still empty, it
         * takes the path from its last separator onward, so a missing "/a/b.png" yields "/b.png"
         * with the separator kept.
         */
        public String getFileName() {
            if (file != null && file.exists()) {
                fileName = file.getName();
            }
            if (TextUtils.isEmpty(fileName)) {
                fileName = file.getPath().substring(
                        file.getPath().lastIndexOf(File.separator));
            }
            return fileName;
        }

        public String getFilePath() {
            return file.getPath();
        }
    }

    /**
     * POST form request (or GET through the three-argument constructor) whose JSON reply is parsed
     * with org.json. Caching is off, and the session cookies are stored at construction, before
     * the request is queued.
     */
    class GsonRequest extends Request<JSONObject> {

        private Listener<JSONObject> mListener;

        private HashMap<String, String> mParams;

        /**
         * Shared by every retry of this request; DEFAULT_BACKOFF_MULT lengthens the timeout from
         * one attempt to the next.
         */
        private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                DEFAULT_TIMEOUT, // 设置超时间 20S
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, // 最大重试次数，0表示不重试
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        public GsonRequest(String url, Listener<JSONObject> listener,
                ErrorListener errorListener) {
            this(Method.GET, url, listener, errorListener);
        }

        /**
         * A POST even when params is null; getParams then supplies an empty map, so the body is
         * empty.
         */
        public GsonRequest(String url, HashMap<String, String> params,
                Listener<JSONObject> listener, ErrorListener errorListener) {
            this(Method.POST, url, listener, errorListener);
            this.mParams = params;
        }

        protected GsonRequest(int method, String url,
                Listener<JSONObject> listener, ErrorListener errorListener) {
            super(method, url, errorListener);
            mListener = listener;
            setShouldCache(false);
            // Cookies are put in the store under this URL now, so they are present when the
            // network thread later opens the connection.
            setCookie(url, buildCookies());
        }

        /**
         * Content-Type here is url-encoded, matching the body that super.getBody builds from
         * getParams.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Charset", "UTF-8");
            params.put("Content-Type", "application/x-www-form-urlencoded");
            params.put("Accept-Encoding", "gzip,deflate");
            return params;
        }

        @Override
        public RetryPolicy getRetryPolicy() {
            return retryPolicy;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // Volley's default body encodes getParams as key=value pairs joined with '&';
            // getParams also logs the URL each time it is called.
            return super.getBody();
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // A GET request, or a POST built with null params, arrives here with no map; the empty
            // map keeps printUrl and the body encoder from failing.
            if (mParams == null) {
                mParams = new HashMap<String, String>();
            }

            printUrl(getUrl(), mParams);

            return mParams;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(
                NetworkResponse response) {
            LogUtils.d("parseNetworkResponse");
            Response<JSONObject> result;
            try {
                // The charset comes from the Content-Type response header, or Volley's default
                // when none is given. A body that is not a JSON object becomes a ParseError, which
                // reaches the error listener.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                LogUtils.d(TAG + "--parseNetworkResponse-->" + getUrl() + "-->" + jsonString);
                // parseCacheHeaders only supplies metadata here; setShouldCache(false) keeps the
                // entry out of the cache.
                result = Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                result = Response.error(new ParseError(e));
            } catch (JSONException je) {
                result = Response.error(new ParseError(je));
            }
            return result;
        }

        @Override
        public void deliverError(VolleyError error) {
            LogUtils.d(TAG + "--deliverError-->" + getUrl() + "-->" + error.getMessage());
            super.deliverError(error);
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            LogUtils.d(TAG + "--deliverResponse-->" + getUrl() + "-->" + response);
            // Runs on Volley's delivery thread, the main thread by default; the listener from
            // createListener turns the JSON into a Handler Message.
            mListener.onResponse(response);
        }

    }

    /**
     * POST that sends a multipart body when at least one file part is present and a url-encoded
     * form otherwise; both paths add device_type to the text fields.
     */
    class UploadRequest extends Request<JSONObject> {

        private Listener<JSONObject> mListener;

        private HashMap<String, String> mParams;

        /**
         * Maps part name to file; a null or empty map switches getBody and getBodyContentType to
         * the plain form encoding.
         */
        private HashMap<String, FileParam> fileParams;

        private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                DEFAULT_TIMEOUT, // 设置超时间 20S
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, // 最大重试次数，0表示不重试
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        public UploadRequest(String url, HashMap<String, String> params,
                HashMap<String, FileParam> fileParams,
                Listener<JSONObject> listener, ErrorListener errorListener) {
            this(Method.POST, url, errorListener);
            this.mParams = params;
            this.fileParams = fileParams;
            mListener = listener;
        }

        /**
         * Stores the session cookies for the URL before the request is queued, as GsonRequest
         * does; the public constructor sets the listener afterwards.
         */
        private UploadRequest(int method, String url,
                ErrorListener errorListener) {
            super(method, url, errorListener);
            setShouldCache(false);
            setCookie(url, buildCookies());
        }

        @Override
        public RetryPolicy getRetryPolicy() {
            return retryPolicy;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            if (mParams == null) {
                mParams = new HashMap<String, String>();
            }
            // The params map is kept exactly as passed in, so device_type is written into the
            // caller's map and overwrites any value it had under that key.
            mParams.put("device_type", DEVICE_TYPE);

            printUrl(getUrl(), mParams);

            return mParams;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(
                NetworkResponse response) {
            Response<JSONObject> result;
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                LogUtils.d(TAG + "-->" + jsonString);
                result = Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                result = Response.error(new ParseError(e));
            } catch (JSONException je) {
                result = Response.error(new ParseError(je));
            }
            return result;
        }

        /**
         * Multipart layout: each text field is "--B\r\n", a Content-Disposition line, a blank
         * line, then the value plus CRLF. Each file part adds filename, Content-Type and
         * Content-Transfer-Encoding lines before its raw bytes, and a final "--B--\r\n" closes the
         * body. For {a:"1"}, the field part is the line --B, then name="a", then a blank line,
         * then 1.
         */
        @Override
        public byte[] getBody() throws AuthFailureError {
            if (fileParams == null || fileParams.isEmpty()) {
                return super.getBody();
            } else {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Calling getParams here adds device_type and logs the URL, so that field is
                // always among the text parts.
                Map<String, String> params = getParams();

                if (params != null && !params.isEmpty()) {
                    Iterator<Entry<String, String>> it = params.entrySet()
                            .iterator();

                    while (it.hasNext()) {
                        Entry<String, String> entry = it.next();
                        try {
                            // String.getBytes uses the platform default charset, so non-ASCII
                            // names and values are sent in that encoding.
                            bos.write(("--" + BOUNDARY + "\r\n").getBytes());
                            bos.write(("Content-Disposition: form-data; name=\""
                                    + entry.getKey() + "\"" + "\r\n")
                                    .getBytes());
                            bos.write("\r\n".getBytes());
                            bos.write((entry.getValue() + "\r\n").getBytes());
                            bos.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Iterator<Entry<String, FileParam>> it = fileParams.entrySet()
                        .iterator();

                while (it.hasNext()) {
                    Entry<String, FileParam> entry = it.next();
                    String paramName = entry.getKey();
                    FileParam fileParam = entry.getValue();
                    // Streams are opened one file at a time as the loop reaches each part, and
                    // each is closed in the finally block below.
                    InputStream fin = fileParam.getInputStream();

                    try {
                        bos.write(("--" + BOUNDARY + "\r\n").getBytes());
                        bos.write(("Content-Disposition: form-data; name=\""
                                + paramName + "\"; " + "filename=\""
                                + fileParam.getFileName() + "\"" + "\r\n")
                                .getBytes());
                        bos.write(("Content-Type: " + MIMETYPE + "\r\n")
                                .getBytes());
                        bos.write(("Content-Transfer-Encoding: binary" + "\r\n\r\n")
                                .getBytes());

                        // Copies in 4096-byte chunks; the entire body, files included, is held in
                        // memory until toByteArray returns.
                        byte[] tmp = new byte[4096];
                        int l = -1;
                        while ((l = fin.read(tmp)) != -1) {
                            bos.write(tmp, 0, l);
                        }
                        bos.write("\r\n".getBytes());
                        bos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            fin.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // The closing delimiter carries a trailing "--" to mark that no parts follow.
                    bos.write(("--" + BOUNDARY + "--" + "\r\n")
                            .getBytes());
                    bos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Logs the full body, file bytes included, decoded as text.
                LogUtils.d(TAG + "=====formImage====\n" + bos.toString());

                return bos.toByteArray();
            }
        }

        @Override
        public String getBodyContentType() {
            // Must agree with getBody: the boundary is added only when the multipart branch will
            // be taken.
            if (fileParams == null || fileParams.isEmpty()) {
                return super.getBodyContentType();
            }
            return MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY;
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            mListener.onResponse(response);
        }

    }

    /**
     * Adds each name/value pair as a version 1 cookie scoped to the configured host and path,
     * stored under the request URI. An empty URL or an empty or null map does nothing. A malformed
     * URL or a rejected cookie is printed, and the remaining cookies are skipped.
     */
    @SuppressWarnings("deprecation")
    private void setCookie(String url, HashMap<String, String> cookies) {
        if (TextUtils.isEmpty(url) || cookies == null || cookies.isEmpty()){
            return;
        }
        try {
            URI uri = new URI(url);
            Iterator<Entry<String, String>> iter = cookies.entrySet().iterator();

            while (iter.hasNext()) {
                Entry<String, String> entry = iter.next();
                HttpCookie cookie = new HttpCookie(entry.getKey(),
                        entry.getValue());
                cookie.setDomain(http_main);
                cookie.setPath(http_path);
                cookie.setVersion(1);
                cookieManager.getCookieStore().add(uri, cookie);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the cookies stored for the URL as "name=value; " pairs, such as "TOKEN=t; UUID=u; ",
     * keeping the trailing separator; a malformed URL gives an empty string.
     */
    private String getCookie(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            URI uri = new URI(url);
            CookieStore cookieStore = cookieManager.getCookieStore();

            List<HttpCookie> listCookies = cookieStore.get(uri);

            if (listCookies != null && listCookies.size() > 0) {
                Iterator<HttpCookie> iter = listCookies.iterator();
                while (iter.hasNext()) {
                    HttpCookie hc = iter.next();
                    sb.append(hc.getName());
                    sb.append("=");
                    sb.append(hc.getValue());
                    sb.append("; ");
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Reads the saved account each time it is called, so a changed token takes effect for the next
     * request built.
     */
    private HashMap<String, String> buildCookies() {

        SharedPreferencesManager manager = SharedPreferencesManager
                .getInstance(application);
        UserAccount userAccount = manager.getUserAccount();

        HashMap<String, String> cookies = new HashMap<String, String>();
        cookies.put(COOKIE_TOKEN, userAccount.getToken());
        cookies.put(COOKIE_USER_NAME, userAccount.getAccount());
        cookies.put(COOKIE_UUID, application.getUUID());

        return cookies;
    }

    /**
     * The constructor already starts the queue; call this again only after stop().
     */
    public void start() {
        mRequestQueue.start();
    }

    /**
     * Stops the queue's dispatcher threads; nothing is sent until start() is called again.
     */
    public void stop() {
        mRequestQueue.stop();
    }

    /**
     * Wraps a successful JSON reply in HSResponse, with the code taken from its "res" field (0
     * when missing), and posts it to the handler. Message.what is the HSRequest tag, or 0 when
     * request is null, and the Bundle key "request" holds the original request, which may be null.
     */
    private Listener<JSONObject> createListener(final HSRequest request,
            final Handler handler) {
        Listener<JSONObject> listener = new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                LogUtils.d(TAG + "--onResponse-->" + json.toString());

                HSResponse result = new HSResponse();
                result.setCode(json.optInt("res", 0));
                result.setData(json);
                // A fresh Message for each reply; handler.sendMessage runs the callback on the
                // handler's own Looper thread.
                Message message = new Message();
                if (request != null) {
                    message.what = request.getTag();
                }
                message.obj = result;
                Bundle data = new Bundle();
                data.putSerializable("request", request);
                message.setData(data);
                handler.sendMessage(message);
            }
        };
        return listener;
    }

    /**
     * Maps every failure to an HSResponse whose data is {"res":code,"msg":message}: timeouts and
     * network errors give -1, while server, auth, parse and other errors give 0. A null error
     * leaves code 0 and data null. The message is posted the same way as a success, so the handler
     * tells them apart by the code.
     */
    private ErrorListener createErrorListener(final HSRequest request,
            final Handler handler) {
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.e(TAG + "--onErrorResponse");

                HSResponse result = new HSResponse();
                result.setCode(0);
                result.setData(null);
                if (error != null) {
                    if (error instanceof TimeoutError) {
                        LogUtils.e("TimeoutError");
                        result.setCode(-1);
                        result.setData(getJsonInfo(-1,
                                error.getMessage()));
                    } else if (error instanceof NetworkError) {
                        LogUtils.e("NetworkError");
                        result.setCode(-1);
                        result.setData(getJsonInfo(-1,
                                error.getMessage()));
                    } else if (error instanceof NoConnectionError) {
                        LogUtils.e("NoConnectionError");
                        result.setCode(-1);
                        result.setData(getJsonInfo(-1,
                                error.getMessage()));
                    } else if (error instanceof ServerError) {
                        LogUtils.e("ServerError");
                        result.setCode(0);
                        result.setData(getJsonInfo(0,
                                error.getMessage()));
                    } else if (error instanceof AuthFailureError) {
                        LogUtils.e("AuthFailureError");
                        result.setCode(0);
                        result.setData(getJsonInfo(0,
                                error.getMessage()));
                    } else if (error instanceof ParseError) {
                        LogUtils.e("ParseError");
                        result.setCode(0);
                        result.setData(getJsonInfo(0,
                                error.getMessage()));
                    } else {
                        LogUtils.e("未知异常");
                        result.setCode(0);
                        result.setData(getJsonInfo(0,
                                error.getMessage()));
                    }
                    error.printStackTrace();
                    LogUtils.e(TAG + "-onErrorResponse-errorMessage-->" + error.getMessage());
                }
                Message message = new Message();
                if (request != null) {
                    message.what = request.getTag();
                }
                message.obj = result;
                Bundle data = new Bundle();
                data.putSerializable("request", request);
                message.setData(data);
                handler.sendMessage(message);
            }
        };
        return errorListener;
    }

    /**
     * Returns true once the request is queued, and false when the request, its URL or the handler
     * is missing. File values become multipart parts and any other non-null value is sent as its
     * toString(); a null value matches neither branch and is left out. Any file switches to
     * UploadRequest; otherwise a form POST is sent.
     */
    public boolean request(HSRequest hsReq, Handler handler) {
        boolean result = false;
        if (hsReq != null && !TextUtils.isEmpty(hsReq.getUrl()) && handler != null) {

            HashMap<String, String> normalParams = null;
            HashMap<String, FileParam> fileParams = null;

            if (hsReq.getParamsMap() != null && !hsReq.getParamsMap().isEmpty()) {
                Iterator<Map.Entry<String, Object>> iter = hsReq.getParamsMap().entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Object> entry = iter.next();
                    if (entry.getValue() instanceof Object && !(entry.getValue() instanceof File)) {
                        if (normalParams == null){
                            normalParams = new HashMap<String, String>();
                        }
                        normalParams.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
                    } else if (entry.getValue() instanceof File) {
                        if (fileParams == null){
                            fileParams = new HashMap<String, FileParam>();
                        }
                        fileParams.put(entry.getKey(), new FileParam((File)entry.getValue()));
                    }
                }
            }

            //有上传文件
            if (fileParams != null) {
                Request<JSONObject> jsonObjectRequest = new UploadRequest(
                        HttpUrl + hsReq.getUrl(),
                        normalParams,
                        fileParams,
                        createListener(hsReq, handler),
                        createErrorListener(hsReq, handler));
                // The tag is hsReq's tag as a string; with a null tag, addToRequestQueue falls
                // back to TAG, so cancelPendingRequests() also cancels it.
                result = addToRequestQueue(jsonObjectRequest,
                        hsReq.getTag() == null ? null : hsReq.getTag().toString());
            }else{
                Request<JSONObject> jsonObjectRequest = new GsonRequest(
                        HttpUrl + hsReq.getUrl(),
                        normalParams,
                        createListener(hsReq, handler),
                        createErrorListener(hsReq, handler));
                result = addToRequestQueue(jsonObjectRequest,
                        hsReq.getTag() == null ? null : hsReq.getTag().toString());
            }
        }
        return result;
    }

    /**
     * Form POST to the base URL plus router, tagged with TAG. The listeners get a null HSRequest,
     * so the handler sees Message.what 0 and a null "request" entry.
     */
    public boolean request(String router,
            HashMap<String, String> params, Handler handler) {
        boolean result = false;
        if (!TextUtils.isEmpty(router) && handler != null) {

            // This local shadows the field, which still holds the base URL.
            String HttpUrl = this.HttpUrl + router;

            GsonRequest jsonObjectRequest = new GsonRequest(HttpUrl, params,
                    createListener(null, handler), createErrorListener(null, handler));

            result = addToRequestQueue(jsonObjectRequest);
        }
        return result;
    }

    /**
     * Same as the three-argument form, but queued under the given tag for
     * cancelPendingRequests(tag).
     */
    public boolean request(String router,
            HashMap<String, String> params, String tag, Handler handler) {
        boolean result = false;
        if (!TextUtils.isEmpty(router) && handler != null) {

            String HttpUrl = this.HttpUrl + router;

            GsonRequest jsonObjectRequest = new GsonRequest(HttpUrl, params,
                createListener(null, handler), createErrorListener(null, handler));

            result = addToRequestQueue(jsonObjectRequest, tag);
        }
        return result;
    }

    /**
     * Always sends an UploadRequest, even with no files, in which case the body falls back to the
     * url-encoded form. Only String and File values are kept, so numbers and other types are
     * dropped, unlike in request(HSRequest, Handler).
     */
    public boolean requestUpload(HSRequest hsReq, Handler handler) {
        boolean result = false;
        if (hsReq != null && !TextUtils.isEmpty(hsReq.getUrl()) && handler != null) {
            HashMap<String, String> normalParams = null;
            HashMap<String, FileParam> fileParams = null;

            if (hsReq.getParamsMap() != null && !hsReq.getParamsMap().isEmpty()) {
                Iterator<Map.Entry<String, Object>> iter = hsReq.getParamsMap().entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Object> entry = iter.next();
                    if (entry.getValue() instanceof String) {
                        if (normalParams == null) {
                            normalParams = new HashMap<>();
                        }
                        normalParams.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
                    } else if (entry.getValue() instanceof File) {
                        if (fileParams == null) {
                            fileParams = new HashMap<>();
                        }
                        fileParams.put(entry.getKey(), new FileParam((File) entry.getValue()));
                    }
                }
            }

            UploadRequest jsonObjectRequest = new UploadRequest(
                    HttpUrl + hsReq.getUrl(),
                    normalParams,
                    fileParams,
                    createListener(hsReq, handler),
                    createErrorListener(hsReq, handler));

            result = addToRequestQueue(jsonObjectRequest,
                    hsReq.getTag() == null ? null : hsReq.getTag().toString());
        }
        return result;
    }

    /**
     * The caller supplies the FileParam parts directly; params may be null and still gains
     * device_type through getParams.
     */
    public boolean requestUpload(String router, HashMap<String, String> params,
        HashMap<String, FileParam> fileParams, String tag, Handler handler) {
        boolean result = false;
        if (!TextUtils.isEmpty(router) && handler != null) {

            String HttpUrl = this.HttpUrl + router;

            UploadRequest jsonObjectRequest = new UploadRequest(HttpUrl, params, fileParams,
                    createListener(null, handler), createErrorListener(null, handler));

            result = addToRequestQueue(jsonObjectRequest, tag);
        }
        return result;
    }

    /**
     * A null or empty tag is replaced with TAG, so such requests fall under
     * cancelPendingRequests(). add only enqueues; the result reaches the listeners later, on
     * Volley's delivery thread.
     */
    public <T> boolean addToRequestQueue(Request<T> req, String tag) {
        if (req == null) {
            return false;
        }
        LogUtils.d(TAG + "--TAG-->" + tag);
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        LogUtils.d(TAG + "--Adding request to queue-->" + req.getUrl());
        mRequestQueue.add(req);
        return true;
    }

    public <T> boolean addToRequestQueue(Request<T> req) {
        if (req == null) {
            return false;
        }
        LogUtils.d(TAG + "--TAG-->" + TAG);
        req.setTag(TAG);
        LogUtils.d(TAG + "--Adding request to queue-->" + req.getUrl());
        mRequestQueue.add(req);
        return true;
    }

    /**
     * Cancels every request tagged TAG, which includes those queued with no tag. Volley delivers
     * nothing for a cancelled request, so the handler gets no message for it.
     */
    public void cancelPendingRequests() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }
    }

    public void cancelPendingRequests(String tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Builds the {"res", "msg"} object that the error listener hands to the handler; on a
     * JSONException, the object built so far is returned.
     */
    private JSONObject getJsonInfo(int res, String info) {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject();
            jObject.put("res", res);
            // String.valueOf turns a null message into the text "null".
            jObject.put("msg", String.valueOf(info));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    /**
     * Logs the request at error level as url?k=v&k2=v2, with values unencoded. The last character
     * is deleted: the trailing '&' after the final pair, or the '?' when the map is empty, so an
     * empty map logs the bare URL.
     */
    private void printUrl(String url, HashMap<String, String> mParams) {
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?");
        Iterator<Entry<String, String>> it = mParams.entrySet()
                .iterator();
        while (it.hasNext()) {
            Entry<String, String> entry = it.next();
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        LogUtils.e(TAG + "-->" + sb.toString());
    }

}
