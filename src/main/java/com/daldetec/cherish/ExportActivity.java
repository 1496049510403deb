/*
 * Exports the app's data to files under 爱日记导出 in external storage. Account entries go to a fixed
 * 账本.csv. Diaries, chosen in full, by book or by a date range, go either to one timestamped UTF-8
 * text file or to an HTML page with copied photos packed into a timestamped zip. Each export shows
 * a progress dialog that cannot be cancelled, does the file work on a new thread, and posts 1 or
 * -1 to a Handler on the UI thread, which dismisses the dialog and then, for txt and zip, offers
 * to rename the output. Fields carry the sort order, output format, time bounds and generated file
 * names between these dialogs, threads and handlers.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AddDiaryChooseBookListAdapter;
import com.lorvivan.AccountInfo;
import com.lorvivan.BookInfo;
import com.lorvivan.DiaryInfo;
import com.daldetec.cherish.MyCallBack.MyCallBackLong;
import com.sql.DButil;
import com.tool.FileUnit;
import com.tool.TextUnit;
import com.tool.ZipHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each dialog's listeners read the fields below only when they fire, so the values set in an
 * earlier dialog decide what a later dialog exports.
 */
public class ExportActivity extends Activity {
    /**
     * sort_type is 1 or 2 and goes to every diary query as the ordering choice. diary_output_type
     * is 1 for the HTML zip route and 2 for the txt route; showChooseDialog sets it.
     */
    int sort_type = 1, diary_output_type = 1;

    //筛选日记时间
    TextView tv_time_start, tv_time_end;
    /**
     * Millisecond bounds for the date-range export. 0 means not chosen yet, and the OK button will
     * not export until both are above 0.
     */
    long time_start, time_end;
    int pick_sea_time_type;//选择时间的类型

