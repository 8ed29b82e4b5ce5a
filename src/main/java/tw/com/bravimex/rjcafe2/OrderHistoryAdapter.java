/*
 * Renders the flat mixed list built by OrderHistoryActivity.sumList as RecyclerView rows.
 * getItemViewType classifies each element by its toString text, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it in. Colours depend on takedID, the position of
 * the picked-up section title: rows before it use stronger colours and rows after it use lighter
 * greys. The constructor loads a store list from a string resource so order headers can show a
 * store name. getTitle and pushList regroup the rows into JSON objects keyed by the string rows.
 */
package tw.com.bravimex.rjcafe2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.bravimex.rjcafe2.Misc.Pos;
import tw.com.bravimex.rjcafe2.model.BeverageContents;
import tw.com.bravimex.rjcafe2.model.OrderHistory;
import tw.com.bravimex.rjcafe2.model.ProductInfo;

public class OrderHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context cx;
    /**
     * Rows to display, mixing String titles and labels with OrderHistory and BeverageContents
     * objects; the index of each element is the row position used throughout.
     */
    private ArrayList title;
    /**
     * Store records parsed once in the constructor and scanned in full for every order header that
     * is bound.
     */
    private ArrayList<Pos> list = null;
    private ItemClickListener clickListener;
    /**
     * Position of the "已領餐點" title row. It starts at the list size, so every row counts as pending
     * until that title is bound, and only onBindViewHolder changes it.
     */
    private int takedID = 0;

    public OrderHistoryAdapter(ArrayList title, Context c) {
        this.cx = c;
        this.title = title;
        takedID = title.size();
        Gson gson = new Gson();
        Type StoreList = new TypeToken<ArrayList<Pos>>() {
        }.getType();
        list = gson.fromJson(cx.getString(R.string.StoreData), StoreList);
    }

    /**
     * View-type ids returned by getItemViewType; onCreateViewHolder gives any id other than the
     * first three the item-row layout.
     */
    private static final int TYPE = 0, NUMBER = 1, COLD_HOT = 2, BEVERAGE_CONTENTS = 3;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == TYPE) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.type_cell, parent, false);
            return new TypeViewHolder(itemView);
        } else if (viewType == NUMBER) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.order_history_number, parent, false);
            return new NumberViewHolder(itemView);
        } else if (viewType == COLD_HOT) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.order_history_coldhot_type_cell, parent, false);
            return new ColdHotViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.order_history_beverage_cell, parent, false);
            return new BeverageViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE) {
            TypeViewHolder rcv = (TypeViewHolder) holder;
            rcv.p_type.setText(title.get(position).toString());
            // Binding this title stores its position in takedID, and later bindings compare
            // against it. Rows below it therefore get the lighter colours only once this title has
            // been bound.
            if (title.get(position).toString().equals("已領餐點")) {
                takedID = position;
                rcv.p_type.setText(title.get(position).toString());
                rcv.p_type.setTextColor(cx.getResources().getColor(R.color.historyLightGrayColor));
                rcv.p_type_img.setBackgroundColor(cx.getResources().getColor(R.color.historyLightGrayColor));
            }else{
                rcv.p_type.setTextColor(cx.getResources().getColor(R.color.colorPrimaryDark));
                rcv.p_type_img.setBackgroundColor(cx.getResources().getColor(R.color.colorPrimaryDark));
            }

        } else if (holder.getItemViewType() == NUMBER) {
            NumberViewHolder rcv = (NumberViewHolder) holder;
            OrderHistory oh = (OrderHistory) title.get(position);

            Log.d("miyaki", "~~~~" + String.valueOf(oh.getStoreNO()));

            // Every matching store overwrites the label, so the last match wins, and no match
            // leaves it empty. A store name needs at least two characters for substring(0, 2).
            rcv.StoreNO.setText("");
            for (Pos p : list) {
                if (p.getUno() == oh.getStoreNO()) {
                    Log.d("miyaki", "getStorename" + p.getStorename());
                    rcv.StoreNO.setText(p.getStorename().substring(0, 2) + "：單號");
                }
            }
            String orderNumber = oh.getOrderNumber();
            // Shows only the last three characters, so an order number such as "A1230457" displays
            // "457". The number must be at least three characters long.
            rcv.OrderNumber.setText(orderNumber.substring(orderNumber.length() - 3, orderNumber.length()));
            rcv.CreateDate.setText(oh.getCreateDate());
            rcv.UsedPoint.setText("使用" + String.valueOf(oh.getUsedPoint()) + "單位");
            // Pending orders keep the order number in the primary dark colour with grey details;
            // picked-up orders are shown entirely in the lighter grey.
            if(position < takedID){
                rcv.StoreNO.setTextColor(cx.getResources().getColor(R.color.historyLightGrayColor));
                rcv.OrderNumber.setTextColor(cx.getResources().getColor(R.color.colorPrimaryDark));
                rcv.CreateDate.setTextColor(cx.getResources().getColor(R.color.historyLightGrayColor));
                rcv.UsedPoint.setTextColor(cx.getResources().getColor(R.color.historyLightGrayColor));
            } else {
                rcv.StoreNO.setTextColor(cx.getResources().getColor(R.color.historyLighterGrayColor));
                rcv.OrderNumber.setTextColor(cx.getResources().getColor(R.color.historyLighterGrayColor));
                rcv.CreateDate.setTextColor(cx.getResources().getColor(R.color.historyLighterGrayColor));
                rcv.UsedPoint.setTextColor(cx.getResources().getColor(R.color.historyLighterGrayColor));
            }
            // The header row draws the top of the order's card; item rows draw its sides and, for
            // the last item, its bottom.
            rcv.type_layout.setBackgroundDrawable(cx.getResources().getDrawable(R.drawable.history_top));
        } else if (holder.getItemViewType() == COLD_HOT) {
            ColdHotViewHolder rcv = (ColdHotViewHolder) holder;

            // Each of the three label texts gets its own category colour and double line while
            // pending, and the light grey line once it lies after the picked-up title.
            String type = title.get(position).toString();
            if(type.equals("冷飲")){
                rcv.p_type.setText(title.get(position).toString());
                if (position < takedID) {
                    rcv.p_type.setTextColor(cx.getResources().getColor(R.color.coldColor));
                    rcv.double_line.setBackgroundDrawable(cx.getResources().getDrawable(R.drawable.two_line_cold));
                } else {
                    rcv.p_type.setTextColor(cx.getResources().getColor(R.color.historyLighterGrayColor));
                    rcv.double_line.setBackgroundDrawable(cx.getResources().getDrawable(R.drawable.two_line_light_gray));
                }
            }
            if(type.equals("熱飲")){
                rcv.p_type.setText(title.get(position).toString());
                if (position < takedID) {
                    rcv.p_type.setTextColor(cx.getResources().getColor(R.color.hotColor));
                    rcv.double_line.setBackgroundDrawable(cx.getResources().getDrawable(R.drawable.two_line_hot));
                } else {
                    rcv.p_type.setTextColor(cx.getResources().getColor(R.color.historyLighterGrayColor));
                    rcv.double_line.setBackgroundDrawable(cx.getResources().getDrawable(R.drawable.two_line_light_gray));
                }
            }
            if(type.equals("餅乾")){
                rcv.p_type.setText(title.get(position).toString());
                if (position < takedID) {
                    rcv.p_type.setTextColor(cx.getResources().getColor(R.color.cookieColor));
                    rcv.double_line.setBackgroundDrawable(cx.getResources().getDrawable(R.drawable.two_line_cookie));
                } else {
                    rcv.p_type.setTextColor(cx.getResources().getColor(R.color.historyLighterGrayColor));
                    rcv.double_line.setBackgroundDrawable(cx.getResources().getDrawable(R.drawable.two_line_light_gray));
                }
            }

        } else {
            BeverageViewHolder rcv = (BeverageViewHolder) holder;
            BeverageContents hc = (BeverageContents) title.get(position);
            rcv.name.setText(hc.getProductName());
            rcv.num.setText(String.valueOf(hc.getQty()));
            if (position < takedID) {
                rcv.name.setTextColor(cx.getResources().getColor(R.color.deepGray));
                rcv.num.setTextColor(cx.getResources().getColor(R.color.deepGray));
            } else {
                rcv.name.setTextColor(cx.getResources().getColor(R.color.historyLightGrayColor));
                rcv.num.setTextColor(cx.getResources().getColor(R.color.historyLightGrayColor));
            }
            // isLast comes from sumList. The last item closes the card with the bottom drawable
            // and a 40dp minimum height; other items use the side drawable at 20dp.
            if (hc.isLast()) {
                rcv.beverage_layout.setBackgroundDrawable(cx.getResources().getDrawable(R.drawable.history_bottom));
                rcv.beverage_layout.setMinimumHeight(dip2px(40));
            } else {
                rcv.beverage_layout.setBackgroundDrawable(cx.getResources().getDrawable(R.drawable.history_rl));
                rcv.beverage_layout.setMinimumHeight(dip2px(20));
            }
        }

    }

    /**
     * Builds one JSONObject for each element whose runtime class name contains "String", keyed by
     * that text and holding the rows that follow it, as returned by pushList. For example, rows
     * ["熱飲", p1 with order count 2, p2 with 0, "冷飲", p3 with 1] give [{熱飲:[p1]}, {冷飲:[p3]}].
     */
    public ArrayList getTitle() {
        //準備包裝訂單用
        ArrayList New_CSubItems = new ArrayList();
        for (int i = 0; i < title.size(); i++) {
            if (title.get(i).getClass().toString().contains("String")) {
                JSONObject TypeTran_OrderContent = new JSONObject();
                try {
                    TypeTran_OrderContent.put((String) title.get(i), pushList(i + 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                New_CSubItems.add(TypeTran_OrderContent);
            }
        }
        return New_CSubItems;
    }

    /**
     * Collects rows from index i up to, but not including, the next String row. It keeps only rows
     * whose getOrderNum() is above zero after a cast to ProductInfo, then converts them to a Gson
     * JsonArray; an index past the end yields an empty array.
     */
    private JsonArray pushList(int i) {
        ArrayList CSubItems = new ArrayList();
        for (int startid = i; startid < title.size(); startid++) {
            if (!title.get(startid).getClass().toString().contains("String")) {
                if (((ProductInfo) title.get(startid)).getOrderNum() > 0) {
                    CSubItems.add(title.get(startid));
                }
            }
            if (title.get(startid).getClass().toString().contains("String")) {
                break;
            }
        }
        Gson gson = new GsonBuilder().create();
        return gson.toJsonTree(CSubItems).getAsJsonArray();
    }


    @Override
    public int getItemCount() {
        return title.size();
    }


    //This gets that view where the position is matched
    @Override
    public int getItemViewType(int position) {
        // Classification uses substrings of toString(). Text containing "OrderHistory" is checked
        // first and becomes an order header. Text containing a category label becomes COLD_HOT,
        // and text naming one of the content classes becomes an item row. Everything else, such as
        // the two section titles, becomes TYPE.
        String str_title = title.get(position).toString();
        if (str_title.contains("OrderHistory")) {
            return NUMBER;
        } else if (str_title.contains("熱飲") || str_title.contains("冷飲") || str_title.contains("餅乾")) {
            return COLD_HOT;
        } else if (str_title.contains("ColdContents") || str_title.contains("HotContents") || str_title.contains("CookieContents") || str_title.contains("BeverageContents")) {
            return BEVERAGE_CONTENTS;
        } else {
            return TYPE;
        }
    }


    public class TypeViewHolder extends RecyclerView.ViewHolder {
        public TextView p_type;
        public ImageView p_type_img;

        public TypeViewHolder(View itemView) {
            super(itemView);
            p_type = (TextView) itemView.findViewById(R.id.p_type);
            p_type_img = (ImageView) itemView.findViewById(R.id.p_type_img);
        }
    }

    public class BeverageViewHolder extends RecyclerView.ViewHolder {
        public TextView name, num;
        public RelativeLayout beverage_layout;

        public BeverageViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            num = (TextView) itemView.findViewById(R.id.num);
            beverage_layout = (RelativeLayout) itemView.findViewById(R.id.beverage_layout);
        }
    }

    public class ColdHotViewHolder extends RecyclerView.ViewHolder {
        public TextView p_type;
        public ImageView double_line;

        public ColdHotViewHolder(View itemView) {
            super(itemView);
            p_type = (TextView) itemView.findViewById(R.id.p_type);
            double_line = (ImageView) itemView.findViewById(R.id.double_line);
        }
    }

    public class NumberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView StoreNO, OrderNumber, CreateDate, UsedPoint;
        public LinearLayout type_layout;

        public NumberViewHolder(View itemView) {
            super(itemView);
            StoreNO = (TextView) itemView.findViewById(R.id.StoreNO);
            OrderNumber = (TextView) itemView.findViewById(R.id.OrderNumber);
            CreateDate = (TextView) itemView.findViewById(R.id.CreateDate);
            UsedPoint = (TextView) itemView.findViewById(R.id.UsedPoint);
            type_layout = (LinearLayout) itemView.findViewById(R.id.type_layout);
        }

        @Override
        public void onClick(View view) {
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }


    /**
     * Converts dp to pixels using the display density, adding 0.5 so the cast rounds to the
     * nearest pixel; at density 2.625, 20dp gives 52.5 + 0.5 = 53px.
     */
    protected int dip2px(float dpValue) {
        final float scale = cx.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
