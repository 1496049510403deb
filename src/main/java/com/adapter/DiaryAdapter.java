/*
 * Binds diary entries to list rows, building a fresh row on every getView call from the DiaryInfo
 * at that position. Each row shows the title, a book name looked up in the shared id-to-name map,
 * the joined tags, the content with emoji spans, weather, emotion and date fields. The first photo
 * named in the entry is loaded from the shared bitmap cache, or decoded and added to it. The image
 * is then sized to keep its aspect ratio and wired to the shared click listener.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emoji.FaceConversionUtil;
import com.lorvivan.DiaryInfo;
import com.daldetec.cherish.CommonHelper;
import com.daldetec.cherish.R;
import com.tool.BitmapUnit;
import com.tool.TextUnit;
import com.ui.PatchedTextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DiaryAdapter extends BaseAdapter {

	Context context;
	List<DiaryInfo> mDiaryInfos;
	HashMap<Integer, String> bookNamesDic;
	View.OnClickListener clickListener;
	 int emoji_size;
	public DiaryAdapter(Context context, List<DiaryInfo> diaryInfos,
			HashMap<Integer, String> bookNamesDic,
			View.OnClickListener clickListener) {
		super();
		this.context = context;
		this.mDiaryInfos = diaryInfos;
		this.bookNamesDic = bookNamesDic;
		this.clickListener = clickListener;
		// Read once as a pixel size and passed to the emoji converter for every row's content.
		emoji_size = context.getResources().getDimensionPixelSize(
				 R.dimen.emoji_size_big);
	}

	public List<DiaryInfo> getmDiaryInfos() {
		return mDiaryInfos;
	}

	public int getCount() {
		return mDiaryInfos.size();
	}

	public Object getItem(int position) {
		return mDiaryInfos.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates and binds a new row and no state from an
		// earlier row carries over; the holder is only a local bundle of views.
		View view = LayoutInflater.from(context).inflate(
				R.layout.lv_item_diary, null);
		ViewHolder holder = new ViewHolder();
		holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
		holder.tv_week = (TextView) view.findViewById(R.id.tv_week);
		holder.tv_tag = (TextView) view.findViewById(R.id.tv_tag);
		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		holder.tv_content = (PatchedTextView) view.findViewById(R.id.tv_content);
		holder.tv_weather = (TextView) view.findViewById(R.id.tv_weather);
		holder.tv_emotion = (TextView) view.findViewById(R.id.tv_emotion);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		holder.tv_book = (TextView) view.findViewById(R.id.tv_book);
		holder.img = (ImageView) view.findViewById(R.id.img);

		DiaryInfo diaryInfo = mDiaryInfos.get(position);
		if (diaryInfo.getTitle() != null && !diaryInfo.getTitle().equals("")) {
			holder.tv_title.setText(diaryInfo.getTitle());
			holder.tv_title.setVisibility(View.VISIBLE);
		} else {
			holder.tv_title.setVisibility(View.GONE);
		}
		// A type of 0 is looked up as book 1. If the map has entries but none matches, the book
		// view keeps its layout text; only an empty map sets the fixed fallback label.
		if (bookNamesDic.size() != 0) {
			Iterator iter = bookNamesDic.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				int k = diaryInfo.getType();
				if (k == 0) {
					k = 1;
				}
				if ((int) entry.getKey() == (k)) {
					holder.tv_book.setText((CharSequence) entry.getValue());
					break;
				}
			}
		}else{
			holder.tv_book.setText("默认");
		}
		// Tags are stored as one string split on "@#@", with empty pieces skipped. For example
		// "a@#@@#@b" splits to ["a","","b"] and becomes "a,b", and trailing empty pieces are
		// already dropped by split.
		String[] strs = diaryInfo.getTag().split("@#@");
		String tag_str = "";
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] != null && !strs[i].equals("")) {
				tag_str += strs[i];
				if (i != strs.length - 1) {
					tag_str += ",";
				}
			}

		}
		if (tag_str.length() > 0) {
			holder.tv_tag.setText("" + tag_str);
		} else {
			holder.tv_tag.setText("");
		}
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
				context, diaryInfo.getContent(),emoji_size);
		holder.tv_content.setText(spannableString);
		holder.tv_weather.setText(diaryInfo.getWeather());
		holder.tv_emotion.setText(diaryInfo.getEmotion());
		// The emotion view is shown unless the value equals the fixed placeholder word. In that
		// case it keeps the visibility from the freshly inflated layout.
		if (diaryInfo.getEmotion() == null
				|| !diaryInfo.getEmotion().equals("心情")) {
			holder.tv_emotion.setVisibility(View.VISIBLE);
		}
		holder.tv_date
				.setText(TextUnit.getTimeStrYYMMDDNoCurYear(diaryInfo.getDate()));
		holder.tv_week.setText(TextUnit.getWeek(diaryInfo.getDate()));
		holder.tv_time.setText(TextUnit.getTimeStrhhmm(diaryInfo.getDate()));
		// Photos use the same "@#@" format, and only the first non-empty name is displayed.
		strs = diaryInfo.getPhotos().split("@#@");
		String imgName = null;
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] != null && !strs[i].equals("")) {
				imgName = strs[i];
				break;
			}
		}
		if (imgName != null) {
			try {
			    Bitmap bitmap = null;
				File targetFile = CommonHelper.findPhotoFile(imgName);
				if (targetFile != null) {
					// The cache is keyed by file path. On a miss the file is decoded at
					// inSampleSize 2, which is half width and half height, and the result is
					// stored. An OutOfMemoryError leaves bitmap null, so the placeholder below is
					// used.
					bitmap = BitmapUnit.getBitmapFromCache(targetFile
							.getPath());
					if (bitmap == null) {
						try {
							FileInputStream fipt = new FileInputStream(
									targetFile);
							BitmapFactory.Options ops = new BitmapFactory.Options();
							ops.inSampleSize = 2;
							bitmap = BitmapFactory.decodeStream(fipt, null, ops);
							fipt.close();
							BitmapUnit.addBitmapToCache(targetFile.getPath(),
									bitmap);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
				}
				if(bitmap==null){
					// When no file is found for the name, or it did not decode, the bundled
					// placeholder drawable is shown instead.
					bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.miss);
				}

				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.img.getLayoutParams();
				// The longer side is set to the photo_height dimension and the other side follows
				// the aspect ratio. With photo_height 120px, a 400x200 bitmap gets 120x60, a
				// 200x400 bitmap gets 60x120, and a square bitmap takes the else branch for
				// 120x120.
				if(bitmap.getWidth()>bitmap.getHeight()){
					lp.width=context.getResources().getDimensionPixelSize(R.dimen.photo_height);
					float f = lp.width/((float)bitmap.getWidth()/(float)bitmap.getHeight());
					lp.height=(int) f;
				}else{
					lp.height=context.getResources().getDimensionPixelSize(R.dimen.photo_height);
					float f = lp.height*((float)bitmap.getWidth()/(float)bitmap.getHeight());
					lp.width=(int) f;
				}
				holder.img.setLayoutParams(lp);
				holder.img.setImageBitmap(bitmap);
				// The DiaryInfo is stored as the tag so the one listener shared by all rows can
				// tell which entry was clicked.
				holder.img.setTag(diaryInfo);
				holder.img.setVisibility(View.VISIBLE);
				holder.img.setOnClickListener(clickListener);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			holder.img.setVisibility(View.GONE);
		}

		return view;
	}

	class ViewHolder {
		TextView tv_date;
		TextView tv_week;
		TextView tv_time;
		TextView tv_tag;
		TextView tv_weather;
		TextView tv_emotion;
		TextView tv_book;
		TextView tv_title;
		PatchedTextView tv_content;
		ImageView img;
	}
}
