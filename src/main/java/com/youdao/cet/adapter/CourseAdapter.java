/*
 * Fills one list with two sections, the user's own courses and recommended courses, each opened by
 * a title row. When mShowMyCourse is false only the recommended section shows, and it is left out
 * entirely when empty. getCount, getItem and getItemViewType share one position layout: position 0
 * is a title, then "my" rows, then the recommended title, then recommended rows. getItem also sets
 * isRecommendCourse, which getView reads right after it to pick the row text and the click action.
 * Each click logs an analytics event with MobclickAgent and then opens the course in another app
 * or in a web view.
 */
package com.youdao.cet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.model.course.CourseItem;
import com.youdao.cet.utils.DateUtil;
import com.youdao.tools.PackageUtil;
import com.youdao.ydimage.YDNetworkImageView;
import com.youdao.ydinternet.VolleyManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程Adapter
 */
public class CourseAdapter extends BaseAdapter {

	private static final int VIEW_TYPE_TITLE = 0;
	private static final int VIEW_TYPE_ITEM = 1;
	
	/**
	 * Must match the number of distinct values getItemViewType returns, so that ListView recycles
	 * each row only as a row of its own type.
	 */
	private static final int VIEW_TYPE_COUNT = 2;
	
	private Context mContext;
	private List<CourseItem> mMyCourses;
	private List<CourseItem> mRecommendCourses;
	private String mNextLiveFormat;
	private String mEnrollFormat;
	
	/**
	 * Set as a side effect of getItem and read only in getView right after the getItem call;
	 * reading it anywhere else gives the kind of whatever item was fetched last.
	 */
	private boolean isRecommendCourse;
	/**
	 * Defaults to false, so only the recommended section shows until setShowMyCourse(true) is
	 * called.
	 */
	private boolean mShowMyCourse = false;
	
	public CourseAdapter(Context context, List<CourseItem> myCoureses, List<CourseItem> recommendCourses) {
		this.mContext = context;
		this.mMyCourses = myCoureses;
		this.mRecommendCourses = recommendCourses;
		this.mEnrollFormat = mContext.getResources().getString(R.string.course_enroll_num);
		this.mNextLiveFormat = mContext.getResources().getString(R.string.course_next_live);
	}

	/**
	 * One extra row per shown title; with 2 own and 3 recommended courses the count is 7 when
	 * showing own courses and 4 when not, and 0 when not showing own courses with no
	 * recommendations.
	 */
	public int getCount() {
		if (!mShowMyCourse) {
			if (mRecommendCourses.size() == 0) {
				return mRecommendCourses.size();
			}
			return mRecommendCourses.size() + 1;
		}
		
		if (mRecommendCourses.size() == 0) {
			return mMyCourses.size() + 1;
		} else {
			return mMyCourses.size() + mRecommendCourses.size() + 2;
		}
	}

	/**
	 * Maps a position back through the title rows; with 2 own courses, positions 1 and 2 are own
	 * courses, 3 is the recommended title, and 4 to 6 map to recommended indices 0 to 2. getView
	 * calls it only for item rows, so title positions never reach the list lookups.
	 */
	public Object getItem(int position) {
		Object object = null;
		isRecommendCourse = true;
		if (position == 0) {
			return null;
		}
		
		if (!mShowMyCourse) {
			object = mRecommendCourses.get(position - 1);
		} else {
			if (mMyCourses.size() == 0) {
				// With no own courses, position 1 is the recommended title, so recommended rows
				// start at position 2.
				if (position != 1) {
					object = mRecommendCourses.get(position - 2);
				}
			} else {
				if ((position - 1) < mMyCourses.size()) {
					isRecommendCourse = false;
					object = mMyCourses.get(position - 1);
				} else {
					object = mRecommendCourses.get(position - 2 - mMyCourses.size());
				}
			}
		}
		
		return object;
	}
	
