/*
 * Footer row for a pull-to-load list, built from an inflated layout with a content area, a
 * progress bar and a hint label. setState switches between the hint texts and the spinner. The
 * bottom-margin and height methods rewrite the content view's LinearLayout params so the list can
 * push the content up, collapse it to zero height or restore it.
 */
package com.daldafen.sudai.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldafen.sudai.common.AppResources;

public class XListViewFooter extends LinearLayout {
	private View contentView;
	private View progressBar;
	private TextView hintText;
	private Context context;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}

	// 1: ready, 2: loading, 3: all data loaded, otherwise normal
	public void setState(int state) {
		// Both indicators are hidden first so each branch only has to reveal the one it needs; any
		// value other than 1, 2 or 3 falls through to the normal hint.
		hintText.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		if (state == 1) {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(AppResources.Strings.xlistview_footer_hint_ready);
		} else if (state == 2) {
			progressBar.setVisibility(View.VISIBLE);
		} else if(state == 3) {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(AppResources.Strings.xlistview_footer_hint_alldata);
		} else {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(AppResources.Strings.xlistview_footer_hint_normal);
		}
	}
	
	public void setBottomMargin(int height) {
		// Negative heights are ignored, so the previous margin stays in place.
		if (height < 0) return ;
		// The cast assumes the content view sits directly inside a LinearLayout in the inflated
		// layout; the same holds for the getter and the show and hide methods.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}
	
	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		return lp.bottomMargin;
	}
	
	public void hideContent() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		// Zero height hides the content while the footer itself stays in the list; showContent
		// undoes it with WRAP_CONTENT.
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	public void showContent() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}
	
	
	private void initView(Context context) {
		this.context = context;
		
		// Inflating with a null root drops the XML root's own layout params, which is why
		// full-width, wrap-height params are set right after adding it.
		LinearLayout moreView = (LinearLayout)LayoutInflater.from(this.context).inflate(AppResources.Layout.layout_xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		contentView = moreView.findViewById(AppResources.Id.xlistview_footer_content);
		progressBar = moreView.findViewById(AppResources.Id.xlistview_footer_progressbar);
		hintText = (TextView)moreView.findViewById(AppResources.Id.xlistview_footer_hint_textview);
	}
	
	
}
