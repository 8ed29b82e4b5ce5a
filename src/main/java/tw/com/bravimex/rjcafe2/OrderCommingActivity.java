/*
 * Shows the order number from the number extra in a dialog that back and outside touches cannot
 * cancel. Its confirm button dismisses the dialog and calls
 * ActivityStackControlUtil.finishAlertActivity. Without that extra, the same call is made at once
 * and no dialog appears.
 */
package tw.com.bravimex.rjcafe2;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tw.com.bravimex.rjcafe2.Misc.ActivityStackControlUtil;
import tw.com.bravimex.rjcafe2.main.BaseActivity;

public class OrderCommingActivity extends BaseActivity {

    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        // Only the key's presence is checked, so a number extra that is present but null still
        // shows the dialog, with empty text.
        if (b.containsKey("number")) {
            dialog = new Dialog(OrderCommingActivity.this, android.R.style.Theme_Dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_order_number);
            dialog.setCancelable(false);
            TextView txtOrderNum = (TextView) dialog.findViewById(R.id.order_num);
            txtOrderNum.setText(getIntent().getExtras().getString("number"));
            Button confirm = (Button) dialog.findViewById(R.id.confirm_btn);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    ActivityStackControlUtil.finishAlertActivity();
                }
            });
            dialog.show();
        } else {
            ActivityStackControlUtil.finishAlertActivity();
        }
    }
}
