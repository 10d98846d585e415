package es.meldatra.geogestion.routes

/**
 * Log tag string, private to this file.
 */
private const val TAG = "RoutesActivity"
