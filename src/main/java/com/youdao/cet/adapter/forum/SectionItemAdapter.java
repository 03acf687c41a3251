/*
 * Lists section entries with a load-more spinner at the end. A null entry in the item list stands
 * for the loading row, and getItemViewType maps it to the spinner layout. notifyLoadMoreBegin and
 * notifyLoadMoreEnd add and remove that null and tell the RecyclerView about the change. The
 * constructor keeps the caller's list and modifies it in place, so both sides see the same
 * entries.
 */
package com.youdao.cet.adapter.forum;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.databinding.ViewLoadMoreBinding;
import com.youdao.cet.databinding.ViewSectionItemBinding;
import com.youdao.cet.model.forum.SectionItemInfo;
import com.youdao.ydinternet.VolleyManager;

import java.util.List;

public class SectionItemAdapter extends RecyclerView.Adapter<SectionItemAdapter.ViewHolder> {

  private List<SectionItemInfo> mItemInfos;
  private Context mContext;

  private static final int VIEW_TYPE_ITEM = 1;

  private static final int VIEW_TYPE_LOADING = 2;

  public SectionItemAdapter(List<SectionItemInfo> itemInfos) {

    mItemInfos = itemInfos;
  }

  @Override
  public SectionItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Saved for the click handler's navigation.
    mContext = parent.getContext();
    ViewHolder viewHolder = null;
    switch (viewType) {
      case VIEW_TYPE_ITEM:
        viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_section_item, parent,false));
        break;

      case VIEW_TYPE_LOADING:
        viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_load_more, parent,false));
        break;

      default:
        break;
    }
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(final SectionItemAdapter.ViewHolder holder, int position) {
    // The binding class tells the two layouts apart: item rows get data and a tap handler, while
    // the loading row only gets an indeterminate progress bar.
    if (holder.binding instanceof ViewSectionItemBinding) {
      final SectionItemInfo itemInfo = mItemInfos.get(position);
      ((ViewSectionItemBinding)holder.binding).setSection(itemInfo);
      ((ViewSectionItemBinding)holder.binding).nivCourseImage.setImageUrl(itemInfo.getImgUrl(),
          VolleyManager.getInstance().getImageLoader());

      ((ViewSectionItemBinding)holder.binding).rlSectionItem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only the "outLink" and "post" templates navigate; any other template makes the tap do
          // nothing, and a null template would throw.
          if (itemInfo.getTemplate().equals("outLink")) {
            IntentManager.startWebviewActivity(mContext, itemInfo.getTitle(),
                itemInfo.getClickUrl());
          } else if (itemInfo.getTemplate().equals("post")) {
            IntentManager.startCommunityActivity(mContext, itemInfo.getPostId());
          }
        }
      });
    } else if (holder.binding  instanceof ViewLoadMoreBinding) {
      ((ViewLoadMoreBinding)holder.binding).progressBar.setIndeterminate(true);
    }
  }

  @Override
  public int getItemCount() {
    return mItemInfos.size();
  }

  @Override
  public int getItemViewType(int position) {
    // A null entry is the loading placeholder; every other entry is a normal row.
    return mItemInfos.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
  }

  public void notifyLoadMoreBegin() {
    // Appends the placeholder as the last row and reports only that insert, so existing rows keep
    // their positions.
    mItemInfos.add(null);
    notifyItemInserted(mItemInfos.size() - 1);
  }

  public void notifyLoadMoreEnd() {
    // Expects a prior notifyLoadMoreBegin so that a null entry exists; the first null found is
    // removed and its position is reported.
    int index = mItemInfos.indexOf(null);
    mItemInfos.remove(index);
    notifyItemRemoved(index);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    
    private ViewDataBinding binding;

    public ViewHolder(View itemView) {
      super(itemView);
      binding = DataBindingUtil.bind(itemView);

    }
  }
}
