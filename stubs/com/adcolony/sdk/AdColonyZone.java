/* Stand-in for the AdColony SDK (not served on a registry): just what the adapter calls. */
package com.adcolony.sdk;

public class AdColonyZone {
}
