/*
 * Covers two areas. The first is the label-and-value text that the driving licence and vehicle
 * licence objects build from their fields. The second is RecoImageView's sample-size calculation
 * and its icon bytes, a shrunk JPEG made from generated PNG files.
 */
package com.torvilio.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torvilio.views.RecoImageView;
import com.ym.vehicle.vo.VehicleInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OcrTextAndImageTest {

    @Test
    public void resultTextsListTheFieldsWithTheirLabels() {
        JiazInfo jz = new JiazInfo();
        jz.setYMcardNo("110101");
        jz.setYMname("张三");
        // Fields that were never set print as "null". getIDText ends each line with \n and
        // getIDText2 with \r\n, and startsWith checks only the leading lines.
        assertTrue(jz.getIDText().startsWith("证号：110101\n姓名：张三\n性别：null\n"));
        assertTrue(jz.getIDText2().startsWith("cardType：驾照\r\nName：张三\r\nCardNo.：110101\r\nSex：null\r\n"));

        VehicleInfo vi = new VehicleInfo();
        vi.setCardNo("京A12345");
        vi.setVechieleType("小型轿车");
        // The vehicle texts follow the same pattern: labelled lines, "null" for unset fields, and
        // \r\n in the second form.
        assertTrue(vi.getVehicleText().startsWith("号牌号码：京A12345\n车辆类型：小型轿车\n所有人：null\n"));
        assertTrue(vi.getVehicleText2().startsWith("Name:null\r\nCardNo.:京A12345\r\n"));
    }

    @Test
    public void sampleSizeIsRoundedAndIconBytesAreTheShrunkJpeg() throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 1200;
        o.outHeight = 1600;
        assertEquals(24, RecoImageView.computeSampleSize(o, 60, 4800));
        o.outWidth = 300;
        o.outHeight = 300;
        assertEquals(4, RecoImageView.computeSampleSize(o, -1, 10000));

        File png = writePng(200, 100);
        RecoImageView view = new RecoImageView(RuntimeEnvironment.getApplication());
        // A 200x100 PNG comes back as JPEG bytes that decode to 50x25, a quarter of each side.
        byte[] jpeg = view.getIconByte(png.getPath());
        Bitmap icon = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(50, icon.getWidth());
        assertEquals(25, icon.getHeight());
        // A path that does not exist gives null instead of bytes.
        assertNull(new RecoImageView(RuntimeEnvironment.getApplication()).getIconByte(png.getPath() + ".missing"));

        // a second, larger image on the same view is scaled by its own size (800x400: 1/16)
        jpeg = view.getIconByte(writePng(800, 400).getPath());
        icon = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(50, icon.getWidth());
        assertEquals(25, icon.getHeight());
    }

    /**
     * Writes a single-colour PNG of the given size to a new temp file and returns that file.
     */
    private static File writePng(int width, int height) throws Exception {
        File png = File.createTempFile("card", ".png");
        Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 0xff3366cc has an alpha of 0xff, so every pixel is opaque.
        card.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        card.compress(Bitmap.CompressFormat.PNG, 100, out);
        Files.write(png.toPath(), out.toByteArray());
        return png;
    }
}
