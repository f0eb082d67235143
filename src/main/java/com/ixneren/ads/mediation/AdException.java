package com.ixneren.ads.mediation;

/**
 * Mediation instructions that cannot be followed, e.g. wrong params for a provider.
 */
public class AdException extends Exception {
  public AdException(String message) {
    super(message);
  }
}
