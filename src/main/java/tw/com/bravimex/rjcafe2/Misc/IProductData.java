/*
 * Callback that delivers a product list together with an order-item string.
 */
package tw.com.bravimex.rjcafe2.Misc;

import java.util.ArrayList;

import tw.com.bravimex.rjcafe2.model.ProductInfo;

public interface IProductData {
    void onOrderItem(ArrayList<ProductInfo> list,String orderItems);
}
