/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.selnolix.tvpay.module;

public class TvPayModule {
}
