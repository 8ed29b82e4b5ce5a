/*
 * Shows today's order history in a RecyclerView. onCreate sets up the toolbar and tracking, then
 * GetOrderList posts the stored token to the order-list API. Its callback parses the reply's
 * UnPickupItems and PickupItems into OrderHistory lists. sumList flattens them into one mixed list
 * of section titles, orders, category labels and item contents, which OrderHistoryAdapter renders
 * as rows. The recyclerView field must be assigned before the request, because the callback
 * attaches the adapter and layout manager to it.
 */
package tw.com.bravimex.rjcafe2;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.bravimex.rjcafe2.main.BaseActivity;
import tw.com.bravimex.rjcafe2.model.BeverageContents;
import tw.com.bravimex.rjcafe2.model.OrderHistory;

public class OrderHistoryActivity extends BaseActivity {
    private Context cx;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        cx = this;


        //標題文字
        aq.id(R.id.toolbar_title).text("今日點餐記錄");
        //標題列
        aq.id(R.id.toolbar_right).invisible();
        aq.id(R.id.toolbar_num).invisible();

        //GA 打卡
        rBase.bravimexTrack(rBase.storage.getToken(),"RJB0","page_今日點餐記錄");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GetOrderList();

        // Get the Analytics instance
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "menu_orderlist", getClass().getSimpleName());
    }


    OrderHistoryAdapter mAdapter;

    /**
     * Opens the loading indicator before sending the request; both the success path and the
     * JSONException path in the callback close it again.
     */
    private void GetOrderList() {

        //開啟流程等待
        rBase.openLoading(false);

        Map<String, Object> map = new HashMap<String, Object>();
        String AccessToken = rBase.storage.getToken();
        map.put("Token", AccessToken);

        // A reply without both keys closes the loading indicator with a connection alert.
        rBase.ajax(rBase.rjApiUrl + getString(R.string.GetOrderList), map, new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Gson gson = new Gson();
                Type OrderHistoryList = new TypeToken<ArrayList<OrderHistory>>() {
                }.getType();
                try {
                    // Each key holds a JSON array in string form, which Gson turns into
                    // OrderHistory objects; the raw ArrayList type lets sumList mix strings in
                    // with them.
                    ArrayList OrderHistoryPickupList = gson.fromJson(json.getString("PickupItems"), OrderHistoryList);
                    ArrayList OrderHistoryUnPickupList = gson.fromJson(json.getString("UnPickupItems"), OrderHistoryList);
                    // Unpicked orders are passed first, so they fall under the first section title
                    // and the picked-up section follows them.
                    mAdapter = new OrderHistoryAdapter(sumList(OrderHistoryUnPickupList, OrderHistoryPickupList), cx);
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(cx));

                    //關閉流程等待
                    rBase.cancelLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    rBase.cancelLoading();
                    rBase.alert("連線異常，請稍候再試！！");
                }

            }
        });
    }

    /**
     * Flattens the lists in argument order: a section title, then for each order the OrderHistory
     * object followed by each non-empty category label and its items. For example, one pending
     * order A with two hot items and one picked-up order B with one cookie give ["待領餐點", A, "熱飲",
     * h1, h2, "已領餐點", B, "餅乾", c1].
     */
    private ArrayList sumList(ArrayList... lists) {
        String[] title = {"待領餐點", "已領餐點"};
        ArrayList sumList = new ArrayList();
        for (int i = 0; i < lists.length; i++) {
            // An empty list adds no section title, so with no picked-up orders the "已領餐點" header
            // never appears and the adapter treats every row as pending.
            if (lists[i].size() > 0) {
                sumList.add(title[i]);
                for (int j = 0; j < lists[i].size(); j++) {
                    sumList.add(lists[i].get(j));
                    ArrayList<BeverageContents> HotContentList = ((OrderHistory) lists[i].get(j)).getHotContents();
                    ArrayList<BeverageContents> ColdContentList = ((OrderHistory) lists[i].get(j)).getColdContents();
                    ArrayList<BeverageContents> CookieContentList = ((OrderHistory) lists[i].get(j)).getCookieContents();
                    // A category label is added only when that category has items, always in the
                    // order hot, cold, cookie.
                    if (HotContentList.size() > 0) {
                        sumList.add("熱飲");
                        for (BeverageContents bc : HotContentList) {
                            sumList.add(bc);
                        }
                    }
                    if (ColdContentList.size() > 0) {
                        sumList.add("冷飲");
                        for (BeverageContents bc : ColdContentList) {
                            sumList.add(bc);
                        }
                    }
                    if (CookieContentList.size() > 0) {
                        sumList.add("餅乾");
                        for (BeverageContents bc : CookieContentList) {
                            sumList.add(bc);
                        }
                    }

                }
            } else {
                Log.d("miyaki", this.getClass().getName() + ":");
            }
        }
        //標記每筆訂單的最後一個品項
        for (int i = 0; i < sumList.size(); i++) {
            // An item is the last of its order when the next row is another order or the "已領餐點"
            // title, judged from class names; in the example above, h2 (index 4) is marked because
            // "已領餐點" follows it.
            if (i + 1 < sumList.size() && (sumList.get(i + 1).getClass().toString().contains("OrderHistory") || sumList.get(i + 1).toString().equals("已領餐點")) && sumList.get(i).getClass().toString().contains("BeverageContents")){
                ((BeverageContents)sumList.get(i)).setLast(true);
            }
            // The final row closes the last order, like c1 at index 8 above. On empty input this
            // loop does not run and an empty list is returned.
            if (i == sumList.size() - 1){
                ((BeverageContents)sumList.get(i)).setLast(true);
            }
        }
        return sumList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen name on every resume, not only when the activity is first created.
        rBase.firebaseScreenNameSend("orderhistory");
    }

    RecyclerView recyclerView;
}
