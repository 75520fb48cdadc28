/*
 * Shows an AdMob smart banner in a layout the caller supplies, keeping it hidden until an ad loads
 * and requesting a new ad whenever loading fails. The view is kept in a field so destroyAd can
 * release it; showAdFullscreen does nothing.
 */
package com.ixvarix.draw;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;

import biz.talrolor.core.BaseAdActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class  BannerActivity extends BaseAdActivity {
	AdView adView;
    LinearLayout view;
    Context context;
		
			
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setAdView builds the AdView from this field, so it must run after onCreate or the view
        // is built with a null context.
        context = this;
    }
	
    @Override
    public void showAdFullscreen() {

    } 		
    
    @Override
    public void setAdView (LinearLayout adsLayout) {
    	
    	adView = new AdView(context);
        adView.setAdUnitId(getString(R.string.key_admob));
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setBackgroundColor(Color.BLACK);
        
        
        AdRequest adRequest = new AdRequest.Builder().build();
        
        adsLayout.addView(adView);
        // Hidden until onAdLoaded shows it, so no empty black strip appears.
        adView.setVisibility(AdView.GONE);
        adView.loadAd(adRequest);


        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	adView.setVisibility(AdView.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad (int errorCode) {
                // Each failure builds and loads a fresh request, so the banner stays hidden until
                // one succeeds.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }            
        });
        

    }
    
    @Override
    public void destroyAd() {
		// Covers destroyAd running before setAdView ever created a view.
		if(adView != null){
			adView.destroy();
        }
	}    
}
