/*
 * Inflates a fragment header holding one ImageView and fills it from the title drawable attribute;
 * setTitleImage later swaps in a drawable resource.
 */
package com.evrotia.app.gzrffc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrotia.app.gzrffc.R;

/**
 * 此类为fragment界面头部的标题控件
 *
 */
public class FragmentTitleView extends FrameLayout {

	/**
	 * 标题
	 */
	private ImageView titleImage;
	
	public FragmentTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.fragment_title, this);
		titleImage = (ImageView)findViewById(R.id.fragment_title);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FragmentTitleView);
		// If the title attribute is absent, getDrawable returns null and the image starts empty.
		titleImage.setImageDrawable(ta.getDrawable(R.styleable.FragmentTitleView_title));
		ta.recycle();
	}

	public void setTitleImage(int src) {
		titleImage.setImageResource(src);
	}
}
