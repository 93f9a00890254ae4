/*
 * Callback interface that receives an event id with its string parameters.
 */
package com.fensatec.notifier;

import java.util.HashMap;

public interface FNEventListener {
    void onEvent(String event_id, HashMap<String, String> params);
}
