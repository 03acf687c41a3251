/*
 * Shows a horizontal strip of section tiles from a list of SectionInfo. Each tile shows a name and
 * an image loaded through the shared Volley image loader. A tap logs an analytics event and opens
 * a section screen with the section's name and tag. The list is stored by reference, and both the
 * count and the bindings read it directly.
 */
package com.youdao.cet.adapter.forum;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.databinding.ViewForumSectionItemBinding;
import com.youdao.cet.model.forum.SectionInfo;
import com.youdao.ydinternet.VolleyManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumSectionAdapter extends RecyclerView.Adapter<ForumSectionAdapter.ViewHolder> {

  private List<SectionInfo> mSectionInfos;
  private Context mContext;

  public ForumSectionAdapter(List<SectionInfo> sectionInfos) {

    mSectionInfos = sectionInfos;
  }

  @Override
  public ForumSectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Kept for the click handler and reset on each holder creation.
    mContext = parent.getContext();
    ViewHolder viewHolder = new ViewHolder(
        LayoutInflater.from(mContext).inflate(R.layout.view_forum_section_item, parent,false));
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(final ForumSectionAdapter.ViewHolder holder, final int position) {
    final SectionInfo sectionInfo = mSectionInfos.get(position);
    holder.binding.setSection(sectionInfo);
    holder.binding.ivSectionImage.setImageUrl(sectionInfo.getImgUrl(),
        VolleyManager.getInstance().getImageLoader());
    holder.binding.llSection.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Map<String,String> map=new HashMap<>();
        // The position captured here is the one at bind time, reported one-based.
        map.put("position", String.valueOf(position+1));
        map.put("name", sectionInfo.getName());
        MobclickAgent.onEvent(mContext,"CommunityColumnClick",map);
        // The title and tag go to the section screen in a bundle under fixed keys.
        Bundle bundle = new Bundle();
        bundle.putString("section_activity_title", sectionInfo.getName());
        bundle.putString("section_activity_tag", sectionInfo.getTag());
        IntentManager.startSectionActivity(mContext, bundle);
      }
    });
  }

  @Override
  public int getItemCount() {
    return mSectionInfos.size();
  }
  
  public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Bound from the single item layout, so the typed fields can be used without instanceof
     * checks.
     */
    private ViewForumSectionItemBinding binding;

    public ViewHolder(View itemView) {
      super(itemView);
      binding = DataBindingUtil.bind(itemView);


    }
  }
}
