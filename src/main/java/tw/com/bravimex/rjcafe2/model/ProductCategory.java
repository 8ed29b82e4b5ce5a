/*
 * Describes one product category by its name, an Enabled flag, an OrderId and UNO, all given to
 * the constructor and open to setters.
 */
package tw.com.bravimex.rjcafe2.model;

public class ProductCategory {

    private String CategoryName;
    /**
     * A Boolean wrapper, so it can hold null, and getEnabled returns it unchanged; callers that
     * unbox it need a non-null value.
     */
    private Boolean Enabled;
    private int OrderId;
    private int UNO;

    public ProductCategory(String categoryName, Boolean enabled, int orderId, int UNO) {
        CategoryName = categoryName;
        Enabled = enabled;
        OrderId = orderId;
        this.UNO = UNO;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public void setEnabled(Boolean enabled) {
        Enabled = enabled;
    }

    public void setOrderId(int orderId) {
        OrderId = orderId;
    }

    public void setUNO(int UNO) {
        this.UNO = UNO;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public Boolean getEnabled() {
        return Enabled;
    }

    public int getOrderId() {
        return OrderId;
    }

    public int getUNO() {
        return UNO;
    }
}
