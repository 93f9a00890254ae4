/*
 * Collects device ids at startup and stores them through FNDeviceIdCache. initDeviceId reads the
 * DRM id, Guid and Android id synchronously. Then, depending on ConfigHelp.isOverseasEnv, it asks
 * the registered asynchronous IDeviceIdHandler instances for AdjustId and GpsAdid, or for OAID. A
 * counter of pending handlers decides when the caller's callback fires. Handlers must be
 * registered through registerDeviceHandler before initDeviceId, since a type with no handler is
 * skipped.
 */
package com.fensatec.util.device_id;

import android.text.TextUtils;

import com.fensatec.FNApplication;
import com.fensatec.FNContext;
import com.fensatec.callback.IFNCompleteCallback;
import com.fensatec.common.log.FNLog;
import com.fensatec.conf.ConfigHelp;
import com.fensatec.util.FNUtils;
import com.fensatec.util.device_id.drm.DrmDeviceId;
import com.fensatec.util.device_id.guid.GuidHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FNDeviceIdManager {
    private static final String Tag = FNDeviceIdManager.class.getSimpleName();

    private FNDeviceIdManager() {
    }

    private static class SingletonHolder {
        private final static FNDeviceIdManager INSTANCE = new FNDeviceIdManager();
    }

    public static FNDeviceIdManager getInstance() {
        return FNDeviceIdManager.SingletonHolder.INSTANCE;
    }

    public static final String DRMID = "DRMID";
    public static final String Guid = "Guid";
    public static final String AndroidId = "AndroidId";
    public static final String AdjustId = "AdjustId";
    public static final String GpsAdid = "GpsAdid";
    public static final String VAID = "VAID";
    public static final String AAID = "AAID";
    public static final String OAID = "OAID";

    /**
     * Static and shared by every caller; registering the same key again replaces the earlier
     * handler.
     */
    private final static Map<String, IDeviceIdHandler> mDeviceHandlerMap = new HashMap<>();

    /**
     * Number of started handler requests flagged to hold back the init callback that have not yet
     * completed.
     */
    private int mDeviceIdInitCount = 0;
    private IFNCompleteCallback mDeviceIdInitCallback;

    public void addDeviceId(String deviceIdKey, String deviceId) {
        FNDeviceIdCache.getInstance().addDeviceId(deviceIdKey, deviceId);
    }

    public String getDeviceId(String deviceIdKey) {
        return FNDeviceIdCache.getInstance().getDeviceId(deviceIdKey);
    }

    /**
     * The callback is only ever invoked from a handler's completion, so an initialization in which
     * no handler is registered never reaches it.
     */
    public void initDeviceId(IFNCompleteCallback callback) {
        FNLog.d(Tag, "initDeviceId");
        mDeviceIdInitCallback = callback;

        List<String> deviceIdTypeList = new ArrayList<>();
        deviceIdTypeList.add(DRMID);
        deviceIdTypeList.add(Guid);
        deviceIdTypeList.add(AndroidId);
        if (ConfigHelp.isOverseasEnv()){
            deviceIdTypeList.add(AdjustId);
            deviceIdTypeList.add(GpsAdid);
        }else {
            deviceIdTypeList.add(OAID);
        }
        for (int i = 0; i < deviceIdTypeList.size(); i++) {
            switch (deviceIdTypeList.get(i)) {
                case DRMID:
                    getDrmId();
                    break;
                case Guid:
                    getGuid();
                    break;
                case AndroidId:
                    getAndroidId();
                    break;
                case AdjustId:
                    // AdjustId is fetched without holding back the init callback
                    getDeviceId(AdjustId, false);
                    break;
                case GpsAdid:
                case OAID:
                    getDeviceId(deviceIdTypeList.get(i), true);
                    break;
            }

        }
    }

    /**
     * Fires the callback once no held-back request is pending. Only held-back handlers' completions
     * call this, so a later AdjustId completion does not run the callback again.
     */
    private void Done() {
        FNLog.d(Tag, "Done >> mDeviceIdInitCount = " + mDeviceIdInitCount);
        if (mDeviceIdInitCount > 0) {
            return;
        }
        if (mDeviceIdInitCallback != null) {
            mDeviceIdInitCallback.Done();
        }
    }

    /**
     * The count is raised before the handler is called so that a completion delivered
     * synchronously, inside getDeviceId, decrements it back to zero rather than to -1 with an
     * early callback.
     */
    private void getDeviceId(final String deviceType, final boolean holdsInitCallback) {
        IDeviceIdHandler handler = mDeviceHandlerMap.get(deviceType);
        if (handler == null) return;

        if (holdsInitCallback) {
            mDeviceIdInitCount++;
        }
        handler.getDeviceId(new IFNCompleteCallback() {
            @Override
            public void Done() {
                FNLog.d(Tag, "getDevice(" + deviceType + ") Done");
                if (holdsInitCallback) {
                    mDeviceIdInitCount--;
                    FNDeviceIdManager.this.Done();
                }
            }
        });
    }

    private void getDrmId() {
        String id = DrmDeviceId.getDrmId();
        // Empty ids are not stored, so any value cached earlier for the type stays in place.
        if(!TextUtils.isEmpty(id)){
            addDeviceId(DRMID, id);
        }
    }

    private void getGuid() {
        String id = GuidHelper.getGuid(FNApplication.getAppContext());
        if(!TextUtils.isEmpty(id)){
            addDeviceId(Guid, id);
        }
    }

    private void getAndroidId() {
        String id = FNUtils.getAndroidId(FNApplication.getAppContext());
        // FNContext.ANDROIDID is assigned even when the id is empty, while the cache only receives
        // non-empty ids.
        FNContext.ANDROIDID = id;
        if(!TextUtils.isEmpty(id)){
            addDeviceId(AndroidId, id);
        }
    }

    public static void registerDeviceHandler(String deviceIdKey, IDeviceIdHandler deviceIdHandler) {
        mDeviceHandlerMap.put(deviceIdKey, deviceIdHandler);
    }
}
