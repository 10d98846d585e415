/*
 * Declares an empty list screen that uses only ListActivity's defaults.
 */
package es.meldatra.geogestion.yo;

import android.app.ListActivity;

public class WhatActivity  extends ListActivity {
}
