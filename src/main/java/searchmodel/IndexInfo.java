package searchmodel;

/**
 * One entry of the server's index list: the index version and the number of files its
 * extracted version folder must hold.
 */
public final class IndexInfo {
    /**
     * Filled field by field; null and zero until set.
     */
    public String version;
    public int fileNum;
}
