/*
 * Carries one product row for the order list: SKU, name, hot and new flags, an image string, an
 * OrderId, the quantity chosen so far and a type code. ProductAdapter reads these fields to draw a
 * row and writes OrderNum back as the plus and minus buttons change it, so this object is mutable
 * state shared with whatever else holds it. It is Serializable, and every field is a String,
 * Boolean or int, so all of them can go through Java serialization.
 */
package tw.com.bravimex.rjcafe2.model;

import java.io.Serializable;

public class ProductInfo implements Serializable {

    private String SKU;
    private String ProductName;
    /**
     * ProductAdapter unboxes IsHot and IsNew with !, so both must be non-null for any row that
     * gets bound.
     */
    private Boolean IsHot;
    private Boolean IsNew;
    private String ProductImg;
    private int OrderId;
    private int OrderNum = 0;

    private int type = 0; // 0 : Hot, 1 : Cold  2 : Cookie

    public ProductInfo(String SKU, String productName, Boolean isHot, Boolean isNew, String productImg, int orderId, int orderNum,int type) {
        this.SKU = SKU;
        ProductName = productName;
        IsHot = isHot;
        IsNew = isNew;
        ProductImg = productImg;
        OrderId = orderId;
        OrderNum = orderNum;
        this.type = type;
    }

    public void setSKU(String SKU) {
        this.SKU = SKU;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public void setHot(Boolean hot) {
        IsHot = hot;
    }

    public void setNew(Boolean aNew) {
        IsNew = aNew;
    }

    public void setProductImg(String productImg) {
        ProductImg = productImg;
    }

    public void setOrderId(int orderId) {
        OrderId = orderId;
    }

    public void setOrderNum(int orderNum) {
        OrderNum = orderNum;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSKU() {
        return SKU;
    }

    public String getProductName() {
        return ProductName;
    }

    public Boolean getHot() {
        return IsHot;
    }

    public Boolean getNew() {
        return IsNew;
    }

    public String getProductImg() {
        return ProductImg;
    }

    public int getOrderId() {
        return OrderId;
    }

    public int getOrderNum() {
        return OrderNum;
    }

    public int getType() {
        return type;
    }
}
