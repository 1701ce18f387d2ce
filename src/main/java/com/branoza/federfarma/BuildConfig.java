package com.branoza.federfarma;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.branoza.federfarma";
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final long BUILD_TIME_STAMP = Long.parseLong("1753805562948");
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = Integer.parseInt("73");
  public static final String VERSION_NAME = "1.60.00";
  public static final Integer SPLASH_INTERVAL = Integer.parseInt("5000");
  public static final String BASE_URL = "https://service.example/api/";
  public static final String FAQ_BASE_URL = "https://faq.example/wp-json/wp/";
  public static final String FAQ_IMG_URL = "https://service.example/faq.png";
  public static final String CERT_SHA256 = "sha256/" + "ApvHiDa4mV4klW+qvGT221+RMcOMzELLdeyC2r0V1fc=";
  public static final String CERT_SHA256_dev_cert = "sha256/" + "N5ohJbortGfsbvt3Ui3DpHDtUcE6ZTXlX9bl72FYlHs=";
  public static final String CERT_SHA256_new_cert = "sha256/" + "e0mJ3l5l08fVw94NRaixtzliikrjsLMFMVYluAF0J64=";
  public static final String CERT_SHA256_cert_2021 = "sha256/" + "WL3oEKtL3WjthNkLFhCTRiVrXhm6fbaxoBUrmlYvRA0=";
  public static final String TRUSTED = "service.example";
}
