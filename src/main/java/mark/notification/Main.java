/*
 * Lets the user type a title and message and post them as a single ongoing status-bar
 * notification, or clear it, with both fields kept in the "settings" preferences between launches.
 * onCreate fills the fields from those preferences, onClick dispatches the two buttons to showNote
 * or clearNote, and both of them close the activity afterwards. onPause saves whatever non-empty
 * text is left in the fields, and back must be pressed twice within two seconds to exit.
 */
package mark.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 主界面
 */
public class Main extends Activity{
    
    private EditText mTitleInput;
    private EditText mMsgInput;
    private NotificationManager mNotificationManager;
    private Context mContext;
    private SharedPreferences mPrefs;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long mExitTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mContext = this;
        mTitleInput = findViewById(R.id.et_title);
        mMsgInput = findViewById(R.id.et_msg);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mPrefs = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        mTitleInput.setText(mPrefs.getString("title", ""));
        mMsgInput.setText(mPrefs.getString("msg", ""));
    }
    
    private void showNote(String title,String msg)
    {
        // With both fields empty nothing is saved or posted and the activity stays open.
        if (title.length() > 0|| msg.length() > 0) {
            mPrefs.edit().putString("title", title).commit();
            mPrefs.edit().putString("msg", msg).commit();
            // Placeholders are chosen after saving, so the no-title and no-message strings are
            // never written to preferences.
            if (title.length() <= 0) {
                title = mContext.getResources().getString(R.string.no_title);
            }
            if (msg.length() <= 0) {
                msg = mContext.getResources().getString(R.string.no_msg);
            }
            // 设置Notification属性
            Notification notification = new Notification(R.drawable.ic_notice, title, System.currentTimeMillis());
            // Assigning rather than adding the flag leaves only the ongoing flag set, so the user
            // cannot swipe it away and only clearNote removes it.
            notification.flags = Notification.FLAG_ONGOING_EVENT; // make it unmovable
            
            // 设置窗口属性
            Intent notificationIntent = new Intent(mContext, Main.class);
            // CLEAR_TOP brings back an existing Main instead of stacking another copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, R.string.app_name,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(mContext, title, msg, contentIntent);
            
            // same id each time, so a new notification replaces the older one
            mNotificationManager.notify(1, notification);
            finish();
        }
    }
    
    private void clearNote()
    {
        // Cancels every notification this app has posted, not only id 1.
        mNotificationManager.cancelAll();
        mMsgInput.setText("");
        mTitleInput.setText("");
        mPrefs.edit().putString("title", "").commit();
        mPrefs.edit().putString("msg", "").commit();
        finish();
    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                showNote(mTitleInput.getText().toString(),mMsgInput.getText().toString());
                break;
            case R.id.btn_clear:
                clearNote();
                break;
            default:
        }
    }
    @Override
    protected void onPause() {
        // Empty fields are skipped so they do not overwrite stored text; after clearNote the
        // fields are empty and the cleared values stay.
        if (mTitleInput.getText().toString().length() != 0) {
            mPrefs.edit().putString("title", mTitleInput.getText().toString()).commit();
        }
        if (mMsgInput.getText().toString().length() != 0) {
            mPrefs.edit().putString("msg", mMsgInput.getText().toString()).commit();
        }
        super.onPause();
    }
    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms shows the toast, a second press at 11500 ms (1500 later)
        // finishes, but one at 12500 ms shows the toast again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, R.string.toast_exit, Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }  
    }
}
