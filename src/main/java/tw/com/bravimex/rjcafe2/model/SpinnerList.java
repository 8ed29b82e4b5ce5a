/*
 * Pairs a store number with a store name, both set by the constructor; setters replace either
 * value and getters return them as stored.
 */
package tw.com.bravimex.rjcafe2.model;

public class SpinnerList {

    private int StoreNO;
    private String storename;

    public SpinnerList(int storeNO, String storename) {
        StoreNO = storeNO;
        this.storename = storename;
    }

    public void setStoreNO(int storeNO) {
        StoreNO = storeNO;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public int getStoreNO() {
        return StoreNO;
    }

    public String getStorename() {
        return storename;
    }
}
