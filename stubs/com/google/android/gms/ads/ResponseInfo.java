/* Stand-in for Google Mobile Ads' ResponseInfo (com.google.android.gms.ads): which adapter filled a loaded ad. */
package com.google.android.gms.ads;

public final class ResponseInfo {
    /**
     * The id shows only in toString here; the real class exposes getResponseId and lists all
     * adapter responses.
     */
    private final String responseId;
    private final String mediationAdapterClassName;
    private final AdapterResponseInfo loadedAdapterResponseInfo;

    ResponseInfo(String responseId, String mediationAdapterClassName, AdapterResponseInfo loadedAdapterResponseInfo) {
        this.responseId = responseId;
        this.mediationAdapterClassName = mediationAdapterClassName;
        this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }

    @Override
    public String toString() {
        return "{\"Response ID\":\"" + responseId + "\",\"Mediation Adapter Class Name\":\""
                + mediationAdapterClassName + "\",\"Loaded Adapter Response\":" + loadedAdapterResponseInfo + "}";
    }
}
