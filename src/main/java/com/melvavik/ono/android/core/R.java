package com.melvavik.ono.android.core;

public final class R {
  private R() { }
}
