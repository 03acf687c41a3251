/*
 * Binds a forum teacher model to a row with a circular image, a name text view and a summary text
 * view under a relative-layout root. setTeacher or setVariable stores the model and marks bit 0x1,
 * and invalidateAll marks bit 0x2. executeBindings reads and clears both bits under the object
 * lock, then copies the teacher's name and summary into the two text views. The inflate overloads
 * either go through DataBindingUtil or inflate with no parent and pass the view to bind, which
 * checks the root tag first.
 */
package com.youdao.cet.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.cet.R;

public class ViewForumTeacherItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists only the image view, at slot 3. The root and the two text views (slots 0 to 2) carry
     * binding expressions and are located by tag instead.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_teacher_image, 3);
    }
    // views
    public final com.youdao.cet.view.CircleImageView ivTeacherImage;
    public final android.widget.RelativeLayout rlTeacher;
    public final android.widget.TextView tvTeacherName;
    public final android.widget.TextView tvTeacherSummary;
    // variables
    private com.youdao.cet.model.forum.TeacherInfo mTeacher;

    public ViewForumTeacherItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // An array of 4 holds slots 0 to 3: root, name, summary and image.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.ivTeacherImage = (com.youdao.cet.view.CircleImageView) bindings[3];
        this.rlTeacher = (android.widget.RelativeLayout) bindings[0];
        // Mapping tags are no longer needed once each bound view is stored, so they are cleared.
        this.rlTeacher.setTag(null);
        this.tvTeacherName = (android.widget.TextView) bindings[1];
        this.tvTeacherName.setTag(null);
        this.tvTeacherSummary = (android.widget.TextView) bindings[2];
        this.tvTeacherSummary.setTag(null);
        setRootTag(root);
        // Sets 0x2 so the first pass fills both text views even when no teacher has been set.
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
     * Id 7 is the teacher; other ids return false. A value of the wrong type throws
     * ClassCastException at the cast.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 7 :
                setTeacher((com.youdao.cet.model.forum.TeacherInfo) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setTeacher(com.youdao.cet.model.forum.TeacherInfo Teacher) {
        this.mTeacher = Teacher;
        synchronized(this) {
            // ORing keeps any pending 0x2 bit. notifyPropertyChanged then tells listeners that id
            // 7 changed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    public com.youdao.cet.model.forum.TeacherInfo getTeacher() {
        return mTeacher;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the constructor passes 0), so this never asks for a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the bits together means a setTeacher that arrives mid-pass sets 0x1
        // again and triggers a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String teacher1Summary = null;
        java.lang.String teacher1Name = null;
        com.youdao.cet.model.forum.TeacherInfo teacher = mTeacher;

        // Either bit passes the 0x3 mask. For example, after setTeacher(null) the flags are 0x1,
        // both strings stay null, and both text views receive null.
        if ((dirtyFlags & 0x3L) != 0) {

                if (teacher != null) {
                    // read teacher.summary
                    teacher1Summary = teacher.getSummary();
                    // read teacher.name
                    teacher1Name = teacher.getName();
                }
        }
        // Both views are written under the same test, so name and summary always change together.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTeacherName, teacher1Name);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTeacherSummary, teacher1Summary);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): teacher
        flag 1 (0x2L): null
        */
        public static ViewForumTeacherItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
            return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
        }
        public static ViewForumTeacherItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
            return (ViewForumTeacherItemBinding)DataBindingUtil.<ViewForumTeacherItemBinding>inflate(inflater, com.youdao.cet.R.layout.view_forum_teacher_item, root, attachToRoot, bindingComponent);
        }
        public static ViewForumTeacherItemBinding inflate(LayoutInflater inflater) {
            return inflate(inflater, DataBindingUtil.getDefaultComponent());
        }
        public static ViewForumTeacherItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
            // Inflates with no parent and without attaching, so no parent layout params apply.
            // bind then validates the tag.
            return bind(inflater.inflate(com.youdao.cet.R.layout.view_forum_teacher_item, null, false), bindingComponent);
        }
        public static ViewForumTeacherItemBinding bind(View view) {
            return bind(view, DataBindingUtil.getDefaultComponent());
        }
        public static ViewForumTeacherItemBinding bind(View view, DataBindingComponent bindingComponent) {
            // A root tag from any other layout is rejected with RuntimeException before the
            // constructor casts the mapped views.
            if (!"layout/view_forum_teacher_item_0".equals(view.getTag())) {
                throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
            }
            return new ViewForumTeacherItemBinding(bindingComponent, view);
        }
    }
