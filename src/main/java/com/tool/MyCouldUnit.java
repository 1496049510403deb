/*
 * Backs up a local diary database and its photos to an object-storage bucket under one folder
 * prefix and restores them, reporting each outcome to a Handler as Message codes. fetchInfo checks
 * that the folder's database object exists, then pages through the folder listing to fill
 * yunMemorySize and yunFiles; goCheckInfo, goBackup and goRecovery each call it first, and the
 * last two act on that shared tally. goBackup uploads photos not yet in the cloud, then the
 * database, then deletes cloud photos no longer referenced locally. goRecovery downloads the
 * database, resets alarms from it, copies it over the live database and downloads photos missing
 * from the in-app temp folder, while goRecoveryMiss downloads only a given list of photo names.
 * Every client call here is synchronous, so each go method blocks until its transfers end.
 */
package com.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.lorvivan.DataManager;
import com.daldetec.cherish.AlarmReceiver;
import com.daldetec.cherish.MainActivity;
import com.sql.DButil;
import com.sql.MyDatabaseUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds one storage client and one cloud tally; the tally is rebuilt by each
 * fetchInfo call, so it reflects only the latest check.
 */
public class MyCouldUnit {
	
	/**
	 * Kept for the client, for DButil lookups and for error reports.
	 */
	private Context mContext = null ;
	/**
	 * Receives every result; backup and check codes travel in arg1, recovery codes in what.
	 */
	private Handler mHandler = null ;
	/**
	 * Serves both as the key prefix of every object and as the base name of the database object,
	 * e.g. folder "abc" gives photo keys "abc/p.jpg" and database key "abc/abc.db".
	 */
	private String mFolder = null ;

	/** 云空间存储的总大小 */
	private long yunMemorySize = 0;
	/** 云空间 存在的照片 */
	private ArrayList<String> yunFiles = new ArrayList<String>(); ;

	/** Daldetec cloud 空间的大小 */
	public static final long MAX_SIZE = 1024L * 1024L * 1024L; // 1G

	/**
	 * The system property "cherish.oss" overrides the endpoint; without it the default string is
	 * used.
	 */
	private String enterPoint = System.getProperty("cherish.oss", "oss-cn-hangzhou.aliyuncs.com");
    private String BucketName = "daldetec-files";
    private OSS mOss = null;
	
	/**
	 * Folders are created before anything else so later file writes into them have a parent.
	 * mFolder is read once here, so a later change to DataManager.could_folder does not affect
	 * this instance.
	 */
	public MyCouldUnit(Context con , Handler hd){
		mContext = con ;
		mHandler = hd ;
		mFolder = DataManager.could_folder ;
		createFolder();  //创建必要的文件夹
		
		// The client is built from a plain key pair read from DataManager.
		OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(DataManager.ky, DataManager.sk);
		mOss = new OSSClient(mContext, enterPoint, credentialProvider);
	}
	
	
	/**
	 * Sends the fetchInfo code as arg1: 1 database found and listing done, -10 no database object,
	 * -11 clock mismatch, -1 any other failure.
	 */
	public void goCheckInfo() {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = fetchInfo() ;
		mHandler.sendMessage(msg);
	}


	private int fetchInfo() {
		int msg = -1 ;
		// For mFolder "abc" this is "abc/abc.db".
		String dbName = mFolder + "/" + mFolder + ".db" ;
		// Each run counts the cloud afresh, so a second run on this instance does not add twice.
		yunMemorySize = 0 ;
		yunFiles.clear() ;
		/** 先判断数据库是否存在 */
		try{
			// Existence of the database object is what marks a prior backup; photos alone do not
			// count.
			if (mOss.doesObjectExist(BucketName, dbName)) {
				// If the database exists but listing fails, msg stays -1 and DataManager is left
				// as it was.
				if(listObjectByMarker(null)){
					msg = 1 ;
					
					DataManager.yunMemorySize = yunMemorySize ;
					DataManager.yunFilesNum = yunFiles.size() + 1 ;    /** 其中包含一个数据库文件 */
				}
				
			}else{
				// -10 means no backup yet; goBackup treats it as a fresh start with an empty
				// tally.
				msg = -10 ;
			}
		}catch(Exception e){
			e.printStackTrace();
			try{
				DataManager.errorMsg = "fetchInfo error:  " + e.getMessage() ;
				MobclickAgent.reportError(mContext, "fetchInfo error:  " + e.toString() + "  detail: " + e.getMessage());
			}catch (Exception ee) {

			}
			
			// Reset before the message test so any exception without the clock text ends as -1.
			msg = -1 ;
			
			/** 通过error  message 判断是系统时间错误 */
			String message = e.getMessage() ;
			if(message!=null){
				// The service's error text naming both a request time and a current time is taken
				// as a device clock mismatch and reported as -11.
				if(message.contains("request time") && message.contains("current time")){
					msg = -11 ;    /* 系统时间错误  */
				}
			}
			
			
		}
		
		return msg ;
	}

