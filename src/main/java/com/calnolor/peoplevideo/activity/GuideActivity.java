/*
 * First-run guide: a ViewPager shows three prebuilt pages, each with its own image. The button on
 * the last page records that the guide was seen, opens MainActivity and closes the guide. The
 * adapter inflates all pages once in its constructor, then only adds and removes those same views
 * as the pager asks.
 */
package com.calnolor.peoplevideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calnolor.peoplevideo.utils.ImageUtil;
import com.calnolor.peoplevideo.utils.SharedPreferenceUtil;
import com.yinlangtaiqiang.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	// 显示区域
	private ViewPager mViewPager;

	// 重写的onCreate事件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		// init runs after setContentView so that findViewById in initView can find the pager.
		init();
	}

	private void init() {
		/** 调用初始化数据的方法 */
		initView();
		// initData is the empty default from BaseActivity.
		initData();
	}

	// 初始化控件
	protected void initView() {
		/** 初始化控件，即layout中定义的控件 */
		mViewPager = (ViewPager) findViewById(R.id.pager);
		initViewPager();

	}

	private void initViewPager() {
		// The adapter loads images through the inherited context field, which super.onCreate has
		// already set by this point.
		mViewPager.setAdapter(new ViewPagerAdapter(this));
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}
	
	class ViewPagerAdapter extends PagerAdapter {
		/**
		 * Holds all three page views for the adapter's life; positions 0 to 2 index into it.
		 */
		private List<View> mViews = null;

	
		public ViewPagerAdapter(Context ctx) {
			mViews = new ArrayList<View>();

			View mView0 = LayoutInflater.from(ctx).inflate(R.layout.guide0,
					null);
			ImageView image = (ImageView)mView0.findViewById(R.id.image);
			image.setImageDrawable(ImageUtil.getBitmapFromResorceId(context, R.drawable.guide1));
			mViews.add(mView0);
			
			View mView1 = LayoutInflater.from(ctx).inflate(R.layout.guide1,
					null);
			ImageView image1 = (ImageView)mView1.findViewById(R.id.image);
			image1.setImageDrawable(ImageUtil.getBitmapFromResorceId(context, R.drawable.guide2));
			mViews.add(mView1);

			View mView2 = LayoutInflater.from(ctx).inflate(R.layout.guide2,
					null);
			ImageView image2 = (ImageView)mView2.findViewById(R.id.image);
			image2.setImageDrawable(ImageUtil.getBitmapFromResorceId(context, R.drawable.guide3));
			mViews.add(mView2);
			Button btn = (Button)mView2.findViewById(R.id.startbtn);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Saves "0" under "isfirststart" before MainActivity opens.
					SharedPreferenceUtil.setInfoToShared("isfirststart", "0");
					
					Intent mainIntent = new Intent();
					mainIntent.setClass(GuideActivity.this, MainActivity.class);
					GuideActivity.this.startActivity(mainIntent);
					// Finishing removes the guide from the back stack, so pressing back in
					// MainActivity does not return here.
					GuideActivity.this.finish();

				}
			});

		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as the key.
			return view == object;
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Detaches the view from the pager but keeps it in mViews, so returning to that page
		 * reuses the same view.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			// Returning null means the pager stores no adapter state; the pages always come from
			// the constructor.
			return null;
		}

		public void startUpdate(View container) {
		}

		public void finishUpdate(View container) {
		}
	}
}
