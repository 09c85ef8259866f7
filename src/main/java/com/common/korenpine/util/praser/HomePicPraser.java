package com.common.korenpine.util.praser;

import com.common.korenpine.model.ActionImageModel;
import com.common.korenpine.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the home banner list. The url answers JSON: an array of {imageUrl, actionType,
 * actionValue}, or an object holding that array under "data".
 */
public class HomePicPraser {
    private static HomePicPraser instance;

    public static synchronized HomePicPraser getInstance() {
        if (instance == null) {
            instance = new HomePicPraser();
        }
        return instance;
    }

    /**
     * Fetches and parses the list; blocks, so call it off the main thread. Gives an empty list when
     * the url can't be read or parsed.
     */
    public List<ActionImageModel> prase(String url) {
        List<ActionImageModel> list = new ArrayList<ActionImageModel>();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            conn.disconnect();
            String text = out.toString("UTF-8").trim();
            JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("data");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ActionImageModel model = new ActionImageModel();
                model.setImageUrl(item.optString("imageUrl"));
                model.setActionType(item.optInt("actionType", ActionImageModel.ACTION_NULL));
                model.setActionValue(item.optString("actionValue"));
                list.add(model);
            }
        } catch (Exception e) {
            LogUtils.e("HomePicPraser--" + url, e);
        }
        return list;
    }
}
