/*
 * Loads ad slots in two stages. First, load() answers each AdsRequest at once from the memory
 * cache, the disk cache or parsed fallback JSON on a background executor. It then queues the
 * request on a handler, so requests that arrive close together are fetched in one batch by
 * fetchBatch. The batch reads one JSON object from the core helper whose fields, named per adId by
 * backupKeys, hold the ads. Parsed values go to memory and raw JSON to an LruDiskCache, and every
 * answer reaches the app through coreHelper.handleEvent. Freshness is tracked per adId in memory
 * and in SharedPreferences, and setHelperCreater must run before the first getInstance call.
 */
package com.valsaro.android.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.SparseArrayCompat;

import com.valsaro.android.ads.helper.AdsCheckHelper;
import com.valsaro.android.ads.helper.AdsConfigHelper;
import com.valsaro.android.ads.helper.AdsCoreHelper;
import com.valsaro.android.ads.helper.AdsExecutorServiceHelper;
import com.valsaro.android.ads.helper.SecurityHelper;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告管理类
 */
public class AdsManager {
	private static final String TAG = "AdsManager";
	/**
	 * Singleton built lazily by getInstance; volatile so the double-checked lock publishes a fully
	 * constructed manager.
	 */
	protected static volatile AdsManager instance = null;
	// 内存缓存有效期 10 分钟
	private static final int EXPIRY_MS = 600000;
	// 硬盘缓存上限 2MB
	private static final int DISK_CACHE_SIZE = 2 * 1024 * 1024;
	private Context context;
	/**
	 * Static so it can be set before the singleton exists; the constructor reads it once, so
	 * replacing it later does not affect an existing instance.
	 */
	private static AdsHelperCreater helperCreater;
	private static final String LATEST_CONFIG_TIME_KEY = "latest_config_time";
	private static final String EXPIRED_PREFS_NAME = "com.valsaro.minebex.data.expired";
	private boolean scheduled = false;
	/**
	 * adId to the time in ms the memory entry was last written, or the persisted time loaded by
	 * isExpired; compared against EXPIRY_MS.
	 */
	private SparseArrayCompat<Long> lastFetchTimes = new SparseArrayCompat<>();
	/**
	 * adId to parsed value: a List of ads, a Map of key to List for loadable slots, or a
	 * NoDataMarker stored by handleConfigResponse.
	 */
	private SparseArrayCompat<Object> memoryCache = new SparseArrayCompat<>();
	/**
	 * adId to the name of the field holding that slot's data in the combined config JSON, seeded
	 * from configHelper and setBackupKey.
	 */
	private SparseArrayCompat<String> backupKeys = new SparseArrayCompat<>();
	/**
	 * Requests waiting for the next batch fetch, filled from load's onPostExecute and drained by
	 * dispatchTask.
	 */
	private List<AdsRequest> pendingRequests = new ArrayList<>();
	/**
	 * Bound to the looper of the thread that first calls getInstance, so dispatchTask runs on that
	 * thread.
	 */
	private Handler handler = new Handler();
	private Runnable dispatchTask = new Runnable() {
		@Override
		public void run() {
			// A copy is handed over because the batch is read later on a background thread, while
			// this list is cleared right away and refilled by new requests.
			deliverResults(new ArrayList<>(pendingRequests));
			pendingRequests.clear();
			scheduled = false;
			handler.removeCallbacks(dispatchTask);
		}
	};
	private ExecutorService executor;
	private LruDiskCache diskCache;

	private AdsCoreHelper coreHelper;

	private AdsCheckHelper checkHelper;

	private AdsConfigHelper configHelper;

	private SecurityHelper securityHelper;

	private AdsExecutorServiceHelper executorServiceHelper;

