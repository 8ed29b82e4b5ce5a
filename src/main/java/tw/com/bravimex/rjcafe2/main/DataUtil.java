/*
 * Lazily created singleton that holds the order menu as five slots in list. setAllData fills a
 * slot from server JSON. The hot, cold and cookie contents are each sorted by order id and joined
 * into one flat list: a category title string, then that category's products. combineData copies
 * order counts onto the stored products, getListNum totals them, getDetailData regroups the
 * ordered products, and getOrderItem turns a product list into text. resetData clears everything;
 * it is called on construction, on logout and on a session change.
 */
package tw.com.bravimex.rjcafe2.main;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.bravimex.rjcafe2.Misc.Global;
import tw.com.bravimex.rjcafe2.model.ProductInfo;

public class DataUtil {
    /**
     * The Context from the first getInstance call is the one kept. Later calls ignore their
     * Context.
     */
    static DataUtil instance;
    private ArrayList<ArrayList> list=new ArrayList<>();
    Context mContext;
    public DataUtil (Context c){
        resetData();
        mContext=c;
    }

    /**
     * Always rebuilds exactly five empty slots, because setAllData, isHaveData and
     * getRecyclerViewList index them. A num outside 0 to 4 throws IndexOutOfBoundsException.
     */
    public void resetData(){
        Global.hotOrderNum=0;
        Global.coldOrderNum=0;
        Global.cookieOrderNum=0;
        list.clear();
        list.add(new ArrayList<ProductInfo>());
        list.add(new ArrayList<ProductInfo>());
        list.add(new ArrayList<ProductInfo>());
        list.add(new ArrayList<String>());
        list.add(new ArrayList());
    }
    /**
     * Title strings count too, so any slot with at least one category reports data.
     */
    public boolean isHaveData(int num){
        if(list.get(num).size()>0){
            return true;
        }else{
            return false;
        }
    }


    public static DataUtil getInstance(Context c) {
        if (instance == null) {
            instance = new DataUtil(c);
        }
        return instance;
    }

    /**
     * Replaces the whole slot. If the JSON cannot be read, the slot becomes an empty list.
     */
    public void setAllData(int num,JSONObject jo){
        list.set(num,orderProgress(jo));

    }

