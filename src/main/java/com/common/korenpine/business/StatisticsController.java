/*
 * Reports a Statistics object to the login-log path. The object is turned into a single JSON
 * string with Gson and sent as one field, with the caller's tag.
 */
package com.common.korenpine.business;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.model.Statistics;
import com.google.gson.Gson;

/**
 * 统计模块
 */
public class StatisticsController extends BaseController {
    
    public StatisticsController(KorenpineApplication context, HSRequest.OnResponseListener listener) {
        super(context, listener);
    }

    public void sendOverAllStatistics(Statistics statistics, int responseTag) {
        HSRequest req = HSRequest.newInstance("/login/loginLog", responseTag);
        Gson gson = new Gson();
        // Gson serializes the whole object, so every serializable field of Statistics becomes part
        // of the statistics string.
        req.addParam("statistics", gson.toJson(statistics));
        this.send(req);
    }
}
