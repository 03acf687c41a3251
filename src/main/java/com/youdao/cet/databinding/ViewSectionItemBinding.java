/*
 * Binds a forum section-item model to a row that shows a title, a content text, a formatted
 * creation time, a course image and a divider. setSection or setVariable stores the model and sets
 * bit 0x1, and invalidateAll sets bit 0x2. executeBindings swaps the bits out under the object
 * lock, reads title, content and createTime, and formats the time with DateUtil.getDateTime. It
 * then writes the three strings into their text views. The static inflate and bind methods create
 * instances, and bind checks the root tag first.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class ViewSectionItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Holds only the views without expressions: the image at slot 4 and the divider at slot 5.
     * Slots 0 to 3 are found by tag.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.niv_course_image, 4);
        sViewsWithIds.put(R.id.divider, 5);
    }
    // views
    public final android.view.View divider;
    public final com.youdao.ydimage.YDNetworkImageView nivCourseImage;
    public final android.widget.RelativeLayout rlSectionItem;
    private final android.widget.TextView mboundView2;
    private final android.widget.TextView mboundView3;
    public final android.widget.TextView tvCourseTitle;
    // variables
    private com.youdao.cet.model.forum.SectionItemInfo mSection;

    public ViewSectionItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: 0 root, 1 title, 2 content, 3 date, 4 image, 5 divider.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.divider = (android.view.View) bindings[5];
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.nivCourseImage = (com.youdao.ydimage.YDNetworkImageView) bindings[4];
        this.rlSectionItem = (android.widget.RelativeLayout) bindings[0];
        // Each bound view's mapping tag is cleared once stored, including the root's.
        this.rlSectionItem.setTag(null);
        this.tvCourseTitle = (android.widget.TextView) bindings[1];
        this.tvCourseTitle.setTag(null);
        setRootTag(root);
        // Bit 0x2 guarantees that the first pass writes all three text views, whether or not a
        // section was set.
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
     * Id 6 maps to the section here too, but it expects a SectionItemInfo. Any other id returns
     * false, and a wrong type throws ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 6 :
                setSection((com.youdao.cet.model.forum.SectionItemInfo) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setSection(com.youdao.cet.model.forum.SectionItemInfo Section) {
        this.mSection = Section;
        synchronized(this) {
            // ORs in 0x1, which keeps an outstanding 0x2, before notifying listeners of id 6 and
            // scheduling a rebind.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    public com.youdao.cet.model.forum.SectionItemInfo getSection() {
        return mSection;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (the constructor passes 0), so field events never start
        // a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The copy-and-clear happens under the lock, so a setSection during this pass sets its bit
        // again and gets its own pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String section1Content = null;
        // Starts at 0 and stays 0 when the section is null, because the date is formatted outside
        // the null check.
        long section1CreateTime = 0;
        java.lang.String sectionTitle = null;
        com.youdao.cet.model.forum.SectionItemInfo section = mSection;
        java.lang.String sectionDateTime = null;

        // Either bit passes the 0x3 mask. With flags 0x2 and no section, title and content stay
        // null while getDateTime(0) is still called, so the date view receives whatever that call
        // returns for 0.
        if ((dirtyFlags & 0x3L) != 0) {

                if (section != null) {
                    // read section.content
                    section1Content = section.getContent();
                    // read section.createTime
                    section1CreateTime = section.getCreateTime();
                    // read section.title
                    sectionTitle = section.getTitle();
                }


                // read DateUtil.getDateTime(section.createTime)
                sectionDateTime = com.youdao.cet.utils.DateUtil.getDateTime(section1CreateTime);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Content, date and title are written together under one test, so the three views
            // always reflect the same section.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, section1Content);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, sectionDateTime);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvCourseTitle, sectionTitle);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): section
        flag 1 (0x2L): null
        */
        public static ViewSectionItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
            return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
        }
        public static ViewSectionItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
            return (ViewSectionItemBinding)DataBindingUtil.<ViewSectionItemBinding>inflate(inflater, com.youdao.cet.R.layout.view_section_item, root, attachToRoot, bindingComponent);
        }
        public static ViewSectionItemBinding inflate(LayoutInflater inflater) {
            return inflate(inflater, DataBindingUtil.getDefaultComponent());
        }
        public static ViewSectionItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
            // No parent means no parent layout params are applied. bind then checks the tag before
            // constructing.
            return bind(inflater.inflate(com.youdao.cet.R.layout.view_section_item, null, false), bindingComponent);
        }
        public static ViewSectionItemBinding bind(View view) {
            return bind(view, DataBindingUtil.getDefaultComponent());
        }
        public static ViewSectionItemBinding bind(View view, DataBindingComponent bindingComponent) {
            // Rejects a root whose tag names any other layout, throwing RuntimeException before
            // any slot is cast.
            if (!"layout/view_section_item_0".equals(view.getTag())) {
                throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
            }
            return new ViewSectionItemBinding(bindingComponent, view);
        }
    }
