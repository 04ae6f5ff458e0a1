/*
 * Shows a swipeable pager of images whose URLs arrive as intent extras, optionally overlaying a
 * rotated text watermark and marking the window secure. onCreate first asks for external-storage
 * write permission on Android 6.0 and above, then wraps each URL in an ImageModel and hands the
 * list, start index and flags to LargeImageViewPage, which becomes the content view. The
 * permission reply only produces a toast on denial, and the screen is built whether or not
 * permission is granted.
 */
package com.study;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.Toast;

import com.quavetix.largeimage.ImageModel;
import com.quavetix.largeimage.LargeImageViewPage;
import com.quavetix.largeimage.WaterMarkMultiline;

import java.util.ArrayList;
import java.util.List;

public class LongLargeImageActivity extends FragmentActivity{

    /**
     * Request code that onRequestPermissionsResult matches to recognise the reply to the storage
     * request made in getPermissions.
     */
    private final int GET_PERMISSION_REQUEST = 1000; //权限申请自定义码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestPermissions is asynchronous, so onCreate goes on building the view before the
        // user answers the dialog.
        getPermissions();

        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            // Every extra is read as a string with a default, so a missing index means page 0;
            // index must be a decimal integer string because Integer.parseInt below throws
            // NumberFormatException otherwise.
            String index = bundle.getString("index","0");
            String waterMark = bundle.getString("waterMark","XXQD");
            String needWater = bundle.getString("needWater","0");
            ArrayList<String> urlList = bundle.getStringArrayList("urls");
            String onlyShow = bundle.getString("onlyShow","0");

            List<ImageModel> list = new ArrayList<>();
            if(urlList !=null && urlList.size()>0){
                for(String uri : urlList){
                    ImageModel model = new ImageModel();
                    model.setUrl(uri);
                    list.add(model);
                }
            }else{
                // finish() does not return from onCreate, so the pager below is still built, with
                // the empty list.
                finish();
            }

            LargeImageViewPage largeImageViewPage = new LargeImageViewPage(this,list,Integer.parseInt(index),needWater,onlyShow);
            setContentView(largeImageViewPage);

            // Only the exact string "1" turns the watermark on; the single watermark text, or
            // "XXQD" when none is given, becomes a one-line list.
            if(needWater.equals("1")){
                ArrayList<String> textWaterList = new ArrayList<>();
                textWaterList.add(waterMark);
                WaterMarkMultiline.showWaterMarkMultiline(this,textWaterList,-45,12);
                // FLAG_SECURE stops screenshots and screen recording of this window while the
                // watermark is shown.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }


    //android 6.0 以上申请权限
    private void getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GET_PERMISSION_REQUEST);
            }
        }
    }


    //回调提示
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == GET_PERMISSION_REQUEST) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before reading the first entry.
            if (grantResults.length >= 1) {
                // Only the first result is read because exactly one permission was requested.
                int writeResult = grantResults[0];
                boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED; //读写内存权限
                if (!writeGranted) {
                    Toast.makeText(this,"请到设置-权限管理中开启",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
