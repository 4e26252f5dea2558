/*
 * Stand-in for the Answers analytics kit of Crashlytics (not served): it records nothing.
 */
package com.crashlytics.android.answers;

/**
 * Empty, while the real Answers records analytics events.
 */
public class Answers {
}
