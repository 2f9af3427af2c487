package com.melvavik.cloud.payments.android.client;

public final class R {
  private R() { }
}
