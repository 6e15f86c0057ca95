package app.fragment;

import androidx.fragment.app.m_2;

import data.DataSource;

/**
 * The constructor accepts a data source but does not keep it; only the superclass is set up.
 */
public final class DataFragment<T> extends m_2 {
    public DataFragment(DataSource<T> source) {
        super();
    }
}
