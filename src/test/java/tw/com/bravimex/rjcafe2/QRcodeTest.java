/*
 * Opens the member QR code screen, decodes the code with ZXing and checks its comma-separated
 * fields, account, stored name and last four ID digits, together with the text shown beneath it.
 */
package tw.com.bravimex.rjcafe2;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.bravimex.rjcafe2.Misc.Storage;

@RunWith(RobolectricTestRunner.class)
public class QRcodeTest {

    /**
     * Reads the ImageView's bitmap pixels into ZXing; split with limit -1 keeps trailing empty
     * fields, so "a,b," gives three fields.
     */
    private static String[] decode(App app) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) app.view("img")).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
                bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText().split(",", -1);
    }

    @Test
    public void memberQrCodeCarriesTheStoredNameWithTheAccountAndNameBeneath() throws Exception {
        App app = new App().login("7000001", "cafe01", "6789").tap("會員條碼");

        String[] fields = decode(app);
        assertEquals("7000001", fields[0]);
        assertEquals("王小明", fields[1]);
        assertEquals("6789", fields[2]);
        assertEquals("7000001", app.text("id_text"));
        assertEquals("王小明", app.text("name_text"));

        // With the stored name cleared, reopening the screen must encode an empty name field and
        // hide the name line.
        new Storage(app.application).setName("");
        app.back().tap("會員條碼");

        assertEquals("", decode(app)[1]);
        assertEquals(View.GONE, app.view("id_text > name_text").getVisibility());
    }
}
