/*
 * Abstract base holding a DataSetObservable for observers, leaving count and emptiness to
 * subclasses; its final destroyItem always throws UnsupportedOperationException.
 */
package app.ui.pager;

import android.database.DataSetObservable;

public abstract class DataSetPagerAdapter {

  public final DataSetObservable observable = new DataSetObservable();

  public abstract int getCount();

  public abstract boolean isEmpty();

  public final void destroyItem() {
    throw new UnsupportedOperationException("Required method destroyItem was not overridden");
  }
}
