/*
 * Lets the user review the cart, pick a pickup store and place the order. Cart rows come from
 * DataUtil.getDetailData through ProductAdapter. The store list is parsed with Gson from the
 * StoreData string resource in four places, each relying on the same order. Confirming runs a
 * chain of steps, each callback starting the next: point balance, then checkForm, then the store's
 * waiting minutes, then PlaceOrder, with a nonzero wait adding a dialog the user must accept
 * first. selectedID, set by the spinner and by the store-name match in onCreate, is sent as
 * StoreNO, and onPause passes the edited items back to OrderActivity through Global.
 */
package tw.com.bravimex.rjcafe2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.bravimex.rjcafe2.Misc.ActivityStackControlUtil;
import tw.com.bravimex.rjcafe2.Misc.Global;
import tw.com.bravimex.rjcafe2.Misc.Pos;
import tw.com.bravimex.rjcafe2.main.BaseActivity;
import tw.com.bravimex.rjcafe2.main.DataUtil;
import tw.com.bravimex.rjcafe2.one.ProductAdapter;

public class OrderDetailActivity extends BaseActivity implements AdapterView.OnItemSelectedListener{

    ProductAdapter mAdapter;
    Dialog dialog;

    private RecyclerView recyclerView;

    Context cx;
    Spinner spinner;

    /**
     * Starts at -1 until a store is chosen. checkForm treats any value at or below 0 as no store,
     * so a store whose uno is 0 never passes checkForm.
     */
    private int selectedID = -1;
    boolean isAreaChosen = false;
    /**
     * Time of the last accepted confirm tap, taken from the elapsedRealtime clock so that changes
     * to the wall clock do not affect the one-second gap.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        cx = this;

        aq.id(R.id.toolbar_title).text("餐點明細");
        aq.id(R.id.toolbar_right).invisible();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        aq.id(R.id.toolbar_num).invisible();

        rBase.bravimexTrack(rBase.storage.getToken(), "RJC1", "page_餐點明細");

        setSpinner();

        // The UsedPoint label shows the cart count, the same number later compared with the point
        // balance; setRecyclerView and onCountChange rewrite it.
        aq.id(R.id.UsedPoint).text(String.valueOf(DataUtil.getInstance(OrderDetailActivity.this).getListNum()));
        setRecyclerView();

        final Button btnConfirm = (Button) findViewById(R.id.confirm_btn);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("miyaki", "selectedID" + String.valueOf(selectedID));
                // Connectivity is checked before the debounce, so a tap without a network does not
                // update mLastClickTime.
                if (!haveInternet()) {
                    rBase.defaultAlert("請開啟網路");
                    return;
                }
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                rBase.openLoading(false);
                Map<String, Object> params = new HashMap<>();
                params.put("Token", rBase.storage.getToken());
                rBase.ajax(rBase.rjApiUrl + getString(R.string.RJcafePoint), params, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        rBase.cancelLoading();
                        try {
                            // The balance arrives as a string and is parsed, and the cart count
                            // must not exceed it. For example, 3 items with 5 points go on to
                            // checkForm, while 6 items with 5 points show the top-up prompt.
                            int points = Integer.valueOf(json.getString("RJcafePoint"));
                            if (DataUtil.getInstance(cx).getListNum() <= points) {
                                if (checkForm()) {
                                    OrderWaitingMinutes();
                                }
                            } else {
                                rBase.firebaseEventSend("menu_btn", "{'alert_name':'point_insufficient'}");
                                showAlert();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            rBase.alert("連線異常，請稍候再試！！");
                        }
                    }
                });

            }
        });
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Pos>>() {
        }.getType();
        // Preselects the store whose name equals Global.storeName, matching by name because Global
        // holds a name rather than a uno. setSelection then fires onItemSelected, which sets
        // selectedID from the same entry. With no match, selectedID keeps -1 until onItemSelected
        // runs.
        ArrayList<Pos> list = gson.fromJson(getString(R.string.StoreData), listType);
        for (int j = 0; j < list.size(); j++) {
            if (Global.storeName.equals(list.get(j).getStorename())) {
                Log.d("miyaki", "uno" + String.valueOf(list.get(j).getUno()));
                selectedID = list.get(j).getUno();
                Log.d("miyaki", "uno selectedID" + selectedID);
                spinner.setSelection(j);
                Log.d("miyaki", "list.get(j).getUno()" + list.get(j).getUno() + "jjj:" + String.valueOf(j));
            }

        }
    }

    /**
     * The positive button, labelled cancel, only closes the dialog. The negative button starts a
     * top-up by opening the AmcardSSOto resource URL with ACTION_VIEW.
     */
    private void showAlert() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("剩餘單位不足是否進行儲值？");
        builder.setCancelable(true);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton("我要儲值", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                String num = rBase.storage.getAccount();
                Calendar calendar = Calendar.getInstance();
                int m = calendar.get(Calendar.MONTH) + 1;
                // apc joins AW, the two-digit month, the account's last four characters, the year
                // and the account's first three characters. For month 3 and account 12345678 it is
                // AW035678, then the year, then 123. An account shorter than four characters makes
                // substring throw.
                String apc = "AW"
                        + (m < 10 ? "0" + String.valueOf(m)
                        : String.valueOf(m)) //月份
                        + num.substring(num.length() - 4) //帳號後四碼
                        + calendar.get(Calendar.YEAR)
                        + num.substring(0, 3);
                // Query values are appended in this fixed order, and pID, chn and avrs are the
                // same on every request.
                Uri uri = Uri.parse(getString(R.string.AmcardSSOto)
                        + "?SSOToken="
                        + rBase.storage.getTk()
                        + "&Account="
                        + rBase.storage.getAccount()
                        + "&hidDeviceID=" + rBase.storage.getDeviceId()
                        + "&pID=h"
                        + "&apc=" + apc
                        + "&chn=RJP"
                        + "&avrs=9747");

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void setRecyclerView() {
        // The listener keeps UsedPoint in step with quantity changes made in the rows and sends
        // adapter messages to the default alert.
        mAdapter = new ProductAdapter(DataUtil.getInstance(this).getDetailData(), OrderDetailActivity.this, 1);
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setListener(new ProductAdapter.ItemListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onAlert(String s) {
                rBase.defaultAlert(s);
            }

            @Override
            public void onCountChange(int total, int position) {
                Log.d("miyaki", getClass().getName() + ":");
                aq.id(R.id.UsedPoint).text(String.valueOf(DataUtil.getInstance(cx).getListNum()));
            }
        });
        aq.id(R.id.UsedPoint).text(String.valueOf(DataUtil.getInstance(OrderDetailActivity.this).getListNum()));

    }


