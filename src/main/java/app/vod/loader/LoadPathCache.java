/*
 * Holds a placeholder Glide LoadPath, an ArrayMap from MultiClassKey to LoadPath, and an
 * atomically swapped current key; no lookup logic is defined here.
 */
package app.vod.loader;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class LoadPathCache {
  /**
   * Every type is Object, and the single DecodePath has an empty decoder list and a
   * UnitTranscoder, which hands its input back unchanged.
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
                  new UnitTranscoder<>(),
                  null)),
          null);
  /**
   * ArrayMap is not synchronized, so concurrent callers must guard it themselves.
   */
  public final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> loadPathCache = new ArrayMap<>();
  public final AtomicReference<MultiClassKey> currentKey = new AtomicReference<>();

}
