/*
 * Adapter that turns the settings items into rows, each with an icon, a title, an optional detail
 * line and an optional switch. The row layout is chosen from the language stored when the adapter
 * is built: the mirrored layout when its language part is fa, ar or iw, and the normal one
 * otherwise. getView inflates a row only when there is none to reuse, and it always rebinds the
 * row from its item.
 */
package com.talnoria.nightmode.filter.mvp.setting;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;

import com.talnoria.nightmode.filter.settings.Settings2;
import com.talnoria.nightmode.filter.settings.SettingsDelegate;
import com.talnoria.nightmode.filter.settings.item.PrefItem;
import com.talnoria.nightmode.filter.fish.tip.top.rich.R;

import java.util.ArrayList;

/**
 *
 * Settings list Adapter.
 */

public class SettingListAdapter extends BaseAdapter {
    private ArrayList<PrefItem> items;
    private Context context;
    private Settings2 prefs = SettingsDelegate.getInstance();
    /**
     * Read once in the constructor, so a later language change only reaches a newly built adapter.
     */
    String language;

    public SettingListAdapter(ArrayList<PrefItem> items, Context context) {
        this.items = items;
        this.context = context;
        language = prefs.getLanguageLocal();
    }



    private void bindItem(PrefItem item, View view, int position) {
        ImageView icon = (ImageView) view.findViewById(com.facebook.R.id.icon);
        SwitchCompat radio = (SwitchCompat) view.findViewById(R.id.item_radio);
        TextView title = (TextView) view.findViewById(R.id.item);
        TextView detail = (TextView) view.findViewById(R.id.item_detail);

        icon.setImageResource(item.getIndex());
        title.setText(context.getResources().getString(item.getId()));

        // A non-empty string value is shown as the detail. Without one, the language row shows the
        // default text and every other row hides its detail line.
        if (!StringUtils.isEmpty(item.getStringValue())) {
            detail.setVisibility(View.VISIBLE);
            detail.setText(item.getStringValue());
        } else {
            if ("pref_key_language_local".equals(item.getKey())) {
                detail.setText(R.string.default_text);
            } else {
                detail.setVisibility(View.GONE);
            }
        }

        // Non-boolean items hide the switch, but it is still set to the item's boolean value.
        radio.setVisibility(item.isBooleanType() ? View.VISIBLE : View.GONE);
        radio.setChecked(item.getBoolValue());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Example: a stored "ar,EG" splits so that lan[0] is "ar", which gets the
            // right-to-left layout. A stored "en", or no stored value at all, gets the normal
            // layout.
            if (StringUtils.isEmpty(language)) {
                view = LayoutInflater.from(context).inflate(R.layout.setting_list_item_subtitle, null);
            } else {
                // Right-to-left languages use the mirrored layout
                String[] lan = language.split(",");
                if (StringUtils.equals(lan[0], "fa") || StringUtils.equals(lan[0], "ar") || StringUtils.equals(lan[0], "iw")) {
                    view = LayoutInflater.from(context).inflate(R.layout.setting_list_item_subtitle_rtl, null);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.setting_list_item_subtitle, null);
                }
            }
        }
        bindItem(items.get(position), view, position);
        return view;
    }

}
