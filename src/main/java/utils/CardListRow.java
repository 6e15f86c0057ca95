package utils;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class CardListRow extends ListRow {
    /**
     * The header and adapter arguments are passed to ListRow.
     */
    public CardListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
