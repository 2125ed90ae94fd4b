/*
 * Switches the app between logged-in and logged-out state. The given User becomes
 * GzrffcApplication.user and is persisted through PrefsUtils, and the related background services
 * are started on login or stopped on logout.
 */
package com.evrotia.app.gzrffc.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.AppData;
import com.evrotia.app.gzrffc.bean.User;
import com.evrotia.app.gzrffc.service.GzrffcWorker;
import com.evrotia.app.gzrffc.service.InviteService;

import java.io.File;

public class UserUtils {
    public static final String TAG = UserUtils.class.getSimpleName();
    
    /**
     * The global user and isLogin flag are set before saving, so the saved preferences carry the
     * logged-in state. The invite service is started with the user's Id, and the worker is started
     * with ACTION_GET_FRIENDS.
     */
    public static void login(Context context, User user){
        Log.i(TAG, context.getResources().getString(R.string.login_succeeded));
        GzrffcApplication.user = user;
        // The global field refers to the caller's object, so the flag is also set on the User
        // passed in.
        GzrffcApplication.user.isLogin = true;
        PrefsUtils.saveUserPrefs(context, user);
        Intent iIntent = new Intent(context,InviteService.class);
        iIntent.putExtra("userId", GzrffcApplication.user.Id);
        context.startService(iIntent);
        Intent fIntent = new Intent(context, GzrffcWorker.class);
        fIntent.putExtra("action", GzrffcWorker.ACTION_GET_FRIENDS);
        context.startService(fIntent);
    }
    
    public static void logout(Context context, User user){
        Log.i(TAG, context.getResources().getString(R.string.logout_succeeded));
        // isLogin is not changed here; the saved state is whatever the passed User carries.
        GzrffcApplication.user = user;
        PrefsUtils.saveUserPrefs(context, user);
        Intent iIntent = new Intent(context,InviteService.class);
        context.stopService(iIntent);
        // Logout also drops the in-memory friend list and deletes the file at
        // AppData.USER_HEAD_FILE if it exists.
        GzrffcApplication.mFriends.clear();
        File file = new File(AppData.USER_HEAD_FILE);
        if(file.exists() && file.isFile()){
            file.delete();
        }
    }
}
