/*
 * Binds a forum section model to a row layout that holds an image view and one text view under a
 * linear-layout root. setSection or setVariable stores the model, sets a dirty bit and asks for a
 * rebind. executeBindings later takes and clears the bits under the object lock and writes the
 * section's name into the text view. The static inflate and bind methods build instances, and bind
 * rejects any view whose root tag names a different layout.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class ViewForumSectionItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids that carry no binding expression to their slot in the mapBindings array. Only
     * the image view is listed here, at slot 2; slots 0 and 1 are located through their layout
     * tags.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_section_image, 2);
    }
    // views
    public final com.youdao.ydimage.YDNetworkImageView ivSectionImage;
    public final android.widget.LinearLayout llSection;
    private final android.widget.TextView mboundView1;
    // variables
    private com.youdao.cet.model.forum.SectionInfo mSection;

    public ViewForumSectionItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The count 3 sizes the returned array to slots 0 to 2, which matches the three view
        // fields cast below.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.ivSectionImage = (com.youdao.ydimage.YDNetworkImageView) bindings[2];
        this.llSection = (android.widget.LinearLayout) bindings[0];
        // The tag is only needed to locate the view while mapping, so it is cleared once the view
        // is held in a field.
        this.llSection.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Sets bit 0x2, so the first executeBindings pass writes the text even if no section is
        // ever set.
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

    /**
     * Id 6 is the section; any other id returns false to show the value went unused. A value that
     * is not a SectionInfo fails the cast with ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 6 :
                setSection((com.youdao.cet.model.forum.SectionInfo) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setSection(com.youdao.cet.model.forum.SectionInfo Section) {
        this.mSection = Section;
        synchronized(this) {
            // Bit 0x1 marks a changed section. It is ORed in so that a pending full invalidation
            // (0x2) is kept.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    public com.youdao.cet.model.forum.SectionInfo getSection() {
        return mSection;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers no observable fields (count 0), so field callbacks never cause
        // a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and zeroed in one locked step. A setSection that runs during this
        // pass sets its bit again and gets another pass, instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String section1Name = null;
        com.youdao.cet.model.forum.SectionInfo section = mSection;

        // Mask 0x3 covers both bits. Right after construction the flags are 0x2, 0x2 & 0x3 = 2, so
        // the name is read. A null section leaves section1Name null, and that null is passed to
        // the text view.
        if ((dirtyFlags & 0x3L) != 0) {

                if (section != null) {
                    // read section.name
                    section1Name = section.getName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, section1Name);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): section
        flag 1 (0x2L): null
        */
        public static ViewForumSectionItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
            return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
        }
        public static ViewForumSectionItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
            return (ViewForumSectionItemBinding)DataBindingUtil.<ViewForumSectionItemBinding>inflate(inflater, com.youdao.cet.R.layout.view_forum_section_item, root, attachToRoot, bindingComponent);
        }
        public static ViewForumSectionItemBinding inflate(LayoutInflater inflater) {
            return inflate(inflater, DataBindingUtil.getDefaultComponent());
        }
        public static ViewForumSectionItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
            // With no parent, the inflater applies no parent layout params, and the result goes
            // through bind, which checks the root tag.
            return bind(inflater.inflate(com.youdao.cet.R.layout.view_forum_section_item, null, false), bindingComponent);
        }
        public static ViewForumSectionItemBinding bind(View view) {
            return bind(view, DataBindingUtil.getDefaultComponent());
        }
        public static ViewForumSectionItemBinding bind(View view, DataBindingComponent bindingComponent) {
            // The root tag names the layout the view came from. A view from another layout throws
            // RuntimeException here instead of failing a cast later.
            if (!"layout/view_forum_section_item_0".equals(view.getTag())) {
                throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
            }
            return new ViewForumSectionItemBinding(bindingComponent, view);
        }
    }
