/*
 * Gives typed access to the views of the view_main_item layout through the Android data binding
 * runtime: a RelativeLayout root exposed as itemMain, an image view and three TextViews. bind and
 * the parentless inflate overloads verify the root's tag and construct; the other inflate
 * overloads delegate to DataBindingUtil. The constructor maps the tree into a five-slot array,
 * assigns the public fields and requests a rebind. invalidateAll, hasPendingBindings and
 * executeBindings share one dirty flag under the instance lock; with no variables, a rebind binds
 * nothing.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class ViewMainItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 1 to 4 go to item_image, item_title, item_content and item_date in that order; the
        // constructor casts each slot to its field's type.
        sViewsWithIds.put(R.id.item_image, 1);
        sViewsWithIds.put(R.id.item_title, 2);
        sViewsWithIds.put(R.id.item_content, 3);
        sViewsWithIds.put(R.id.item_date, 4);
    }
    // views
    public final android.widget.TextView itemContent;
    public final android.widget.TextView itemDate;
    public final com.youdao.ydimage.YDNetworkImageView itemImage;
    public final android.widget.RelativeLayout itemMain;
    public final android.widget.TextView itemTitle;

    public ViewMainItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Size 5 is the root at slot 0 plus the four mapped views.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.itemContent = (android.widget.TextView) bindings[3];
        this.itemDate = (android.widget.TextView) bindings[4];
        // If the layout's view at item_image were not a YDNetworkImageView, this cast would throw
        // ClassCastException.
        this.itemImage = (com.youdao.ydimage.YDNetworkImageView) bindings[1];
        // The root is exposed publicly here as itemMain, read from slot 0.
        this.itemMain = (android.widget.RelativeLayout) bindings[0];
        // Clearing the root's marker tag means a later bind on this same view throws.
        this.itemMain.setTag(null);
        this.itemTitle = (android.widget.TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction or invalidateAll until the next executeBindings resets the
            // flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public static ViewMainItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewMainItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ViewMainItemBinding>inflate(inflater, R.layout.view_main_item, root, attachToRoot, bindingComponent);
    }
    public static ViewMainItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewMainItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // No parent is given, so the root keeps no parent layout params; bind then checks the tag.
        return bind(inflater.inflate(R.layout.view_main_item, null, false), bindingComponent);
    }
    public static ViewMainItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewMainItemBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/view_main_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewMainItemBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
