/*
 * Shows and removes a single full-screen floating window holding a FloatWindowContainer, kept in
 * static fields shared by all callers. createWindowsContainer builds the view and its layout
 * parameters only when no window exists, adds it through the cached WindowManager, then hands it
 * the data. removeWindowsContainer takes it off screen and clears both fields, so the next create
 * rebuilds them from the current screen size. The show and hide methods forward to the container
 * when one exists.
 */
package com.miriria.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FloatWindowManager {

  
  // 用于控制在屏幕上添加或移除WindowsContainer的接口
  private static WindowManager mWindowManager;
  // WindowsContainer的布局参数
  private static WindowManager.LayoutParams mWindowsContainerParams;
  // 悬浮窗的View控件
  private static FloatWindowContainer mWindowsContainer;

  
  /**
   * 创建悬浮窗。只允许存在一个窗口
   * 
   * @param context
   *          上下文
   */
  public static void createWindowsContainer(Context context,Object data, int viewid) {
    final WindowManager windowManager = getWindowManager(context);
    int screenWidth = windowManager.getDefaultDisplay().getWidth();
    int screenHeight = windowManager.getDefaultDisplay().getHeight();

    // A call while a window already exists is ignored, including its data and viewid.
    if (mWindowsContainer == null) {
      mWindowsContainer = new FloatWindowContainer(context,viewid);
      if (mWindowsContainerParams == null) {
        mWindowsContainerParams = new LayoutParams();
        mWindowsContainerParams.alpha = 1f;
        mWindowsContainerParams.type = LayoutParams.TYPE_PHONE;
        mWindowsContainerParams.format = PixelFormat.RGBA_8888;
        // Touches outside the window go to the windows behind it, and the window never takes key
        // focus, so whatever is underneath keeps its input.
        mWindowsContainerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
            | LayoutParams.FLAG_NOT_FOCUSABLE;

        mWindowsContainerParams.gravity = Gravity.CENTER;
        // Sized to the screen as measured now: a 1080x1920 display gives a 1080x1920 window,
        // centered at offset 0,0.
        mWindowsContainerParams.width = screenWidth;
        mWindowsContainerParams.height = screenHeight;
        mWindowsContainerParams.x = 0;
        mWindowsContainerParams.y = 0;
      }
      mWindowsContainer.setParams(mWindowsContainerParams);
      windowManager.addView(mWindowsContainer, mWindowsContainerParams);
      // The data is handed over only after addView has attached the view to the window.
      mWindowsContainer.initialView(data);
    }
  }

  /**
   * 将悬浮窗移除。
   * 
   * @param context
   *          上下文
   */
  public static void removeWindowsContainer(Context context) {
    if (mWindowsContainer != null) {
      WindowManager windowManager = getWindowManager(context);
      windowManager.removeView(mWindowsContainer);
      mWindowsContainerParams = null;
      mWindowsContainer = null;
    }
  }
  /**
   * 判断浮窗是否在显示
   */
  public static boolean isWindowShowing() {
    return mWindowsContainer != null && mWindowsContainer.getShown();
  }
  
  public static void setWindowsHide(boolean hide){
    if(mWindowsContainer != null){
      mWindowsContainer.setFullscreenHide(hide);
    }
  }

  /**
   * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
   * 
   * @param context
   *          上下文
   * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
   */
  private static WindowManager getWindowManager(Context context) {
    if (mWindowManager == null) {
      mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
    return mWindowManager;
  }

}
