/*
 * Lists four canned quick-reply texts, opens an editor for the one tapped, and pushes each edited
 * reply to the connected watch. The texts come from QuickFeedBackConfig and are redrawn in
 * onResume, because editing happens in MsgQuickFeedbackEditActivity, which is started with a
 * "position" extra of 1 to 4. A preference listener, registered in onCreate and removed in
 * onDestroy, watches the four "canned_response_pref_N" keys. When one of them changes while the
 * sync manager is connected, writeToWatch sends that single reply as a one-record request. The
 * listener stays registered while this screen is stopped, so saves made in the editor are still
 * forwarded.
 */
package com.landevia.sync.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solvodor.indroidsync.Config;
import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoType;
import cn.solvodor.indroidsync.phone.PhoneColumn;

import com.landevia.sync.R;
import com.landevia.sync.cfg.QuickFeedBackConfig;
import com.landevia.sync.util.LogUtil;

import java.util.ArrayList;
import java.util.EnumSet;

public class MsgQuickFeedbackSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four labels map in order to responses 1 to 4 and to panels 1 to 4, so the index must
     * match across initView, setText and onClick.
     */
    private TextView textFeed1 ;
    private TextView textFeed2 ;
    private TextView textFeed3 ;
    private TextView textFeed4 ;
    /**
     * Kept so the anonymous listener can read the current responses in writeToWatch.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_quick_feedback_setting);
        mContext = this;
        initView();
        // Registered once per creation and paired with the unregister in onDestroy, so preference
        // edits are observed for the whole lifetime of the activity.
        QuickFeedBackConfig.getPreference(this).registerOnSharedPreferenceChangeListener(changeListener);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Reloads all four texts on every return to the screen, which picks up the value just
        // saved by the edit screen.
        setText();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no callback reaches a destroyed activity.
        QuickFeedBackConfig.getPreference(this).unregisterOnSharedPreferenceChangeListener(changeListener);
        super.onDestroy();
    }

    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly; a listener
     * created inline could be garbage-collected and stop firing.
     */
    SharedPreferences.OnSharedPreferenceChangeListener changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // While disconnected, a change is not sent, and nothing here queues it for later.
            if(DefaultSyncManager.isConnect()){
                LogUtil.d("========"+key);
                // Any other key in the same preferences file falls through without a sync. For
                // example, key "canned_response_pref_2" sends slot 2.
                if("canned_response_pref_1".equals(key)){
                    writeToWatch(1);
                }else if("canned_response_pref_2".equals(key)){
                    writeToWatch(2);
                }else if("canned_response_pref_3".equals(key)){
                    writeToWatch(3);
                }else if("canned_response_pref_4".equals(key)){
                    writeToWatch(4);
                }
            }

        }
    };
    private void initView() {
        textFeed1 = (TextView)findViewById(R.id.text_feedback_1);
        textFeed2 = (TextView)findViewById(R.id.text_feedback_2);
        textFeed3 = (TextView)findViewById(R.id.text_feedback_3);
        textFeed4 = (TextView)findViewById(R.id.text_feedback_4);
        findViewById(R.id.panel_feedback_1).setOnClickListener(this);
        findViewById(R.id.panel_feedback_2).setOnClickListener(this);
        findViewById(R.id.panel_feedback_3).setOnClickListener(this);
        findViewById(R.id.panel_feedback_4).setOnClickListener(this);
    }
    private void setText(){
        textFeed1.setText(QuickFeedBackConfig.getResponse1(this));
        textFeed2.setText(QuickFeedBackConfig.getResponse2(this));
        textFeed3.setText(QuickFeedBackConfig.getResponse3(this));
        textFeed4.setText(QuickFeedBackConfig.getResponse4(this));
    }

    @Override
    public void onClick(View v) {
        // The editor reads "position" to know which slot to edit, from 1 for panel 1 to 4 for
        // panel 4.
        Intent intent = new Intent(MsgQuickFeedbackSettingActivity.this, MsgQuickFeedbackEditActivity.class);
        switch (v.getId()) {
            case R.id.panel_feedback_1:
                intent.putExtra("position", 1);
                break;
            case R.id.panel_feedback_2:
                intent.putExtra("position", 2);
                break;
            case R.id.panel_feedback_3:
                intent.putExtra("position", 3);
                break;
            case R.id.panel_feedback_4:
                intent.putExtra("position", 4);
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    /**
     * Sends one reply slot to the watch. flag selects the preference key and the getter, and
     * values outside 1 to 4 send nothing.
     */
    private void writeToWatch(int flag) {

        switch (flag) {
        case 1:
            // Each record carries all PhoneColumn columns as DATA. state marks it as a quick-reply
            // sync, name carries the preference key, and phoneNumber carries the reply text. For
            // flag 3 that is "canned_response_pref_3" with the text from getResponse3.
            Projo projo = new DefaultProjo(EnumSet.allOf(PhoneColumn.class), ProjoType.DATA);
            projo.put(PhoneColumn.state, QuickFeedBackConfig.SYNC_SMS_CODE);
            projo.put(PhoneColumn.name, "canned_response_pref_1");
            projo.put(PhoneColumn.phoneNumber, QuickFeedBackConfig.getResponse1(mContext));
            Config config1 = new Config("PHONE");
            ArrayList<Projo> datas1 = new ArrayList<Projo>(1);
            datas1.add(projo);
            // Sends a list holding exactly one record under a "PHONE" config, through the shared
            // sync manager.
            DefaultSyncManager.getDefault().request(config1, datas1);
            break;
        case 2:
            Projo projo1 = new DefaultProjo(EnumSet.allOf(PhoneColumn.class), ProjoType.DATA);
            projo1.put(PhoneColumn.state, QuickFeedBackConfig.SYNC_SMS_CODE);
            projo1.put(PhoneColumn.name, "canned_response_pref_2");
            projo1.put(PhoneColumn.phoneNumber, QuickFeedBackConfig.getResponse2(mContext));
            Config config2 = new Config("PHONE");
            ArrayList<Projo> datas2 = new ArrayList<Projo>(1);
            datas2.add(projo1);
            DefaultSyncManager.getDefault().request(config2, datas2);
            break;
        case 3:
            Projo projo2 = new DefaultProjo(EnumSet.allOf(PhoneColumn.class), ProjoType.DATA);
            projo2.put(PhoneColumn.state, QuickFeedBackConfig.SYNC_SMS_CODE);
            projo2.put(PhoneColumn.name, "canned_response_pref_3");
            projo2.put(PhoneColumn.phoneNumber, QuickFeedBackConfig.getResponse3(mContext));
            Config config3 = new Config("PHONE");
            ArrayList<Projo> datas3 = new ArrayList<Projo>(1);
            datas3.add(projo2);
            DefaultSyncManager.getDefault().request(config3, datas3);
            break;
        case 4:
            Projo projo3 = new DefaultProjo(EnumSet.allOf(PhoneColumn.class), ProjoType.DATA);
            projo3.put(PhoneColumn.state, QuickFeedBackConfig.SYNC_SMS_CODE);
            projo3.put(PhoneColumn.name, "canned_response_pref_4");
            projo3.put(PhoneColumn.phoneNumber, QuickFeedBackConfig.getResponse4(mContext));
            Config config4 = new Config("PHONE");
            ArrayList<Projo> datas4 = new ArrayList<Projo>(1);
            datas4.add(projo3);
            DefaultSyncManager.getDefault().request(config4, datas4);
            break;
        default:
            break;
        }
    }

}
