/*
 * Gives Gson the RecordBean type that loadRecords parses stored records into.
 */
package com.zalvetor;

import com.vallarex.RecordBean;
import com.google.gson.reflect.TypeToken;

public final class RecordListTypeToken extends TypeToken<RecordBean> {
}
