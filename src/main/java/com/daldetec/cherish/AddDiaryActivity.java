/*
 * Screen for writing a new diary entry or editing a stored one, chosen by whether the DIARY_ID
 * extra is present. onCreate wires the toolbar and paper views, then either loads the stored diary
 * through initEditMode or fills in defaults for book, draft text, paper, date and font from the
 * sf_diary preferences and the settings table. The dialogs opened from onClick change shared
 * fields such as weather_str, emotion_str, tagsList, cur_paper, cur_color, text_size and the
 * photos list. The two save paths read those fields back into a single insert or update call. Both
 * save paths end by sending a message to handler, which recycles the photo bitmaps, removes the
 * draft, sets RESULT_OK and finishes.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AddDiaryChooseBookListAdapter;
import com.adapter.OneTextViewAdpater;
import com.adapter.PaperAdapter;
import com.adapter.TagsAdpater;
import com.emoji.FaceController;
import com.emoji.FaceConversionUtil;
import com.lorvivan.BookInfo;
import com.lorvivan.DiaryInfo;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.sql.DButil;
import com.tool.BitmapUnit;
import com.tool.TextUnit;
import com.ui.ColorPickerView;
import com.ui.PerformEdit;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新建日记界面
 * 
 */
public class AddDiaryActivity extends MyParentActivity implements View.OnClickListener {

    /**
     * Intent extra keys that this screen reads. BOOK_ID and BOOKE_NAME preselect a notebook for a
     * new diary; a missing BOOK_ID reads as -1 and falls back to the stored default notebook.
     * DIARY_ID switches to edit mode. DATE_TIME fixes the date of a new diary.
     */
    public static String BOOK_ID = "book_id";// 传值使用
    public static String BOOKE_NAME = "book_name";// 传值使用 根据bookid
    /**
     * Vertical offset in pixels that edit mode scrolls et_content to, 500 ms after onCreate, when
     * the auto-scroll-to-bottom option is off; a missing extra reads as 0.
     */
    public static String SCROLL_Y = "_scroll_y";
    public static String DIARY_ID = "idary_id";// 编辑这日记时用到 编辑日记传这个值，新建就不用
    public static String DATE_TIME = "date_time";// 日历跳转到这使用

    // 声明控件
    Button btn_back, btn_save, btn_more;
    Button btn_undo;
    Button btn_redo;
    Button btn_emotion;// 心情选择按钮
    Button btn_text_type;// 设置字体按钮
    Button btn_paper;// 设置信纸按钮

    TextView tv_date;
    TextView tv_book;
    TextView tv_tag;
    TextView tv_words_count;

    EditText et_title;
    EditText et_content;

    Button btn_show_face;// 显示表情
    Button btn_weather;// 设置天气
    FrameLayout root_view;
    SharedPreferences sf;

    /**
     * cur_book_id and cur_book_name are the notebook that the save paths write to. They are set in
     * onCreate or initEditMode and changed by the book dialog. Book 1 named 默认 is the fallback
     * when no book record is found.
     */
    int cur_book_id = 1;// 当前笔记本id
    String cur_book_name = "默认";//
    /**
     * Both are stored word for word with the diary. The weather and emotion dialogs copy their
     * preview text into these fields when they close.
     */
    String weather_str = "晴";
    String emotion_str = "心情";
    /**
     * Shared with TagsAdpater in the tag dialog, so edits made here show after
     * notifyDataSetChanged. The add paths stop at 6 entries. The save paths join the list with the
     * @#@ separator.
     */
    ArrayList<String> tagsList = new ArrayList<String>();// 标签
    ImageView img_bg;// 背景
    /**
     * Text colour as an ARGB int. It is saved as its decimal string, and initEditMode also accepts
     * a #-prefixed string through Color.parseColor.
     */
    int cur_color;
    /**
     * Content text size passed to setTextSize, whose one-argument form is in sp. The font dialog
     * offers 14 to 22 in steps of 2. A stored size of 0 keeps the default of 16.
     */
    int text_size = 16;
    /**
     * Entry name of the drawable shown as the paper: for a resource whose full name is
     * package:drawable/x it holds x. This is the value the save paths store, and it is resolved
     * again with getIdentifier when the diary is reopened.
     */
    String cur_paper;// 用来保存背景图片的name

