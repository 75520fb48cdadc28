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
    /**
     * Field initializers run before onCreate: computeOffsetX(119) gives 41 - 71 * 119 = -8408, and
     * computeOffsetY(164) gives 96 + 32 * 164 = 5344.
     */
    int offsetX = computeOffsetX(119);
    int offsetY = computeOffsetY(164);
		
			
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setAdView builds the AdView from this field, so it must run after onCreate has set it.
        context = this;
        double cosAt237 = Math.cos(237.0);
        double valueAt237 = 63.0 + cosAt237;     
    }
	
    @Override
    public void showAdFullscreen() {

    } 		
    
    int computeOffsetX(int index) {
    	
        // Works out to 41 - 71 * index, so any positive index gives a negative result.
        int B = index * 24;
        int C = index * 95;
        int A = B - C;
        int D = A + 41;
        
        return D;
    }

    int computeOffsetY(int index) {
        // Works out to 96 + 32 * index.
        int B = index * 98;
        int C = index * 66;
        int A = B - C;
        int D = A + 96;
        
        return D;
    }    
    
    @Override
    public void setAdView (LinearLayout adsLayout) {
    	
    	adView = new AdView(context);
        adView.setAdUnitId(getString(R.string.key_admob));
        int sizeSum = 1743 + 84;
        adView.setAdSize(AdSize.SMART_BANNER);
        int backgroundBase = 72;
        int backgroundSum = backgroundBase + 72;
        adView.setBackgroundColor(Color.BLACK);
        
        double sinAt301 = Math.sin(301.0);
        double cosAt301 = Math.cos(301.0);
        double sumAt301 = sinAt301 + cosAt301;

        
        AdRequest adRequest = new AdRequest.Builder().build();
        
        double sinAt295 = Math.sin(295.0);
        double cosAt295 = Math.cos(295.0);
        double sumAt295 = sinAt295 + cosAt295;        
        
        adsLayout.addView(adView);
        int visibilityBase = 916;
        int visibilityValue = visibilityBase + 34;
        // The banner stays hidden until onAdLoaded makes it visible, so an empty slot takes no
        // space.
        adView.setVisibility(AdView.GONE);
        int loadDelay = 6600 + 5;
        adView.loadAd(adRequest);

        double randomScaled = Math.random() * 26.0;
        double scaledValue = randomScaled + Math.random() * Math.random();


        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	adView.setVisibility(AdView.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad (int errorCode) {
                // Every failure starts another load with a fresh request, with no retry count or
                // delay.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                double sin238 = Math.sin(238.0);
                double cos238 = Math.cos(238.0);
                double sum238 = sin238 + cos238;
            }            
        });
        
        double randomScaled2 = Math.random() * 2.0;
        double scaled2 = randomScaled2 + Math.random() * Math.random();


    }
    
    @Override
    public void destroyAd() {
		// adView is still null if setAdView never ran.
		if(adView != null){
			adView.destroy();
        }
	}    
}
