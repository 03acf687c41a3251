/*
 * Binds the recording panel layout to two variables: an observable greenButton flag and a plain
 * recording flag. Setters and observable changes set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the instance lock and updates only the
 * views whose inputs changed. Bit 1 covers greenButton, bit 2 covers recording, and bit 4, set by
 * invalidateAll, forces both groups to refresh. The static inflate and bind methods create the
 * binding and check the root view's layout tag first.
 */
package com.youdao.ydvoicescore.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.ydvoicescore.R;

public class ViewRecordBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids that carry no binding expression to their slots in the array from mapBindings;
     * the remaining slots 0 to 3 are the root and the views whose tags are cleared in the
     * constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Pending-change bits: 1 for greenButton, 2 for recording, 4 to rebind everything; always read
     * and written inside synchronized(this).
     */
    private long mDirtyFlags;
    public final TextView ivMyVoice;
    private final RelativeLayout mboundView0;
    public final LinearLayout myVoiceGroup;
    private ObservableBoolean mGreenButton;
    private boolean mRecording;
    public final LinearLayout recordGroup;
    public final ImageView shareBtn;
    public final TextView tvConfirmAnswer;
    public final ImageView tvDotNew;
    public final TextView tvFinish;
    public final TextView tvMyVoiceDetail;
    public final TextView tvNext;
    public final TextView tvProgress1;
    public final TextView tvProgress2;
    public final ImageView tvRecord;
    public final View viewCenter;
    public final RelativeLayout volumeGroup;

    static {
        sViewsWithIds.put(R.id.volume_group, 4);
        sViewsWithIds.put(R.id.view_center, 5);
        sViewsWithIds.put(R.id.tv_progress_1, 6);
        sViewsWithIds.put(R.id.tv_progress_2, 7);
        sViewsWithIds.put(R.id.iv_my_voice, 8);
        sViewsWithIds.put(R.id.tv_dot_new, 9);
        sViewsWithIds.put(R.id.tv_my_voice_detail, 10);
        sViewsWithIds.put(R.id.record_group, 11);
        sViewsWithIds.put(R.id.share_btn, 12);
        sViewsWithIds.put(R.id.tv_next, 13);
        sViewsWithIds.put(R.id.tv_confirm_answer, 14);
    }

    public ViewRecordBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 tells the base class to track one observable field, the greenButton registration
        // at local id 0.
        super(bindingComponent, root, 1);
        // Set to all ones here, but invalidateAll below replaces it with 4, which still passes
        // both the mask 6 and mask 5 checks.
        this.mDirtyFlags = -1;
        // Collects 15 views: the root plus 14 children, indexed by sViewsWithIds or by their
        // layout tags.
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.ivMyVoice = (TextView) bindings[8];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.myVoiceGroup = (LinearLayout) bindings[1];
        this.myVoiceGroup.setTag(null);
        this.recordGroup = (LinearLayout) bindings[11];
        this.shareBtn = (ImageView) bindings[12];
        this.tvConfirmAnswer = (TextView) bindings[14];
        this.tvDotNew = (ImageView) bindings[9];
        this.tvFinish = (TextView) bindings[3];
        this.tvFinish.setTag(null);
        this.tvMyVoiceDetail = (TextView) bindings[10];
        this.tvNext = (TextView) bindings[13];
        this.tvProgress1 = (TextView) bindings[6];
        this.tvProgress2 = (TextView) bindings[7];
        this.tvRecord = (ImageView) bindings[2];
        this.tvRecord.setTag(null);
        this.viewCenter = (View) bindings[5];
        this.volumeGroup = (RelativeLayout) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. Bit 4 alone is enough because executeBindings tests masks 6
            // and 5, and both include 4.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Ids follow BR: 2 is greenButton and 4 is recording, and any other id returns false. A value
     * of the wrong type makes the cast throw ClassCastException, and a null passed for recording
     * fails on unboxing.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 2:
                setGreenButton((ObservableBoolean) variable);
                return true;
            case 4:
                setRecording((Boolean) variable);
                return true;
            default:
                return false;
        }
    }

    public void setRecording(boolean recording) {
        // Stores the value before marking bit 2, so the next executeBindings reads the new value.
        this.mRecording = recording;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public boolean getRecording() {
        return this.mRecording;
    }

    public void setGreenButton(ObservableBoolean greenButton) {
        // Registers greenButton as observable field 0 so that later changes to its value reach
        // onFieldChange.
        updateRegistration(0, greenButton);
        this.mGreenButton = greenButton;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public ObservableBoolean getGreenButton() {
        return this.mGreenButton;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeGreenButton((ObservableBoolean) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Field id 0 means the observable's own value changed, so bit 1 is set and returning true asks
     * the base class to rebind.
     */
    private boolean onChangeGreenButton(ObservableBoolean greenButton, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    protected void executeBindings() {
        long dirtyFlags;
        // Copies and clears the bits in one locked step, so changes that arrive during the update
        // set fresh bits for the next pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        boolean recording = this.mRecording;
        int recordingViewGONEViewVISIBLE = 0;
        int colorFinishText = 0;
        ObservableBoolean greenButton = this.mGreenButton;
        Drawable tvRecordBackground = null;
        boolean greenButtonValue = false;
        String tvFinishText = null;
        // Mask 6 is bits 2 and 4: recording changed or everything was invalidated. Example: after
        // setRecording(true) the flags are 2, so myVoiceGroup goes GONE and tvFinish turns white
        // and shows finish_record. The mask 5 check fails, so the record button background is left
        // alone.
        if ((dirtyFlags & 6) != 0) {
            if ((dirtyFlags & 6) != 0) {
                if (recording) {
                    dirtyFlags |= 0x10 | 0x40 | 0x400;
                } else {
                    dirtyFlags |= 0x8 | 0x20 | 0x200;
                }
            }
            if (recording) {
                recordingViewGONEViewVISIBLE = View.GONE;
            } else {
                recordingViewGONEViewVISIBLE = View.VISIBLE;
            }
            if (recording) {
                colorFinishText = DynamicUtil.getColorFromResource(this.tvFinish, android.R.color.white);
            } else {
                colorFinishText = DynamicUtil.getColorFromResource(this.tvFinish, android.R.color.darker_gray);
            }
            if (recording) {
                tvFinishText = this.tvFinish.getResources().getString(R.string.finish_record);
            } else {
                tvFinishText = this.tvFinish.getResources().getString(R.string.start_record);
            }
        }
        // Mask 5 is bits 1 and 4. A null greenButton reads as false and selects the white
        // selector.
        if ((dirtyFlags & 5) != 0) {
            if (greenButton != null) {
                greenButtonValue = greenButton.get();
            }
            if ((dirtyFlags & 5) != 0) {
                if (greenButtonValue) {
                    dirtyFlags |= 0x100;
                } else {
                    dirtyFlags |= 0x80;
                }
            }
            if (greenButtonValue) {
                tvRecordBackground = DynamicUtil.getDrawableFromResource(this.tvRecord, R.drawable.btn_score_record_selector);
            } else {
                tvRecordBackground = DynamicUtil.getDrawableFromResource(this.tvRecord, R.drawable.btn_score_record_white_selector);
            }
        }
        if ((dirtyFlags & 6) != 0) {
            this.myVoiceGroup.setVisibility(recordingViewGONEViewVISIBLE);
            this.tvFinish.setTextColor(colorFinishText);
            TextViewBindingAdapter.setText(this.tvFinish, tvFinishText);
        }
        if ((dirtyFlags & 5) != 0) {
            ViewBindingAdapter.setBackground(this.tvRecord, tvRecordBackground);
        }
    }

    public static ViewRecordBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ViewRecordBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // The layout id comes from the com.youdao.cet R class, while the view ids come from this
        // module's R.
        return (ViewRecordBinding) DataBindingUtil.inflate(inflater, com.youdao.cet.R.layout.view_record, root, attachToRoot, bindingComponent);
    }

    public static ViewRecordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ViewRecordBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and binds the result directly.
        return bind(inflater.inflate(com.youdao.cet.R.layout.view_record, null, false), bindingComponent);
    }

    public static ViewRecordBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ViewRecordBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root view carrying this layout's tag can be bound; any other view throws, with
        // its tag in the message.
        if ("layout/view_record_0".equals(view.getTag())) {
            return new ViewRecordBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
