/*
 * Names each server call; request wrappers store one so handlers can tell which call a response
 * belongs to, and several wrappers may share a value.
 */
package com.daltetia.sdk.ws;

/**
 * Enum of the API methods
 */
public enum ApiMethod {

    GET_WISTKI_LIST,
    GET_DEVICES_LIST,
    GET_MODELS_LIST,
    CREATE_DALTETIA_OWNERSHIP,
    UPDATE_DALTETIA_INFO,
    UPDATE_USER_INFO,
    GET_MESSAGES_LIST,
    GET_THREADS_LIST,
    RESET_PASSWORD,
    CREATE_ACCOUNT,
    LOGIN,
    LOGOUT,
    RELOAD_DALTETIA_INFO,
    SAVE_POSITIONS,
    SHARE_DALTETIA,
    UNSHARE_DALTETIA,
    DECLARE_DALTETIA_FOUND,
    NEW_MESSAGE,
    REFRESH_TOKEN,
    TRANSFER_OWNER;

}
