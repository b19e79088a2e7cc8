package com.adobe.ims.push.android;

import java.util.HashMap;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  /**
   * The URL_BASE attribute contains the base URL for requests, keyed by identity provider.
   */
  public static final HashMap<String, String> URL_BASE = new HashMap<String, String>() {{
    put("Adobe ID", "https://auth-primary.example/api/push");
    put("Adobe ID na1-stg1", "https://auth-staging.example/api/push");
  }
  };

  public static final String APPLICATION_ID = "com.adobe.ims.push.android";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final int VERSION_CODE = 824;

  public static final String VERSION_NAME = "1.1.11";

  public static final String APPCENTER_APP_ID = "YOUR_APPCENTER_APP_ID";
}
