/*
 * Lists downloaded listening files and saved practice files for the CET4 and CET6 folders, lets
 * the user tick them, and deletes the ticked ones. LoadCacheTask scans the folders off the main
 * thread and swaps the results into the two adapter-backed lists. The tick handlers keep
 * mChoseItems (directory and file name pairs) and mChoseSize (their summed size) in step with each
 * item's checked flag. The clear button opens a confirm dialog, ClearCacheTask deletes the chosen
 * files, and initCacheInfo then resets the selection and reloads. The afterClean flag carries over
 * from clearing to loading so the right toast is shown.
 */
package com.youdao.cet.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.adapter.CacheDataAdapter;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.Consts;
import com.youdao.cet.common.util.SDCardUtils;
import com.youdao.tools.Toaster;
import com.youdao.cet.common.util.Utils;
import com.youdao.cet.db.DBPracticeUtils;
import com.youdao.cet.model.CacheItem;
import com.youdao.cet.model.SubjectItem;
import com.youdao.cet.model.morningPractice.PracticeSimpleItem;
import com.youdao.cet.view.ExpandableHeightListView;
import com.youdao.yjson.YJson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 缓存管理页面
 * </p>
 */
public class CacheClearActivity extends BaseActivity {

    private static final String TAG = CacheClearActivity.class.getSimpleName();

    @ViewId(R.id.tv_total_storage)
    private TextView mTotalStorageTV;

    @ViewId(R.id.tv_usable_storage)
    private TextView mUsableStorageTV;

    @ViewId(R.id.cb_select_all)
    private CheckBox mSelectAllCB;

    /**
     * Hidden by initCacheInfo until LoadCacheTask finds at least one cached file.
     */
    @ViewId(R.id.ll_cache_view)
    private View mCacheDataView; // 数据显示（列表）

    @ViewId(R.id.btn_clear)
    private Button mClearBtn;

    @ViewId(R.id.ll_listen)
    private LinearLayout listenLayout;

    @ViewId(R.id.ll_practice)
    private LinearLayout practiceLayout;

    @ViewId(R.id.lv_listen_cache_data)
    private ExpandableHeightListView mListenCacheListView;

    @ViewId(R.id.lv_practice_cache_data)
    private ExpandableHeightListView mPracticeCacheListView;

    private Context mContext;

    /**
     * Backs mListenCacheAdapter. It is only replaced in LoadCacheTask.onPostExecute, on the main
     * thread, so the adapter never sees a half-filled list.
     */
    private List<CacheItem> mListenCacheItems = new ArrayList<>();

    private List<CacheItem> mPracticeCacheItems = new ArrayList<>();

    private CacheDataAdapter mListenCacheAdapter;

    private CacheDataAdapter mPracticeCacheAdapter;

    /**
     * Each pair is a file's directory and name, as needed to rebuild the File on delete. Removal
     * relies on Pair.equals, which compares both parts, so a freshly built pair matches the stored
     * one.
     */
    private List<Pair<File, String>> mChoseItems = new ArrayList<>();

    /**
     * Running total of getSize() over the chosen items, shown in the clear button and the confirm
     * dialog as "MB" with two decimals.
     */
    private float mChoseSize = 0;

