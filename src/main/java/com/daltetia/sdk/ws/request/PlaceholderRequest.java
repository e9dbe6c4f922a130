/*
 * Empty class with no fields or methods and no ApiRequest parent.
 */
package com.daltetia.sdk.ws.request;

public class PlaceholderRequest {
}
