/*
 * Full-screen text editor for a piece of content passed in through the Intent. It returns the
 * edited text and cursor position as the result. Options in the "sf_diary" preferences switch
 * undo/redo buttons and a character counter on or off. Every text change is also written to the
 * "_draft" preference. An emoji panel, driven by FaceController, is toggled by two buttons and
 * hidden when the text is touched or back is pressed. Leaving through the check button or back
 * hides the keyboard and returns the result.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emoji.FaceController;
import com.emoji.FaceConversionUtil;
import com.ui.PerformEdit;

public class EditContentActivity extends MyParentActivity{
	EditText et_content;
	TextView tv_words_count;
	
	TextView tv_undo,tv_redo;
	RelativeLayout rel_check,rel_face;
	LinearLayout ln_bg;
	Button btn_show_input;
	/**
	 * Preferences shared with other screens: "_active_rendo_unod", "_show_words_count" and
	 * "_draft" are read or written here.
	 */
	SharedPreferences sf;
	
	FaceController mFaceController;
	/**
	 * Null when undo/redo is disabled, which is why the undo and redo handlers check it before
	 * use.
	 */
	PerformEdit mPerformEdit;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_editcontent);
        
        sf=getSharedPreferences("sf_diary", Activity.MODE_PRIVATE);
        ln_bg=(LinearLayout)findViewById(R.id.ln_bg);
        rel_check=(RelativeLayout)findViewById(R.id.rel_check);
        rel_check.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				handlerFinish();
			}
		});
        
        tv_undo=(TextView)findViewById(R.id.tv_undo);
        tv_redo=(TextView)findViewById(R.id.tv_redo);
        tv_undo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(mPerformEdit!=null){
					mPerformEdit.undo();
				}
			}
		});
        
        tv_redo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(mPerformEdit!=null){
					mPerformEdit.redo();
				}
			}
		});
        
        if(sf.getBoolean("_active_rendo_unod", false)){
        	tv_undo.setVisibility(View.VISIBLE);
        	tv_redo.setVisibility(View.VISIBLE);
        }
        else{
        	tv_undo.setVisibility(View.GONE);
        	tv_redo.setVisibility(View.GONE);
        }
        
        
        rel_face=(RelativeLayout)findViewById(R.id.rel_face);
        rel_face.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// mFaceController is created further down in onCreate. These click handlers run
				// only after onCreate finishes, so it is already set by then.
				mFaceController.triggerShow();
			}
		});
        btn_show_input=(Button)findViewById(R.id.btn_show_input);
        btn_show_input.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				mFaceController.triggerShow();
			}
		});
        tv_words_count=(TextView)findViewById(R.id.tv_words_count);
        if(!sf.getBoolean("_show_words_count", false)){
        	tv_words_count.setVisibility(View.GONE);
        }
        et_content=(EditText)findViewById(R.id.et_content);
        // The watcher is attached before the initial setText below, so loading the content also
        // fires afterTextChanged. That sets the counter and overwrites "_draft" with the loaded
        // text.
        et_content.addTextChangedListener(mTextWatcher);
        et_content.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction()==MotionEvent.ACTION_UP){
					mFaceController.hideFaceView();
				}
				// Returning false lets the EditText still handle the touch, so cursor placement
				// and the keyboard work as usual.
				return false;
			}
		});
        
        // The caller must supply extras. A missing extras bundle would throw here. Emoji codes in
        // the text are turned into image spans sized by emoji_size_big.
        String content_str=getIntent().getExtras().getString("content");
        if(content_str!=null && !content_str.equals("")){
        	int emoji_size=getResources().getDimensionPixelSize(R.dimen.emoji_size_big);
        	SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this,content_str, emoji_size);
        	et_content.setText(spannableString);
        }
        
        int text_size=getIntent().getExtras().getInt("text_size", -1);
        if(text_size>0){
        	et_content.setTextSize(text_size);
        }
        
        int section_index=getIntent().getExtras().getInt("section_index", -1);
        // Position 0 is skipped because it is already the default cursor position. Values past the
        // end of the loaded text are ignored.
        if(section_index>0 && section_index<=et_content.getText().length()){
        	 try
			{
        		et_content.setSelection(section_index);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
        }
        
        mFaceController=new FaceController(EditContentActivity.this, findViewById(R.id.root_view));
        
        if(ThemeManager.getTheme(this)==R.style.theme_night){
    		ln_bg.setBackgroundResource(R.drawable.dialog_bg_night);
    		et_content.setTextColor(getResources().getColor(R.color.text_color_base_night));
        }
        
        // Runs after the content is loaded, so the undo history starts from the loaded text and
        // not from an empty field.
        checkUndoRedo();
    }
    
    /**
     * Repeats the visibility choice made in onCreate and, when enabled, builds a new PerformEdit.
     * Any existing undo history is thrown away.
     */
    void checkUndoRedo(){
    	if(sf.getBoolean("_active_rendo_unod", false)){
			tv_redo.setVisibility(View.VISIBLE);
			tv_undo.setVisibility(View.VISIBLE);
			
			mPerformEdit=new PerformEdit(et_content);
			mPerformEdit.setDefaultText(et_content.getText().toString());
		}
		else{
			tv_redo.setVisibility(View.GONE);
			tv_undo.setVisibility(View.GONE);
			
			mPerformEdit=null;
		}
    }
    
    @Override
    public void onBackPressed()
    {//先检查表情面板是否隐藏
		// A true result from hideFaceView uses up the back press by closing the panel. Only when
		// it returns false does the editor close.
		if(!mFaceController.hideFaceView()){
			handlerFinish();
		}
    }
    
    private void handlerFinish(){
    	InputMethodManager imm = (InputMethodManager) getApplicationContext()
    			   .getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(et_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        
        Intent intent = new Intent();
        intent.putExtra("content", et_content.getText().toString());
        // Returned as "section". The caller can pass it back as "section_index" to restore the
        // cursor.
        intent.putExtra("section", et_content.getSelectionStart());
        setResult(Activity.RESULT_OK, intent);
        // Called before finish to replace the default exit animation.
        overridePendingTransition(R.anim.translate_do_nothing, R.anim.editcontent_out);
        finish();
    }
    
    TextWatcher mTextWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			// commit() writes synchronously on every keystroke, so the draft survives even if the
			// activity is killed.
			SharedPreferences.Editor editor=sf.edit();
			editor.putString("_draft", s.toString());
			editor.commit();
			
			// The count is the string length followed by the character unit, and it is updated
			// even when the counter view is hidden.
			tv_words_count.setText(s.toString().length()+"字");
		}
	};
}
