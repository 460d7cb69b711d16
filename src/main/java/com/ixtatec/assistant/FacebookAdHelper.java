package com.ixtatec.assistant;

/**
 * Made before each Facebook ad load. The Audience Network is an outside service that this build
 * does not carry, so there is nothing to set up.
 */
public class FacebookAdHelper {
}
