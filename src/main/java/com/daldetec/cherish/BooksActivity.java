/*
 * Hosts a ModuleBooks module in SELF mode as a full-screen activity, using the module's root view
 * as the content. RESULT_OK refreshes the module and is passed upward, and the back key goes to
 * the module first.
 */
package com.daldetec.cherish;

import android.content.Intent;
import android.os.Bundle;

public class BooksActivity extends MyParentActivity {

    ModuleBooks myModuleDiaryBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTheme(ThemeManager.getTheme(this));
        super.onCreate(savedInstanceState);

        MyActivityManager.getInstance().pushOneActivity(this);

        myModuleDiaryBook = new ModuleBooks(this, MyModule.MODE.SELF);
        setContentView(myModuleDiaryBook.rootView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) { // 添加信息后更新
            setResult(RESULT_OK);
            myModuleDiaryBook.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // A true result from onBackPress means the module handled back itself, so the activity
        // stays open.
        if (!myModuleDiaryBook.onBackPress()) {
            super.onBackPressed();
        }
    }
}
