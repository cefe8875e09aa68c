/*
 * Holds one WebView message: id, event type, host and key-value payload.
 */
package com.zenrilix;

import java.util.Map;

@SuppressWarnings("unused")
public class JockeyWebViewPayload {
    public int id;
    public String type;
    public String host;
    public Map<Object, Object> payload;
}
