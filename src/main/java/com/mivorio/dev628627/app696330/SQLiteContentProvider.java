/*
 * Abstract ContentProvider base that holds a per-thread Boolean flag, one value for each thread.
 */
package com.mivorio.dev628627.app696330;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
  private final ThreadLocal<Boolean> inTransaction = new ThreadLocal<Boolean>();
}
