package com.youdao.community.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.youdao.community.R;
import com.youdao.community.activity.base.BigBangBaseActivity;
import com.youdao.community.task.SaveBitmapTask;
import com.youdao.community.util.FileUtils;
import com.youdao.community.view.MutilStateView;
import com.youdao.community.view.TitleView;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class ImagePagerActivity extends BigBangBaseActivity implements TitleView.OnTitleClickListener {

    private static final String TAG = "ImagePagerActivity";

    /**
     * Relative to the external storage root, so for example a root of /sdcard gives
     * /sdcard/DCIM/youdao/photos.
     */
    private static final String IMAGE_SAVE_PATH = "DCIM/youdao/photos";

    private ViewPager mViewPager;

    private ArrayList<String> mUrlList;

    private String mCurrentUrl;

    /**
     * 启动本Activity的来源
     */
    private String mFrom = "";

    private TitleView titleView;

    private File mDirDcim;

    /**
     * Created only when the first http or https page loads, and stopped in onDestroy, so pending
     * downloads end with the activity.
     */
    private RequestQueue mRequestQueue;

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Positions are zero-based, so with 5 URLs and position 2 the title reads "(3/5)"
            // after the label.
            titleView.setTitle(getString(R.string.image_detail_pager) + "(" + (position + 1) + "/" + mUrlList.size() + ")");
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected int layoutId() {
        return R.layout.activity_image_detail_pager;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
    }

    @Override
    protected void onInit() {
        readArgs();
        // readArgs calls finish() when extras are missing, and this return keeps setupView from
        // using a null URL list.
        if (isFinishing()) {
            return;
        }
        setupView();
        mDirDcim = getImageSavePath();
    }

    @Override
    protected void onInitControls() {
    }

    private File getImageSavePath() {
        File dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdDir = Environment.getExternalStorageDirectory();
            dir = new File(sdDir, IMAGE_SAVE_PATH);
        }
        // Null when storage is not mounted; the save action then reports failure instead of
        // copying.
        return dir;
    }

    private void setupView() {
        titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setTitle(R.string.image_detail_pager);
        titleView.setOpera(R.drawable.more_selector);
        titleView.setTitleListener(this);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setAdapter(new ImageAdapter(mUrlList));
        int index = mUrlList.indexOf(mCurrentUrl);
        mViewPager.setCurrentItem(index);
        // setCurrentItem(0) does not fire onPageSelected, so update the title here
        if (0 == index)
            mOnPageChangeListener.onPageSelected(0);
    }

    @Override
    protected void onDestroy() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onNumClick() {
    }

    @Override
    public void onOperaClick() {
        showPopup(titleView.getOperaView());
    }

    protected boolean showBottomAd() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the early one from readArgs, so the activity always
        // leaves with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void readArgs() {
        this.mFrom = this.getIntent().getStringExtra("FROM");
        this.mCurrentUrl = this.getIntent().getStringExtra("currentUrl");
        this.mUrlList = this.getIntent().getStringArrayListExtra("urls");
        // The activity closes if either the current URL or the URL list is missing, or if the list
        // is empty, because the pager and its title need at least one URL.
        if (null == this.mCurrentUrl || null == this.mUrlList
                || this.mUrlList.size() < 1) {
            this.finish();
        }
    }

    private class ImageAdapter extends PagerAdapter {

        private ArrayList<String> mUrls;

        /**
         * Updated by setPrimaryItem to the page currently in view, so the save menu acts on the
         * visible image and not on a neighbour that is also loaded.
         */
        private View mCurrentView;

        private ImageAdapter(ArrayList<String> urls) {
            this.mUrls = urls;
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final MutilStateView view = new MutilStateView(container.getContext());
            view.showLoadingView();
            loadImage(view, mUrls.get(position));
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so comparing
            // identity is enough.
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);
            mCurrentView = (View) object;
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }
    }

    @TargetApi(11)
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_image_pager, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                View view = ((ImageAdapter) mViewPager.getAdapter()).getPrimaryItem();
                // the tag holds the local file path once the image has loaded
                if (view.getTag() instanceof String) {
                    String path = (String) view.getTag();
                    if (mDirDcim != null) {
                        File srcFile;
                        try {
                            srcFile = new File(path);
                            FileUtils.copyFile(srcFile, mDirDcim);
                            Toast.makeText(ImagePagerActivity.this, getString(R.string.save_image_to_dcim), Toast.LENGTH_SHORT).show();
                            // The scan broadcast names the file of the same name inside the save
                            // directory, so the gallery indexes the copy rather than the cached
                            // source.
                            scanPhoto(ImagePagerActivity.this, new File(mDirDcim, srcFile.getName()));
                            return true;
                        } catch (IOException e) {
                            Log.w(TAG, "save image fail...");
                        }
                    }
                    // Reached when the save directory is null or the copy threw IOException; the
                    // successful path returned earlier.
                    Toast.makeText(ImagePagerActivity.this, getString(R.string.save_image_to_dcim_fail), Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        popup.show();
    }

    public static void scanPhoto(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    private void loadImage(final MutilStateView view, final String url) {
        if (url.startsWith("file://")) {
            URI uri = null;
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            if (uri == null) {
                view.showFailView();
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options());
            if (bitmap == null) {
                view.showFailView();
            } else {
                view.getImageView().setImageBitmap(bitmap);
                view.showSuccessView();
                view.setTag(uri.getPath());
            }
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // One queue is shared by all remote pages and reused for later pages.
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(this);
            }
            SaveBitmapTask task = new SaveBitmapTask(mRequestQueue, url, new SaveBitmapTask.Completion() {
                @Override
                public void onSuccess(String url, String localPath) {
                    // The task hands back a local path, so the tag points to a file that the save
                    // action can copy.
                    Bitmap bitmap = BitmapFactory.decodeFile(localPath, options());
                    if (bitmap == null) {
                        view.showFailView();
                    } else {
                        view.getImageView().setImageBitmap(bitmap);
                        view.showSuccessView();
                        view.setTag(localPath);
                    }
                }

                @Override
                public void onError(Exception e) {
                    view.showFailView();
                }
            });
            task.execute();
        } else {
            // Any other scheme, or a URL with no scheme at all, shows the fail view at once.
            view.showFailView();
        }
    }

    private BitmapFactory.Options options() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 image takes
        // about 2 MB rather than 4 MB; it drops alpha, and inDither reduces the banding this
        // causes.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        return options;
    }

}
