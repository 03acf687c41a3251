package com.youdao.sharesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.sharesdk.listener.OnSharePlatformListener;
import com.youdao.ydaccountshare.R;

/**
 * The "share to" sheet at the bottom of the screen: one cell per platform (in the order of
 * OnSharePlatformListener's codes) and a cancel button.
 */
public class ShareAlert {
    private static final int[] ICONS = {R.drawable.sns_yixin_icon, R.drawable.sns_yixin_timeline_icon,
            R.drawable.sns_weixin_icon, R.drawable.sns_weixin_timeline_icon, R.drawable.sns_sina_icon,
            R.drawable.sns_qqfriends_icon, R.drawable.sns_qzone_icon, R.drawable.sns_others_icon};
    private static ShareAlert sInstance;

    public static synchronized ShareAlert getInstance() {
        if (sInstance == null) {
            sInstance = new ShareAlert();
        }
        return sInstance;
    }

    public void showAlert(Context context, final OnSharePlatformListener listener) {
        final Dialog dialog = new Dialog(context, R.style.MMTheme_DataSheet);
        View content = LayoutInflater.from(context).inflate(R.layout.alert_dialog_menu_layout, null);
        final String[] names = context.getResources().getStringArray(R.array.share_platforms);
        GridView grid = (GridView) content.findViewById(R.id.grid_content);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return names.length;
            }

            @Override
            public Object getItem(int position) {
                return names[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_alert_item, parent, false);
                ((ImageView) item.findViewById(R.id.im_icon)).setImageResource(ICONS[position]);
                ((TextView) item.findViewById(R.id.tv_name)).setText(names[position]);
                return item;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSharePlatformClick(position);
                }
            }
        });
        content.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(content);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
