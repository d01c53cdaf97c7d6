package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's kit type (Fabric is not on any registry reachable here): what
 * Fabric.with takes.
 */
public abstract class Kit {
}
