/*
 * Lists morning practice entries with image, title, subtitle, date and a VIP mark for entries that
 * need a purchase check. A tap opens the practice directly when no check is needed. Otherwise it
 * requires login, then opens the practice if the course is bought, or offers a purchase dialog
 * that launches a web page for a result. Every tap also sends an analytics event carrying the
 * entry's content URL.
 */
package com.youdao.cet.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.morningPractice.MorningPracticeActivity;
import com.youdao.cet.annotation.Injector;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.model.morningPractice.MorningPracticeInfoItem;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydimage.YDNetworkImageView;
import com.youdao.ydinternet.VolleyManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MorningPracticeInfoAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MorningPracticeInfoItem> mList;
    private Context mContext;

    public MorningPracticeInfoAdapter(Context mContext, ArrayList<MorningPracticeInfoItem> mList) {
        this.mContext = mContext;
        this.mList = mList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Recycled rows keep the holder in their tag, so inflation and injection happen once
            // per row view.
            convertView = mInflater.inflate(R.layout.adapter_morning_practice_item, null);
            Injector.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MorningPracticeInfoItem data = mList.get(position);
        viewHolder.imageView.setImageUrl(data.getImgUrl(), VolleyManager.getInstance().getImageLoader());
        viewHolder.tvTitle.setText(data.getTitle());
        viewHolder.tvContent.setText(data.getSubTitle());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date(data.getCreateTime());
        viewHolder.tvDate.setText(sdf.format(date));
        // 判断是否需要付费
        if (data.isCouseNeedCheck() == true) {
            viewHolder.tvVip.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the mark
            // shows.
            viewHolder.tvVip.setVisibility(View.INVISIBLE);
        }
        // Created on each bind and shared by all taps on this row; each tap overwrites its single
        // "URL" key.
        final Map<String, String> params = new Hashtable<String, String>();
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: free entry, then login, then purchase. The login dialog
                // call casts the context, so paid entries need the adapter hosted by a
                // MorningPracticeActivity.
                if (!data.isCouseNeedCheck() == true) {
                    IntentManager.startMorningPracticeDetailActivity(mContext, data);
                } else if (!YDLoginManager.getInstance(mContext).isLogin()) {
                    ((MorningPracticeActivity) mContext).showLoginDialog();
                } else {
                    if (data.isCouseBought()) {
                        IntentManager.startMorningPracticeDetailActivity(mContext, data);
                    } else {
                        showCourseBuyDialog(data.getId(), data.getCouseId());
                    }
                }
                // A null content URL is logged as an empty string, so the event always carries the
                // key.
                if(data.getCntUrl() != null){
                    params.put("URL", data.getCntUrl());
                } else {
                    params.put("URL", "");
                }
                // Sent after navigation starts, on every tap whichever branch ran.
                MobclickAgent.onEvent(mContext, "A2FlowClick", params);
            }
        });

        return convertView;
    }

    /**
     * The dialog tells the user the content is not bought and asks whether to buy it; the positive
     * button leads to the purchase page, and the negative one only closes the dialog.
     */
    private void showCourseBuyDialog(final String practiceId, final String couseId) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("您未购买").setMessage("此内容需要购买方可观看,是否购买?").setPositiveButton("去看看", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // only the first of several comma-separated course ids is used
                String id = couseId;
                // For example "101,102" becomes "101"; a value without a comma passes through
                // unchanged.
                if (id.contains(",")) {
                    int endIndex = id.indexOf(",");
                    id = id.substring(0, endIndex);
                }
                IntentManager.startWebviewActivityForResult(mContext, practiceId, id);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    static class ViewHolder {
        @ViewId(R.id.item_image)
        YDNetworkImageView imageView;
        @ViewId(R.id.item_title)
        TextView tvTitle;
        @ViewId(R.id.item_content)
        TextView tvContent;
        @ViewId(R.id.item_date)
        TextView tvDate;
        @ViewId(R.id.tv_vip)
        TextView tvVip;
    }
}
