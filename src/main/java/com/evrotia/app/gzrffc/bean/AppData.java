/*
 * Every value is static and final and is computed once when the class is first used, so the
 * storage paths stay fixed from that moment.
 */
package com.evrotia.app.gzrffc.bean;

import android.os.Environment;

import com.evrotia.app.gzrffc.R;

import java.io.File;

/**
 * 应用常量：底部选项卡弹出菜单的条目和本地存储位置
 */
public class AppData {

	// 弹出菜单条目的id，与popup_window_*布局中的按钮一致
	public static final int[] newsTabIds = { R.id.news_fragment, R.id.video_fragment,
			R.id.schedule_fragment, R.id.scoreboard_fragment, R.id.shooterboard_fragment };
	public static final int[] introductionTabIds = { R.id.team_fragment, R.id.squad_fragment,
			R.id.field_fragment };
	public static final int[] interactionTabIds = { R.id.interaction_fragment,
			R.id.chat_activity, R.id.forum_fragment, R.id.photowall_fragment,
			R.id.jigsaw_fragment };
	public static final int[] moreTabIds = { R.id.magazine_fragment, R.id.wallpaper_fragment,
			R.id.personal_activity, R.id.about_fragment };

	// 外部存储上的应用目录；杂志目录与MagazineFragment的下载目录（公共Download目录下的Gzrffc/magazine）相同
	private static final String APP_DIRECTORY = Environment.getExternalStorageDirectory()
			+ File.separator + "Gzrffc";
	/**
	 * Unlike the other paths, this one sits under the public Downloads folder rather than under
	 * APP_DIRECTORY.
	 */
	public static final String MAGAZINE_DIRECTORY = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DOWNLOADS) + File.separator + "Gzrffc" + File.separator + "magazine";
	public static final String MUSIC_DIRECTORY = APP_DIRECTORY + File.separator + "music";
	public static final String WALLPAPER_DIRECTORY = APP_DIRECTORY + File.separator + "wallpaper";
	/**
	 * A file path, not a directory; the user folder under APP_DIRECTORY is its parent.
	 */
	public static final String USER_HEAD_FILE = APP_DIRECTORY + File.separator + "user"
			+ File.separator + "head.jpg";
}
