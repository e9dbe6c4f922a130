package com.daltetia.sdk.device;

/**
 * Occurs when for any reason the device id cannot be obtained
 */
public class DeviceIDException extends Exception
{
    public DeviceIDException(String detailMessage)
    {
        super(detailMessage);
    }

    /**
     * Default message, used when no more specific cause is given.
     */
    public DeviceIDException()
    {
        super("Could not retrieve a device ID");
    }
}
