/*
 * Each value is stored as Base64 of the AES/CBC encryption of the text name=json, and read back by
 * decrypting it, checking the name= prefix and parsing the rest with Gson into the requested type.
 * The typed getters and putters are thin wrappers over get and put. Puts go into one lazily
 * created editor that commit writes and then drops, so uncommitted puts are not seen by getters,
 * which read the stored preferences.
 */
package com.ixneren.common.android.obfuscation;

import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixneren.common.android.HandledExceptionLoggerFactory;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Reads and writes values as encrypted JSON. The key name is encrypted along with each value, so
 * a value copied under another key does not read back. A value that does not decrypt reads as the
 * default. Writes are kept until commit.
 */
public class PreferenceObfuscator {
	private final SharedPreferences preferences;
	private final SecretKey key;
	private final byte[] iv;
	private final Gson gson = new Gson();
	/**
	 * Null until the first put after construction or commit; every put until the next commit
	 * shares it.
	 */
	private SharedPreferences.Editor editor;

	PreferenceObfuscator(SharedPreferences preferences, SecretKey key, byte[] iv) {
		this.preferences = preferences;
		this.key = key;
		this.iv = iv;
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		Boolean value = get(name, Boolean.class);
		return value == null ? defaultValue : value;
	}

	public Set<String> getStringSet(String name, Set<String> defaultValue) {
		// Parsed as a HashSet, so the returned set is a HashSet whatever kind of set was written.
		Set<String> value = get(name, new TypeToken<HashSet<String>>() {}.getType());
		return value == null ? defaultValue : value;
	}

	public List<String> getStringList(String name, List<String> defaultValue) {
		List<String> value = get(name, new TypeToken<List<String>>() {}.getType());
		return value == null ? defaultValue : value;
	}

	public Map<String, Long> getLongMap(String name, Map<String, Long> defaultValue) {
		Map<String, Long> value = get(name, new TypeToken<Map<String, Long>>() {}.getType());
		return value == null ? defaultValue : value;
	}

	public void putBoolean(String name, boolean value) {
		put(name, value);
	}

	public void putStringSet(String name, Set<String> value) {
		put(name, value);
	}

	public void putStringList(String name, List<String> value) {
		put(name, value);
	}

	public void putLongMap(String name, Map<String, Long> value) {
		put(name, value);
	}

	/**
	 * Does nothing when there were no puts; Editor.commit blocks until the write is done.
	 */
	public void commit() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}

	private <T> T get(String name, Type type) {
		String stored = preferences.getString(name, null);
		if (stored == null) {
			return null;
		}
		try {
			String plain = new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(stored, Base64.DEFAULT)), StandardCharsets.UTF_8);
			// A value copied from key a to key b decrypts to a=..., fails this check and reads as
			// the default.
			if (!plain.startsWith(name + "=")) {
				throw new GeneralSecurityException("Value stored under another key: " + name);
			}
			// Skips the name and the equals sign: for name ne and plain ne=true, Gson parses true.
			return gson.fromJson(plain.substring(name.length() + 1), type);
		} catch (GeneralSecurityException | IllegalArgumentException | JsonParseException e) {
			HandledExceptionLoggerFactory.getLogger().logException(e);
			return null;
		}
	}

	private void put(String name, Object value) {
		try {
			// A failure here is thrown unchecked, unlike get, which falls back to the default.
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal((name + "=" + gson.toJson(value)).getBytes(StandardCharsets.UTF_8));
			if (editor == null) {
				editor = preferences.edit();
			}
			editor.putString(name, Base64.encodeToString(encrypted, Base64.NO_WRAP));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot encrypt " + name, e);
		}
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		// A new Cipher per call, since a Cipher keeps state between init and doFinal.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, key, new IvParameterSpec(iv));
		return cipher;
	}
}
