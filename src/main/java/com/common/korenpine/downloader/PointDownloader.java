/*
 * Downloads one fixed-size slice of a remote file on its own thread and writes it into the shared
 * save file at that slice's offset. run() sends an HTTP Range request that starts past the bytes
 * already held. It copies the body into a RandomAccessFile in chunks of up to 8 KB, and after each
 * chunk reports the new slice position and the chunk size to the SingleDownloader. The loop ends
 * when the slice is full, the stream ends, the downloader is force-stopped or the model status is
 * no longer 1. The owner reads isFinished() and getDownloadedLength() from another thread, which
 * is why both fields are volatile.
 */
package com.common.korenpine.downloader;

import com.common.korenpine.util.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 点下载线程：用HTTP Range请求下载文件中属于本线程的一块（第threadId块，长度block），
 * 从已下载的位置继续写入RandomAccessFile，每写入一段就通知SingleDownloader累加总进度并记录断点，
 * 暂停后可从记录的位置续传
 */
public class PointDownloader extends Thread {

    private final static String TAG = PointDownloader.class.getSimpleName();

    private SingleDownloader downloader;
    private Model model;
    private File saveFile;// 保存的文件
    private int block;// 每块的长度
    private int threadId;// 线程id，从1开始
    /**
     * 本块已下载的长度，-1表示下载失败（SingleDownloader据此重启本线程）
     */
    private volatile int downloadedLength;
    private volatile boolean finished = false;

    public PointDownloader(SingleDownloader downloader, Model model, File saveFile, int block, int downloadedLength,
            int threadId) {
        this.downloader = downloader;
        this.model = model;
        this.saveFile = saveFile;
        this.block = block;
        this.downloadedLength = downloadedLength;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        // A slice completed in an earlier run needs no request, so it is marked finished at once
        // and the owner can count it.
        if (downloadedLength >= block) {
            finished = true;
            return;
        }
        HttpURLConnection http = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            // 本块的起止位置，包含endPos；最后一块超出文件长度的部分由服务器截断
            int startPos = block * (threadId - 1) + downloadedLength;
            // Worked example: block 1000, threadId 3 and 200 bytes already held give startPos 2200
            // and endPos 2999, so 800 bytes are requested.
            int endPos = block * threadId - 1;
            http = (HttpURLConnection) new URL(model.getUrl()).openConnection();
            http.setConnectTimeout(5000);
            http.setReadTimeout(10000);
            http.setRequestMethod("GET");
            http.setRequestProperty("Accept-Language", "zh-CN");
            http.setRequestProperty("Referer", model.getUrl());
            http.setRequestProperty("Charset", "UTF-8");
            http.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
            http.setRequestProperty("Connection", "Keep-Alive");
            int code = http.getResponseCode();
            // 206为部分内容；200表示服务器忽略了Range，只有从文件开头下载时才能使用
            if (code != HttpURLConnection.HTTP_PARTIAL && !(code == HttpURLConnection.HTTP_OK && startPos == 0)) {
                // Throwing sends control to the catch, which marks the slice as failed with -1.
                throw new RuntimeException("server response error " + code);
            }
            in = http.getInputStream();
            // Mode "rwd" writes the file content to the device synchronously on every write, so
            // the bytes on disk keep pace with the breakpoint passed to update().
            out = new RandomAccessFile(saveFile, "rwd");
            // Several slice threads open the same file, and each one writes only inside its own
            // range because of this seek.
            out.seek(startPos);
            byte[] buffer = new byte[8192];
            // Reads are capped by remaining, so the loop never writes past endPos even when a 200
            // reply sends the whole file from offset 0.
            int remaining = endPos - startPos + 1;
            int offset;
            // The force-stop and status checks run before each read, so a pause is noticed between
            // chunks, while a read already blocking can still hold the thread up to the 10 s read
            // timeout.
            while (remaining > 0 && !downloader.isForceStop() && model.getStatus() == 1
                    && (offset = in.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
                out.write(buffer, 0, offset);
                remaining -= offset;
                downloadedLength += offset;
                // 记录断点并累加总进度
                downloader.update(threadId, downloadedLength);
                downloader.append(offset);
            }
            // 读到本块末尾或文件末尾才算完成；暂停或停止时不算完成
            finished = remaining <= 0 || (!downloader.isForceStop() && model.getStatus() == 1);
            LogUtils.d(TAG + "Thread " + threadId + " finished:" + finished + " downloaded:" + downloadedLength);
        } catch (Exception e) {
            LogUtils.e(TAG + "Thread " + threadId + ":" + e);
            // finished stays false on this path, so the owner sees a failed slice that is also not
            // complete.
            downloadedLength = -1;
        } finally {
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // disconnect sits outside the inner try, so it runs even when closing a stream throws.
            if (http != null)
                http.disconnect();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * @return 本块已下载的长度，-1表示下载失败
     */
    public int getDownloadedLength() {
        return downloadedLength;
    }
}
