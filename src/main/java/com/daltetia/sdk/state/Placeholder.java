/*
 * Declares an empty class with no fields or methods.
 */
package com.daltetia.sdk.state;

public class Placeholder {
}
