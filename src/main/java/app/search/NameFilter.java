/*
 * A file filter with two modes selected by kind. Mode 0 accepts names that start with the
 * dbFolderName of a SpeechManager.PrepareDatabaseTask criteria. Any other kind treats criteria as
 * a regex Pattern.
 */
package app.search;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public final class NameFilter implements FileFilter {

    public final int kind;
    public final Object criteria;

    @Override
    public boolean accept(File pathname) {
        switch (kind) {
            case 0 : {
                return pathname.getName().startsWith(((SpeechManager.PrepareDatabaseTask) criteria).dbFolderName);
            }
            default : {
                // find() accepts a match anywhere in the name, not only a match of the whole name.
                return ((Pattern) criteria).matcher(pathname.getName()).find();
            }
        }
    }

    public NameFilter(Object criteria, int kind) {
        this.kind = kind;
        this.criteria = criteria;
    }
}
