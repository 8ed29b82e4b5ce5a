/*
 * Pairs two integers, iconNum and OrderId, set together in the constructor; each has its own
 * setter and getter, and neither value is checked.
 */
package tw.com.bravimex.rjcafe2.model;

public class IconList1 {

    private int iconNum;
    private int OrderId;

    public IconList1(int iconNum, int orderId) {
        this.iconNum = iconNum;
        OrderId = orderId;
    }

    public void setIconNum(int iconNum) {
        this.iconNum = iconNum;
    }

    public void setOrderId(int orderId) {
        OrderId = orderId;
    }

    public int getIconNum() {
        return iconNum;
    }

    public int getOrderId() {
        return OrderId;
    }
}
