/*
 * Drives a RecyclerView home feed made of one header, the feed items and a trailing refresh
 * footer. Adapter positions are offset by one from the item list because position 0 is the header,
 * and once items exist the last position is the footer. The header view is given the NewMainInfo
 * and the owning fragment, and the first bound header is kept for getHeaderView. Item rows show
 * either a text card or a width-scaled image banner, and taps log an analytics event before
 * opening a community post or a web page.
 */
package com.youdao.cet.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.CetApplication;
import com.youdao.cet.R;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.databinding.ItemHeaderMainBinding;
import com.youdao.cet.databinding.ViewMainItemBinding;
import com.youdao.cet.fragment.MainFragment2;
import com.youdao.cet.model.MainInfoItem;
import com.youdao.cet.model.task.NewMainInfo;
import com.youdao.cet.view.MainHeaderView;
import com.youdao.device.YDDevice;
import com.youdao.ydimage.YDNetworkImageView;
import com.youdao.ydinternet.VolleyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainInfoRecycleAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflater;
    private List<MainInfoItem> mList;
    private Context mContext;
    /**
     * Replaced by setHeaderData; a new value reaches the header view only when the header is bound
     * again.
     */
    private NewMainInfo infoData;
    private MainFragment2 mFragment;
    /**
     * Null until the first header bind, so getHeaderView returns null before that.
     */
    private MainHeaderView mHeaderView;
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_HEADER = 3;
    private static final int VIEW_TYPE_FOOTER = 4;

    public MainInfoRecycleAdapter(Context context, List<MainInfoItem> data, NewMainInfo headerData, MainFragment2 fragment) {
        mContext = context;
        mList = data;
        mInflater = LayoutInflater.from(context);
        infoData = headerData;
        mFragment = fragment;
    }

    public void setHeaderData(NewMainInfo headerData) {
        infoData = headerData;
    }

    public MainHeaderView getHeaderView() {
        return mHeaderView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the RecyclerView's, which the banner width
        // lookup and click handlers then use.
        mContext = parent.getContext();
        // Header and footer get their own layouts; every other view type, banners included, uses
        // view_main_item and differs only in how it is bound.
        return viewType == VIEW_TYPE_HEADER ?
                new HeaderHolder(mInflater.inflate(R.layout.item_header_main, parent, false)) :
                viewType == VIEW_TYPE_FOOTER ?
                        new ItemHolder(mInflater.inflate(R.layout.view_refresh_footer, parent, false)) : new ItemHolder(mInflater.inflate(R.layout.view_main_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder != null)
            switch (holder.getItemViewType()){
                // The footer layout has nothing to bind.
                case VIEW_TYPE_FOOTER:
                    break;
                case VIEW_TYPE_HEADER:
                    HeaderHolder headerHolder = (HeaderHolder) holder;
                    headerHolder.mainBinding.mainHeaderView.setData(infoData);
                    headerHolder.mainBinding.mainHeaderView.setFragment(mFragment);
                    RecyclerView.LayoutParams linearParams = (RecyclerView.LayoutParams)headerHolder.mainBinding.mainHeaderView.getLayoutParams();
                    // The header's height in dp from getDpHeight is converted to pixels for the
                    // current screen density.
                    linearParams.height = YDDevice.dip2px(CetApplication.getInstance(),headerHolder.mainBinding.mainHeaderView.getDpHeight());
                    // Only the first header instance is kept, even if a later bind uses a
                    // different holder.
                    if(mHeaderView == null){
                        mHeaderView = headerHolder.mainBinding.mainHeaderView;
                    }
                    break;
                default:
                    // Items sit at adapter positions 1 to n, so position p reads list entry p-1;
                    // e.g. position 3 shows mList.get(2).
                    final ItemHolder itemHolder = (ItemHolder) holder;
                    // position 0 is the header
                    final MainInfoItem data = mList.get(itemHolder.getLayoutPosition()-1);
                    // Guards the casts below: only rows inflated from view_main_item carry a
                    // ViewMainItemBinding.
                    if(itemHolder.getBinding() instanceof ViewMainItemBinding){
                        YDNetworkImageView imageView = ((ViewMainItemBinding)itemHolder.getBinding()).itemImage;
                        // VIEW_TYPE_ITEM (0) gets the full text card; any other parseUIType value
                        // is a banner whose height is screen width times scale, e.g. 720 × 0.5 =
                        // 360 pixels.
                        if (holder.getItemViewType() == VIEW_TYPE_ITEM) {
                            ((ViewMainItemBinding)itemHolder.getBinding()).itemTitle.setText(data.getTitle());
                            ((ViewMainItemBinding)itemHolder.getBinding()).itemContent.setText(data.getContent());
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                            Date date = new Date(data.getCreateTime());
                            ((ViewMainItemBinding)itemHolder.getBinding()).itemDate.setText(sdf.format(date));
                            imageView.setImageUrl(data.getImgUrl(), VolleyManager.getInstance().getImageLoader());
                        } else {
                            imageView.setImageUrl(data.getImgUrl(), VolleyManager.getInstance().getImageLoader());
                            int screenWidth = YDDevice.getDefaultDisplayMetrics(mContext).widthPixels;
                            double scale = data.getScale();
                            int bannerHeight = (int) (screenWidth * scale);
                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            layoutParams.height = bannerHeight;
                            imageView.setLayoutParams(layoutParams);
                        }
                        ((ViewMainItemBinding)itemHolder.getBinding()).itemMain.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> map = new HashMap<>();
                                map.put("URL", data.getClickUrl());
                                // Reports the bound adapter position plus one; since position 0 is
                                // the header, the first feed item is reported as "2".
                                map.put("position", String.valueOf(position+1));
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
                    }

                    break;
            }
    }

    @Override
    public int getItemCount() {
        // An empty list yields only the header, with no footer; n items yield n + 2 positions,
        // e.g. 5 items give 7 positions with the footer at 6.
        return mList.size()==0? 1:mList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The header test runs first, so with an empty list the single position 0 is the header
        // and the footer branch is never reached.
        return position == 0 ? VIEW_TYPE_HEADER :  position + 1 == getItemCount() ? VIEW_TYPE_FOOTER : mList.get(position-1).parseUIType();
    }

    public class HeaderHolder extends RecyclerView.ViewHolder{
        private ItemHeaderMainBinding mainBinding;

        public HeaderHolder(View itemView) {
            super(itemView);
            // The cast relies on item_header_main generating an ItemHeaderMainBinding.
            mainBinding = (ItemHeaderMainBinding) DataBindingUtil.bind(itemView);
        }

        public ViewDataBinding getBinding() {
            return mainBinding;
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder{
        private ViewDataBinding binding;

        public ItemHolder(View itemView) {
            super(itemView);
            // The generic binding type lets the footer layout share this holder; onBindViewHolder
            // checks the concrete type before using it.
            binding = DataBindingUtil.bind(itemView);
        }

        public ViewDataBinding getBinding() {
            return binding;
        }
    }
}