	/**
	 * Throws if setHelperCreater was not called. Otherwise it reads the helpers once, opens the
	 * disk cache under the app cache directory and seeds backupKeys from the config helper.
	 */
	private AdsManager() {
		if (helperCreater == null) {
			throw new RuntimeException(
					"please invoke \"BaseAdsFetcher.setHelperCreater()\" first");
		}
		context = helperCreater.context;
		coreHelper = helperCreater.getCoreHelper();
		checkHelper = helperCreater.getCheckHelper();
		configHelper = helperCreater.getConfigHelper();
        securityHelper = helperCreater.getSecurityHelper();
        executorServiceHelper = helperCreater.getExecutorServiceHelper();
		File directory = new File(context.getCacheDir().getAbsolutePath()+File.separator+"ads_disk_lru_cache");
		if (!directory.exists())
			directory.mkdirs(); // create directory if not exists
		// If opening fails, diskCache stays null and the disk read, write and clear methods end in
		// their catch blocks, leaving only the memory cache in use.
		try {
			diskCache = LruDiskCache.open(
                    directory,
					/* appVersion */2,
					/* valueCount */1,
					/* maxSize */DISK_CACHE_SIZE);
		} catch (IOException e) {
			e.printStackTrace();
		}

		List<Object> ids = configHelper.getAdsConfigs();
		if (ids == null)
			return;
		// Only SparseArrayCompat entries are used, each adding adId to field-name pairs with
		// values cast to String; other objects in the list are ignored.
		for (Object object : ids) {
			if (object instanceof SparseArrayCompat) {
				SparseArrayCompat<?> idsLoot = (SparseArrayCompat<?>) object;
				for (int i = 0; i < idsLoot.size(); i++) {
					backupKeys.put(idsLoot.keyAt(i),
							(String) idsLoot.valueAt(i));
				}
			}
		}
	}

	/**
	 * The unsynchronized check keeps later calls lock-free; the second check inside the lock stops
	 * two threads from each building an instance.
	 */
	public static AdsManager getInstance() {
		if (instance == null) {
			synchronized (AdsManager.class) {
				if (instance == null) {
					instance = new AdsManager();
				}
			}
		}
		return instance;
	}

	public static void setHelperCreater(AdsHelperCreater creater) {
        helperCreater = creater;
	}

	/**
	 * Replaces any earlier mapping for the slot; fetchBatch and handleConfigResponse use this
	 * field name.
	 */
	public void setBackupKey(int adId, String backupKey) {
		backupKeys.put(adId, backupKey);
	}

	/**
	 * The background half picks an immediate answer. On the main thread, onPostExecute then
	 * delivers it and, if needsNetwork, queues the request for the batched fetch.
	 */
	public void load(final AdsRequest request) {
		new AsyncTask<Object, Void, FetchResult>() {

			@Override
			protected void onPostExecute(FetchResult fetchResult) {
				super.onPostExecute(fetchResult);
				if (fetchResult.value != null) {
					deliver(fetchResult.value, request);
				}
				// Delivering a cached value and refreshing from the network are independent, so a
				// slot may get two handleEvent calls: the cached one now and the fetched one
				// later.
				if (fetchResult.needsNetwork) {
					enqueue(request);
				}
			}

			@Override
			protected FetchResult doInBackground(Object... params) {
				FetchResult result = new FetchResult();
				// Reads memory, then disk, without an expiry check; a disk hit is also put into
				// memory.
				Object memoryValue = loadValue(request, false);

				// A noNetwork request skips every lookup here, so it returns no value and keeps
				// the default needsNetwork of true.
				if (!request.noNetwork) {
					// An entry younger than EXPIRY_MS is returned and no fetch is made. Otherwise
					// the unchecked memory value or the parsed fallbackKey is shown while a fetch
					// is queued.
					if (request.preferPersisted) {
						Object persistedValue = loadPersisted(request);
						if (persistedValue != null) {
							// 优先给展位返回持久化缓存，不走网络
							result.value = persistedValue;
							result.needsNetwork = false;
						} else {
							if (memoryValue != null) {
								result.value = memoryValue;
							} else if (!TextUtils.isEmpty(request.fallbackKey)) {
								// The fallbackKey text itself is parsed as JSON, in the shape the
								// request expects.
								Object fallback = parseResponse(request,
										request.fallbackKey);
								if (fallback != null) {
									result.value = fallback;
								}
							}
							// 需要走网络
							result.needsNetwork = true;
						}
					} else {
						// 先拉内存缓存，再加入队列拉网络数据并更新缓存
						result.needsNetwork = true;
						if (memoryValue != null) {
							result.value = memoryValue;
						} else if (result.value == null
								&& !TextUtils.isEmpty(request.fallbackKey)) {
							Object fallback = parseResponse(request,
									request.fallbackKey);
							if (fallback != null) {
								result.value = fallback;
							}
						}
					}
				}
				return result;
			}
		}.executeOnExecutor(getExecutor());
	}

