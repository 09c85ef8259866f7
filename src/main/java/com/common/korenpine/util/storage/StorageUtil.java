package com.common.korenpine.util.storage;

import android.os.Environment;
import android.os.StatFs;

/**
 * Sizes of the device's internal and external storage, in bytes.
 */
public class StorageUtil {
    private static StorageUtil instance;

    public static synchronized StorageUtil getInstance() {
        if (instance == null) {
            instance = new StorageUtil();
        }
        return instance;
    }

    public boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public long getTotalExternalMemorySize() {
        return externalMemoryAvailable() ? new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes() : 0;
    }

    public long getAvailableExternalMemorySize() {
        return externalMemoryAvailable() ? new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() : 0;
    }
}
