package com.vallarex;

import java.util.List;

/**
 * Search records kept as JSON in the preferences ("SEARCH_RECORDS"), newest first.
 */
public class RecordBean
{
    /**
     * Null until set. JSON without a record field leaves it null.
     */
    private List<String> record;

    public List<String> getRecord() {
        return this.record;
    }

    public void setRecord(List<String> record) {
        this.record = record;
    }
}
