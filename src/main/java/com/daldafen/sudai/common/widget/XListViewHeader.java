/*
 * Pull-to-refresh header whose visible height is driven from outside and whose arrow, spinner and
 * hint follow a three-value state. The inflated content starts at zero height and is
 * bottom-aligned, so growing it through setVisiableHeight reveals it from its bottom edge.
 * setState swaps the arrow for the spinner while loading and plays a half-turn on the arrow when
 * entering or leaving the ready state. It remembers the last state so that repeated calls do
 * nothing.
 */
package com.daldafen.sudai.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldafen.sudai.common.AppResources;

public class XListViewHeader extends LinearLayout {
	private LinearLayout headerView;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView hintText;
	/**
	 * Last applied state; setState compares the new value against it to decide which animation to
	 * run.
	 */
	private int state = 0;

	private Animation rotateAnimation;
	private Animation reverseAnimation;

	private final int animDuration = 180;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Init class
	 * 
	 * @param context
	 */
	private void initView(Context context) {

		// Zero initial height keeps the header hidden until a visible height is set.
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		headerView = (LinearLayout) LayoutInflater.from(context).inflate(AppResources.Layout.layout_xlistview_header,null);
		addView(headerView, lp);

		// Bottom gravity keeps the content pinned to the lower edge while the height grows or
		// shrinks.
		setGravity(Gravity.BOTTOM);

		arrowImage = (ImageView) findViewById(AppResources.Id.xlistview_header_arrow);
		hintText = (TextView) findViewById(AppResources.Id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(AppResources.Id.xlistview_header_progressbar);

		// Turns the arrow half a turn around its centre; fillAfter keeps it flipped after the
		// animation ends, and reverseAnimation turns it back from -180 to 0.
		rotateAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(animDuration);
		rotateAnimation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(animDuration);
		reverseAnimation.setFillAfter(true);
	}

	// 0: normal, 1: ready, 2: loading
	public void setState(int state) {
		// A call with the current state returns here, so the animations only start on a real
		// change.
		if (state == this.state)
			return;

		if (state == 2) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case 0:
			// Dropping back from ready plays the reverse turn so the arrow ends upright.
			if (this.state == 1) {
				arrowImage.startAnimation(reverseAnimation);
			}
			if (this.state == 2) {
				arrowImage.clearAnimation();
			}
			hintText.setText(AppResources.Strings.xlistview_header_hint_normal);
			break;
		case 1:
			if (this.state != 1) {
				// The animation is cleared first so the flip starts from the upright position.
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateAnimation);
				hintText.setText(AppResources.Strings.xlistview_header_hint_ready);
			}
			break;
		case 2:
			hintText.setText(AppResources.Strings.xlistview_header_hint_loading);
			break;
		default:
			break;
		}

		// Stored last, so the switch above can still read the previous state.
		this.state = state;
	}

	/**
	 * Negative heights are clamped to 0; for example a value of -15 collapses the header instead
	 * of being applied.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		lp.height = height;
		headerView.setLayoutParams(lp);
	}

	/**
	 * Returns the laid-out height, so it only reflects a setVisiableHeight call after the next
	 * layout pass.
	 */
	public int getVisiableHeight() {
		return headerView.getHeight();
	}

}
