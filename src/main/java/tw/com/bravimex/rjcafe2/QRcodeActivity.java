/*
 * Shows the member's QR code together with the account and name. onCreate sizes a square code from
 * the screen width. When a token is stored, GetQRCode fetches the code text, replaces its second
 * comma-separated field with the stored name, encodes the result with ZXing and shows the bitmap.
 * onDestroy recycles that bitmap.
 */
package tw.com.bravimex.rjcafe2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.bravimex.rjcafe2.main.BaseActivity;

public class QRcodeActivity extends BaseActivity {
    /**
     * Static, so all instances share the size last computed in onCreate; the callback in GetQRCode
     * reads it when encoding.
     */
    public static int barcodeWidth, barcodeHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        //標題列
        aq.id(R.id.right_layout).gone();

        @SuppressWarnings("deprecation")
        Display display = getWindowManager().getDefaultDisplay();
        // The side of the square is the screen width minus 110dp; for example, a 1080px-wide
        // screen where 110dp is 330px gives a 750×750 code.
        barcodeWidth = barcodeHeight = display.getWidth() - dip2px(110);

        //取得格式化後的QR Code
        if(!"".equals(rBase.storage.getToken()))
            GetQRCode();
    }

    /**
     * Called only when the stored token is non-empty; otherwise no request is made and the image
     * and texts are not set by this class.
     */
    private void GetQRCode() {
        Map<String, Object> map = new HashMap<String, Object>();
        String AccessToken = rBase.storage.getToken();
        map.put("Token", AccessToken);

        rBase.ajax(rBase.mcardApiPath + getString(R.string.GetQRCode), map, new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    // split drops trailing empty fields, and the reply needs at least two fields
                    // because index 1 is overwritten. For example, "a,b,c" with stored name N
                    // becomes "a,N,c".
                    String[] QRcode = json.getString("QRCode").split(",");
                    QRcode[1] = rBase.storage.getName();
                    String QRcode_str = "";
                    for(int i=0;i<QRcode.length;i++){
                        if(i < (QRcode.length -1)){
                            QRcode_str += QRcode[i] + ",";
                        }else{
                            QRcode_str += QRcode[i];
                        }
                    }
                    // Encoding failures are caught and ignored here, leaving the image empty while
                    // the account and name below are still filled in.
                    try {
                        //建立條碼所要的資訊，設定編碼、四周保留多少pixel
                        Hashtable hs = new Hashtable();
                        // UTF-8 lets a non-ASCII name be encoded, and a margin of 0 leaves no
                        // quiet zone around the code inside the bitmap.
                        hs.put(EncodeHintType.CHARACTER_SET, "utf-8");
                        hs.put(EncodeHintType.MARGIN, 0);
                        BitMatrix bitMatrix = new MultiFormatWriter().encode(
                                QRcode_str, BarcodeFormat.QR_CODE, barcodeWidth, barcodeHeight, hs);
                        Bitmap bitmap = rBase.bitMatrix2Bitmap(bitMatrix);
                        //產生圖片在ImageView上
                        aq.id(R.id.img).image(bitmap);

                    } catch (Exception e) {
                    }

                    aq.id(R.id.id_text).text(rBase.storage.getAccount());
                    aq.id(R.id.name_text).text(rBase.storage.getName());
                    if(rBase.storage.getName().equals("")){
                        aq.id(R.id.name_text).gone();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //釋放 QR Code 圖片佔用的記憶體
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles only when a drawable is set, and the cast requires that drawable to be a
        // BitmapDrawable.
        if(aq.id(R.id.img).getImageView().getDrawable()!=null)
            ((BitmapDrawable) aq.id(R.id.img).getImageView().getDrawable()).getBitmap().recycle();
    }
}
