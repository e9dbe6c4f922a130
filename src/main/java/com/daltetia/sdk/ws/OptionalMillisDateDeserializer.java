/*
 * Turns a JSON string into a Date by trying two UTC patterns in order and returning the first that
 * parses, or null if neither does.
 */
package com.daltetia.sdk.ws;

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
 * Date adapter registered after DateDeserializer, so it is the one Gson uses: it reads UTC ISO
 * dates with milliseconds (2016-03-05T14:07:09.123Z) and also without (2016-03-05T14:07:09Z).
 * A string that matches neither gives null.
 */
public class OptionalMillisDateDeserializer implements JsonDeserializer<Date> {

    private static final String[] FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"};

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String s = json.getAsString();
        for (String format : FORMATS) {
            // Builds a new SimpleDateFormat for each attempt, since the class is not thread-safe.
            SimpleDateFormat df = new SimpleDateFormat(format);
            // The Z in the patterns is a literal, so the zone has to be set here for the times to
            // be read as UTC.
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // parse(String) may stop before the end of the text, so trailing characters after
                // a match are not rejected.
                return df.parse(s);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }
}
