/*
 * Shows a tab's pop-up menu just above the tab and centred on it. Each listed item sends its
 * clicks to one shared FragmentChangeListener, which is built from the activity, the
 * CacheFragmentTransaction and the popup window.
 */
package com.evrotia.app.gzrffc.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evrotia.app.gzrffc.R;

/**
 * 底部选项卡的弹出菜单
 */
public class PopupWinUtils {

    /**
     * 在选项卡anchor上方弹出layoutId菜单；ids中的条目点击后切换Fragment或打开界面，点击菜单外关闭
     */
    public static void showPageOptions(Activity activity, CacheFragmentTransaction transaction,
            int layoutId, int[] ids, View anchor) {
        View view = activity.getLayoutInflater().inflate(layoutId, null);
        // The last argument makes the window focusable, so it receives key events and the back key
        // closes it.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景时点击窗口外才会关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

        FragmentChangeListener listener = new FragmentChangeListener(activity, transaction,
                popupWindow);
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(listener);
        }

        // 水平居中于选项卡，底边贴着选项卡顶边
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Example: a 120 px wide tab at x 300 and a 200 px wide menu give x = 300 + (120 - 200) /
        // 2 = 260, so the menu overhangs the tab by 40 px on each side.
        int x = location[0] + (anchor.getWidth() - view.getMeasuredWidth()) / 2;
        int y = location[1] - view.getMeasuredHeight();
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