    /**
     * Set true by ClearCacheTask so the following load can tell "cleaned" apart from "nothing
     * cached" when no files remain.
     */
    private boolean afterClean = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cache_clear;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mContext = this;
        mListenCacheAdapter = new CacheDataAdapter(this, mListenCacheItems);
        mListenCacheListView.setAdapter(mListenCacheAdapter);
        mListenCacheListView.setExpanded(true);
        mPracticeCacheAdapter = new CacheDataAdapter(this, mPracticeCacheItems);
        mPracticeCacheListView.setAdapter(mPracticeCacheAdapter);
        mPracticeCacheListView.setExpanded(true);
        // Loads once on creation; the adapters must be set before this so the load result has
        // lists to fill.
        initCacheInfo();
    }

    @Override
    protected void setListeners() {
        mSelectAllCB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection is rebuilt from scratch on each tap, so toggling select-all twice
                // cannot add duplicate pairs or double-count sizes.
                mChoseSize = 0;
                mChoseItems.clear();
                for (CacheItem item : mListenCacheItems) {
                    // The checkbox has already toggled when the click fires, so isChecked() is the
                    // new state. Unchecking leaves mChoseItems empty and mChoseSize at 0.
                    if (mSelectAllCB.isChecked()) {
                        item.setIsChecked(true);
                        mChoseItems.add(new Pair<>(item.getFileDir(), item.getFileName()));
                        mChoseSize += item.getSize();
                    } else {
                        item.setIsChecked(false);
                    }
                }
                for (CacheItem item : mPracticeCacheItems) {
                    if (mSelectAllCB.isChecked()) {
                        item.setIsChecked(true);
                        mChoseItems.add(new Pair<>(item.getFileDir(), item.getFileName()));
                        mChoseSize += item.getSize();
                    } else {
                        item.setIsChecked(false);
                    }
                }
                updateClearBtn();
                mListenCacheAdapter.notifyDataSetChanged();
                mPracticeCacheAdapter.notifyDataSetChanged();
            }
        });
        mClearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAskDialog();
            }
        });

        mListenCacheListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's old state decides whether to add or remove it. The flag is flipped
                // only after the totals are updated.
                boolean preChecked = mListenCacheItems.get(position).isChecked();
                if (preChecked) {
                    mChoseItems.remove(new Pair<File, String>(mListenCacheItems.get(position).getFileDir(), mListenCacheItems.get(position).getFileName()));
                    mChoseSize -= mListenCacheItems.get(position).getSize();
                } else {
                    mChoseItems.add(new Pair<>(mListenCacheItems.get(position).getFileDir(), mListenCacheItems.get(position).getFileName()));
                    mChoseSize += mListenCacheItems.get(position).getSize();
                }
                updateClearBtn();
                // Select-all follows the selection count. For example, with 3 listening and 2
                // practice items, it turns on when the fifth item is ticked and off as soon as one
                // is unticked.
                mSelectAllCB.setChecked(mChoseItems.size() == mListenCacheItems.size() + mPracticeCacheItems.size());
                mListenCacheItems.get(position).setIsChecked(!preChecked);
                mListenCacheAdapter.notifyDataSetChanged();
            }
        });

        mPracticeCacheListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean preChecked = mPracticeCacheItems.get(position).isChecked();
                if (preChecked) {
                    mChoseItems.remove(new Pair<File, String>(mPracticeCacheItems.get(position).getFileDir(), mPracticeCacheItems.get(position).getFileName()));
                    mChoseSize -= mPracticeCacheItems.get(position).getSize();
                } else {
                    mChoseItems.add(new Pair<>(mPracticeCacheItems.get(position).getFileDir(), mPracticeCacheItems.get(position).getFileName()));
                    mChoseSize += mPracticeCacheItems.get(position).getSize();
                }
                updateClearBtn();
                // Same rule as the listening list: the selection count against both lists'
                // combined size.
                mSelectAllCB.setChecked(mChoseItems.size() == mPracticeCacheItems.size() + mListenCacheItems.size());
                mPracticeCacheItems.get(position).setIsChecked(!preChecked);
                mPracticeCacheAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shared by first load and post-clean reload. It clears the selection and hides the list and
     * clear button until LoadCacheTask reports what is left.
     */
    private void initCacheInfo() {
        mChoseSize = 0;
        mChoseItems.clear();
        mSelectAllCB.setChecked(false);
        mCacheDataView.setVisibility(View.INVISIBLE);
        mClearBtn.setVisibility(View.INVISIBLE);
        initSDCardInfo();
        new LoadCacheTask().execute();
    }

    private void initSDCardInfo() {

        // 总容量
        ForegroundColorSpan gcs = new ForegroundColorSpan(
                getResources().getColor(R.color.theme_green));
        String totalM = getResources().getString(R.string.cache_sd_total);
        // The size is reported in MB and divided by 1024 for GB. For example, 30720 MB gives
        // "30.00".
        String totalStr = String.format("%.2f",
                (float) SDCardUtils.getSDAllMBSize() / 1024);
        SpannableString sStr = new SpannableString(totalM + totalStr + "GB");
        // Only the number is colored. The span runs from the end of the label to the end of the
        // number and leaves the "GB" suffix plain.
        sStr.setSpan(gcs, totalM.length(),
                totalM.length() + totalStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTotalStorageTV.setText(sStr);

        // 剩余容量
        String leftM = getResources().getString(R.string.cache_sd_usable);
        String leftStr = String.format("%.2f",
                (float) SDCardUtils.getSDFreeMBSize() / 1024);
        SpannableString sStrLeft = new SpannableString(leftM + leftStr + "GB");
        sStrLeft.setSpan(gcs, leftM.length(),
                leftM.length() + leftStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mUsableStorageTV.setText(sStrLeft);
    }

    private void updateClearBtn() {
        // With nothing chosen the button is hidden, so the confirm dialog cannot open with an
        // empty selection.
        if (mChoseItems.size() > 0) {
            mClearBtn.setVisibility(View.VISIBLE);
            String mClearStr = getString(R.string.cache_clear);
            mClearBtn.setText(mClearStr + String.format("%.2f", mChoseSize) + "MB");
        } else {
            mClearBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void showAskDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setMessage(getString(R.string.cache_clear_ask) + "（共"
                        +  String.format("%.2f", mChoseSize) + "MB）")
                .setPositiveButton(R.string.cache_clear_yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion runs in the background. The dialog is dismissed right
                                // away and the task's loading dialog takes over.
                                new ClearCacheTask().execute();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.cache_clear_no,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
    }

    private class LoadCacheTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled on the background thread and handed to the activity's lists only in
         * onPostExecute.
         */
        private final List<CacheItem> mLoadedListenItems = new ArrayList<>();

        private final List<CacheItem> mLoadedPracticeItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            onShowLoadingDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Listening files are recognized only when their name matches an id from the bundled
            // subject lists in assets, one list per exam level.
            mLoadedListenItems.addAll(queryCache(new File(Consts.CET4_FILE_PATH),
                    YJson.getList(Utils.getFromAssets(mContext, "cet4content.txt"), SubjectItem[].class)));
            mLoadedListenItems.addAll(queryCache(new File(Consts.CET6_FILE_PATH),
                    YJson.getList(Utils.getFromAssets(mContext, "cet6content.txt"), SubjectItem[].class)));
            mLoadedPracticeItems.addAll(queryPracticeCache());
            // True when either category has something. This decides between showing the list and
            // showing a toast.
            return mLoadedListenItems.size() > 0 || mLoadedPracticeItems.size() > 0;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onDismissLoadingDialog();
            mListenCacheItems.clear();
            mListenCacheItems.addAll(mLoadedListenItems);
            mPracticeCacheItems.clear();
            mPracticeCacheItems.addAll(mLoadedPracticeItems);
            mListenCacheAdapter.notifyDataSetChanged();
            mPracticeCacheAdapter.notifyDataSetChanged();
            // When only one category has files, the other's section is made invisible and the
            // non-empty one stays shown.
            if (aBoolean) {
                mCacheDataView.setVisibility(View.VISIBLE);
                if (mListenCacheItems.size() == 0) {
                    listenLayout.setVisibility(View.INVISIBLE);
                }
                if (mPracticeCacheItems.size() == 0) {
                    practiceLayout.setVisibility(View.INVISIBLE);
                }
                mListenCacheAdapter.notifyDataSetChanged();
                mPracticeCacheAdapter.notifyDataSetChanged();
            } else {
                mCacheDataView.setVisibility(View.INVISIBLE);
                // After a clean that left nothing, the "cleaned" message is shown once and the
                // flag is reset. Otherwise the "no data" message is shown.
                if (afterClean) {
                    Toaster.show(mContext, R.string.cache_cleaned);
                    afterClean = false;
                } else {
                    Toaster.show(mContext, R.string.cache_no_data);
                }
            }
        }

        /**
         * Returns an empty list when dir is not a directory or the subject list failed to parse.
         * Each file is matched to at most one subject.
         */
        private List<CacheItem> queryCache(File dir, List<SubjectItem> subjectItems) {
            List<CacheItem> cacheItems = new ArrayList<>();
            if (dir.isDirectory() && subjectItems != null) {
                File[] files = dir.listFiles();
                for (File file : files) {
                    Log.d(TAG, file.getName());
                    for (SubjectItem item : subjectItems) {
                        // A subject with id "12" matches only a file named "12.suf". The size
                        // comes from the subject metadata, not from the file on disk.
                        if ((item.getId() + ".suf").equals(file.getName())) {
                            CacheItem cacheItem = new CacheItem();
                            cacheItem.setId(item.getId());
                            cacheItem.setTitle(item.getTitle());
                            cacheItem.setSize(item.getSize());
                            cacheItem.setFileDir(dir);
                            cacheItem.setFileName(file.getName());
                            cacheItem.setIsChecked(false);
                            cacheItems.add(cacheItem);
                            break;
                        }
                    }
                }
                // Ids are compared as numbers, so "9" sorts before "12", which plain string order
                // would reverse. Every id must parse as an int.
                Collections.sort(cacheItems, new Comparator<CacheItem>() {
                    @Override
                    public int compare(CacheItem lhs, CacheItem rhs) {
                        if (lhs.getId().equals(rhs.getId())) {
                            return 0;
                        }
                        return Integer.valueOf(lhs.getId()) < Integer.valueOf(rhs.getId()) ? -1 : 1;
                    }
                });
            }
            return cacheItems;
        }

        /**
         * Practice ids come from the local practice database. Files are looked up under the
         * "practice/" subfolder of each exam path.
         */
        private List<CacheItem> queryPracticeCache() {
            List<PracticeSimpleItem> downloadItems = DBPracticeUtils.getAllPractices(mContext);
            List<CacheItem> cacheItems = new ArrayList<>();
            File[] dirs = {
                    new File(Consts.CET4_FILE_PATH + "practice/"),
                    new File(Consts.CET6_FILE_PATH + "practice/")
            };
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    for (File file : files) {
                        for (PracticeSimpleItem item : downloadItems) {
                            if ((item.getId() + ".suf").equals(file.getName())) {
                                CacheItem cacheItem = new CacheItem();
                                cacheItem.setId(item.getId());
                                cacheItem.setTitle(item.getTitle());
                                // Unlike listening items, the size here is measured from the file
                                // itself.
                                cacheItem.setSize(getFileSize(file));
                                cacheItem.setFileDir(dir);
                                cacheItem.setFileName(file.getName());
                                cacheItem.setIsChecked(false);
                                cacheItems.add(cacheItem);
                                break;
                            }
                        }
                    }
                }
            }
            return cacheItems;
        }

        /**
         * Converts bytes to MB rounded to two decimals. For example, 1,000,000 bytes is 0.9537 MB,
         * which becomes round(95.37)/100 = 0.95. A missing or empty file yields 0.0001 rather than
         * 0.
         */
        public float getFileSize(File file) {
            // 转换文件大小
            float size = 0.0001f;
            if (file.exists()) {
                if (file.length() > 0) {
                    size = Math.round(file.length() / 1024.0f / 1024.0f * 100.0f) / 100.0f;
                }
            }
            return size;
        }
    }

    private class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            onShowLoadingDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The chosen list is read here, off the main thread, while the loading dialog covers
            // the screen.
            afterClean = false;
            Iterator<Pair<File, String>> iter = mChoseItems.iterator();
            while (iter.hasNext()) {
                Pair<File, String> pair = iter.next();
                File file = new File(pair.first, pair.second);
                // Files already gone are skipped. The result of delete() is not checked, so a
                // failed delete only shows up as a file that reappears on reload.
                if (file.exists()) {
                    file.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onDismissLoadingDialog();
            // Must be set before initCacheInfo starts the reload that reads it.
            afterClean = true;
            initCacheInfo();
        }
    }
}
