package com.miriria.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** 
 * 先要定义一个list，把页面inflate出来，加到list里。
 * 
 */
public class AutoScrollViewPagerAdapter extends PagerAdapter {

  private List<View> mListViews;



  public AutoScrollViewPagerAdapter(List<View> mListViews) {

    this.mListViews = mListViews;

  }



  /**
   * Removes the page's own view: the list may have been refilled since it was added.
   */
  @Override    

  public void destroyItem(ViewGroup container, int position, Object object)   {  

     container.removeView((View) object);

  }

  /**
   * A view no longer in the refilled list is dropped, so the new pages are shown.
   */
  @Override
  public int getItemPosition(Object object) {
     int position = mListViews.indexOf(object);
     return position >= 0 ? position : POSITION_NONE;
  }



  /**
   * Each page's view is its own key, which is why isViewFromObject compares by identity.
   */
  @Override    

  public Object instantiateItem(ViewGroup container, int position)   {            

     container.addView(mListViews.get(position));

     return mListViews.get(position);

  }



  @Override

  public int getCount()  {            

     return  mListViews.size();

  }



  @Override

  public boolean isViewFromObject(View view, Object object) {    

     return view==object;

  }

}
