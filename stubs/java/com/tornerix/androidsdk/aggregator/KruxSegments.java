// Stand-in for the vendored com.tornerix.androidsdk analytics SDK (class missing from the app's copy),
// written for this app, with only the members the app calls.
package com.tornerix.androidsdk.aggregator;

public interface KruxSegments {
    void getSegments(String segments);
}
