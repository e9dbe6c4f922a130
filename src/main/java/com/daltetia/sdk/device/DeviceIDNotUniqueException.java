package com.daltetia.sdk.device;

/**
 * Occurs when various devices have the same device ID,
 * i.e. when the device reports the emulator ID.
 */
public final class DeviceIDNotUniqueException extends DeviceIDException
{
    /**
     * The message is fixed, so callers pass no argument.
     */
    public DeviceIDNotUniqueException()
    {
        super("The device suffers from the Android ID bug - its ID is the emulator ID : 9774d56d682e549c");
    }
}
