/*
 * Shows a fixed-size popup with a close button that dismisses it and a share button that forwards
 * to a caller-supplied ShareListener. The dialog and binding are created once per fragment
 * instance, and the click handlers are attached on every onCreateDialog call.
 */
package com.youdao.cet.fragment;

import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;

import com.youdao.cet.R;
import com.youdao.cet.databinding.ViewTaskSuccessPopupBinding;

public class TaskSuccessFragment extends DialogFragment {

    public static final String TAG = TaskSuccessFragment.class.getSimpleName();

    private Dialog mSuccessDialog;

    private ViewTaskSuccessPopupBinding mBinding;
    private ShareListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mSuccessDialog == null) {
            mBinding = DataBindingUtil.inflate(getActivity().getLayoutInflater(), R.layout.view_task_success_popup, null, false);
            mSuccessDialog = new Dialog(getActivity(), R.style.Dialog_NoTitleAndTransparent);
            mSuccessDialog.setContentView(mBinding.getRoot());

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(mSuccessDialog.getWindow().getAttributes());
            // Dimension resources are converted to pixels and truncated to int for the window
            // size.
            lp.width = (int) getResources().getDimension(R.dimen.task_success_width);
            lp.height = (int) getResources().getDimension(R.dimen.task_success_height);

            mSuccessDialog.getWindow().setAttributes(lp);
        }
        updateView();
        return mSuccessDialog;
    }

    private void updateView() {
        mBinding.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBinding.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the share button does nothing. The popup stays open after
                // sharing, so the listener decides whether to dismiss it.
                if (mListener != null) {
                    mListener.onShare();
                }
            }
        });
    }

    public void setShareListener(ShareListener listener) {
        this.mListener = listener;
    }

    /**
     * A single callback through which the host carries out the share.
     */
    public interface ShareListener {
        void onShare();
    }
}
