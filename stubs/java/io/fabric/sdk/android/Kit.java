// Stand-in for the Fabric SDK: a kit that Fabric starts (no crash reporting host here).
package io.fabric.sdk.android;

public abstract class Kit {
}
