/*
 * Turns an alarm broadcast into a reminder screen: alarm_type chooses the event or memorial-day
 * reminder, and the record id in "_id" is forwarded to it. A missing or unknown type, which
 * defaults to -1, launches nothing.
 */
package com.daldetec.cherish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sql.MyDatabaseUtil;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("_id", -1);
        int type = intent.getIntExtra("alarm_type", -1);

        System.out.println(" id : " + id + " type : " + type);
        switch (type) {
            case MyDatabaseUtil.KEY_ALARM_TYPE_EVENT:
                Intent myIntent = new Intent(context, RemindEventActivity.class);
                // Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK,
                // since there is no calling activity task to join.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.putExtra("_id", id);
                context.startActivity(myIntent);
                break;
            case MyDatabaseUtil.KEY_ALARM_TYPE_MEMROIAL_DAY:
                Intent myIntent2 = new Intent(context, RemindMemorialDayActivity.class);
                myIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent2.putExtra("_id", id);
                context.startActivity(myIntent2);
                break;
        }
    }
}
