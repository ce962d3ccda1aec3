/*
 * Unlike the real class, this one has no keyword or test-device settings.
 */
package com.google.ads;

/**
 * Stand-in for the old ad SDK's AdRequest, which no registry serves: it carries nothing.
 */
public class AdRequest {
	public AdRequest(){
	}
}
