/*
 * Gson deserializer that turns a JSON string into a Date in a fixed UTC timestamp format, logging
 * parse failures and returning null for them.
 */
package com.daltetia.sdk.ws;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Used to parse date with json deserializer
 */
public class DateDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseDate(json, typeOfT, context);
    }

    public Date parseDate(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        String s = json.getAsString();
        // A new formatter per call means no SimpleDateFormat instance is shared between threads;
        // the pattern needs milliseconds, so a value without them fails to parse.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The quoted 'Z' is only matched as text, so the zone must be set to UTC here or the
        // parsed time would be read in local time.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;

        // On failure the exception is logged and printed, and date stays null, so callers get null
        // instead of a thrown JsonParseException.
        try {
            date = df.parse(s);
        } catch (ParseException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return date;
    }

}
