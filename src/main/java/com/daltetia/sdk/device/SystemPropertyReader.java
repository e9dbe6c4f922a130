package com.daltetia.sdk.device;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties class
 */
class SystemPropertyReader
{
    /**
     * Returns defaultValue when the class or method cannot be reached; such failures are logged to
     * Crashlytics, not thrown. IllegalArgumentException is the only exception passed on to the
     * caller.
     */
    public static String getSystemProperty(Context context, String propName, String defaultValue) throws IllegalArgumentException {
        String value = defaultValue;

        try {
            // Load the hidden class with the class loader of the given Context
            ClassLoader cl = context.getClassLoader();
            Class<?> cls = cl.loadClass("android.os.SystemProperties");

            // Arguments: property name and default value
            String[] args = new String[]
                    { propName, defaultValue  };

            // Static getter taking two strings and returning a string
            Class<?>[] parameterTypes = new Class<?>[]
                    { String.class, String.class };

            // get is static, so the Class object passed to invoke below is only an ignored
            // receiver.
            Method getMethod =
                    cls.getMethod("get", parameterTypes);

            // Equivalent to:
            // android.os.SystemProperties.get(propName, defaultValue);
            value = (String) getMethod.invoke(cls, args);

        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return value;
    }

}
