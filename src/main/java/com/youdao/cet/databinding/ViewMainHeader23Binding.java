/*
 * Gives typed access to the fifteen views of a main-screen header layout: a banner, seven
 * navigation items, several text views, a plan image and a divider. The layout has no variables or
 * binding expressions, so setVariable accepts nothing and executeBindings only clears the dirty
 * bit. The object is still useful because mapBindings hands every listed view to a public field,
 * which callers then configure directly. Instances come from the inflate overloads or from bind,
 * which checks the root tag before constructing.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class ViewMainHeader23Binding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Every non-root view is listed here, with slots 1 to 14. Only the root, at slot 0, is reached
     * by tag.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_cet_type, 1);
        sViewsWithIds.put(R.id.tv_left_time, 2);
        sViewsWithIds.put(R.id.tv_top, 3);
        sViewsWithIds.put(R.id.tv_plan, 4);
        sViewsWithIds.put(R.id.iv_plan_new, 5);
        sViewsWithIds.put(R.id.item_speaking, 6);
        sViewsWithIds.put(R.id.item_words, 7);
        sViewsWithIds.put(R.id.item_writing, 8);
        sViewsWithIds.put(R.id.item_listen, 9);
        sViewsWithIds.put(R.id.item_translation, 10);
        sViewsWithIds.put(R.id.item_morning_practice, 11);
        sViewsWithIds.put(R.id.item_reading, 12);
        sViewsWithIds.put(R.id.divider, 13);
        sViewsWithIds.put(R.id.banner_ad_image, 14);
    }
    // views
    public final com.youdao.cet.view.BannerSlideView bannerAdImage;
    public final android.view.View divider;
    public final com.youdao.cet.view.MainNavItemView itemListen;
    public final com.youdao.cet.view.MainNavItemView itemMorningPractice;
    public final com.youdao.cet.view.MainNavItemView itemReading;
    public final com.youdao.cet.view.MainNavItemView itemSpeaking;
    public final com.youdao.cet.view.MainNavItemView itemTranslation;
    public final com.youdao.cet.view.MainNavItemView itemWords;
    public final com.youdao.cet.view.MainNavItemView itemWriting;
    public final android.widget.ImageView ivPlanNew;
    private final android.widget.LinearLayout mboundView0;
    public final android.view.View reloadLl;
    public final android.widget.TextView tvCetType;
    public final android.widget.TextView tvLeftTime;
    public final com.youdao.cet.view.ProgressTextView tvPlan;
    public final android.widget.TextView tvTop;

    public ViewMainHeader23Binding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 15 covers the root at slot 0 plus the fourteen listed slots. Each field below
        // casts one slot to its declared type.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.bannerAdImage = (com.youdao.cet.view.BannerSlideView) bindings[14];
        this.divider = (android.view.View) bindings[13];
        this.itemListen = (com.youdao.cet.view.MainNavItemView) bindings[9];
        this.itemMorningPractice = (com.youdao.cet.view.MainNavItemView) bindings[11];
        this.itemReading = (com.youdao.cet.view.MainNavItemView) bindings[12];
        this.itemSpeaking = (com.youdao.cet.view.MainNavItemView) bindings[6];
        this.itemTranslation = (com.youdao.cet.view.MainNavItemView) bindings[10];
        this.itemWords = (com.youdao.cet.view.MainNavItemView) bindings[7];
        this.itemWriting = (com.youdao.cet.view.MainNavItemView) bindings[8];
        this.ivPlanNew = (android.widget.ImageView) bindings[5];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // reloadLl reads slot 0 as well, so it refers to the same root view as mboundView0.
        // Clearing the tag again has no further effect.
        this.reloadLl = (android.view.View) bindings[0];
        this.reloadLl.setTag(null);
        this.tvCetType = (android.widget.TextView) bindings[1];
        this.tvLeftTime = (android.widget.TextView) bindings[2];
        this.tvPlan = (com.youdao.cet.view.ProgressTextView) bindings[4];
        this.tvTop = (android.widget.TextView) bindings[3];
        setRootTag(root);
        // With no expressions to bind, this call only sets the single bit and schedules a pass
        // that clears it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this class uses, and it means a full invalidation.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // After construction this stays true until the scheduled executeBindings pass
                // resets the bits to zero.
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
            // The layout declares no variables, so every id is refused and the value is ignored.
            return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (field count 0 in the constructor), so there is
        // nothing to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The pass only consumes the pending bit; no view is written. Text and images in this
            // header are set by callers through the public fields.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
        */
        public static ViewMainHeader23Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
            return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
        }
        public static ViewMainHeader23Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
            // DataBindingUtil inflates the layout into the given parent and returns the binding
            // for it. attachToRoot decides whether the view is added to that parent.
            return (ViewMainHeader23Binding)DataBindingUtil.<ViewMainHeader23Binding>inflate(inflater, com.youdao.cet.R.layout.view_main_header_23, root, attachToRoot, bindingComponent);
        }
        public static ViewMainHeader23Binding inflate(LayoutInflater inflater) {
            return inflate(inflater, DataBindingUtil.getDefaultComponent());
        }
        public static ViewMainHeader23Binding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
            // Inflates detached with no parent, then validates and binds the resulting root.
            return bind(inflater.inflate(com.youdao.cet.R.layout.view_main_header_23, null, false), bindingComponent);
        }
        public static ViewMainHeader23Binding bind(View view) {
            return bind(view, DataBindingUtil.getDefaultComponent());
        }
        public static ViewMainHeader23Binding bind(View view, DataBindingComponent bindingComponent) {
            // Only a root tagged for this layout is accepted; any other tag, including none,
            // throws RuntimeException.
            if (!"layout/view_main_header_23_0".equals(view.getTag())) {
                throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
            }
            return new ViewMainHeader23Binding(bindingComponent, view);
        }
    }
