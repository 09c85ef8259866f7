// Stand-in for the afinal library's FinalHttp (not served by any registry): sends posts on worker
// threads through one Apache DefaultHttpClient (so its cookie store goes with every request) and
// calls the AjaxCallBack on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts run on a shared pool of three worker threads through this instance's one client, and every
 * callback is posted to the main looper: onStart first, then onLoading while the body is read,
 * then either onSuccess with the whole body as a string cast to T, or onFailure. A status of 300
 * or above has its body drained and is reported with that status, while an I/O or runtime failure
 * is reported with status 0.
 */
@SuppressWarnings("deprecation")
public class FinalHttp {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DefaultHttpClient httpClient;

    public FinalHttp() {
        PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
        cm.setDefaultMaxPerRoute(10);
        httpClient = new DefaultHttpClient(cm);
        configTimeout(10 * 1000);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public void configTimeout(int timeout) {
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
    }

    public void configCookieStore(CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
    }

    public <T> void post(String url, AjaxCallBack<T> callBack) {
        post(url, null, callBack);
    }

    public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
        mainHandler.post(callBack::onStart);
        EXECUTOR.execute(() -> {
            try {
                HttpPost post = new HttpPost(url);
                if (params != null) {
                    post.setEntity(params.getEntity());
                }
                HttpResponse response = httpClient.execute(post);
                int status = response.getStatusLine().getStatusCode();
                HttpEntity body = response.getEntity();
                if (status >= 300) {
                    final String reason = response.getStatusLine().getReasonPhrase();
                    EntityUtils.consumeQuietly(body);
                    fail(callBack, new HttpResponseException(status, reason), status, reason);
                    return;
                }
                final String text = body == null ? null : read(body, callBack);
                mainHandler.post(() -> deliver(callBack, text));
            } catch (IOException | RuntimeException e) {
                fail(callBack, e, 0, e.getMessage() != null ? e.getMessage() : e.toString());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(AjaxCallBack<T> callBack, String text) {
        callBack.onSuccess((T) text);
    }

    private void fail(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo, final String msg) {
        mainHandler.post(() -> callBack.onFailure(t, errorNo, msg));
    }

    /** Reads the answer as UTF-8 (or its declared charset), reporting progress while it comes. */
    private String read(HttpEntity entity, final AjaxCallBack<?> callBack) throws IOException {
        final long total = entity.getContentLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long last = 0;
        try (InputStream in = entity.getContent()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                long now = System.currentTimeMillis();
                if (callBack.isProgress() && now - last >= callBack.getRate()) {
                    last = now;
                    final long current = out.size();
                    mainHandler.post(() -> callBack.onLoading(total, current));
                }
            }
        }
        ContentType type = ContentType.get(entity);
        Charset charset = type != null && type.getCharset() != null ? type.getCharset() : StandardCharsets.UTF_8;
        return new String(out.toByteArray(), charset);
    }
}
