/*
 * Click handler for the menu popup: every click first dismisses the popup, then four view ids open
 * their own activities. Any other id is treated as a fragment key and handed to
 * FragmentUtil.showFragmentBykey together with the current key from
 * GzrffcApplication.curFragmentKey. The activity, the CacheFragmentTransaction and the popup are
 * supplied once through the constructor and reused for every click.
 */
package com.evrotia.app.gzrffc.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.ui.AboutActivity;
import com.evrotia.app.gzrffc.ui.ChatMActivity;
import com.evrotia.app.gzrffc.ui.PersonalActivity;
import com.evrotia.app.gzrffc.ui.WebViewActivity;

public class FragmentChangeListener implements View.OnClickListener {

    private PopupWindow mPopupWindow;
    private Activity activity;
    private CacheFragmentTransaction transaction;

    public FragmentChangeListener(Activity activity, CacheFragmentTransaction transaction,
            PopupWindow popupWindow) {
        this.activity = activity;
        this.transaction = transaction;
        this.mPopupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the switch so the popup closes on every branch, including fragment
        // switches.
        mPopupWindow.dismiss();
        switch (v.getId()) {
            case R.id.forum_fragment:
                Intent fIntent = new Intent(activity, WebViewActivity.class);
                fIntent.putExtra("url", "http://bbs.club.example/forum.php");
                activity.startActivity(fIntent);
                break;
            case R.id.chat_activity:
                Intent cIntent = new Intent(activity, ChatMActivity.class);
                activity.startActivity(cIntent);
                break;
            case R.id.personal_activity:
                Intent pIntent = new Intent(activity, PersonalActivity.class);
                activity.startActivity(pIntent);
                break;
            case R.id.about_fragment:
                Intent aIntent = new Intent(activity, AboutActivity.class);
                activity.startActivity(aIntent);
                break;
            // Relies on the clicked view's id being one of the fragment keys; showFragmentBykey
            // ignores it when it equals the current key.
            default:
                FragmentUtil.showFragmentBykey(transaction, GzrffcApplication.curFragmentKey,
                        v.getId());
        }
    }

}