	@Override
	public int getItemViewType(int position) {
		int type = VIEW_TYPE_TITLE;
		
		if (position == 0) {
			return type;
		}
		
		if (!mShowMyCourse) {
			type = VIEW_TYPE_ITEM;
		} else {
			// The recommended title sits right after the last own course, at position own count +
			// 1, which is also position 1 when there are none.
			if (position != mMyCourses.size() + 1) {
				type = VIEW_TYPE_ITEM;
			}
		}
		
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		int type = getItemViewType(position);

		switch (type) {
			case VIEW_TYPE_TITLE:

				ViewHolderTitle viewHolderTitle = null;
				if (view == null) {
					viewHolderTitle = new ViewHolderTitle();
					view = LayoutInflater.from(mContext).inflate(
							R.layout.view_course_list_title_item, parent, false);
					viewHolderTitle.mTitleTV = (TextView) view
							.findViewById(R.id.tv_title);
					viewHolderTitle.mNoneCourseView = (View) view
							.findViewById(R.id.ll_no_course);

					view.setTag(viewHolderTitle);
				} else {
					viewHolderTitle = (ViewHolderTitle) view.getTag();
				}

				// Reset first because a recycled title view may still show the no-course hint from
				// the other section.
				viewHolderTitle.mNoneCourseView.setVisibility(View.GONE);

				if ( mShowMyCourse && position == 0) {
					viewHolderTitle.mTitleTV.setText(R.string.course_mine);

					// The "my courses" title shows its empty hint instead of rows when the user
					// has no courses.
					if (mMyCourses.size() == 0) {
						viewHolderTitle.mNoneCourseView.setVisibility(View.VISIBLE);
					}
				} else {
					viewHolderTitle.mTitleTV.setText(R.string.course_recommend);
				}
				break;

			case VIEW_TYPE_ITEM:

				ViewHolderItem viewHolderItem = null;
				if (view == null) {
					viewHolderItem = new ViewHolderItem();
					view = LayoutInflater.from(mContext).inflate(
							R.layout.view_course_list_item, parent, false);
					viewHolderItem.mCourseImageIV = (YDNetworkImageView) view
							.findViewById(R.id.niv_course_image);
					viewHolderItem.mCourseTitleTV = (TextView) view
							.findViewById(R.id.tv_course_title);
					viewHolderItem.mCourseContentTV = (TextView) view
							.findViewById(R.id.tv_course_content);
					viewHolderItem.mCourseDateTV = (TextView) view
							.findViewById(R.id.tv_course_date);
					viewHolderItem.mCourseLiveTV = (TextView) view
							.findViewById(R.id.tv_live_label);
					viewHolderItem.mDividerView = (View) view
							.findViewById(R.id.divider);

					view.setTag(viewHolderItem);
				} else {
					viewHolderItem = (ViewHolderItem) view.getTag();
				}
				
				// This call also sets isRecommendCourse for the branch below.
				CourseItem courseItem = (CourseItem) getItem(position);
				viewHolderItem.mCourseImageIV.setImageUrl(courseItem.getCourseAppImage(), VolleyManager.getInstance().getImageLoader());
				viewHolderItem.mCourseTitleTV.setText(courseItem.getCourseTitle());
				viewHolderItem.mCourseDateTV.setText(courseItem.getCourseTime());
				// Divider, live label and content text are reset on every bind because recycled
				// rows keep the previous course's visibility.
				viewHolderItem.mDividerView.setVisibility(View.VISIBLE);
				viewHolderItem.mCourseLiveTV.setVisibility(View.GONE);
				viewHolderItem.mCourseContentTV.setVisibility(View.GONE);

				if (isRecommendCourse) {
					view.setOnClickListener(new RecommendCourseClickListener(courseItem.getCourseId()));
					viewHolderItem.mCourseContentTV.setVisibility(View.VISIBLE);
					viewHolderItem.mCourseContentTV.setText(String.format(mEnrollFormat, courseItem.getUserNum()));
				} else {
					// The status sent with the click event is "online" while live, "offline" when
					// a next live time is set, and "sealed" otherwise.
					String status = "sealed";
					if (courseItem.isLive()) {
						status = "online";
						viewHolderItem.mCourseLiveTV.setVisibility(View.VISIBLE);
					} else if (courseItem.getNextLiveTime() > 0) {
						status = "offline";
						viewHolderItem.mCourseContentTV.setVisibility(View.VISIBLE);
						viewHolderItem.mCourseContentTV.setText(String.format(mNextLiveFormat, DateUtil.timestamp2DateTime(courseItem.getNextLiveTime())));
					}
					view.setOnClickListener(new MineCourseClickListener(courseItem.getCourseId(), status));
				}
				
				// Hides the divider only on the row just above a section title; the row after the
				// last position is never a title, so the last row keeps its divider.
				if (getItemViewType(position + 1) == VIEW_TYPE_TITLE) {
					viewHolderItem.mDividerView.setVisibility(View.INVISIBLE);
				}
				break;
		}

		return view;
	}

	@Override
	public boolean isEmpty() {
		// Always false, so the list never switches to an empty view, even when getCount is 0.
		return false;
	}
	
	/**
	 * Only stores the flag; the list shows the new layout only after notifyDataSetChanged is
	 * called on this adapter.
	 */
	public void setShowMyCourse(boolean showMyCourse) {
		this.mShowMyCourse = showMyCourse;
	}
	
	private static class ViewHolderTitle {
		TextView mTitleTV;
		View mNoneCourseView;
	}
	
	private static class ViewHolderItem {
		YDNetworkImageView mCourseImageIV;
		TextView mCourseTitleTV;
		TextView mCourseContentTV;
		TextView mCourseDateTV;
		TextView mCourseLiveTV;
		View mDividerView;
	}
	
	private class MineCourseClickListener implements View.OnClickListener {

		private String mCourseId;
		private String mCourseStatus;
		
		public MineCourseClickListener(String courseId, String courseStatus) {
			mCourseId = courseId;
			mCourseStatus = courseStatus;
		}
		
		@Override
		public void onClick(View arg0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CourseStatus", mCourseStatus);
			map.put("courseid", mCourseId);
			
			// SkipStatus "2" is recorded when the course app package is installed and the course
			// opens there, "1" when a web page opens instead.
			if (PackageUtil.isInstalled(mContext, "com.youdao.course")) {
				map.put("SkipStatus", "2");
				IntentManager.startCourseAPPDetailActivity(mContext, mCourseId);
			} else {
				map.put("SkipStatus", "1");
				IntentManager.startWebviewActivity(mContext, null, "http://learn.example/");
			}
			MobclickAgent.onEvent(mContext, "CourseSelectedClick", map);
		}
	}
	
	private class RecommendCourseClickListener implements View.OnClickListener {

		private String mCourseId;
		
		public RecommendCourseClickListener(String courseId) {
			mCourseId = courseId;
		}
		
		@Override
		public void onClick(View arg0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("courseid", mCourseId);
			MobclickAgent.onEvent(mContext, "CourseRecommendClick", map);

            // The event is logged before the course detail web page, built from the course id,
            // opens.
            IntentManager.startWebviewActivity(mContext, null, String.format("http://courses.example/course/detail/%s", mCourseId));
        }
    }
}
