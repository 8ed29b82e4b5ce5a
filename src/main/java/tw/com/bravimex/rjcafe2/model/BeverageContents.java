/*
 * Holds one ordered item as a product name and a quantity, plus an isLast flag that starts false
 * and is then set by the constructor; OrderHistory keeps its three item lists as lists of these.
 */
package tw.com.bravimex.rjcafe2.model;

public class BeverageContents {

    private String ProductName;
    private int Qty;
    private boolean isLast = false;

    public BeverageContents(String productName, int qty, boolean isLast) {
        ProductName = productName;
        Qty = qty;
        this.isLast = isLast;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public void setQty(int qty) {
        Qty = qty;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public String getProductName() {
        return ProductName;
    }

    public int getQty() {
        return Qty;
    }

    public boolean isLast() {
        return isLast;
    }
}
