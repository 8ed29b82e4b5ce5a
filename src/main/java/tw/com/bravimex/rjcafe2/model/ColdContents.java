/*
 * Pairs a product name with an integer quantity. Both are set in the constructor and can be
 * changed through setters, and nothing here checks the quantity's range.
 */
package tw.com.bravimex.rjcafe2.model;

public class ColdContents {

    private String ProductName;
    private int Qty;

    public ColdContents(String productName, int qty) {
        ProductName = productName;
        Qty = qty;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public void setQty(int qty) {
        Qty = qty;
    }

    public String getProductName() {
        return ProductName;
    }

    public int getQty() {
        return Qty;
    }
}
