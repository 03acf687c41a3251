/*
 * Lays out a forum home page as one flat RecyclerView list built from a ForumInfo: an optional
 * banner, a titled block of channels, an optional horizontal row of sections, and a titled block
 * of teachers. Each block appears only when its list is non-empty. getItemCount, getItemViewType
 * and the index arithmetic in onBindViewHolder all follow that same order, so adding or reordering
 * a block means changing all three together. Channel, section and teacher taps log an analytics
 * event and then open a screen through IntentManager.
 */
package com.youdao.cet.adapter.forum;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.databinding.ViewForumBannerBinding;
import com.youdao.cet.databinding.ViewForumChannelItemBinding;
import com.youdao.cet.databinding.ViewForumSectionBinding;
import com.youdao.cet.databinding.ViewForumTeacherItemBinding;
import com.youdao.cet.databinding.ViewForumTitleItemBinding;
import com.youdao.cet.model.forum.ChannelInfo;
import com.youdao.cet.model.forum.ForumInfo;
import com.youdao.cet.model.forum.TeacherInfo;
import com.youdao.ydinternet.VolleyManager;

import java.util.HashMap;
import java.util.Map;

public class ForumAdapter extends RecyclerView.Adapter<ForumAdapter.ViewHolder> {

  private ForumInfo mForumInfo;
  /**
   * Captured from the parent in onCreateViewHolder and used later by click listeners and the
   * nested section adapter, so it is only set once the first holder has been created.
   */
  private Context mContext;

  /**
   * Both title rows share VIEW_TYPE_TITLE; which heading they show is decided at bind time from
   * the position.
   */
  private static final int VIEW_TYPE_TITLE = 1;
  private static final int VIEW_TYPE_BANNER = 2;
  private static final int VIEW_TYPE_CHANNEL = 3;
  private static final int VIEW_TYPE_SECTION = 4;
  private static final int VIEW_TYPE_TEACHER = 5;

  public ForumAdapter(ForumInfo forumInfo) {
    mForumInfo = forumInfo;
  }