    /**
     * A missing HotContents, ColdContents or CookieContents key throws JSONException, and the
     * method then returns an empty list. The comparators sort ascending by order id, so ids 3 and
     * 1 become 1 then 3.
     */
    private ArrayList orderProgress(JSONObject jo){
        ArrayList list=new ArrayList();
        Gson gson= new Gson();
        Type listType=new TypeToken<ArrayList<ProductInfo>>(){}.getType();
        try {
            ArrayList<ProductInfo> Hot=gson.fromJson(jo.getString("HotContents"),listType);
            ArrayList<ProductInfo> Cold=gson.fromJson(jo.getString("ColdContents"),listType);
            ArrayList<ProductInfo> Cookie=gson.fromJson(jo.getString("CookieContents"),listType);
            Collections.sort(Hot, new Comparator<ProductInfo>() {
                @Override
                public int compare(ProductInfo o1, ProductInfo o2) {
                    return o1.getOrderId() - o2.getOrderId();
                }
            });

            Collections.sort(Cold, new Comparator<ProductInfo>() {
                @Override
                public int compare(ProductInfo o1, ProductInfo o2) {
                    return o1.getOrderId() - o2.getOrderId();
                }
            });
            Collections.sort(Cookie, new Comparator<ProductInfo>() {
                @Override
                public int compare(ProductInfo o1, ProductInfo o2) {
                    return o1.getOrderId() - o2.getOrderId();
                }
            });
            list=sumList(Hot,Cold,Cookie);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    public ArrayList getRecyclerViewList(int num){
        return list.get(num);
    }

    /**
     * Adds getOrderNum over every product in all slots and skips the title strings. For example,
     * counts 2 and 3 give 5.
     */
    public int getListNum(){
        int count=0;
        for(int i=0;i<list.size();i++){
            for(int j=0;j<list.get(i).size();j++){
                // Products are told apart from the title strings by their toString text containing
                // "ProductInfo".
                if(list.get(i).get(j).toString().contains("ProductInfo")){
                    count=count+((ProductInfo)(list.get(i).get(j))).getOrderNum();
                }
            }
        }
        return count;
    }
    // Joins the lists, each headed by its category title and tagged with its index as type
    private ArrayList sumList(ArrayList... list){
        String[] orderStyle={"熱飲","冷飲","餅乾"};
        ArrayList tmp=new ArrayList();
        for(int i=0;i<list.length;i++){
            // A title is added only for a non-empty category, but types stay 0, 1 and 2 by
            // position. With cold empty the result is 熱飲, the hot items, 餅乾, then the cookie items
            // typed 2.
            if(list[i].size()>0){
                tmp.add(orderStyle[i]);
            }
            for(int j=0;j<list[i].size();j++){
                ((ProductInfo)(list[i].get(j))).setType(i);
                tmp.add(list[i].get(j));
            }
        }
        return tmp;
    }
    /**
     * Gathers products with an order count above zero from every slot and groups them by type. The
     * same titles appear in hot, cold, cookie order, and an empty group is left out.
     */
    public ArrayList getDetailData(){
        ArrayList hot=new ArrayList();
        ArrayList cold=new ArrayList();
        ArrayList Cookie=new ArrayList();

        for(int i=0;i<list.size();i++){
            for(int j=0;j<list.get(i).size();j++){
                if(list.get(i).get(j).toString().contains("ProductInfo")){
                    ProductInfo pi=(ProductInfo)(list.get(i).get(j));
                    if(pi.getType()==0 && pi.getOrderNum()>0){
                        hot.add(pi);
                    }
                    if(pi.getType()==1 && pi.getOrderNum()>0){
                        cold.add(pi);
                    }
                    if(pi.getType()==2 && pi.getOrderNum()>0){
                        Cookie.add(pi);
                    }
                }
            }
        }
        ArrayList finalList=new ArrayList();
        if(hot.size()>0){
            finalList.add("熱飲");
            finalList.addAll(hot);
        }
        if(cold.size()>0){
            finalList.add("冷飲");
            finalList.addAll(cold);
        }
        if(Cookie.size()>0){
            finalList.add("餅乾");
            finalList.addAll(Cookie);
        }
        return finalList;
    }

    /**
     * For each stored product, copies the count of the first rList entry with an equal SKU.
     * Products with no match keep their count. The internal list itself is returned, not a copy.
     */
    public ArrayList combineData(ArrayList<ProductInfo> rList){
        for(int i=0;i<list.size();i++){
            for(int j=0;j<list.get(i).size();j++){
                if(list.get(i).get(j).toString().contains("ProductInfo")){
                    ProductInfo pi=(ProductInfo)(list.get(i).get(j));
                    for (ProductInfo temp:rList) {
                        if(temp.getSKU().equals(pi.getSKU())){
                            pi.setOrderNum(temp.getOrderNum());
                            break;
                        }
                    }
                }
            }
        }
    return list;
    }

    /**
     * Every element must be a ProductInfo, because a title string would fail the cast. For
     * example, SKU A with count 2 and SKU B with count 1 give "A,2;B,1", and an empty list gives
     * "".
     */
    public String getOrderItem(ArrayList listA){
        ArrayList orderItem=new ArrayList();
        for(int i=0;i<listA.size();i++){
            orderItem.add(((ProductInfo)listA.get(i)).getSKU()+","+((ProductInfo)listA.get(i)).getOrderNum());
        }
        String s="";
        for (Object item : orderItem) {
            s += item + ";";
        }
        if (s.length() == 0) {
            return s;
        }
        // Drops the trailing ";" added after the last item.
        return s.substring(0, s.length() - 1);

    }

}
