/*
 * Settings screen with a list of preference rows, where the notification row's switch turns the
 * persistent notification on or off. initViews runs first and builds the items, the list adapter
 * and the index of the stored language. initData then looks up the views and wires the toolbar and
 * the list click handler. That handler also sends positions 1 and 2 to a support request screen
 * and to a language dialog. Picking a language stores its code, closes this screen and starts
 * MainActivity with a language-change action.
 */
package com.talnoria.nightmode.filter.mvp.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;

import com.talnoria.nightmode.filter.base.BaseActivity;
import com.talnoria.nightmode.filter.settings.language.LanguageList;
import com.talnoria.nightmode.filter.settings.item.PrefItem;
import com.talnoria.nightmode.filter.fish.tip.top.rich.R;
import com.talnoria.nightmode.filter.mvp.main.MainActivity;
import com.talnoria.nightmode.filter.service.FilterService;
import com.zendesk.sdk.requests.RequestActivity;

import java.util.ArrayList;

/**
 * Settings
 */

public class SettingActivity extends BaseActivity {
    Toolbar toolbar;
    TextView versionText;
    ListView settingList;
    private SettingListAdapter listAdapter;

    private ArrayList<PrefItem> items;
    String currentLanguage;

    /**
     * Index into LanguageList.languageCodes of the stored language. It stays -1 when nothing
     * matches, and then no row is checked in the language dialog.
     */
    private int selectedIndex = -1;

    /**
     * The PrefItem arguments are the icon, the title text, whether the row shows a switch, and the
     * preference key, which the adapter reads back to bind each row.
     */
    private void initSettingItems() {
        items = new ArrayList<>();
        PrefItem notification = new PrefItem(R.drawable.ic_setting_notification, R.string.always_show_notif, true, "pref_key_show_notification");
        PrefItem feedback = new PrefItem(R.drawable.ic_setting_feedback, R.string.feedback, false, null);
        PrefItem languageLocal = new PrefItem(R.drawable.ic_setting_language, R.string.language_txt, false, "pref_key_language_local");

        // Only the notification item is shown in the list
        items.add(notification);
    }

    private void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ListAdapter adapter = new LanguageAdapter(this);
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is a row index into the dialog's adapter, so languageNames and
                // languageCodes must list the languages in the same order.
                getPrefs().setLanguageLocal(LanguageList.languageCodes[which]);
                dialog.dismiss();
                // BaseActivity applies the locale only in onCreate, so the new language shows only
                // in newly created activities. That is why this screen finishes and MainActivity
                // is started fresh.
                finish();
                /*Intent used for finish and restart*/
                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                intent.setAction("action_language_change");
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initSettingItems();
        // The adapter reads the stored language once, in its constructor, to choose its row
        // layout.
        listAdapter = new SettingListAdapter(items, this);
        currentLanguage = getPrefs().getLanguageLocal();
        // Example: a stored value equal to languageCodes[3] sets selectedIndex to 3 and stops the
        // scan.
        for(int i=0;i<LanguageList.languageCodes.length;i++){
            if(StringUtils.equals(LanguageList.languageCodes[i],currentLanguage)){
                selectedIndex=i;
                break;
            }
        }
    }



    @Override
    protected void initData() {
        super.initData();
        // Views are looked up here rather than in initViews. Because initViews has already run,
        // listAdapter exists when it is attached to the list below.
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setup);
        versionText = (TextView) this.findViewById(R.id.version);
        settingList = (ListView) this.findViewById(R.id.setting_list);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }


        });
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        settingList.setAdapter(listAdapter);
        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                PrefItem item = items.get(position);
                // The branches go by row position, so they depend on the order in which
                // initSettingItems adds items.
                if (position == 0) {
                    // The in-memory item and the stored preference are flipped together, and
                    // notifyDataSetChanged redraws the switch.
                    boolean checkStatus = item.getBoolValue();
                    item.setBoolValue(!checkStatus);
                    getPrefs().setValue(item.getKey(), !checkStatus);
                    listAdapter.notifyDataSetChanged();
                    // checkStatus holds the old value, so true means the notification was on and
                    // is now being hidden.
                    if (checkStatus) {
                        startService(FilterService.createHideNotificationIntent(SettingActivity.this));
                    } else {
                        startService(FilterService.createShowNotificationIntent(SettingActivity.this));
                    }
                } else if (position == 1) {
                    RequestActivity.startActivity(SettingActivity.this, null);
                } else if (position == 2) {
                    showLanguageDialog();
                }
            }
        });
    }


    /**
     * Rows for the language dialog, one per entry in languageNames, with a ring marking the row at
     * selectedIndex.
     */
    private class LanguageAdapter extends BaseAdapter {


        private Context context;

        public LanguageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return LanguageList.languageNames.length;
        }

        @Override
        public Object getItem(int position) {
            return LanguageList.languageNames;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View postView = convertView;
            // A recycled row is fully rebound, and both the ring and the gravity are set either
            // way, so no state from a previous row carries over.
            if (postView == null) {
                postView = View.inflate(context, R.layout.item_language_choise, null);
            }
            View viewRing = postView.findViewById(R.id.view_ring);
            TextView tv = (TextView) postView.findViewById(R.id.rb_language);
            tv.setText(LanguageList.languageNames[position]);
            if(position==selectedIndex){
                viewRing.setBackgroundResource(R.drawable.ic_ring_checked);
            }else{
                viewRing.setBackgroundResource(R.drawable.ic_ring);
            }
            // Right-to-left languages are aligned to the right
            if(LanguageList.languageCodes[position].equals("ar")
                    ||LanguageList.languageCodes[position].equals("fa")
                    ||LanguageList.languageCodes[position].equals("iw")){
                tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
            }else{
                tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            }
            return postView;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.system_setting;
    }
}
