/*
 * Base activity that calls LockActivity.checkLock on every resume, after the platform's own
 * onResume.
 */
package com.daldetec.cherish;

import android.app.Activity;

public class MyParentActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        LockActivity.checkLock(this);
    }
}