    /**
     * Shared by all three exports: each export stores a new dialog here, and the matching handler
     * dismisses whatever dialog this field refers to when its worker reports back.
     */
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // uses it.
        setTheme(ThemeManager.getTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ExportActivity.this.finish();
            }
        });
        findViewById(R.id.btn_more).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CommonHelper.showMsgDialog(ExportActivity.this, "小爱说明：亲，你可通过连接usb或豌豆荚等方式，将手机存储目录的文件转存到电脑上，并且在电脑端中使用软件进行编辑。csv可用Eexcel或txt一般软件都可打开。html为zip压缩文件，解压后包含一个html文件和一个图片文件夹，其中html可用浏览器查看，同时html也能在Word或WPS软件中打开编辑，并且可另存为其他格式，如doc或pdf。感谢支持爱日记 :)");

            }
        });
        // CSV export of account entries is open to every user; only the storage state is checked
        // before the worker starts.
        findViewById(R.id.btn_csv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //检测本地存储权限
                if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
                    // Any storage state other than MEDIA_MOUNTED, such as removed or read-only
                    // storage, stops the export here with a toast.
                    Toast.makeText(ExportActivity.this, "本地存储不可用（请在系统设置开启权限）", Toast.LENGTH_LONG).show();
                } else {
                    outputCSV();
                }
            }
        });
        // This button starts the HTML route. showChooseDialog(1) sets diary_output_type to 1, and
        // every diary selection path then sends the result to outputHtml. Non-members get the
        // membership dialog and a toast instead.
        findViewById(R.id.btn_pdf).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!MainActivity.isVip) {
                    showOfficalVsercionInfo();
                    Toast.makeText(ExportActivity.this, "亲，小爱会员专享导出日记功能哦~", Toast.LENGTH_LONG).show();
                } else if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
                    Toast.makeText(ExportActivity.this, "本地存储不可用（请在系统设置开启权限）", Toast.LENGTH_LONG).show();
                } else {

                    showChooseDialog(1);
                }
            }
        });
        // Same membership and storage checks as the button above, but passes 2, so the chosen
        // diaries are written by outputTXT.
        findViewById(R.id.btn_txt).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!MainActivity.isVip) {
                    showOfficalVsercionInfo();
                    Toast.makeText(ExportActivity.this, "亲，小爱会员专享导出日记功能哦~", Toast.LENGTH_LONG).show();
                } else if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
                    Toast.makeText(ExportActivity.this, "本地存储不可用（请在系统设置开启权限）", Toast.LENGTH_LONG).show();
                } else {

                    showChooseDialog(2);
                }
            }
        });
        // Photos are not exported from this screen; the dialog only tells the user where photo
        // export lives.
        findViewById(R.id.btn_photo).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonHelper.showMsgDialog(ExportActivity.this, "亲，你可以在查看日记的界面中导出照片，点击顶部的【更多】，在弹窗中选择【导出照片】即可哦 :)");
            }
        });
        // Shown on every creation and points the user to the explanation behind btn_more.
        Toast.makeText(this, "点击右上角【说明】了解更多~", Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onDestroy() {
        // The HTML export builds its page and photo copies in 爱日记导出/temp and deletes that folder
        // after zipping. Removing it again here clears anything left when the worker stopped
        // before that step. Any exception is only logged, so destruction continues.
        super.onDestroy();
        //删除可能的cache
        try {
            File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/爱日记导出/temp");
            FileUnit.DeleteFileOrFolder(folder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 导出csv
     */
    void outputCSV() {

        mProgressDialog = new ProgressDialog(ExportActivity.this);
        mProgressDialog.setMessage("正在导出账本...");
        mProgressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        mProgressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条

        // Returning true for KEYCODE_BACK consumes both the down and up events, so together with
        // setCancelable(false) the dialog stays until csv_handler dismisses it. All other keys are
        // passed on.
        mProgressDialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                if (arg1 == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        mProgressDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread. The full account table is read and turned into CSV
                // lines, each ending in \r\n, with the header row first. The list is handed to
                // FileUnit.exportCSV as separate strings.
                List<AccountInfo> accountInfos = DButil.getInstance(ExportActivity.this).fetchAllAccountEntiy();
                List<String> csvinfo = new ArrayList<String>();
                csvinfo.add("日期,分类,类别,金额,备注"+"\r\n");
                for (AccountInfo info : accountInfos) {
                    info.lazyLoadDisplayData();
                    String c_str = info.getCateStr();
                    String typeStr;
                    // Type 1 is written as 支出 (expense); every other type value is written as 收入
                    // (income).
                    if (info.getType() == 1) {
                        typeStr = "支出";
                    } else {
                        typeStr = "收入";
                    }
                    // A null remark becomes a single space, so the row still has five fields.
                    // Otherwise ASCII commas and double quotes become full-width characters and
                    // line breaks become spaces, because fields are joined without quoting. For
                    // example, taxi,\nairport becomes taxi， airport and stays one column on one
                    // line.
                    String dealRemark = " ";
                    if (info.getRemark() != null) {
                    	dealRemark = info.getRemark().replaceAll(",", "，").replaceAll("\"", "“").replaceAll("\n", " ").replaceAll("\r", " ");
                    }
                    // Field order is date, direction, category, amount and remark, matching the
                    // header. Only the remark is cleaned; the category string is written as
                    // lazyLoadDisplayData left it.
                    csvinfo.add(TextUnit.getTimeStrYYMMDDhhmm(info.getDate()) + "," + typeStr + "," + c_str + "," + info.getNum() 
                    		+ ","+dealRemark+"\r\n");
                }

                //开始输出
                File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/爱日记导出");
                // The result of mkdirs is ignored, so an already existing folder is fine.
                folder.mkdirs();

                // The CSV path is fixed, so each export writes to the same 账本.csv rather than a
                // timestamped file. No rename step follows.
                File outputFile = new File(Environment.getExternalStorageDirectory().getPath() + "/爱日记导出/账本.csv");
                if (!outputFile.exists()) {
                    try {
                        outputFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //写入操作
                boolean result = FileUnit.exportCSV(outputFile, csvinfo);
                // The worker thread cannot touch views, so it sends the outcome to csv_handler as
                // message 1 or -1.
                if (result) {//成功导出
                    csv_handler.sendEmptyMessage(1);
                } else {//导出失败
                    csv_handler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }

    //csv操作完成回调
    Handler csv_handler = new Handler() {
        // The Handler is created with the activity instance, so it is bound to the main looper and
        // this code runs on the UI thread. It closes the progress dialog first, then shows the
        // success dialog or a failure toast.
        public void handleMessage(android.os.Message msg) {
            mProgressDialog.dismiss();
            switch (msg.what) {
                case 1:
                    CommonHelper.showMsgDialog(ExportActivity.this, "已成功导出至目录: 本地存储/爱日记导出/账本.csv ");
                    break;
                case -1:
                    Toast.makeText(ExportActivity.this, "导出失败,请确保本地存储可用，稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;

            }
        }

        ;
    };

    /**
     * 显示日记导出选项
     */
    void showChooseDialog(final int outputType) {
        // outputType is kept in a field because the export runs later, inside whichever of the
        // three selection buttons is pressed.
        diary_output_type = outputType;

        // Resetting to 1 stops a choice from an earlier dialog carrying over. The radio listener
        // changes the value only when the checked button changes.
        sort_type = 1;
        final Dialog dialog = new Dialog(ExportActivity.this, R.style.theme_myDialog);
        dialog.setContentView(R.layout.dialog_ouput_choose);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.sort_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only rb_nixu maps to 1. Any other checked id, including -1 when the group is
                // cleared, maps to 2.
                if (checkedId == R.id.rb_nixu) {
                    sort_type = 1;
                } else {
                    sort_type = 2;
                }
            }
        });
        // Each selection button dismisses this dialog before opening the next step. The by-book
        // and by-time paths read sort_type and diary_output_type from the fields when they later
        // export.
        dialog.findViewById(R.id.btn_by_book).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showChooseBookDialog();
            }
        });
        dialog.findViewById(R.id.btn_by_time).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showchooseTimeDialog();
            }
        });
        dialog.findViewById(R.id.btn_all).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //导出全部日记
                List<DiaryInfo> data = DButil.getInstance(ExportActivity.this).fetchAllDiaryEntiy(sort_type);
                if (diary_output_type == 1) {
                    outputHtml(data);
                } else {
                    outputTXT(data);
                }

            }
        });
    }

    /**
     * 选择日记本导出
     */
    void showChooseBookDialog() {
        // Lists every book through AddDiaryChooseBookListAdapter. Tapping a row exports that
        // book's diaries with the current sort_type and format.
        final Dialog dialog = new Dialog(ExportActivity.this, R.style.theme_myDialog);
        dialog.setContentView(R.layout.dialog_ouput_by_book);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        //选择日记本
        ListView lv = (ListView) dialog.findViewById(R.id.lv);
        //获取日记本
        List<BookInfo> infos = DButil.getInstance(ExportActivity.this).fetchAllBookEntiy();
        final AddDiaryChooseBookListAdapter myAddDiaryChooseBookListAdapter = new AddDiaryChooseBookListAdapter(ExportActivity.this, infos);
        lv.setAdapter(myAddDiaryChooseBookListAdapter);
        lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                    long arg3) {
                BookInfo info = (BookInfo) myAddDiaryChooseBookListAdapter.getItem(position);

                //查询日记本中的日记
                List<DiaryInfo> data = DButil.getInstance(ExportActivity.this).fetchDiaryEntiyByBookId(info.getId(), sort_type);
                if (diary_output_type == 1) {
                    outputHtml(data);
                } else {
                    outputTXT(data);
                }
                // outputHtml and outputTXT return as soon as their progress dialog is shown and
                // their thread is started, so the list closes right after the export begins.
                dialog.dismiss();
            }
        });

    }

    /**
     * 选择时间区间
     */
    void showchooseTimeDialog() {
        // Both bounds go back to 0 each time the dialog opens, so a range picked in an earlier
        // dialog is not reused. The labels show 无 until a date is picked.
        time_start = 0;
        time_end = 0;
        final Dialog search_dialog = new Dialog(ExportActivity.this, R.style.theme_myDialog);
        search_dialog.setCanceledOnTouchOutside(true);
        search_dialog.setContentView(R.layout.dialog_output_by_time);
        search_dialog.show();
        // The labels are kept in fields because the date-picker callback in showDatePickDialog
        // writes the chosen dates into them.
        tv_time_start = (TextView) search_dialog.findViewById(R.id.tv_sea_start);
        tv_time_start.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDatePickDialog(1);
            }
        });
        tv_time_end = (TextView) search_dialog.findViewById(R.id.tv_sea_end);
        tv_time_end.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDatePickDialog(2);
            }
        });
        tv_time_start.setText("无");
        tv_time_end.setText("无");
        //点击确定 筛选日记
        Button btn_ok = (Button) search_dialog.findViewById(R.id.btn_ok);
        // Export needs both bounds above 0; if either is missing, the dialog stays open with a
        // toast. The bounds go to fetchDiaryInTimeEntiy as picked, with no reordering.
        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                //查询时间区间
                if (time_start > 0 && time_end > 0) {
                    //关闭选择时间的dialog
                    search_dialog.dismiss();
                    //查询符合条件的日记并导出
                    List<DiaryInfo> data = DButil.getInstance(ExportActivity.this).fetchDiaryInTimeEntiy(time_start, time_end, sort_type);
                    if (diary_output_type == 1) {
                        outputHtml(data);
                    } else {
                        outputTXT(data);
                    }
                } else {
                    Toast.makeText(ExportActivity.this, "请设置时间区间", Toast.LENGTH_LONG).show();
                }
            }
        });
        search_dialog.show();
    }

    /**
     * 显示时间选择对话框
     *
     * @param type 1为起始时间，2为终点时间
     */
    void showDatePickDialog(int type) {
        // The picker opens on the date already chosen for this bound, or on the current time while
        // that bound is still 0.
        pick_sea_time_type = type;
        long date;
        if (pick_sea_time_type == 1) {
            date = time_start;
        } else {
            date = time_end;
        }
        if (date == 0) {
            date = System.currentTimeMillis();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        // The callback reads pick_sea_time_type when it fires, not the type passed in here.
        // Opening a second picker before this one returns changes which bound is filled.
        CommonHelper.showDatePicker(ExportActivity.this, cal, new MyCallBackLong() {

            @Override
            public void callBacklong(long time) {
                // The picked value is shifted to day bounds. start = time − 43,200,000 ms (12 h) +
                // 100 ms, and end = time + 39,600,000 + 3,550,000 ms (11 h 59 min 10 s). If the
                // callback gives noon of the picked day, start falls at 00:00:00.100 and end at
                // 23:59:10 of that day, as the comments below say.
                if (pick_sea_time_type == 1) {
                    //搜索开始时间（那天的0点）
                    time_start = time - 43200000L + 100L;
                    // The label is formatted from the shifted value, not from the raw callback
                    // value.
                    tv_time_start.setText("从 " + TextUnit.getTimeStrYYMMDD(time_start));
                    System.out.println(" time_start is " + TextUnit.getTimeStrYYMMDDhhmm(time_start));
                } else {
                    //搜索结束时间（选择日期的23:59）
                    time_end = 39600000L + time + 3550000L;
                    tv_time_end.setText("到 " + TextUnit.getTimeStrYYMMDD(time_end));
                    System.out.println(" time_end is " + TextUnit.getTimeStrYYMMDDhhmm(time_end));
                }
            }
        });
    }

    /**
     * 导出txt
     *
     * @param data 日记
     */
    void outputTXT(final List<DiaryInfo> data) {
        mProgressDialog = new ProgressDialog(ExportActivity.this);
        mProgressDialog.setMessage("正在导出,数据较多时,请耐心等待哦 :)");
        mProgressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        mProgressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条

        // Same back-key blocking as the CSV export; only txt_handler closes this dialog.
        mProgressDialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                if (arg1 == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        mProgressDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                //所有日记导出到一个txt文件
                FileOutputStream fos = null;
                OutputStreamWriter out = null;
                try {
                    //先检测文件夹是否存在，不存在先创建
                    File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/爱日记导出");
                    folder.mkdirs();

                    // The name carries the current time to the second as yyyyMMdd_HHmmss, so two
                    // exports in the same second share a name. An existing file with that name is
                    // deleted first.
                    Date d1 = new Date(System.currentTimeMillis());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("文本日记_yyyyMMdd_HHmmss");
                    // The name is kept in a field because txt_handler reads it after this thread
                    // posts 1. It is assigned before that message is sent.
                    temp_text_diary_name = dateFormat.format(d1) + ".txt";
                    System.out.println(" temp_text_diary_name :" + temp_text_diary_name);
                    File outputFile = new File(Environment.getExternalStorageDirectory().getPath() + "/爱日记导出/" + temp_text_diary_name);
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    try {
                        outputFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //打开文件流
                    // The stream opens in append mode, but any earlier file of this name was
                    // deleted and recreated above, so writing starts from an empty file.
                    fos = new FileOutputStream(outputFile.getPath(), true);
                    out = new OutputStreamWriter(fos, "utf-8");
                    // Each diary is written as an optional title line, then a line of time,
                    // weather and emotion separated by four spaces, then the content, then three
                    // newlines as a gap before the next diary. Lines end in \n only.
                    for (DiaryInfo info : data) {
                        //标题
                        if (TextUnit.checkStringGood(info.getTitle())) {
                            out.write(info.getTitle());
                            out.write("\n");
                        }
                        //时间 天气 心情
                        String t_str = TextUnit.getTimeStrYYMMDDhhmm(info.getDate());
                        String emotionStr = info.getEmotion();
                        String weatherStr = info.getWeather();
                        out.write(t_str + "    " + weatherStr + "    " + emotionStr);
                        out.write("\n");
                        //内容
                        out.write(info.getContent());
                        out.write("\n\n\n");
                    }
                    // On success the streams are closed here. The finally block closes them again
                    // and ignores any error from that second close.
                    out.flush();
                    out.close();
                    fos.close();

                    // 1 is posted only after the writer is flushed and closed, so the rename
                    // dialog opens on a finished file.
                    txt_handler.sendEmptyMessage(1);

                } catch (Exception e) {
                    e.printStackTrace();
                    txt_handler.sendEmptyMessage(-1);
                } finally {
                    try {
                        out.close();
                        fos.close();
                    } catch (Exception e) {
                    }
                }
            }
        }).start();

    }

    /**
     * Set by the txt worker thread and read by txt_handler on the UI thread. It holds only the
     * name, which the rename dialog joins to 爱日记导出/.
     */
    String temp_text_diary_name = "";
    //txt操作完成回调
    Handler txt_handler = new Handler() {
        // Dismisses the progress dialog. On success it offers to rename the generated file, and
        // .txt is added to whatever name the user types.
        public void handleMessage(android.os.Message msg) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    //修改导出的文件名
                    showOutputChangeNameDialog(temp_text_diary_name, ".txt");
                    break;
                case -1:
                    Toast.makeText(ExportActivity.this, "导出失败,请确保本地存储可用，稍后再试", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;

            }
        }

        ;
    };

    /**
     * 导出html
     *
     * @param data 日记
     */
    void outputHtml(final List<DiaryInfo> data) {
        // Shows the progress dialog on the UI thread, then exportHtml does the work on a new
        // thread. pdf_handler closes the dialog.
        mProgressDialog = new ProgressDialog(ExportActivity.this);
        mProgressDialog.setMessage("正在导出,数据较多时,请耐心等待哦 :)");
        mProgressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        mProgressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条

        // Consumes the back key as in the other exports, so only pdf_handler ends this dialog.
        mProgressDialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                if (arg1 == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        mProgressDialog.show();
        exportHtml(data);
    }

    void exportHtml(final List<DiaryInfo> diaryInfos) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                //输出
                File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/爱日记导出/temp");
                // All output is built in 爱日记导出/temp, with photos in temp/res so the page can refer
                // to them as res/<name>. Any earlier temp folder is deleted first, so pages or
                // photos from a previous export do not end up in the new zip.
                File folderPhoto = new File(Environment.getExternalStorageDirectory().getPath() + "/爱日记导出/temp/res");
                if (folder.isDirectory() && folder.exists()) {
                    try {
                        FileUnit.DeleteFileOrFolder(folder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    folder.mkdirs();
                    folderPhoto.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The page inside the zip is always named 日记.html; only the zip gets the
                // timestamped name.
                File outputFile = new File(Environment.getExternalStorageDirectory().getPath() + "/爱日记导出/temp/日记.html");
                if (!outputFile.exists()) {
                    try {
                        outputFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //写入操作(生成字符串)
                FileOutputStream fos = null;
                // The whole page is built in memory and written once at the end by
                // saveFileFromBytes. fos only opens, and so empties, the same file, and the
                // finally block closes it.
                StringBuffer bufferString = new StringBuffer();
                bufferString.append("<html><head><meta charset=\"UTF-8\"><title>爱日记</title></head><body>");
                try {
                    fos = new FileOutputStream(outputFile);

                    for (DiaryInfo info : diaryInfos) {
                        //标题
                        if (TextUnit.checkStringGood(info.getTitle())) {
                            //替换<、>字符
                            String titleStr = info.getTitle().replaceAll("<", "《");
                            // In titles and content, < and > become 《 and 》, so diary text cannot
                            // open or close HTML tags. For example, a<b>c is shown as a《b》c.
                            titleStr = titleStr.replaceAll(">", "》");
                            titleStr = "<h2>" + titleStr + "</h2>";
                            bufferString.append(titleStr);
                        }
                        //时间 心情 天气
                        String t_str = TextUnit.getTimeStrYYMMDDhhmm(info.getDate());
                        String emotionStr = info.getEmotion();
                        String weatherStr = info.getWeather();
                        // The order here is time, emotion, weather, while the txt export writes
                        // weather before emotion.
                        bufferString.append("<p>" + t_str + " " + emotionStr + " " + weatherStr + "</p>");

                        //内容
                        String cleanStr = info.getContent().replaceAll("<", "《");
                        cleanStr = cleanStr.replaceAll(">", "》");
                        cleanStr = "<p>" + cleanStr + "</p>";
                        bufferString.append(cleanStr);

                        //标签
                        String[] tags_str = info.getTag().split("@#@");
                        // Tags are stored as one string joined by @#@. Empty pieces are skipped
                        // and the rest are joined with commas, so 旅行@#@家 gives <p>旅行,家</p>. A tag
                        // string with no tags adds no paragraph.
                        String tag_str = "";
                        for (int i = 0; i < tags_str.length; i++) {
                            if (tags_str[i] == null || tags_str[i].equals("")) {
                                continue;
                            }
                            tag_str = tag_str + tags_str[i];
                            if (i != tags_str.length - 1) {
                                tag_str = tag_str + ",";
                            }
                        }
                        if (!tag_str.equals("")) {
                            tag_str = "<p>" + tag_str + "</p>";
                            bufferString.append(tag_str);
                        }
                        //照片
                        String[] photos = info.getPhotos().split("@#@");
                        // Photo names use the same @#@ separator. Each name is looked up first in
                        // FOLDER_PHOTO_PATH, then in FOLDER_IN_APP_TEMP_PATH. A file found there
                        // is copied into temp/res under the same name and referenced with a
                        // relative path; a name found in neither place is left out of the page. A
                        // <br /> follows every split entry, including empty and missing ones.
                        for (int i = 0; i < photos.length; i++) {
                            if (photos[i] != null && !photos[i].equals("")) {
                                String photo_file_name = photos[i];

                                File f = new File(MainActivity.FOLDER_PHOTO_PATH + "/" + photo_file_name);
                                File tempF = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH + "/" + photo_file_name);
                                File targetFile = null;
                                if (f.exists()) {
                                    targetFile = f;
                                } else if (tempF.exists()) {
                                    targetFile = tempF;
                                }
                                if (targetFile != null) {
                                    //复制图片到导出文件夹
                                    FileUnit.copyFile(targetFile.getPath(), folderPhoto.getPath() + "/" + photo_file_name);
                                    //html中写入
                                    bufferString.append("<img src=\"res/" + photo_file_name + "\"/>");
                                }
                            }
                            //照片换行
                            bufferString.append("<br />");
                        }
                        //分隔线
                        bufferString.append("<hr />");
                    }
                    //写入操作
                    bufferString.append("</body></html>");
                    // The complete page is printed to standard output before it is saved.
                    System.out.println(" html is " + bufferString.toString());
                    FileUnit.saveFileFromBytes(bufferString.toString(), outputFile.getPath());

                    //把目录转成zip压缩包
                    Date d1 = new Date(System.currentTimeMillis());
                    // The zip name uses the current time as yyyyMMdd_HHmmss. It is stored in
                    // htmlZipFileName for pdf_handler and is set before message 1 is posted.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("日记_yyyyMMdd_HHmmss");
                    htmlZipFileName = dateFormat.format(d1) + ".zip";
                    File zipFile = new File(Environment.getExternalStorageDirectory().getPath() + "/爱日记导出/" + htmlZipFileName);
                    // An existing zip with that name is deleted; otherwise an empty file is
                    // created. In both cases ZipHelper.zip then writes to this path.
                    if (zipFile.exists()) {
                        FileUnit.DeleteFileOrFolder(zipFile);
                    } else {
                        try {
                            zipFile.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // Packs the temp folder, holding 日记.html and res/, into the zip and then
                    // deletes temp. A failed delete is only logged, and onDestroy clears the
                    // folder again.
                    ZipHelper.zip(folder.getPath(), zipFile.getPath());
                    try {
                        FileUnit.DeleteFileOrFolder(folder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //导出成功
                    pdf_handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while building, saving or zipping reports -1. The temp folder
                    // may then remain until onDestroy removes it.
                    pdf_handler.sendEmptyMessage(-1);
                } finally {

                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }


            }
        }).start();

    }

    /**
     * Written by the HTML worker thread and read by pdf_handler on the UI thread.
     */
    private String htmlZipFileName = "";//导出html时的zip文件名

    //html导出完成回调
    Handler pdf_handler = new Handler() {
        // This handler serves the HTML zip export. On 1 it offers a rename with the .zip suffix;
        // on -1 it shows a failure toast.
        public void handleMessage(android.os.Message msg) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    //修改导出的文件名
                    showOutputChangeNameDialog(htmlZipFileName, ".zip");

                    break;
                case -1:
                    Toast.makeText(ExportActivity.this, "导出失败,请确保本地存储可用，稍后再试", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示修改文件名的选项
     *
     * @param fileName 默认文件名
     * @param suffix   文件后缀
     */
    void showOutputChangeNameDialog(final String fileName, final String suffix) {
        // fileName is the generated name inside 爱日记导出. The typed name is joined with suffix, so
        // entering 我的日记 for a zip gives 我的日记.zip. Cancel or a tap outside keeps the generated
        // name.
        final Dialog dialog = new Dialog(ExportActivity.this, R.style.theme_myDialog);
        dialog.setContentView(R.layout.dialog_ouput_change_name);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        tv_msg.setText("文件路径: 本地存储/爱日记导出/" + fileName);
        final EditText et = (EditText) dialog.findViewById(R.id.et_name);
        dialog.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    String newName = et.getText().toString();
                    // Names that fail TextUnit.checkStringGood are refused. A name whose file
                    // already exists is also refused, so the rename does not replace an existing
                    // file.
                    if (!TextUnit.checkStringGood(newName)) {
                        Toast.makeText(ExportActivity.this, "名称不能为空", Toast.LENGTH_LONG).show();
                    } else {
                        String folderPath = Environment.getExternalStorageDirectory().getPath() + "/爱日记导出/";
                        File newFile = new File(folderPath + newName + suffix);
                        if (newFile.exists()) {
                            Toast.makeText(ExportActivity.this, "文件名已存在", Toast.LENGTH_LONG).show();
                        } else {
                            // fileName is the generated name still sitting in 爱日记导出. The file is
                            // renamed in place within the same folder; a failed rename keeps the dialog
                            // open.
                            File oldFile = new File(folderPath + fileName);
                            if (oldFile.renameTo(newFile)) {
                                Toast.makeText(ExportActivity.this, "导出成功", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            } else {
                                Toast.makeText(ExportActivity.this, "修改名称失败 请换个名称", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception is logged and the dialog stays open for another try.
                    e.printStackTrace();
                }
            }
        });

    }

    //显示正式版信息，弹窗
    void showOfficalVsercionInfo() {
        // Delegates to CommonHelper; called when a non-member taps either diary export button.
        CommonHelper.showOfficalVsercionInfo(this);
    }
}
