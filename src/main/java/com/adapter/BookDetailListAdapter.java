/*
 * Builds one row per diary entry for a list of diary pages, reading each entry from the list given
 * to the constructor. Each row shows the title, tags, emoji-converted content, weather, emotion
 * and date, plus at most one photo. The photo is looked up through CommonHelper and the shared
 * BitmapUnit cache, and is decoded from its file only on a cache miss. setIsNoShowEmotionAnWeather
 * sets a flag that getView reads, so it affects only rows built after the call. The click listener
 * from the constructor is attached only to the photo view.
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
import java.util.List;

/**
 * 显示日记某一美好一页的adapter
 */
public class BookDetailListAdapter extends BaseAdapter {

	Context context;
	List<DiaryInfo> mDiaryInfos;
	View.OnClickListener clickListener;
	/**
	 * Pixel size resolved once in the constructor and passed to FaceConversionUtil for every row,
	 * so each emoji in the content is drawn at this size.
	 */
	int emoji_size;

	public BookDetailListAdapter(Context context,
			List<DiaryInfo> mDiaryInfos, android.view.View.OnClickListener clickListener) {
		super();
		this.context = context;
		this.mDiaryInfos = mDiaryInfos;
		this.clickListener = clickListener;
		emoji_size = context.getResources().getDimensionPixelSize(R.dimen.emoji_size_big);
	}

	@Override
	public int getCount() {
		return mDiaryInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mDiaryInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never used, so each view starts
		// in its layout's default state and no visibility carries over from another row.
		View view = LayoutInflater.from(context).inflate(
				R.layout.lv_item_book_detail, null);
		
		ViewHolder holder = new ViewHolder();
		holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
		holder.tv_tag = (TextView) view.findViewById(R.id.tv_tag);
		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		holder.tv_content = (PatchedTextView) view.findViewById(R.id.tv_content);
		holder.tv_weather = (TextView) view.findViewById(R.id.tv_weather);
		holder.tv_emotion = (TextView) view.findViewById(R.id.tv_emotion);
		holder.line = (TextView) view.findViewById(R.id.line);
		holder.img = (ImageView) view.findViewById(R.id.img);
		
		// 设置数据
		DiaryInfo diaryInfo=mDiaryInfos.get(position);
		
		// 设置标题
		if (diaryInfo.getTitle() != null && !diaryInfo.getTitle().equals("")) {
			holder.tv_title.setText(diaryInfo.getTitle());
			holder.tv_title.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.tv_title.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}
		// 标签处理
		String[] tags = diaryInfo.getTag().split("@#@");
		String tag_str = "";
		for (int i = 0; i < tags.length; i++) {
			if (tags[i] != null && !tags[i].equals("")) {
				tag_str += tags[i];
				tag_str += (i == tags.length - 1) ? "" : ",";
			}
		}
		if (tag_str.length() > 0) {
			holder.tv_tag.setText("" + tag_str);
			holder.tv_tag.setVisibility(View.VISIBLE);
		} else {
			holder.tv_tag.setVisibility(View.GONE);
		}

		SpannableString spannableString = FaceConversionUtil.getInstace()
				.getExpressionString(context, diaryInfo.getContent(), emoji_size);
		holder.tv_content.setText(spannableString);
		holder.tv_weather.setText(diaryInfo.getWeather());
		holder.tv_emotion.setText(diaryInfo.getEmotion());
		
		// Only hides the two views; there is no branch that shows them, because a freshly inflated
		// row already has the layout's own visibility.
		if (isNoShowEmotionAndWeather > 0) {
			holder.tv_weather.setVisibility(View.GONE);
			holder.tv_emotion.setVisibility(View.GONE);
		}
		
		holder.tv_date.setText(TextUnit.getTimeStrYYMMDDWEEKNoCurYear(diaryInfo
				.getDate()));
		
		// 暂且只显示一张图
		String a_photo = null;
		// Photos use the same "@#@" separator, and only the first non-empty name is shown; if
		// there is none, the image view is hidden.
		String[] photos = diaryInfo.getPhotos().split("@#@");
		for (int i = 0; i < photos.length; i++) {
			if (photos[i] != null && !photos[i].equals("")) {
				a_photo = photos[i];
				break;
			}
		}
		if (a_photo != null) {
			try {
				Bitmap bitmap = null;
				// A null file, or a file that did not decode, shows the "miss" drawable in place of
				// the photo.
				File targetFile = CommonHelper.findPhotoFile(a_photo);
				if (targetFile != null) {
					bitmap = BitmapUnit.getBitmapFromCache(targetFile.getPath());
			        if (bitmap == null) {
						try {
							// 从文件中读取bitmap
							FileInputStream fipt = new FileInputStream(targetFile);
							BitmapFactory.Options ops = new BitmapFactory.Options();
							// inSampleSize 2 makes the decoder halve each dimension, so the bitmap
							// uses about a quarter of the memory, and that smaller bitmap is what
							// goes into the shared cache.
							ops.inSampleSize = 2;
							bitmap = BitmapFactory.decodeStream(fipt, null,ops);
							fipt.close();
							
							BitmapUnit.addBitmapToCache(targetFile.getPath(), bitmap);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
			        }
				}
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.miss);
				}
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.img.getLayoutParams();
				// The longer side is fixed to the photo_height dimension and the other side keeps
				// the aspect ratio. With a 400x200 bitmap and a dimension of 300, the width is 300
				// and the height is 300/2 = 150. A 200x400 or square bitmap takes the else branch,
				// giving a height of 300 and a width of 300*0.5 = 150 or 300.
				if (bitmap.getWidth() > bitmap.getHeight()) {
					lp.width = context.getResources().getDimensionPixelSize(R.dimen.photo_height);
					float ratio = ((float)bitmap.getWidth()) / ((float)bitmap.getHeight());
					lp.height = (int) (lp.width / ratio); 
				} else {
					lp.height = context.getResources().getDimensionPixelSize(R.dimen.photo_height);
					float ratio = ((float)bitmap.getWidth()) / ((float)bitmap.getHeight());
					lp.width = (int) (lp.height * ratio); 
				}
				holder.img.setLayoutParams(lp);
				holder.img.setImageBitmap(bitmap);
				// The tag holds the whole separated photo string, not just the name shown, so the
				// click listener can reach every photo of the entry.
				holder.img.setTag(diaryInfo.getPhotos());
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

	int isNoShowEmotionAndWeather=0;
	public void setIsNoShowEmotionAnWeather(int num) {
		isNoShowEmotionAndWeather = num;
	}

	class ViewHolder {
		TextView tv_date;
		TextView tv_tag;
		TextView tv_title;
		PatchedTextView tv_content;
		TextView tv_weather;
		TextView tv_emotion;
		TextView line;
		ImageView img;
	}
}
