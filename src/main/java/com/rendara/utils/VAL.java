package com.rendara.utils;

/**
 * Base holder of constant values; the app's own constants live in its subclass utils.EXVAL.
 */
public class VAL {
}
