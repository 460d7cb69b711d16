/*
 * Stand-in for the Facebook SDK's photo-to-JSON step, under its shipped obfuscated name `d` (not
 * rebuilt: Facebook share is an outside service).
 */
package com.facebook.share.internal;

import com.facebook.share.model.SharePhoto;

import org.json.JSONObject;

/**
 * Turns a photo of an Open Graph share into JSON.
 */
public interface d {

    JSONObject a(SharePhoto photo);
}
