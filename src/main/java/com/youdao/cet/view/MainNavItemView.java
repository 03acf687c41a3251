/*
 * Shows one home navigation entry: a text view whose title and top icon come from styleable
 * attributes, and a mark that callers show or hide.
 */
package com.youdao.cet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.youdao.cet.R;
import com.youdao.cet.databinding.ViewMainNewNavItemBinding;

public class MainNavItemView extends LinearLayout {

    private Drawable icon;
    private String title;
    private ViewMainNewNavItemBinding mBinding;

    public MainNavItemView(Context context) {
        this(context, null);
    }

    public MainNavItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor nothing is inflated, so mBinding stays null.
        if (isInEditMode())
            return;
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.view_main_new_nav_item, this, true);

        TypedArray typed = context.obtainStyledAttributes(attrs,
                R.styleable.MainNavItemView);
        // index 0: title, index 1: icon
        title = typed.getString(0);
        icon = typed.getDrawable(1);
        typed.recycle();

        // A compound drawable needs explicit bounds, so the icon's intrinsic size is used; with no
        // icon the top drawable stays empty.
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(),
                    icon.getIntrinsicHeight());
        }
        mBinding.tvNav.setCompoundDrawables(null, icon, null, null);
        mBinding.tvNav.setText(title);
    }

    public void showNewTask() {
        mBinding.ivNavMark.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE keeps the mark's space, so the title does not shift.
     */
    public void hideNewTask() {
        mBinding.ivNavMark.setVisibility(INVISIBLE);
    }
}
