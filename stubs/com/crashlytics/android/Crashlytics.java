package com.crashlytics.android;

/**
 * Stand-in for the crash reporting kit that App hands to Fabric.
 */
public class Crashlytics {
}
