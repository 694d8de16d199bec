/*
 * Turns an ad request into a screen: showAd picks a handler by type, and the medium type starts
 * NativeAppPromotionActivity with the promotion object packed into the intent extras. One shared
 * instance is kept, built from the context passed to the first getInstance call.
 */
package com.miriria.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.inputmethod.latin.kkuirearch.NativeAppPromotionActivity;
import com.miriria.promotion.entity.NativeAppPromotion;

public class AdPopupManager {
    public static final int BANNER_AD = 0;
    public static final int MEDIUM_AD = 1;
    
    private Context mContext;
    private static AdPopupManager mManager;
    
    public AdPopupManager(Context mContext){
        this.mContext = mContext;
    }
    
    /**
     * Only the first caller's context is stored; later calls return the same instance and ignore
     * their argument.
     */
    public static AdPopupManager getInstance(Context mContext){
        if (mManager == null){
            synchronized (AdPopupManager.class) {
                if(mManager == null){
                    mManager = new AdPopupManager(mContext);
                } 
            }
        }
        return mManager;
    }
    
    public void showAd(int adType,NativeAppPromotion adInfo){
        // A type other than the two constants does nothing.
        switch(adType){
        case BANNER_AD:
            showBannerAd(adInfo);
            break;
        case MEDIUM_AD:
            showMediumAd(adInfo);
        }
    }
    
    private void showBannerAd(NativeAppPromotion adInfo){
    }
    
  //显示medium类型的广告，启动NativeAppPromotionActivity
    private void showMediumAd(NativeAppPromotion adInfo){
        Intent intent = new Intent(mContext,NativeAppPromotionActivity.class);
        // mContext need not be an Activity, and starting an activity from another kind of context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        //在Activity之间传递NativeAppPromotion对象，需要实现Parcelable接口
        bundle.putParcelable("native_app_info", adInfo);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
