// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite.support;

/** The cookies of one database's replications (kept for the life of the database object). */
public class PersistentCookieStore extends java.net.CookieManager {
}
