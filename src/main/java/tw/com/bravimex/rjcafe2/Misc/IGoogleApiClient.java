/*
 * Callback through which a caller receives a consumer store as a string.
 */
package tw.com.bravimex.rjcafe2.Misc;

public interface IGoogleApiClient  {
    void onGetStore(String consumerStore);
}