    @Override
    protected void onPause() {
        super.onPause();
        // This runs on every pause, including when the top-up browser opens. After a failed order
        // no items are handed back, because OrderActivity's resume then rebuilds the pages.
        // Otherwise fromDetail tells OrderActivity's onResume to merge DetailList into the cart.
        if (!Global.isOrderFail) {
            Global.fromDetail = true;
            Global.DetailList = mAdapter.getTitleExceptStr();
        }
    }

    private void setSpinner() {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Pos>>() {
        }.getType();
        ArrayList<Pos> list = gson.fromJson(getString(R.string.StoreData), listType);
        // Spinner positions follow the StoreData order, which onItemSelected and the preselect
        // loop in onCreate rely on to map a position back to its uno.
        String array[] = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i).getStorename();
        }

        spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<String> spinAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, array);
        spinAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(spinAdapter);
        spinner.setOnItemSelectedListener(this);
        spinner.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);

    }

    /**
     * The two checks report separately, so with no store and an empty cart two alerts are raised
     * in turn.
     */
    private boolean checkForm() {
        Boolean flag = false;
        int c = DataUtil.getInstance(cx).getListNum();
        if (selectedID > 0 && c > 0) {
            flag = true;
        } else {
            if (selectedID <= 0) {
                rBase.defaultAlert("請選擇取餐地點");
            }
            if (c <= 0) {
                rBase.defaultAlert("請選擇餐點數量");
            }
        }

        return flag;
    }

    private void OrderWaitingMinutes() {
        // checkForm runs again here, so this step guards itself even when it is called without the
        // confirm chain.
        if (!checkForm()) {
            return;
        }
        rBase.openLoading(false);
        Map<String, Object> params = new HashMap<>();
        params.put("Token", rBase.storage.getToken());
        params.put("StoreNO", selectedID);
        // Qty is the cart count, the same total that was compared with the point balance.
        params.put("Qty", DataUtil.getInstance(cx).getListNum());
        rBase.ajax(rBase.rjApiUrl + getString(R.string.OrderWaitingMinutes), params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                rBase.cancelLoading();
                try {
                    int wm = json.getInt("WaitingMinutes");
                    // A wait of 0 or less places the order at once. For any positive wait, for
                    // example 15, the user sees the minutes and must press yes before PlaceOrder
                    // runs.
                    if (wm <= 0) {
                        PlaceOrder();
                    } else {
                        orderAlert("wait", String.valueOf(json.getInt("WaitingMinutes")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rBase.alert("連線異常，請稍候再試！！");
                }
            }
        });
    }

    private void PlaceOrder() {
        rBase.openLoading(false);
        Map<String, Object> params = new HashMap<>();
        params.put("Token", rBase.storage.getToken());
        params.put("StoreNO", selectedID);
        // DataUtil builds the items from the adapter's current list, so the quantities sent are
        // those shown on this screen.
        params.put("Items", DataUtil.getInstance(OrderDetailActivity.this).getOrderItem(mAdapter.getTitleExceptStr()));
        rBase.ajax(rBase.rjApiUrl + getString(R.string.PlaceOrder), params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                rBase.cancelLoading();
                try {
                    rBase.firebaseEventSend("menu_btn", "{'btn_name':'location_confirm'}");
                    rBase.firebaseEventSend("menu_btn", "{'alert_name':'order_confirm'}");
                    // The cart is cleared once the order number has arrived, before the number
                    // dialog appears.
                    String orderNumber = json.getString("OrderNumber");
                    DataUtil.getInstance(OrderDetailActivity.this).resetData();
                    orderAlert("finish", orderNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                    rBase.alert("連線異常，請稍候再試！！");
                }
            }
        });
    }

    private void orderAlert(String status, String msg) {
        dialog = new Dialog(OrderDetailActivity.this, android.R.style.Theme_Dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        // The two status values choose separate layouts, and any other value shows the dialog with
        // no content set.
        if (status.equals("wait")) {
            dialog.setContentView(R.layout.dialog_order_wait_time);
            ((TextView) dialog.findViewById(R.id.minute)).setText(msg);
            ((Button) dialog.findViewById(R.id.no)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ((Button) dialog.findViewById(R.id.yes)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rBase.bravimexTrack(rBase.storage.getToken(), "RJC1_1", "lightbox_等候時間確認");
                    dialog.dismiss();
                    PlaceOrder();
                }
            });
        }
        if (status.equals("finish")) {
            // Only the last three characters of the order number are shown, so A000123 appears as
            // 123. The number sits beside the store name found by matching selectedID.
            dialog.setContentView(R.layout.dialog_order_finish);
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<Pos>>() {
            }.getType();
            ArrayList<Pos> list = gson.fromJson(getString(R.string.StoreData), listType);
            // Stays empty when no store has selectedID as its uno, which leaves only the suffix in
            // the title; if unos repeat, the last match wins.
            String whichStore = "";
            for (Pos store : list) {

                if (store.getUno() == selectedID) {
                    Log.d("miyaki", "getStorename" + store.getStorename());
                    whichStore = store.getStorename();
                }
            }
            Log.d("miyaki", "whichStore+" + whichStore);
            ((TextView) dialog.findViewById(R.id.order_store)).setText(whichStore + "取餐單號");
            ((TextView) dialog.findViewById(R.id.order_num)).setText(msg.substring(msg.length() - 3, msg.length()));
            ((RelativeLayout) dialog.findViewById(R.id.confirm_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rBase.bravimexTrack(rBase.storage.getToken(), "RJC1_1_1", "lightbox_完成訂餐");
                    dialog.dismiss();
                    ActivityStackControlUtil.finishProgramWithoutMain();
                    rBase.goToActivity(OrderHistoryActivity.class);
                }
            });
        }
        dialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Pos>>() {
        }.getType();
        ArrayList<Pos> list = gson.fromJson(getString(R.string.StoreData), listType);
        // Position i indexes StoreData in the same order as setSpinner. A uno of 0 still becomes
        // selectedID but leaves isAreaChosen unchanged.
        selectedID = list.get(i).getUno();
        if (selectedID != 0) {
            isAreaChosen = true;
        }

        Log.d("miyaki", getClass().getName() + ":" + selectedID);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        rBase.firebaseScreenNameSend("menu_orderlist");
    }
}