	/**
	 * Requests already covered by a pending one are skipped (see isPending). Removing the callback
	 * before posting keeps at most one dispatch waiting in the handler queue, 20 ms ahead.
	 */
	private void enqueue(AdsRequest request) {
		if (isPending(request))
			return;
		pendingRequests.add(request);
		if (!scheduled) {
			handler.removeCallbacks(dispatchTask);
			handler.postDelayed(dispatchTask, 20);
		}
	}

	/**
	 * Runs fetchBatch on the executor; back on the main thread it looks up each request in the
	 * returned map. The map is keyed by the request objects themselves, since AdsRequest does not
	 * override equals.
	 */
	private void deliverResults(final List<AdsRequest> requests) {
		new AsyncTask<Object, Void, Object>() {

			@Override
			protected void onPostExecute(Object mapValue) {
				if (mapValue == null)
					return;
				super.onPostExecute(mapValue);
				for (AdsRequest adsRequest : requests) {
					Object o = ((Map) mapValue).get(adsRequest);
					// Loadable slots expect a Map from key to List. Immediate requests get the
					// whole map; others get only the list under their own key, which may be null.
					if (adsRequest.isLoadable()) {
						// 附带加载对象
						if (o != null && o instanceof Map) {
							if (adsRequest.isImmediate()) {
								coreHelper.handleEvent(new AdsResult(
										adsRequest.adId, null, null, (Map) o));
							} else {
								coreHelper.handleEvent(new AdsResult(
										adsRequest.adId,
										(List) ((Map) o).get(adsRequest.key),
										adsRequest.key));
							}
						}
					} else {
						// A missing entry or a NoDataMarker is not a List, so no event is sent for
						// it.
						if (o == null || !(o instanceof List))
							continue;
						coreHelper.handleEvent(new AdsResult(adsRequest.adId,
								(List) o, null));
					}
				}
			}

			@Override
			protected Object doInBackground(Object... params) {
				return fetchBatch(requests);
			}
		}.executeOnExecutor(getExecutor());
	}

	/**
	 * Same routing as deliverResults, applied to one cached value. A NoDataMarker means the config
	 * had no usable data for the slot, so nothing is sent.
	 */
	private void deliver(Object value, AdsRequest request) {
		if (value instanceof NoDataMarker) {
			return;
		}
		if (value instanceof Map) {
			if (request.isImmediate()) {
				coreHelper.handleEvent(new AdsResult(request.adId, null, null,
						(Map) value));
			} else {
				coreHelper.handleEvent(new AdsResult(request.adId,
						(List) ((Map) value).get(request.key), request.key));
			}
		} else if (value instanceof List) {
			coreHelper.handleEvent(new AdsResult(request.adId, (List) value, null));
		}
	}

	/**
	 * Returns true when any pending request has the same adId, so enqueue does not add this one. A
	 * second immediate request for an adId is dropped outright. Otherwise, when no pending request
	 * for that adId has the same non-empty key, this request is appended here so its key gets its
	 * own delivery. Example: with {5, "a"} pending, {5, "b"} is appended and {5, "a"} is dropped.
	 */
	private boolean isPending(AdsRequest request) {
		boolean isPending = false;
		boolean desiredFound = false;
		for (AdsRequest tempRequest : pendingRequests) {
			if (tempRequest.adId != request.adId)
				continue;
			isPending = true;
			if (request.isImmediate() && tempRequest.isImmediate()) {
				return true;
			}
			if (TextUtils.isEmpty(tempRequest.key))
				continue;
			if (!TextUtils.equals(tempRequest.key, request.key))
				continue;
			desiredFound = true;
			break;
		}
		if (!desiredFound && isPending) {
			pendingRequests.add(request);
		}
		return isPending;
	}

