/*
 * Unlike the real class, this one has no constructor taking an ad size and ad unit id.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the old ad SDK's banner view, which no registry serves: layout inflation creates
 * it as a plain empty view, and loadAd fetches and shows nothing.
 */
public class AdView extends View {
	public AdView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void loadAd(AdRequest request){
	}
}
