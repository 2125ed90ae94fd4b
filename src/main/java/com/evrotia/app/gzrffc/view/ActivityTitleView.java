/*
 * Builds an activity title bar from the activity_title layout, with a back button that finishes
 * the hosting Activity and three optional parts: an image title, a text title and a top-right
 * button. The constructor reads the ActivityTitleView styled attributes once to decide which
 * optional parts start visible and what they show. The public show, hide and set methods then
 * change those same child views at run time.
 */
package com.evrotia.app.gzrffc.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;

public class ActivityTitleView extends FrameLayout {

	private TextView textTitle;
	private Button back, topright;
	private ImageView imageTitle;
	
	/**
	 * Must be inflated with an Activity as its context, because the back button casts getContext()
	 * to Activity when clicked.
	 */
	public ActivityTitleView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.activity_title, this);
		back = (Button)findViewById(R.id.activity_back);
		topright = (Button)findViewById(R.id.activity_topright_button);
		imageTitle = (ImageView)findViewById(R.id.activity_image_title);
		textTitle = (TextView)findViewById(R.id.activity_text_title);
		
		// The TypedArray is read by all three blocks below and must stay unrecycled until the last
		// of them has run.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ActivityTitleView);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)getContext()).finish();
			}
		});
		
		// Each optional part is hidden with GONE when its show flag is absent, so it takes no
		// space in the bar.
		boolean showImageTitle = ta.getBoolean(R.styleable.ActivityTitleView_show_image_title, false);
		if (showImageTitle) {
			imageTitle.setVisibility(VISIBLE);
			imageTitle.setImageDrawable(ta.getDrawable(R.styleable.ActivityTitleView_image_title));
		} else {
			imageTitle.setVisibility(GONE);
		}
		
		boolean showTextTitle = ta.getBoolean(R.styleable.ActivityTitleView_show_text_title, false);
		if (showTextTitle) {
			textTitle.setVisibility(VISIBLE);
			// The text comes from a string resource id and falls back to default_title when
			// show_text_title is true but text_title is not set.
			textTitle.setText(ta.getResourceId(R.styleable.ActivityTitleView_text_title, R.string.default_title));
		} else {
			textTitle.setVisibility(GONE);
		}
		
		boolean showTopRight = ta.getBoolean(R.styleable.ActivityTitleView_show_topright_btn, false);
		if (showTopRight) {
			topright.setVisibility(VISIBLE);
			// A missing topright_btn_bg gives resource id 0, and setBackgroundResource(0) removes
			// the background.
			topright.setBackgroundResource(ta.getResourceId(R.styleable.ActivityTitleView_topright_btn_bg, 0));
		} else {
			topright.setVisibility(GONE);
		}
		ta.recycle();
	}
	
	public void showImageTitle() {
		imageTitle.setVisibility(VISIBLE);
	}
	
	public void showTextTitle() {
		textTitle.setVisibility(VISIBLE);
	}
	
	public void showTopRight() {
		topright.setVisibility(VISIBLE);
	}
	
	public void hideImageTitle() {
		imageTitle.setVisibility(GONE);
	}
	
	public void hideTextTitle() {
		textTitle.setVisibility(GONE);
	}
	
	public void hideTopRight() {
		topright.setVisibility(GONE);
	}
	
	/**
	 * Takes a drawable resource id and leaves visibility alone, so call showImageTitle if the
	 * attribute left the image hidden.
	 */
	public void setImageTitle(int bg) {
		imageTitle.setImageResource(bg);
	}
	
	public void setTextTitle(String title) {
		textTitle.setText(title);
	}
	
	public void setTopRightListener(OnClickListener listener) {
		topright.setOnClickListener(listener);
	}
}