	/**
	 * Builds one answer for all requests. Each request reads the field named by its backup key
	 * from the JSON the core helper returns for the adIds. Slots without a field fall back to
	 * cached or fallbackKey data, and an empty response or malformed JSON sends every request down
	 * the fallback path.
	 */
	private Object fetchBatch(List<AdsRequest> requests) {
		Map result = new HashMap<>();
		if (requests == null || requests.isEmpty()) {
			fillDefaults(result, requests);
			return result;
		}
		int[] adIds = collectIds(requests);
		String jsonContent = buildConfigJson(adIds);

		if (TextUtils.isEmpty(jsonContent)) {
			fillDefaults(result, requests);
		} else {
			JSONObject rootObj = null;
			try {
				rootObj = new JSONObject(jsonContent);
				for (AdsRequest request : requests) {
					String fieldKey = backupKeys.get(request.adId);
					String value = rootObj.optString(fieldKey);
					if (!TextUtils.isEmpty(value)) {
						Object parsed = parseResponse(request, value);
						// The entry is stored even when parsing returns null. Only non-null
						// results reach the caches, and noNetwork requests are never cached.
						result.put(request, parsed);
						if (parsed != null && !request.noNetwork) {
							cacheValue(request, parsed);
							cacheResponse(request, value);
						}
                        continue;
					}
                    if (!request.noNetwork) {
                        Object fallback = fallbackValue(request);
                        if (fallback != null) {
                            result.put(request, fallback);
						}
					}
				}
			} catch (JSONException e) {
				// Fills the map as if the response were empty, overwriting entries the loop
				// already placed for those requests.
				fillDefaults(result, requests);
				e.printStackTrace();
			}
			if (rootObj != null) {
				// Runs whenever the root object parsed; optLong yields 0 when latest_config_time
				// is absent.
				long fetchTime = rootObj.optLong(LATEST_CONFIG_TIME_KEY);
				notifyConfigTime(fetchTime);
			}
		}

		return result;
	}

	/**
	 * A cached non-empty List or Map wins, with expiry ignored. Otherwise fallbackKey is parsed
	 * and its result stored even if null. noNetwork requests get no entry.
	 */
	private Map fillDefaults(Map map, List<AdsRequest> requests) {
		for (AdsRequest request : requests) {
			if (request.noNetwork)
				continue;
			Object cached = loadValue(request, false);
            if (cached != null && (((cached instanceof List) && !((List) cached).isEmpty())
                    || ((cached instanceof Map) && !((Map) cached).isEmpty()))) {
                map.put(request, cached);
                continue;
            }
            if (request.fallbackKey != null) {
                map.put(request, parseResponse(request, request.fallbackKey));
            }
        }
        return map;
	}

	/**
	 * Returns the cached value unless it is null or empty and a fallbackKey exists, in which case
	 * the parsed fallback is returned instead. An empty cached list therefore comes back as is
	 * when there is no fallbackKey.
	 */
	private Object fallbackValue(AdsRequest request) {
        if (request.noNetwork) {
            return null;
        }
        Object cached = loadValue(request, false);
        if ((cached == null || ((cached instanceof List) && ((List) cached).isEmpty())
                || ((cached instanceof Map) && ((Map) cached).isEmpty()))
                && request.fallbackKey != null) {
            return parseResponse(request, request.fallbackKey);
        } else {
            return cached;
        }
    }

	private int[] collectIds(List<AdsRequest> requests) {
		int[] ids = new int[requests.size()];
		for (int i = 0; i < requests.size(); i++) {
			ids[i] = requests.get(i).adId;
		}
		return ids;
	}

	/**
	 * Loadable requests expect a JSON object of lists; all others expect a JSON array.
	 */
	private Object parseResponse(AdsRequest request, String json) {
		return parseBody(request.isLoadable(), json);
	}

	/**
	 * Used when no request is at hand: a leading '{' selects the object form and anything else the
	 * array form.
	 */
	private Object parseJsonOrArray(String json) {
		if (json.startsWith("{")) {
			return parseBody(true, json);
		} else {
			return parseBody(false, json);
		}
	}

