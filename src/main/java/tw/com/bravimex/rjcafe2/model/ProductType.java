/*
 * Wraps a single ProductInfo field, with no constructor arguments or accessors.
 */
package tw.com.bravimex.rjcafe2.model;

public class ProductType {

    private ProductInfo productInfo;

    }
