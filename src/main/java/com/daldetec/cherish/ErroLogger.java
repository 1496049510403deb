/*
 * Writes a text message to a fixed log file in a folder on external storage, replacing whatever
 * the file held before.
 */
package com.daldetec.cherish;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ErroLogger {
	public static void output(String content){
		
		FileOutputStream out = null;
		OutputStreamWriter osw = null;
		try {
			
			File mFolderFile = new File(Environment.getExternalStorageDirectory().getPath()
					+ "/爱日记导出");
			mFolderFile.mkdirs();
			File logFile=new File(Environment.getExternalStorageDirectory().getPath()
					+ "/爱日记导出/错误日志.txt");
			
			// Deleting first means each call keeps only the latest message, even though the stream
			// below opens in append mode.
			if(logFile.exists()){
				logFile.delete();
			}
			
			try
			{
				logFile.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			out = new FileOutputStream(logFile.getPath(), true);
			osw = new OutputStreamWriter(out, "utf-8");
			osw.write(content);
			osw.flush();
			osw.close();
			out.close();
		} catch (Exception e) {
			// Errors such as unavailable storage are only printed, and nothing is reported to the
			// caller.
			e.printStackTrace();
		} finally {
			try {
				osw.close();
				out.close();
			} catch (Exception e1) {
			}
		}
	}
}
