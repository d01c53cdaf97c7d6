/*
 * Carries no data; posting it alone signals that PluginManager has rebuilt its package plugin
 * list.
 */
package com.bradaza.securekeyboard.plugins;

public class PluginReloadEvent {
}
