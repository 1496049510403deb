/*
 * Shows diary entries grouped under date headers in an expandable list. groups holds one header
 * entity per group and childs holds that group's entries at the same index, so group i's children
 * are childs.get(i). Each child row shows title, tags, converted content, weather, emotion, date
 * and a thumbnail of the first photo scaled to a fixed dimension; the caller's click listener
 * receives the image view tagged with the full photo string. Header views are reused through a tag
 * holder, while child rows are inflated fresh on each call.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emoji.FaceConversionUtil;
import com.lorvivan.BookExpandParentEnity;
import com.lorvivan.DiaryInfo;
import com.daldetec.cherish.CommonHelper;
import com.daldetec.cherish.MainActivity;
import com.daldetec.cherish.R;
import com.tool.BitmapUnit;
import com.tool.TextUnit;
import com.ui.PatchedTextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class BookDetailExpandListAdapter extends BaseExpandableListAdapter {

	Context context;

	ArrayList<BookExpandParentEnity> groups;
	ArrayList<ArrayList<DiaryInfo>> childs;
	View.OnClickListener clickListener;

	/**
	 * Size in pixels handed to FaceConversionUtil for content, read once from a dimension
	 * resource.
	 */
	int emoji_size;

	/**
	 * 不显示心情和天气
	 */
	int isNoShowEmotionAndWeather = 0;

	public BookDetailExpandListAdapter(Context context,
			ArrayList<BookExpandParentEnity> groups,
			ArrayList<ArrayList<DiaryInfo>> childs,
			View.OnClickListener photoClick) {
		this.context = context;
		this.groups = groups;
		this.childs = childs;
		this.clickListener = photoClick;
		emoji_size = context.getResources().getDimensionPixelSize(
				R.dimen.emoji_size_big);
	}

	// ////////////// Child ////////////////////
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View mView = LayoutInflater.from(context).inflate(
				R.layout.lv_item_book_detail, null);
		// The holder only groups the lookups for this call; it is not stored as a tag because the
		// row is never reused.
		ChildViewHolder holder = new ChildViewHolder();
		holder.tv_date = (TextView) mView.findViewById(R.id.tv_date);
		holder.tv_tag = (TextView) mView.findViewById(R.id.tv_tag);
		holder.tv_title = (TextView) mView.findViewById(R.id.tv_title);
		holder.tv_content = (PatchedTextView) mView
				.findViewById(R.id.tv_content);
		holder.tv_weather = (TextView) mView.findViewById(R.id.tv_weather);
		holder.tv_emotion = (TextView) mView.findViewById(R.id.tv_emotion);
		holder.line = (TextView) mView.findViewById(R.id.line);
		holder.img = (ImageView) mView.findViewById(R.id.img);

		DiaryInfo info = childs.get(groupPosition).get(childPosition);

		if (info.getTitle() == null || info.getTitle().equals("")) {
			holder.tv_title.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		} else {
			holder.tv_title.setText(info.getTitle());
			holder.tv_title.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
		}

		// Tags are stored as one string joined by "@#@". split drops trailing empty pieces, so the
		// result never ends in a comma: "a@#@@#@b" gives "a,b" and "@#@a@#@" gives "a".
		String[] tags = info.getTag().split("@#@");
		String tag_str = "";
		for (int i = 0; i < tags.length; i++) {
			if (tags[i] == null || tags[i].equals(""))
				continue;

			tag_str += tags[i];
			if (i != tags.length - 1)
				tag_str += ",";
		}

		if (tag_str.length() > 0) {
			holder.tv_tag.setText("" + tag_str);
			holder.tv_tag.setVisibility(View.VISIBLE);
		} else {
			holder.tv_tag.setVisibility(View.GONE);
		}

		SpannableString spannableString = FaceConversionUtil.getInstace()
				.getExpressionString(context, info.getContent(), emoji_size);
		holder.tv_content.setText(spannableString);
		holder.tv_weather.setText(info.getWeather());
		holder.tv_emotion.setText(info.getEmotion());
		// This only hides; because each row is inflated fresh, the views otherwise keep the
		// layout's default visibility.
		if (isNoShowEmotionAndWeather > 0) {
			holder.tv_weather.setVisibility(View.GONE);
			holder.tv_emotion.setVisibility(View.GONE);
		}
		holder.tv_date.setText(TextUnit.getTimeStrYYMMDDWEEKNoCurYear(info
				.getDate()));

		/**
		 * 加载图片信息
		 */

		String a_photo = null;

		// Only the first non-empty photo name is shown; the whole string stays on the view tag for
		// the click listener.
		String[] photos = info.getPhotos().split("@#@");
		for (int i = 0; i < photos.length; i++) {
			if (photos[i] == null || photos[i].equals(""))
				continue;

			a_photo = photos[i];
			break;
		}

		if (a_photo != null) {
			Bitmap bitmap = null;

			try {
				File f = new File(MainActivity.FOLDER_PHOTO_PATH + "/"
						+ a_photo);
				// When findPhotoFile returns null nothing is decoded and bitmap stays null;
				// otherwise the cache is checked before the file is read.
				File targetFile = CommonHelper.findPhotoFile(a_photo);

				if (targetFile != null) {
					bitmap = BitmapUnit.getBitmapFromCache(f.getPath());
					if (bitmap == null) {
						try {
							FileInputStream fipt = new FileInputStream(
									targetFile);

							BitmapFactory.Options ops = new BitmapFactory.Options();
							// A sample size of 2 decodes at half width and half height, a quarter
							// of the pixels, e.g. 4000x3000 becomes 2000x1500.
							ops.inSampleSize = 2;

							bitmap = BitmapFactory.decodeStream(fipt, null,
									ops);
							fipt.close();
							BitmapUnit.addBitmapToCache(targetFile.getPath(),
									bitmap);
						} catch (OutOfMemoryError _e) {
							_e.printStackTrace();
						}

					}
				}
				// A missing file or one that did not decode shows the placeholder.
				if (bitmap == null)
					bitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.miss);

				// The image's parent in lv_item_book_detail must be a LinearLayout for this cast
				// to succeed.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.img
						.getLayoutParams();
				// Landscape images get a fixed width of photo_height and a height from the aspect
				// ratio: 400x200 with a size of 300 gives ratio 2 and height 150. Others get that
				// fixed height and a proportional width: 200x400 gives width 150, and a square
				// image ends up size by size.
				if (bitmap.getWidth() > bitmap.getHeight()) {
					int size = context.getResources().getDimensionPixelSize(
							R.dimen.photo_height);
					lp.width = size;

					float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
					float h = size / ratio;
					lp.height = (int) h;
				} else {
					int size = context.getResources().getDimensionPixelSize(
							R.dimen.photo_height);
					lp.height = size;

					float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
					float h = size * ratio;
					lp.width = (int) h;
				}
				holder.img.setLayoutParams(lp);

				holder.img.setImageBitmap(bitmap);
				// The click listener gets this view, so it reads the whole "@#@"-joined photo
				// string from the tag, not just the shown photo.
				holder.img.setTag(info.getPhotos());
				holder.img.setVisibility(View.VISIBLE);
				holder.img.setOnClickListener(clickListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 没有图片
			holder.img.setVisibility(View.GONE);
		}

		return mView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	// ///////////////// GROUP /////////////////

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GrouHolder holder = null;
		// Header views are recycled: a new one stores its holder as a tag and later calls reuse
		// it, so every field below must be set on each call.
		if (convertView == null) {
			holder = new GrouHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lv_item_book_parent, null);
			holder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_count = (TextView) convertView
					.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else
			holder = (GrouHolder) convertView.getTag();

		BookExpandParentEnity groupEntiy = groups.get(groupPosition);
		holder.tv_date.setText(groupEntiy.getDate_str());
		holder.tv_count.setText(groupEntiy.getCount() + "篇");

		// The view above the header is hidden only for the first group.
		if (groupPosition == 0)
			holder.tv_top.setVisibility(View.GONE);
		else
			holder.tv_top.setVisibility(View.VISIBLE);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they shift when entries are removed.
		return false;
	}

	class ChildViewHolder {
		TextView tv_date, tv_title;
		TextView tv_tag;
		PatchedTextView tv_content;
		TextView tv_weather, tv_emotion;
		TextView line;
		ImageView img;
	}

	class GrouHolder {
		TextView tv_top;
		TextView tv_date, tv_count;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 移除对应的日记
	 * 
	 * @param l_info
	 */
	public void removeByList(ArrayList<DiaryInfo> l_info) {
		// Removes every entry equal to one in l_info from each group; the group entities are left
		// as they are and nothing is refreshed, so the caller must call notifyDataSetChanged. A
		// null list removes nothing.
		for (int i = 0; i < childs.size(); i++) {
			ArrayList<DiaryInfo> childList = childs.get(i);
			if (l_info != null)
				childList.removeAll(l_info);
		}
	}

	/**
	 * Affects child rows built after the call; visible rows change only once the list redraws.
	 */
	public void setIsNoShowEmotionAnWeather(int a) {
		this.isNoShowEmotionAndWeather = a;
	}
}
