/*
 * Feeds home-feed items into a ListView with two row kinds: a text card with image, title, summary
 * and date, and a full-width image banner whose height follows the item's scale. Each item's
 * parseUIType picks the row kind, and the global Consts.uiType setting picks the text card layout.
 * Tapping any row records an analytics event with the item's link and 1-based position. It then
 * opens a community post or a web page according to the item's action type.
 */
package com.youdao.cet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.annotation.Injector;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.Consts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.model.MainInfoItem;
import com.youdao.device.YDDevice;
import com.youdao.ydimage.YDNetworkImageView;
import com.youdao.ydinternet.VolleyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainInfoAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MainInfoItem> mList;
    private Context mContext;

    public MainInfoAdapter(Context mContext, List<MainInfoItem> mList) {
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
    public int getViewTypeCount() {
        // ListView needs getItemViewType to return 0 or 1 here, so parseUIType must stay in that
        // range; getView treats 0 as the text card and any other value as the banner.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).parseUIType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int curType = getItemViewType(position);
        ViewHolder viewHolder;
        // ListView only hands back a recycled row of the same view type, so a reused row already
        // has the matching layout and holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (curType == 0) {
                convertView = mInflater.inflate(getInfoItemLayoutId(), parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.adapter_main_image_item, parent, false);
            }
            // Done only for freshly inflated rows; the holder is then kept in the tag for reuse.
            Injector.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MainInfoItem data = mList.get(position);
        if (curType == 0) {
            viewHolder.imageView.setImageUrl(data.getImgUrl(), VolleyManager.getInstance().getImageLoader());
            viewHolder.tvTitle.setText(data.getTitle());
            viewHolder.tvContent.setText(data.getContent());
            // createTime is read as milliseconds since the epoch and shown as year.month.day in
            // the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            Date date = new Date(data.getCreateTime());
            viewHolder.tvDate.setText(sdf.format(date));
        } else {
            viewHolder.imageView.setImageUrl(data.getImgUrl(), VolleyManager.getInstance().getImageLoader());
            int screenWidth = YDDevice.getDefaultDisplayMetrics(mContext).widthPixels;
            double scale = data.getScale();
            // Keeps the banner's aspect ratio across screen widths: a 1080-pixel-wide screen with
            // scale 0.4 gives a height of 432 pixels, with any fraction truncated.
            int bannerHeight = (int) (screenWidth * scale);
            ViewGroup.LayoutParams layoutParams = viewHolder.imageView.getLayoutParams();
            layoutParams.height = bannerHeight;
            viewHolder.imageView.setLayoutParams(layoutParams);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> map = new HashMap<>();
                map.put("URL", data.getClickUrl());
                // position is zero-based, so the first row is reported as "1".
                map.put("position", String.valueOf(position + 1));
                MobclickAgent.onEvent(mContext, "HomeStreamClick", map);

                // 0: community post, 1: web page
                switch (data.parseActionType()) {
                    case 0:
                        IntentManager.startCommunityActivity(mContext, data.getPostId());
                        break;
                    case 1:
                        IntentManager.startWebviewActivity(mContext, data.getTitle(), data.getClickUrl());
                        break;
                    default:
                        break;
                }
            }
        });
        return convertView;
    }

    private int getInfoItemLayoutId() {
        int layoutId;
        // Consts.uiType is shared global state; only UI_23 selects the alternate card layout, and
        // every other value falls back to the default one.
        switch (Consts.uiType) {
            case UI_23:
                layoutId = R.layout.adapter_main_info_item_23;
                break;
            default:
                layoutId = R.layout.adapter_main_info_item;
                break;
        }
        return layoutId;
    }

    static class ViewHolder {
        /**
         * Banner rows touch only imageView; the text fields are filled only for type-0 cards.
         */
        @ViewId(R.id.item_image)
        YDNetworkImageView imageView;
        @ViewId(R.id.item_title)
        TextView tvTitle;
        @ViewId(R.id.item_content)
        TextView tvContent;
        @ViewId(R.id.item_date)
        TextView tvDate;
    }
}
