/*
 * Mutable description of one server call, passed around as is: the context, the parameter map and
 * the BaseParser applied to the answer, plus the url, the HTTP method and the progress-dialog
 * flag. ReadService builds its report, advert and chapter update requests this way.
 */
package com.caldelor.android.utils;

import android.content.Context;

import com.caldelor.android.config.AppConfig;
import com.caldelor.read.market.parser.BaseParser;

import java.util.Map;

/**
 * One server request: the parameters, the parser of the answer and how it is shown.
 * url starts at the server address; callers may append "&a=...".
 */
public class MarketRequest {
    public Context context;
    public Map params;
    public BaseParser parser;
    public String url = AppConfig.serverUrl;
    /** Served from cache when possible; the requests are always fetched. */
    public boolean cacheEnabled;
    /** Whether fetchData shows the activity's progress dialog while it runs. */
    public boolean showProgress = true;
    /**
     * setMethod stores whatever string it is given without checking it.
     */
    private String method = "get";

    public MarketRequest(Context context, Map params, BaseParser parser) {
        this.context = context;
        this.params = params;
        this.parser = parser;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
