/*
 * Listener type with no methods, taken by SsjjFNAdapter.init.
 */
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNInitListener {
}
