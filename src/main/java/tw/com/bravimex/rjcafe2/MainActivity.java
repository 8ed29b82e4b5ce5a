package tw.com.bravimex.rjcafe2;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

import tw.com.bravimex.rjcafe2.Misc.Global;
import tw.com.bravimex.rjcafe2.Misc.IGoogleApiClient;
import tw.com.bravimex.rjcafe2.main.BaseActivity;

/**
 * Member home: one button per menu category, which opens OrderActivity at that category, and the
 * member QR code and today's orders. While it is resumed, the nearby store is kept in
 * Global.storeName for the order detail.
 */
public class MainActivity extends BaseActivity {

    private GmsLocationUtil gmsLocationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final ArrayList<String> allType = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.categories)));
        LinearLayout categoryList = (LinearLayout) findViewById(R.id.category_list);
        for (final String type : allType) {
            Button button = new Button(this);
            button.setText(type);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("allType", allType);
                    bundle.putString("chosen", type);
                    rBase.goToActivity(OrderActivity.class, bundle);
                }
            });
            categoryList.addView(button);
        }
        aq.id(R.id.qrcode_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rBase.goToActivity(QRcodeActivity.class);
            }
        });
        aq.id(R.id.history_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rBase.goToActivity(OrderHistoryActivity.class);
            }
        });

        gmsLocationUtil = new GmsLocationUtil(this, new IGoogleApiClient() {
            @Override
            public void onGetStore(String consumerStore) {
                Global.storeName = consumerStore;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A detail hands its cart back only to the menu under it; one left by a placed order is dropped here.
        Global.fromDetail = false;
        gmsLocationUtil.subscribeToLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gmsLocationUtil.unsubscribeToLocationUpdates();
    }
}
