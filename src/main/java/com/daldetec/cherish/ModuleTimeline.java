/*
 * Shows the diary timeline: a list of diary entries from the database, framed by a header (a cover
 * image with the diary title) and a footer. Tapping an entry opens the viewer with a shared copy
 * of the list, and a long press offers edit or delete. The header lets the user rename the diary
 * or change the cover to a bundled drawable or a gallery picture. Both choices are stored in the
 * "sf_diary" preferences. After another screen returns, checkNeedUpdateByRequestCode records in
 * mState which reload is needed, and updateByState performs it and resets the state. The gallery
 * pick itself is finished in handleOnResult.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ChangeDiaryCoverAdapter;
import com.adapter.DiaryAdapter;
import com.lorvivan.BookInfo;
import com.lorvivan.DataManager;
import com.lorvivan.DiaryInfo;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.sql.DButil;
import com.tool.BackupUnit;
import com.tool.BitmapUnit;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ModuleTimeline extends MyModule{
	 ListView lv_diary;
	 TextView tv_diary_name;
	 SharedPreferences sf;
	 ImageView img_cover;
	 /**
	  * First visible ListView position, saved each time scrolling stops. Position 0 is the header.
	  * updateByState passes it back to setSelection to restore the view after a reload.
	  */
	 int first_item_index;
	 /**
	  * First visible row of the cover picker when a cover was last chosen, so reopening the picker
	  * starts at the same place.
	  */
	 private int last_cover_scroller_index;
	 /**
	  * Adapter index (list position minus one for the header) of the last long-pressed row. The
	  * edit and delete callbacks read it later, when the user taps, not when the menu opens.
	  */
	 private int longClickPosition;
	 LinearLayout view_diary_header;
	 DiaryAdapter mDiaryAdapter;
	 private final int FILE_SELECT_CODE=8001;
	 private final String MY_COVER_NAME="my_cover.jpg";
	 /**
	  * Request code for the gallery pick. It is the only case handled in handleOnResult.
	  */
	 private static final int PHOTO_PICKED_WITH_DATA = 3021;
	 private static final int CAMERA_WITH_DATA = 3023;
     private static final int FINISH_CROP=3024; 
	 /**
	  * Destination file for a camera capture, set by doTakePhoto before the camera starts.
	  */
	 private File  mCurrentPhotoFile;
	public ModuleTimeline(Activity context, MODE mode)
	{
		my_type = TYPE.TIMELINE;
		mContext = context;
		my_mode = mode;
		mState =  UPDATE_STATE.NONE;
		// One preferences file holds the diary title, the cover index and the gallery-tip flag.
		sf = context.getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
		rootView = LayoutInflater.from(context).inflate(R.layout.module_timeline,null);
		lv_diary = (ListView)rootView.findViewById(R.id.lv_diary);
		lv_diary.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
              try
			   {
				// List positions run: 0 is the header, 1..count are entries, count+1 is the
				// footer. With 3 entries, positions 1-3 open diaries and position 4 does nothing.
				if(position==0)//for header
				{
					showChangeTopDialog();
				}
			   else   if(position!=mDiaryAdapter.getCount()+1)//for footer
				{
					// Convert the list position to an adapter index, e.g. list position 2 becomes
					// entry 1.
					position--;//跟随headerview而变
					DiaryInfo d=(DiaryInfo)mDiaryAdapter.getItem(position);
					int diaryId=d.getId();
					// The viewer receives a copy of the whole current list through
					// DataManager.sharedList, plus the tapped index and id, so it can page through
					// the same entries.
					ArrayList<DiaryInfo>ls=new ArrayList<DiaryInfo>();
					ls.addAll(mDiaryAdapter.getmDiaryInfos());
					Bundle bundle=new Bundle();
					bundle.putInt("index",position);
					bundle.putInt("id",diaryId);
					DataManager.sharedList=ls;
					Intent intent=new Intent(mContext,ViewDiaryActivity.class);
					intent.putExtras(bundle);
					mContext.startActivityForResult(intent,MainActivity.REQUEST_VIEW_DIARY);		
				}
			   }catch(Exception e)
			   {
				   // The stack trace is rendered to text so the full trace goes into the local
				   // error log. Only the message is sent to the Umeng error report.
				   StringWriter sw = new StringWriter();
				   PrintWriter pw = new PrintWriter(sw);
				   e.printStackTrace(pw);
				   //加入统计
				   ErroLogger.output("TimeLine exception:"+sw.toString());
				   //上传自定义异常
				   MobclickAgent.reportError(mContext, "special 001 : " + e.getMessage() );
			   }
				
			}
		});
		lv_diary.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
			   
			    // Computed before the header and footer checks. For the header it becomes -1, but
			    // the method returns false before anything uses it.
			    longClickPosition=position-1;
			    System.out.println("lv_diary  onItemLongClick position --->"+longClickPosition);
				if(position==0)//for header
					return false;
				// With no entries there is nothing to edit or delete. Position 1 would be the
				// footer.
				if(mDiaryAdapter.getCount()==0)
					return false;
				if(position==mDiaryAdapter.getCount()+1)//for footer
					return false;
				CharSequence [] items={"编辑","删除"};
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	            builder.setTitle("");
	            builder.setItems(items, new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int item) {
	            		if(item==0)
	            		{
	            	    	DiaryInfo mDiaryInfo=(DiaryInfo)mDiaryAdapter.getItem(longClickPosition);
	            	    	Intent intent=new Intent(mContext,AddDiaryActivity.class);
	            	    	intent.putExtra(AddDiaryActivity.DIARY_ID,mDiaryInfo.getId());
	            	    	mContext.startActivityForResult(intent,MainActivity.REQUEST_ADD_DIARY);
	            		}
	            		else if(item==1)
	            		{
	            			Dialog ensure_dialog=new AlertDialog.Builder(mContext)
	                        .setIcon(android.R.drawable.ic_dialog_info)    
	                        .setMessage("删除?")    
	                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {    
	                            @Override    
	                            public void onClick(DialogInterface dialog, int which) {
	                            	DiaryInfo mDiaryInfo=(DiaryInfo)mDiaryAdapter.getItem(longClickPosition);
	                            	// The database row is deleted first. Then the photo files are
	                            	// removed, and finally the entry is dropped from the adapter's
	                            	// list, so the screen updates without a reload.
	                            	DButil.getInstance(mContext).deleteDiaryById(mDiaryInfo.getId());
	                	    	    // Photo names are stored as one string joined by "@#@". Empty
	                	    	    // pieces, such as the leading one in "@#@a.jpg", are skipped.
	                	    	    String photos[]=mDiaryInfo.getPhotos().split("@#@");
	                	    	    for(int i=0;i<photos.length;i++)
	                	    	    {
	                	    	    	if(photos[i]!=null&&!photos[i].equals(""))
	                	    	    	{
	                	    	    		// Each photo may exist in the main photo folder or the
	                	    	    		// in-app temp folder, so both copies are deleted. A
	                	    	    		// failure on one file does not stop the loop.
	                	    	    		try {
	                	    	    			File file=new File(MainActivity.FOLDER_PHOTO_PATH+"/"+photos[i]);
		                	    	    		file.delete();
		                	    	    		File temp_file=new File(MainActivity.FOLDER_IN_APP_TEMP_PATH+"/"+photos[i]);
		                	    	    		temp_file.delete();
										} catch (Exception e) {
											e.printStackTrace();
										}	
	                	    	    	}
	                	    	    }
	                	    	    // Removal is by adapter index, which matches getItem above
	                	    	    // because both use longClickPosition.
	                	    	    mDiaryAdapter.getmDiaryInfos().remove(longClickPosition);
	                	    	    mDiaryAdapter.notifyDataSetChanged();
	                            }    
	                        })    
	                        .setNegativeButton("取消", null)    
	                        .create();
	                       ensure_dialog.show();
	            		}
	            	}
	            });
	            AlertDialog alert = builder.create();
	             alert.setCanceledOnTouchOutside(true);
	             alert.show();

				return true;
			}
		});
		
		view_diary_header=(LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.header_container,null);
		addDiaryHeadView();
		lv_diary.addHeaderView(view_diary_header);
		lv_diary.addFooterView(LayoutInflater.from(mContext).inflate(R.layout.diary_bottom,null));
		lv_diary.setOnScrollListener(new ListScrollListener());	
		loadDiaryData();
        
	}
	public void specialUpdate(){
		mDiaryAdapter.notifyDataSetChanged();
	}
	@Override
	public void createStuff() {
		Intent intent=new Intent(mContext,AddDiaryActivity.class);
		mContext.startActivityForResult(intent, MainActivity.REQUEST_ADD_DIARY);
	}
	@Override
	public void checkNeedUpdateByRequestCode(int requestCode) {
		// REQUEST_ADD_DIARY (create or edit) reloads from the top. The other codes reload and then
		// restore the scroll position saved at the last idle scroll.
		if(requestCode==MainActivity.REQUEST_ADD_DIARY)
			mState=UPDATE_STATE.UPDATE;
		else if(requestCode==MainActivity.REQUEST_VIEW_DIARY
				||requestCode==MainActivity.REQUEST_CALENDAR
				||requestCode==MainActivity.REQUEST_BOOKS
				||requestCode==MainActivity.REQUEST_SEARCH	)
			mState=UPDATE_STATE.UPDATE_WITH_POSITION;
	}
	@Override
	public void updateByState() {
		// NONE does nothing. Resetting afterwards makes each recorded request cause at most one
		// reload.
		switch(mState)
		{	
		case UPDATE:
			loadDiaryData();
			break;
		case UPDATE_WITH_POSITION:
			// loadDiaryData sets a new adapter, which scrolls to the top, so the saved position is
			// restored afterwards.
			loadDiaryData();
			lv_diary.setSelection(first_item_index);
			break;
		}
		mState=UPDATE_STATE.NONE;
	}
	void handleUpdateCallBack(){
		
	}
	@SuppressWarnings("deprecation")
	void handleOnResult(int requestCode, int resultCode, Intent data){
		DisplayMetrics dm = new DisplayMetrics();
		dm = mContext.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		switch(requestCode)
		{
		case PHOTO_PICKED_WITH_DATA:
			if(data==null)
				break;
			// The previous custom cover is deleted before the new one is read. If this pick fails,
			// the next addDiaryHeadView finds no file and falls back to cover 0.
			String targetPath=MainActivity.FOLDER_COVER_PATH+"/"+MY_COVER_NAME;
			File oldFile=new File(targetPath);
			oldFile.delete();
			String filePath = null;
			Bitmap original_bitmap=null;
			String[] proj = { MediaStore.Images.Media.DATA };  
			if(data.getData()!=null)  
			{  
			   // A content URI is resolved to a file path through the MediaStore DATA column. If
			   // the query gives no cursor, the URI string itself is used.
			   Cursor cursor = mContext.getContentResolver().query(data.getData(), proj, null, null, null);  
			   if(cursor != null)  
			   {              
			       if (cursor.moveToFirst())  
			       {                  
			           int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);  
			           filePath = cursor.getString(columnIndex);  
			       }  
			       cursor.close();  
			   } 
			   else
			   {
				   filePath=data.getDataString();
				   if(filePath!=null&&filePath.startsWith("file://"))
				   {
					   filePath=filePath.replace("file://", "");
				   }
			   }
			}  
			else  
			{  
			   try
			{	
				// No URI was given, so the picker may have returned the bitmap directly in the
				// extras. OutOfMemoryError is caught so an oversized image leads to the toast
				// below.
				Object object=data.getExtras() == null ? null  
					    : data.getExtras().get("data");  
			if(object==null)
				System.out.println("  obecjt == null");
			original_bitmap=object==null?null:(Bitmap)object;
			}catch(OutOfMemoryError e)
			{
				e.printStackTrace();
			}
			if(original_bitmap==null)
			{
				Toast.makeText(mContext, "出错了,图片太大了或图片不存在", Toast.LENGTH_SHORT).show();
				break;
			}
			   
			}
			// A file path is preferred: the original file is copied as-is. Otherwise the returned
			// bitmap is written to the cover file and then recycled to free its memory.
			if(filePath!=null)
			{
			   BackupUnit.copyFile(filePath, targetPath);
			}
			else if(original_bitmap==null)
			{
				// The gallery gave a URI with no row or no file path for it.
				Toast.makeText(mContext, "出错了,图片太大了或图片不存在", Toast.LENGTH_SHORT).show();
				break;
			}
			else
			{
			   BitmapUnit.saveBitmapAsFile(original_bitmap, MainActivity.FOLDER_COVER_PATH, MY_COVER_NAME);
			   if(!original_bitmap.isRecycled())
				   original_bitmap.recycle();
			}
			// The header is decoded from the saved file, so it shows exactly what was stored.
			img_cover.setImageBitmap(BitmapFactory.decodeFile(targetPath));
		    SharedPreferences.Editor editor=sf.edit();
		    // Index -1 marks a custom cover; addDiaryHeadView treats any negative index as "load
		    // my_cover.jpg".
		    editor.putInt("diary_cover",-1);
		    editor.commit();
		 	break;

		}
	}
	 /**
	  * Builds the header: the title comes from preferences (with a default), and the cover comes
	  * from the stored index or the custom file. Both the cover and the name area are sized by
	  * screen width.
	  */
	 void addDiaryHeadView(){
		    DisplayMetrics metric = new DisplayMetrics();
		    mContext. getWindowManager().getDefaultDisplay().getMetrics(metric);
		    View diary_top=LayoutInflater.from(mContext).inflate(R.layout.diary_top,null);
			tv_diary_name=(TextView)diary_top.findViewById(R.id.tv_diary_name);
			String name=sf.getString("diary_title","爱日记");
			tv_diary_name.setText(name);
            //set up cover
			img_cover=(ImageView)diary_top.findViewById(R.id.img);
			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)img_cover.getLayoutParams();
			// The cover is half as tall as the screen is wide, a 2:1 box. A 1080-pixel-wide screen
			// gives a 540-pixel-high cover.
			lp.height=metric.widthPixels/2;
			img_cover.setLayoutParams(lp);
			img_cover.setClickable(true);
			img_cover.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
					showChangeTopDialog();
				}	
			});
			int index=sf.getInt("diary_cover",0);
			if(index>=0)
			{
			// A stored index past the end of covers (e.g. 40 when there are 37) is reset to 0, and
			// the reset is saved.
			if(index>covers.length-1)
			{
			    //revert to index 0 
				index=0;
				SharedPreferences.Editor editor=sf.edit();
				editor.putInt("diary_cover",0);
				editor.commit();
			}	
			img_cover.setImageResource(covers[index]);
			}
			else
			{
				// A custom cover needs mounted external storage. If the file is missing, the
				// preference is reset to 0. If storage is not mounted, covers[0] is shown but the
				// preference stays negative, so the custom cover returns once storage is
				// available.
				if(Environment.getExternalStorageState().equals("mounted"))
				{
					File file=new File(MainActivity.FOLDER_COVER_PATH,"my_cover.jpg");
					if(file.exists())
					{
						Bitmap bitmap=BitmapFactory.decodeFile(file.getPath());
						img_cover.setImageBitmap(bitmap);
					}	
					else
					{
						img_cover.setImageResource(covers[0]);
						//revert to index 0 
					    SharedPreferences.Editor editor=sf.edit();
					    editor.putInt("diary_cover",0);
					    editor.commit();
					}	
				}
				else
				{
					img_cover.setImageResource(covers[0]);
				}
			}
			
			RelativeLayout rl_name=(RelativeLayout)diary_top.findViewById(R.id.rl_name);
		    // The name area gets the same width and height as the cover.
		    RelativeLayout.LayoutParams rl_name_lp=(RelativeLayout.LayoutParams)rl_name.getLayoutParams();
		    rl_name_lp.height=metric.widthPixels/2;
		    rl_name_lp.width=metric.widthPixels;
		    rl_name.setLayoutParams(rl_name_lp);
			view_diary_header.addView(diary_top);
	}
	 /**
	  * Rebuilds the adapter from the database on each call. Book ids are mapped to names for the
	  * entries' labels. mDiaryAdapter is replaced, so the click handlers always read the current
	  * data.
	  */
	 void loadDiaryData(){
		 System.gc();
			List<DiaryInfo>infos= DButil.getInstance(mContext).fetchAllDiaryEntiyForTimeline();
			HashMap<Integer,String>bookNamesDic=new HashMap<Integer,String>();
			List<BookInfo>books=DButil.getInstance(mContext).fetchAllBookEntiy();
			for(BookInfo b:books)
				bookNamesDic.put(b.getId(), b.getName());
			DiaryAdapter diaryAdapter=new DiaryAdapter(mContext,infos,bookNamesDic,new ClickPhotoListener());
			mDiaryAdapter=diaryAdapter;
			lv_diary.setAdapter(diaryAdapter);	
	}
	 
	 /**
	  * Opens the photo preview for the diary stored in the clicked view's tag. Each photo name is
	  * looked up first in the photo folder, then in the temp folder. Names with neither file are
	  * dropped, and the preview starts at the first photo.
	  */
	 class ClickPhotoListener implements View.OnClickListener{
			@Override
			public void onClick(View view) {
				DiaryInfo info=(DiaryInfo)view.getTag();
	    	    String photos[]=info.getPhotos().split("@#@");
	    	    ArrayList<PhotoModel> targetPhotos = new ArrayList<PhotoModel>();
	    	    for(int i=0;i<photos.length;i++)
	    	    {
	    	    	if(photos[i]!=null&&!photos[i].equals(""))
	    	    	{
	    	    		String pName=photos[i];
						File f=new File(MainActivity.FOLDER_PHOTO_PATH+"/"+pName);
						File temp_file=new File(MainActivity.FOLDER_IN_APP_TEMP_PATH+"/"+pName);
						String path=null;
						if(f.exists())
							path=f.getPath();
						else if(temp_file.exists())
							path=temp_file.getPath();
						if(path!=null)
						{
							PhotoModel pm=new PhotoModel(path);
							targetPhotos.add(pm);
						}
	    	    	}
	    	    }
				Bundle bundle=new Bundle();//传递数据的包
				bundle.putSerializable("photos", targetPhotos);
				bundle.putInt("position", 0);
				Intent intent = new Intent(mContext,PhotoPreviewActivity.class);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				mContext.startActivity(intent);
			}
		}	
	 /**
	  * Only the idle state records a position, so first_item_index holds where the list came to
	  * rest, not intermediate positions during a fling.
	  */
	 class ListScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
	
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			 switch(scrollState)
			 {
			 case ListView.OnScrollListener.SCROLL_STATE_IDLE:
				 first_item_index=lv_diary.getFirstVisiblePosition();
				 break;
			case ListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
			 }	
				
		}
	 }
	/**
	 * Header menu: each button closes this dialog and then opens the cover or title dialog.
	 */
	void  showChangeTopDialog(){
	    final Dialog change_dialog=new Dialog(mContext, R.style.theme_myDialog);
		change_dialog.setCanceledOnTouchOutside(true);
		change_dialog.setContentView(R.layout.dialog_change_diary_top);
        change_dialog.show();
        change_dialog.findViewById(R.id.btn_change_cover).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				change_dialog.dismiss();
				showChangeCoverDialog();
				
			}
        	
        });
        change_dialog.findViewById(R.id.btn_change_title).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				change_dialog.dismiss();
				showChangeTitleDialog();
			}
        });
	}
    /**
     * Bundled cover drawables. The "diary_cover" preference stores an index into this array, and
     * the cover picker lists them in this order.
     */
    public  static int[] covers={R.drawable.diary_bg_1,R.drawable.diary_bg_2,R.drawable.diary_bg_3,R.drawable.diary_bg_4,R.drawable.diary_bg_5,R.drawable.diary_bg_6,R.drawable.diary_bg_7,R.drawable.diary_bg_8
    	,R.drawable.diary_bg_9,R.drawable.diary_bg_10,R.drawable.diary_bg_11,R.drawable.diary_bg_12,R.drawable.diary_bg_13,R.drawable.diary_bg_14,R.drawable.diary_bg_15,R.drawable.diary_bg_16,
    	R.drawable.diary_bg_17,R.drawable.diary_bg_18,R.drawable.diary_bg_19,R.drawable.diary_bg_20,R.drawable.diary_bg_21,R.drawable.diary_bg_22,R.drawable.diary_bg_23,R.drawable.diary_bg_24,
    	R.drawable.diary_bg_25,R.drawable.diary_bg_26,R.drawable.diary_bg_27,R.drawable.diary_bg_28,R.drawable.diary_bg_29,R.drawable.diary_bg_30,R.drawable.diary_bg_31,R.drawable.diary_bg_32,
    	R.drawable.diary_bg_33,R.drawable.diary_bg_34,R.drawable.diary_bg_35,R.drawable.diary_bg_36,R.drawable.diary_bg_37,};

	 /**
	  * Picking a bundled cover applies it at once with a 600 ms fade and saves its index. The
	  * dialog stays open so the user can try others. Dismissing the dialog recycles the adapter.
	  */
	 void showChangeCoverDialog(){
		    final Dialog change_cover_dialog=new Dialog(mContext, R.style.theme_myDialog);
		    change_cover_dialog.setCanceledOnTouchOutside(true);
		    change_cover_dialog.setContentView(R.layout.dialog_change_diary_cover);
		    change_cover_dialog.show();
		    final ListView lv=(ListView)change_cover_dialog.findViewById(R.id.lv_covers);
		    final ChangeDiaryCoverAdapter adapter=new ChangeDiaryCoverAdapter(mContext,covers);
			lv.setAdapter(adapter);
			lv.setSelection(last_cover_scroller_index);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					last_cover_scroller_index=lv.getFirstVisiblePosition();
					AlphaAnimation anim=new AlphaAnimation( (float) 0.1,(float) 1);
					anim.setDuration(600);
					img_cover.startAnimation(anim);
					img_cover.setImageResource(covers[position]);	
					SharedPreferences.Editor editor=sf.edit();
					editor.putInt("diary_cover", position);
					editor.commit();	
				}
	        });
			change_cover_dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface parent) {
					adapter.recycle();
				}
				 
			 });
		   change_cover_dialog.findViewById(R.id.btn_change_cover_from_gallery).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 // Same preferences file as the field sf. On the first tap only the aspect-ratio
				 // tip is shown and the flag is cleared, so the gallery opens from the second tap
				 // on.
				 SharedPreferences sf=mContext.getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
				 boolean isShowTip=sf.getBoolean("timeline_cover_tip",true);
				 if(isShowTip)
				 {
					 SharedPreferences.Editor editor=sf.edit();
					 editor.putBoolean("timeline_cover_tip", false);
					 editor.commit();
					 CommonHelper.showMsgDialog(mContext, "封面最佳的显示效果为长宽比例2 ：1，亲可以使用一些修图app（如:美图秀秀）调整图片的比例和显示效果哈");
				 }
				 else
				 {
				    // The gallery cover is saved under the external cover folder, so the pick is
				    // refused when storage is not mounted.
				    if(!Environment.getExternalStorageState().equals("mounted"))
				    {
						Toast.makeText(mContext, "本地存储不可用（请在系统设置开启权限）", Toast.LENGTH_LONG).show();
						return;
				    }
				    change_cover_dialog.dismiss();
				    doPickPhotoFromGallery();
				 }
			}
		});
	}
	 /**
	  * The text field is prefilled with the current title. OK saves whatever was typed, including
	  * an empty string, to both the header and the preferences.
	  */
	 void showChangeTitleDialog(){
		final Dialog change_title_dialog=new Dialog(mContext, R.style.theme_myDialog);
		change_title_dialog.setCanceledOnTouchOutside(true);
		change_title_dialog.setContentView(R.layout.dialog_change_diary_title);
		change_title_dialog.show();
		final EditText et_diary_title=(EditText)change_title_dialog.findViewById(R.id.et_diary_title);
		et_diary_title.setText(tv_diary_name.getText().toString());
		change_title_dialog.findViewById(R.id.btn_change_title_cancle).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				change_title_dialog.dismiss();	
			}
		});
		change_title_dialog.findViewById(R.id.btn_change_title_ok).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				change_title_dialog.dismiss();
				String title=et_diary_title.getText().toString();
				tv_diary_name.setText(title);
				SharedPreferences.Editor editor=sf.edit();
				editor.putString("diary_title", title);
				editor.commit();
			}
		});    
	 }
	 
	 /**
	  * Starts the gallery pick whose result handleOnResult handles. A missing picker app gives a
	  * toast instead of a crash.
	  */
	 protected void doPickPhotoFromGallery() {
		    try {
				// Launch picker to choose a cover photo
				final Intent intent = getPhotoPickIntent();
				mContext.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, "未找到图片浏览应用", Toast.LENGTH_LONG).show();
			}
		}
	 /**
	  * The capture file goes in the cache folder under a timestamped name, and the camera is told
	  * to write the full image there.
	  */
	 protected void doTakePhoto() {
		    try {
			// Launch camera to take a photo
			mCurrentPhotoFile = new File(MainActivity.FOLDER_CACHE_PATH,getPhotoFileName());
		    final Intent intent = getTakePickIntent(mCurrentPhotoFile);
		    mContext.startActivityForResult(intent, CAMERA_WITH_DATA);	
		    } catch (ActivityNotFoundException e) {
			     Toast.makeText(mContext, "未找到拍照应用", Toast.LENGTH_LONG).show();
		    }
	}	
	 private String getPhotoFileName() {
		 Date date = new Date(System.currentTimeMillis());
		 // The name is "IMG_" plus the date and time to the second, with ".jpg" appended.
		 SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		 return dateFormat.format(date) + ".jpg";
    }
	 public Intent getTakePickIntent(File f) {
		    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		    // With EXTRA_OUTPUT the camera writes the full-size image to f rather than returning a
		    // thumbnail.
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		    return intent;
	 }
	 public Intent getPhotoPickIntent() {
		    Intent intent = new Intent(Intent.ACTION_PICK, null);
		    intent.setType("image/*");
		    // "return-data" asks the picker to also put a bitmap in the result extras, which
		    // handleOnResult uses when no URI comes back.
		    intent.putExtra("return-data", true);
		    return intent;
	 }
	 protected void doCropPhoto(File f) {
		    try {
			// Launch cropper for the photo
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			mContext.startActivityForResult(intent, FINISH_CROP);
			} catch (Exception e) {
			    e.printStackTrace();
			}
	}
	 /**
	  * The 2:1 crop ratio matches the header cover box, whose height is half the screen width.
	  */
	 public  Intent getCropImageIntent(Uri photoUri) {
		    Intent intent = new Intent("com.android.camera.action.CROP");
		    intent.setDataAndType(photoUri, "image/*");
		    intent.putExtra("crop", "true");
		    intent.putExtra("aspectX", 2);
		    intent.putExtra("aspectY", 1);

		    intent.putExtra("return-data", true);
		    return intent;
	   }
}
