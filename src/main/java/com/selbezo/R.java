package com.selbezo;

public final class R {
  private R() {
  }
}