	/**
	 * In the object form, each field's string value is parsed as an array of ad ids, and fields
	 * whose list is null or empty are left out, so the map can end up empty. Any exception yields
	 * null.
	 */
	private Object parseBody(boolean isLoadable, String json) {
		Object result = null;
		try {
			if (isLoadable) {
				result = new HashMap<>();
				JSONObject jsonObject = new JSONObject(json);
				Iterator<?> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					Object key = iterator.next();
					String value = jsonObject.optString((String) key);
					List parsedList = parseList(value);
					if (parsedList == null || parsedList.isEmpty()) {
						continue;
					}
					((Map) result).put(key, parsedList);
				}
			} else {
				result = parseList(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

    /**
     * Each element is read as a string and resolved by coreHelper.getAd, and unresolved ids are
     * dropped. An empty or fully unresolved array gives an empty list; unparseable text gives
     * null.
     */
    private List parseList(String json) {
        List componentItems = new ArrayList<>();
        try {
            JSONArray itemsObj = new JSONArray(json);
            int count = itemsObj.length();
            for (int i = 0; i < count; i++) {
                String adIdStr = itemsObj.getString(i);
                Object ad = coreHelper.getAd(adIdStr);
                if (ad != null) {
                    componentItems.add(ad);
                }
            }
            return componentItems;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	private Object loadPersisted(AdsRequest request) {
		return loadValue(request, true);
	}

	/**
	 * With needCheckExpire set, an expired slot yields null without touching the caches. Otherwise
	 * memory is tried, then disk. A disk hit is parsed and put into memory, leaving lastFetchTimes
	 * as it was.
	 */
	private Object loadValue(AdsRequest request, boolean needCheckExpire) {
		if (!needCheckExpire || !isExpired(request)) {
			Object value = getMemory(request);
			if (value == null) {
				value = loadFromDisk(request);
				if (value != null) {
					synchronized (this) {
						memoryCache.put(request.adId, value);
					}
				}
			}
			return value;
		}
		return null;
	}

	/**
	 * The SharedPreferences timestamp is written before the disk entry, so isExpired can judge
	 * freshness after a restart, when lastFetchTimes is empty.
	 */
	private void cacheResponse(AdsRequest request, String json) {
		if (TextUtils.isEmpty(json))
			return;
		markUpdated(request);
		writeDiskCache(request, json);
	}

	private void cacheValue(AdsRequest request, Object value) {
		putMemory(request.adId, value);
	}

	/**
	 * Synchronized because batch tasks and config handling write here from different threads. Null
	 * values are ignored, so a slot is never cleared through this method.
	 */
	private synchronized void putMemory(int adId, Object value) {
		if (value == null)
			return;
		memoryCache.put(adId, value);
		lastFetchTimes.put(adId, System.currentTimeMillis());
	}

	private Object getMemory(AdsRequest request) {
		return memoryCache.get(request.adId);
	}

	private Object loadFromDisk(AdsRequest request) {
		String json = readDiskCache(request.adId);
		if (TextUtils.isEmpty(json))
			return null;
		return parseResponse(request, json);
	}

	/**
	 * Prefers the in-memory time. On a miss, the time saved in SharedPreferences, or a default
	 * older than EXPIRY_MS, is loaded and remembered. Example: a time saved 300000 ms ago is
	 * fresh, and one saved 700000 ms ago is expired. Any exception counts as expired.
	 */
	private boolean isExpired(AdsRequest request) {
		long lastFetch;
		try {
			if (lastFetchTimes.get(request.adId) != null) {
				return System.currentTimeMillis() - lastFetchTimes.get(request.adId).longValue()
                        > EXPIRY_MS;
            } else {
                lastFetch = readLastUpdated(request);
                synchronized (this) {
                    try {
                        lastFetchTimes.put(request.adId, lastFetch);
                    } catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return System.currentTimeMillis() - lastFetch > EXPIRY_MS;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Only the values are dropped; lastFetchTimes keeps its entries.
	 */
	public void clearMemory() {
		memoryCache.clear();
	}

	public void clearDiskCache() {
		try {
			LruDiskCache.delete(diskCache.getDirectory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void markUpdated(AdsRequest request) {
        saveLastUpdated(request, System.currentTimeMillis());
    }

    /**
     * The entry key is the adId as text, and value index 0 holds a Java-serialized String,
     * decrypted when a security helper exists. A missing entry, empty content or any exception
     * gives null.
     */
    public String readDiskCache(int adId) {
        try {
            LruDiskCache.Snapshot snapshot = diskCache.get(String.valueOf(adId));
            if (snapshot == null)
                return null;
            try {
                ObjectInputStream inputStream = new ObjectInputStream(
                        snapshot.getInputStream(0));
                String content = (String) inputStream.readObject();
                Log.d(TAG, content);
                inputStream.close();
                if (!TextUtils.isEmpty(content)) {
                    return (securityHelper != null) ? securityHelper.decrypt(content) : content;
                } else {
                    snapshot.close();
                }
            } finally {
                snapshot.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirrors readDiskCache: it encrypts when possible, serializes the string into value 0,
     * commits, then flushes the cache.
     */
    private void writeDiskCache(AdsRequest request, String json) {
        try {
            if (securityHelper != null) {
                json = securityHelper.encrypt(json);
            }
            Log.d(TAG, json);
            LruDiskCache.Editor editor = diskCache.edit(String.valueOf(request.adId));
            try {
                ObjectOutputStream outputStream = new ObjectOutputStream(
                        editor.newOutputStream(0));
                outputStream.writeObject(json);
                outputStream.close();
                editor.commit();
            } catch (Exception e) {
                if (editor != null) {
                    editor.abort();
                }
                throw e;
            }
            diskCache.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private long readLastUpdated(AdsRequest request) {
		// The default lies 1200000 ms in the past, more than EXPIRY_MS, so a slot with no saved
		// time counts as expired.
		long time = System.currentTimeMillis() - 1200000;
		return context.getSharedPreferences(EXPIRED_PREFS_NAME,
				Context.MODE_PRIVATE)
				.getLong(String.valueOf(request.adId), time);
	}

	private void saveLastUpdated(AdsRequest request, long time) {
		context.getSharedPreferences(EXPIRED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putLong(String.valueOf(request.adId), time).apply();
    }

	private String buildConfigJson(int... adIds) {
		return coreHelper.joinIds(adIds);
	}

	private void notifyConfigTime(long fetchTime) {
		checkHelper.checkTimeout(fetchTime);
	}

	/**
	 * Applies a config JSON whose field names are backup keys. Each field is matched to its adId
	 * by a linear search over the backupKeys values, unknown or empty fields are skipped, and the
	 * value is parsed by its shape. A failed parse stores a NoDataMarker, so later cache lookups
	 * return the marker instead of reading disk, and deliver sends nothing.
	 */
	public void handleConfigResponse(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<?> iterator = jsonObject.keys();
			int matchAdId = 0;
			while (iterator.hasNext()) {
				Object key = iterator.next();
				int adId = -1;
				for (int i = 0; i < backupKeys.size(); i++) {
                    if (TextUtils.equals(backupKeys.valueAt(i), (String) key)) {
                        // Holds the index into backupKeys; keyAt turns it into the slot id.
                        adId = i;
                        break;
                    }
                }
                if (adId >= 0) {
                    matchAdId = backupKeys.keyAt(adId);
                } else {
                    continue;
                }
                String value = jsonObject.optString((String) key);
                if (TextUtils.isEmpty(value))
                    continue;
                Object parsed = parseJsonOrArray(value);
                if (parsed != null) {
                    putMemory(matchAdId, parsed);
                    synchronized (this) {
                        lastFetchTimes.put(matchAdId, System.currentTimeMillis());
                    }
                } else {
                    putMemory(matchAdId, new NoDataMarker());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on first use, and a helper-supplied executor wins. With core size 0 and an unbounded
     * queue, ThreadPoolExecutor starts a worker only when none is running, so tasks run one at a
     * time and the thread ends after 60 idle seconds.
     */
    private ExecutorService getExecutor() {
        if (this.executor == null) {
            if ((this.executorServiceHelper != null) && (this.executorServiceHelper.getExecutor() != null)) {
                this.executor = this.executorServiceHelper.getExecutor();
            } else {
                this.executor = new ThreadPoolExecutor(0, 5, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());
            }
        }
        return this.executor;
    }

	/**
	 * Result of the background half of load. needsNetwork defaults to true, so paths that set
	 * nothing still queue a fetch.
	 */
	private static class FetchResult {
		public Object value;
		public boolean needsNetwork;

		public FetchResult() {
			needsNetwork = true;
		}
	}
}
