/*
 * Empty product type passed to SsjjFNAdapter.pay; it carries no fields.
 */
package com.lanvelor.fnsdk.core.entity;

public class SsjjFNProduct {
}