	/******************************************************************
	 * 根据marker 递归列出yun空间所有的文件
	 */
	
	private boolean listObjectByMarker(String nextMarker) {
		// Stays false when any page throws, which fetchInfo reads as a failed listing.
		boolean b = false ;
		/** 列举指定目录下所有的文件，包括文件夹  */
		ListObjectsRequest listObjects = new ListObjectsRequest(BucketName);
		// The trailing slash limits the listing to keys under this folder only.
		listObjects.setPrefix(mFolder + "/");
		/** 每次list文件的个数  */
		listObjects.setMaxKeys(990);
		// Without a marker the listing starts at the first key; with one it resumes after that
		// key.
		if(nextMarker != null){
			listObjects.setMarker(nextMarker);
		}
		
		try {
			ListObjectsResult result = mOss.listObjects(listObjects) ;
			int num =  result.getObjectSummaries().size() ;
			for (int i = 0; i < result.getObjectSummaries().size(); i++) {
				OSSObjectSummary info = result.getObjectSummaries().get(i);
				String key = info.getKey() ;
				// For key "abc/p1.jpg" this yields "p1.jpg".
				String fileName =  key.substring(key.lastIndexOf("/")+1) ;
				// The key must also contain mFolder somewhere, which the prefix already ensures
				// for listed keys.
				if(key != null && key.contains(mFolder)){
					// Every matching object adds its size, the database and non-photo files
					// included.
					yunMemorySize = yunMemorySize + info.getSize() ;
					
					// The ".jpg" test is a substring match on the whole key, not only the
					// extension.
					if(key.contains(".jpg")){
						yunFiles.add(fileName) ;
					}
				}
			}
			
			String marker =  result.getNextMarker() ;
			
			// Each further page recurses, so call depth grows by one per 990 keys and the final
			// page's true or false passes back up the chain.
			if(marker != null){
				/** 本次list 结果内包括 nextmarker 且不为null，表明还有文件没list ，需要继续list*/
				b =  listObjectByMarker(result.getNextMarker());
				/** 如果返回的nextMarker为null 表明 list结束  **/
			}else{
				b = true ;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			try{
				DataManager.errorMsg = "listObjectByMarker error:  " + e.getMessage() ;
				MobclickAgent.reportError(mContext, "listObjectByMarker error:  " + e.toString() + "  detail: " + e.getMessage());
			}catch (Exception ee) {

			}
		}
		
		return b;
	}

	/**********************************************************************************************************
	 *  backup 
	 * 
	 *    msg.arg1 = 1 : 进度效果
	 *             2了 ：backup success
	 *             -1 : backup error
	 *            -3：空间不足
	 */
	public void goBackup(boolean isAuto) {
		// Reused for every message; each send obtains a fresh one first.
		Message msg = null ; 
		try{
			int code = fetchInfo() ;
			// Any code other than 1 or -10 is forwarded as is and ends the backup without
			// uploading.
			if(code != 1 && code != -10){
				msg = mHandler.obtainMessage();
				msg.arg1 = code ;
				mHandler.sendMessage(msg);
				
			}else{
				
				// With -10 the tally was reset to zero, so a first backup always passes this
				// check.
				if(yunMemorySize >= MAX_SIZE){
					msg = mHandler.obtainMessage();
					msg.arg1 = -3 ;
					mHandler.sendMessage(msg);
				}else{
					
					List<String> localPhotos ;
					String targetDBFile= "" ;
					// A manual backup reads photo names and the file from the live "my.db"; an
					// automatic one reads both from temp.db in the in-app temp folder.
					if(!isAuto){
						localPhotos = DButil.getInstance(mContext).fetchAllDiaryPhotos() ;
						targetDBFile = mContext.getDatabasePath("my.db").getPath() ;
					}else{
						localPhotos = DButil.getInstance(mContext).fetchTempDbDiaryPhoto(mContext, MainActivity.FOLDER_IN_APP_TEMP_PATH+"/"+"temp.db") ;
						targetDBFile = MainActivity.FOLDER_IN_APP_TEMP_PATH+"/"+"temp.db" ;
					}
					
					List<String> delete_photos = new ArrayList<String>() ;
					List<String> old_photos = new ArrayList<String>() ;
					
					// Each cloud name is searched in the local list after trimming both sides; a
					// match goes to old_photos and a cloud name with no local match is marked for
					// deletion.
					if(yunFiles != null && yunFiles.size() > 0){
						
						for(int i = 0 ; i < yunFiles.size() ; i ++){
							boolean isFind = false ;
							String yun = yunFiles.get(i);
							for(String lc : localPhotos){
								if(yun.trim().equals( lc.trim())){
									isFind = true ;
									old_photos.add(lc);
									break ;
								}
							}
							if(!isFind){
								delete_photos.add(yunFiles.get(i));
							}
						}
					}
					
					// removeAll drops every local entry equal to a matched one, leaving only
					// photos the cloud lacks, e.g. local {a,b,c} and cloud {b,d} leave uploads
					// {a,c} and delete {d}.
					localPhotos.removeAll(old_photos) ;
					
					
					// Progress counts uploads and deletes together, e.g. 2 uploads and 1 delete
					// give 3, so the first upload reports (1/3)*100 = 33.
					int totalSize = localPhotos.size() + delete_photos.size();
					
					/** 循环把本地新增的照片上传 */	
					int index = 0 ;
					for(String p : localPhotos){
						
						File sdFile = new File(MainActivity.FOLDER_PHOTO_PATH + "/" + p) ;
						File tempFile = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH+ "/" + p) ;
						File targetFile = null ;
						// The photo folder is preferred; the in-app temp copy is used only when
						// the first is absent.
						if(sdFile.exists()){
							targetFile = sdFile ;
						}else if(tempFile.exists()){
							targetFile = tempFile ;
						}
						
						// A photo found in neither folder is skipped without a progress message,
						// so percentages can stop short of 100.
						if (targetFile != null) {
							// The object key is the folder plus the bare name, the same form
							// fetchInfo strips back to a name.
							PutObjectRequest put = new PutObjectRequest(BucketName, mFolder + "/" + p, targetFile.getPath());
							mOss.putObject(put);
							
							index = index + 1 ;
							msg = mHandler.obtainMessage(); 
							msg.arg1 = 1 ;
							msg.arg2 = (int)(((float)index/(float)totalSize)*100.0f) ;
							mHandler.sendMessage(msg);
						}
						
						
					}
					
					
					
					/** 上传新的数据库  */
					PutObjectRequest put = new PutObjectRequest(BucketName, mFolder + "/" + mFolder + ".db", targetDBFile);
					// The database goes up only after every photo upload succeeded; a failed
					// upload throws to the catch and the previous cloud database stays in place.
					// Deletions follow it, so a failed delete leaves extra photos, not a database
					// pointing at removed ones.
					mOss.putObject(put);
					
					/** 云空间中删除本地已经删除的图片 */
					
					
					for(String d : delete_photos){
						// Deleted by the same folder-plus-name key the listing produced.
						DeleteObjectRequest delete = new DeleteObjectRequest(BucketName, mFolder + "/" + d);
						mOss.deleteObject(delete);
						
						index = index + 1 ;
						msg = mHandler.obtainMessage(); 
						msg.arg1 = 1 ;
						msg.arg2 = (int)(((float)index/(float)totalSize)*100.0f) ;
						mHandler.sendMessage(msg);
					}
					/** 操作成功  */
					
					msg = mHandler.obtainMessage();
					// 2 is sent only after uploads, the database and deletes all finish without
					// throwing.
					msg.arg1 = 2 ;
					mHandler.sendMessage(msg);
					
				}
				
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
			try{
				DataManager.errorMsg = "backup error:  " + e.getMessage() ;
				MobclickAgent.reportError(mContext, "backup error:  " + e.toString() + "  detail: " + e.getMessage());
			}catch (Exception ee) {

			}
			
			// Failures send -11 for the clock message and -1 otherwise, in arg1 like the other
			// backup codes.
			msg = mHandler.obtainMessage();
			
			
			/** 通过error  message 判断是系统时间错误 */
			String message = e.getMessage() ;
			if(message != null && message.contains("request time") && message.contains("current time")){
				msg.arg1 = -11 ;    /* 系统时间错误  */
			}else{
				msg.arg1 = -1 ;
			}
			mHandler.sendMessage(msg);
			
		}
	}
	

	/**********************************************************************************************************
	 /**
	 * 恢复
	 *   msg.arg1 = 1 : 进度效果
	 *             2了 ： 操作成功
	 *             -1 : error
	 */
	public void goRecovery() {
		// Declared outside the try so the outer catch can close whatever the failed step left
		// open.
		InputStream inStream = null ;
		FileOutputStream fos = null ;
		BufferedOutputStream bos = null  ;
		SQLiteDatabase db = null ;
		Cursor cursor = null ;
		try{
			// Only code 1 proceeds; -10 and failures are forwarded in the else branch.
			int code = fetchInfo() ;
			/** 从云空间获取文件信息 */
			if(code == 1 ){
				
				
				/** 需要恢复的数据库文件 */
				GetObjectRequest getDb = new GetObjectRequest(BucketName,
						mFolder + "/" + mFolder + ".db");
				// The database object is streamed in 2 KB chunks to tmep.db in the temp folder.
				inStream = mOss.getObject(getDb).getObjectContent();
				File dbFile = new File(MainActivity.FOLDER_TEMP_PATH + "/" + "tmep.db");
				fos = new FileOutputStream(dbFile);
				bos = new BufferedOutputStream(fos);
				byte[] buff = new byte[1024 * 2];
				int leng;
				while ((leng = inStream.read(buff)) != -1) {
					bos.write(buff, 0, leng);
				}
				bos.flush();
				fos.flush();
				System.out.println("数据库已缓存至本地");
				
				// The streams are closed before the file is opened as SQLite, so the buffered
				// bytes are all on disk.
				try{
					inStream.close();
					bos.close();
					fos.close();
				}catch (Exception e){
					
				}
				

				/** 从本地的缓存数据库文件中获取需要恢复的照片文件名称 **/
				List<String> yunPhotos = new ArrayList<String>() ;
				String temp_db =  MainActivity.FOLDER_TEMP_PATH + "/" + "tmep.db"  ;
				db = SQLiteDatabase.openOrCreateDatabase(temp_db, null);
				// table_diary is read newest first, so the photo cap keeps the most recent
				// entries.
				cursor = db.query("table_diary", null, null, null, null, null, "_date desc ");
				int photos_column = cursor.getColumnIndex("_pics");
				/** 照片数达到100张时停止读取 */
				int countPhoto = 0 ;
				// Rows are read newest first. Reading stops after the row that brings the running
				// count to 100 or more.
				while(cursor.moveToNext()) {
					// _pics joins names with "@#@", e.g. "a.jpg@#@b.jpg" splits into two names;
					// empty pieces are skipped.
					String photos[] = cursor.getString(photos_column).split("@#@");
					for(int i = 0 ; i < photos.length ; i ++){
						if(photos[i] != null  && !photos[i].equals("")){
							yunPhotos.add( photos[i]);
							countPhoto ++ ;
						}
					}
					if(countPhoto >= 100)
						break ;
				}
				cursor.close();
				db.close();
				
				/** 获取本地的图片文件  */
				File[] photosFile =  new File(MainActivity.FOLDER_IN_APP_TEMP_PATH).listFiles();
				// photosFile comes from listFiles on the in-app temp folder. The constructor's
				// createFolder call makes sure that folder exists.
				List<String> old_photos = new ArrayList<String>() ;
	
				// Each wanted name is compared with the last path segment of every file in the
				// in-app temp folder, without trimming; names already there are dropped.
				for(String f : yunPhotos){
					for(int i = 0 ; i < photosFile.length ; i ++){
						String f_name = photosFile[i].getPath().substring(photosFile[i].getPath().lastIndexOf("/") + 1) ;
						if(f.equals(f_name)){
							old_photos.add(f);
							break ;
						}
					}
				}
				/**  排除已经存在本地的文件   */
				yunPhotos.removeAll(old_photos) ;
				
				
				// The reminders of the live database are cancelled and those of the downloaded one
				// set, before the live database is replaced.
				handleEvents(mContext, new File(temp_db));
				// The downloaded file is copied byte for byte over the live "my.db" before any
				// photo downloads, so later photo failures do not undo the database restore.
				copyFile(temp_db, mContext.getDatabasePath("my.db").getPath());
				
				// With no photos to fetch the loop does not run and only the done message is sent.
				int total = yunPhotos.size() ;
				
				int index = 0 ;
				for(String s : yunPhotos){
					inStream = null ;
					fos = null ;
					bos = null  ;
					try{
						File file = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH+ "/" + s);
						// Canonical paths stop a name such as "../x.jpg" from writing outside the
						// folder; the thrown IOException is caught inside the loop, so only that
						// photo is skipped.
						if(!isInsideFolder(new File(MainActivity.FOLDER_IN_APP_TEMP_PATH), file)){
							throw new IOException("Invalid photo name: " + s);
						}
						GetObjectRequest getFile = new GetObjectRequest(BucketName,
								mFolder + "/" + s);
						GetObjectResult fileResult = mOss.getObject(getFile);
						fos = new FileOutputStream(file);
						bos = new BufferedOutputStream(fos);
						byte[] fileBuff = new byte[1024 * 2];
						inStream = fileResult.getObjectContent();
						int fileLeng;
						while ((fileLeng = inStream.read(fileBuff)) != -1) {
							bos.write(fileBuff, 0, fileLeng);
						}
						bos.flush();
						fos.flush();
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						if(inStream != null){
							try{
								inStream.close();
							}catch(Exception ee){
								
							}
						}
						if(fos != null){
							try{
								fos.close();
							}catch(Exception ee){
								
							}
						}
						if(bos != null){
							try{
								bos.close();
							}catch(Exception ee){
								
							}
						}
					}
					
					// Counted whether or not the download succeeded, so progress always reaches
					// 100.
					index ++ ;
					
					Message msg = mHandler.obtainMessage();
					// Recovery progress is sent with what = 1 and the percent in arg1, e.g. 3 of 4
					// done gives 75.
					msg.what = 1 ;
					msg.arg1 = (int)(((float)index / (float)total) * 100f) ;
					mHandler.sendMessage(msg);
				}
				/** 操作成功  */
				mHandler.sendEmptyMessage(2);
			}else{
				// Recovery reports its codes in what rather than arg1, unlike backup and check.
				Message msg = mHandler.obtainMessage();
				msg.what = code ;
				mHandler.sendMessage(msg);
			}
		}catch(Exception e){
			// An exception in the database download, the alarm reset or the copy lands here;
			// single photo failures do not.
			e.printStackTrace();
			// What the failed step left open is closed here. Closing a closed one does nothing.
			FileUnit.closeQuietly(inStream);
			FileUnit.closeQuietly(bos);
			FileUnit.closeQuietly(fos);
			FileUnit.closeQuietly(cursor);
			FileUnit.closeQuietly(db);
			try{
				DataManager.errorMsg = "goRecovery error:  " + e.getMessage() ;
				MobclickAgent.reportError(mContext, "goRecovery error:  " + e.toString() + "  detail: " + e.getMessage());
			}catch (Exception ee) {

			}
			// -1 is sent in what for every failure here, including a clock mismatch.
			mHandler.sendEmptyMessage(-1);
		}
		
	}
	
	
	/**
	 * Downloads only the named photos. Each failure adds to recoveryMissFailCount instead of
	 * stopping the loop. An empty list sends only the done message, 2.
	 */
	public void goRecoveryMiss(ArrayList<String> missFiles){
		InputStream inStream = null ;
		FileOutputStream fos = null ;
		BufferedOutputStream bos = null  ;
		try{
			// The counters are reset at the start so each call reports only its own results.
			DataManager.recoveryMissSuccessCount = 0 ;
			DataManager.recoveryMissFailCount = 0 ;
			
			// A null list throws here and ends in the outer catch with -1.
			int total = missFiles.size() ;
			int index = 0 ;
			for(String s : missFiles){
				inStream = null ;
				fos = null ;
				bos = null  ;
				try{
					File file = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH + "/" + s);
					if(!isInsideFolder(new File(MainActivity.FOLDER_IN_APP_TEMP_PATH), file)){
						throw new IOException("Invalid photo name: " + s);
					}
					GetObjectRequest getFile = new GetObjectRequest(BucketName,
							mFolder + "/" + s);
					GetObjectResult fileResult = mOss.getObject(getFile);
					fos = new FileOutputStream(file);
					bos = new BufferedOutputStream(fos);
					byte[] buff = new byte[1024 * 2];
					inStream = fileResult.getObjectContent();
					int leng;
					while ((leng = inStream.read(buff)) != -1) {
						bos.write(buff, 0, leng);
					}
					bos.flush();
					fos.flush();
					// Counted only after the whole object is copied; any failure before this
					// counts as a miss instead.
					DataManager.recoveryMissSuccessCount ++ ;
				}catch(Exception e){
					e.printStackTrace();
					DataManager.recoveryMissFailCount ++ ;
				}finally{
					if(inStream != null){
						try{
							inStream.close();
						}catch(Exception ee){
							
						}
					}
					if(fos != null){
						try{
							fos.close();
						}catch(Exception ee){
							
						}
					}
					if(bos != null){
						try{
							bos.close();
						}catch(Exception ee){
							
						}
					}
				}
				
				index ++ ;
				
				Message msg = mHandler.obtainMessage();
				msg.what = 1 ;
				// With an empty list the loop never runs, so no division by zero occurs.
				msg.arg1 = (int)(((float)index / (float)total) * 100f) ;
				mHandler.sendMessage(msg);
			}
			/** 操作结束  */
			mHandler.sendEmptyMessage(2);
			
		}catch(Exception e){
			e.printStackTrace();
			try{
				DataManager.errorMsg = "goRecoveryMiss error:  " + e.getMessage() ;
				MobclickAgent.reportError(mContext, "goRecoveryMiss error:  " + e.toString() + "  detail: " + e.getMessage());
			}catch (Exception ee) {

			}
			mHandler.sendEmptyMessage(-1);
		}
	}

	
	/**
	 * 新的数据库被恢复，重新设置日程与纪念日提醒
	 * 
	 * **/
	
	private void handleEvents(Context context ,File cur_dbFile) {
		//当前存在的所有的  events  , 并且进行 遍历，取消alarm 设置, 防止出现不再存在的 日程提醒
		
		Cursor cursor = DButil.getInstance(context).fetchAllEvent() ;
		// Old alarms come from the live database through DButil and new ones from the given file,
		// which is why this must run before the file replaces the live database.
		int id_column = cursor.getColumnIndex("_id");
		while(cursor.moveToNext()) {
			//取出配置信息
			int id = cursor.getInt(id_column);

			Intent it = new Intent(context, AlarmReceiver.class);
			// The event id is the request code; PendingIntent matching ignores extras, so this
			// bare intent finds an alarm set with extras under the same id.
			int r_id = Integer.valueOf(String.valueOf(id));
			PendingIntent pit =PendingIntent.getBroadcast(context, r_id, it, 0);
			/***闹钟管理器***/
			AlarmManager amr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			amr.cancel(pit);
			System.out.println(" 删除旧有的提醒: " + id);
		}
		cursor.close();
		//激活当前存在的最新event的 闹钟提醒
		
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(cur_dbFile, null);
		// Events come from the downloaded database file, newest first.
		Cursor cur_events_cursor = db.query("table_event", null, null, null, null, null, "_date desc ");
		
		while(cur_events_cursor.moveToNext()){
			int id = cur_events_cursor.getInt(cur_events_cursor.getColumnIndex("_id"));
			long remind_date = cur_events_cursor.getLong(cur_events_cursor.getColumnIndex("_remind_date"));
			// Only reminders switched on and still in the future are set; past ones are dropped.
			if(cur_events_cursor.getInt(cur_events_cursor.getColumnIndex("_remind_open")) > 0 
					&& remind_date > System.currentTimeMillis()){
				
				Intent it = new Intent(context, AlarmReceiver.class);
				it.putExtra("alarm_type", MyDatabaseUtil.KEY_ALARM_TYPE_EVENT);
				it.putExtra("_id", Integer.valueOf(String.valueOf(id)));
				int r_id = Integer.valueOf(String.valueOf(id));
				// FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent with this
				// event's.
				PendingIntent pit =PendingIntent.getBroadcast(context, r_id, it, PendingIntent.FLAG_UPDATE_CURRENT);
				/***闹钟管理器***/
				AlarmManager amr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				amr.set(AlarmManager.RTC_WAKEUP, remind_date, pit);
				System.out.println("激活现有的有效的提醒: " + id);
			}
		}
		cur_events_cursor.close();
		//****************** new 纪念日处理信息  *******************************
		
		try{
			
			// The memorial-day part sits in its own try, so a failure there is printed and db is
			// still closed; a failure in the event part instead goes to goRecovery's catch.
			Cursor cur_mDay_cursor = DButil.getInstance(context).fetchMemorialDay() ;
			//*********  alarm 删除老有的纪念日提醒 ******
			while(cur_mDay_cursor.moveToNext()){
				Intent it = new Intent(context, AlarmReceiver.class);
				// Memorial-day request codes are _id + MEMROIAL_DAY_BASE_ID. They stay apart from
				// event codes, which are the bare _id, as long as event ids are below it.
				int r_id = Integer.valueOf(String.valueOf(cur_mDay_cursor.getInt(cur_mDay_cursor.getColumnIndex("_id"))+MyDatabaseUtil.MEMROIAL_DAY_BASE_ID));
				PendingIntent pit =PendingIntent.getBroadcast(context, r_id, it, 0);
				/***闹钟管理器***/
				AlarmManager amr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				amr.cancel(pit);
				System.out.println(" 删除旧的 纪念日提醒 ");
			}
			
			cur_mDay_cursor.close();
			//*********  alarm 设置新有的纪念日提醒 ******
			
			Cursor new_mDay_cursor = db.query("table_memorial_day", null, null, null, null, null, null);
			
			
			// Memorial days come from the downloaded file, in table order.
			while(new_mDay_cursor.moveToNext()){
				/**
				 * 循环设置提醒：
				 * **/
				int id = new_mDay_cursor.getInt(new_mDay_cursor.getColumnIndex("_id"));
				int remind_type = new_mDay_cursor.getInt(new_mDay_cursor.getColumnIndex("_remind_type"));
				long day_time = new_mDay_cursor.getLong(new_mDay_cursor.getColumnIndex("_date")) ;
				if(remind_type > 0){
					//说明开启有提醒 
					long time_gap = 0L ;
					// remind_type gives the lead time in days: 1, 7 or 30, e.g. 7 gives 604800000
					// ms; any other positive value leaves the gap at 0, so the alarm falls on the
					// day itself.
					switch (remind_type) {
					case 1:
						time_gap = 24 * 3600 * 1000L ;
						break;
					case 7:
						time_gap = 7 * 24 * 3600 *1000L ;
						break;
					case 30:
						time_gap = 30 * 24 * 3600 *1000L ;
						break;
					}
					int year = Math.max(TextUnit.getYear(day_time), TextUnit.getYear(System.currentTimeMillis())) ;
					int month = TextUnit.getMonth(day_time) ;
					int day = TextUnit.getDay(day_time) ;
					// The alarm is built from the later of the stored date's year and the current
					// one, its month minus one and its day, then moved earlier by time_gap; the
					// year after once that time has passed.
					long alarm_time = TextUnit.getLongFromDate(year, month -1, day)-time_gap ;
					if(alarm_time < System.currentTimeMillis()){
						alarm_time = TextUnit.getLongFromDate(year + 1, month -1, day)-time_gap ;
					}
					Intent it = new Intent(context, AlarmReceiver.class);
					it.putExtra("alarm_type", MyDatabaseUtil.KEY_ALARM_TYPE_MEMROIAL_DAY);
					it.putExtra("_id", Integer.valueOf(String.valueOf(id)));
					// The same base-plus-id code used for the cancel above, so a restored day
					// replaces its old alarm.
					int r_id = Integer.valueOf(String.valueOf(MyDatabaseUtil.MEMROIAL_DAY_BASE_ID+id));
					PendingIntent pit =PendingIntent.getBroadcast(context, r_id, it, PendingIntent.FLAG_UPDATE_CURRENT);
					/***闹钟管理器***/
					AlarmManager amr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
					amr.set(AlarmManager.RTC_WAKEUP, alarm_time, pit);
					System.out.println(" 激活 纪念日提醒\u3000\uff1a\u3000" + id + "  temp id is :" + r_id );
				}
			}
			
			new_mDay_cursor.close();
			
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Closed after both parts because the memorial-day query also uses this database.
		db.close();
	}




	/**
	 * 读取一个文件(俗称 图片)转换成字节数组
	 * 
	 * @param path
	 *            图片的绝对路径
	 */
	private byte[] getFileByte(String path) {
		// Reads the whole file into memory and returns null if any read fails.
		ByteArrayOutputStream bos = null;
		BufferedInputStream in = null;
		byte[] data = null;
		File f = new File(path);
		// Presized to the file length so the array usually needs no growth.
		bos = new ByteArrayOutputStream((int) f.length());
		try {
			in = new BufferedInputStream(new FileInputStream(f));
			int buf_size = 1024;
			byte[] buffer = new byte[buf_size];
			int len = 0;
			while (-1 != (len = in.read(buffer, 0, buf_size))) {
				bos.write(buffer, 0, len);
			}
			data = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	
	
	
	/**
	 * Canonical paths resolve ".." and links before comparing. The separator is appended so base
	 * "/a/temp" does not accept "/a/temp2/x"; the base folder itself fails the test.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}
	
	/**
	 * Returns true when the source is missing, without copying, and false only when an exception
	 * occurs.
	 */
	private boolean copyFile(String oldPath, String newPath) {
		boolean flag = true;
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				inStream = new FileInputStream(oldPath); // 读入原文件
				// FileOutputStream truncates any existing target, so the old contents are
				// replaced, not appended to.
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				// On success the streams are closed here; on failure the catch closes them
				// quietly.
				fs.flush();
				fs.close();
				inStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
			FileUnit.closeQuietly(fs);
			FileUnit.closeQuietly(inStream);
		}
		return flag;
	}
	
	/**
	 * Static so it can run without an instance; mkdirs also creates missing parents. Any failure
	 * is only printed, so callers still proceed.
	 */
	public static void createFolder(){
		try{
			
			File rootF = new File(MainActivity.FOLDER_PATH);
			if (!rootF.exists() && !rootF.isDirectory()) {
				rootF.mkdirs();
			}
			
			File f = new File(MainActivity.FOLDER_PHOTO_PATH);
			/** 日记时拍的照保存的文件夹 */
			if (!f.exists() && !f.isDirectory()) {
				f.mkdirs();
			}
			/** 封面图片 */
			File f2 = new File(MainActivity.FOLDER_COVER_PATH);
			if (!f2.exists() && !f2.isDirectory()) {
				f2.mkdirs();
			}
			/** 临时保存的数据库文件 */
			File f4 = new File(MainActivity.FOLDER_TEMP_PATH);
			if (!f4.exists() && !f4.isDirectory()) {
				f4.mkdirs();
			}
			
			File f_cache = new File(MainActivity.FOLDER_CACHE_PATH);
			if (!f_cache.exists() && !f_cache.isDirectory()) {
				f_cache.mkdirs();
			}
			
			File f_account_pics = new File(MainActivity.FOLDER_ACCOUNT_PIC_PATH);
			if (!f_account_pics.exists() && !f_account_pics.isDirectory()) {
				f_account_pics.mkdirs();
			}

			// The in-app temp folder is where recovered photos land and where goRecovery lists
			// existing files.
			File f5 = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH);
			if (!f5.exists() && !f5.isDirectory()) {
				f5.mkdirs();
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
