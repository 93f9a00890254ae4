/*
 * Forwards payment events from the SDK to a single listener set by the game, converting order
 * details into a flat string map. The instance is a lazily created singleton held in a nested
 * holder class. setEventListener must run before onFayEvent, because events raised while no
 * listener is set are logged and dropped, not queued.
 */
package com.fensatec.event;

import com.fensatec.common.log.FNLog;
import com.fensatec.notifier.FNEventListener;
import com.fensatec.purchase.FNOrderInfo;

import java.util.HashMap;

/**
 * 事件管理，并传递事件给游戏层.
 */
public class EventManager {
    private static final String TAG = "EventManager";

    /**
     * Only one listener is kept; a later setEventListener call replaces the earlier one, and
     * passing null turns event delivery off.
     */
    private FNEventListener mEventListener;

    public static EventManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final EventManager INSTANCE = new EventManager();
    }

    private EventManager(){

    }

    public void setEventListener(FNEventListener eventListener) {
        FNLog.v(TAG, "setEventListener >> eventListener:" + eventListener);
        this.mEventListener = eventListener;
    }

    /**
     * 通知游戏层支付相关事件.
     * @param eventName 事件名
     * @param pType     类型
     * @param orderInfo 订单信息
     */
    public void onFayEvent(String eventName, int pType, FNOrderInfo orderInfo){
        FNLog.v(TAG, "onFayEvent >> " + "eventName:" + eventName + " pType:" + pType + " orderInfo:" + orderInfo);
        if (mEventListener == null) {
            return;
        }
        // Every value in the map is a string. p_type is always present, and the order fields are
        // added only when orderInfo is non-null, so a call with pType 2 and no order sends just
        // {p_type="2"}.
        final HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put(KEY.P_TYPE, String.valueOf(pType));
        if (orderInfo != null) {
            eventMap.put(KEY.PID, orderInfo.Pid);
            eventMap.put(KEY.STORE_PID, orderInfo.StorePid);
            eventMap.put(KEY.PRODUCT_NAME, orderInfo.Title);
            eventMap.put(KEY.PRODUCT_DESC, orderInfo.Desc);
            eventMap.put(KEY.AMOUNT, String.valueOf(orderInfo.Amount));
            eventMap.put(KEY.PARAMS, orderInfo.Params);
        }
        mEventListener.onEvent(eventName, eventMap);
    }

    /**
     * 事件参数的键名.
     */
    public interface KEY {
        String                  P_TYPE          = "p_type";
        String                  PID             = "pid";
        String                  STORE_PID       = "store_pid";
        String                  PRODUCT_NAME    = "product_name";
        String                  PRODUCT_DESC    = "product_desc";
        String                  AMOUNT          = "amount";
        String                  PARAMS          = "params";
    }
}
