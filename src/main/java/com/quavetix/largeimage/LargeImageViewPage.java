/*
 * Builds a full-screen pager over a list of images with an "n/total" counter and an optional save
 * button. The constructor inflates the layout, attaches a CustomPagerAdapter over the same list,
 * then jumps to the starting index. A page-change listener keeps currentIndex and the counter in
 * step, and the save button uses currentIndex to pick the ImageModel to copy. Saving copies that
 * image's downloaded file into the public Pictures directory under a timestamped name, reporting
 * success or failure by toast.
 */
package com.quavetix.largeimage;

import android.content.Context;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.study.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LargeImageViewPage extends FrameLayout {
    private Context mContext;
    private TextView tvIndex;
    private ViewPager viewPager;
    private List<ImageModel> mImgs;
    private int currentIndex;
    private Button btSave;

    public LargeImageViewPage(Context context, List<ImageModel> imgs, int index, String needWater, String onlyShow) {
        super(context);

        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.long_large_view_pager, this, true);// 装载布局文件
        mImgs = imgs;

        // 获取控件、设置属性等
        tvIndex = (TextView) findViewById(R.id.tv_index);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        btSave = (Button) findViewById(R.id.bt_save_img);

        CustomPagerAdapter adapter = new CustomPagerAdapter(context, imgs);
        viewPager.setAdapter(adapter);
        // The save button shows only when both needWater and onlyShow are exactly "0"; a null for either
        // throws here.
        btSave.setVisibility(needWater.equals("0") && onlyShow.equals("0") ? VISIBLE : GONE);
        // The counter is hidden for a single image, where "1/1" would add nothing.
        tvIndex.setVisibility(mImgs.size() > 1 ? VISIBLE : GONE);

        btSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageModel imageModel = mImgs.get(currentIndex);
                File file = imageModel.getFile();
                // getFile stays null until that page's download completes, so saving before then
                // only shows the failure toast.
                if (file != null) {//已经加载
                    try {
                        copyFile(file, imageModel.getUrl());
                    } catch (IOException e) {
                        Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Stored before setCurrentItem so the counter matches the first page; the listener is
        // added afterwards, so this initial jump never reaches onPageSelected.
        this.currentIndex = index;
        // One-based: index 0 of 3 images reads "1/3".
        tvIndex.setText((currentIndex + 1) + "/" + mImgs.size());
        viewPager.setCurrentItem(currentIndex);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                tvIndex.setText((currentIndex + 1) + "/" + mImgs.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Builds a timestamp such as 20240105143000123 for file names; the milliseconds keep two saves
     * within the same second from sharing a name.
     */
    public static String getTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return format.format(new Date(System.currentTimeMillis()));//获取当前时间
    }

    /**
     * 复制单个文件
     */
    public void copyFile(File file, String url) throws IOException {
        // A URL ending in "gif" or "GIF" saves as .gif; every other URL, including one ending in
        // "Gif", saves as .jpg whatever its real type.
        String format = ".jpg";
        if (url.endsWith("gif") || url.endsWith("GIF"))
            format = ".gif";
        // The copy lands directly in the shared Pictures directory, e.g.
        // Pictures/XXQD-<timestamp>.jpg.
        String newPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/XXQD-" + getTimestamp() + format;
        FileInputStream inStream = null; //读入原文件
        FileOutputStream fs = null;
        try {
            inStream = new FileInputStream(file);
            fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int byteread = 0;
            // Writes only the byteread bytes filled on each pass, so the final partial 1 KB chunk
            // is not padded.
            while ((byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            Toast.makeText(mContext, "图片已保存手机相册", Toast.LENGTH_SHORT).show();

        } finally {
            // Each stream closes in its own try so a failed input close still lets the output
            // close; if opening fails, the IOException reaches onClick's catch after this cleanup.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
}
