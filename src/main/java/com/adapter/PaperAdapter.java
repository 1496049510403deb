/*
 * Supplies paper images for an AdapterView from an array of raw resource ids, one item per id.
 * getView inflates a new view each time but decodes a resource only once per position, reusing the
 * cached bitmap afterwards. recycle releases every cached bitmap and empties the cache.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldetec.cherish.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Adapter for paper images given as resource ids. Decoded bitmaps are cached by position until
 * recycle() is called.
 */
public class PaperAdapter extends BaseAdapter {

	int[] resources;
	Context context;
	int  mode;
	Map<Integer,Bitmap> bitmaps = new HashMap<Integer,Bitmap>();
	public PaperAdapter(Context context, int[] resources) {
		super();
		this.context = context;
		this.resources = resources;
	}

	@Override
	public int getCount() {
		return resources.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is its own position, and callers map it to an id through getResources.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_paper, null);
		ImageView imageview = (ImageView) view.findViewById(R.id.img);
		// A cache hit skips decoding. A null decode result is also stored, so that position keeps
		// showing no image.
		if(bitmaps.containsKey(position)){
			imageview.setImageBitmap(bitmaps.get(position));
		}else{
			Bitmap bitmap = getBitmap(resources[position]);
			imageview.setImageBitmap(bitmap);
		    bitmaps.put(position, bitmap);
		}
		return view;
	}

	Bitmap getBitmap(int resourcesId){
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// Decoding at 1/6 width and 1/6 height reduces memory to about 1/36 of the full image.
		ops.inSampleSize = 6;
		InputStream is = context.getResources().openRawResource(resourcesId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, ops);
		try {
			// A failure to close the stream is ignored and the decoded bitmap is still returned.
			is.close();
		} catch (Exception e) {
		}
		return bitmap;
	}
	public void recycle(){
		try {
			Iterator iter = bitmaps.keySet().iterator();
			while(iter.hasNext()){
				Object k = iter.next();
				Bitmap bitmap = bitmaps.get(k);
				if(bitmap!=null&&!bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			// After clearing, the next getView for a position decodes its resource again.
			bitmaps.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int[] getResources() {
		return resources;
	}
}
