/*
 * Declares an empty TrackedActivity subclass whose behaviour all comes from its parent.
 */
package com.ralmeto.adoosapp.activities;

public class PostedWithinSelectActivity extends TrackedActivity {

}
