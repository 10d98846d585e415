package es.talbetro.mycompany;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "es.talbetro.mycompany";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.14.0";
  public static final int VERSION_CODE = 166;
}
