package com.daltetia.sdk.ws.request;

/**
 * Posted when a conversation changed locally (a message was added to it before it is sent), so
 * open screens reload it.
 */
public class MessageThreadUpdateRequest {
}
