package com.common.korenpine.util.offline;

import net.tsz.afinal.http.AjaxParams;

import java.util.HashMap;

/**
 * Request params whose answer is kept for offline use: HttpManager stores each answer under a
 * key made from the url and these params, and gives it back when the request fails.
 */
public class OfflineAjaxParams extends AjaxParams {

    /** The string params, as a new map. */
    public HashMap<String, String> toMap() {
        return new HashMap<String, String>(urlParams);
    }
}
