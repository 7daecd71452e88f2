// Stand-in for Google Play Games' com.google.android.gms.games.EventsClient (nothing is called on it).
package com.google.android.gms.games;

public class EventsClient {
}
