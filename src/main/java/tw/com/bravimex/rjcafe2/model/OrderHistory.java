/*
 * Describes one past order: the store number, the order number, a creation date kept as a plain
 * String, the points used, and three item lists split into cold, hot and cookie. All seven values
 * come in through the constructor, and each can be replaced by its setter. The lists are kept as
 * the references passed in, so later changes made through the caller's lists, or through the lists
 * the getters return, show up here too.
 */
package tw.com.bravimex.rjcafe2.model;

import java.util.ArrayList;

public class OrderHistory {

    private int StoreNO;
    private String OrderNumber;
    private String CreateDate;
    private int UsedPoint;
    /**
     * These three fields share names with the ColdContents, HotContents and CookieContents
     * classes, yet each holds BeverageContents items, the type that carries the isLast flag.
     */
    private ArrayList<BeverageContents> ColdContents;
    private ArrayList<BeverageContents> HotContents;
    private ArrayList<BeverageContents> CookieContents;

    public OrderHistory(int storeNO, String orderNumber, String createDate, int usedPoint, ArrayList<BeverageContents> coldContents, ArrayList<BeverageContents> hotContents, ArrayList<BeverageContents> cookieContents) {
        StoreNO = storeNO;
        OrderNumber = orderNumber;
        CreateDate = createDate;
        UsedPoint = usedPoint;
        ColdContents = coldContents;
        HotContents = hotContents;
        CookieContents = cookieContents;
    }


    public void setStoreNO(int storeNO) {
        StoreNO = storeNO;
    }

    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public void setUsedPoint(int usedPoint) {
        UsedPoint = usedPoint;
    }

    public void setColdContents(ArrayList<BeverageContents> coldContents) {
        ColdContents = coldContents;
    }

    public void setHotContents(ArrayList<BeverageContents> hotContents) {
        HotContents = hotContents;
    }

    public void setCookieContents(ArrayList<BeverageContents> cookieContents) {
        CookieContents = cookieContents;
    }

    public int getStoreNO() {
        return StoreNO;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public int getUsedPoint() {
        return UsedPoint;
    }

    public ArrayList<BeverageContents> getColdContents() {
        return ColdContents;
    }

    public ArrayList<BeverageContents> getHotContents() {
        return HotContents;
    }

    public ArrayList<BeverageContents> getCookieContents() {
        return CookieContents;
    }
}