  @Override
  public ForumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    mContext = parent.getContext();
    // An unknown view type leaves the holder null.
    ViewHolder viewHolder = null;
    switch (viewType) {
      case VIEW_TYPE_TITLE:
        viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_forum_title_item, parent,false));
        break;

      case VIEW_TYPE_BANNER:
        viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_forum_banner, parent,false));
        break;

      case VIEW_TYPE_CHANNEL:
        viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_forum_channel_item, parent,false));
        break;

      case VIEW_TYPE_SECTION:
        viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_forum_section, parent,false));
        break;

      case VIEW_TYPE_TEACHER:
        viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_forum_teacher_item, parent,false));
        break;
    }
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
    if (holder == null) {
      return;
    }
    switch (holder.getItemViewType()) {
      case VIEW_TYPE_BANNER:
        // The binding class depends on the inflated layout, so each branch checks it before
        // casting.
        if (holder.getBinding() instanceof ViewForumBannerBinding) {
          ((ViewForumBannerBinding)holder.getBinding()).slideView
              .setData(mForumInfo.getActv());
        }
        break;

      case VIEW_TYPE_TITLE:
        if (holder.getBinding() instanceof ViewForumTitleItemBinding) {
          // Subtracting the banner row makes the position an offset within the rest of the list.
          // An offset below the channel count can only be the channel title at offset 0; anything
          // else is the teacher title. With a banner and 4 channels, the title at position 1 gives
          // 0 and gets the channel heading. The title at position 7, after 4 channels and a
          // section row, gives 6 and gets the teacher heading.
          int lastPosition = position;
          if (mForumInfo.getActv().size() > 0) {
            lastPosition--;
          }
          if (lastPosition < mForumInfo.getChannel().size()) {
            ((ViewForumTitleItemBinding)holder.getBinding()).tvForumTitle
                .setText(R.string.forum_title_channel);
            ((ViewForumTitleItemBinding)holder.getBinding()).tvForumMore.setVisibility(View.VISIBLE);
            ((ViewForumTitleItemBinding)holder.getBinding()).tvForumMore.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                IntentManager.startCommunityChannelsActivity(mContext);
              }
            });
          } else {
            ((ViewForumTitleItemBinding)holder.getBinding()).tvForumTitle
                .setText(R.string.forum_title_teacher);
            ((ViewForumTitleItemBinding)holder.getBinding()).tvForumMore.setVisibility(View.INVISIBLE);
          }
        }
        break;

      case VIEW_TYPE_CHANNEL:
        if (holder.getBinding() instanceof ViewForumChannelItemBinding) {
          // Removes the banner row and the channel title to get a zero-based channel index; with a
          // banner, position 2 becomes 0, the first channel.
          int index = position;
          if (mForumInfo.getActv().size() > 0) {
            index--;
          }
          index--;
          final ChannelInfo channelInfo = mForumInfo.getChannel().get(index);
          ((ViewForumChannelItemBinding)holder.getBinding()).setChannel(channelInfo);
          ((ViewForumChannelItemBinding)holder.getBinding()).ivChannelImage
              .setImageUrl(channelInfo.getImgUrl(), VolleyManager.getInstance().getImageLoader());
          final int finalIndex = index;
          ((ViewForumChannelItemBinding)holder.getBinding()).llChannelItem
              .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Map<String,String> map=new HashMap<>();
                  // The reported position is one-based.
                  map.put("position", String.valueOf(finalIndex+1));
                  map.put("name", channelInfo.getTitle());
                  MobclickAgent.onEvent(mContext,"CommunityBoardClick",map);
                  // For templates other than the three listed, a tap only logs the event.
                  switch (channelInfo.getTemplate()) {
                    case "post":
                      IntentManager.startCommunityActivity(mContext,
                          channelInfo.getPostId());
                      break;

                    case "outLink":
                      IntentManager.startWebviewActivity(mContext, "",
                          channelInfo.getUrl());
                      break;

                    case "channel":
                      IntentManager.startCommunityChannelDetailActivity(mContext,
                          channelInfo.getChannelId());
                      break;
                    default:
                      break;
                  }
                }
              });
        }
        break;

      case VIEW_TYPE_SECTION:
        createSection(holder);
        break;

      case VIEW_TYPE_TEACHER:
        if (holder.getBinding() instanceof ViewForumTeacherItemBinding) {
          // Skips, in order, the banner row, the channel title plus every channel, the section row
          // and the teacher title. With a banner, 4 channels and sections, position 8 becomes 7,
          // then 2, then 1, then 0, the first teacher.
          int index = position;
          if (mForumInfo.getActv().size() > 0) {
            index--;
          }
          if (mForumInfo.getChannel().size() > 0) {
            index = index - mForumInfo.getChannel().size() - 1;
          }
          if(mForumInfo.getInfolineTag().size()>0)
          {
            index--;
          }
          index--;
          final TeacherInfo teacherInfo = mForumInfo.getTeacher().get(index);
          ((ViewForumTeacherItemBinding)holder.getBinding()).setTeacher(teacherInfo);
          ((ViewForumTeacherItemBinding)holder.getBinding()).ivTeacherImage
              .setImageUrl(teacherInfo.getImgUrl(), VolleyManager.getInstance().getImageLoader());
          final int finalIndex = index;
          ((ViewForumTeacherItemBinding)holder.getBinding()).rlTeacher
              .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Map<String,String> map=new HashMap<>();
                  map.put("position", String.valueOf(finalIndex + 1));
                  map.put("name", teacherInfo.getName());
                  MobclickAgent.onEvent(mContext, "CommunityTeacherClick",map);
                  // Point the online forum page to the local resource copy
                  IntentManager.startCommunityTeacherActivity(mContext,
                      teacherInfo.getClickUrl().replace("http://forum.example/bbs/",
                          "file://%s/wenda/"));
                }
              });
        }
        break;

      default:
        break;
    }
  }


  @Override
  public int getItemCount() {
    // Counts one banner row, each channel plus its title, one section row, and each teacher plus
    // its title, skipping empty blocks. For 3 banner items, 4 channels, 2 tags and 5 teachers that
    // gives 1 + 5 + 1 + 6 = 13 rows.
    int itemCount = 0;
    if (mForumInfo.getActv().size() > 0) {
      itemCount = itemCount + 1;
    }
    if (mForumInfo.getChannel().size() > 0) {
      itemCount = itemCount + mForumInfo.getChannel().size() + 1;
    }
    if(mForumInfo.getInfolineTag().size()>0)
    {
      itemCount=itemCount+1;
    }
    if (mForumInfo.getTeacher().size() > 0) {
      itemCount = itemCount + mForumInfo.getTeacher().size() + 1;
    }
    return itemCount;
  }

  @Override
  public int getItemViewType(int position) {
    // Consumes each block's rows in turn, shifting position so it becomes relative to the next
    // block. In the example above, position 0 is the banner, 1 a title, 2 to 5 channels, 6 the
    // section row, 7 a title and 8 to 12 teachers.
    if (mForumInfo.getActv().size() > 0) {
      if (position == 0) {
        return VIEW_TYPE_BANNER;
      }
      position--;
    }

    int channelSize = mForumInfo.getChannel().size();
    if (channelSize > 0) {
      if (position == 0) {
        return VIEW_TYPE_TITLE;
      } else if (position <= channelSize) {
        return VIEW_TYPE_CHANNEL;
      }
      position = position - channelSize - 1;
    }

    if(mForumInfo.getInfolineTag().size()>0)
    {
      if(position ==0)
      {
        return VIEW_TYPE_SECTION;
      }
      position--;
    }

    if (mForumInfo.getTeacher().size() > 0) {
      return position == 0 ? VIEW_TYPE_TITLE : VIEW_TYPE_TEACHER;
    }
    // Only reached for positions past every non-empty block.
    return -1;
  }

  /**
   * Holds whatever binding class the inflated layout produced, so callers check its type before
   * use.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    
    private ViewDataBinding binding;

    public ViewHolder(View itemView) {
      super(itemView);
      binding = DataBindingUtil.bind(itemView);

    }

    public ViewDataBinding getBinding() {
      return binding;
    }

  }

  /**
   * Builds a fresh horizontal layout manager and section adapter each time the section row is
   * bound; the new adapter receives the forum's tag list.
   */
  private void createSection(ViewHolder holder) {

    if (holder.getBinding() instanceof ViewForumSectionBinding) {

      RecyclerView recyclerView = ((ViewForumSectionBinding)holder.getBinding()).recyclerViewSection;
      LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
          LinearLayoutManager.HORIZONTAL, false);
      recyclerView.setLayoutManager(layoutManager);
      ForumSectionAdapter sectionAdapter = new ForumSectionAdapter(mForumInfo.getInfolineTag());
      recyclerView.setAdapter(sectionAdapter);
    }
  }
}
