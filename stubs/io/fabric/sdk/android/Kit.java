// Stand-in for Fabric's io.fabric.sdk.android.Kit (not served by any registry): the base type of
// what Fabric.with starts.
package io.fabric.sdk.android;

/**
 * Declares no abstract methods, unlike Fabric's Kit.
 */
public abstract class Kit {
}