    FaceController mFaceController;
    /**
     * Undo and redo helper bound to et_content. It is non-null only while the _active_rendo_unod
     * preference is on, as set by checkUndoRedo.
     */
    PerformEdit mPerformEdit;
    // 内容变化时保存草稿并刷新字数
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // commit writes synchronously on every change, so the _draft preference always holds
            // the latest text and onCreate can restore it for a new diary. The watcher is attached
            // only in input mode 1, so in popup mode neither the draft nor the word count is
            // updated here.
            Editor editor = sf.edit();
            editor.putString("_draft", s.toString());
            editor.commit();
            // The count is the char length of the plain string, for example 你好ab gives 4字.
            tv_words_count.setText(s.toString().length() + "字");
        }
    };

    // 显示表情OK 隐藏表情输入按钮
    Button btn_show_input;

    HorizontalScrollView horizontalScrollView;

    // 天气controller
    TextView temp_tv_weather;
    // 心情controller
    TextView temp_tv_emotion;
    TextView tv_emotion_line;
    GridView gv_cus;
    OneTextViewAdpater customeEmotionsAdapter;// 自定义心情适配器
    OneTextViewAdpater deafultWeathersAdapter;// 默认天气适配器
    OneTextViewAdpater deafultEmotionsAdapter;// 默认心情适配器
    // 标签
    TextView tv_tag_line;
    GridView tagsCustomeGridview;
    TagsAdpater tagsAdapter;// 标签适配器
    OneTextViewAdpater tagsCustomeAdapter;// 自定义标签适配器

    // 自定义间距
    LinearLayout ln_text_size;

    // paper setting
    int last_scroller_index;
    Button btn_one_paper_page;
    Button btn_two_paper_page;
    Button btn_three_paper_page;
    /**
     * Which member paper set, 1, 2 or 3, the paper dialog shows. The field outlives the dialog, so
     * the dialog reopens on the set last chosen.
     */
    int cur_paper_showing_index = 1;
    PaperAdapter mPaperAdapter;

    // 照片区域
    LinearLayout ln_photos;
    ImageButton btn_add_photo;
    private final int MY_PERMISSIONS_REQUEST_STORAGE = 10000;
    /**
     * CAMERA_WITH_DATA is handled in the last branch of onActivityResult, and MULTI_PICK_PHOTO has
     * its own branch there.
     */
    private final static int CAMERA_WITH_DATA = 3023;
    private final static int MULTI_PICK_PHOTO = 4000;
    /**
     * Set by doTakePhoto before the camera starts. It is read when the camera result returns and
     * then deleted, since only the decoded bitmap is kept.
     */
    private File mCurrentPhotoFile;// 照相机拍照得到的图片
    /**
     * Loaded by initEditMode from diary_id; loadPhotos reads its photo list.
     */
    DiaryInfo mDiaryInfo; // 编辑模式下使用

    /**
     * In-memory photos, kept in the same order as the photo views in ln_photos. A MyPhoto whose
     * name is null has not been written to disk yet and is written on save.
     */
    List<MyPhoto> photos = new ArrayList<MyPhoto>();
    /**
     * Bounds for decoding picked and camera photos. onCreate overwrites them with the display
     * metrics.
     */
    int screen_width = 720, screen_height = 1280;
    /**
     * Limit on the children of ln_photos, counting the add button. The button is re-added only
     * while fewer than 9 children exist, so 8 photos plus the button make 9, and 9 photos leave no
     * button.
     */
    int TOTAL_PHOTO_COUNT = 9;

    /**
     * -1 for a new diary. Any other value selects edit mode and is the row that updateDiary
     * writes.
     */
    int diary_id;
    /**
     * Diary time in epoch milliseconds. It comes from the stored diary, the DATE_TIME extra or the
     * current time, and the date picker can change it.
     */
    long date; // date毫秒数

    Dialog progress_dialog;
    /**
     * Runs on the main thread after either save path. saveAddDiary writes from a worker thread and
     * then reaches the views and finish through this message. The message content is not read.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progress_dialog != null && progress_dialog.isShowing())
                progress_dialog.dismiss();
            // Views are removed before their bitmaps are recycled, so no ImageView in the strip is
            // left holding a recycled bitmap.
            ln_photos.removeAllViews();
            for (MyPhoto p : photos) {
                if (p.bitmap != null && !p.bitmap.isRecycled())
                    p.bitmap.recycle();
            }
            System.gc();
            setResult(Activity.RESULT_OK);
            // 清除草稿
            Editor editor = sf.edit();
            // SharedPreferences treats putString with a null value as a remove, so the next new
            // diary finds no draft. handleBack instead writes an empty string, which onCreate
            // restores as empty text.
            editor.putString("_draft", null);
            editor.commit();

            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        setTheme(ThemeManager.getTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_diary);

        MyActivityManager.getInstance().pushOneActivity(this);
        sf = getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
        root_view = (FrameLayout) findViewById(R.id.root_view);
        img_bg = (ImageView) findViewById(R.id.img_bg);

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        horizontalScrollView.fullScroll(View.FOCUS_RIGHT);

        // The default of -1 means a new diary. This value decides below between initEditMode and
        // the defaults for a new diary.
        diary_id = getIntent().getIntExtra(DIARY_ID, -1);

        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screen_width = dm.widthPixels;
        screen_height = dm.heightPixels;

        // top 工具栏
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_more = (Button) findViewById(R.id.btn_more);
        btn_undo = (Button) findViewById(R.id.btn_undo);
        btn_redo = (Button) findViewById(R.id.btn_redo);

        btn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        btn_undo.setOnClickListener(this);
        btn_redo.setOnClickListener(this);
        // others
        tv_book = (TextView) findViewById(R.id.tv_book);
        tv_book.setOnClickListener(this);
        et_title = (EditText) findViewById(R.id.et_title);
        btn_weather = (Button) findViewById(R.id.btn_weather);
        btn_weather.setOnClickListener(this);
        btn_emotion = (Button) findViewById(R.id.btn_emotion);
        btn_emotion.setOnClickListener(this);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        tv_tag.setOnClickListener(this);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setOnClickListener(this);
        btn_text_type = (Button) findViewById(R.id.btn_text_type);
        btn_text_type.setOnClickListener(this);
        btn_paper = (Button) findViewById(R.id.btn_paper);
        btn_paper.setOnClickListener(this);

        btn_show_face = (Button) findViewById(R.id.btn_show_face);
        btn_show_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFaceController.triggerShow();
            }
        });
        tv_words_count = (TextView) findViewById(R.id.tv_words_count);
        // The word count stays hidden unless the _show_words_count preference is on; the more
        // dialog toggles that preference.
        if (!sf.getBoolean("_show_words_count", false)) {
            tv_words_count.setVisibility(View.GONE);
        }
        et_content = (EditText) findViewById(R.id.et_content);

        // Mode 1, the default, edits in place with the soft keyboard and the emoji panel. Mode 2
        // blocks the keyboard and opens EditContentActivity on a tap. The mode is applied before
        // any content is loaded.
        int input_mode = sf.getInt("_input_mode", 1);
        changeInputMode(input_mode);

        // The theme's base colour is the starting text colour. A stored diary colour or a saved
        // default font replaces it below.
        cur_color = getResources().getColor(ThemeManager.TEXT_COLOR_BASE);
        // The text on the paper shows the colour that is saved with the diary.
        tv_date.setTextColor(cur_color);
        tv_book.setTextColor(cur_color);
        et_title.setTextColor(cur_color);
        et_content.setTextColor(cur_color);
        tv_tag.setTextColor(cur_color);

        // 照片区域
        ln_photos = (LinearLayout) findViewById(R.id.ln_photos);
        btn_add_photo = (ImageButton) findViewById(R.id.btn_add_photo);
        btn_add_photo.setOnClickListener(this);

        // Edit mode reads every field from the stored diary. The else branch builds a new diary
        // from preferences, intent extras and settings.
        if (diary_id != -1) {
            initEditMode();
        } else {
            // 是否自动弹出输入法
            if (sf.getBoolean("_autoshow_input", true)) {
                if (input_mode == 1) {
                    et_content.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            et_content.setFocusable(true);
                            et_content.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
                        }
                    }, 300);
                } else {
                    Intent intent = new Intent(this, EditContentActivity.class);
                    intent.putExtra("section_index", 0);
                    intent.putExtra("text_size", text_size);
                    intent.putExtra("content", "");
                    // Request 201 returns the edited text to onActivityResult, which replaces
                    // et_content with it.
                    startActivityForResult(intent, 201);
                    overridePendingTransition(R.anim.editcontent_in, R.anim.translate_do_nothing);
                }

            }

            int book_id = getIntent().getIntExtra(BOOK_ID, -1);
            String book_name = getIntent().getStringExtra(BOOKE_NAME);

            // A book passed in by the caller takes priority. Its name is taken from BOOKE_NAME as
            // given, without a database lookup.
            if (book_id != -1) {// 外面传进来的BookId
                cur_book_id = book_id;
                cur_book_name = book_name;
            } else {
                int temp_book_id = 1;
                // 新建日记默认选中的笔记本
                int default_new_book = sf.getInt("_default_new_book", -1);
                if (default_new_book > 0) {
                    temp_book_id = default_new_book;
                }
                // find name
                BookInfo info = DButil.getInstance(this).fetchBookNameById(temp_book_id);
                if (info == null) {
                    cur_book_id = temp_book_id;
                    cur_book_name = "默认";
                } else {
                    cur_book_id = temp_book_id;
                    cur_book_name = info.getName();
                }
            }
            tv_book.setText(cur_book_name);

            // The draft from the text watcher is restored with emoji spans sized by
            // emoji_size_big. A null result means no draft is stored.
            String draft = sf.getString("_draft", null);
            if (draft != null) {
                int emoji_size = getResources().getDimensionPixelSize(R.dimen.emoji_size_big);
                SpannableString spannableString = FaceConversionUtil.getInstace()
                        .getExpressionString(this, draft, emoji_size);
                et_content.setText(spannableString);
            }
            // 信纸 找默认的信纸资源 RESOURCE_ID
            String default_paper_str = DButil.getInstance(this).findSettingValue("_key_deafult_paper");
            // The first paper of the theme in force, which its text colour reads on.
            int first_paper = ThemeManager.THEME_CODE == 1 ? ThemeManager.FIRST_PAPER : ThemeManager.FIRST_PAPER_NIGHT;
            Bitmap bg_bitmap = BitmapUnit.getBitmapByResourceId(this, first_paper);

            String temp_paper = getResources().getResourceName(first_paper);
            // getResourceName returns package:type/entry, so the text after the last slash is the
            // entry name kept in cur_paper.
            cur_paper = temp_paper.substring(temp_paper.lastIndexOf("/") + 1);

            if (default_paper_str != null) { // 有默认值
                if (TextUnit.isInteger(default_paper_str)) { // 是个数字,数字的话是之前的老信纸ID
                    int paper_index = Integer.valueOf(default_paper_str);
                    // 老的信纸数组
                    int[] resources = PaperHelper.getDeprecatedPaper();
                    Log.v("v", " 默认信纸 index " + paper_index);
                    // An index past the end of the old array keeps the theme's first paper.
                    // Example: with 10 deprecated papers, index 9 loads the last one and 10 is
                    // ignored.
                    if (paper_index <= (resources.length - 1)) {
                        bg_bitmap = BitmapUnit.getBitmapByResourceId(this, resources[paper_index]);
                        String name = getResources().getResourceName(resources[paper_index]);
                        cur_paper = name.substring(name.lastIndexOf("/") + 1);
                        Log.v("v", " 默认信纸 is  " + cur_paper);
                    }
                } else {
                    // getIdentifier returns 0 when no drawable has that name, and then the first
                    // paper is kept.
                    int resId = getResources().getIdentifier(default_paper_str, "drawable", this.getPackageName());
                    if (resId != 0) {
                        bg_bitmap = BitmapUnit.getBitmapByResourceId(this, resId);
                        cur_paper = default_paper_str;
                        Log.v("v", " 默认信纸字符" + cur_paper);
                    }
                }
            }
            img_bg.setImageBitmap(bg_bitmap);

            // 如果intent传值使用
            long date_from_outSide = getIntent().getLongExtra(DATE_TIME, -1);
            // A positive DATE_TIME, such as one sent from the calendar, fixes the date; otherwise
            // the current time is used.
            if (date_from_outSide > 0) {
                date = date_from_outSide;
            } else {
                date = System.currentTimeMillis();
            }
            tv_date.setText(TextUnit.getTimeStrYYMMDDWeekhhmm(date));

            // default font
            String default_font = DButil.getInstance(this).findSettingValue("_key_default_text_font");
            if (default_font == null)
                default_font = sf.getString("_default_text_font", null);

            if (TextUnit.checkStringGood(default_font)) {
                // A failed parse is caught and printed, which skips the view updates that follow
                // it.
                try {
                    String[] strs = default_font.split("@#@");
                    cur_color = Integer.valueOf(strs[0]);
                    text_size = Integer.valueOf(strs[1]);
                    tv_date.setTextColor(cur_color);
                    tv_book.setTextColor(cur_color);
                    et_title.setTextColor(cur_color);
                    et_content.setTextColor(cur_color);
                    tv_tag.setTextColor(cur_color);
                    et_content.setTextSize(text_size);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 撤销重做
        checkUndoRedo();
        // 会员恢复提示
        if (MainActivity.isFirstInVipRecovery) {

            final Dialog dialog_relogin_unlock = new Dialog(this, R.style.theme_myDialog);
            dialog_relogin_unlock.setContentView(R.layout.dialog_vip_relogin_unlock);
            // 不可back和外部touch取消dialog
            dialog_relogin_unlock.setCancelable(false);
            dialog_relogin_unlock.show();

            dialog_relogin_unlock.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MainActivity.isFirstInVipRecovery = false;
                    Editor et = sf.edit();
                    et.putBoolean("diary_first_in", false);
                    et.commit();
                    dialog_relogin_unlock.dismiss();
                }
            });

            dialog_relogin_unlock.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog_relogin_unlock.dismiss();
                    AddDiaryActivity.this.finish();
                }
            });

        } else {
            // 2018新年促销
            showHappyNewYear();
        }

    }

    /**
     * Shows the promotion dialog at most once, since the isShow_new_year flag is committed before
     * the dialog appears. The time checked is the later of the current clock and last_local_time,
     * so a clock set behind last_local_time is replaced by it. That time must fall within a fixed
     * window. Any exception is swallowed.
     */
    private void showHappyNewYear() {
        try {
            SharedPreferences sf = getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
            // check 会员是否过期
            if (sf.getLong("_v_new_vaild", 0) <= 9999999999L) {
                boolean isShow = sf.getBoolean("isShow_new_year", false);
                if (!isShow) {
                    long targetTime = System.currentTimeMillis();
                    long last_local_Time = sf.getLong("last_local_time", 0);
                    if (last_local_Time > targetTime)
                        targetTime = last_local_Time;
                    // 2018.2.8 ~ 2018.3.3 新年促销
                    if (targetTime >= 1518019200000L && targetTime <= 1520006400000L) {
                        sf.edit().putBoolean("isShow_new_year", true).commit();
                        final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
                        dialog.setContentView(R.layout.dialog_happy_new_year);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // The dialog's OK button leads to the payment screen.
                                AddDiaryActivity.this.startActivity(new Intent(AddDiaryActivity.this, PayAcvitity.class));
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the emoji controller first. The unsaved-diary check runs only when
        // hideFaceView returns false, or when the controller is null in popup mode.
        if (mFaceController == null || !mFaceController.hideFaceView()) {
            handleBack();
        }
    }

    /**
     * Leaves at once when there is no content and no photos; a title alone does not count.
     * Otherwise a confirm dialog recycles the photo bitmaps, empties the draft and finishes
     * without saving.
     */
    void handleBack() {
        if (et_content.getText().toString().length() <= 0 && photos.size() <= 0) {
            finish();
        } else {
            CommonHelper.showMsgTwoDialogWithCallBack(AddDiaryActivity.this, "日记未保存,确定退出?", new MyCallBack.CallBack() {
                @Override
                public void callBack() {
                    // 清除照片
                    ln_photos.removeAllViews();
                    for (MyPhoto p : photos) {
                        if (p.bitmap != null && !p.bitmap.isRecycled())
                            p.bitmap.recycle();
                    }
                    // 清除草稿
                    Editor editor = sf.edit();
                    editor.putString("_draft", "");
                    editor.commit();
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles any bitmaps still held and then clears the list. The save and back paths may
        // already have recycled some, which the isRecycled check allows for.
        super.onDestroy();
        // 清除照片
        ln_photos.removeAllViews();
        for (MyPhoto p : photos) {
            if (p.bitmap != null && !p.bitmap.isRecycled())
                p.bitmap.recycle();
        }
        photos.clear();
        System.gc();
    }

    /**
     * Loads the diary row for diary_id and copies its book, date, title, content, tags, weather,
     * emotion, colour, size, paper and photos into the fields and views that the save paths later
     * read back.
     */
    void initEditMode() {
        // top
        mDiaryInfo = DButil.getInstance(this).fetchDiaryByIdEntiy(diary_id);
        // 根据book ID 获取book name
        BookInfo book = DButil.getInstance(this).fetchBookNameById(mDiaryInfo.getType());
        // A book id that is no longer in the table falls back to book 1 named 默认, and the next
        // save writes that book.
        if (book == null) {
            cur_book_id = 1;
            cur_book_name = "默认";
        } else {
            cur_book_id = book.getId();
            cur_book_name = book.getName();
        }
        tv_book.setText(cur_book_name);
        date = mDiaryInfo.getDate();
        tv_date.setText(TextUnit.getTimeStrYYMMDDWeekhhmm(mDiaryInfo.getDate()));
        // Content
        et_title.setText(mDiaryInfo.getTitle());

        int emoji_size = getResources().getDimensionPixelSize(R.dimen.emoji_size_big);
        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this, mDiaryInfo.getContent(),
                emoji_size);
        et_content.setText(spannableString);

        tv_words_count.setText(mDiaryInfo.getContent().length() + "字");

        // Tag Weather Emotion
        if (mDiaryInfo.getTag() == null || mDiaryInfo.getTag().equals("")) {
            tv_tag.setText("标签");
        } else {
            String[] tags = mDiaryInfo.getTag().split("@#@");
            String t_str = "";
            for (int i = 0; i < tags.length; i++) {
                if (tags[i] != null && !tags[i].equals("")) {
                    t_str += tags[i] + ",";
                    tagsList.add(tags[i]);
                }
            }
            tv_tag.setText(t_str.substring(0, t_str.length() - 1));
        }
        weather_str = mDiaryInfo.getWeather();
        btn_weather.setText(weather_str);
        emotion_str = mDiaryInfo.getEmotion();
        btn_emotion.setText(emotion_str);

        // text mode
        if (mDiaryInfo.getColor() == null || mDiaryInfo.getColor().equals("")) {
            cur_color = getResources().getColor(ThemeManager.TEXT_COLOR_BASE);
        } else {
            if (mDiaryInfo.getColor() != null && !mDiaryInfo.getColor().equals("")) {
                if (mDiaryInfo.getColor().contains("#")) {
                    cur_color = Color.parseColor(mDiaryInfo.getColor());
                } else {
                    cur_color = Integer.valueOf(mDiaryInfo.getColor());
                }
            }
            tv_date.setTextColor(cur_color);
            tv_book.setTextColor(cur_color);
            et_title.setTextColor(cur_color);
            et_content.setTextColor(cur_color);
            tv_tag.setTextColor(cur_color);
        }
        // A stored size of 0 keeps the default of 16.
        if (mDiaryInfo.getText_size() != 0) {
            text_size = mDiaryInfo.getText_size();
        }

        et_content.setTextSize(text_size);
        // 是否自动滚动到底部
        try {
            if (sf.getBoolean("_auto_scroll_bottom", false)) {
                et_content.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        et_content.requestFocus();
                        et_content.setSelection(et_content.getText().toString().length());
                        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
                    }
                }, 500);
            } else {
                int scroll_y = getIntent().getIntExtra(SCROLL_Y, 0);
                et_content.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        et_content.scrollTo(0, scroll_y);
                    }
                }, 500);

            }
        } catch (Exception e) {
        }

        // 背景信纸
        Bitmap bitmap_bg = BitmapUnit.getBitmapByResourceId(this, ThemeManager.FIRST_PAPER);
        String temp_paper = getResources().getResourceName(ThemeManager.FIRST_PAPER);
        cur_paper = temp_paper.substring(temp_paper.lastIndexOf("/") + 1);

        String p_str = mDiaryInfo.getPaper();
        if (p_str != null && !p_str.equals("")) {
            if (TextUnit.isInteger(p_str)) { // 数字是老的信纸ID
                int paper_index = Integer.valueOf(p_str);
                int[] resources = PaperHelper.getDeprecatedPaper();
                if (paper_index <= (resources.length - 1)) {
                    bitmap_bg = BitmapUnit.getBitmapByResourceId(this, resources[paper_index]);
                    String name = getResources().getResourceName(resources[paper_index]);
                    cur_paper = name.substring(name.lastIndexOf("/") + 1);
                    Log.v("V", "initEdit paper  是数字  Name is ==== " + cur_paper);
                }
            } else {
                int resId = getResources().getIdentifier(p_str, "drawable", this.getPackageName());
                if (resId != 0) {
                    bitmap_bg = BitmapUnit.getBitmapByResourceId(this, resId);
                    cur_paper = p_str;
                    Log.v("V", "initEdit paper  是字符  Name is ==== " + cur_paper);
                }
            }
        }

        img_bg.setImageBitmap(bitmap_bg);

        // 照片区域 addPhotos use For 编辑
        loadPhotos();

    }

    /**
     * Rebuilds the strip from the stored file names joined with @#@. Each name that decodes
     * becomes a view and a MyPhoto in photos, in stored order. A found file that fails to decode
     * produces no view and no entry, so it is not part of the next save. The add button goes last
     * while fewer than TOTAL_PHOTO_COUNT children exist.
     */
    void loadPhotos() {
        ln_photos.removeAllViews();
        String[] photos = mDiaryInfo.getPhotos().split("@#@");
        for (int i = 0; i < photos.length; i++) {
            if (photos[i] != null && !photos[i].equals("")) {
                ImageView imageView = getImage(photos[i], i + 1);
                if (imageView != null) {
                    ln_photos.addView(imageView);
                }
            }
        }

        if (ln_photos.getChildCount() < TOTAL_PHOTO_COUNT)
            ln_photos.addView(btn_add_photo);
    }

    /**
     * 获取本地存储的图片并做压缩处理 用于编辑
     * 
     * @param photo_file_name
     * @param i
     * @return 图片控件, 无法读取时为null
     */
    ImageView getImage(String photo_file_name, int i) {
        // 获取本地缓存图片
        Bitmap bitmap = null;
        // When findPhotoFile returns null, the bundled miss drawable is shown and the photo is
        // flagged isMiss, so deleting it later does not touch disk.
        File targetFile = CommonHelper.findPhotoFile(photo_file_name);
        boolean isMiss = false;
        if (targetFile != null) {
            try {
                FileInputStream fipt = new FileInputStream(targetFile);
                BitmapFactory.Options ops = new BitmapFactory.Options();
                // An inSampleSize of 4 decodes a quarter of each dimension, one sixteenth of the
                // pixels; for example 4000x3000 becomes 1000x750. saveEditDiary keeps the stored
                // name of unchanged photos, so this reduced copy is only written to disk after a
                // rotation.
                ops.inSampleSize = 4;
                bitmap = BitmapFactory.decodeStream(fipt, null, ops);
                fipt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 用空图片填充
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.miss);
            isMiss = true;
        }
        ImageView view;
        if (bitmap != null) {
            view = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            int size = getResources().getDimensionPixelSize(R.dimen.add_diary_photo_size);
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.diary_photo_gap);
            view.setLayoutParams(lp);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The longer side is scaled to add_diary_photo_size and the other side by the aspect
            // ratio. Example: with size 200, a 1000x750 bitmap has ratio 1.333 and becomes
            // 200x150, and 750x1000 becomes 150x200. A square bitmap takes the tall branch and
            // becomes 200x200.
            if (bitmap.getWidth() > bitmap.getHeight()) { // 宽图片
                lp.width = size;
                float ratio = ((float) bitmap.getWidth()) / bitmap.getHeight();
                float height = (size / ratio);
                lp.height = (int) height;
            } else { // 高图片
                lp.height = size;
                float ratio = ((float) bitmap.getWidth()) / bitmap.getHeight();
                float width = size * ratio;
                lp.width = (int) width;
            }

            view.setImageBitmap(bitmap);
            view.setBackgroundResource(ThemeManager.DIARY_PIC_BG);

            // The id is the millisecond clock plus one random digit. A 13-digit time plus 1 digit
            // is 14 characters, and dropping the first 5 leaves 9 digits. The result is at most
            // 999,999,999, which fits in an int.
            String sID = System.currentTimeMillis() + "" + (int) (Math.random() * 10);
            view.setId(Integer.parseInt(sID.substring(5)));
            MyPhoto photo = new MyPhoto(bitmap, photo_file_name);
            if (isMiss)
                photo.isMiss = true;
            photos.add(photo);
            // The MyPhoto tag is how PhotoClick, movePhoto and the rotate dialog find the photo
            // behind a view.
            view.setTag(photo);
            view.setOnClickListener(new PhotoClick());
        } else {
            view = null;
        }
        return view;
    }

    /**
     * 获取本地存储的原图
     * 
     * @param f_name
     * @return
     */
    Bitmap getBitmap(String f_name) {
        // 获取本地缓存图片
        Bitmap bitmap = null;
        File targetFile = CommonHelper.findPhotoFile(f_name);
        if (targetFile != null) {
            try {
                FileInputStream fipt = new FileInputStream(targetFile);
                BitmapFactory.Options ops = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeStream(fipt, null, ops);
                fipt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 用空图片填充
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.miss);
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // One handler for the toolbar and paper views, switched on the view id. The emoji button
        // and the controls inside dialogs have their own listeners.
        switch (v.getId()) {

            case R.id.btn_back:
                handleBack();
                break;

            case R.id.tv_date:

                showDateDialog();

                break;

            case R.id.btn_undo:
                // in popup mode 不可撤销
                if (sf.getInt("_input_mode", 1) == 1) {
                    if (mPerformEdit != null)
                        mPerformEdit.undo();
                } else {
                    Toast.makeText(AddDiaryActivity.this, "请进入弹窗编辑模式", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.btn_redo:
                // in popup mode 不可撤销
                if (sf.getInt("_input_mode", 1) == 1) {
                    if (mPerformEdit != null)
                        mPerformEdit.redo();
                } else {
                    Toast.makeText(AddDiaryActivity.this, "请进入弹窗编辑模式", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.btn_save:
                // check rejects an empty entry. A diary_id below 0 means a new diary, so the
                // insert runs; otherwise the stored row is updated.
                if (check()) {
                    if (diary_id < 0) { // 新建
                        saveAddDiary();
                    } else { // 编辑
                        saveEditDiary();
                    }
                }
                break;

            case R.id.btn_more:
                if (mFaceController != null)
                    mFaceController.hideFaceView();
                showMoreDialog();

                break;
            case R.id.btn_weather:
                showWeatherDialog();
                break;
            case R.id.btn_emotion:
                showEmotionDialog();
                break;
            case R.id.tv_book:
                showChooseBookDialog();
                break;
            case R.id.btn_text_type:
                showTypeFontDialog();
                break;
            case R.id.btn_paper: // 更换信纸
                showPaperDialog();
                break;
            case R.id.tv_tag:
                showTagDialog();
                break;
            // 添加图片
            case R.id.btn_add_photo:
                if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
                    Toast.makeText(this, "本地存储不可用（请在系统设置开启权限）", Toast.LENGTH_LONG).show();
                    return;
                }
                /**
                 * 1:会员有效, 2:会员已过期, 其他:非会员
                 */
                int vip = CommonHelper.validateVIPForFeature(this);
                if (vip == 1) {
                    showPickPhotoDialog();
                } else if (vip == 2) {// 会员已过期
                    if (ln_photos.getChildCount() == 2) {
                        Toast.makeText(AddDiaryActivity.this, "会员已到期,可在个人中心续费激活九张图片 :)", Toast.LENGTH_LONG).show();
                    } else {
                        showPickPhotoDialog();
                    }
                } else {
                    if (ln_photos.getChildCount() == 2) {
                        Toast.makeText(this, "亲,小爱会员可添加9张图片哦~", Toast.LENGTH_LONG).show();
                        showOfficalVsercionInfo();
                    } else {
                        showPickPhotoDialog();
                    }
                }

                break;

            default:
                break;

        }

    }

    /**
     * Shows a progress dialog and reads the title, content and tags on the main thread. Photos and
     * the row are then written on a worker thread, and handler finishes the activity once the
     * insert returns.
     */
    void saveAddDiary() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.show();
        final String title = et_title.getText().toString();
        final String content = et_content.getText().toString();
        StringBuffer sb = new StringBuffer();
        // Each tag is followed by @#@; for example [a, b] gives a@#@b@#@. initEditMode's split
        // drops the trailing empty piece.
        for (int i = 0; i < tagsList.size(); i++) {
            String t = tagsList.get(i);
            if (t != null && t != "null" && t != "") {
                sb.append(t);
                if (i != tagsList.size())
                    sb.append("@#@");
            }
        }
        final String tag_str = sb.toString();

        // 将图片存储到photo_temp文件夹 在一个线程中执行
        new Thread(new Runnable() {

            @Override
            public void run() {
                String photos_str = "";
                // In a new diary every photo came from a pick or the camera, so each bitmap is
                // written to the app temp folder under a fresh getDiaryPhotoName. The stored list
                // is the returned strings, each followed by @#@.
                for (int i = 0; i < photos.size(); i++) {
                    MyPhoto myPhoto = photos.get(i);
                    String photo = BitmapUnit.saveBitmapAsFile(myPhoto.bitmap, MainActivity.FOLDER_IN_APP_TEMP_PATH,
                            getDiaryPhotoName());
                    photos_str += photo + "@#@";
                }

                DButil.getInstance(AddDiaryActivity.this).insertDiary(cur_book_id, title, date, tag_str, weather_str, emotion_str,
                        content, photos_str, String.valueOf(cur_paper), String.valueOf(cur_color), text_size);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Writes the same fields as saveAddDiary, but on the calling thread and without a progress
     * dialog. Only new or rotated photos are written to disk.
     */
    void saveEditDiary() {
        final String title = et_title.getText().toString();
        final String content = et_content.getText().toString();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tagsList.size(); i++) {
            String t = tagsList.get(i);
            if (t != null && t != "null" && t != "") {
                sb.append(t);
                if (i != tagsList.size())
                    sb.append("@#@");
            }
        }
        final String tag_str = sb.toString();
        String photos_str = "";
        for (int i = 0; i < photos.size(); i++) {
            MyPhoto myPhoto = photos.get(i);
            String photo;
            // 防止重复做存储
            if (myPhoto.name != null && !myPhoto.isChange) {
                photo = myPhoto.name;
            } else {
                // 将图片存储
                photo = BitmapUnit.saveBitmapAsFile(myPhoto.bitmap, MainActivity.FOLDER_IN_APP_TEMP_PATH,
                        getDiaryPhotoName());

                // 如果照片被修改了，去清除掉原图片（包含缓存文件夹）
                if (myPhoto.isChange) {
                    try {
                        if (myPhoto.name != null) {
                            String fileName = myPhoto.name;
                            new File(MainActivity.FOLDER_PHOTO_PATH + "/" + fileName).delete();
                            new File(MainActivity.FOLDER_IN_APP_TEMP_PATH + "/" + fileName).delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            photos_str += photo + "@#@";
        }

        DButil.getInstance(this).updateDiary(diary_id, cur_book_id, title, date, tag_str, weather_str, emotion_str, content,
                photos_str, String.valueOf(cur_paper), String.valueOf(cur_color), text_size);

        // Sends the same finishing message as the add path, so add and edit end the same way.
        handler.sendEmptyMessage(1);
    }

    void showOfficalVsercionInfo() {
        CommonHelper.showOfficalVsercionInfo(this);
    }

    /**
     * Fails only when both the title and the content are empty; either one alone is enough. Photos
     * do not count.
     */
    boolean check() {
        boolean b = true;
        if (et_content.getText().toString().length() == 0 && et_title.getText().toString().length() == 0) {
            Toast.makeText(this, "写些什么吧~", Toast.LENGTH_SHORT).show();
            b = false;
        }
        return b;
    }

    /**
     * The grid only changes the preview TextView. weather_str and the button take the preview's
     * text when the dialog is dismissed, so every way of closing, including an outside touch,
     * keeps the last choice tapped.
     */
    void showWeatherDialog() {
        Dialog dialog_weather = new Dialog(this, R.style.theme_myDialog);
        dialog_weather.setContentView(R.layout.dialog_weathers);
        dialog_weather.setCanceledOnTouchOutside(true);
        dialog_weather.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                weather_str = temp_tv_weather.getText().toString();
                btn_weather.setText(weather_str);
            }
        });
        dialog_weather.show();
        temp_tv_weather = (TextView) dialog_weather.findViewById(R.id.tv);
        temp_tv_weather.setText(weather_str);

        GridView gv = (GridView) dialog_weather.findViewById(R.id.gv);
        // A fixed list of 18 weather names. The stored value is the chosen text itself, not an
        // index.
        ArrayList<String> dataList = new ArrayList<String>();
        dataList.add("晴");
        dataList.add("阴");
        dataList.add("雨");
        dataList.add("雪");
        dataList.add("雾");
        dataList.add("霾");
        dataList.add("多云");
        dataList.add("小雨");
        dataList.add("大雨");
        dataList.add("暴雨");
        dataList.add("小雪");
        dataList.add("大雪");
        dataList.add("暴雪");
        dataList.add("雨雪");
        dataList.add("雷暴");
        dataList.add("沙尘");
        dataList.add("冰雹");
        dataList.add("台风");
        deafultWeathersAdapter = new OneTextViewAdpater(this, dataList);
        gv.setAdapter(deafultWeathersAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                temp_tv_weather.setText((String) deafultWeathersAdapter.getItem(position));
            }
        });
    }

    /**
     * Members, whose check result is 1, see the set chosen by cur_paper_showing_index and three
     * set buttons. Everyone else sees the trial set and a button that leads to the membership
     * info. Tapping a paper changes only this diary; long-pressing one stores it as the default
     * for new diaries.
     */
    void showPaperDialog() {
        System.gc();
        final Dialog change_paper_dialog = new Dialog(this, R.style.theme_myDialog);
        change_paper_dialog.setCanceledOnTouchOutside(true);
        change_paper_dialog.setContentView(R.layout.dialog_change_paper);

        LinearLayout ln_btns = (LinearLayout) change_paper_dialog.findViewById(R.id.lb_btns);
        Button btn_more_paper = (Button) change_paper_dialog.findViewById(R.id.btn_more_paper);
        btn_one_paper_page = (Button) change_paper_dialog.findViewById(R.id.btn_one);
        btn_two_paper_page = (Button) change_paper_dialog.findViewById(R.id.btn_two);
        btn_three_paper_page = (Button) change_paper_dialog.findViewById(R.id.btn_three);

        int[] papersResources;
        int v = CommonHelper.validateVIPForFeature(this);
        if (v == 1) {// 会员
            // 信纸
            switch (cur_paper_showing_index) {
                case 1:
                    papersResources = PaperHelper.getPaperOldSchool();
                    break;
                case 2:
                    papersResources = PaperHelper.PAPER_CUTE;
                    break;
                case 3:
                    papersResources = PaperHelper.PAPER_SIMPLE;
                    break;
                default:
                    papersResources = PaperHelper.getPaperOldSchool();
                    break;
            }
            ln_btns.setVisibility(View.VISIBLE);
            btn_more_paper.setVisibility(View.GONE);

        } else {
            papersResources = PaperHelper.getPaperTrial();
            ln_btns.setVisibility(View.GONE);
            btn_more_paper.setVisibility(View.VISIBLE);
        }

        // Expired members, result 2, get the trial set like non-members, plus this toast.
        if (v == 2) { // 过期
            Toast.makeText(AddDiaryActivity.this, "会员已过期,可在个人中心续费享受更多信纸~", Toast.LENGTH_LONG).show();
        }

        final GridView gridView = (GridView) change_paper_dialog.findViewById(R.id.gridView);
        mPaperAdapter = new PaperAdapter(AddDiaryActivity.this, papersResources);
        gridView.setAdapter(mPaperAdapter);
        // Scrolls to the first visible position recorded at the last pick.
        gridView.setSelection(last_scroller_index);
        // 长按gridview 设置默认信纸
        gridView.setLongClickable(true);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the current adapter's own array, since the set buttons replace
                // mPaperAdapter. The default is stored as the entry name, which the new-diary path
                // resolves with getIdentifier.
                int resourcesID = mPaperAdapter.getResources()[position];
                String name = getResources().getResourceName(resourcesID);
                String pic_name = name.substring(name.lastIndexOf("/") + 1);
                DButil.getInstance(AddDiaryActivity.this).addOrUpdateValue("_key_deafult_paper", pic_name);

                Toast.makeText(AddDiaryActivity.this, "已设为默认信纸", Toast.LENGTH_SHORT).show();
                // Consumed, so the item click does not follow and change the current paper.
                return true;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                last_scroller_index = gridView.getFirstVisiblePosition();// 返回当前显示的可见项Item中的第一项的索引值
                // cur_paper changes only in memory here; it reaches the database when the diary is
                // saved.
                int resourcesID = mPaperAdapter.getResources()[position];
                String name = getResources().getResourceName(resourcesID);
                String pic_name = name.substring(name.lastIndexOf("/") + 1);
                cur_paper = pic_name;
                Log.v("v", "======== pic_name is " + pic_name);
                img_bg.setImageBitmap(BitmapUnit.getBitmapByResourceId(AddDiaryActivity.this, resourcesID));
                System.gc();
            }
        });

        // 选择第一个风格
        btn_one_paper_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each set button rebuilds the adapter only when the set actually changes. The
                // index stays in the field for the next time the dialog opens.
                if (cur_paper_showing_index != 1) {
                    cur_paper_showing_index = 1;
                    mPaperAdapter = new PaperAdapter(AddDiaryActivity.this, PaperHelper.getPaperOldSchool());
                    gridView.setAdapter(mPaperAdapter);
                }
            }

        });

        // 选择第二个风格
        btn_two_paper_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cur_paper_showing_index != 2) {
                    cur_paper_showing_index = 2;
                    mPaperAdapter = new PaperAdapter(AddDiaryActivity.this, PaperHelper.PAPER_CUTE);
                    gridView.setAdapter(mPaperAdapter);
                }
            }

        });
        // 选择第三个风格
        btn_three_paper_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cur_paper_showing_index != 3) {
                    cur_paper_showing_index = 3;
                    mPaperAdapter = new PaperAdapter(AddDiaryActivity.this, PaperHelper.PAPER_SIMPLE);
                    gridView.setAdapter(mPaperAdapter);
                }
            }

        });
        // 更多信纸
        btn_more_paper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AddDiaryActivity.this, "亲，小爱会员专享超过100张精美信纸哦~", Toast.LENGTH_LONG).show();
                change_paper_dialog.dismiss();
                showOfficalVsercionInfo();
            }
        });

        change_paper_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // Dismissal calls recycle on the current adapter and drops the reference.
                if (mPaperAdapter != null) {
                    mPaperAdapter.recycle();
                    mPaperAdapter = null;
                }
                System.gc();
            }
        });
        change_paper_dialog.show();
    }

    /**
     * Colour changes apply at once to all five text views and to cur_color, and the size buttons
     * change text_size. Both are kept only in memory until the diary is saved. The two buttons
     * write _key_default_text_font, the setting that new diaries read in onCreate.
     */
    void showTypeFontDialog() {
        // 弹出自己的dialog
        final Dialog change_text_color_dialog = new Dialog(this, R.style.theme_myDialog);
        change_text_color_dialog.setCanceledOnTouchOutside(true);
        change_text_color_dialog.setContentView(R.layout.dialog_change_text_color);
        final ColorPickerView colorPickerView = (ColorPickerView) change_text_color_dialog.findViewById(R.id.colorview);
        // The picker starts from et_content's current colour, which matches cur_color after every
        // recolour path.
        colorPickerView.setmInitialColor(et_content.getTextColors().getDefaultColor());
        colorPickerView.setmListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                et_content.setTextColor(color);
                et_title.setTextColor(color);
                tv_date.setTextColor(color);
                tv_book.setTextColor(color);
                tv_tag.setTextColor(color);
                cur_color = color;
            }
        });

        Button btn_default_text_color = (Button) change_text_color_dialog.findViewById(R.id.btn_default_text_color);
        btn_default_text_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resets the colour to the theme base and the size to 16, and also writes that
                // pair as the default, so new diaries start plain as well.
                cur_color = getResources().getColor(ThemeManager.TEXT_COLOR_BASE);
                text_size = 16;
                et_content.setTextColor(cur_color);
                et_content.setTextSize(16);
                et_title.setTextColor(cur_color);
                tv_date.setTextColor(cur_color);
                tv_book.setTextColor(cur_color);
                tv_tag.setTextColor(cur_color);

                colorPickerView.setmInitialColor(et_content.getTextColors().getDefaultColor());

                // 写入数据库
                DButil.getInstance(AddDiaryActivity.this).addOrUpdateValue("_key_default_text_font", cur_color + "@#@" + text_size);
                Toast.makeText(AddDiaryActivity.this, "已恢复原生字体样式", Toast.LENGTH_LONG).show();
                change_text_color_dialog.dismiss();
            }
        });

        Button btn_set_default = (Button) change_text_color_dialog.findViewById(R.id.btn_set_default);
        btn_set_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the current pair in the colour@#@size form; for example colour -1 and size
                // 20 give -1@#@20, which is white at size 20.
                DButil.getInstance(AddDiaryActivity.this).addOrUpdateValue("_key_default_text_font", cur_color + "@#@" + text_size);
                Toast.makeText(AddDiaryActivity.this, "设置成功 新建日记时生效", Toast.LENGTH_LONG).show();
            }
        });

        // text_size
        ln_text_size = (LinearLayout) change_text_color_dialog.findViewById(R.id.ln_text_size);
        // One listener is shared by all five buttons. OnTextSizeClick parses the clicked button's
        // tag as the size.
        OnTextSizeClick click = new OnTextSizeClick();
        Button btn_14 = (Button) change_text_color_dialog.findViewById(R.id.btn_14);
        Button btn_16 = (Button) change_text_color_dialog.findViewById(R.id.btn_16);
        Button btn_18 = (Button) change_text_color_dialog.findViewById(R.id.btn_18);
        Button btn_20 = (Button) change_text_color_dialog.findViewById(R.id.btn_20);
        Button btn_22 = (Button) change_text_color_dialog.findViewById(R.id.btn_22);
        btn_14.setOnClickListener(click);
        btn_16.setOnClickListener(click);
        btn_18.setOnClickListener(click);
        btn_20.setOnClickListener(click);
        btn_22.setOnClickListener(click);

        System.out.println(" text_size : " + text_size);
        // Highlights the button that matches text_size and stores it as ln_text_size's tag;
        // OnTextSizeClick uses that tag to clear the previous highlight.
        switch (text_size) {
            case 14:
                btn_14.setBackgroundResource(ThemeManager.BTN_DIARY_PRE);
                ln_text_size.setTag(btn_14);
                break;
            case 16:
                btn_16.setBackgroundResource(ThemeManager.BTN_DIARY_PRE);
                ln_text_size.setTag(btn_16);
                break;
            case 18:
                btn_18.setBackgroundResource(ThemeManager.BTN_DIARY_PRE);
                ln_text_size.setTag(btn_18);
                break;
            case 20:
                btn_20.setBackgroundResource(ThemeManager.BTN_DIARY_PRE);
                ln_text_size.setTag(btn_20);
                break;
            case 22:
                btn_22.setBackgroundResource(ThemeManager.BTN_DIARY_PRE);
                ln_text_size.setTag(btn_22);
                break;
        }
        change_text_color_dialog.show();

    }

    /**
     * Edits tagsList directly through the grid. The dismiss listener rebuilds the label from the
     * list, or shows 标签 when the list is empty. Both the add button and the custom tag grid stop
     * at 6 tags.
     */
    void showTagDialog() {
        Dialog dialog_tags = new Dialog(this, R.style.theme_myDialog);
        dialog_tags.setContentView(R.layout.dialog_tags);
        dialog_tags.setCanceledOnTouchOutside(true);
        dialog_tags.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Empty entries are left out of the label, and the last comma is cut off; for
                // example [a, b] builds a,b, and then a,b.
                if (tagsList.size() > 0) {
                    String t_str = "";
                    for (int i = 0; i < tagsList.size(); i++) {
                        String t = tagsList.get(i);
                        if (t != null && !t.equals("")) {
                            t_str += t + ",";
                        }
                    }
                    tv_tag.setText(t_str.substring(0, t_str.length() - 1));

                } else {
                    tv_tag.setText("标签");
                }

            }
        });

        dialog_tags.show();

        tv_tag_line = (TextView) dialog_tags.findViewById(R.id.tv_tag_line);
        tagsAdapter = new TagsAdpater(this, tagsList);
        GridView gv = (GridView) dialog_tags.findViewById(R.id.gv);
        gv.setAdapter(tagsAdapter);

        // 编辑标签
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final Dialog dialog = new Dialog(AddDiaryActivity.this, R.style.theme_myDialog);
                dialog.setContentView(R.layout.dialog_tag_modify);
                dialog.setCanceledOnTouchOutside(true);
                final EditText et = (EditText) dialog.findViewById(R.id.et);
                // position is captured as final. OK replaces the tag at that index with a remove
                // followed by an add, which keeps the order. Empty text is refused with a toast,
                // and the dialog stays open.
                et.setTag(position);
                et.setText(tagsList.get(position));
                dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String str = et.getText().toString();
                        if (str.length() == 0) {
                            Toast.makeText(AddDiaryActivity.this, "不能为空", Toast.LENGTH_LONG).show();
                        } else {
                            dialog.dismiss();
                            tagsList.remove(position);
                            tagsList.add(position, str);
                            tagsAdapter.notifyDataSetChanged();
                        }
                    }
                });
                dialog.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        tagsList.remove(position);
                        tagsAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
        });

        // + 添加标签按钮
        dialog_tags.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked when the add dialog opens, not when OK is pressed.
                if (tagsList.size() == 6) {
                    Toast.makeText(AddDiaryActivity.this, "最多6个标签", Toast.LENGTH_SHORT).show();
                } else {
                    final Dialog dialog = new Dialog(AddDiaryActivity.this, R.style.theme_myDialog);
                    dialog.setContentView(R.layout.dialog_tag_add);
                    dialog.setCanceledOnTouchOutside(true);
                    final EditText et = (EditText) dialog.findViewById(R.id.et);
                    dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String str = et.getText().toString();
                            if (str.length() == 0) {
                                Toast.makeText(AddDiaryActivity.this, "不能为空", Toast.LENGTH_LONG).show();
                            } else {
                                dialog.dismiss();
                                tagsList.add(str);
                                tagsAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    dialog.show();
                }

            }
        });

        // 自定义标签 按钮
        dialog_tags.findViewById(R.id.btn_cus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 302. On RESULT_OK, onActivityResult reloads the custom grid while this
                // dialog stays open.
                startActivityForResult(new Intent(AddDiaryActivity.this, CustomeTagActivity.class), 302);
            }
        });

        // The grid and tv_tag_line must be found before loadCustomeTags runs, because it shows or
        // hides both.
        tagsCustomeGridview = (GridView) dialog_tags.findViewById(R.id.gv_cus);
        loadCustomeTags();
    }

    // 自定义标签小项
    void loadCustomeTags() {
        ArrayList<String> customeTagList = new ArrayList<String>();
        try {
            String targetStr = DButil.getInstance(this).findSettingValue("_key_tags");
            if (targetStr != null) {
                JSONObject jsonObject = new JSONObject(targetStr);
                JSONArray idsArray = jsonObject.getJSONArray("data");
                if (idsArray != null) {
                    int length = idsArray.length();
                    for (int i = 0; i < length; i++) {
                        String name = idsArray.getJSONObject(i).getString("name");
                        customeTagList.add(name);
                    }
                }
            }

        } catch (Exception e) {
        }
        if (customeTagList.size() > 0) {
            tagsCustomeGridview.setVisibility(View.VISIBLE);
            tv_tag_line.setVisibility(View.VISIBLE);
            tagsCustomeAdapter = new OneTextViewAdpater(this, customeTagList);// 适配文本
            tagsCustomeGridview.setAdapter(tagsCustomeAdapter);
            tagsCustomeGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String t = (String) tagsCustomeAdapter.getItem(position);
                    // Picking a custom tag appends it, duplicates included, up to 6 tags.
                    if (tagsList.size() >= 6) {
                        Toast.makeText(AddDiaryActivity.this, "最多6个标签", Toast.LENGTH_SHORT).show();
                    } else {
                        tagsList.add(t);
                        tagsAdapter.notifyDataSetChanged();
                    }

                }
            });
        } else {
            tagsCustomeGridview.setVisibility(View.GONE);
            tv_tag_line.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard first and then lists every book. A tap sets this diary's book and closes
     * the dialog. A long press also stores the book as _default_new_book, which new diaries read
     * in onCreate, and leaves the dialog open.
     */
    void showChooseBookDialog() {
        // 先隐藏
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(et_content.getApplicationWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 显示
        final Dialog dialog_custome_add = new Dialog(this, R.style.theme_myDialog);
        dialog_custome_add.setContentView(R.layout.dialog_diary_choose_book);
        dialog_custome_add.setCanceledOnTouchOutside(true);
        dialog_custome_add.show();

        ListView lv = (ListView) dialog_custome_add.findViewById(R.id.lv);
        List<BookInfo> infos = DButil.getInstance(this).fetchAllBookEntiy();

        // 选择book的适配器
        final AddDiaryChooseBookListAdapter myAddDiaryChooseBookListAdapter = new AddDiaryChooseBookListAdapter(this, infos);
        lv.setAdapter(myAddDiaryChooseBookListAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookInfo info = (BookInfo) myAddDiaryChooseBookListAdapter.getItem(position);
                cur_book_id = info.getId();
                cur_book_name = info.getName();
                tv_book.setText(cur_book_name);
                dialog_custome_add.dismiss();
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                BookInfo info = (BookInfo) myAddDiaryChooseBookListAdapter.getItem(position);
                int book_id = info.getId();
                String book_name = info.getName();
                Editor editor = sf.edit();
                editor.putInt("_default_new_book", book_id);
                editor.commit();
                Toast.makeText(AddDiaryActivity.this, "已将<" + book_name + ">设为新建自动选中", Toast.LENGTH_LONG).show();

                cur_book_id = info.getId();
                cur_book_name = info.getName();
                tv_book.setText(cur_book_name);
                return true;
            }
        });

    }

    /**
     * Each control commits its preference and, where it affects this screen, applies it at once:
     * the input mode through changeInputMode, the word count visibility, and the undo buttons
     * through checkUndoRedo. The auto-show keyboard and auto-scroll options take effect the next
     * time this screen opens.
     */
    void showMoreDialog() {
        final Dialog more_dialog = new Dialog(this, R.style.theme_myDialog);
        more_dialog.setContentView(R.layout.dialog_add_diary_more);
        more_dialog.setCanceledOnTouchOutside(true);

        // 输入模式选择
        int input_mode = sf.getInt("_input_mode", 1);
        if (input_mode == 1) {
            ((RadioButton) more_dialog.findViewById(R.id.rb_mode_default)).setChecked(true);
        } else {
            ((RadioButton) more_dialog.findViewById(R.id.rb_mode_popup)).setChecked(true);
        }

        ((RadioGroup) more_dialog.findViewById(R.id.mode_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The popup radio button maps to mode 2, and any other choice to mode 1.
                int mode = 1;
                if (checkedId == R.id.rb_mode_popup) {
                    mode = 2;
                }
                Editor editor = sf.edit();
                editor.putInt("_input_mode", mode);
                editor.commit();
                changeInputMode(mode);
                Toast.makeText(AddDiaryActivity.this, "编辑模式 切换成功", Toast.LENGTH_LONG).show();
                more_dialog.dismiss();
            }
        });

        CheckBox cb = (CheckBox) more_dialog.findViewById(R.id.cb_show_words_count);
        cb.setChecked(sf.getBoolean("_show_words_count", false));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    tv_words_count.setVisibility(View.VISIBLE);
                } else {
                    tv_words_count.setVisibility(View.GONE);
                }
                Editor editor = sf.edit();
                editor.putBoolean("_show_words_count", b);
                editor.commit();
            }
        });

        // autoshow input
        CheckBox cb_auto = (CheckBox) more_dialog.findViewById(R.id.cb_autoshow_input);
        cb_auto.setChecked(sf.getBoolean("_autoshow_input", true));
        cb_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                Editor editor = sf.edit();
                editor.putBoolean("_autoshow_input", b);
                editor.commit();
            }
        });

        // 撤销重做
        CheckBox cb_redo = (CheckBox) more_dialog.findViewById(R.id.cb_show_redo_undo);
        cb_redo.setChecked(sf.getBoolean("_active_rendo_unod", false));
        cb_redo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                Editor editor = sf.edit();
                editor.putBoolean("_active_rendo_unod", b);
                editor.commit();
                checkUndoRedo();
            }
        });

        // auto scroll bottom
        CheckBox cb_scroll_bottom = (CheckBox) more_dialog.findViewById(R.id.cb_atuo_bottom);
        cb_scroll_bottom.setChecked(sf.getBoolean("_auto_scroll_bottom", false));
        cb_scroll_bottom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                Editor editor = sf.edit();
                editor.putBoolean("_auto_scroll_bottom", b);
                editor.commit();
            }
        });

        more_dialog.findViewById(R.id.btn_scroll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more_dialog.dismiss();
                AddDiaryActivity.this.showContentScrollDialog();
            }
        });

        more_dialog.show();
    }

    /**
     * Moves the cursor to a percentage of the content length chosen with the seek bar.
     * temp_scroll_y keeps the last percentage between openings. Example: 250 chars at 40% gives a
     * selection of 100; 0 and 100 jump to the start and the end.
     */
    void showContentScrollDialog() {
        final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
        dialog.setContentView(R.layout.dialog_edit_scroll_content);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                et_content.requestFocus();
                int count = et_content.getText().toString().length();
                if (temp_scroll_y == 0) {
                    et_content.setSelection(0);
                } else if (temp_scroll_y == 100) {
                    et_content.setSelection(count);
                } else {
                    // The cast truncates toward zero; for example 7 chars at 50% gives 3.5 and
                    // then 3.
                    float c = count * (temp_scroll_y / 100f);
                    et_content.setSelection((int) c);
                }
            }

        });

        final TextView tv = (TextView) dialog.findViewById(R.id.tv);
        tv.setText(temp_scroll_y + "%");
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        seekBar.setProgress(temp_scroll_y);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                temp_scroll_y = progress;
                tv.setText(temp_scroll_y + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        dialog.show();
    }

    /**
     * The last seek-bar percentage. It starts at 0 and lasts only as long as this activity.
     */
    int temp_scroll_y;

    /**
     * 切换编辑模式
     * 
     * @param mode
     */
    void changeInputMode(int mode) {
        if (mode == 1) {
            enableShowSoftInput(et_content);
            // 表情显示按钮
            btn_show_face.setVisibility(View.VISIBLE);
            // 位置改变
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn_text_type.getLayoutParams();
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.text_type_rightmargin_big);
            btn_text_type.setLayoutParams(lp);

            et_content.addTextChangedListener(mTextWatcher);
            // 添加表情
            mFaceController = new FaceController(this, findViewById(R.id.root_view));

            // 点击就隐藏表情按钮
            et_content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Acts only on finger up. Returning false lets the EditText still handle the
                    // touch for the cursor and focus.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mFaceController.hideFaceView();
                    }
                    return false;
                }
            });

            // 表情界面OK
            btn_show_input = (Button) findViewById(R.id.btn_show_input);
            btn_show_input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFaceController.triggerShow();
                }
            });

        } else {
            // 隐藏表情按钮
            mFaceController = null;
            // Taken off again, so switching back to mode 1 does not attach it twice.
            et_content.removeTextChangedListener(mTextWatcher);
            disableShowSoftInput(et_content);
            btn_show_face.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn_text_type.getLayoutParams();
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.text_type_rightmargin_small);
            btn_text_type.setLayoutParams(lp);

            et_content.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, final MotionEvent event) {
                    // A tap opens the popup editor but a drag does not: the finger may move at
                    // most 32 px vertically between down and up. Example: down at y 400 and up at
                    // 420 is a 20 px move and opens the editor; up at 450 is 50 px and does not.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        first_down_y = event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        float cur_y = event.getY();// 抬手时在控件的y坐标

                        // 判断移动距离 滑动时不进入编辑
                        if (Math.abs(cur_y - first_down_y) <= 32f) {
                            // Posted 100 ms later, after the EditText has handled the same up
                            // event, so the cursor read here reflects the tap.
                            et_content.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 获取光标所在位置
                                    int section = et_content.getSelectionStart();
                                    Intent intent = new Intent(AddDiaryActivity.this, EditContentActivity.class);
                                    intent.putExtra("section_index", section);
                                    intent.putExtra("text_size", text_size);
                                    intent.putExtra("content", et_content.getText().toString());
                                    startActivityForResult(intent, 201);
                                    overridePendingTransition(R.anim.editcontent_in, R.anim.translate_do_nothing);
                                }
                            }, 100);

                        }

                    }

                    return false;
                }
            });
        }

    }

    /**
     * Y position, in view pixels, of the last ACTION_DOWN on et_content in mode 2.
     */
    float first_down_y;

    /**
     * 检查 撤销和重做
     */
    void checkUndoRedo() {
        if (sf.getBoolean("_active_rendo_unod", false)) {
            btn_redo.setVisibility(View.VISIBLE);
            btn_undo.setVisibility(View.VISIBLE);
            mPerformEdit = new PerformEdit(et_content);
            mPerformEdit.setDefaultText(et_content.getText().toString());
        } else {
            btn_redo.setVisibility(View.GONE);
            btn_undo.setVisibility(View.GONE);
            mPerformEdit = null;
        }

    }

    /**
     * Works like the weather dialog: picks only change the preview, and dismissal copies it to
     * emotion_str. 无 maps back to the default label 心情. The custom button opens request 301.
     */
    void showEmotionDialog() {
        Dialog dialog_emotion = new Dialog(this, R.style.theme_myDialog);
        dialog_emotion.setContentView(R.layout.dialog_emotions);
        dialog_emotion.setCanceledOnTouchOutside(true);
        dialog_emotion.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                String str = temp_tv_emotion.getText().toString();
                if (str.equals("无")) {
                    emotion_str = "心情";
                } else {
                    emotion_str = str;
                }
                btn_emotion.setText(emotion_str);
            }
        });
        dialog_emotion.show();

        temp_tv_emotion = (TextView) dialog_emotion.findViewById(R.id.tv);
        temp_tv_emotion.setText(emotion_str);
        tv_emotion_line = (TextView) dialog_emotion.findViewById(R.id.tv_emotion_line);

        GridView gv = (GridView) dialog_emotion.findViewById(R.id.gv);
        ArrayList<String> dataList = new ArrayList<String>();
        // Nine built-in choices, with 无 first.
        dataList.add("无");
        dataList.add("开心");
        dataList.add("甜蜜");
        dataList.add("难忘");
        dataList.add("愉悦");
        dataList.add("平静");
        dataList.add("生气");
        dataList.add("郁闷");
        dataList.add("伤心");
        deafultEmotionsAdapter = new OneTextViewAdpater(this, dataList);
        gv.setAdapter(deafultEmotionsAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                temp_tv_emotion.setText((String) deafultEmotionsAdapter.getItem(position));
            }
        });

        dialog_emotion.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AddDiaryActivity.this, CustomeEmotionActivity.class), 301);
            }
        });

        gv_cus = (GridView) dialog_emotion.findViewById(R.id.gv_cus);

        loadCustomeEmotion();
    }

    // 根据其他自定义界面动态加载内容
    void loadCustomeEmotion() {
        ArrayList<String> customeEmotionList = new ArrayList<String>();
        try {
            String targetStr = DButil.getInstance(this).findSettingValue("_key_emotions");
            if (targetStr != null) {
                JSONObject jsonObject = new JSONObject(targetStr);
                JSONArray idsArray = jsonObject.getJSONArray("data");
                if (idsArray != null) {
                    int length = idsArray.length();
                    for (int i = 0; i < length; i++) {
                        String name = idsArray.getJSONObject(i).getString("name");
                        customeEmotionList.add(name);
                    }
                }
            }

        } catch (Exception e) {
        }
        if (customeEmotionList.size() > 0) {
            gv_cus.setVisibility(View.VISIBLE);
            tv_emotion_line.setVisibility(View.VISIBLE);
            customeEmotionsAdapter = new OneTextViewAdpater(this, customeEmotionList);// 适配文本
            gv_cus.setAdapter(customeEmotionsAdapter);
            gv_cus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    temp_tv_emotion.setText((String) customeEmotionsAdapter.getItem(position));
                }
            });
        } else {
            gv_cus.setVisibility(View.GONE);
            tv_emotion_line.setVisibility(View.GONE);
        }
    }

    /**
     * The picker opens at the current diary date. The chosen epoch milliseconds replace date and
     * the label, and are saved with the diary.
     */
    void showDateDialog() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        CommonHelper.showDateTimePicker(this, cal, new MyCallBack.MyCallBackLong() {
            @Override
            public void callBacklong(long time) {
                date = time;
                tv_date.setText(TextUnit.getTimeStrYYMMDDWeekhhmm(date));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*
         * 301 添加自定义心情回调 302 添加自定义标签回调 201 编辑信件 其余为图片
         */
        if (resultCode == RESULT_OK) {
            if (requestCode == 301) {
                loadCustomeEmotion();
            } else if (requestCode == 302) {
                loadCustomeTags();
            } else if (requestCode == 201) {
                // The popup editor returns the full text as content and the cursor as section. The
                // text is re-spanned for emoji, and the count is set here because the watcher is
                // off in mode 2.
                String content_value = data.getStringExtra("content");
                int emoji_size = getResources().getDimensionPixelSize(R.dimen.emoji_size_big);
                SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this, content_value,
                        emoji_size);
                et_content.setText(spannableString);
                tv_words_count.setText(content_value.length() + "字");
                et_content.setSelection(data.getIntExtra("section", 0));
            } else if (requestCode == MULTI_PICK_PHOTO) { // 相册多选图片
                // The picker may return without extras, and then nothing is added.
                if (data == null || data.getExtras() == null)
                    return;
                // Inside this branch the local list named photos hides the field; additions still
                // reach the field through addImageViewAfterPick.
                List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if (photos != null && !photos.isEmpty()) {
                    for (PhotoModel pm : photos) {
                        File f = new File(pm.getOriginalPath());
                        if (f.exists()) {
                            // Each pick is decoded within the screen size. Paths that no longer
                            // exist are skipped without notice; a file that cannot be decoded is
                            // skipped with the camera's notice.
                            Bitmap bitmap = BitmapUnit.getBitmapFromFile(f.getPath(), screen_width, screen_height);
                            if (bitmap == null) {
                                Toast.makeText(this, "图片太大了，请重新", Toast.LENGTH_LONG).show();
                            } else {
                                addImageViewAfterPick(bitmap);
                            }
                        }
                    }
                }
            } else {
                Bitmap target_bitmap = null;
                switch (requestCode) {
                    case CAMERA_WITH_DATA:
                        if (mCurrentPhotoFile == null || mCurrentPhotoFile.getPath() == null) {
                            Toast.makeText(this, "添加图片错误，请重试", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The photo is decoded within the screen size, and then the camera's file
                        // is deleted; the diary keeps the bitmap in memory until save.
                        target_bitmap = BitmapUnit.getBitmapFromFile(mCurrentPhotoFile.getPath(), screen_width, screen_height);
                        if (target_bitmap == null) {
                            Toast.makeText(this, "图片太大了，请重新", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            mCurrentPhotoFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        System.gc();
                        break;
                    default:
                        break;
                }
                addImageViewAfterPick(target_bitmap);
            }

        }
    }

    /**
     * New photos get a null name, which makes both save paths write them to disk. The add button
     * is removed and appended again after the new view, so it stays last while fewer than
     * TOTAL_PHOTO_COUNT children exist. Example: 7 photos plus the button is 8 children, and
     * adding one gives 9. Adding a ninth photo to 8 photos plus the button leaves 9 photos and no
     * button.
     */
    void addImageViewAfterPick(Bitmap target_bitmap) {
        MyPhoto myPhoto = new MyPhoto(target_bitmap, null);
        photos.add(myPhoto);

        ImageView imageView = new ImageView(this);
        imageView.setTag(myPhoto);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        int size = getResources().getDimensionPixelSize(R.dimen.add_diary_photo_size);
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.diary_photo_gap);
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setBackgroundResource(ThemeManager.DIARY_PIC_BG);
        imageView.setImageBitmap(target_bitmap);

        String sID = (System.currentTimeMillis() + "" + (int) (Math.random() * 10));
        imageView.setId(Integer.parseInt(sID.substring(5)));
        int bitmap_width = target_bitmap.getWidth();
        int bitmap_height = target_bitmap.getHeight();
        if (bitmap_width > bitmap_height) { // 宽图片
            lp.width = size;
            float ratio = ((float) bitmap_width) / bitmap_height;
            float height = (size / ratio);
            lp.height = (int) height;
        } else { // 高图片
            lp.height = size;
            float ratio = ((float) bitmap_width) / bitmap_height;
            float width = size * ratio;
            lp.width = (int) width;
        }
        imageView.setOnClickListener(new PhotoClick());
        ln_photos.removeView(btn_add_photo);
        ln_photos.addView(imageView);

        if (ln_photos.getChildCount() < TOTAL_PHOTO_COUNT)
            ln_photos.addView(btn_add_photo);
    }

    /**
     * The camera goes through doTakePhoto. The album opens PhotoSelectorActivity with a limit
     * passed in key_max.
     */
    void showPickPhotoDialog() {
        final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
        dialog.setContentView(R.layout.dialog_add_photo);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                doTakePhoto();
            }
        });

        dialog.findViewById(R.id.btn_photo_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                int maxImage;

                // For members the limit is 9 minus the children plus 1 for the add button. With 3
                // photos and the button, 9 - 4 + 1 = 6, which allows 9 photos in total.
                // Non-members and expired members may pick 1.
                if (CommonHelper.validateVIPForFeature(AddDiaryActivity.this) == 1) { // 会员
                    maxImage = 9 - ln_photos.getChildCount() + 1; // 加上+号
                } else {
                    maxImage = 1;
                }

                Intent intent = new Intent(AddDiaryActivity.this, PhotoSelectorActivity.class);
                intent.putExtra("key_max", maxImage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, MULTI_PICK_PHOTO);

            }
        });

        dialog.show();

    }

    void updateGallery() {
        String s1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        String s2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        MediaScannerConnection.scanFile(this, new String[] { s1, s2 }, null, null);
    }

    /**
     * Options dialog for one photo view: view it full screen, delete it after a confirmation, move
     * it left or right, or rotate it. The clicked view is captured as final, and its MyPhoto tag
     * identifies the photo.
     */
    class PhotoClick implements View.OnClickListener {
        @Override
        public void onClick(final View imageView) {
            final Dialog dialog = new Dialog(AddDiaryActivity.this, R.style.theme_myDialog);
            dialog.setContentView(R.layout.dialog_edit_diary_photo_operation);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            dialog.findViewById(R.id.btn_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog mDialog = new Dialog(AddDiaryActivity.this, R.style.theme_myDialog);
                    mDialog.setContentView(R.layout.activity_view_photo);
                    mDialog.setCanceledOnTouchOutside(true);

                    Window win = mDialog.getWindow();
                    win.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams lp = win.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    win.setAttributes(lp);

                    MyPhoto myPhoto = (MyPhoto) imageView.getTag();
                    // Photos without a name exist only in memory, and rotated ones (isChange) differ
                    // from their file, so their bitmap is shown directly. Other named photos are
                    // reloaded from disk at full size.
                    if (myPhoto.name == null || myPhoto.name.equals("") || myPhoto.isChange)
                        ((ImageView) mDialog.findViewById(R.id.img)).setImageBitmap(myPhoto.bitmap);
                    else {
                        ((ImageView) mDialog.findViewById(R.id.img)).setImageBitmap(getBitmap(myPhoto.name));
                    }

                    mDialog.show();
                }
            });

            // 删除照片
            dialog.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete removes the view and the list entry and recycles the bitmap. A stored
                    // file that was found is deleted from both folders right away, before the
                    // diary is saved. RESULT_OK is set, so the caller sees it even if this screen
                    // is left without saving.
                    CommonHelper.showMsgTwoDialogWithCallBack(AddDiaryActivity.this, "删除选中照片?(此操作无法撤销)", new MyCallBack.CallBack() {
                        @Override
                        public void callBack() {
                            ln_photos.removeView(imageView);
                            MyPhoto photo = (MyPhoto) imageView.getTag();
                            photos.remove(photo);
                            photo.bitmap.recycle();
                            if (photo.name != null && !photo.isMiss) {// 删除本地图片
                                try {
                                    String fileName = photo.name;
                                    File file = new File(MainActivity.FOLDER_PHOTO_PATH + "/" + fileName);
                                    file.delete();
                                    File tempFile = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH + "/" + fileName);
                                    tempFile.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // findViewById on the strip finds the button only while it is a child;
                            // when the strip held 9 photos the button was absent, so it is added
                            // back here.
                            if (ln_photos.findViewById(R.id.btn_add_photo) == null) {
                                ln_photos.addView(btn_add_photo);
                            }
                            setResult(RESULT_OK);
                            dialog.dismiss();
                        }
                    });

                }
            });

            // 前移
            dialog.findViewById(R.id.btn_move_pre).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    movePhoto(-1, imageView);
                }
            });
            // 后移
            dialog.findViewById(R.id.btn_move_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    movePhoto(1, imageView);
                }
            });
            // 旋转
            dialog.findViewById(R.id.btn_rotate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    showRotatPhotoDialog((ImageView) imageView);
                }
            });

        }
    }

    /**
     * 平移图片
     * 
     * @param type
     *            (-1:Move pre ;1: move next)
     * @param target
     */
    void movePhoto(int type, View target) {
        // photos has one entry per photo view, in strip order; the add button, when present,
        // comes after them (with 9 photos it is gone). So child index i and photos index i refer
        // to the same photo. The view itself is looked up, as photos added in the same
        // millisecond can share an id.
        int photoSize = photos.size();
        int targetIndex = ln_photos.indexOfChild(target);

        if (type == 1) { // 后移
            // The last photo sits at photoSize - 1. Example: with 3 photos it is at index 2.
            if (targetIndex == photoSize - 1) {
                Toast.makeText(AddDiaryActivity.this, "已在最后 无法移动", Toast.LENGTH_SHORT).show();
            } else {
                // The view and the list entry move together, so child i and photos i stay aligned.
                // The toast shows the new 1-based position; for example moving from index 1 to
                // index 2 shows 3.
                View v = ln_photos.getChildAt(targetIndex);
                ln_photos.removeViewAt(targetIndex);
                ln_photos.addView(v, targetIndex + 1);
                MyPhoto p = photos.get(targetIndex);
                photos.remove(targetIndex);
                photos.add(targetIndex + 1, p);
                Toast.makeText(AddDiaryActivity.this, "已移动至第" + (targetIndex + 2) + "张", Toast.LENGTH_SHORT).show();
            }
        } else { // 前移
            if (targetIndex == 0) {
                Toast.makeText(AddDiaryActivity.this, "已在最前 无法移动", Toast.LENGTH_SHORT).show();
            } else {
                // Moving back from index 2 to index 1 shows position 2, which is targetIndex
                // itself.
                View v = ln_photos.getChildAt(targetIndex);
                ln_photos.removeViewAt(targetIndex);
                ln_photos.addView(v, targetIndex - 1);
                MyPhoto p = photos.get(targetIndex);
                photos.remove(targetIndex);
                photos.add(targetIndex - 1, p);
                Toast.makeText(AddDiaryActivity.this, "已移动至第" + (targetIndex) + "张", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * The rotate dialog's view, and the working bitmap that each turn replaces.
     */
    ImageView rotate_imageView;
    Bitmap temp_rotate_bitmap;

    /**
     * Works on a separate bitmap: the stored file at full size when findPhotoFile returns a file,
     * otherwise a copy of the bitmap in memory. Turns change only that working bitmap. Save-back
     * swaps it into the MyPhoto, marks it isChange and resizes the strip view; closing any other
     * way leaves the photo as it was.
     */
    void showRotatPhotoDialog(final ImageView imageView) {
        final MyPhoto photo = (MyPhoto) imageView.getTag();
        File targetFile = CommonHelper.findPhotoFile(photo.name);
        if (targetFile != null) {
            try {
                FileInputStream fipt = new FileInputStream(targetFile);
                BitmapFactory.Options ops = new BitmapFactory.Options();
                temp_rotate_bitmap = BitmapFactory.decodeStream(fipt, null, ops);
                fipt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { // 没有本地文件时使用内存中的图片
            if (photo.bitmap == null)
                return;
            temp_rotate_bitmap = photo.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        final Dialog dialog = new Dialog(this, R.style.theme_myDialog);
        dialog.setContentView(R.layout.dialog_rotate_photo);
        dialog.show();

        Window win = dialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);

        rotate_imageView = (ImageView) dialog.findViewById(R.id.img_rotate);
        rotate_imageView.setImageBitmap(temp_rotate_bitmap);

        // 保存在内存中
        dialog.findViewById(R.id.btn_save_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    photo.bitmap.recycle();
                    photo.bitmap = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // isChange makes saveEditDiary write the new bitmap under a new name and delete
                // the old file. It also makes the viewer show this bitmap instead of the file.
                photo.isChange = true;
                photo.bitmap = temp_rotate_bitmap;
                // Uses the same sizing rule as getImage. A 90 degree turn swaps width and height;
                // for example 200x150 becomes 150x200.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                int size = getResources().getDimensionPixelSize(R.dimen.add_diary_photo_size);

                Bitmap bitmap = temp_rotate_bitmap;
                if (bitmap.getWidth() > bitmap.getHeight()) { // 宽图片
                    lp.width = size;
                    float ratio = ((float) bitmap.getWidth()) / bitmap.getHeight();
                    float height = (size / ratio);
                    lp.height = (int) height;
                } else { // 高图片
                    lp.height = size;
                    float ratio = ((float) bitmap.getWidth()) / bitmap.getHeight();
                    float width = size * ratio;
                    lp.width = (int) width;
                }
                imageView.setImageBitmap(bitmap);
            }
        });

        dialog.findViewById(R.id.btn_rotate_shun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // createBitmap with this matrix and filtering on returns a rotated copy, which
                // becomes the new working bitmap.
                matrix.postRotate(90);// 顺时针旋转90度
                temp_rotate_bitmap = Bitmap.createBitmap(temp_rotate_bitmap, 0, 0, temp_rotate_bitmap.getWidth(), temp_rotate_bitmap.getHeight(), matrix, true);
                rotate_imageView.setImageBitmap(temp_rotate_bitmap);
            }
        });

        dialog.findViewById(R.id.btn_rotate_ni).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                matrix.postRotate(-90);// 逆时针旋转90度
                temp_rotate_bitmap = Bitmap.createBitmap(temp_rotate_bitmap, 0, 0, temp_rotate_bitmap.getWidth(), temp_rotate_bitmap.getHeight(), matrix, true);
                rotate_imageView.setImageBitmap(temp_rotate_bitmap);
            }
        });
    }

    /**
     * The camera writes to a timestamped file in the cache folder through EXTRA_OUTPUT, and the
     * result comes back under CAMERA_WITH_DATA. If no camera app is found, a toast is shown.
     */
    protected void doTakePhoto() {
        try {
            // 启动相机拍照
            mCurrentPhotoFile = new File(MainActivity.FOLDER_CACHE_PATH, getPhotoFileName());
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到拍照应用", Toast.LENGTH_LONG).show();
        }
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The name has second resolution in the form IMG_yyyyMMdd_HHmmss.jpg; the quoted IMG is
        // literal text in the pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /** The millisecond of the last photo name given. */
    private static long last_photo_time;

    /**
     * Millisecond resolution, a millisecond of its own for each photo, so photos saved in one
     * millisecond keep their own files; this name is what gets stored in the diary's photo list.
     */
    private String getDiaryPhotoName() {
        // Example: two calls in the same millisecond t get t and t + 1, and if the clock goes back
        // the value still rises above the last one. The field is static, so the sequence carries
        // across instances of this screen.
        last_photo_time = Math.max(System.currentTimeMillis(), last_photo_time + 1);
        Date date = new Date(last_photo_time);
        // SSS adds the milliseconds, so each value from the line above gives a distinct name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss_SSS");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Moves the highlight from the button stored as ln_text_size's tag to the clicked button, and
     * applies the size parsed from the clicked button's string tag; for example a tag of 18 sets
     * 18. The size stays only in text_size until the diary is saved or it is set as the default.
     */
    class OnTextSizeClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 取消上一个的选中
            Button cur = (Button) ln_text_size.getTag();
            cur.setBackgroundResource(ThemeManager.BTN_DIARY_NOR);
            ln_text_size.setTag(v);

            int tag = Integer.parseInt((String) v.getTag());
            ((Button) v).setBackgroundResource(ThemeManager.BTN_DIARY_PRE);
            text_size = tag;
            et_content.setTextSize(text_size);
        }
    }

    /**
     * One photo in the strip: the bitmap that is shown and saved, and the stored file name, which
     * is null for photos not yet saved. isMiss is set when the file was absent and the miss
     * drawable is shown, and isChange after a rotation.
     */
    class MyPhoto {
        Bitmap bitmap;
        String name;
        boolean isMiss;
        boolean isChange = false; // 是否被做过修改，如旋转，没被修改过保存时就不用重新存储

        public MyPhoto(Bitmap bitmap, String name) {
            this.bitmap = bitmap;
            this.name = name;
        }

    }

    /**
     * 禁止Edittext弹出软件盘，光标依然正常显示。
     */
    public void disableShowSoftInput(EditText ed) {
        // On API 10 and below the input type becomes TYPE_NULL. On later versions
        // setShowSoftInputOnFocus is called by reflection, then the alternate name
        // setSoftInputShownOnFocus, and each failure is ignored, so whichever method exists takes
        // effect.
        if (Build.VERSION.SDK_INT <= 10) {
            ed.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method method;
            try {
                method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(ed, false);
            } catch (Exception e) {
            }
            try {
                method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(ed, false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 强制允许Edittext弹出软键盘
     */
    public void enableShowSoftInput(EditText ed) {
        // Does the same as disableShowSoftInput with true; on API 10 and below it sets
        // TYPE_CLASS_TEXT.
        if (Build.VERSION.SDK_INT <= 10) {
            ed.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            Class<EditText> cls = EditText.class;
            Method method;
            try {
                method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(ed, true);
            } catch (Exception e) {
            }
            try {
                method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(ed, true);
            } catch (Exception e) {
            }
        }
    }

}
