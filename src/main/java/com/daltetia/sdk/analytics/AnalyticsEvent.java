/*
 * Collects string key-value parameters for one analytics event and hands them to either backend:
 * the raw map for Flurry, or copied into an Answers CustomEvent by fillEvent.
 */
package com.daltetia.sdk.analytics;

import com.crashlytics.android.answers.CustomEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsEvent
{
    private final HashMap<String, String> params = new HashMap<>();

    public AnalyticsEvent() {}

    public AnalyticsEvent(String key, String value)
    {
        params.put(key, value);
    }

    public AnalyticsEvent(String key, Number value)
    {
        // Numbers become text first, e.g. 7 gives "7" and 3.5 gives "3.5".
        this(key, value + "");
    }

    /**
     * A repeated key replaces the earlier value; returns this so calls can be chained.
     */
    public AnalyticsEvent put (String key, String value)
    {
        params.put(key, value);
        return this;
    }

    public HashMap<String,String> getParams()
    {
        return params;
    }

    public CustomEvent fillEvent(CustomEvent event)
    {
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, String> param = it.next();
            try {
                // Values that parse as int go out as numeric attributes ("42" becomes 42);
                // anything else, such as "3.5" or "abc", falls back to a string attribute.
                Integer value = Integer.parseInt(param.getValue());
                event.putCustomAttribute(param.getKey(), value);
            } catch (NumberFormatException e) {
                event.putCustomAttribute(param.getKey(), param.getValue());
            }
        }
        return event;
    }
}
