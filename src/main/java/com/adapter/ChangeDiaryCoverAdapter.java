/*
 * Shows a list of cover images given as drawable resource ids, decoding each one at half size
 * through BitmapUnit. Decoded bitmaps are kept in a small private LinkedList of Cache entries,
 * keyed by the resource id as a string. When the list hands back a scrolled-off row as
 * convertView, the cover named in that row's image tag is evicted and its bitmap recycled. Adding
 * a seventh entry evicts and recycles the oldest one. recycle() frees every cached bitmap and
 * should be called when the adapter is no longer shown.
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

import com.lorvivan.Cache;
import com.daldetec.cherish.R;
import com.tool.BitmapUnit;

import java.util.Iterator;
import java.util.LinkedList;

public class ChangeDiaryCoverAdapter extends BaseAdapter{

	Context mContext;
	/**
	 * Resource ids of the covers; getItem returns the id itself, not a bitmap.
	 */
	int covers[];
	private LinkedList<Cache> mCache = new LinkedList<Cache>();
	
	public ChangeDiaryCoverAdapter(Context mContext, int covers[]) {
		this.mContext = mContext;
		this.covers = covers;
	}
	
	@Override
	public int getCount() {
		return covers.length;
	}

	@Override
	public Object getItem(int position) {
		return covers[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The tag on the old row's image holds the key of the cover it showed, set at the end of
		// getView, which is how the evicted entry is found.
		if (convertView != null) {
			String  oldkey = (String) convertView.findViewById(R.id.img).getTag();
			removeFromCache(oldkey);
		}
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.change_diary_cover_lv_item, null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		Bitmap bitmap = getBitmapFromCache(covers[position]+"");
		if (bitmap == null) {
			try {
				BitmapFactory.Options ops = new BitmapFactory.Options();
				ops.inSampleSize = 2;
				// If decoding throws, the cache add below is skipped, bitmap stays null and the
				// image view is given null.
				bitmap = BitmapUnit.getBitmapByResourceId(mContext, covers[position], ops);
				addBitmapToCache(covers[position]+"", bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		img.setImageBitmap(bitmap);
		img.setTag( covers[position]+"");
		
		return view;
	}
	
	
    /**
     * Returns the first entry with a matching key whose bitmap is still live; entries that are
     * recycled or null are skipped, which makes them count as a miss.
     */
    private Bitmap getBitmapFromCache(String k) {
        Bitmap bitmap = null;
        Iterator<Cache> iter = mCache.iterator();
        while (iter.hasNext()) {
            Cache c = iter.next();
            if (c.getKey().equals(k)) {
                if (c.getBitmap() != null && !c.getBitmap().isRecycled()) {
                    bitmap = c.getBitmap();
                    break;
                }
            }
        }
        return bitmap;
    }
    
    /**
     * Only an entry with a live bitmap is recycled and removed; a matching entry whose bitmap is
     * already null or recycled stays in the list.
     */
    private void removeFromCache(String k) {
        Cache re_c = null;
        Iterator<Cache> iter = mCache.iterator();
        while (iter.hasNext()) {
            Cache c = iter.next();
            if (c.getKey().equals(k)) {
                if (c.getBitmap() != null && !c.getBitmap().isRecycled()) {
                    c.getBitmap().recycle();
                    c.setBitmap(null);
                    re_c = c;
                    break;
                }
            }
        }
        if (re_c != null) {
        	mCache.remove(re_c);
        }
    }

    private void addBitmapToCache(String k, Bitmap bitmap) {
        Cache c = new Cache(k, bitmap);
        mCache.add(c);
        // Holds at most 6 entries, first in, first out. On adding a seventh, the head is removed
        // and its bitmap recycled before the gc hint.
        if (mCache.size() > 6) {
            c = mCache.removeFirst();
            if (c.getBitmap() != null && !c.getBitmap().isRecycled()) {
                c.getBitmap().recycle();
                c.setBitmap(null);
                System.gc();
            }
        }
    }
    
    /**
     * Entries stay in the list after their bitmaps are recycled and nulled, so later lookups treat
     * them as misses and decode again.
     */
    public void recycle() {
        Iterator<Cache> iter = mCache.iterator();
        while (iter.hasNext()) {
            Cache c = iter.next();
            
            if (c.getBitmap() != null && !c.getBitmap().isRecycled()) {
                c.getBitmap().recycle();
                c.setBitmap(null);
            }
        }
        System.gc();
    }
}
