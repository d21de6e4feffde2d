package com.youdao.crackingenglish.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.base.BaseActivity;
import com.youdao.crackingenglish.common.util.FileDownloadUtil;
import com.youdao.crackingenglish.common.util.FileUtils;
import com.youdao.crackingenglish.widget.MutilStateView;
import com.youdao.ydmaterial.YDLoadingDialog;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ImagePagerActivity extends BaseActivity {
    private static final String TAG = "ImagePagerActivity";
    /**
     * Resolved under the public DCIM directory, so copies land in DCIM/youdao/photos.
     */
    private static final String IMAGE_SAVE_PATH = "youdao/photos";
    private ViewPager mViewPager;
    private String mCurrentUrl;
    private ArrayList<String> mUrlList;
    private File mDirDcim;
    /**
     * Set from the optional FROM extra, which none of the starters below put, so after readArgs it
     * is null for those callers. Every check on it is written as "BAIKE".equals(mFrom) so a null
     * value is handled.
     */
    private String mFrom = "";
    private boolean mHideSaveButton = false;

    /**
     * Stores the values under the keys currentUrl, urls and hideSaveButton, which readArgs reads
     * back.
     */
    public static void startActivity(Context context, String currentUrl, ArrayList<String> urls, boolean hideSaveButton) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("currentUrl", currentUrl);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("hideSaveButton", hideSaveButton);
        context.startActivity(intent);
    }

    /**
     * Leaves the save entry visible by passing false for hideSaveButton.
     */
    public static void startActivity(Context context, String currentUrl, ArrayList<String> urls) {
        startActivity(context, currentUrl, urls, false);
    }

    /**
     * Wraps the single URL in a one-element list, so the pager has one page and the title reads
     * 1/1.
     */
    public static void startActivity(Context context, String currentUrl) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(currentUrl);
        startActivity(context, currentUrl, urls);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_image_pager;
    }


    protected boolean showBottomAd() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArgs();
        setupView();
        // The save folder is resolved after the views exist; it is created here when missing so a
        // later copy has a target.
        mDirDcim = getImageSavePath();
    }


    /**
     * mkdirs also creates any missing parent folders.
     */
    private File getImageSavePath() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File imagesSave = new File(dcim, IMAGE_SAVE_PATH);
        if (!imagesSave.exists()) imagesSave.mkdirs();
        return imagesSave;
    }

    private void setupView() {
        mViewPager = findViewById(R.id.imagepager_viewpager);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setAdapter(new ImageAdapter(mUrlList));
        // Keeps two pages on each side alive, so up to five pages hold images at once. A page
        // further away is destroyed and loads again from scratch when the user returns to it.
        mViewPager.setOffscreenPageLimit(2);
        // indexOf picks the first matching entry when the list holds duplicate URLs.
        int position = mUrlList.indexOf(mCurrentUrl);
        mViewPager.setCurrentItem(position);
        // ViewPager does not report a selection when it is already on page 0, so the listener is
        // called by hand to set the first title.
        if (position == 0) {
            mOnPageChangeListener.onPageSelected(0);
        }
    }

    private void readArgs() {
        Intent intent = getIntent();
        mFrom = intent.getStringExtra("FROM");
        mCurrentUrl = intent.getStringExtra("currentUrl");
        mUrlList = intent.getStringArrayListExtra("urls");
        mHideSaveButton = intent.getBooleanExtra("hideSaveButton", false);
        // A missing current URL, or a missing or empty list, ends the activity.
        if (mCurrentUrl == null ||
                mUrlList == null || mUrlList.size() < 1) {
            finish();
        }
    }


    /**
     * setTitle is called only when a support action bar exists.
     */
    private void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            setTitle(title);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Hides the menu entry with id more when the caller asked to hide saving or when FROM was
        // BAIKE.
        if (mHideSaveButton || "BAIKE".equals(mFrom)) {
            MenuItem menuItem = menu.findItem(R.id.more);
            menuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_image_pager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home does not return here, so control also reaches the super call at the end.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (item.getItemId() == R.id.save) {
            ImageAdapter adapter = (ImageAdapter) mViewPager.getAdapter();
            View primaryItem = adapter.getPrimaryItem();
            // The tag is set only after an image has loaded. While a page is still loading or has
            // failed, there is no String tag and the save request does nothing.
            Object tag = primaryItem.getTag(R.id.tag);
            if (tag instanceof String) {
                String path = ((String) tag);
                File saveFile = new File(path);
                if (mDirDcim != null) {
                    if (saveFile.isFile()) { // 本地文件，直接保存
                        try {
                            FileUtils.copyFileToDirectory(saveFile, mDirDcim);
                            Toast.makeText(this, getString(R.string.save_image_to_dcim), Toast.LENGTH_SHORT).show();
                            scanPhoto(this, new File(mDirDcim, saveFile.getName()));
                            return true;
                        } catch (IOException e) {
                            // After a failed copy, control falls through to the failure toast
                            // below.
                            Log.w(TAG, "save image fail...");
                        }
                    } else { // 网络图片，走下载逻辑
                        // The dialog cannot be cancelled, so the user waits for the download; each
                        // callback dismisses it.
                        YDLoadingDialog waitingDialog = new YDLoadingDialog(this);
                        waitingDialog.setCancelable(false);
                        waitingDialog.setLoadingText(getString(R.string.saving_image));
                        waitingDialog.show();

                        FileDownloadUtil.INSTANCE.downloadImage(
                                path, new FileDownloadUtil.Callback() {
                                    @Override
                                    public void onSuccess(@NotNull String localFile) {
                                        waitingDialog.dismiss();
                                        try {
                                            File downloadedFile = new File(localFile);
                                            FileUtils.copyFileToDirectory(downloadedFile, mDirDcim);
                                            Toast.makeText(ImagePagerActivity.this,
                                                    getString(R.string.save_image_to_dcim),
                                                    Toast.LENGTH_SHORT).show();
                                            scanPhoto(ImagePagerActivity.this, new File(mDirDcim, downloadedFile.getName()));
                                        } catch (IOException e) {
                                            Log.w(TAG, "save image fail...");
                                            Toast.makeText(ImagePagerActivity.this,
                                                    getString(R.string.save_image_to_dcim_fail),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onError(@NotNull Exception e) {
                                        waitingDialog.dismiss();
                                        Toast.makeText(ImagePagerActivity.this,
                                                getString(R.string.save_image_to_dcim_fail),
                                                Toast.LENGTH_SHORT).show();
                                        Log.e(TAG, "Download image fail.", e);
                                    }
                                });
                        // Returns right after the download is requested; success or failure is
                        // reported from the callbacks.
                        return true;
                    }
                }
                // Reached when the save folder is null or when copying a local file threw.
                Toast.makeText(ImagePagerActivity.this,
                        getString(R.string.save_image_to_dcim_fail), Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public static void scanPhoto(Context cxt, File file) {
        // Broadcasting a scan request for the file URI lets the gallery index the new copy.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        cxt.sendBroadcast(mediaScanIntent);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (!"BAIKE".equals(mFrom)) {
                // Positions start at zero, so index 2 in a 5-item list shows 3/5.
                setActionBarTitle((position + 1) + "/" + mUrlList.size());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void loadImage(MutilStateView item, String url) {
        if (url.startsWith("file://")) { //本地
            URI uri = null;
            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // A file URL that cannot be parsed leaves uri null and shows the failure view.
            if (uri == null) {
                item.showFailView();
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options());
            if (bitmap == null) {
                item.showFailView();
            } else {
                item.getImageView().setImageBitmap(bitmap);
                item.showSuccessView();
                // The tag is a plain filesystem path, so the save action finds an existing file
                // and copies it instead of downloading it.
                item.setTag(R.id.tag, uri.getPath());
            }
            return;
        }
        try {
            // A ViewTarget bound to the page lets Glide size the load to that view and deliver the
            // drawable there.
            ViewTarget<MutilStateView, BitmapDrawable> target = new ViewTarget<MutilStateView, BitmapDrawable>(item) {
                @Override
                public void onResourceReady(@NonNull BitmapDrawable resource, @Nullable Transition<? super BitmapDrawable> transition) {
                    if (resource == null) {
                        view.showFailView();
                    } else {
                        view.getImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        view.getImageView().setImageDrawable(resource);
                        view.showSuccessView();
                        // Remote images are tagged with the URL itself, so saving downloads the
                        // image again through FileDownloadUtil.
                        view.setTag(R.id.tag, url);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    view.showFailView();
                }
            };
            Glide.with(this).as(BitmapDrawable.class).load(url).into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RGB_565 stores 2 bytes per pixel instead of 4, so a 1000x1000 image needs about 2 MB instead
     * of 4 MB. Dithering softens the colour banding that comes from the lower colour depth.
     */
    private BitmapFactory.Options options() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // 图片质量下降显示, 占用内存更小
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        return options;
    }

    /**
     * Each page view is its own key object, so isViewFromObject is an identity check.
     */
    private class ImageAdapter extends PagerAdapter {
        private ArrayList<String> mUrls;
        private View mCurrentView;

        private ImageAdapter(ArrayList<String> urls) {
            mUrls = urls;
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            MutilStateView item = new MutilStateView(container.getContext());
            // The loading state is shown first because the file branch sets the final state at
            // once, while Glide sets it later.
            item.showLoadingView();
            loadImage(item, mUrls.get(position));
            container.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Records the page ViewPager currently treats as primary, which the save action reads
            // through getPrimaryItem. It stays null until the pager first calls this method.
            this.mCurrentView = (View) object;
        }

        public View getPrimaryItem() {
            return this.mCurrentView;
        }
    }
}
