package tw.com.bravimex.rjcafe2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tw.com.bravimex.rjcafe2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavors_product";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.15";
}
