/*
 * Binds a forum channel row. setChannel stores a channel model, sets dirty bit 0x1 and requests a
 * rebind. executeBindings then copies the channel's title and summary into two TextViews. Bit 0x2
 * is the full refresh set by invalidateAll. The image view and the stats text are only located by
 * ID and are not written by this binding.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class ViewForumChannelItemBinding extends ViewDataBinding {

    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @SuppressWarnings("unused")
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_channel_image, 3);
        sViewsWithIds.put(R.id.tv_channel_stats, 4);
    }
    // views
    public final com.youdao.ydimage.YDNetworkImageView ivChannelImage;
    public final android.widget.LinearLayout llChannelItem;
    public final android.widget.TextView tvChannelStats;
    public final android.widget.TextView tvChannelSummary;
    public final android.widget.TextView tvChannelTitle;
    // variables
    private com.youdao.cet.model.forum.ChannelInfo mChannel;

    public ViewForumChannelItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots in all; the casts below rely on the layout matching these slot numbers.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.ivChannelImage = (com.youdao.ydimage.YDNetworkImageView) bindings[3];
        this.llChannelItem = (android.widget.LinearLayout) bindings[0];
        // Clears the tag used to locate this view; the ID-found views keep theirs.
        this.llChannelItem.setTag(null);
        this.tvChannelStats = (android.widget.TextView) bindings[4];
        this.tvChannelSummary = (android.widget.TextView) bindings[2];
        this.tvChannelSummary.setTag(null);
        this.tvChannelTitle = (android.widget.TextView) bindings[1];
        this.tvChannelTitle.setTag(null);
        setRootTag(root);
        // Changes mDirtyFlags from its all-ones initial value to 0x2 and schedules the first pass,
        // so the texts are written once even if setChannel is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 1 is the only variable accepted; other ids return false. A value that is not a
        // ChannelInfo makes the cast throw ClassCastException.
        switch(variableId) {
            case 1 :
                setChannel((com.youdao.cet.model.forum.ChannelInfo) variable);
                return true;
        }
        return false;
    }

    public void setChannel(com.youdao.cet.model.forum.ChannelInfo Channel) {
        this.mChannel = Channel;
        synchronized(this) {
            // ORed in, so a pending full refresh (0x2) survives when a channel is set before the
            // pass runs.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public com.youdao.cet.model.forum.ChannelInfo getChannel() {
        return mChannel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Reads and clears the flags under the same lock as setChannel, so bits set during
            // this pass remain for the next one.
            mDirtyFlags = 0;
        }
        java.lang.String channelTitle = null;
        java.lang.String channelSummary = null;
        com.youdao.cet.model.forum.ChannelInfo channel = mChannel;

        // The mask 0x3 covers both bits, so the texts are recomputed whether the channel changed
        // or a full refresh was requested. With channel null, both strings stay null and are
        // handed on as null.
        if ((dirtyFlags & 0x3L) != 0) {
            if (channel != null) {
                // read channel.title
                channelTitle = channel.getTitle();
                // read channel.summary
                channelSummary = channel.getSummary();
            }
        }
        // Both text views are written from the same read of channel, so title and summary always
        // come from one model.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvChannelSummary, channelSummary);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvChannelTitle, channelTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = -0x1L;

    public static ViewForumChannelItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewForumChannelItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ViewForumChannelItemBinding)DataBindingUtil.inflate(inflater, R.layout.view_forum_channel_item, root, attachToRoot, bindingComponent);
    }
    public static ViewForumChannelItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewForumChannelItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.view_forum_channel_item, null, false), bindingComponent);
    }
    public static ViewForumChannelItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewForumChannelItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged "layout/view_forum_channel_item_0" is accepted; any other view throws
        // RuntimeException.
        if (!"layout/view_forum_channel_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewForumChannelItemBinding(bindingComponent, view);
    }
}
