/*
 * Plain holder that GLAds.trackEvent reads field by field to build its query string.
 */
package com.solsatra.glads;

/**
 * One ads tracking event: a source, b event, c sub event, d creative, e campaign, f location,
 * g seconds shown, h ad type, i reserved.
 */
class TrackingEvent
{
	int a, b, c, d, e, f, g;
	String h, i;
}
