package com.ixneren.ads.mediation.logic;

import com.ixneren.ads.mediation.AdException;
import com.ixneren.ads.mediation.AdProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;

/**
 * Mediation instructions of one placement, as JSON:
 * <pre>
 * {"refresh_seconds": 30,
 *  "provider": {"class": "com.ixneren.ads.mediation.logic.BannerWaterfall",
 *               "params": [{"class": "...MoPubBannerProvider", "params": ["phoneId", "tabletId"]}, ...]}}
 * </pre>
 * Each provider is made by its class name and given its params through {@code init(Object...)}:
 * a nested object becomes a provider, any other value is passed as a string.
 */
public class MediationLogic {
  private final String instructions;
  private final JSONObject root;

  public MediationLogic(String instructions) throws JSONException {
    this.instructions = instructions;
    root = new JSONObject(instructions);
  }

  public boolean isSameAs(String instructions) {
    return this.instructions.equals(instructions);
  }

  /**
   * Seconds between banner refreshes; 0 for none.
   */
  public int getRefreshSeconds() {
    return root.optInt("refresh_seconds", 0);
  }

  public AdProvider createProvider() throws AdException {
    try {
      return createProvider(root.getJSONObject("provider"));
    } catch (JSONException e) {
      throw new AdException("Invalid mediation instructions: " + e.getMessage());
    }
  }

  private static AdProvider createProvider(JSONObject node) throws JSONException, AdException {
    String className = node.getString("class");
    JSONArray array = node.optJSONArray("params");
    Object[] params = new Object[array == null ? 0 : array.length()];
    for (int i = 0; i < params.length; ++i) {
      JSONObject child = array.optJSONObject(i);
      params[i] = child != null ? createProvider(child) : array.getString(i);
    }

    try {
      AdProvider provider = (AdProvider) Class.forName(className).getConstructor().newInstance();
      provider.getClass().getMethod("init", Object[].class).invoke(provider, (Object) params);
      return provider;
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof AdException) {
        throw (AdException) cause;
      }
      throw new AdException("Could not init " + className + ": " + cause);
    } catch (ReflectiveOperationException | ClassCastException e) {
      throw new AdException("Not a provider: " + className + ": " + e);
    }
  }
}
