/*
 * Renders a mixed list of header entries and ProductInfo products, and lets the user change each
 * product's count with plus and minus buttons. getItemViewType tells the two kinds apart by class
 * name, onCreateViewHolder inflates a header cell or an order cell, and onBindViewHolder fills it.
 * A tap updates the product's OrderNum and one of the three static counters in Global, then
 * reports the change through ItemListener. Hot and cold drinks share one limit of 10 per order,
 * while each cookie item has its own limit of 10.
 */
package tw.com.bravimex.rjcafe2.one;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.bravimex.rjcafe2.Misc.Global;
import tw.com.bravimex.rjcafe2.R;
import tw.com.bravimex.rjcafe2.model.ProductInfo;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Holds headers and ProductInfo rows in display order. It is the caller's list kept by
     * reference, so counts written here are visible to anyone else holding it.
     */
    private ArrayList title;
    Context cx;
    int categoryIndex;


    public ProductAdapter(ArrayList title,Context cx,int categoryIndex){
        this.cx = cx;
        this.title = title;
        this.categoryIndex = categoryIndex;
    }

    /**
     * Must be set before any plus or minus tap, because both handlers call it without a null
     * check.
     */
    private ItemListener itemListener;

    public void setListener(ItemListener listener) {
        this.itemListener = listener;
    }

    public interface ItemListener {
        void onClick(View view, int position);
        void onCountChange(int type ,int v);
        void onAlert(String msg);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {

        // 0 gives a header cell and 1 an order cell; any other value also falls through to an
        // order cell after the switch.
        switch (viewType) {
            case 0:
                return new TypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.type_cell, parent, false));
            case 1:
                return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_cell, parent, false));

        }
        return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position ) {
        if (holder.getItemViewType() == 0) {
            String type = title.get(position).toString();
            TypeViewHolder h = (TypeViewHolder) holder;

            // Matches the header text against the cold drink, hot drink and cookie labels, and
            // tints the bar and the text with the matching colour.
            if(type.equals("冷飲")){
                h.p_type_img.setBackgroundColor(cx.getResources().getColor(R.color.coldColor));
                h.p_type.setTextColor(cx.getResources().getColor(R.color.coldColor));
            }
            if(type.equals("熱飲")){
                h.p_type_img.setBackgroundColor(cx.getResources().getColor(R.color.hotColor));
                h.p_type.setTextColor(cx.getResources().getColor(R.color.hotColor));
            }
            if(type.equals("餅乾")){
                h.p_type_img.setBackgroundColor(cx.getResources().getColor(R.color.cookieColor));
                h.p_type.setTextColor(cx.getResources().getColor(R.color.cookieColor));
            }
            h.p_type.setText(type);
        } else {
            final OrderViewHolder h = (OrderViewHolder) holder;
            final ProductInfo productInfo = ((ProductInfo) title.get(position));

            // Names longer than 11 characters get GrayON2_12TextStyle, the others
            // GrayON2_14TextStyle.
            if(productInfo.getProductName().length() >11 ){
                h.p_name.setTextAppearance(cx,R.style.GrayON2_12TextStyle);
            }else{
                h.p_name.setTextAppearance(cx,R.style.GrayON2_14TextStyle);
            }

            h.p_name.setText(productInfo.getProductName());
            // Drops the first 22 characters of ProductImg and Base64-decodes the rest. A string
            // shorter than 22 characters throws StringIndexOutOfBoundsException, and a null bitmap
            // leaves the image view empty.
            h.p_img.setImageBitmap(getDecodeImage(productInfo.getProductImg().substring(22)));

            if(productInfo.getOrderNum() > 0 )
                h.p_minus.setVisibility(View.VISIBLE);
            else
                h.p_minus.setVisibility(View.GONE);

            h.p_num.setText(String.valueOf(productInfo.getOrderNum()));

            if(!productInfo.getHot()){
                h.p_hot.setVisibility(View.GONE);
            }else{
                h.p_hot.setVisibility(View.VISIBLE);
            }

            if(!productInfo.getNew()){
                h.p_new.setVisibility(View.GONE);
            }else{
                h.p_new.setVisibility(View.VISIBLE);
            }

            // Redraws the cap on each bind: a count of exactly 10 dims plus to alpha 30 out of 255
            // and disables it, and any other count restores it.
            if(((ProductInfo) title.get(position)).getOrderNum()==10)
            {
                h.p_plus.setAlpha(30);
                h.p_plus.setEnabled(false);
            }
            else{
                h.p_plus.setAlpha(255);
                h.p_plus.setEnabled(true);
            }


            // Reads the row through the position captured at bind time and lowers both the item's
            // count and its type's Global counter; a type outside 0 to 2 changes only the item's
            // count.
            h.p_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int num = ((ProductInfo) title.get(position)).getOrderNum() - 1;


                    switch (productInfo.getType()) {
                        case 0:
                            Global.hotOrderNum--;
                            break;
                        case 1:
                            Global.coldOrderNum--;
                            break;
                        case 2:
                            Global.cookieOrderNum--;
                            break;
                    }

                    ((ProductInfo) title.get(position)).setOrderNum(num);
                    h.p_num.setText(String.valueOf(((ProductInfo) title.get(position)).getOrderNum()));

                    if(num <= 0)
                        h.p_minus.setVisibility(View.GONE);
                    else
                        h.p_minus.setVisibility(View.VISIBLE);

                    // Plus is enabled again when the drinks total or this item's count is under
                    // 10. Example: hot 10, cold 0 and one hot item at 10; minus gives hot 9 and
                    // num 9, so plus comes back.
                    if(Global.hotOrderNum+Global.coldOrderNum<10){
                        h.p_plus.setAlpha(255);
                        h.p_plus.setEnabled(true);
                    }

                    if(num<10)
                    {
                        h.p_plus.setAlpha(255);
                        h.p_plus.setEnabled(true);
                    }

                    // Reports a change of -1 for this item's type.
                    itemListener.onCountChange(productInfo.getType(),-1);
                }
            });

            // Each branch checks its limit first. On a breach it alerts and breaks before anything
            // changes; otherwise it raises the Global counter, the item count and the display.
            h.p_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int num = ((ProductInfo) title.get(position)).getOrderNum() + 1;
                    switch (productInfo.getType()) {
                        case 0:
                            // Hot and cold share the drinks limit. Example: hotOrderNum 6 and
                            // coldOrderNum 4 give 6+1+4 = 11, which is above 10, so the tap only
                            // alerts that one order holds at most 10 drinks.
                            if(Global.hotOrderNum+1+Global.coldOrderNum > 10) {
                                itemListener.onAlert("每筆訂單最多訂購10杯飲品");
                                break;
                            }
                            Global.hotOrderNum ++;
                            h.p_minus.setVisibility(View.VISIBLE);
                            ((ProductInfo) title.get(position)).setOrderNum(num);
                            h.p_num.setText(String.valueOf(((ProductInfo) title.get(position)).getOrderNum()));
                            if(((ProductInfo) title.get(position)).getOrderNum()==10)
                            {
                                h.p_plus.setAlpha(30);
                                h.p_plus.setEnabled(false);
                            }
                            break;
                        case 1:
                            if(Global.hotOrderNum+(Global.coldOrderNum+1) > 10){
                                itemListener.onAlert("每筆訂單最多訂購10杯飲品");
                                break;
                            }
                            Global.coldOrderNum++;
                            h.p_minus.setVisibility(View.VISIBLE);
                            ((ProductInfo) title.get(position)).setOrderNum(num);
                            h.p_num.setText(String.valueOf(((ProductInfo) title.get(position)).getOrderNum()));
                            if(((ProductInfo) title.get(position)).getOrderNum()==10)
                            {
                                h.p_plus.setAlpha(30);
                                h.p_plus.setEnabled(false);
                            }
                            break;
                        case 2:
                            // Cookies are limited per item and are not counted toward the drinks
                            // total: an item at 10 gives num 11 and an alert that each flavour is
                            // limited to 10 packs.
                            if(num > 10){
                                itemListener.onAlert("每種口味餅乾限購10包");
                                break;
                            }
                            Global.cookieOrderNum ++;
                            h.p_minus.setVisibility(View.VISIBLE);
                            ((ProductInfo) title.get(position)).setOrderNum(num);
                            h.p_num.setText(String.valueOf(((ProductInfo) title.get(position)).getOrderNum()));
                            if(((ProductInfo) title.get(position)).getOrderNum()==10)
                            {
                                h.p_plus.setAlpha(30);
                                h.p_plus.setEnabled(false);
                            }
                            break;
                    }

                    // Runs after the switch on every path, including those that only alerted, and
                    // reports +1 for the item's type.
                    itemListener.onCountChange(productInfo.getType(),1);
                }
            });

        }
    }

    /**
     * Returns null for a null or empty string. Otherwise it decodes with Base64.DEFAULT, which
     * throws IllegalArgumentException on malformed input, and BitmapFactory returns null when the
     * bytes are not an image.
     */
    public Bitmap getDecodeImage(String dedata){
        if (dedata != null && !dedata.equals("")){
            byte[] previewBuffer = Base64.decode(dedata, Base64.DEFAULT);
            if (previewBuffer != null){
                return BitmapFactory.decodeByteArray(previewBuffer,0,previewBuffer.length);
            }
        }
        return null;
    }




    /**
     * Builds a new list of the products whose count is above 0, in display order. Entries whose
     * class name contains String are skipped before the cast.
     */
    public ArrayList getTitleExceptStr() {
        ArrayList title2 = new ArrayList();

        for(int i=0;i<title.size();i++){

            if(!title.get(i).getClass().toString().contains("String") && ((ProductInfo) title.get(i)).getOrderNum()>0)
                title2.add(title.get(i));
        }
        return title2;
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


    public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView p_name;
        public ImageView p_img;
        public ImageView p_hot;
        public ImageView p_new;
        public ImageView p_minus;
        public TextView p_num;
        public ImageView p_plus;


        public OrderViewHolder(View v) {
            super(v);

            p_img = (ImageView) v.findViewById(R.id.p_img);
            p_hot = (ImageView) v.findViewById(R.id.p_hot);
            p_new = (ImageView) v.findViewById(R.id.p_new);
            p_name = (TextView) v.findViewById(R.id.p_name);
            p_minus = (ImageView) v.findViewById(R.id.p_minus);
            p_num = (TextView) v.findViewById(R.id.p_num);
            p_plus = (ImageView) v.findViewById(R.id.p_plus);
        }

        @Override
        public void onClick(View view) {
            itemListener.onClick(view, getPosition());
        }
    }
    @Override
    public int getItemCount() {
        return title.size();
    }

    @Override
    public int getItemViewType(int position ) {
        // Any entry whose class name contains ProductInfo is type 1; every other entry, such as a
        // String header, is type 0.
        if (title.get(position).getClass().toString().contains("ProductInfo")) return 1;
        return 0;
    }
}
