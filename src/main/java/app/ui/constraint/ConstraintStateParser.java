package app.ui.constraint;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseArray;
import android.util.Xml;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds states and constraint sets from one XML resource. States are keyed by their android:id
 * and constraint sets by their parsed id. A later entry with the same key replaces the earlier
 * one.
 */
public final class ConstraintStateParser {
    public final ConstraintLayout layout;
    public int defaultStateId;
    public int currentStateId;
    public SparseArray<State> states;
    public SparseArray<ConstraintSet> constraintSets;

    public ConstraintStateParser(Context context, ConstraintLayout constraintLayout, int resourceId) {
        this.defaultStateId = -1;
        this.currentStateId = -1;
        this.states = new SparseArray();
        this.constraintSets = new SparseArray();
        this.layout = constraintLayout;
        XmlPullParser stateDescription = context.getResources().getXml(resourceId);
        try {
            int eventType = stateDescription.getEventType();
            State tag = null;
            // The XmlPullParser event codes are 0 START_DOCUMENT, 1 END_DOCUMENT and 2 START_TAG.
            // The loop runs to the end of the document and acts only on start tags.
            while (eventType != 1) {
                switch (eventType) {
                    case 0:
                        stateDescription.getName();
                        break;
                    case 2:
                        final String tagName = stateDescription.getName();
                        switch (tagName) {
                            case "ConstraintSet":
                                parseConstraintSet(context, stateDescription);
                                break;
                            case "layoutDescription":
                                break;
                            case "StateSet":
                                break;
                            case "State":
                                // A State is stored as soon as its tag is read, so any Variant
                                // tags that follow are added to the object already in the map.
                                tag = new State(context, stateDescription);
                                this.states.put(tag.stateId, tag);
                                break;
                            case "Variant":
                                // A variant belongs to the most recently parsed state.
                                Variant variant = new Variant(context, stateDescription);
                                // A Variant that appears before any State is built and then
                                // discarded.
                                if (tag != null) {
                                    tag.variants.add(variant);
                                    break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                }

                eventType = stateDescription.next();
            }
        } catch (XmlPullParserException xmlParserException) {
            xmlParserException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Stores a ConstraintSet only when the tag has an "id" attribute. Only the first such
     * attribute counts. Without one, nothing is loaded or stored.
     */
    public final void parseConstraintSet(Context context, XmlPullParser parser) {
        ConstraintSet set = new ConstraintSet();
        int attributeCount = parser.getAttributeCount();
        int i = 0;
        while (i < attributeCount) {
            String attributeName = parser.getAttributeName(i);
            String attributeValue = parser.getAttributeValue(i);
            if (attributeName == null || attributeValue == null || !"id".equals(attributeName)) {
                i++;
                continue;
            }
            // Resolves "@+id/name" through the resources, otherwise parses the digits after the first character.
            int identifier;
            if (attributeValue.contains("/")) {
                String name = attributeValue.substring(attributeValue.indexOf('/') + 1);
                identifier = context.getResources().getIdentifier(name, "id", context.getPackageName());
            } else {
                identifier = -1;
            }
            // Examples: "@+id/main" gives the resource id of "main", or 0 if no such id exists.
            // "@42" gives 42. A one-character value gives -1. A value without '/' that is not a
            // character followed by digits throws NumberFormatException, which the constructor
            // does not catch.
            int id = identifier == -1 && attributeValue.length() > 1 ? Integer.parseInt(attributeValue.substring(1))
                    : identifier;
            // This reads from the parser's current position, so it must run while the parser is on
            // this ConstraintSet start tag.
            set.load(context, parser);
            this.constraintSets.put(id, set);
            break;
        }
    }

    /**
     * One state: its id, an optional constraints resource and its variants in the order they were
     * declared.
     */
    public static final class State {
        public int stateId;
        public ArrayList<Variant> variants;
        public ConstraintSet constraintSet;
        public int constraintsId;

        public State(Context context, XmlPullParser xmlPullParser) {
            this.variants = new ArrayList();
            this.constraintsId = -1;
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(xmlPullParser), R.styleable.State);
            int indexCount = obtainStyledAttributes.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = obtainStyledAttributes.getIndex(i);
                if (index == R.styleable.State_android_id) {
                    // If android:id is absent, stateId stays 0.
                    this.stateId = obtainStyledAttributes.getResourceId(index, this.stateId);
                } else if (index == R.styleable.State_constraints) {
                    this.constraintsId = obtainStyledAttributes.getResourceId(index, this.constraintsId);
                    String resourceTypeName = context.getResources().getResourceTypeName(this.constraintsId);
                    context.getResources().getResourceName(this.constraintsId);
                    // A ConstraintSet is built here only when the constraints resource is a
                    // layout. For any other type, constraintSet stays null and only constraintsId
                    // is set.
                    if ("layout".equals(resourceTypeName)) {
                        ConstraintSet set = new ConstraintSet();
                        this.constraintSet = set;
                        set.e(context, this.constraintsId);
                    }
                }
            }
            obtainStyledAttributes.recycle();
        }

        /**
         * Checks variants in declaration order, so when regions overlap the earliest one wins.
         * Returns -1 when no variant matches or there are none.
         */
        public final int findMatchingVariant(float f, float f2) {
            for (int i = 0; i < this.variants.size(); i++) {
                if (this.variants.get(i).matches(f, f2)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * A size region with four optional bounds. NaN means a bound is not set.
     */
    public static final class Variant {
        public float widthMoreThan = Float.NaN;
        public float widthLessThan = Float.NaN;
        public float heightMoreThan = Float.NaN;
        public float heightLessThan = Float.NaN;
        public int constraintsId = -1;
        public ConstraintSet constraintSet;

        public Variant(Context context, XmlPullParser xmlPullParser) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(xmlPullParser), R.styleable.Variant);
            int indexCount = obtainStyledAttributes.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = obtainStyledAttributes.getIndex(i);
                if (index == R.styleable.Variant_constraints) {
                    this.constraintsId = obtainStyledAttributes.getResourceId(index, this.constraintsId);
                    String resourceTypeName = context.getResources().getResourceTypeName(this.constraintsId);
                    context.getResources().getResourceName(this.constraintsId);
                    if ("layout".equals(resourceTypeName)) {
                        ConstraintSet set = new ConstraintSet();
                        this.constraintSet = set;
                        set.e(context, this.constraintsId);
                    }
                } else if (index == R.styleable.Variant_region_heightLessThan) {
                    this.heightLessThan = obtainStyledAttributes.getDimension(index, this.heightLessThan);
                } else if (index == R.styleable.Variant_region_heightMoreThan) {
                    this.heightMoreThan = obtainStyledAttributes.getDimension(index, this.heightMoreThan);
                } else if (index == R.styleable.Variant_region_widthLessThan) {
                    this.widthLessThan = obtainStyledAttributes.getDimension(index, this.widthLessThan);
                } else if (index == R.styleable.Variant_region_widthMoreThan) {
                    this.widthMoreThan = obtainStyledAttributes.getDimension(index, this.widthMoreThan);
                }
            }
            obtainStyledAttributes.recycle();
        }

        /**
         * f is compared with the width bounds and f2 with the height bounds. Every bound is
         * inclusive. Example: with widthMoreThan 600 and widthLessThan 900, widths 600 and 900
         * match, and 599 and 901 do not. With all bounds NaN, every size matches.
         */
        public final boolean matches(float f, float f2) {
            if (!Float.isNaN(this.widthMoreThan) && f < this.widthMoreThan) {
                return false;
            }
            if (!Float.isNaN(this.heightMoreThan) && f2 < this.heightMoreThan) {
                return false;
            }
            if (!Float.isNaN(this.widthLessThan) && f > this.widthLessThan) {
                return false;
            }
            if (Float.isNaN(this.heightLessThan) || !(f2 > this.heightLessThan)) {
                return true;
            }
            return false;
        }
    }
}
