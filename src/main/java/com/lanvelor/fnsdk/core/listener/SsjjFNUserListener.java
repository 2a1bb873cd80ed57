/*
 * Listener type with no methods, taken by setUserListener.
 */
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNUserListener {
}
