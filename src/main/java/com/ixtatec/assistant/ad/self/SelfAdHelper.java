package com.ixtatec.assistant.ad.self;

/**
 * Made before each self-ad load; the app's own ads need nothing set up first.
 */
public class SelfAdHelper {
}
