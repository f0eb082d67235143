/*
 * Keeps a map in a file through Java serialization. The constructor sets loading and starts a
 * thread that reads an existing file. Meanwhile get and put work on the in-memory map under the
 * object's lock. save writes the whole map to a side file, then renames it over the original.
 */
package com.ixneren.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * A map kept in a file. An existing file is read in the background; until it is read, get finds
 * nothing. save writes the whole map.
 */
public class PersistentHashMap<K, V> {
	private final File file;
	private HashMap<K, V> map = new HashMap<>();
	private volatile boolean loading;
	private volatile boolean valid = true;

	public PersistentHashMap(String path) {
		file = new File(path);
		if (file.exists()) {
			loading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					load();
				}
			}).start();
		}
	}

	@SuppressWarnings("unchecked")
	private void load() {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			HashMap<K, V> loaded = (HashMap<K, V>) in.readObject();
			synchronized (this) {
				// Entries put while the file was still being read win over loaded ones, since they
				// are copied on top.
				loaded.putAll(map);
				map = loaded;
			}
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			valid = false;
		} finally {
			// Cleared even when reading fails, so isLoading does not stay true.
			loading = false;
		}
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized void put(K key, V value) {
		map.put(key, value);
	}

	public boolean exists() {
		return file.exists();
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isLoading() {
		return loading;
	}

	public void save() throws IOException {
		File tmp = new File(file.getPath() + ".tmp");
		synchronized (this) {
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
				out.writeObject(map);
			}
		}
		// The map is first written in full to the side file, so a failed write leaves the old file
		// as it was.
		if (!tmp.renameTo(file)) {
			throw new IOException("Could not write " + file);
		}
		valid = true;
	}
}
