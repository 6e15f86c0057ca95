package app.vod.loader;

import cache.CacheMap;

import com.bumptech.glide.f_2;

import decode.DecodePath;
import decode.LoadPath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import key.CacheKey;

public final class LoadPathCache {
  /**
   * A shared placeholder: a LoadPath over Object types holding a single DecodePath whose decoder
   * list is empty.
   */
  public static final LoadPath<?, ?, ?> EMPTY_DECODE_PATH =
      new LoadPath<>(
          Object.class,
          Object.class,
          Object.class,
          Collections.singletonList(
              new DecodePath<>(
                  Object.class,
                  Object.class,
                  Object.class,
                  Collections.emptyList(),
                  new f_2(),
                  null)),
          null);
  public final CacheMap<CacheKey, LoadPath<?, ?, ?>> loadPathCache = new CacheMap<>();
  /**
   * An atomic reference, so the current key can be swapped or read from several threads without a
   * lock.
   */
  public final AtomicReference<CacheKey> currentKey = new AtomicReference<>();

}
